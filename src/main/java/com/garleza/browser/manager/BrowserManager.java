/*
 * Drives a Gecko browser in either a spoken, accessibility-driven mode (voxMode) or a plain mode,
 * sitting between the Gecko view, page scripts and a separate menu activity. Loading a page runs
 * as a chain. onPageStart resets per-page state, and the balancing onPageStop queues a page-loaded
 * action. Script answers arrive through onScriptMessage on a worker task and are dispatched by
 * doOnScriptMessage, and the HTML tree answer finally announces the page or applies page settings.
 * Requests to the page go out as BrowserActionManager actions, while dialogs, menus, text views
 * and exit are sent as intents to GarlezaBrowserManagerActivity with the tab list attached. The
 * constructor must be followed by initialization with a view before anything touches the Gecko
 * view.
 */
package com.garleza.browser.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.kohlschutter.boilerpipe.extractors.ArticleExtractor;
import com.garleza.SkeletonActivity;
import com.garleza.browser.R;
import com.garleza.browser.GarlezaBrowserManagerActivity;
import com.garleza.browser.GarlezaConstants;
import com.garleza.browser.download.BrowserDownloadManager;
import com.garleza.browser.download.DownloadDescription;
import com.garleza.browser.download.IBrowserDownloadCancelListener;
import com.garleza.browser.textToSpeech.TextToSpeechManager;
import com.garleza.browser.ui.GarlezaGeckoView;
import com.garleza.browser.ui.GarlezaGeckoViewListener;
import com.garleza.browser.utilities.AccessibilityUtilities;
import com.garleza.browser.utilities.CommunicationHelper;
import com.garleza.browser.utilities.ElementCounter;
import com.garleza.browser.utilities.ElementHTML;
import com.garleza.browser.utilities.PageInformation;
import com.garleza.browser.utilities.PageSettings;
import com.garleza.browser.utilities.PageText;
import com.garleza.browser.utilities.Parameter;
import com.garleza.browser.utilities.TabInformation;
import com.garleza.browser.utilities.TabsInformation;
import com.garleza.browser.utilities.GarlezaUtilities;
import com.garleza.browser.utilities.TreeHTML;
import com.garleza.downloadmanager.GarlezaDownloadCategory;
import com.garleza.downloadmanager.GarlezaDownloadElement;
import com.garleza.downloadmanager.GarlezaDownloadManager;
import com.garleza.downloadmanager.GarlezaDownloadManagerListener;
import com.garleza.downloadmanager.GarlezaDownloadStatus;
import com.garleza.sounds.GarlezaSoundManager;
import com.garleza.t2s.GarlezaT2sWrapper;
import com.garleza.ui.BufferedImageView;
import com.garleza.ui.OverViewManager;
import com.garleza.ui.ToastManager;
import com.garleza.ui.WaitingManager;
import com.garleza.utilities.Debug;
import com.garleza.utilities.NetworkStatus;
import com.garleza.utilities.UtilityBox;
import com.garleza.utilities.thread.ThreadManager;
import com.garleza.utilities.thread.ThreadedSimpleTask;
import com.garleza.utilities.thread.ThreadedVerySimpleTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.mozilla.gecko.BrowserLocaleManager;
import org.mozilla.gecko.ContextGetter;
import org.mozilla.gecko.EventDispatcher;
import org.mozilla.gecko.GeckoAccessibility;
import org.mozilla.gecko.GeckoAppShell;
import org.mozilla.gecko.GeckoEvent;
import org.mozilla.gecko.GeckoScreenOrientation;
import org.mozilla.gecko.GeckoThread;
import org.mozilla.gecko.GeckoView;
import org.mozilla.gecko.IntentHelper;
import org.mozilla.gecko.Tab;
import org.mozilla.gecko.Tabs;
import org.mozilla.gecko.ZoomConstraints;
import org.mozilla.gecko.favicons.Favicons;
import org.mozilla.gecko.gfx.ImmutableViewportMetrics;
import org.mozilla.gecko.mozglue.GeckoLoader;
import org.mozilla.gecko.util.EventCallback;
import org.mozilla.gecko.util.NativeEventListener;
import org.mozilla.gecko.util.NativeJSObject;

/**
 * Implements the Gecko chrome and content delegates, the tab and native event listeners, and the
 * app's own view, download, speech and accessibility callbacks, so one instance receives the
 * browser's events.
 */
public final class BrowserManager implements //
		GarlezaConstants, //
		BrowserActionManagerListener, //
		GarlezaAccessibilityEvent, GarlezaGeckoViewListener, //
		GarlezaDownloadManagerListener, GarlezaT2sWrapper.OnEndOfSpeechListener, //
		ContextGetter, GeckoView.ChromeDelegate, GeckoView.ContentDelegate, //
		Tabs.OnTabsChangedListener, NativeEventListener {
	/** The search engine's base address; R.string.garlezaSearchEngine is the rest, with the words. */
	public static String SEARCH_ENGINE_URL = "https://www.google.com";

	/**
	 * Action hints that make injected text submit its form; the comparison is exact, so case
	 * matters.
	 */
	public final static String[] AUTO_VALIDATE_HINTS = { //
	"go", "search" };

	/**
	 * A null hint gives false because the constants are the receivers of equals. injectText uses
	 * the result to choose between moving to the next element and queuing a delayed form
	 * validation.
	 */
	public static boolean isAutoValidateHint(final String actionHint) {
		for (final String authValidateHint : AUTO_VALIDATE_HINTS) {
			if (authValidateHint.equals(actionHint)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null element gives false; otherwise an element auto-validates when its nature is search or
	 * submit or its role is combobox. Only the IME path of injectText consults it, where it can
	 * turn an empty action hint into a submission.
	 */
	public static boolean isAutoValidate(final ElementHTML element) {
		if (element != null) {
			final String nature = element.getNature();
			final String role = element.getRole();

			Debug.println("nature=", nature);
			Debug.println("role=", role);
			if ("search".equals(nature) || "submit".equals(nature)
					|| "combobox".equals(role)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Editable means a tag type of exactly INPUT or TEXTAREA; other tags, lowercase types and null
	 * give false. This decides whether injectText sends anything and whether notifyIMEContext
	 * opens the edit box.
	 */
	public static boolean isEditable(final ElementHTML element) {
		if (element != null) {
			final String type = element.getType();
			if ("INPUT".equals(type) || "TEXTAREA".equals(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Handed to BrowserDownloadManager so a cancel arriving through the binder stub reaches
	 * cancelDownload.
	 */
	private final BrowserDownloadCancelListener browserDownloadCancelListener;
	private final BrowserDownloadManager browserDownloadManager;
	private final TextToSpeechManager textToSpeechManager;

	/**
	 * Set once exitProperly starts; from then on tab lists are no longer saved, and onResume
	 * returns early.
	 */
	private boolean exiting;
	/**
	 * Cleared on pause and set on resume; speak drops every text while it is false.
	 */
	private boolean isActive;
	/**
	 * Stays true until the first loadURL that is not diverted to a download; that load builds the
	 * tab entry itself and may open a new tab.
	 */
	private boolean firstTime;

	/**
	 * Set at the end of initialization; onResume does nothing further until it is true.
	 */
	private boolean allInitialized;
	private GarlezaGeckoView garlezaGeckoView;

	private final OverViewManager overViewManager;

	/**
	 * Granted by allowRoaming for one load and cleared at every onPageStop, so each later roaming
	 * load asks again.
	 */
	private boolean acceptRoaming;

	/**
	 * ignoreNextIME lets notifyIMEContext swallow the notification after a search-type state 0
	 * one, so a search field opens the edit box once. The last* fields keep the latest IME context
	 * for injectText.
	 */
	private boolean ignoreNextIME;
	private int lastIMEstate;
	private String lastIMEtypeHint;
	private String lastModeHint;
	private String lastActionHint;

	/**
	 * Text the user injected, kept until the delayed FORM_AUTO_VALIDATE answer builds the query
	 * with it.
	 */
	private String autoValidateText;

	/**
	 * Together these decide which onPageStop ends a load. numberPageStart counts starts minus
	 * stops, and nextPageStopCount is false after an about: page starts, until the next stop. A
	 * load counts as finished only when the count drops to zero or below with the flag set, and
	 * every stop sets the flag back to true.
	 */
	private final AtomicBoolean nextPageStopCount;
	private final AtomicInteger numberPageStart;

	/**
	 * showPageWithUserSettings mirrors SETTINGS_PAGE_SETTINGS_ENABLE. onGetSpecialTree is true
	 * from startGetSpecialTree until a special tree arrives, and clickOnScreen consumes taps
	 * meanwhile.
	 */
	private boolean showPageWithUserSettings;
	private boolean onGetSpecialTree;

	/**
	 * Pending toast and dialog callbacks, keyed by the random id sent with the message;
	 * dialogResponse looks the id up and removes it.
	 */
	private final SparseArray<String> toastCallBacks;
	private final SparseArray<GeckoView.PromptResult> dialogsCallbacks;

	/**
	 * firstURL is loaded once by initialization and then cleared; openFirstURLInNewTab only
	 * affects that first load.
	 */
	private String firstURL;
	private boolean openFirstURLInNewTab;
	/**
	 * When true, the next text-selection-changed accessibility event sends focus back to the first
	 * element in ALL mode. Loads, reloads and clicks on non-text nodes set it, while next/previous
	 * navigation clears it.
	 */
	private boolean forceGoFirstOnTextSelectionChanged;

	private final TabsInformation tabsInformation;

	/**
	 * URL held back because of roaming, loaded by allowRoaming if the user accepts.
	 */
	private String urlForced;

	/**
	 * pageLoaded is false from onPageStart until an HTML tree arrives. A clickCurrentElement made
	 * before that sets clickWhenPageLoaded, and in vox mode the click is replayed once the tree is
	 * in.
	 */
	private boolean pageLoaded;
	private boolean clickWhenPageLoaded;
	private String currentTitle;
	private String currentURL;
	/**
	 * Parsed tree of the current page; it is null while a page loads, and several features then do
	 * nothing.
	 */
	private TreeHTML currentTree;

	/**
	 * Node and texts of the last focus event that carried text; clickCurrentElement acts on them.
	 */
	private AccessibilityNodeInfo currentAccessibilityNodeInfo;
	private String[] currentAccessibilityNodeTexts;

	/**
	 * Results of a plain-mode searchInPage and the index of the one shown. Null means no search is
	 * active, which changes what back does.
	 */
	private List<ElementHTML> currentFoundElements;
	private int currentFoundElementIndex;

	/**
	 * Name for the next download, set from DOWNLOAD_CHECK answers or cleared by obtainEmbedName;
	 * download falls back to the URL's last segment when it is empty.
	 */
	private String downloadEmbedName;

	/**
	 * Last element reported by a CLICK_ON answer; injectText and notifyIMEContext work on it, and
	 * each page start or completed load clears it.
	 */
	private ElementHTML elementClicked;

	/**
	 * Same element as elementClicked, but only when it is an A tag; the next clickOnScreen
	 * consumes it.
	 */
	private ElementHTML elementLinkClicked;

	private final GarlezaDownloadManager downloadManager;

	private final BrowserActionManager browserActionManager;
	/**
	 * Id of the delayed exit scheduled by exitProperly, so the STOP answer and exit can cancel it.
	 */
	private final TaskTimeOutExit taskTimeOutExit;
	private int taskTimeOutExitID;
	private final TaskOnScriptMessage taskOnScriptMessage;
	private final TaskSearchORDirectURL taskSearchORDirectURL = new TaskSearchORDirectURL();
	private final TaskReloadCurrentURL taskReloadCurrentURL = new TaskReloadCurrentURL();
	private WaitingManager waitingManager;
	private ToastManager toastManager;
	private final BrowserManagerListener browserManagerListener;
	/**
	 * Current navigation filter for next/previous; each onPageStart resets it to ALL.
	 */
	private NavigationAccessibility navigationAccessibility;
	/**
	 * Uppercased text from searchInPage, reused by SEARCH-mode navigation and cleared on each page
	 * start.
	 */
	private String currentSearch;

	private final SharedPreferences sharedPreferences;
	private final SharedPreferences.Editor sharedPreferencesEditor;

	/**
	 * Fixed at construction. Vox mode enables speech, accessibility navigation and portrait lock;
	 * plain mode uses page settings and tree search instead.
	 */
	private final boolean voxMode;

	/**
	 * Page size from the PAGE_LOADED answer or from a special tree's bounding box; set to -1 at
	 * page start.
	 */
	private int pageWidth;
	private int pageHeight;

	/**
	 * Last text actually sent to speech; repeatLastSpeak replays it with lastClickable.
	 */
	private String lastSpeak;

	private boolean lastClickable;

	/**
	 * When true, each finished utterance moves on to the next element (see onDone); most user
	 * actions turn it off.
	 */
	private boolean automaticRead;

	/**
	 * Set when a back navigation restores the previous focus by searching. The focus that search
	 * lands on then stops automatic reading and returns to ALL mode, and the next plain-mode
	 * searchInPage does not enter search mode.
	 */
	private boolean stopAutomaticallySearch;

	/**
	 * Downloads started here and not yet reported done; success or failure in DOWNLOAD_PROGRESS
	 * decrements it.
	 */
	private int downloadCount;

	/**
	 * Page to reopen after a download is chosen, declined or fails; set only when a diverted URL
	 * was the first load.
	 */
	private String urlAfterDownload;

	/**
	 * Set by the first load; when its tree arrives, the URL is loaded again instead of the page
	 * being announced.
	 */
	private String loadUrgentURL;

	/**
	 * Text of the node that had focus on the previous page; it is searched for once the back
	 * navigation's tree arrives, so focus returns where the user was.
	 */
	private String searchAfterLoading;
	private boolean nextDoesntCount;

	/**
	 * Last generic prompt from Gecko; its __guid__ is copied into the answer.
	 */
	private JSONObject promptJSON;

	private final SkeletonActivity activity;

	/**
	 * Throttles download progress speech to one message per two seconds, shared by both download
	 * paths.
	 */
	private long lastTimeSpeakLoading;

	/**
	 * Requests one spoken progress message from the next DOWNLOAD_PROGRESS answer.
	 */
	private boolean askSpeakDownload;

	/**
	 * Direction of the last accessibility move, used to say whether there is no next or no
	 * previous element.
	 */
	private boolean goingToNext;

	/**
	 * Throttles the loading message spoken on announcements to one per 20 seconds.
	 */
	private long lastLoadingSpeakTime;

	private boolean specialTreeWillBeARefreshTree;

	/**
	 * True from speak until onDone, pause or a stop; while it is set, repeatLastSpeak stops speech
	 * instead of repeating.
	 */
	private boolean textToSpeechCurrentlySpeaking;

	/**
	 * Utterance that last advanced automatic reading, so a repeated onDone for it does not advance
	 * twice.
	 */
	private String lastUtteranceID;

	/**
	 * Set when an about: page starts; the next counted onPageStop strips about: entries from the
	 * tab history.
	 */
	private boolean lastIsAnAboutPage;

	/**
	 * When true, tryDownload treats the network as roaming whatever its real state.
	 */
	private boolean roamingTest = false;

	/**
	 * Lets dettachOldView unregister the Gecko events only when initialization registered them.
	 */
	private boolean eventsAreRegistered;

	/**
	 * Updated by the view. While the user touches the screen, clicking shows the node's text, and
	 * user next/previous jump to the last/first element.
	 */
	private boolean userTouchingScreen;

	/**
	 * True while the edit box is shown, which blocks the forced move to the first element on text
	 * selection changes.
	 */
	private boolean editTextIsShow;

	/**
	 * Uptime of the last accepted resume. A pause within 2048 ms of it is ignored, and a resume
	 * within that window defers to a URL reload.
	 */
	private long timeResume;

	private boolean exitAlreadyCalled;

	/**
	 * Builds the helpers, loads the saved tabs and sets Gecko up. activity and sharedPreferences
	 * must not be null, and the view is supplied later through initialization.
	 */
	public BrowserManager(final BrowserManagerListener browserManagerListener, //
			final SkeletonActivity activity, //
			final SharedPreferences sharedPreferences, //
			final boolean voxMode, //
			final String firstURL, //
			final boolean newTab //
	) {
		super();
		if (activity == null) {
			throw new NullPointerException("activity musn't be null !");
		}
		if (sharedPreferences == null) {
			throw new NullPointerException("sharedPreferences musn't be null !");
		}

		browserDownloadCancelListener = new BrowserDownloadCancelListener();
		browserDownloadManager = new BrowserDownloadManager(activity,
				browserDownloadCancelListener);
		textToSpeechManager = new TextToSpeechManager(activity, this, this);
		exiting = false;
		isActive = true;
		firstTime = true;
		allInitialized = false;
		acceptRoaming = false;
		overViewManager = new OverViewManager(activity);
		nextPageStopCount = new AtomicBoolean(true);
		numberPageStart = new AtomicInteger(0);
		showPageWithUserSettings = false;
		onGetSpecialTree = false;
		toastCallBacks = new SparseArray<String>();
		dialogsCallbacks = new SparseArray<GeckoView.PromptResult>();

		tabsInformation = TabsInformation.loadTabs(activity);

		navigationAccessibility = NavigationAccessibility.ALL;

		downloadManager = GarlezaDownloadManager
				.obtainGarlezaDownloadManager(activity);
		downloadManager.registerGarlezaDownloadManagerListener(this);
		browserActionManager = new BrowserActionManager(this);
		taskTimeOutExit = new TaskTimeOutExit();
		taskOnScriptMessage = new TaskOnScriptMessage();

		final Point size = UtilityBox.getScreenSize(activity);

		// The waiting indicator is 3/16 of the screen in each direction, 1/32 of the width from
		// the right edge and 1/32 of the height from the top. On 1080x1920 the width is 3240>>4 =
		// 202 and the height 5760>>4 = 360, so x = 1080 - 202 - 33 = 845 and y = 60.
		int widthWaiting;
		int heightWaiting;
		widthWaiting = size.x * 3 >> 4;
		heightWaiting = size.y * 3 >> 4;
		waitingManager = new WaitingManager(activity, //
				size.x - widthWaiting - (size.x >> 5), //
				size.y >> 5, //
				widthWaiting, //
				heightWaiting);
		toastManager = new ToastManager(activity);

		this.browserManagerListener = browserManagerListener;
		this.firstURL = firstURL;
		openFirstURLInNewTab = newTab;
		this.activity = activity;
		this.sharedPreferences = sharedPreferences;
		sharedPreferencesEditor = this.sharedPreferences.edit();
		this.voxMode = voxMode;

		// Runs last because it hands activity and voxMode to Gecko and registers this object as
		// context getter.
		initializeGeckoObjects();
	}

	/**
	 * Appends ", <count> <label>" for positive counts only, so zero or negative counts add
	 * nothing. With more true, the resource is formatted with an empty extra argument. For
	 * example, count 12 appends ", 12 " and then the label.
	 */
	private void appendCount(//
			final Resources resources, //
			final StringBuilder stringBuilder, //
			final int count, //
			final int textRef, //
			final boolean more //
	) {
		if (count > 0) {
			stringBuilder.append(", ");
			stringBuilder.append(count);
			stringBuilder.append(" ");
			if (more) {
				stringBuilder.append(resources.getString(textRef, ""));
			} else {
				stringBuilder.append(resources.getString(textRef));
			}
		}
	}

	/**
	 * Answers a NEXT_CLICK_WILL_BE_SPECIAL_TREE message with a synthetic tap at the top left
	 * corner, pressed 250 ms in the past and released now.
	 */
	private void doSpecialClick() {
		Debug.println("SpecialTree simulated click");
		final long now = SystemClock.uptimeMillis();
		final long then = now - 250;

		MotionEvent motionEvent = //
		MotionEvent.obtain(then, then, MotionEvent.ACTION_DOWN, 0, 0, //
				1, 1, //
				0, //
				1, 1, //
				42, 0);

		garlezaGeckoView.simulateTouch(motionEvent);

		motionEvent = //
		MotionEvent.obtain(then, now, MotionEvent.ACTION_UP, 0, 0, //
				1, 1, //
				0, //
				1, 1, //
				42, 0);
		garlezaGeckoView.simulateTouch(motionEvent);
	}

	/**
	 * Highlights an element and centres the view on it; an element with no type is replaced by its
	 * parent when there is one. Left 100, top 40, right 300 and bottom 80 select 100,40 at 200x40
	 * and scroll to 200,60.
	 */
	private void drawRectangleAndScrollTo(ElementHTML elementHTML,
			final boolean speak) {
		if (elementHTML != null) {
			if (elementHTML.getType() == null) {
				final ElementHTML newElementHTML = elementHTML.getParent();
				if (newElementHTML != null) {
					elementHTML = newElementHTML;
				}
			}
			final float x = elementHTML.getLeft();
			final float y = elementHTML.getTop();
			final float width = elementHTML.getRight() - elementHTML.getLeft();
			final float height = elementHTML.getBottom() - elementHTML.getTop();
			selectRectangle((int) x, (int) y, //
					(int) width, (int) height);

			scrollTo(x + width / 2, y + height / 2);
			if (speak) {
				speak(elementHTML, true, false);
			}
		}
	}

	/**
	 * Home page from preferences, or an empty string when none is stored.
	 */
	private String homePageURL() {
		return sharedPreferences.getString("GARLEZA_HOME_PAGE", "");
	}

	/**
	 * Runs once from the constructor. It loads mozglue first and registers this object as context
	 * getter before the Gecko thread is started; in vox mode, Gecko accessibility events are
	 * routed to accessibilityEventHappen.
	 */
	private void initializeGeckoObjects() {
		// Initialize Gecko
		GeckoLoader.loadMozGlue(activity);

		// Tells Gecko whether it is in vox mode
		GeckoAppShell.setVoxMode(voxMode);

		// getContext and getSharedPreferences answer Gecko through this registration.
		GeckoAppShell.setContextGetter(this);

		GeckoThread.ensureInit(null, // //
				Intent.ACTION_MAIN, // //
				null);

		IntentHelper.init(activity);

		Favicons.initializeWithContext(activity);

		GeckoAppShell.ensureCrashHandling();

		// onTabChanged only logs the events it receives.
		Tabs.registerOnTabsChangedListener(this);

		if (voxMode) {
			// Initialize the right configuration for accessibility mode
			GeckoAccessibility.forceAccessibilitySettings(activity);
			GeckoAccessibility.setGarlezaAccessibilityEvent(this);
		}
	}

	/**
	 * Records the element from a CLICK_ON answer; only an A element also becomes the link that
	 * clickOnScreen checks for a download.
	 */
	private void messageClickOn(final ElementHTML elementHTML) {
		elementClicked = elementHTML;
		if ("A".equals(elementClicked.getType())) {
			elementLinkClicked = elementClicked;
		} else {
			elementLinkClicked = null;
		}
	}

	/**
	 * Refresh trees are accepted but only logged.
	 */
	private void messageRefreshTree(@SuppressWarnings("unused") final Bundle bundle) {
		Debug.println("ENTER");
	}

	/**
	 * Handles HTML_TREE (special false) and SPECIAL_HTML_TREE answers. The parsed tree replaces
	 * currentTree and marks the page loaded. A special tree also hides the waiting view, takes the
	 * page size from its bounding box, and stops there when it is empty. Then a pending urgent URL
	 * is loaded, an empty ordinary tree falls back to the special tree, or else the page is
	 * announced (vox) or user settings are applied (plain).
	 */
	private void messageHTMLTree(final boolean special, final Bundle bundle) {
		// A special tree flagged as a refresh goes to the refresh handler and nothing else; the
		// flag is cleared on every call.
		if (specialTreeWillBeARefreshTree && special) {
			specialTreeWillBeARefreshTree = false;
			messageRefreshTree(bundle);
			return;
		}
		specialTreeWillBeARefreshTree = false;

		pageLoaded = true;
		final TreeHTML tree = new TreeHTML();
		tree.parseHtmlBundle(bundle);
		currentTree = tree;
		currentTree.correctPosition();

		if (special) {
			waitingManager.hide();
			Debug.println("SpecialTree Tree get");

			final RectF rectF = tree.computeBoundingBox();

			// A bounding box with left 0, right 980, top 0 and bottom 4200 gives a page of
			// 980x4200.
			pageWidth = (int) (rectF.right - rectF.left);
			pageHeight = (int) (rectF.bottom - rectF.top);

			onGetSpecialTree = false;
			if (tree.isEmpty()) {
				return;
			}
		}

		// The first load stores its URL here; loading it again, with nextDoesntCount, takes the
		// place of the announcement.
		if (loadUrgentURL != null) {
			nextDoesntCount = true;
			loadURL(loadUrgentURL);
			loadUrgentURL = null;
		} else if (tree.isEmpty() && !special) {
			Debug.printWarning("Empty tree !");

			startGetSpecialTree();
		} else {
			{
				// The saved page title, when present, wins over the one from onReceivedTitle.
				final TabInformation tabInformation = tabsInformation
						.getSelectedTab();
				if (tabInformation != null) {
					final PageInformation pageInformation = tabInformation
							.getSelectedPage();
					if (pageInformation != null) {
						final String title = pageInformation.getKeyTitle();
						if (title != null && title.length() > 0) {
							currentTitle = title;
						}
					}
				}
			}

			if (voxMode) {
				// Automatic reading starts with the announcement when GARLEZA_READ_AT_START is on.
				automaticRead = //
				sharedPreferences.getBoolean("GARLEZA_READ_AT_START", false);

				final Resources resources = activity.getResources();
				// The announcement is the title followed by the counts of links, edit texts,
				// titles and buttons, each with its label.
				final StringBuilder stringBuilder = new StringBuilder(
						currentTitle == null ? "" : currentTitle);

				final ElementCounter elementCounter = tree.getCounter();
				appendCount(//
						resources, stringBuilder, //
						elementCounter.getLinkCount(), //
						R.string.garlezaElementTypeLink, true);
				appendCount(//
						resources, stringBuilder, //
						elementCounter.getEditTextCount(), //
						R.string.garlezaElementTypeEditText, true);
				appendCount(//
						resources, stringBuilder, //
						elementCounter.getTitleCount(), //
						R.string.garlezaElementTitle, false);
				appendCount(//
						resources, stringBuilder, //
						elementCounter.getButtonCount(), //
						R.string.garlezaElementTypeButton, true);

				speak(stringBuilder.toString(), false, automaticRead);

				// A click requested before the tree arrived is replayed here, once.
				if (clickWhenPageLoaded) {
					clickCurrentElement();
				}
				clickWhenPageLoaded = false;

			} else {
				doChangeSettingsTask();
			}

			{
				waitingManager.hide();
			}
		}

		// Reached on every path except the refresh and empty special tree returns.
		refreshPageURL();

		// After a back navigation, searches forward for the text that had focus;
		// stopAutomaticallySearch makes the resulting focus end automatic reading.
		if (searchAfterLoading != null && searchAfterLoading.length() > 0) {
			stopAutomaticallySearch = true;
			performAccessibilitySearch(searchAfterLoading, true);
			searchAfterLoading = null;
		}
	}

	/**
	 * Copies the selected Fennec tab's URL into currentURL and into the selected page, then saves
	 * the tabs unless exiting. Nothing happens when no Fennec tab is selected.
	 */
	private void refreshPageURL() {
		final Tab tab = Tabs.getInstance().getSelectedTab();
		if (tab != null) {
			currentURL = tab.getURL();

			if (tabsInformation != null) {
				final TabInformation tabInformation = tabsInformation
						.getSelectedTab();
				if (tabInformation != null) {
					final PageInformation pageInformation = tabInformation
							.getSelectedPage();
					if (pageInformation != null) {
						pageInformation.setURL(currentURL);
					}
				}
				if (!exiting) {
					tabsInformation.saveTabs(activity);
				}
			}
		}
	}

	/**
	 * Answer to ACTION_NEXT_CLICK_WILL_BE_SPECIAL_TREE.
	 */
	private void messageNextWillBeSpecialTree() {
		doSpecialClick();
	}

	/**
	 * A negative width or height means the size is unusable, so the special tree path is taken;
	 * otherwise, including for zero sizes, the HTML tree is requested.
	 */
	private void messagePageLoaded(final Bundle bundle) {
		pageWidth = bundle.getInt("width");
		pageHeight = bundle.getInt("height");
		Debug.println("Page size : ", pageWidth, 'x', pageHeight);

		if (pageWidth < 0 || pageHeight < 0) {
			Debug.printWarning("Page size negative !");

			startGetSpecialTree();
		} else {
			browserActionManager
					.enqueueAction(BrowserAction.ACTION_HTML_TREE);
		}
	}

	/**
	 * Accessibility actions are dropped outside vox mode; the node and action codes are passed to
	 * the view unchanged.
	 */
	private void performAccessibilityAction(final int node, final int action,
			final Bundle arguments) {
		if (voxMode) {
			garlezaGeckoView.doPerformAction(node, action, arguments);
		}
	}

	/**
	 * In SEARCH mode, the jump to the first element is sent without a mode bundle and followed by
	 * a forward search for currentSearch, so focus lands on the first match. Other modes pass
	 * their bundle with the same jump.
	 */
	private void performAccessibilityGoFirst(
			final NavigationAccessibility navigationAccessibility) {
		if (navigationAccessibility == NavigationAccessibility.SEARCH) {
			performAccessibilityAction(0, //
					-2, //
					null);

			performAccessibilitySearch(currentSearch, true);
		} else {
			performAccessibilityAction(0, //
					-2, //
					navigationAccessibility.createBundle());
		}
	}

	/**
	 * In SEARCH mode, the jump to the end is followed by a backward search, so focus lands on the
	 * last match.
	 */
	private void performAccessibilityGoLast(
			final NavigationAccessibility navigationAccessibility) {
		if (navigationAccessibility == NavigationAccessibility.SEARCH) {
			performAccessibilityAction(0, //
					-3, //
					null);
			performAccessibilitySearch(currentSearch, false);
		} else {
			performAccessibilityAction(0, //
					-3, //
					navigationAccessibility.createBundle());
		}
	}

	/**
	 * In SEARCH mode, moving on means searching forward for currentSearch; otherwise the mode's
	 * bundle filters the move.
	 */
	private void performAccessibilityNext(
			final NavigationAccessibility navigationAccessibility) {
		if (navigationAccessibility == NavigationAccessibility.SEARCH) {
			performAccessibilitySearch(currentSearch, true);
		} else {
			performAccessibilityAction(4, //
					64, //
					navigationAccessibility.createBundle());
		}
	}

	/**
	 * Re-sends the focus move with the ALL bundle; forceReferesh uses it.
	 */
	private void performAccessibilyRefresh() {
		performAccessibilityAction(1, //
				64, //
				NavigationAccessibility.ALL.createBundle());
	}

	/**
	 * In SEARCH mode, moving back means searching backward for currentSearch; otherwise the mode's
	 * bundle filters the move.
	 */
	private void performAccessibilityPrevious(
			final NavigationAccessibility navigationAccessibility) {
		if (navigationAccessibility == NavigationAccessibility.SEARCH) {
			performAccessibilitySearch(currentSearch, false);
		} else {
			performAccessibilityAction(2, //
					64, //
					navigationAccessibility.createBundle());
		}
	}

	/**
	 * Null or blank searches are ignored. The trimmed text is sent under the search key, with one
	 * code for forward and another for backward.
	 */
	private void performAccessibilitySearch(String search, boolean next) {
		if (search == null || (search = search.trim()).length() == 0) {
			return;
		}

		final int action;
		if (next) {
			action = 4;
		} else {
			action = 2;
		}

		final Bundle arguments = new Bundle();
		arguments.putString("search", search);

		performAccessibilityAction(//
				action, //
				-1, //
				arguments);
	}

	/**
	 * Turns page coordinates into a scroll origin that centres the point: multiply by the zoom,
	 * then subtract half the viewport. Point 500,300 at zoom 2 in a 1080x1920 viewport scrolls to
	 * 460,-360.
	 */
	private void scrollTo(final float x, final float y) {
		final ImmutableViewportMetrics metrics = garlezaGeckoView
				.getViewportMetrics();

		final float zoomFactor = metrics.zoomFactor;

		float pageLeft = x * zoomFactor;
		pageLeft -= (metrics.viewportRectRight - metrics.viewportRectLeft) / 2;
		float pageTop = y * zoomFactor;
		pageTop -= (metrics.viewportRectBottom - metrics.viewportRectTop) / 2;

		garlezaGeckoView.getPanZoomController().scrollTo(pageLeft, pageTop);
	}

	/**
	 * Alert, confirm and prompt all go through sendDialog, which keeps the callback for
	 * dialogResponse.
	 */
	private void sendAlert(final String text, final GeckoView.PromptResult callback) {
		sendDialog(DIALOG_TYPE_ALERT, text, null, callback);
	}

	private void sendChooseCategory(final String url,
			final List<GarlezaDownloadCategory> categories) {
		sendMessage(MESSAGE_CHOOSE_CATEGORY, //
				new Parameter("URL", url), //
				new Parameter("CATEGORIES_LIST", categories) //
		);
	}

	private void sendAlertNetwork(final NetworkStatus networkStatus) {
		sendMessage(MESSAGE_ALERT_NETWORK, //
				new Parameter("NETWORK_STATUS", networkStatus.name()));
	}

	private void sendConfirm(final String text, final GeckoView.PromptResult callback) {
		sendDialog(DIALOG_TYPE_CONFIRM, text, null, callback);
	}

	/**
	 * Draws random ids in 0..Integer.MAX_VALUE-1 until one is not pending, so dialogResponse can
	 * find the callback. Without a callback the id stays -1 and no answer is routed.
	 */
	private void sendDialog(final int type, final String text, //
			final String value, final GeckoView.PromptResult callback) {
		int id = -1;
		if (callback != null) {
			do {
				id = (int) (Math.random() * Integer.MAX_VALUE);
			} while (dialogsCallbacks.get(id) != null);
			dialogsCallbacks.put(id, callback);
		}

		sendMessage(MESSAGE_DIALOG, //
				new Parameter("TYPE", type), //
				new Parameter("ID", id), //
				new Parameter("TEXT", text), //
				new Parameter("VALUE", value) //
		);
	}

	private void sendExitBrowser() {
		sendMessage(MESSAGE_EXIT);
	}

	private void sendGenericPrompt(final JSONObject genericPromptMessage) {
		sendMessage(MESSAGE_GENERIC_PROMPT, //
				new Parameter("GENRIC_PROMPT_MESSAGE", //
						genericPromptMessage.toString()));
	}

	/**
	 * Every message to the menu activity first stops speech and hides the waiting view, then
	 * starts the activity with the tab list in the TABS extra.
	 */
	private void sendMessage(final int message, final Parameter... parameters) {
		textToSpeechManager.stopSpeak();
		waitingManager.hide();

		final Intent intent = new Intent(activity,
				GarlezaBrowserManagerActivity.class);
		CommunicationHelper.fillExtra(intent, message, parameters);
		intent.putExtra("TABS", tabsInformation);

		activity.startActivity(intent);
	}

	private void sendBack() {
		sendMessage(MESSAGE_BACK);
	}

	private void sendPrompt(final String text, final String defaultValue,
			final GeckoView.PromptResult callback) {
		sendDialog(DIALOG_TYPE_PROMPT, text, defaultValue, callback);
	}

	private void sendShowMenu() {
		showDirectMenu(MESSAGE_SHOW_MAIN_MENU);
	}

	private void sendShowText(final PageText pageText) {
		sendMessage(MESSAGE_SHOW_TEXT, //
				new Parameter("PAGE_TEXT", pageText));
	}

	/**
	 * Toasts share MESSAGE_DIALOG with the toast type. A button id is kept under a random id, so
	 * the answer can be broadcast as a click or as hidden.
	 */
	private void sendToast(final String text, final String callbackID) {
		int id = -1;
		if (callbackID != null) {
			do {
				id = (int) (Math.random() * Integer.MAX_VALUE);
			} while (toastCallBacks.get(id) != null);
			toastCallBacks.put(id, callbackID);
		}

		sendMessage(MESSAGE_DIALOG, //
				new Parameter("TYPE", DIALOG_TYPE_TOAST), //
				new Parameter("ID", id), //
				new Parameter("TEXT", text) //
		);
	}

	/**
	 * Sends the title and the selected page's URL with the given message; the URL is null when no
	 * tab or page is selected.
	 */
	private void showDirectMenu(final int message) {
		final TabInformation tabInformation = //
		tabsInformation.getSelectedTab();
		String currentURL = null;
		if (tabInformation != null) {
			final PageInformation pageInformation = //
			tabInformation.getSelectedPage();
			if (pageInformation != null) {
				currentURL = pageInformation.getKeyUrl();
			}
		}

		sendMessage(message, //
				new Parameter("CURRENT_TITLE", currentTitle), //
				new Parameter("CURRENT_URL", currentURL) //
		);
	}

	/**
	 * Synthetic tap at x,y, pressed 500 ms in the past and released now at the same point.
	 */
	private void simulateClick(final float x, final float y) {
		final long now = SystemClock.uptimeMillis();
		final long then = now - 500;

		MotionEvent motionEvent = //
		MotionEvent.obtain(then, then, MotionEvent.ACTION_DOWN, x, y, //
				1, 1, //
				0, //
				1, 1, //
				42, 0);
		garlezaGeckoView.simulateTouch(motionEvent);

		motionEvent = //
		MotionEvent.obtain(then, now, MotionEvent.ACTION_UP, x, y, //
				1, 1, //
				0, //
				1, 1, //
				42, 0);
		garlezaGeckoView.simulateTouch(motionEvent);
	}

	/**
	 * Marks the wait for a special tree and asks the page to make the next click produce one.
	 */
	private void startGetSpecialTree() {
		Debug.println("SpecialTree START");
		onGetSpecialTree = true;
		browserActionManager
				.enqueueAction(BrowserAction.ACTION_NEXT_CLICK_WILL_BE_SPECIAL_TREE);
	}

	/**
	 * Decides whether a URL goes to the download flow; true tells the caller not to load it. With
	 * no network, or with roaming not yet accepted (the URL is then kept for allowRoaming), it
	 * alerts and returns true. A URL with download categories asks for one and returns true. A
	 * null or blank URL, unwritable storage or no category returns false, so the page loads.
	 */
	private boolean tryDownload(final String url, //
			@SuppressWarnings("unused") final boolean firstTime) {
		if (url == null) {
			Debug.printWarning("Null URL");
			return false;
		}
		String realURL = url.trim();
		if (realURL.length() == 0) {
			Debug.printWarning("Empty URL");
			return false;
		}

		NetworkStatus networkStatus;
		networkStatus = UtilityBox.obtainNetworkStatus(activity);

		if (roamingTest) {
			networkStatus = NetworkStatus.ROAMING;
		}

		switch (networkStatus) {
		case NOT_AVAILABLE:
			sendAlertNetwork(networkStatus);
			return true;
		case ROAMING:
			if (acceptRoaming) break;
			urlForced = realURL;
			sendAlertNetwork(networkStatus);
			return true;
		default:
			break;
		}

		if (!UtilityBox.isExternalStorageAvailable(true)) {
			Debug.printWarning(//
					"External storage not mounted in read & write ! state=",
					Environment.getExternalStorageState());
			return false;
		}

		// Trailing slashes are stripped before the category lookup, so "a/b.zip//" becomes
		// "a/b.zip".
		while (realURL.endsWith("/")) {
			realURL = realURL.substring(0, realURL.length() - 1);
		}

		final List<GarlezaDownloadCategory> categories = downloadManager
				.obtainsCategoriesFor(realURL);
		if (categories.isEmpty()) {
			Debug.println("DOWNLOAD : no category for : ", realURL);
			// With no category for the URL, the page is asked about an embedded name; its
			// DOWNLOAD_CHECK answer can still offer a download.
			obtainEmbedName(realURL);
			return false;
		}

		sendChooseCategory(realURL, categories);
		return true;
	}

	/**
	 * Clears downloadEmbedName and queues a download check for the URL from the current page; the
	 * value returned is the name as it stands after the check is queued.
	 */
	private String obtainEmbedName(final String url) {
		Debug.println("DOWNLOAD : test for embed name : ", url);
		downloadEmbedName = "";
		browserActionManager.enqueueAction( //
				BrowserAction.createCheckDownload(url, "", currentURL));
		return downloadEmbedName;
	}

	/**
	 * Applies the user's page settings only when that choice is on; each plain-mode tree calls it.
	 */
	void doChangeSettingsTask() {
		if (showPageWithUserSettings) {
			browserActionManager.enqueueAction(//
					BrowserAction.createChangeSettings(PageSettings
							.getSettingsWithCurrentUserChoice(activity)));
		}
	}

	/**
	 * Runs on the worker task. The answer's name is the first key of data, and its payload is
	 * stored under that key; unknown names are only logged.
	 */
	void doOnScriptMessage(@SuppressWarnings("unused") final GeckoView view, //
			final Bundle data, //
			final GeckoView.MessageResult result) {
		final String answser = data.keySet().iterator().next();
		if ("PAGE_LOADED".equals(answser)) {
			messagePageLoaded((Bundle) data.get("PAGE_LOADED"));
			return;
		}
		if ("HTML_TREE".equals(answser)) {
			messageHTMLTree(false, data);
			return;
		}
		if ("SPECIAL_HTML_TREE".equals(answser)) {
			messageHTMLTree(true, data);
			return;
		}
		if ("REFRESH_HTML_TREE".equals(answser)) {
			messageRefreshTree(data);
			return;
		}
		if ("NEXT_CLICK_WILL_BE_SPECIAL_TREE".equals(answser)) {
			messageNextWillBeSpecialTree();
			return;
		}
		if ("CLICK_ON".equals(answser)) {
			// Before any tree exists, the element is built on an empty tree.
			if (currentTree == null) {
				messageClickOn(new ElementHTML(false, new TreeHTML(), //
						data.getBundle("CLICK_ON")));
			} else {
				messageClickOn(new ElementHTML(false, currentTree, //
						data.getBundle("CLICK_ON")));
			}
			return;
		}
		// Answers the ACTION_STOP queued by exitProperly; the pending timeout is cancelled before
		// exit runs.
		if ("STOP".equals(answser)) {
			Debug.println("SCRIPT_STOP");
			ThreadManager.THREAD_MANAGER.cancelTask(taskTimeOutExitID);
			exit();
			return;
		}

		// Builds action?name=text with both values URL-encoded and reads one byte from it; only
		// when that succeeds is the URL loaded.
		if ("INJECT_TEXT".equals(answser)) {
			final Bundle bundle = data.getBundle("INJECT_TEXT");
			final String action = bundle.getString("action");
			final String name = bundle.getString("name");
			final String text = bundle.getString("text");
			String testURL = null;
			try {
				testURL = Debug.createMessage( //
						action, "?", //
						URLEncoder.encode(name, "UTF-8"), "=", //
						URLEncoder.encode(text, "UTF-8"));
				final URL url = new URL(testURL);
				final InputStream inputStream = url.openStream();
				inputStream.read();
				inputStream.close();
				Debug.println("InjectText : SUCCEED to reach : ", testURL);
			} catch (final Exception e) {
				Debug.printException(e, "Failed to connect to ", testURL);
				testURL = null;
			}
			if (testURL == null && currentURL != null) {
				Debug.println("TODO InjectText : ", currentURL, //
						" action=", action, " name=", name);
			}

			if (testURL != null) {
				loadURL(testURL);
			}
			return;
		}

		// Vox mode reloads the tab; plain mode asks for a special tree instead.
		if ("GARLEZA_TAB_CHANGED".equals(answser)) {
			Debug.println("garlezaTabSelect : GARLEZA_TAB_CHANGED");
			if (voxMode) {
				reload();
			} else {
				startGetSpecialTree();
			}
			return;
		}

		// Sets the name that download will use; a non-empty name with categories opens the
		// category choice for the URL.
		if ("DOWNLOAD_CHECK".equals(answser)) {
			final Bundle bundle = data.getBundle("DOWNLOAD_CHECK");
			final String url = bundle.getString("url");
			final String type = bundle.getString("type");
			final String name = bundle.getString("name");

			Debug.printTodo("DOWNLOAD_CHECK : url=", url);
			Debug.printTodo("DOWNLOAD_CHECK : type=", type);
			Debug.printTodo("DOWNLOAD_CHECK : name=", name);

			downloadEmbedName = name;
			if (name != null && name.length() > 0) {
				final List<GarlezaDownloadCategory> categories = //
				downloadManager.obtainsCategoriesFor(name);
				Debug.println("DOWNLOAD_CHECK : categories=", categories);
				if (!categories.isEmpty()) {
					sendChooseCategory(url, categories);
				}
			}
			return;
		}

		// Progress values are read as ints into longs. Success and failure both decrement
		// downloadCount and play a sound with vibration. While downloading, a requested
		// announcement is spoken once, more than two seconds after the previous one, and only when
		// total is positive.
		if ("DOWNLOAD_PROGRESS".equals(answser)) {
			final Bundle bundle = data.getBundle("DOWNLOAD_PROGRESS");
			final long current = bundle.getInt("current");
			final long total = bundle.getInt("total");
			final String destinationPath = bundle.getString("destinationPath");

			final DownloadDescription downloadDescription = browserDownloadManager
					.progress(current, total, destinationPath);

			if (downloadDescription != null) {
				switch (downloadDescription.getDownloadStatus()) {
				case SUCCEED: {
					--downloadCount;
					GarlezaSoundManager.SOUND_MANAGER.playSoundMusic(//
							activity, //
							R.raw.download_succeed, //
							1.0F, //
							1.0F, //
							1);
					activity.vibrate();
				}
					break;
				case FAILED: {
					--downloadCount;
					GarlezaSoundManager.SOUND_MANAGER.playSoundMusic(//
							activity, //
							R.raw.download_done, //
							1.0F, //
							1.0F, //
							1);
					activity.vibrate();
				}
					break;
				case DOWNLOADING: {
					if (askSpeakDownload) {
						if (SystemClock.uptimeMillis() - lastTimeSpeakLoading > 2000
								&& total > 0) {
							askSpeakDownload = false;
							lastTimeSpeakLoading = SystemClock.uptimeMillis();

							// With current 30 and total 120, the percentage is 25.
							final long currentPercent = 100 * current / total;
							final String text = //
							activity.getResources().getString(
									R.string.garlezaBrowserDownloadStatusDOWNLOADING,
									currentPercent);
							speak(text, false, false);
						}
					}
					break;
				}
				default:
					break;
				}
			}

			return;
		}
		if ("DOWNLOAD_ISSUE".equals(answser)) {
			final Bundle bundle = data.getBundle("DOWNLOAD_ISSUE");
			final String url = bundle.getString("url");
			final String reason = bundle.getString("reason");

			Debug.printTodo("DOWNLOAD_ISSUE : url=", url);
			Debug.printTodo("DOWNLOAD_ISSUE : reason=", reason);

			return;
		}
		// Submits a form as a GET URL built here. It starts from the action, absolute or resolved
		// against currentURL without its fragment, then adds name=autoValidateText and the other
		// inputs from the highest index down. The clicked input's own name and the marker value
		// are skipped, and any other empty value abandons the submission. Failures are logged and
		// nothing is loaded.
		if ("FORM_AUTO_VALIDATE".equals(answser)) {

			Debug.println("SCRIPT_FORM_AUTO_VALIDATE");
			final Bundle bundle = data.getBundle("FORM_AUTO_VALIDATE");
			Debug.println("SCRIPT_FORM_AUTO_VALIDATE : bundle=", bundle);

			final String name = bundle.getString("name");
			final String action = bundle.getString("action");

			final StringBuilder url = new StringBuilder(action);

			final Bundle inputs = bundle.getBundle("inputs");

			try {
				if (action.startsWith("http://")) {
				} else if (action.startsWith("https://")) {
				} else {
					final String currentURL = this.currentURL;

					// A relative action "find" on a page whose URL ends in "/p/q#top" resolves
					// against "/p/q" to "/p/find".
					final int length = currentURL.lastIndexOf('#');
					if (length >= 0) {
						url.replace(0, url.length(), new URL(new URL(
								currentURL.substring(0, length)), action).toString());
					} else {
						url.replace(0, url.length(),
								new URL(new URL(currentURL), action).toString());
					}
				}

				url.append('?');
				url.append(name);
				url.append('=');
				url.append(URLEncoder.encode(autoValidateText, "UTF-8"));
				// With inputs 0 named as the typed field and 1 as lang=en, the loop appends
				// &lang=en and skips index 0, giving ?<name>=<text>&lang=en.
				for (int index = inputs.size() - 1; index >= 0; --index) {
					final Bundle input = inputs.getBundle(String
							.valueOf(index));
					final String inputName = input.getString("name");
					if (inputName.equals(name)) {
						continue;
					}
					final String value = input.getString("value");
					if (value.length() == 0) {
						return;
					}
					if ("-*-GARLEZA_CLARIA_UNDEFINED-*-".equals(value)) {
						continue;
					}
					url.append('&');
					url.append(inputName);
					url.append('=');
					url.append(URLEncoder.encode(value, "UTF-8"));
				}
				loadURL(url.toString());
			} catch (final Exception e) {
				Debug.printException(e, //
						"Failed to auto validate : ", //
						"url=", url, //
						"|name=", name, "|action=", action, "|this.currentURL=",
						currentURL);
			}
			return;
		}
		Debug.printTodo("Implements : ", answser);
	}

	/**
	 * Tears everything down once: locale manager, the pending timeout, downloads, view listeners,
	 * action queue, download listener, favicons, intent helper and the current browser. It then
	 * tells the menu activity to exit, destroys the view and finishes the activity, and
	 * KillZombiesThread clears leftover Gecko processes later.
	 */
	void exit() {
		if (exitAlreadyCalled) {
			Debug.printWarning("Already in exit !");
			return;
		}

		{
			BrowserLocaleManager.getInstance().destroy(activity);
		}

		exitAlreadyCalled = true;

		{
			ThreadManager.THREAD_MANAGER.cancelTask(taskTimeOutExitID);
		}

		{
			browserDownloadManager.destroy();
		}

		Debug.println("EXIT !");
		dettachOldView();
		browserActionManager.stopManagement();
		downloadManager.unregisterGarlezaDownloadManagerListener(this);
		downloadManager.exitFromManager();
		Favicons.close();
		IntentHelper.destroy();

		{
			final GeckoView.Browser browser = garlezaGeckoView
					.getCurrentBrowser();
			if (browser != null) {
				garlezaGeckoView.removeBrowser(browser);
			}
		}

		// The exit message goes out before the view is destroyed.
		sendExitBrowser();

		garlezaGeckoView.destroy();

		activity.finish();

		{
			final KillZombiesThread killZombiesThread = new KillZombiesThread();
			killZombiesThread.start();
		}
	}

	/**
	 * Every event type bit is logged, but only clicks, text selection changes, announcements and
	 * accessibility focus act. The bit tests match within combined masks, while the final switch
	 * compares the whole value, so its cases run only for events of exactly that one type.
	 */
	@Override
	public void accessibilityEventHappen(//
			final AccessibilityNodeInfo accessibilityNodeInfo, //
			final int eventType, //
			final String[] texts //
	) {
		Debug.println("accessibilityNodeInfo=", accessibilityNodeInfo);
		Debug.println("eventType=", eventType);
		Debug.println("texts=", texts);

		// SAY_TYPE_PREFIX, on by default, decides whether spoken text is prefixed with the element
		// type.
		final boolean prefixedType = //
		sharedPreferences.getBoolean("SAY_TYPE_PREFIX", true);
		if ((eventType & AccessibilityEvent.TYPE_ANNOUNCEMENT) != 0) {
			Debug.println("TYPE_ANNOUNCEMENT");
		}
		if ((eventType & AccessibilityEvent.TYPE_GESTURE_DETECTION_END) != 0) {
			Debug.println("TYPE_GESTURE_DETECTION_END");
		}
		if ((eventType & AccessibilityEvent.TYPE_GESTURE_DETECTION_START) != 0) {
			Debug.println("TYPE_GESTURE_DETECTION_START");
		}
		if ((eventType & AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) != 0) {
			Debug.println("TYPE_NOTIFICATION_STATE_CHANGED");
		}
		if ((eventType & AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_END) != 0) {
			Debug.println("TYPE_TOUCH_EXPLORATION_GESTURE_END");
		}
		if ((eventType & AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_START) != 0) {
			Debug.println("TYPE_TOUCH_EXPLORATION_GESTURE_START");
		}
		if ((eventType & AccessibilityEvent.TYPE_TOUCH_INTERACTION_END) != 0) {
			Debug.println("TYPE_TOUCH_INTERACTION_END");
		}
		if ((eventType & AccessibilityEvent.TYPE_TOUCH_INTERACTION_START) != 0) {
			Debug.println("TYPE_TOUCH_INTERACTION_START");
		}
		if ((eventType & AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED) != 0) {
			Debug.println("TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED");
		}
		if ((eventType & AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) != 0) {
			Debug.println("TYPE_VIEW_ACCESSIBILITY_FOCUSED");
		}
		if ((eventType & AccessibilityEvent.TYPE_VIEW_CLICKED) != 0) {
			Debug.println("TYPE_VIEW_CLICKED");

			// Speaks again only for one type code of the last focused node, combining the event's
			// node with the stored texts.
			final int type = AccessibilityUtilities.getType( //
					currentAccessibilityNodeInfo, currentAccessibilityNodeTexts);

			switch (type) {
			case 11:
				speak(AccessibilityUtilities.computeTextToSpeak(activity, accessibilityNodeInfo, //
						currentAccessibilityNodeTexts, prefixedType), true, false);
				break;
			default:
				break;
			}
		}
		if ((eventType & AccessibilityEvent.TYPE_VIEW_FOCUSED) != 0) {
			Debug.println("TYPE_VIEW_FOCUSED");
		}
		if ((eventType & AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) != 0) {
			Debug.println("TYPE_VIEW_HOVER_ENTER");
		}
		if ((eventType & AccessibilityEvent.TYPE_VIEW_HOVER_EXIT) != 0) {
			Debug.println("TYPE_VIEW_HOVER_EXIT");
		}
		if ((eventType & AccessibilityEvent.TYPE_VIEW_LONG_CLICKED) != 0) {
			Debug.println("TYPE_VIEW_LONG_CLICKED");
		}
		if ((eventType & AccessibilityEvent.TYPE_VIEW_SCROLLED) != 0) {
			Debug.println("TYPE_VIEW_SCROLLED");
		}
		if ((eventType & AccessibilityEvent.TYPE_VIEW_SELECTED) != 0) {
			Debug.println("TYPE_VIEW_SELECTED");
		}
		if ((eventType & AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) != 0) {
			Debug.println("TYPE_VIEW_TEXT_CHANGED");
		}
		if ((eventType & AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED) != 0) {
			Debug.println("TYPE_VIEW_TEXT_SELECTION_CHANGED | forceGoFirstOnTextSelectionChanged=",
					forceGoFirstOnTextSelectionChanged);
			// Focus returns to the first element in ALL mode unless the edit box is open; the flag
			// is cleared in every case.
			if (forceGoFirstOnTextSelectionChanged) {
				Debug.printMark("FORCE_GO_FIRST");

				navigationAccessibility = NavigationAccessibility.ALL;

				if (!editTextIsShow) {
					performAccessibilityGoFirst(navigationAccessibility);
				}
			}
			forceGoFirstOnTextSelectionChanged = false;
		}
		if ((eventType & AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY) != 0) {
			Debug.println("TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY");
		}
		if ((eventType & AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) != 0) {
			Debug.println("TYPE_WINDOW_CONTENT_CHANGED");
		}
		if ((eventType & AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) != 0) {
			Debug.println("TYPE_WINDOW_STATE_CHANGED");
		}

		switch (eventType) {
		case AccessibilityEvent.TYPE_ANNOUNCEMENT:
			// While no tree exists, announcements trigger the loading message at most once every
			// 20 seconds.
			if (currentTree == null
					&& System.currentTimeMillis() - lastLoadingSpeakTime > 20000) {
				lastLoadingSpeakTime = System.currentTimeMillis();
				speak(R.string.garlezaLoadingMessage, false, false);
			}
			break;
		case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED: {
			Debug.println("FOCUS accessibilityNodeInfo=", accessibilityNodeInfo);
			Debug.println("FOCUS eventType=", eventType);
			Debug.println("FOCUS texts=", texts);

			// Texts count as present unless they are null, empty, or a single empty string; [""]
			// falls through to the nothing-more message.
			if (texts != null && texts.length != 0
					&& (texts.length != 1 || texts[0].length() != 0)) {
				this.currentAccessibilityNodeInfo = accessibilityNodeInfo;
				this.currentAccessibilityNodeTexts = texts;

				// The node's first text is saved with the page, and onBackPressed searches back to
				// it.
				if (tabsInformation != null) {
					final TabInformation tabInformation = tabsInformation
							.getSelectedTab();
					if (tabInformation != null) {
						final PageInformation pageInformation = tabInformation
								.getSelectedPage();
						if (pageInformation != null) {
							pageInformation
									.setLastOverAsccessibilityNodeText(//
											AccessibilityUtilities
													.obtainFirstText(texts));
						}
					}
				}
				final int type = AccessibilityUtilities.getType(accessibilityNodeInfo, texts);
				// Without type prefixes, a tick sound marks one type of node instead.
				if (!prefixedType && type == 1) {
					GarlezaSoundManager.SOUND_MANAGER.playSoundMusic(activity, //
							R.raw.effect_tick, //
							1.0F, //
							1.0F, //
							1);
				}
				speak(AccessibilityUtilities.computeTextToSpeak(activity, accessibilityNodeInfo, //
						texts, prefixedType), true, this.automaticRead);
				// A focus reached by the restoring search ends automatic reading and returns to
				// ALL mode.
				if (stopAutomaticallySearch) {
					this.automaticRead = false;
					setNavigationMode(NavigationAccessibility.ALL);
				}
				stopAutomaticallySearch = false;
				break;
			}

			// Nothing more to focus in the current direction
			Debug.println("No more : ", goingToNext);
			Debug.println("pageLoaded=", pageLoaded);
			// No text means nothing further in the current direction: it says "no next" or "no
			// previous" with the mode's short name, and stops automatic reading.
			final StringBuilder stringBuilder = new StringBuilder();
			if (goingToNext) {
				stringBuilder.append(activity.getResources().getString(
						R.string.garlezaNavigateNoNext));
			} else {
				stringBuilder.append(activity.getResources().getString(
						R.string.garlezaNavigateNoPrevious));
			}
			stringBuilder.append(" : ");
			stringBuilder.append(navigationAccessibility.getTextToSpeakShort(activity));
			this.automaticRead = false;
			speak(stringBuilder.toString(), false, false);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void actionResponse(final BrowserAction browserActionRequested, //
			final NativeJSObject nativeJSObjectResponse) {
		Debug.printTodo("Implements actionResponse in BrowserManager");
	}

	/**
	 * Replaces the highlight with a 1x1 rectangle at the origin, leaves search mode and drops the
	 * results, so back works on history again.
	 */
	public void cancelSearch() {
		selectRectangle(0, 0, 1, 1);
		browserManagerListener.setSearchMode(false);
		currentFoundElements = null;
	}

	public void updateSettings() {
		// Only a changed choice is applied: switching it off reloads the page.
		final boolean enabled = sharedPreferences.getBoolean( //
				"SETTINGS_PAGE_SETTINGS_ENABLE", false);
		if (enabled != showPageWithUserSettings) {
			showPageWithUserSettings = enabled;
			changeSettings();
		}
	}

	/**
	 * Switching off persists false and reloads the tab so the page shows without the settings.
	 * Switching on queues the settings for the current page and persists true.
	 */
	public void changeSettings() {
		if (!showPageWithUserSettings) {
			sharedPreferencesEditor.putBoolean( //
					"SETTINGS_PAGE_SETTINGS_ENABLE", //
					false);
			sharedPreferencesEditor.apply();
			reload();
			return;
		}

		browserActionManager.enqueueAction(//
				BrowserAction.createChangeSettings(PageSettings
						.getSettingsWithCurrentUserChoice(activity)));

		sharedPreferencesEditor.putBoolean( //
				"SETTINGS_PAGE_SETTINGS_ENABLE", //
				true);
		sharedPreferencesEditor.apply();
	}

	/**
	 * Three-finger tap: vox mode cycles the speech language and repeats the last text, while plain
	 * mode toggles page settings.
	 */
	@Override
	public void click3FingersInGeckoView() {
		if (voxMode) {
			// Toggle sound between language
			textToSpeechManager.nextLanguage();
			repeatLastSpeak();
		} else {
			nextSettings();
		}
	}

	/**
	 * With no counted download it says so and resets a negative count to 0; the request still asks
	 * DOWNLOAD_PROGRESS to announce the next progress.
	 */
	public void askForSayNextDownloadProgress() {
		if (downloadCount <= 0) {
			downloadCount = 0;
			speak(R.string.garlezaBrowserNoDownload, //
					false, false);
		}

		askSpeakDownload = true;
	}

	/**
	 * Activates the focused node. While the screen is touched, its text is shown; otherwise a tap
	 * is simulated at its screen centre. Before the tree arrives, the click is also remembered for
	 * replay.
	 */
	public void clickCurrentElement() {
		{
			Debug.println("NODE=", currentAccessibilityNodeInfo);
		}

		if (elementLinkClicked != null) {
			elementLinkClicked.log("CLICK", "CLICK : ");
		} else {
			Debug.println("Nothing under click !");
		}
		forceGoFirstOnTextSelectionChanged = false;

		if (!pageLoaded) {
			clickWhenPageLoaded = true;
		}

		if (currentAccessibilityNodeInfo != null) {
			if (userTouchingScreen) {
				final PageText pageText = new PageText(//
						AccessibilityUtilities.computeExtractedText(//
						currentAccessibilityNodeInfo,//
						currentAccessibilityNodeTexts));

				sendShowText(pageText);

			} else {
				final Rect rect = new Rect();
				currentAccessibilityNodeInfo.getBoundsInScreen(rect);
				Debug.println("bounds=", rect);

				// Bounds 100,200 to 300,260 give a tap at 200,230.
				simulateClick((rect.left + rect.right) >> 1, //
						(rect.top + rect.bottom) >> 1);

				// Clicking anything but a text field makes the next selection change send focus
				// back to the first element.
				if (!AccessibilityUtilities.isEditText(//
						currentAccessibilityNodeInfo, //
						currentAccessibilityNodeTexts)) {
					forceGoFirstOnTextSelectionChanged = true;
				}
			}
		}
	}

	/**
	 * Returning true consumes the tap. Taps are consumed while a special tree is pending;
	 * otherwise only a tap on a link can be consumed, when tryDownload diverts it. The link is
	 * cleared, so a second tap does not check it again.
	 */
	@Override
	public boolean clickOnScreen(final float x,
			final float y,
			@SuppressWarnings("unused") final int id) {
		if (onGetSpecialTree) {
			return true;
		}

		Debug.println("clickOnScreen ", x, ", ", y);

		automaticRead = false;

		if (elementLinkClicked == null) {
			return false;
		}

		final String link = elementLinkClicked.getLink();
		elementLinkClicked = null;

		if (link == null) {
			Debug.printWarning("clickOnScreen No link inside the link ???");
			return false;
		}

		return tryDownload(link, firstTime);
	}

	/**
	 * Detaches this object from the view and unregisters the Gecko events; the list must match the
	 * one registered in initialization.
	 */
	public void dettachOldView() {
		Debug.printMark("dettachOldView");

		garlezaGeckoView.setGarlezaGeckoViewListener(null);
		garlezaGeckoView.setContentDelegate(null);
		garlezaGeckoView.setChromeDelegate(null);

		if (eventsAreRegistered) {
			EventDispatcher.getInstance().unregisterGeckoThreadListener(this, //
					"Toast:Show", //
					"FormAssist:Hide", //
					"PrivateBrowsing:Data", //
					"TextSelection:Update", //
					"TextSelection:PositionHandles", //
					"TextSelection:HideHandles", //
					"TextSelection:ShowHandles", //
					"Share:Text", //
					"PageActions:Add", //
					"PageActions:Remove", //
					"Garleza:Claria", //
					"Garleza:LaunchVideo" //
					);
		}
		eventsAreRegistered = false;
	}

	/**
	 * Routes a dialog answer to its pending callback by id, and unknown ids, including -1, do
	 * nothing. Toasts broadcast a click or a hidden notice. Accepted prompts confirm with the
	 * value and other dialogs confirm without one, while refusals cancel; the entry is then
	 * removed.
	 */
	public void dialogResponse(final int type, //
			final int id, //
			final String value, //
			final boolean accept) {
		if (type == DIALOG_TYPE_TOAST) {
			final String callbackID = toastCallBacks.get(id);

			if (callbackID != null) {
				if (accept) {
					GarlezaUtilities.broadcastToastClick(callbackID);
				} else {
					GarlezaUtilities.broadcastToastHidden(callbackID);
				}
				toastCallBacks.remove(id);
			}
		} else {
			final GeckoView.PromptResult callback = dialogsCallbacks.get(id);
			if (callback != null) {
				if (accept) {
					switch (type) {
					case DIALOG_TYPE_PROMPT:
						callback.confirmWithValue(value);
						break;
					default:
						callback.confirm();
						break;
					}
				} else {
					callback.cancel();
				}
				dialogsCallbacks.remove(id);
			}
		}
	}

	/**
	 * Starts a download chosen by category. It resolves the category folder on external storage
	 * and picks a name (the check answer, else the last URL segment). It then checks that the name
	 * stays inside the folder, makes it unique, and announces and queues the download. Each
	 * failure, like success, reopens urlAfterDownload when it is set.
	 */
	public void download( //
			final String url, //
			final GarlezaDownloadCategory category //
	) {
		Debug.println("DOWNLOAD : url=", url, " garlezaDownloadCategory=",
				category);

		final String folder = downloadManager.getFolder(category);
		final File folderFile = UtilityBox.obtainExternalStorageFile(//
				folder, //
				true);

		if (folderFile == null) {
			Debug.printWarning(//
					"Can't access in read/write in external storage to : ",//
					folder);

			if (urlAfterDownload != null) {
				loadURL(urlAfterDownload, true);
			}
			return;
		}

		String embedName;

		embedName = downloadEmbedName;
		Debug.println("DOWNLOAD : name=", embedName);

		if (embedName == null || embedName.length() == 0) {
			final int index = url.lastIndexOf('/');
			if (index < 0) {
				Debug.printWarning("URL isn't valid ??? : ", url);

				if (urlAfterDownload != null) {
					loadURL(urlAfterDownload, true);
				}
				return;
			}
			// ".../get/file.pdf?id=3" gives "file.pdf?id=3" and then "file.pdf.zip"; a segment
			// without "?" is kept as it is.
			embedName = url.substring(index + 1);
			final int end = embedName.indexOf('?');
			if (end >= 0) {
				embedName = embedName.substring(0, end) + ".zip";
			}
		}

		final File destinationFileMayExists = new File(folderFile, embedName);
		Debug.println("destination : ", destinationFileMayExists.//
				getAbsolutePath());

		// A name such as "../x" resolves outside the folder and is refused.
		if (!isInsideFolder(folderFile, destinationFileMayExists)) {
			Debug.printWarning("Destination outside download folder : ",
					embedName);
			if (urlAfterDownload != null) {
				loadURL(urlAfterDownload, true);
			}
			return;
		}

		// Gets a file based on the wanted name that does not already exist; null means none could
		// be made.
		final File destinationFile = UtilityBox// .
				.createFileWithNotExistingName(destinationFileMayExists);
		if (destinationFile == null) {
			Debug.printWarning("CAN NOT CREATE DESTINATION FILE !");
			if (urlAfterDownload != null) {
				loadURL(urlAfterDownload, true);
			}
			return;
		}
		final String destination = destinationFile.getAbsolutePath();
		Debug.println("renamed destination : ", destination);

		final String text //
		= activity.getResources().getString(R.string.garlezaDownloadStarted);
		// This announcement does not add to previous speech; the listener also receives the text.
		speak(text, false, true, false);

		++downloadCount;

		browserManagerListener.speak(text);
		browserDownloadManager.addDownloadDescription(url, destination);

		browserActionManager.enqueueAction(BrowserAction.createStartDownload(//
				url, //
				destination, //
				currentURL));
		toastManager.showText(text, 2048);

		if (urlAfterDownload != null) {
			loadURL(urlAfterDownload, true);
		}
	}

	/**
	 * Compares canonical paths, so ".." segments are resolved, and requires the folder plus
	 * separator as prefix: "/dl2/f" is not inside "/dl". An I/O error counts as outside.
	 */
	private static boolean isInsideFolder(final File folder, final File file) {
		try {
			final String folderPath = folder.getCanonicalPath();
			final String filePath = file.getCanonicalPath();
			return filePath.startsWith(folderPath + File.separator);
		} catch (final IOException e) {
			return false;
		}
	}

	/**
	 * Used when the user declines the download; it returns to the page noted by loadURL.
	 */
	public void justReturn() {
		if (urlAfterDownload != null) {
			loadURL(urlAfterDownload, true);
		}
	}

	/**
	 * Starts an ordered shutdown once: it stops speech, marks exiting, asks the page to stop, and
	 * schedules exit after 2048 ms in case the STOP answer does not come.
	 */
	private void exitProperly() {
		Debug.println("Exit ?");

		if (!exiting) {
			Debug.println("Will exit");

			textToSpeechManager.exit();
			exiting = true;

			browserActionManager
					.enqueueAction(BrowserAction.ACTION_STOP);

			taskTimeOutExitID = ThreadManager.THREAD_MANAGER.delayedThread(//
					taskTimeOutExit, //
					null, //
					2048L);
		}
	}

	/**
	 * Closes all tabs and starts shutdown; askForExit saves the tabs first, so the saved list is
	 * the one from before closing.
	 */
	public void exitBrowser(final boolean askForExit) {
		Debug.println("Exit ?");

		if (!exiting) {
			Debug.printMark("EXIT");

			if (!exiting && askForExit) {
				tabsInformation.saveTabs(activity);
			}

			tabsInformation.closeAllTabs();

			exitProperly();
		}
	}

	/**
	 * Needs a tree. Vox mode fetches the page from currentURL and extracts its main article with
	 * boilerpipe. Any exception or error falls back to text captured from the tree, which is what
	 * plain mode shows directly.
	 */
	public void extractImportantText() {

		if (currentTree == null) {
			return;
		}

		if (voxMode) {
			try {
				Debug.println(currentURL);
				final URL url = new URL(currentURL);
				final ArticleExtractor extractor = ArticleExtractor.INSTANCE;
				final String currentExtract = extractor.getText(url);

				sendShowText(new PageText(currentExtract));
			} catch (final Exception e) {
				Debug.printException(e, "Failed to get text with boilerpipie : ", currentURL);

				sendShowText(PageText.caputreImportantText(currentTree));
			} catch (final Error e) {
				Debug.printError(e, "Big failed to get text with boilerpipie : ", currentURL);

				sendShowText(PageText.caputreImportantText(currentTree));
			}
		} else {
			sendShowText(PageText.caputreImportantText(currentTree));
		}
	}

	@Override
	public Context getContext() {
		return activity;
	}

	@Override
	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}

	public void goOnFirstElement() {
		performAccessibilityGoFirst(navigationAccessibility);
	}

	public void goOnLastElement() {
		performAccessibilityGoLast(navigationAccessibility);
	}

	/**
	 * Keeps the prompt so receiveGenericPromptAnswer can reply with its guid, then forwards it as
	 * JSON text.
	 */
	@Override
	public void handleGenericPrompt(final JSONObject message) {
		promptJSON = message;

		sendGenericPrompt(message);
	}

	/**
	 * Only Toast:Show acts, passing its message and optional button id to sendToast; the other
	 * events are logged.
	 */
	@Override
	public void handleMessage(final String event, //
			final NativeJSObject message, //
			final EventCallback callback) {
		if ("FormAssist:Hide".equals(event)) {
			// Nothing to do for this event
		} else
		if ("Prompt:Show".equals(event) || "Prompt:Show".equals(event)) {
			Debug.printTodo("Implements handleMessage in BrowserManager : ", event);
			Debug.println(event, " => ", callback);
			Debug.println(event, " : ", message);
		} else if ( //
		"TextSelection:Update".equals(event)) {
			Debug.printTodo(//
					"Implements handleMessage in BrowserManager : ",
					"GECKO_THREAD_EVENT_TEXT_SELECTION_UPDATE");
		} else if ("Toast:Show".equals(event)) {
			String id = null;

			final NativeJSObject button = message.optObject("button", null);
			if (button != null) {
				id = button.getString("id");
			}
			sendToast(message.getString("message"), id);
		} else {
			Debug.printTodo("Implements handleMessage in BrowserManager");
			Debug.println("event=", event);
			Debug.println("message=", message);

		}
	}

	/**
	 * Second setup step after the constructor. It binds the view, locale, delegates and Gecko
	 * events, locks portrait in vox mode and reads the page-settings choice. On firstTime it loads
	 * firstURL (as URL or search), else the saved selected page, else the home page. Finally it
	 * imports the communication script and sets allInitialized.
	 */
	public void initialization( //
			final GarlezaGeckoView garlezaGeckoView, //
			final boolean firstTime) {
		if (garlezaGeckoView == null) {
			throw new NullPointerException("garlezaGeckoView musn't be null !");
		}

		this.garlezaGeckoView = garlezaGeckoView;

		{
			if (voxMode) {
				GeckoAccessibility.setDelegate(garlezaGeckoView);
			}
		}

		{
			BrowserLocaleManager.getInstance().initialize(activity);
			BrowserLocaleManager.getInstance().setSelectedLocale(activity,
					Locale.getDefault().toString());
			BrowserLocaleManager.storeAndNotifyOSLocale(
					sharedPreferences, //
					Locale.getDefault());
			Debug.println("Locale.getDefault()=", Locale.getDefault());
		}
		// Zoom constraints are set again at each completed load in onPageStop.
		this.garlezaGeckoView.setZoomConstraints(ZoomConstraints
				.getZoomConstraints());
		this.garlezaGeckoView.setContentDelegate(this);
		this.garlezaGeckoView.setChromeDelegate(this);
		this.garlezaGeckoView.setGarlezaGeckoViewListener(this);

		{
			EventDispatcher.getInstance().registerGeckoThreadListener(this, //
					"Toast:Show", //
					"FormAssist:Hide", //
					"PrivateBrowsing:Data", //
					"TextSelection:Update", //
					"TextSelection:PositionHandles", //
					"TextSelection:HideHandles", //
					"TextSelection:ShowHandles", //
					"Share:Text", //
					"PageActions:Add", //
					"PageActions:Remove", //
					"Garleza:Claria", //
					"Garleza:LaunchVideo" //
					);
			eventsAreRegistered = true;

		}

		{
			if (voxMode) {
				GeckoScreenOrientation.getInstance().lock(
						GeckoScreenOrientation.ScreenOrientation.PORTRAIT);
			}
		}

		{
			showPageWithUserSettings = sharedPreferences.getBoolean(
					"SETTINGS_PAGE_SETTINGS_ENABLE", false);
		}

		{

			if (firstTime) {
				PageInformation pageInformation = null;

				if (!tabsInformation.isEmpty()) {
					final TabInformation tabInformation = //
					tabsInformation.getSelectedTab();
					if (tabInformation != null) {
						pageInformation = //
						tabInformation.getSelectedPage();
					}
				}

				// Custom page to load
				if (firstURL != null) {
					Debug.println("LOAD (F) : ", firstURL);
					// Runs 1024 ms later on a worker thread, where TaskSearchORDirectURL either
					// loads the text as a URL or searches for it.
					ThreadManager.THREAD_MANAGER.delayedThread(//
							taskSearchORDirectURL, //
							firstURL, //
							1024L);
				} else // Start on front page
				if (pageInformation != null) {
					Debug.println("LOAD (P) : ", pageInformation.getKeyUrl());
					loadURL(pageInformation.getKeyUrl());
				} else {
					Debug.println("LOAD (H) : ", homePageURL());
					loadURL(homePageURL());
				}

				firstURL = null;
			}
		}
		// The communication script is imported on each initialization, first time or not.
		this.garlezaGeckoView.importScript("resource://android/assets/garleza_communication.js");

		allInitialized = true;
	}

	/**
	 * Puts text into the clicked element. A null text is taken from an editable clicked element,
	 * and if it is still null the method returns. "#CLARIA#" shows an image overlay instead, and
	 * non-editable elements get nothing. Without an IME (state 0) the text goes through a script
	 * action; with one, it is composed over the first 4096 characters, and then focus moves on or
	 * the form is validated.
	 */
	public void injectText(String injectText) {

		Debug.println("this.elementClicked=", elementClicked);

		editTextIsShow = false;

		Debug.println("this.editTextIsShow=", editTextIsShow);

		Debug.println("this.lastIMEstate=", lastIMEstate);

		if (injectText == null || elementClicked == null) {
			if (isEditable(elementClicked)) {
				Debug.println("Editable !");

				injectText = elementClicked.getValue();
			}

			if (injectText == null) {
				Debug.println("textToInject NULL !");
				return;
			}
		}

		// Show the Claria image over the page
		if ("#CLARIA#".equals(injectText)) {
			final BufferedImageView bufferedImageView //
			= overViewManager.createOverBufferedImage();

			bufferedImageView.clearBufferedImage(0);
			// The image fills the middle half of the overlay, starting a quarter in from each
			// edge, and the overlay is removed after 4096 ms.
			bufferedImageView.drawImage( //
					bufferedImageView.getImageViewWidth() >> 2, //
					bufferedImageView.getImageViewHeight() >> 2, //
					bufferedImageView.getImageViewWidth() >> 1, //
					bufferedImageView.getImageViewHeight() >> 1, //
					R.drawable.claria);
			bufferedImageView.refreshImageView();
			overViewManager.removeOverView(4096);
		} else {

			// 4096 is the span the IME select and compose events replace; -1 marks a non-editable
			// element.
			int length = -1;

			{
				Debug.println("length=", length);

				if (isEditable(elementClicked)) {
					Debug.println("INJECT : editable !");
					length = 4096;
				} else {
					Debug.println("INJECT : NOT editable !");
				}

				Debug.println("length=", length);
			}

			if (length < 0) {
				Debug.println("NO length");
			} else // If no IME
			if (lastIMEstate == 0) {
				Debug.println("Inject by javascript");
				browserActionManager
						.enqueueAction(BrowserAction.createInjectText(injectText,
								elementClicked, currentTree));

				// A go or search action hint also validates the form 1024 ms later, using
				// autoValidateText.
				if (isAutoValidateHint(lastActionHint)) {
					Debug.println("Auto validate");
					autoValidateText = injectText;
					browserActionManager.enqueeActionDelayed(//
							BrowserAction.createValidInput(elementClicked, currentTree), //
							1024);
				}
			} else {
				{
					final GeckoEvent geckoEvent = //
					GeckoEvent.createIMESelectEvent( //
							0, //
							length);

					GeckoAppShell.sendEventToGecko(geckoEvent);
				}

				{
					final GeckoEvent geckoEvent = //
					GeckoEvent.createIMECompositionEvent( //
							0, //
							length);
					Debug.println("sending : ", geckoEvent);

					GeckoAppShell.sendEventToGecko(geckoEvent);
				}

				{
					final GeckoEvent geckoEvent = //
					GeckoEvent.createIMEComposeEvent( //
							0, //
							length, //
							injectText);
					Debug.println("sending : ", geckoEvent);
					GeckoAppShell.sendEventToGecko(geckoEvent);
				}

				{
					GeckoAppShell.notifyIME(8);
					GeckoAppShell.notifyIME(2);
				}
				Debug.println("Notified !");

				Debug.println("this.lastActionHint=", lastActionHint);
				Debug.println("this.elementClicked=", elementClicked);
				Debug.println("this.lastIMEstate=", lastIMEstate);

				// Moves on unless validating. A hint of "next" moves to the next element; a null
				// hint with a search-nature element, or IME state 1, validates instead.
				if (!isAutoValidateHint(lastActionHint) //
						&& ((lastActionHint != null && lastActionHint.length() != 0) //
						|| (!isAutoValidate(elementClicked) //
						&& lastIMEstate != 1))) {
					performAccessibilityNext(NavigationAccessibility.ALL);
				} else {
					Debug.println("Auto validate");
					autoValidateText = injectText;
					browserActionManager.enqueeActionDelayed(//
							BrowserAction.createValidInput(elementClicked, currentTree), //
							1024);
				}
			}
		}
	}

	/**
	 * Opens a new tab only on the very first load, and only if the constructor asked for it.
	 */
	public void loadURL(final String loadedURL) {
		Debug.println("this.firstTime=", firstTime);
		Debug.println("this.openFirstURLInNewTab=", openFirstURLInNewTab);

		loadURL(loadedURL, //
				firstTime && openFirstURLInNewTab);
	}

	/**
	 * Hands the URL to the download flow or loads it. If the first load is diverted,
	 * urlAfterDownload notes the page to return to. The first or tab-less load builds the tab
	 * entry, loads through the view's browser and remembers the URL in loadUrgentURL. Later loads
	 * go through Fennec Tabs, in a new tab saved at once when asked. firstTime ends after the
	 * first load that is not diverted.
	 */
	public void loadURL(final String loadedURL, final boolean newTab) {
		Debug.println("loadURL : ", loadedURL);
		Debug.println("this.currentURL : ", currentURL);
		Debug.println("newTab : ", newTab);
		Debug.println("this.firstTime : ", firstTime);

		urlAfterDownload = null;

		if (tryDownload(loadedURL, firstTime)) {
			if (firstTime) {
				PageInformation pageInformation = null;

				if (!tabsInformation.isEmpty()) {
					final TabInformation tabInformation = //
					tabsInformation.getSelectedTab();
					if (tabInformation != null) {
						pageInformation = //
						tabInformation.getSelectedPage();
					}
				}

				if (pageInformation != null) {
					urlAfterDownload = pageInformation.getKeyUrl();
				} else {
					urlAfterDownload = homePageURL();
				}
			}

			return;
		}

		this.forceGoFirstOnTextSelectionChanged = true;

		if (tabsInformation.isEmpty() || firstTime) {
			Debug.println("loadURL : EMPTY or first time : ", loadedURL);

			GeckoView.Browser browser = garlezaGeckoView.getCurrentBrowser();

			final PageInformation pageInformation = //
			new PageInformation(loadedURL);

			int newIndex = 0;
			if (tabsInformation.isEmpty()) {
				Debug.println("loadURL : EMPTY");
				final TabInformation tabInformation = //
				this.tabsInformation.createAndAddNewTab( //
						false, true);
				tabInformation.addPage(pageInformation);
			} else {
				if (newTab) {
					Debug.println("New Tab  !");
					final TabInformation tabInformation = //
					tabsInformation.createAndAddNewTab( //
							true, false);
					tabInformation.addPage(pageInformation);
				}
				// Without a new tab, onPageStart later adds the page to the selected tab.
				newIndex = tabsInformation.getSelectedTabIndex();
			}

			if (browser == null) {
				browser = garlezaGeckoView.addBrowser(loadedURL);
			} else {
				browser.loadUrl(loadedURL);
			}

			if (browser != null) {
				garlezaGeckoView.setCurrentBrowser(browser);
			}

			tabsInformation.selectTab(newIndex, true);

			loadUrgentURL = loadedURL;
		} else {
			Debug.println("loadURL : LOAD : ", loadedURL);

			TabInformation newTabInformation = null;
			if (newTab) {
				newTabInformation = tabsInformation
						.createAndAddNewTab(true, false);
				tabsInformation.selectTab(newTabInformation, false);
				tabsInformation.saveTabs(activity);
			}
			// A new tab gets a Fennec tab of its own, so the tab shown before keeps its page.
			final Tab tab = Tabs.getInstance().loadUrl(loadedURL, newTab ? Tabs.LOADURL_NEW_TAB : 0);
			// The new entry is tied to the Fennec tab's id when one was returned.
			if (newTabInformation != null && tab != null) {
				newTabInformation.setFennecTabId(tab.getId());
			}
		}

		if (firstTime) {
			firstTime = false;
		}
	}

	/**
	 * Moves relativeIndex steps through the selected tab's history, going back for negative
	 * values, and loads the resulting page; -2 calls previous twice. Zero, or no tabs, does
	 * nothing.
	 */
	public void navigate(final int relativeIndex) {
		if (tabsInformation.isEmpty() || relativeIndex == 0) {
			return;
		}

		final TabInformation tabInformation //
		= tabsInformation.getSelectedTab();

		int transition = relativeIndex;
		while (transition < 0) {
			tabInformation.previous();
			++transition;
		}
		while (transition > 0) {
			tabInformation.next();
			--transition;
		}

		Tabs.getInstance().loadUrl(
				tabInformation.getSelectedPage().getKeyUrl());
	}

	/**
	 * Vox mode only; plain mode just stops automatic reading. A user move while touching the
	 * screen jumps to the last element; otherwise focus moves forward in the current mode, and
	 * goingToNext records the direction for the no-more message.
	 */
	public void nextElement(final boolean userClicked) {
		forceGoFirstOnTextSelectionChanged = false;

		if (!voxMode) {
			this.automaticRead = false;
			return;
		}

		if (userClicked) {
			this.automaticRead = false;
			if (userTouchingScreen) {
				goOnLastElement();
				return;
			}
		}
		{
			goingToNext = true;
			performAccessibilityNext(navigationAccessibility);
		}
	}

	/**
	 * Moves to the next plain-mode result if one remains; at the last one nothing happens.
	 */
	public void nextSearch() {
		if (currentFoundElements == null) {
			return;
		}

		if (currentFoundElementIndex + 1 < currentFoundElements.size()) {
			++currentFoundElementIndex;
			drawRectangleAndScrollTo( //
					currentFoundElements.get(currentFoundElementIndex),
					true);
		}
	}

	/**
	 * Toggles page settings and applies the change.
	 */
	public void nextSettings() {
		showPageWithUserSettings = !showPageWithUserSettings;
		changeSettings();
	}

	/**
	 * Records the IME context for injectText and returns false only to swallow the notification
	 * after a search-type state 0 one. An IME for a clicked editable element opens the edit box
	 * with its value. Closing the keyboard with a go hint in vox mode clicks the element by its id
	 * instead.
	 */
	@Override
	public boolean notifyIMEContext(final int state, //
			final String typeHint, //
			final String modeHint, //
			final String actionHint) {

		{
			Debug.println(//
					"notifyIMEContext : ", "state=", state, //
					" typeHint=", typeHint, //
					" modeHint=", modeHint, //
					" actionHint=", actionHint, //
					" ignoreNextIME=", ignoreNextIME);
		}

		lastIMEstate = state;
		lastIMEtypeHint = typeHint;
		lastModeHint = modeHint;
		lastActionHint = actionHint;
		if (elementClicked != null
				&& (state > 0 || (state == 0 && //
				"search".equals(lastIMEtypeHint)))) {
			if (ignoreNextIME) {
				ignoreNextIME = false;
				return false;
			}

			// State 0 reaches here only with a search type hint; the next matching notification is
			// then ignored.
			if (state == 0) {// search
				ignoreNextIME = true;
			}

			if (isEditable(elementClicked)) {
				this.editTextIsShow = true;
				browserManagerListener.showEditText(elementClicked.getValue());
			}
		} else if (state == 0 && /* hide keyboard */
		"go".equals(actionHint) /* Go button */
		&& voxMode && elementClicked != null) {
			final String overElementId = elementClicked.getId();
			Debug.println("GO vox mode : " + overElementId);
			if (overElementId != null) {
				browserActionManager
						.enqueueAction(BrowserAction.createSimulateClick(//
								overElementId, //
								elementClicked, //
								currentTree));
			}
		}
		return true;
	}

	@Override
	public void onAlert(@SuppressWarnings("unused") final GeckoView view, //
			@SuppressWarnings("unused") final GeckoView.Browser session, //
			final String text, //
			final GeckoView.PromptResult result) {
		sendAlert(text, result);
	}

	/**
	 * When plain-mode search results exist, back only cancels the search. Otherwise it steps back
	 * in the selected tab and restores focus through searchAfterLoading. With no history left, the
	 * tab is removed, then any selected tab that is empty; the remaining one is selected, the tabs
	 * saved and MESSAGE_BACK sent.
	 */
	public void onBackPressed() {
		if (currentFoundElements == null || currentFoundElements.isEmpty()) {
			waitingManager.hide();

			Debug.println("BACK");
			TabInformation tabInformation = tabsInformation
					.getSelectedTab();

			Debug.println("tabInformation=", tabInformation);
			if (tabInformation != null) {
				Debug.println("tabInformation=", tabInformation);
				if (tabInformation.previous()) {
					Debug.println("Previous");

					nextDoesntCount = true;
					searchAfterLoading = //
					tabInformation.getSelectedPage()
							.getLastOverAsccessibilityNodeText();
					Tabs.getInstance().loadUrl(
							tabInformation.getSelectedPage().getKeyUrl());
					return;
				}

				Debug.println("No Previous");

				tabsInformation.removeTab(//
						tabInformation, //
						true, true);

				tabInformation = tabsInformation.getSelectedTab();
				Debug.println("other tabInformation=", tabInformation);
				while (tabInformation != null && tabInformation.isEmpty()) {
					Debug.println("other 2 tabInformation=", tabInformation);

					tabsInformation.removeTab(//
							tabInformation, //
							true, true);
					tabInformation = tabsInformation.getSelectedTab();
				}

				if (tabInformation != null) {
					Debug.println("Select tab : ", tabInformation);
					tabsInformation.selectTab(//
							tabInformation, //
							true);
				}
			}

			Debug.println("GOOD BYE !");

			if (!exiting) {
				tabsInformation.saveTabs(activity);
			}
			sendBack();
		} else {
			cancelSearch();
		}
	}

	@Override
	public void onConfirm(@SuppressWarnings("unused") final GeckoView view,
			@SuppressWarnings("unused") final GeckoView.Browser session,
			final String text, final GeckoView.PromptResult result) {
		sendConfirm(text, result);
	}

	@Override
	public void onDebugRequest(@SuppressWarnings("unused") final GeckoView view,
			@SuppressWarnings("unused") final GeckoView.PromptResult result) {
		Debug.printTodo("Implements onDebugRequest in BrowserManager");
	}

	/**
	 * Ends the speaking state. During automatic reading it moves to the next element once per
	 * utterance id; a repeated id, or automatic reading being off, stops here.
	 */
	@Override
	public void onDone(final String utteranceId,
			@SuppressWarnings("unused") final boolean again) {

		textToSpeechCurrentlySpeaking = false;

		if (!automaticRead || //
				(utteranceId != null && //
				utteranceId.equals(lastUtteranceID))) {
			return;
		}

		lastUtteranceID = utteranceId;

		if (automaticRead) {
			nextElement(false);
		}
	}

	@Override
	public void onPageShow(@SuppressWarnings("unused") final GeckoView view,
			@SuppressWarnings("unused") final GeckoView.Browser Browser) {
		Debug.printMark("onPageShow");

		Debug.printTodo("Implements onPageShow in BrowserManager");
	}

	/**
	 * Each start counts toward the pairing in onPageStop, and a URL diverted to the download flow
	 * stops this browser load. Otherwise per-page state is reset, loading is spoken, and the URL
	 * is added to the tab history unless it matches the selected page, as on a reload.
	 */
	@Override
	public void onPageStart(@SuppressWarnings("unused") final GeckoView view, //
			final GeckoView.Browser browser, //
			final String url) {
		Debug.println("DOES_COUNT before : ", "numberPageStart=",
				numberPageStart.get(), " nextPageStopCount=",
				nextPageStopCount.get());
		numberPageStart.incrementAndGet();

		Debug.printMark("onPageStart : ", url);
		Debug.printMark("this.firstTime : ", firstTime);

		if (tryDownload(url, firstTime)) {
			browser.stop();
			return;
		}

		// An about: page's stop does not end a load, and such pages are later stripped from
		// history.
		if (url.startsWith("about:")) {
			nextPageStopCount.set(false);
			Debug.println("DOES_COUNT after about : ", "numberPageStart=",
					numberPageStart.get(), " nextPageStopCount=",
					nextPageStopCount.get());
			Debug.printMark("ABOUT PAGE : ", url);

			// Will be process after getting page information
			final TabInformation tabInformation = tabsInformation
					.getSelectedTab();
			if (tabInformation != null) {
				Debug.println("ABOUT : tabInformation.getNumberOfPage()=",
						tabInformation.getNumberOfPage());
			}
			lastIsAnAboutPage = true;
		}

		waitingManager.show();

		currentURL = url;

		navigationAccessibility = NavigationAccessibility.ALL;
		currentSearch = null;
		currentAccessibilityNodeInfo = null;
		lastSpeak = null;

		Debug.println("DOES_COUNT after : ", "numberPageStart=",
				numberPageStart.get(), " nextPageStopCount=",
				nextPageStopCount.get());

		PageInformation pageInformation;

		final boolean sameURLasPrevious;
		pageInformation = tabsInformation.getSelectedTab().getSelectedPage();
		if (pageInformation != null
				&& GarlezaUtilities.areSameUrl(pageInformation.getKeyUrl(),
						url)) {
			sameURLasPrevious = true;
		} else {
			sameURLasPrevious = false;
		}

		pageWidth = -1;
		pageHeight = -1;
		pageLoaded = false;
		clickWhenPageLoaded = false;

		currentTree = null;
		speak(R.string.garlezaLoadingMessage, false, false);

		Debug.println("currentTree becomes null ");

		elementLinkClicked = null;
		elementClicked = null;
		Debug.println("elementClicked becomes null ");

		if (!sameURLasPrevious) {
			final TabInformation selectedTabInformation = //
			tabsInformation.getSelectedTab();
			final PageInformation newPage = //
			new PageInformation(url);
			selectedTabInformation.addPage(newPage);

		}
		Debug.println("NOT_COUNT : this.nextDoesntCount=", nextDoesntCount, //
				" sameURLasPrevious=", sameURLasPrevious);

		Debug.println("NOT_COUNT : PREVIOUS = ", pageInformation);
		Debug.println("NOT_COUNT : URL = ", url);
		if (!exiting) {
			tabsInformation.saveTabs(activity);
		}

		nextDoesntCount = false;
	}

	/**
	 * Ends a load when starts and stops balance and the stop does not follow an about: start. It
	 * then resets zoom constraints, queues the page-loaded action and removes about: entries from
	 * history. Roaming permission ends at every stop, and the page URL is refreshed.
	 */
	@Override
	public void onPageStop(@SuppressWarnings("unused") final GeckoView view,
			@SuppressWarnings("unused") final GeckoView.Browser Browser,
			@SuppressWarnings("unused") final boolean success) {
		Debug.printMark("onPageStop");

		{
			final Tab tab = Tabs.getInstance().getSelectedTab();
			if (tab != null) {
				Debug.println("current=", currentURL, //
						" <-> tab=", tab.getURL());
			}
		}

		Debug.println("DOES_COUNT before : ", "numberPageStart=",
				numberPageStart.get(), " nextPageStopCount=",
				nextPageStopCount.get());

		// A redirect gives two starts: the first stop leaves 1 and does nothing, and the second
		// reaches 0 and queues ACTION_PAGE_LOADED.
		if (numberPageStart.decrementAndGet() <= 0 && nextPageStopCount.get()) {
			garlezaGeckoView.setZoomConstraints(ZoomConstraints
					.getZoomConstraints());

			elementClicked = null;
			Debug.println("elementClicked becomes null ");

			browserActionManager.enqueueAction(BrowserAction.ACTION_PAGE_LOADED);
			elementClicked = null;
			Debug.println("elementClicked becomes null ");

			if (lastIsAnAboutPage) {
				lastIsAnAboutPage = false;

				final TabInformation tabInformation = //
				tabsInformation.getSelectedTab();

				if (tabInformation != null) {
					int number = tabInformation.getNumberOfPage();
					// Walks from the last page down so removals do not shift pages not yet
					// checked: [A, about:x, B] checks 2, 1, 0 and removes 1.
					while (number-- > 0) {
						final PageInformation page = //
						tabInformation.getPage(number);
						if (page.getKeyUrl().startsWith("about:")) {
							tabInformation.removePage(number);
						}
					}

					{
						final PageInformation page = //
						tabInformation.getSelectedPage();
						if (page != null) {
							tabInformation.changeFennecTab();
						}
					}
				}
				tabsInformation.saveTabs(activity);
			}
		}
		nextPageStopCount.set(true);

		Debug.println("DOES_COUNT after : ", "numberPageStart=",
				numberPageStart.get(), " nextPageStopCount=",
				nextPageStopCount.get());

		acceptRoaming = false;

		refreshPageURL();
	}

	/**
	 * Ignored within 2048 ms of a resume. Otherwise it stops speech, marks the manager inactive so
	 * speak stays silent, saves the tabs, pauses page videos and tells Gecko the app is going to
	 * the background.
	 */
	public void onPause() {
		if (SystemClock.uptimeMillis() - timeResume < 2048) {
			Debug.println("Android pause bug !");
			return;
		}

		Debug.println("PAUSE : ", "this.exiting=", this.exiting);
		Debug.println("PAUSE : ", "this.textToSpeechCurrentlySpeaking=",
				this.textToSpeechCurrentlySpeaking);

		textToSpeechManager.stopSpeak();

		isActive = false;

		if (!exiting) {
			tabsInformation.saveTabs(activity);
		}

		if (this.textToSpeechCurrentlySpeaking) {
			this.textToSpeechCurrentlySpeaking = false;
		}

		browserActionManager
				.enqueueAction(BrowserAction.ACTION_PAUSE_VIDEOS);

		GeckoAppShell.sendEventToGecko(GeckoEvent.createAppBackgroundingEvent());
	}

	@Override
	public void onPrompt(@SuppressWarnings("unused") final GeckoView view,
			@SuppressWarnings("unused") final GeckoView.Browser session,
			final String text, final String defaultValue,
			final GeckoView.PromptResult result) {
		sendPrompt(text, defaultValue, result);
	}

	@Override
	public void onReady(@SuppressWarnings("unused") final GeckoView view) {
		Debug.printTodo("Implements onReady in BrowserManager");
	}

	@Override
	public void onReceivedFavicon(@SuppressWarnings("unused") final GeckoView view, //
			@SuppressWarnings("unused") final GeckoView.Browser session, //
			@SuppressWarnings("unused") final String eventURL, //
			@SuppressWarnings("unused") final int size) {
		Debug.printTodo("Implements onReceivedFavicon in BrowserManager");

	}

	@Override
	public void onReceivedTitle(@SuppressWarnings("unused") final GeckoView view,
			@SuppressWarnings("unused") final GeckoView.Browser session, final String title) {
		Debug.println("title=", title);
		currentTitle = title;

		if (tabsInformation == null) {
			Debug.printWarning("Tabs list is null !");
			return;
		}

		final TabInformation tabInformation = tabsInformation
				.getSelectedTab();
		if (tabInformation == null) {
			Debug.printWarning("No selected tab !");
			return;
		}

		final PageInformation pageInformation = tabInformation
				.getSelectedPage();
		if (pageInformation == null) {
			Debug.printWarning("No selected page !");
			return;
		}

		pageInformation.setKeyTitle(title);

		if (!exiting) {
			tabsInformation.saveTabs(activity);
		}
	}

	/**
	 * Sends the message code Integer.MIN_VALUE to the menu activity; nothing happens when no URL
	 * is known.
	 */
	void reloadCurrentURL() {
		if (currentURL == null) {
			return;
		}

		sendMessage(Integer.MIN_VALUE);
	}

	/**
	 * A resume within 2048 ms of the last accepted one only schedules reloadCurrentURL 2048 ms
	 * later. Otherwise it records the time and reactivates speech. Once initialized, it restores
	 * the saved title, speaks the page description and tells Gecko the app is in the foreground.
	 */
	public void onResume() {

		if (SystemClock.uptimeMillis() - timeResume < 2048) {
			Debug.println("Android pause bug !");
			ThreadManager.THREAD_MANAGER.delayedThread(//
					taskReloadCurrentURL, //
					null, //
					2048L);
			return;
		}
		timeResume = SystemClock.uptimeMillis();

		Debug.println("RESUME : ", "this.exiting=", this.exiting);
		Debug.println("RESUME : ", "this.allInitialized=", this.allInitialized);

		if (exiting) {
			return;
		}

		editTextIsShow = false;
		isActive = true;

		if (!allInitialized) {
			return;
		}

		if (GeckoThread.isLaunched()) {
			try {
				Debug.println("RESUME : GECKO !");
			} catch (final Exception e) {
				Debug.printException(e,
						"JNI_JNI Not ready to do resume ! 22222");
				GeckoThread.ensureInit(null, //
						Intent.ACTION_MAIN, //
						null);
				try {
					Debug.println("RESUME : GECKO ! 22222");
				} catch (final Exception e2) {
					Debug.printException(e2,
							"JNI_JNI Not ready to do resume !");
				}
			}
		}

		{
			TabInformation tabInformation = //
			tabsInformation.getSelectedTab();
			if (tabInformation != null) {
				PageInformation pageInformation = //
				tabInformation.getSelectedPage();
				if (pageInformation != null) {
					String title = pageInformation.getKeyTitle();
					if (title != null && title.length() > 0) {
						currentTitle = title;
					}
				}
			}
		}

		speakDescription();

		GeckoAppShell.sendEventToGecko(GeckoEvent.createAppForegroundingEvent());

		Debug.println("RESUME : foreground");
	}

	/**
	 * Gecko script messages are handed to the worker task, so doOnScriptMessage does not run
	 * inside this callback.
	 */
	@Override
	public void onScriptMessage(final GeckoView view, //
			final Bundle data, //
			final GeckoView.MessageResult result) {
		ThreadManager.THREAD_MANAGER
				.doThread(taskOnScriptMessage, //
						new OnScriptMessageInformation(view, //
								data, //
								result));
	}

	@Override
	public void onTabChanged(final Tab tab, //
			final Tabs.TabEvents tabEvents, //
			final Object data) {

		Debug.println("tabInformation => Change tab : ", tab);

		Debug.println("tabInformation => Change tab : tabEvents=", tabEvents);

		Debug.println("tabInformation => Change tab : data=", data);
	}

	@Override
	public void onTouchScreen() {
		automaticRead = false;
	}

	/**
	 * Vox mode only. A user move while touching the screen jumps to the first element; otherwise
	 * focus moves backward in the current mode.
	 */
	public void previousElement(final boolean userClicked) {
		forceGoFirstOnTextSelectionChanged = false;

		if (!voxMode) {
			this.automaticRead = false;
			return;
		}

		if (userClicked) {
			this.automaticRead = false;
			if (userTouchingScreen) {
				goOnFirstElement();
				return;
			}
		}

		Debug.println("navigationAccessibility=", navigationAccessibility);

		goingToNext = false;
		performAccessibilityPrevious(navigationAccessibility);
	}

	/**
	 * Steps back through plain-mode results, stopping at the first.
	 */
	public void previousSearch() {
		if (currentFoundElements == null || currentFoundElements.isEmpty() //
				|| currentFoundElementIndex <= 0) {
			return;
		}

		--currentFoundElementIndex;
		drawRectangleAndScrollTo( //
				currentFoundElements.get(currentFoundElementIndex), //
				true);
	}

	/**
	 * Replies to the stored generic prompt with the answer JSON plus its guid; a malformed answer
	 * or a missing stored prompt is logged.
	 */
	public void receiveGenericPromptAnswer(final String answer) {
		try {
			final JSONObject ret = new JSONObject(answer);
			ret.put("guid", promptJSON.get("__guid__"));
			GeckoAppShell.sendEventToGecko(GeckoEvent.createNoOpEvent());
			EventDispatcher.sendResponse(promptJSON, ret);
		} catch (final Exception e) {
			Debug.printException(e, "Failed to treat answer : ", answer);
		}
	}

	/**
	 * Reloads through the tab list and makes the next selection change refocus the first element.
	 */
	public void reload() {
		forceGoFirstOnTextSelectionChanged = true;
		tabsInformation.reload();
	}

	/**
	 * Works as a toggle: while speaking it stops, otherwise it repeats the last text with its
	 * clickable flag. Both stop automatic reading.
	 */
	@Override
	public void repeatLastSpeak() {
		automaticRead = false;
		if (textToSpeechCurrentlySpeaking) {
			textToSpeechManager.stopSpeak();
			this.textToSpeechCurrentlySpeaking = false;
			return;
		}

		if (lastSpeak != null) {
			speak(lastSpeak, this.lastClickable, false);
		}
	}

	/**
	 * Starts automatic reading from the next element unless it is already on.
	 */
	public void restartAutoRead() {
		if (!automaticRead) {
			automaticRead = true;

			nextElement(false);
		}
	}

	/**
	 * A null text opens the main menu instead. Otherwise the text is URL-encoded into the search
	 * resource and appended to SEARCH_ENGINE_URL, so "red fox" becomes "red+fox".
	 */
	public void search(final String searchText) {
		Debug.println("search text=", searchText);
		if (searchText == null) {
			Debug.println("search OUPS !");
			sendShowMenu();

			return;
		}

		try {
			final String searchTextURLEncoded = URLEncoder.encode(searchText, "UTF-8");
			final String url = SEARCH_ENGINE_URL + activity.getResources().getString(
					R.string.garlezaSearchEngine, searchTextURLEncoded);
			Debug.println("search url=", url);
			loadURL(url);
		} catch (final Exception e) {
			Debug.printException(e, "failed to search : ", searchText);
		}
	}

	/**
	 * Searches are uppercased. Vox mode switches to SEARCH navigation and jumps to the first
	 * match. Plain mode lists the tree's matches, highlights the first and enters search mode
	 * unless stopAutomaticallySearch is set.
	 */
	public void searchInPage(final String text) {
		currentSearch = text.toUpperCase();

		if (voxMode) {
			navigationAccessibility = NavigationAccessibility.SEARCH;
			performAccessibilityGoFirst(navigationAccessibility);
		} else {
			if (currentTree != null) {
				currentFoundElements = currentTree.searchAll(currentSearch);

				if (!currentFoundElements.isEmpty()) {
					currentFoundElementIndex = 0;

					drawRectangleAndScrollTo( //
							currentFoundElements.get(currentFoundElementIndex),
							true);
					if (!stopAutomaticallySearch) {
						browserManagerListener.setSearchMode(true);
					}
				}
			}

			stopAutomaticallySearch = false;

		}
	}

	public void selectRectangle( //
			final int x, final int y, //
			final int width, final int height) {
		browserActionManager.enqueueAction(//
				BrowserAction.createSelectRectangle(x, y, width, height));
	}

	/**
	 * Choosing a header mode while already in one moves to the mode that
	 * nextNavigationAccessibility returns, not to the one requested. Entering header modes from
	 * another mode starts at HEADERS, and any other choice is taken as it is. The new mode is
	 * spoken.
	 */
	public void setNavigationMode(
			final NavigationAccessibility navigationAccessibility) {
		if (navigationAccessibility == null) {
			throw new NullPointerException(
					"navigationAccessibility musn't be null !");
		}

		Debug.println("navigationAccessibility=", navigationAccessibility);

		switch (this.navigationAccessibility) {
		case HEADERS:
		case HEADER_1:
		case HEADER_2:
		case HEADER_3:
			switch (navigationAccessibility) {
			case HEADERS:
			case HEADER_1:
			case HEADER_2:
			case HEADER_3: {
				final NavigationAccessibility newNavigationAccessibility = //
				this.navigationAccessibility.nextNavigationAccessibility();

				Debug.println("navigationAccessibility : ",//
						this.navigationAccessibility, //
						" => ", newNavigationAccessibility);

				this.navigationAccessibility = newNavigationAccessibility;

				speak( //
						this.navigationAccessibility.getTextToSpeak(activity), //
						false, //
						false);
			}
				break;
			default: {
				Debug.println("navigationAccessibility : ",//
						this.navigationAccessibility, //
						" => ", navigationAccessibility);

				this.navigationAccessibility = navigationAccessibility;

				speak( //
						this.navigationAccessibility.getTextToSpeak(activity), //
						false, //
						false);
			}
				break;
			}
			break;
		default:
			switch (navigationAccessibility) {
			case HEADERS:
			case HEADER_1:
			case HEADER_2:
			case HEADER_3: {
				final NavigationAccessibility newNavigationAccessibility = //
				NavigationAccessibility.HEADERS;

				Debug.println("navigationAccessibility : ",//
						this.navigationAccessibility, //
						" => ", newNavigationAccessibility);

				this.navigationAccessibility = newNavigationAccessibility;

				speak( //
						this.navigationAccessibility.getTextToSpeak(activity), //
						false, //
						false);
			}
				break;
			default: {
				Debug.println("navigationAccessibility : ",//
						this.navigationAccessibility, //
						" => ", navigationAccessibility);

				this.navigationAccessibility = navigationAccessibility;

				speak( //
						this.navigationAccessibility.getTextToSpeak(activity), //
						false, //
						false);
			}
				break;
			}
			break;
		}

	}

	/**
	 * Applies tab changes from the menu activity; when update reports a change and the selected
	 * tab has a page, that tab is selected on the incoming list.
	 */
	public void setTabs(final TabsInformation newTabsInformation) {
		Debug.println("tabsInformation<=", newTabsInformation);

		if (!tabsInformation.update(newTabsInformation)) {
			Debug.println("tabInformation => NO update");
			return;
		}

		final TabInformation tabInformation = tabsInformation.getSelectedTab();
		Debug.println("tabInformation => ", tabInformation);

		if (tabInformation != null) {
			PageInformation pageInformation = //
			tabInformation.getSelectedPage();

			Debug.println("tabInformation => pageInformation=", pageInformation);
			if (pageInformation != null) {
				newTabsInformation.selectTab(//
						tabInformation, //
						true);
			}
		}
	}

	/**
	 * Shows the clicked element's text in context, only once a page is loaded and both a tree and
	 * a clicked element exist.
	 */
	@Override
	public void showCurrentText(final float x, @SuppressWarnings("unused") final float y) {
		if (!pageLoaded) {
			return;
		}

		if (currentTree != null && elementClicked != null) {
			Debug.println("currentTree | elementClicked =>  sendShowText");
			sendShowText(new PageText(currentTree, elementClicked));
			return;
		}
	}

	public void showMenu() {
		sendShowMenu();
	}

	public void showTabs() {
		showDirectMenu(MESSAGE_SHOW_TABS_LIST);
	}

	/**
	 * Overloads for elements, resource ids and plain text all end in the four-argument form, which
	 * by default adds to previous speech.
	 */
	public void speak(final ElementHTML element, //
			final boolean clickable, //
			final boolean changedIfIsPlaying) {
		speak(GarlezaUtilities.obtainTextToSpeak(activity, element), //
				clickable, changedIfIsPlaying);
	}

	public void speak(final int messageID, final boolean clickable, //
			final boolean changedIfIsPlaying) {
		speak(activity.getResources().getString(messageID), clickable, //
				changedIfIsPlaying);
	}

	public void speak(final String text, final boolean clickable, //
			final boolean changedIfIsPlaying) {
		this.speak(text, clickable, changedIfIsPlaying, true);
	}

	/**
	 * Silent for null text, while paused, outside vox mode, and for text that is blank once
	 * trimmed. Otherwise the trimmed text is kept for repeatLastSpeak, spoken, and sent to the
	 * listener's braille output.
	 */
	public void speak(final String text, final boolean clickable, //
			final boolean changedIfIsPlaying, final boolean addToPreviousSpeak) {
		Debug.println("SPEAK : ", text, " :", clickable, "|", //
				changedIfIsPlaying, "|", addToPreviousSpeak);
		Debug.println("SPEAK : ", "this.isActive=", isActive,
				" this.voxMode=", voxMode);
		if (text == null || !isActive || !voxMode) {
			return;
		}

		final String trimed = text.trim();
		if (trimed.length() == 0) {
			return;
		}
		Debug.println("SPEAK : ", trimed);

		textToSpeechCurrentlySpeaking = true;

		{
			if (browserManagerListener != null) {
				lastSpeak = trimed;
				this.lastClickable = clickable;

				textToSpeechManager.speak(trimed, changedIfIsPlaying, addToPreviousSpeak);

				browserManagerListener.braille(trimed, this.lastClickable);
			}
		}
	}

	/**
	 * Speaks the title with element counts; nothing when there is no title.
	 */
	public void speakDescription() {
		final String textSpeak = getPageDescription();
		if (textSpeak != null) {
			speak(textSpeak, false, false);
		}
	}

	@Override
	public void updateTouchSreenStatus(final boolean touchingScreen) {
		userTouchingScreen = touchingScreen;
	}

	@Override
	public void downloadAdded(
			final GarlezaDownloadElement garlezaDownloadElement) {
		toastManager.showText(
				activity.getResources().getString(
						R.string.garlezaDownloadStarted),

				2048);
	}

	/**
	 * A percentage of 100 or more counts as completed whatever the status. Completion and failure
	 * play a sound and vibrate, and progress is spoken at most once per two seconds.
	 */
	@Override
	public void downloadChanged(
			final GarlezaDownloadElement garlezaDownloadElement) {
		GarlezaDownloadStatus downloadStatus = //
		garlezaDownloadElement.getDownloadStatus();
		if (garlezaDownloadElement.getPercent() >= 100) {
			downloadStatus = GarlezaDownloadStatus.COMPLETED;
		}
		switch (downloadStatus) {
		case COMPLETED: {
			GarlezaSoundManager.SOUND_MANAGER.playSoundMusic(//
					activity, //
					R.raw.download_succeed, //
					1.0F, //
					1.0F, //
					1);
			activity.vibrate();
		}
			break;
		case DOWNLOADING: {
			if (SystemClock.uptimeMillis() - lastTimeSpeakLoading > 2000) {
				lastTimeSpeakLoading = SystemClock.uptimeMillis();

				final String text = //
				activity.getResources().getString(
						R.string.garlezaBrowserDownloadStatusDOWNLOADING,
						garlezaDownloadElement.getPercent());
				speak(text, false, false);
			}
		}
			break;
		case FAILED: {
			GarlezaSoundManager.SOUND_MANAGER.playSoundMusic(//
					activity, //
					R.raw.download_done, //
					1.0F, //
					1.0F, //
					1);
			activity.vibrate();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void downloadRemoved(
			final GarlezaDownloadElement garlezaDownloadElement) {
	}

	@Override
	public void downloadsChanged() {
	}

	/**
	 * Returns without action in either mode.
	 */
	public void domContentLoaded() {
		if (voxMode) {
			return;
		}
	}

	/**
	 * Null without a title; otherwise the title followed by the positive element counts, once a
	 * tree exists.
	 */
	public String getPageDescription() {
		final String description;
		if (currentTitle == null || currentTitle.length() <= 0) {
			description = null;
		} else {
			final StringBuilder stringBuilder = new StringBuilder(currentTitle);

			final Resources resources = activity.getResources();

			if (currentTree != null) {
				final ElementCounter elementCounter = currentTree
						.getCounter();
				appendCount(//
						resources, stringBuilder, //
						elementCounter.getLinkCount(), //
						R.string.garlezaElementTypeLink, true);
				appendCount(//
						resources, stringBuilder, //
						elementCounter.getEditTextCount(), //
						R.string.garlezaElementTypeEditText, true);
				appendCount(//
						resources, stringBuilder, //
						elementCounter.getTitleCount(), //
						R.string.garlezaElementTitle, false);
				appendCount(//
						resources, stringBuilder, //
						elementCounter.getButtonCount(), //
						R.string.garlezaElementTypeButton, true);
			}

			description = stringBuilder.toString();
		}
		return description;
	}

	/**
	 * Delayed fallback scheduled by exitProperly; it calls exit, which does nothing if the STOP
	 * answer already ran it.
	 */
	class TaskTimeOutExit extends ThreadedVerySimpleTask {
		@Override
		protected void doVerySimpleAction() {
			Debug.println("Exit time out");
			BrowserManager.this.exit();
		}
	}

	/**
	 * Worker task bridging onScriptMessage to doOnScriptMessage.
	 */
	class TaskOnScriptMessage extends
			ThreadedSimpleTask<OnScriptMessageInformation> {

		@Override
		protected void doSimpleAction(
				final OnScriptMessageInformation onScriptMessageInformation) {
			doOnScriptMessage(onScriptMessageInformation.view, //
					onScriptMessageInformation.data, //
					onScriptMessageInformation.result);
		}

	}

	/**
	 * Holder for one script message's arguments.
	 */
	class OnScriptMessageInformation {
		final GeckoView view;

		final Bundle data;

		final GeckoView.MessageResult result;

		public OnScriptMessageInformation(final GeckoView view,
				final Bundle data, final GeckoView.MessageResult result) {
			this.view = view;
			this.data = data;
			this.result = result;
		}
	}

	/**
	 * Started at the end of exit.
	 */
	class KillZombiesThread extends Thread {
		@Override
		public void run() {
			// Wait a while before killing the remaining Gecko processes
			try {
				Thread.sleep(2048L);
			} catch (final Exception e) {
			}
			GeckoAppShell.killAnyZombies();
		}
	}

	/**
	 * A cancel received through the stub becomes a cancel action for the download's destination
	 * file.
	 */
	class BrowserDownloadCancelListener extends IBrowserDownloadCancelListener.Stub {
		@Override
		public void donwloadCanceled(//
				final DownloadDescription downloadDescription) throws RemoteException {
			Debug.println("CANCEL : ", downloadDescription);
			BrowserManager.this.cancelDownload(downloadDescription);
		}
	}

	/**
	 * Asks the page to cancel the download writing to that destination.
	 */
	public void cancelDownload( //
			final DownloadDescription downloadDescription) {
		Debug.println("CANCEL : ", downloadDescription);

		browserActionManager.enqueueAction(//
				BrowserAction.createCancelDownload(//
						downloadDescription.getFileDestination()));
	}

	/**
	 * Loads the URL held back for roaming with roaming allowed until the next onPageStop; nothing
	 * happens if none is pending.
	 */
	public void allowRoaming() {
		if (urlForced != null) {
			acceptRoaming = true;
			loadURL(urlForced);
			urlForced = null;
		}
	}

	public void forceReferesh() {
		performAccessibilyRefresh();
	}

	/**
	 * Deferred from onResume.
	 */
	class TaskReloadCurrentURL extends ThreadedVerySimpleTask {

		@Override
		protected void doVerySimpleAction() {
			BrowserManager.this.reloadCurrentURL();
		}

	}

	/**
	 * Treats the first URL as a real address only if it opens and one byte can be read, with a
	 * 1024 ms read timeout. Any failure, including text that is not a URL, turns it into a search:
	 * "weather" has no protocol, fails to parse and is searched.
	 */
	class TaskSearchORDirectURL extends ThreadedSimpleTask<String> {
		@Override
		protected void doSimpleAction(final String psoudoURL) {
			try {
				final URL url = new URL(psoudoURL);
				final URLConnection urlConnection = url.openConnection();

				urlConnection.setReadTimeout(1024);
				urlConnection.connect();
				final InputStream inputStream = urlConnection.getInputStream();
				try {
					inputStream.read();
				} finally {
					inputStream.close();
				}

				BrowserManager.this.loadURL(psoudoURL);
			} catch (final Exception e) {
				Debug.printException(e, "Force SEARCH !");
				BrowserManager.this.search(psoudoURL);
			}
		}
	}

}
