/*
 * Acts as the menu and dialog front end for a separate browser component, and takes control each
 * time an intent arrives. onNewIntent decodes the intent's action or its "MESSAGE" extra and turns
 * it into Handler messages. EventManager.handleMessage then swaps full-screen fragments into one
 * container. Menu choices come back through the same EventManager, acting as the list-menu
 * listener. They either persist settings in the private "GarlezaFennec" preferences and rebuild
 * the shared menu singletons, or hand control back to the browser through CommunicationHelper.
 * tabsInformation, currentUrl, currentTitle, fromBack and lastIsUI are shared by all these paths,
 * and lastIsUI is written on pause so the next plain launch knows whether to jump straight back to
 * the browser.
 */
package com.garleza.browser;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.garleza.SkeletonActivity;
import com.garleza.browser.database.BookMark;
import com.garleza.browser.database.BookMarkSortType;
import com.garleza.browser.fragment.EditTextFragment;
import com.garleza.browser.fragment.FragmentBookMarks;
import com.garleza.browser.fragment.FragmentBrowserDownload;
import com.garleza.browser.fragment.FragmentCategories;
import com.garleza.browser.fragment.FragmentShortCuts;
import com.garleza.browser.fragment.FragmentTabHistory;
import com.garleza.browser.fragment.FragmentTabs;
import com.garleza.browser.fragment.GarlezaYesNoListener;
import com.garleza.browser.fragment.TextViewFragment;
import com.garleza.browser.menu.AutomaticReadingChoiceMenu;
import com.garleza.browser.menu.BookmarkMenu;
import com.garleza.browser.menu.DownloadsMenu;
import com.garleza.browser.menu.MainMenu;
import com.garleza.browser.menu.ParametersMenu;
import com.garleza.browser.menu.SayTypePrefixSufixChoiceMenu;
import com.garleza.browser.menu.StartupMenu;
import com.garleza.browser.menu.TabMenu;
import com.garleza.browser.menu.URLAddressTypeMenu;
import com.garleza.browser.promptGeneric.Prompt;
import com.garleza.browser.promptGeneric.ui.FragmentPrompt;
import com.garleza.browser.provider.BrowserPreferencesAccessor;
import com.garleza.browser.utilities.CommunicationHelper;
import com.garleza.browser.utilities.PageInformation;
import com.garleza.browser.utilities.PageText;
import com.garleza.browser.utilities.TabInformation;
import com.garleza.browser.utilities.TabsInformation;
import com.garleza.display.FragmentSkeleton;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.downloadmanager.GarlezaDownloadCategory;
import com.garleza.downloadmanager.GarlezaDownloadManager;
import com.garleza.downloadmanager.GarlezaDownloadWifiRule;
import com.garleza.downloadmanager.GarlezaDownloadWifiRuleListener;
import com.garleza.listeners.menu.FragmentListMenuListener;
import com.garleza.providers.ParametersInstance;
import com.garleza.ui.fragments.FragmentListMenu;
import com.garleza.ui.menus.Menu;
import com.garleza.ui.menus.MenuItem;
import com.garleza.utilities.Debug;
import com.garleza.utilities.NetworkStatus;
import com.garleza.utilities.UtilityBox;

import java.util.Stack;

import org.json.JSONObject;

public class GarlezaBrowserManagerActivity extends SkeletonActivity implements GarlezaConstants, GarlezaDownloadWifiRuleListener {
    /**
     * Fragments shown by pushFragment. changeFragment clears it before pushing, so it only holds a
     * base screen plus whatever dialogs or prompts were stacked over it. popFragement pops one
     * entry and reshows the new top, or goes to the main menu when the stack is already empty.
     */
    private final Stack<FragmentSkeleton> stackFragments = new Stack<>();

    /**
     * Tab list, either read from storage by loadTabs or replaced by the "TABS" parcel of a browser
     * message in onNewIntent. Most readers check it for null before calling isEmpty.
     */
    TabsInformation tabsInformation;
    /**
     * URL of the selected page. Wherever a display text is needed it stands in for currentTitle
     * when the title is null, and it is cleared when the last tab closes.
     */
    String currentUrl;
    private String currentTitle;
    /**
     * True when leaving was started by a back press, either from a menu or from a MESSAGE_BACK
     * intent. exitApplication uses it to choose between asking the browser to exit and finishing
     * directly. Every onNewIntent resets it to false.
     */
    boolean fromBack;

	/**
	 * When set, reload and back re-send a load of currentUrl instead of a plain reload or return.
	 * The first such use clears it.
	 */
	boolean justCrashed = false;

	private FragmentListMenu fragmentListMenu;

	private FragmentBookMarks fragmentBookMarks;

	private FragmentBrowserDownload fragmentBrowserDownload;

	private GarlezaDownloadManager downloadManager;

	private EventManager eventManager;

	private FragmentShortCuts fragmentShortCuts;

	private FragmentCategories fragmentCategories;

	private FragmentTabs fragmentTabs;

	private FragmentTabHistory fragmentTabHistory;

	private BookMark bookMark;

	/**
	 * Whether this activity, rather than the browser, was the last screen shown. It is set false
	 * just before each handoff to the browser and true when an intent arrives. onPause and
	 * exitApplication store it as "LAST_IS_UI".
	 */
	private boolean lastIsUI;

	/**
	 * Every screen goes into the single viewContainerScreen container under the SCREEN tag, so
	 * showing one fragment replaces whatever was there.
	 */
	private void setFragment(FragmentSkeleton fragment) {
		replaceFragment(R.id.viewContainerScreen, fragment, FragmentScreenType.SCREEN.value, false);
	}

	/**
	 * Both the Handler that performs screen changes and the listener for list-menu choices. Menu
	 * callbacks mostly post a message to this same handler instead of switching fragments
	 * directly, so the switch happens on a later pass of the looper that created it in onCreate.
	 */
	class EventManager extends Handler implements FragmentListMenuListener {

	    /**
	     * Records which entry led into URLAddressTypeMenu: false for main-menu "search by URL",
	     * true for the startup-menu address item. The New and Current address choices later pass
	     * this same flag to the address editor.
	     */
	    private boolean callbackTypeAddress;

		/**
		 * True while the activity was opened by a browser message, which is the catch-all branch
		 * of onNewIntent. Back and a long NO press read it to decide between returning to the
		 * browser and exiting.
		 */
		private boolean fromMenu = false;

		/**
		 * Menu last given to showMenu or showParatemetrsMenu. A back press resets its return index
		 * to the first item.
		 */
		private Menu currentMenu;

		@Override
		public void menuItemSelected(FragmentListMenu fragmentListMenu, MenuItem selectedItem) {
			Debug.println("menuItem:",
					selectedItem.getDisplayResource(), "|",
					selectedItem.obtainDisplay(GarlezaBrowserManagerActivity.this));
			int selectedResource = selectedItem.getDisplayResource();
			if (selectedResource == R.string.garlezaMainMenuReload) {
		        // After a crash flag, reload becomes a fresh load of currentUrl. With no URL known
		        // it falls back to the normal reload request.
		        if (justCrashed) {
		            Debug.println("OPENGL : try to save the word !");
		            justCrashed = false;
		            if (currentUrl != null) {
		                Debug.println("OPENGL : LOAD !");
		                lastIsUI = false;
		                CommunicationHelper.sendLoadURL(GarlezaBrowserManagerActivity.this, tabsInformation, currentUrl);
		            } else {
			            Debug.println("OPENGL : Normal");
		                doReload();
		            }
		        } else {
		            doReload();
		        }
			} else if (selectedResource == R.string.garlezaMainMenuSearchInPage) {
				eventManager.sendMessage(eventManager.obtainMessage(SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH_IN_PAGE));
			} else if (selectedResource == R.string.garlezaMainMenuTabHistory) {
				eventManager.sendMessage(eventManager.obtainMessage(SHOW_TAB_HISTORY, tabsInformation.getSelectedTab()));
			} else if (selectedResource == R.string.garlezaMainMenuSearchByKeyWord) {
				eventManager.sendMessage(eventManager.obtainMessage(SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH));
			} else if (selectedResource == R.string.garlezaMainMenuSearchByURL) {
		        if ((currentUrl == null) || (currentUrl.length() == 0)) {
		        	Pair<Boolean, String> pair = new Pair<Boolean, String>(Boolean.FALSE, "http://");
		            eventManager.sendMessage(eventManager.obtainMessage(SHOW_EDIT_TEXT_PARAMETER_TYPE_ADDRESS, pair));
		        } else {
		        	// Remembered so that a later New or Current choice in URLAddressTypeMenu
		        	// passes flag false on to the editor.
		        	callbackTypeAddress = false;
		            showMenu(URLAddressTypeMenu.URL_ADDRESS_TYPE_MENU);
		        }
			} else if (selectedResource == R.string.garlezaMainMenuShowTabs) {
				// handleMessage maps -2 to doShowTabs. The bookmark message below carries FALSE so
				// the list opens in browse mode rather than home-page selection mode.
				eventManager.sendMessage(eventManager.obtainMessage(-2));
			} else if (selectedResource == R.string.garlezaMainMenuBoomarks) {
				eventManager.sendMessage(eventManager.obtainMessage(-3, Boolean.FALSE));
			} else if (selectedResource == R.string.garlezaMainMenuDownloads) {
		        eventManager.sendMessage(eventManager.obtainMessage(-9));
			} else if (selectedResource == R.string.garlezaMainMenuParameters) {
		        eventManager.sendMessage(eventManager.obtainMessage(-5));
			} else if (selectedResource == R.string.garlezaBookmarkMenuAdd) {
		        doAddBookMark();
			} else if (selectedResource == R.string.garlezaBookmarkMenuRemove) {
		        doRemoveBookMark();
			} else if (selectedResource == R.string.garlezaBookmarkMenuSortAlphabetic) {
		        doSortBookMark(BookMarkSortType.BOOKMARKS_TITLE_ALPAHBETIC_ORDER);
			} else if (selectedResource == R.string.garlezaBookmarkMenuSortAlphabeticReversed) {
		        doSortBookMark(BookMarkSortType.BOOKMARKS_TITLE_REVERSE_ALPAHBETIC_ORDER);
			} else if (selectedResource == R.string.garlezaBookmarkMenuSortNewFirst) {
		        doSortBookMark(BookMarkSortType.BOOKMARKS_CREATION_NEWER_FIRST);
			} else if (selectedResource == R.string.garlezaBookmarkMenuSortOldFirst) {
		        doSortBookMark(BookMarkSortType.BOOKMARKS_CREATION_OLDER_FIRST);
			} else if (selectedResource == R.string.garlezaParametersMenuStartupPage) {
				eventManager.sendMessage(eventManager.obtainMessage(-6));
			} else if (selectedResource == R.string.garlezaParametersMenuReadAtStart) {
		        showMenu(AutomaticReadingChoiceMenu.AUTOMATIC_READING_CHOICE_MENU);
		    } else if ((selectedResource == R.string.garlezaDownloadWifiRuleAlways) ||
		    		   (selectedResource == R.string.garlezaDownloadWifiRuleBigFile) ||
		    		   (selectedResource == R.string.garlezaDownloadWifiRuleFree) ||
		    		   (selectedResource == R.string.garlezaDownloadWifiRuleNormalFile) ||
		    		   (selectedResource == R.string.garlezaDownloadWifiRuleSmallFile)) {
		        doChooseWifiRule();
			} else if (selectedResource == R.string.garlezaElementVocalType) {
		        showMenu(SayTypePrefixSufixChoiceMenu.SAY_TYPE_PREFIX_SUFIX_CHOICE_MENU);
			} else if (selectedResource == R.string.garlezaParametersMenuHelp) {
				eventManager.sendMessage(eventManager.obtainMessage(-8));
			} else if (selectedResource == R.string.garlezaChooseStartupMenuSearchClaria) {
		        doChooseWebSearchClariaAsHome();
			} else if (selectedResource == R.string.garlezaChooseStartupMenuSerachGoogle) {
		        doChooseWebSearchGoogleAsHome();
			} else if (selectedResource == R.string.garlezaChooseStartupMenuTypeAddress2) {
		        // Same shortcut as the main-menu address entry, but the editor receives flag true,
		        // the value this startup-menu path stores in callbackTypeAddress.
		        if ((currentUrl == null) || (currentUrl.length() == 0)) {
		        	Pair<Boolean, String> pair = new Pair<Boolean, String>(Boolean.TRUE, "http://");
		            eventManager.sendMessage(eventManager.obtainMessage(SHOW_EDIT_TEXT_PARAMETER_TYPE_ADDRESS, pair));
		        } else {
		        	callbackTypeAddress = true;
		            showMenu(URLAddressTypeMenu.URL_ADDRESS_TYPE_MENU);
		        }
			} else if (selectedResource == R.string.garlezaChooseStartupMenuTypeAddressNew) {
	        	Pair<Boolean, String> pair = new Pair<Boolean, String>(Boolean.valueOf(callbackTypeAddress), "http://");
	            eventManager.sendMessage(eventManager.obtainMessage(SHOW_EDIT_TEXT_PARAMETER_TYPE_ADDRESS, pair));
			} else if (selectedResource == R.string.garlezaChooseStartupMenuTypeAddressCurrent) {
	        	Pair<Boolean, String> pair = new Pair<Boolean, String>(Boolean.valueOf(callbackTypeAddress), currentUrl);
	            eventManager.sendMessage(eventManager.obtainMessage(SHOW_EDIT_TEXT_PARAMETER_TYPE_ADDRESS, pair));
			} else if (selectedResource == R.string.garlezaChooseStartupMenuBookmarks2) {
		        doChooseBookmarkAsDefaultHome();
			} else if (selectedResource == R.string.garlezaChooseStartupMenuSetCurrent2) {
		        doChooseCurrentAsHome();
			} else if (selectedResource == R.string.garlezaTabMenuCloseTab) {
		        doMenuCloseTab();
			} else if (selectedResource == R.string.garlezaTabMenuAddToBookmarks) {
		        doMenuAddToBookmarks();
			} else if (selectedResource == R.string.garlezaStatusEnable) {
		        doChangeReadAtStart(true);
			} else if (selectedResource == R.string.garlezaStatusDisable) {
		        doChangeReadAtStart(false);
			} else if (selectedResource == R.string.garlezaElementTypePrefix) {
		        doChangePrefixedType(true);
			} else if (selectedResource == R.string.garlezaElementTypeSufix) {
		        doChangePrefixedType(false);
			} else if (selectedResource == R.string.garlezaBrowserDownloadMenuHideAll) {
		        hideAllDownloads();
			} else if (selectedResource == R.string.garlezaBrowserDownloadMenuCancelAll) {
		        cancelAllDownloads();
			} else if (selectedResource == R.string.garlezaBrowserShowNormalVersion) {
		        setShowPageWithUserSettings(true);
			} else if (selectedResource == R.string.garlezaBrowserShowColoredVersion) {
		        setShowPageWithUserSettings(false);
		    }
		}

		@Override
		public void backButtonIsPressed(FragmentListMenu fragmentListMenu) {
            Debug.println("this.fromMenu=", fromMenu, " this.currentMenu=", this.currentMenu);
			fromBack = true;
		    currentMenu.setReturnIndex(0);
		    fragmentListMenu.setIndexCursor(0);
		    fragmentListMenu.setIndexCursorForced(0);
			// Example: a launch through ACTION_MAIN sets fromMenu false, so back here always
			// exits, even when tabs exist.
			if (!fromMenu || (tabsInformation == null) || tabsInformation.isEmpty()) {
				exitApplication();
			} else {
			    if (justCrashed) {
			        Debug.println("OPENGL : try to save the word !");
			        justCrashed = false;
			        if (currentUrl != null) {
			            Debug.println("OPENGL : LOAD !");
			            lastIsUI = false;
			            CommunicationHelper.sendLoadURL(GarlezaBrowserManagerActivity.this, tabsInformation, currentUrl);
			        } else {
			            Debug.println("OPENGL : Normal !");
	                    lastIsUI = false;
	                    CommunicationHelper.justReturnToBrowser(GarlezaBrowserManagerActivity.this, tabsInformation);
			        }
			    } else {
	                lastIsUI = false;
	                CommunicationHelper.justReturnToBrowser(GarlezaBrowserManagerActivity.this, tabsInformation);
			    }
			}
		}

	    @Override
	    public void handleMessage(Message msg) {
	        if (msg.what == SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH_IN_PAGE) {
	        	EditTextFragment editTextFragment = EditTextFragment.obtainEditTextFragment();
	            changeFragment(editTextFragment);
	    		editTextFragment.initialiazeEditTextFragment(GarlezaBrowserManagerActivity.this, SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH_IN_PAGE, false);
	        } else if (msg.what == SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH) {
	        	EditTextFragment editTextFragment = EditTextFragment.obtainEditTextFragment();
	            changeFragment(editTextFragment);
	    		editTextFragment.initialiazeEditTextFragment(GarlezaBrowserManagerActivity.this, SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH, false);
	        } else if (msg.what == SHOW_EDIT_TEXT_PARAMETER_TYPE_ADDRESS) {
	        	EditTextFragment editTextFragment = EditTextFragment.obtainEditTextFragment();
	            changeFragment(editTextFragment);
	            // Every sender of this code builds a Pair of Boolean and String: the flag first,
	            // then the initial address.
	            @SuppressWarnings("unchecked")
				Pair<Boolean, String> pairBooleanString = (Pair<Boolean, String>) msg.obj;
	    		editTextFragment.initialiazeEditTextFragmentAddress(GarlezaBrowserManagerActivity.this, pairBooleanString.first.booleanValue(), pairBooleanString.second);
	        } else if (msg.what == 42) {
	        	EditTextFragment editTextFragment = EditTextFragment.obtainEditTextFragment();
	            changeFragment(editTextFragment);
	    		editTextFragment.initialiazeEditTextFragment(GarlezaBrowserManagerActivity.this, SHOW_EDIT_TEXT_PARAMETER_TYPE_SEARCH, true);
	        } else if (msg.what == MESSAGE_SHOW_EDIT_TEXT) {
	        	EditTextFragment editTextFragment = EditTextFragment.obtainEditTextFragment();
	            changeFragment(editTextFragment);
	            @SuppressWarnings("unchecked")
				Pair<Integer, String> pairIntegerString = (Pair<Integer, String>) msg.obj;
	    		editTextFragment.initialiazeEditTextFragment(GarlezaBrowserManagerActivity.this, pairIntegerString.first.intValue(), pairIntegerString.second);
	        } else if (msg.what == MESSAGE_SHOW_TEXT) {
	            // A shared text-view instance is shown as a new base screen before being filled
	            // with the page text parcel from the intent.
	            changeFragment(TextViewFragment.TEXT_VIEW_FRAGMENT);
	            TextViewFragment.TEXT_VIEW_FRAGMENT.initializeTextViewFragment(GarlezaBrowserManagerActivity.this, (PageText) msg.obj);
	        } else if (msg.what == MESSAGE_DIALOG) {
	            // Pushed rather than swapped in, so the dialog covers the current screen and
	            // popFragement can bring back what was beneath. The same applies to the yes/no
	            // branch below.
	            pushFragment(TextViewFragment.TEXT_VIEW_FRAGMENT);
	            DialogInformation dialogInformation = (DialogInformation) msg.obj;
	            TextViewFragment.TEXT_VIEW_FRAGMENT.initializeTextViewFragmentDialog(GarlezaBrowserManagerActivity.this,
	            		dialogInformation.type, dialogInformation.dialogID, dialogInformation.text);
	        } else if (msg.what == MESSAGE_YES_NO) {
	            pushFragment(TextViewFragment.TEXT_VIEW_FRAGMENT);
	            @SuppressWarnings("unchecked")
				Pair<String, GarlezaYesNoListener> pair = (Pair<String, GarlezaYesNoListener>) msg.obj;
	            TextViewFragment.TEXT_VIEW_FRAGMENT.initializeTextViewFragmentYesNo(GarlezaBrowserManagerActivity.this,
	            		pair.second, pair.first);
	        } else if (msg.what == MESSAGE_CHOOSE_CATEGORY) {
	            @SuppressWarnings("unchecked")
				Pair<String, GarlezaDownloadCategory[]> pairStringCategories = (Pair<String, GarlezaDownloadCategory[]>) msg.obj;
	            // The first element is the download URL and the second is the candidate
	            // categories, as built in onNewIntent.
	            doChooseCategory(pairStringCategories.first, pairStringCategories.second);
	        } else if (msg.what == MESSAGE_GENERIC_PROMPT) {
	        	// The payload is the raw prompt message string. showPrompt wraps it in a new
	        	// Prompt and pushes a fragment for it.
	        	showPrompt((String) msg.obj);
	        } else if (msg.what == DIALOG_TYPE_PROMPT) {
	        	EditTextFragment editTextFragment = EditTextFragment.obtainEditTextFragment();
	            changeFragment(editTextFragment);
	            // Only onNewIntent sends this, for a DIALOG_TYPE_PROMPT dialog. The text and value
	            // fill the editor, and dialogID goes with it.
	            DialogInformation dialogInformation = (DialogInformation) msg.obj;
	        	editTextFragment.initializeEditTextFragmentPrompt(GarlezaBrowserManagerActivity.this,
	        			dialogInformation.text,
	        			dialogInformation.value,
	        			dialogInformation.dialogID);
	        } else if (msg.what == -1) {
	        	// -1 redraws the list menu on top of menu-stack changes already made by showMenu,
	        	// showParatemetrsMenu or the home-page callbacks.
	        	doShowMenu();
	        } else if (msg.what == -2) {
	        	doShowTabs();
	        } else if (msg.what == -3) {
	        	// msg.obj is a Boolean. TRUE opens the list in bookmark-selection mode, FALSE in
	        	// browse mode.
	        	doShowBookmarks((Boolean) msg.obj);
	        } else if (msg.what == -4) {
	            doShowBookMarkMenu();
	        } else if (msg.what == -5) {
	            doShowParametersMenu();
	        } else if (msg.what == -6) {
	        	doShowStartupMenu();
	        } else if (msg.what == SHOW_TAB_HISTORY) {
	        	// The tab can be null when no tab is selected, and showTabHistory ignores that
	        	// case.
	        	showTabHistory((TabInformation)msg.obj);
	        } else if (msg.what == -7) {
	        	showMenu(TabMenu.TAB_MENU);
	        } else if (msg.what == -8) {
	        	// -8 comes from the help item in the parameters menu, and -9 from the downloads
	        	// entries.
	        	setFragment(fragmentShortCuts);
	        } else if (msg.what == -9) {
	        	setFragment(fragmentBrowserDownload);
	        } else if (msg.what == -10) {
	        	showMenu(DownloadsMenu.DOWNLOADS_MENU);
	        }
	    }

		public boolean isFromMenu() {
			return this.fromMenu;
		}

		public void setFromMenu(boolean fromMenu) {
			// Set by onNewIntent for each incoming intent and cleared again on exit, back and
			// unrecognized browser messages.
			this.fromMenu = fromMenu;
		}

		public void setCurrentMenu(Menu menu) {
			// Must be set whenever a menu becomes visible, because backButtonIsPressed
			// dereferences it.
			this.currentMenu = menu;
		};
	}

	/**
	 * Answer handler for the cancel-all-downloads question. Both answers end by popping the
	 * downloads menu and reshowing the downloads list; only yes cancels.
	 */
	class CancelAllDownloadsYesNoListener implements GarlezaYesNoListener {

		@Override
		public void userChooseYes() {
			doCancelAllDownloads();
		}

		@Override
		public void userChooseNo() {
			doNothingOnDownloads();
		}

	}


	/**
	 * Answer handler for the hide-all-downloads question. It works like the cancel handler, but
	 * yes removes the entries from the list.
	 */
	class HideAllDownloadsYesNoListener implements GarlezaYesNoListener {

		@Override
		public void userChooseYes() {
			doHideAllDownloads();
		}

		@Override
		public void userChooseNo() {
			doNothingOnDownloads();
		}

	}

	/**
	 * Answer handler for the roaming question. Yes asks the browser to allow roaming, and no just
	 * returns control to the browser.
	 */
	class AllowRoamingYesNoListener implements GarlezaYesNoListener {

		@Override
		public void userChooseYes() {
			allowRoaming();
		}

		@Override
		public void userChooseNo() {
			rejectRoaming();
		}

	}

	// ------------------------- UTILITIES -------------------------
	void doChooseCategory(String url, GarlezaDownloadCategory[] garlezaDownloadCategory) {
        // With exactly one category, the download is confirmed on the text view for the URL.
        // Otherwise, zero or several, the category list is shown with all entries. The array must
        // not be null. Unlike handleMessage, each fragment is initialized before it becomes the
        // screen.
        if (garlezaDownloadCategory.length == 1) {
            TextViewFragment.TEXT_VIEW_FRAGMENT.initializeTextViewFragmentDownload(this, url);
            changeFragment(TextViewFragment.TEXT_VIEW_FRAGMENT);
        } else {
            fragmentCategories.initialize(url, garlezaDownloadCategory);
            changeFragment(fragmentCategories);
        }
    }

    void doChooseWifiRule() {
        // The download manager runs the rule choice itself, and the new rule comes back through
        // wifiRuleChoose.
        downloadManager.chooseWifiRule();
    }

	void doChooseBookmarkAsDefaultHome() {
        // Opens the bookmark list in selection mode (TRUE), so no "add current page" text is
        // offered there.
        eventManager.sendMessage(eventManager.obtainMessage(-3, Boolean.TRUE));
    }

    void doChooseWebSearchClariaAsHome() {
        // The home page is stored as a name plus a URL. This choice stores the fixed special name
        // with an empty URL.
        changeHome("{<$-SPECIAL_NAME_WEB_SEARCH_CLARIA_HOME_PAGE-$>}", "");
    }

    void doChooseWebSearchGoogleAsHome() {
        // The URL is the SEARCH_ENGINE_URL prefix followed by the garlezaSearchEngine string
        // resource formatted with an empty argument.
        String url = com.garleza.browser.manager.BrowserManager.SEARCH_ENGINE_URL + getResources().getString(R.string.garlezaSearchEngine, "");
      changeHome("{<$-SPECIAL_NAME_WEB_SEARCH_GOOGLE_HOME_PAGE-$>}", url);
    }

    /**
     * Both keys go into one editor, so they are written together. The startup menu is then popped;
     * when popMenu returns false, the parameters menu is opened through -5 instead.
     */
    private void changeHome(String homePageName, String urlHomePage) {
        SharedPreferences sharedPreferences = getSharedPreferences("GarlezaFennec", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("GARLEZA_HOME_PAGE", urlHomePage);
        editor.putString("GARLEZA_HOME_PAGE_NAME", homePageName);
        editor.apply();
        if (!fragmentListMenu.popMenu()) {
	    	eventManager.sendMessage(eventManager.obtainMessage(-5));
        }
    }

    void doChooseCurrentAsHome() {
        // The title falls back to the URL. If both are null, putString with null removes both
        // keys, so later reads return their defaults.
        String homePageName = currentTitle;
        if (homePageName == null) {
        	homePageName = currentUrl;
        }
        changeHome(homePageName, currentUrl);
    }

    void doMenuAddToBookmarks() {
        // The tab is the one TabMenu was last updated with by showMenuTab, and only its selected
        // page is bookmarked.
        TabInformation tabInformation = TabMenu.TAB_MENU.getTabInformation();
        PageInformation pageInformation = tabInformation.getSelectedPage();
        fragmentBookMarks.addBookMark(pageInformation.getKeyTitle(), pageInformation.getKeyUrl());
        fragmentListMenu.setForceToClose(false);
        // After bookmarking, the user returns to the tab list, which -2 shows.
        eventManager.sendMessage(eventManager.obtainMessage(-2));
    }

    void doMenuCloseTab() {
        Debug.println("ENTER");
        TabInformation tabInformation = TabMenu.TAB_MENU.getTabInformation();
        // The tab is removed and the list saved at once, so a later loadTabs does not bring it
        // back.
        tabsInformation.removeTab(tabInformation, false, false);
        tabsInformation.saveTabs(this);
        // When the last tab goes, the menu stack is dropped and the page fields are cleared, so
        // menus built later no longer offer a current page.
        if (tabsInformation.isEmpty()) {
        	Debug.println("EMPTY !");
        	fragmentListMenu.clearMenuStack();
        	fragmentListMenu.setForceToClose(true);
        	currentUrl = null;
        	currentTitle = null;
        }
        eventManager.sendMessage(eventManager.obtainMessage(-2));
        Debug.println("EXIT");
    }

    void doReload() {
        // Control passes to the browser, so this screen is no longer the last UI.
        lastIsUI = false;
        CommunicationHelper.sendReload(this, tabsInformation);
    }

    void doRemoveBookMark() {
        // bookMark is the entry given to showBookMarkMenu. When it is null nothing is removed, but
        // the list is still reopened in browse mode.
        if (this.bookMark != null) {
            fragmentBookMarks.removeBookMark(this.bookMark);
        }
        eventManager.sendMessage(eventManager.obtainMessage(-3, Boolean.FALSE));
    }

    /**
     * Chooses the bookmark menu variant from what exists. For example, a current page titled
     * "News" with no selected bookmark gives the add-only menu, and a bookmark with no page gives
     * remove-only. When neither exists, no menu is shown at all.
     */
    void doShowBookMarkMenu() {
        String currentText = null;
        String bookMarkText = null;
        if (currentTitle != null) {
            currentText = currentTitle;
        } else if (currentUrl != null) {
            currentText = currentUrl;
        }
        if (this.bookMark != null) {
            bookMarkText = this.bookMark.getReadText();
        }
        if ((currentText != null) || (bookMarkText != null)) {
            if (currentText == null) {
                BookmarkMenu.BOOKMARK_MENU.initializeRemoveOnly(this, bookMarkText);
            } else if (bookMarkText == null) {
                BookmarkMenu.BOOKMARK_MENU.initializeAddOnly(this, currentText);
            } else {
                BookmarkMenu.BOOKMARK_MENU.initializeAddAndRemove(this, currentText, bookMarkText);
            }
            showMenu(BookmarkMenu.BOOKMARK_MENU);
        }
    }

    /**
     * In selection mode the add text stays null, so the list cannot add the current page. The
     * stored sort order is applied each time the list opens; it is only ever written from
     * BookMarkSortType.name() in doSortBookMark, so valueOf gets a valid constant name.
     */
    void doShowBookmarks(boolean callbackSelectBookmark) {
        String textForAdd = null;
        if (!callbackSelectBookmark) {
            if (currentTitle != null) {
                textForAdd = currentTitle;
            } else if (currentUrl != null) {
                textForAdd = currentUrl;
            }
        }
        fragmentBookMarks.setAddText(textForAdd);
        fragmentBookMarks.setCallbackSelectBookmark(callbackSelectBookmark);
        SharedPreferences sharedPreferences = getSharedPreferences("GarlezaFennec", Context.MODE_PRIVATE);
        String bookmarkOrderName = sharedPreferences.getString("GARLEZA_SETTINGS_BOOKMARK_ORDER", null);
        if (bookmarkOrderName != null) {
            BookMarkSortType bookMarkSortType = BookMarkSortType.valueOf(bookmarkOrderName);
            if (bookMarkSortType != null) {
                fragmentBookMarks.sortBookmarks(bookMarkSortType.getBookMarkComparator());
            }
        }
        changeFragment(fragmentBookMarks);
    }

    void doShowMenu() {
        // The return index is the position to restore. Cursor, selection and scroll are set on the
        // list fragment both before and after it is made the screen.
        int currentIndex = fragmentListMenu.getReturnIndex();
        Debug.println("index=", currentIndex);
        fragmentListMenu.setSelectedIndex(currentIndex);
        fragmentListMenu.setIndexCursorForced(currentIndex);
        fragmentListMenu.setIndexCursor(currentIndex);
        fragmentListMenu.forceScroll(currentIndex);
        changeFragment(fragmentListMenu);
        fragmentListMenu.setSelectedIndex(currentIndex);
        fragmentListMenu.setIndexCursorForced(currentIndex);
        fragmentListMenu.setIndexCursor(currentIndex);
        fragmentListMenu.forceScroll(currentIndex);
        Debug.println("-> index=", currentIndex);
    }

    /**
     * Rebuilds the parameters menu from stored values. The defaults are the special home name,
     * read-at-start off, type prefix on and page user settings off. The Wi-Fi rule comes from the
     * download manager and the blind-mode flag from ParametersInstance.
     */
    void doShowParametersMenu() {
        SharedPreferences sharedPreferences = getSharedPreferences("GarlezaFennec", Context.MODE_PRIVATE);
        String currentHomePageText = sharedPreferences.getString("GARLEZA_HOME_PAGE_NAME", "{<$-SPECIAL_NAME_WEB_SEARCH_CLARIA_HOME_PAGE-$>}");
        boolean readAtStart = sharedPreferences.getBoolean("GARLEZA_READ_AT_START", false);
        boolean sayTypePrefix = sharedPreferences.getBoolean("SAY_TYPE_PREFIX", true);
        boolean voxMode = ParametersInstance.BLIND_MODE(this);
        boolean showPageWithUserSettings = sharedPreferences.getBoolean("SETTINGS_PAGE_SETTINGS_ENABLE", false);
        ParametersMenu.PARAMETERS_MENU.setup(this,
        		currentHomePageText,
        		readAtStart,
        		downloadManager.getWifiRule(),
        		sayTypePrefix,
        		voxMode,
        		showPageWithUserSettings
        		);
        showMenu(ParametersMenu.PARAMETERS_MENU);
    }

    /**
     * The startup menu gets the current page's title, or its URL, as the text for setting the
     * current page as home. It gets null when no page is known.
     */
    void doShowStartupMenu() {
        SharedPreferences sharedPreferences = getSharedPreferences("GarlezaFennec", Context.MODE_PRIVATE);
        sharedPreferences.getString("GARLEZA_HOME_PAGE_NAME", "{<$-SPECIAL_NAME_WEB_SEARCH_CLARIA_HOME_PAGE-$>}");
        String currentText = null;
        if (currentTitle != null) {
            currentText = currentTitle;
        } else if (currentUrl != null) {
            currentText = currentUrl;
        }
        StartupMenu.STARTUP_MENU.setup(this, currentText);
        showMenu(StartupMenu.STARTUP_MENU);
    }

    void doShowTabs() {
        // The fragment becomes the screen before it receives the tab list.
        changeFragment(fragmentTabs);
        fragmentTabs.setTabsInformation(tabsInformation);
    }

    /**
     * The enum name is stored so that doShowBookmarks reapplies this order on every later opening.
     * The list is also sorted now and reopened in browse mode.
     */
    void doSortBookMark(BookMarkSortType bookMarkSortType) {
        SharedPreferences sharedPreferences = getSharedPreferences("GarlezaFennec", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("GARLEZA_SETTINGS_BOOKMARK_ORDER", bookMarkSortType.name());
        editor.apply();
        fragmentBookMarks.sortBookmarks(bookMarkSortType.getBookMarkComparator());
        eventManager.sendMessage(eventManager.obtainMessage(-3, Boolean.FALSE));
    }

    /**
     * The home name is read before the edit, and the new value is passed straight to setup rather
     * than read back. The choice menu is then popped, or the parameters menu shown when popMenu
     * returns false.
     */
    void doChangeReadAtStart(boolean readAtStart) {
        SharedPreferences sharedPreferences = getSharedPreferences("GarlezaFennec", Context.MODE_PRIVATE);
        String currentHomePageText = sharedPreferences.getString("GARLEZA_HOME_PAGE_NAME", "{<$-SPECIAL_NAME_WEB_SEARCH_CLARIA_HOME_PAGE-$>}");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("GARLEZA_READ_AT_START", readAtStart);
        editor.apply();
        boolean sayTypePrefix = sharedPreferences.getBoolean("SAY_TYPE_PREFIX", true);
        boolean voxMode = ParametersInstance.BLIND_MODE(this);
        boolean showPageWithUserSettings = sharedPreferences.getBoolean("SETTINGS_PAGE_SETTINGS_ENABLE", false);
        ParametersMenu.PARAMETERS_MENU.setup(this,
        		currentHomePageText,
        		readAtStart,
        		downloadManager.getWifiRule(),
        		sayTypePrefix,
        		voxMode,
        		showPageWithUserSettings
        		);
        if (!fragmentListMenu.popMenu()) {
            showMenu(ParametersMenu.PARAMETERS_MENU);
        }
    }

    /**
     * Same sequence as doChangeReadAtStart, but it stores and passes the type-prefix flag instead.
     */
    void doChangePrefixedType(boolean sayTypePrefix) {
        SharedPreferences sharedPreferences = getSharedPreferences("GarlezaFennec", Context.MODE_PRIVATE);
        String currentHomePageText = sharedPreferences.getString("GARLEZA_HOME_PAGE_NAME", "{<$-SPECIAL_NAME_WEB_SEARCH_CLARIA_HOME_PAGE-$>}");
        boolean readAtStart = sharedPreferences.getBoolean("GARLEZA_READ_AT_START", false);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("SAY_TYPE_PREFIX", sayTypePrefix);
        editor.apply();
        boolean voxMode = ParametersInstance.BLIND_MODE(this);
        boolean showPageWithUserSettings = sharedPreferences.getBoolean("SETTINGS_PAGE_SETTINGS_ENABLE", false);
        ParametersMenu.PARAMETERS_MENU.setup(this,
        		currentHomePageText,
        		readAtStart,
        		downloadManager.getWifiRule(),
        		sayTypePrefix,
        		voxMode,
        		showPageWithUserSettings
        		);
        if (!fragmentListMenu.popMenu()) {
            showMenu(ParametersMenu.PARAMETERS_MENU);
        }
    }

    /**
     * Stores the flag and refreshes the parameters menu contents. Unlike the two methods above, it
     * neither pops nor shows a menu.
     */
    void setShowPageWithUserSettings(boolean showPageWithUserSettings) {
        SharedPreferences sharedPreferences = getSharedPreferences("GarlezaFennec", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("SETTINGS_PAGE_SETTINGS_ENABLE", showPageWithUserSettings);
        editor.apply();
        String currentHomePageText = sharedPreferences.getString("GARLEZA_HOME_PAGE_NAME", "{<$-SPECIAL_NAME_WEB_SEARCH_CLARIA_HOME_PAGE-$>}");
        boolean readAtStart = sharedPreferences.getBoolean("GARLEZA_READ_AT_START", false);
        boolean sayTypePrefix = sharedPreferences.getBoolean("SAY_TYPE_PREFIX", true);
        boolean voxMode = ParametersInstance.BLIND_MODE(this);
        ParametersMenu.PARAMETERS_MENU.setup(this,
        		currentHomePageText,
        		readAtStart,
        		downloadManager.getWifiRule(),
        		sayTypePrefix,
        		voxMode,
        		showPageWithUserSettings
        		);
    }

    /**
     * Pushing the main menu first empties the menu stack, so it always becomes the root.
     * currentMenu is updated for back handling, and -1 redraws the list. Before
     * initializeContentFragments has run, fragmentListMenu is null and the call does nothing.
     */
    void showMenu(Menu currentMenu) {
        if (fragmentListMenu != null) {
            if (currentMenu == MainMenu.MAIN_MENU)  {
                fragmentListMenu.clearMenuStack();
            }
            eventManager.setCurrentMenu(currentMenu);
            fragmentListMenu.pushMenu(currentMenu);
            eventManager.sendMessage(eventManager.obtainMessage(-1));
        }
    }

    /**
     * A null tab, as when no tab is selected, leaves the screen unchanged.
     */
    void showTabHistory(TabInformation tabInformation) {
        if (tabInformation != null) {
        	fragmentTabHistory.initialize(tabInformation);
        	changeFragment(fragmentTabHistory);
        }
    }

	/**
	 * The download entries are removed, a spoken confirmation is given, and the downloads menu is
	 * popped. Posting -9 then shows the downloads list again.
	 */
	void doHideAllDownloads() {
	    fragmentBrowserDownload.removeAllDownload();
	    speak(getResources().getString(R.string.garlezaBrowserDownloadDoneHideAll));
	    fragmentListMenu.popMenu();
	    eventManager.sendMessage(eventManager.obtainMessage(-9));
	}

	void doCancelAllDownloads() {
	    fragmentBrowserDownload.cancelAllDownload();
	    speak(getResources().getString(R.string.garlezaBrowserDownloadDoneCancelAll));
	    fragmentListMenu.popMenu();
	    eventManager.sendMessage(eventManager.obtainMessage(-9));
	}

	/**
	 * Used by both download confirmations for a no answer: the menu is popped and the list shown
	 * again with nothing changed.
	 */
	void doNothingOnDownloads() {
	    fragmentListMenu.popMenu();
	    eventManager.sendMessage(eventManager.obtainMessage(-9));
	}

	/**
	 * Only asks. The work happens in the listener once the user answers, as with
	 * cancelAllDownloads below.
	 */
	void hideAllDownloads() {
	    String question = getResources().getString(R.string.garlezaBrowserDownloadConfirmHideAll);
	    showYesNoDialog(question, hideAllDownloadsYesNoListener);
	}

	void cancelAllDownloads() {
	    String question = getResources().getString(R.string.garlezaBrowserDownloadConfirmCancelAll);
	    showYesNoDialog(question, cancelAllDownloadsYesNoListener);
	}

	// ------------------------- CALLBACKS --------------------

	@Override
	protected void onDestroy() {
        // Releases in this order: the bookmark store, the download fragment, this activity's Wi-Fi
        // rule listener registered in onCreate, then the download manager.
        fragmentBookMarks.closeBookMark();
        fragmentBrowserDownload.destroy();
        downloadManager.unregisterWifiRuleChangeListener(this);
        downloadManager.exitFromManager();
		super.onDestroy();
	}

	/**
	 * Page fields are cleared first, so a missing tab list, selected tab or page leaves them null.
	 * The main menu is then refreshed with two flags: a page exists, and at least one tab exists.
	 * For example, tabs with a selected tab that has no page give updateMainMenu(false, true).
	 */
	private void loadTabs() {
	    currentUrl = null;
	    currentTitle = null;
	    tabsInformation = TabsInformation.loadTabs(this);
	    if (tabsInformation != null) {
	        TabInformation tabSelected = tabsInformation.getSelectedTab();
	        if (tabSelected != null) {
	            final PageInformation currentPage = tabSelected.getSelectedPage();
	            if (currentPage != null) {
	                currentUrl = currentPage.getKeyUrl();
	                currentTitle = currentPage.getKeyTitle();
	            }
	        }
	    }
        MainMenu.MAIN_MENU.updateMainMenu((currentUrl != null), ((tabsInformation != null) && (!tabsInformation.isEmpty())));
	}

	/**
	 * Listeners are created once and reused for every question of their kind.
	 */
	private final AllowRoamingYesNoListener allowRoamingYesNoListener = new AllowRoamingYesNoListener();

	private final HideAllDownloadsYesNoListener hideAllDownloadsYesNoListener = new HideAllDownloadsYesNoListener();

	private final CancelAllDownloadsYesNoListener cancelAllDownloadsYesNoListener = new CancelAllDownloadsYesNoListener();

    /**
     * Both launch helpers answer as if the address editor had returned the URL. Here the final
     * true selects the new-tab form.
     */
    private void launchInNewTab(String url) {
        CommunicationHelper.sendEditTextResponse(this, tabsInformation, SHOW_EDIT_TEXT_PARAMETER_TYPE_ADDRESS, url, true);
    }

    private void launchInCurrentTab(String url) {
        CommunicationHelper.sendEditTextResponse(this, tabsInformation, SHOW_EDIT_TEXT_PARAMETER_TYPE_ADDRESS, url);
    }

    /**
     * Shows the text as a plain text dialog, with id 0 and an empty value, pushed over the current
     * screen.
     */
    public void showText(int resources) {
        showText(getString(resources));
    }

    public void showText(String textToShow) {
        eventManager.sendMessage(eventManager.obtainMessage(MESSAGE_DIALOG, new DialogInformation(DIALOG_TYPE_TEXT, 0, textToShow, "")));
    }

    /**
     * After a back press, once the browser has been used, the browser is asked to exit and this
     * activity stays. Otherwise LAST_IS_UI is written with commit, which saves synchronously
     * before finish. An activity set in the browser preferences is started if possible, otherwise
     * a launcher component; when the UtilityBox check is true, a second component is tried if the
     * first is missing.
     */
    void exitApplication() {
        Debug.println("this.fromBack=", fromBack);
        if (fromBack && CommunicationHelper.hasBrowsedAtLeastOneTime()) {
            Debug.println("Say goodbye to friend");
            lastIsUI = true;
            CommunicationHelper.sendExit(this, tabsInformation);
            lastIsUI = true;
        } else {
            Debug.println("Store last UI");
            SharedPreferences sharedPreferences = getSharedPreferences("GarlezaFennec", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("LAST_IS_UI", lastIsUI);
            editor.commit();
            Debug.println("finish/close activity");
            if (!BrowserPreferencesAccessor.BROWSER_PREFERENCES_ACCESSOR.callActivity(this)) {
                if (UtilityBox.isClariaZoomPlaystore(this)) {
                    if (!launchHome(new ComponentName("com.garleza.main", "com.garleza.launcher.GarlezaLauncher"))) {
                        launchHome(new ComponentName("com.garleza.main", "com.garleza.launcher.GarlezaHome"));
                    }
                } else {
                    launchHome(new ComponentName("com.garleza.launcher", "com.garleza.launcher.GarlezaLauncher"));
                }
            }
            finish();
        }
    }

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target forward instead of
     * stacking a new one. It returns false only when the component cannot be found, which lets the
     * caller try another.
     */
    private boolean launchHome(ComponentName componentName) {
        boolean result = false;
        try {
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException ignore) {
        }
        return result;
    }

	@Override
	protected void onNewIntent(Intent intent) {
	    lastIsUI = true;
	    Debug.printIntent(intent, "COUCOU");
	    final String action = intent.getAction();
	    fromBack = false;
	    // Opens the data URI in a new tab. With no data, only the menu is prepared.
	    if (Intent.ACTION_VIEW.equals(action)) {
	        Debug.println("From external !");
	        this.eventManager.setFromMenu(false);
	        loadTabs();
	        if (intent.getData() != null) {
	            String url = intent.getData().toString();
	            Debug.println("url=", url);
	            launchInNewTab(url);
	        }
	    } else if ("com.garleza.action.LAUNCH_BROWSER".equals(action)) {
	        this.eventManager.setFromMenu(false);
	        loadTabs();
	        String url = intent.getStringExtra("com.garleza.extra.URL");
	        Debug.println("From Vox/Zoom : ", url);
	        if (url != null) {
	        	launchInNewTab(url);
	        } else {
	            SharedPreferences sharedPreferences = getSharedPreferences("GarlezaFennec", Context.MODE_PRIVATE);
	            Debug.println("sharedPreferences.getBoolean(\"LAST_IS_UI\", true)=", sharedPreferences.getBoolean("LAST_IS_UI", true));
	            if (!sharedPreferences.getBoolean("LAST_IS_UI", true)) {
	                lastIsUI = false;
	                CommunicationHelper.justReturnToBrowser(this, tabsInformation);
	            }
	        }
	    } else if ("org.mozilla.gecko.LOAD".equals(action)) {
	        this.eventManager.setFromMenu(false);
	        loadTabs();
	        if (intent.getData() != null) {
	            String url = intent.getData().toString();
	            launchInCurrentTab(url);
	        }

	    } else if (Intent.ACTION_MAIN.equals(action)) {
	        this.eventManager.setFromMenu(false);
	        loadTabs();
	        SharedPreferences sharedPreferences = getSharedPreferences("GarlezaFennec", Context.MODE_PRIVATE);
	        Debug.println("sharedPreferences.getBoolean(\"LAST_IS_UI\", true)=", sharedPreferences.getBoolean("LAST_IS_UI", true));
	        // Returns to the browser only when it was last shown and at least one tab exists.
	        // Otherwise the screen set up during creation stays.
	        if (!sharedPreferences.getBoolean("LAST_IS_UI", true) && !(tabsInformation.isEmpty())) {
	            lastIsUI = false;
	            CommunicationHelper.justReturnToBrowser(this, tabsInformation);
	        }
	    } else {
	        this.eventManager.setFromMenu(true);
	        int message = intent.getIntExtra("MESSAGE", -1);
	        // The browser's own tab list replaces the one loaded from storage.
	        tabsInformation = intent.getParcelableExtra("TABS");
	        Debug.println("message=", message, " | MESSAGE_EXIT=", MESSAGE_EXIT);
	        // fromBack was reset above, so exitApplication takes its finish branch here and stores
	        // LAST_IS_UI as false. The next plain launch therefore goes back to the browser if
	        // tabs exist.
	        if (message == MESSAGE_EXIT) {
	            lastIsUI = false;
	            Debug.printWarning("Will exit !");
		        this.eventManager.setFromMenu(false);
	            exitApplication();
	        } else {
	            if (message == MESSAGE_SHOW_EDIT_TEXT) {
					eventManager.sendMessage(eventManager.obtainMessage(
							MESSAGE_SHOW_EDIT_TEXT, new Pair<Integer, String>(Integer.valueOf(intent.getIntExtra("TYPE", SHOW_EDIT_TEXT_PARAMETER_TYPE_AREA)),
	                                                                          intent.getStringExtra("INITIAL_TEXT"))));
	            } else if (message == MESSAGE_SHOW_MAIN_MENU) {
	                // The browser sends the page title and URL, and the main menu flags are
	                // rebuilt from them before it is shown.
	                currentTitle = intent.getStringExtra("CURRENT_TITLE");
	                currentUrl = intent.getStringExtra("CURRENT_URL");
	                MainMenu.MAIN_MENU.updateMainMenu(currentUrl != null, ((tabsInformation != null) && (!tabsInformation.isEmpty())));
	                showMenu(MainMenu.MAIN_MENU);
	            } else if (message == MESSAGE_SHOW_TEXT) {
					eventManager.sendMessage(eventManager.obtainMessage(MESSAGE_SHOW_TEXT, intent.getParcelableExtra("PAGE_TEXT")));
	            } else if (message == MESSAGE_SHOW_TABS_LIST) {
	                currentTitle = intent.getStringExtra("CURRENT_TITLE");
	                currentUrl = intent.getStringExtra("CURRENT_URL");
					eventManager.sendMessage(eventManager.obtainMessage(-2));
	            } else if (message == MESSAGE_DIALOG) {
	                // Missing extras default to -1. Toast, alert and confirm become a pushed text
	                // dialog, prompt becomes an editor, and any other type is dropped.
	                int type = intent.getIntExtra("TYPE", -1);
	                int id = intent.getIntExtra("ID", -1);
	                String text = intent.getStringExtra("TEXT");
	                String value = intent.getStringExtra("VALUE");
	                if ((type == DIALOG_TYPE_TOAST) || (type == DIALOG_TYPE_ALERT) || (type == DIALOG_TYPE_CONFIRM)) {
						eventManager.sendMessage(eventManager.obtainMessage(MESSAGE_DIALOG, new DialogInformation(type, id, text, value)));
	                } else if (type == DIALOG_TYPE_PROMPT) {
	                	eventManager.sendMessage(eventManager.obtainMessage(DIALOG_TYPE_PROMPT, new DialogInformation(type, id, text, value)));
	                }
	            } else if (message == MESSAGE_CHOOSE_CATEGORY) {
	                String url = intent.getStringExtra("URL");
	                // The categories are read from the "CATEGORIES_LIST" parcelable extra as an
	                // array typed by the given class.
	                GarlezaDownloadCategory[] categoryArray = UtilityBox.getPracelableExtra(GarlezaDownloadCategory.class, intent, "CATEGORIES_LIST");
					eventManager.sendMessage(eventManager.obtainMessage(MESSAGE_CHOOSE_CATEGORY, new Pair<String, GarlezaDownloadCategory[]>(url, categoryArray)));
	            } else if (message == MESSAGE_GENERIC_PROMPT) {
					eventManager.sendMessage(eventManager.obtainMessage(MESSAGE_GENERIC_PROMPT, intent.getStringExtra("GENRIC_PROMPT_MESSAGE")));
	            } else if (message == MESSAGE_BACK) {
	                // A browser back ends at the main menu. fromBack makes a later exit ask the
	                // browser to exit, and fromMenu false makes back from that menu exit the app.
	                fromBack = true;
	                this.eventManager.setFromMenu(false);
	                returnToMainMenu();
	            } else if (message == MESSAGE_ALERT_NETWORK) {
	                // valueOf needs the extra to be present and to hold a valid constant name.
	                // Only NOT_AVAILABLE and ROAMING cause any action.
	                NetworkStatus networkStatus = NetworkStatus.valueOf(intent.getStringExtra("NETWORK_STATUS"));
	                switch (networkStatus) {
	                case NOT_AVAILABLE:
	                    showText(R.string.garlezaBrowserNetworkIssueNoNetwork);
	                    break;

	                case ROAMING:
	                    askForAllowRoaming();
	                    break;

	                default:
	                    break;
	                }
	            } else if (message == Integer.MIN_VALUE) {
	                // This code only hands control straight back to the browser.
	                lastIsUI = false;
	                CommunicationHelper.justReturnToBrowser(this, tabsInformation);
	            } else {
			        // Unknown codes, including the -1 default for a missing "MESSAGE" extra, end
			        // with fromMenu false.
			        this.eventManager.setFromMenu(false);
	            }
	            // Only non-exit browser messages reach the base class.
	            super.onNewIntent(intent);
	        }
	    }
	}

	private void askForAllowRoaming() {
		String question = getResources().getString(R.string.garlezaBrowserNetworkIssueRoaming);
		showYesNoDialog(question, allowRoamingYesNoListener);
	}

	void allowRoaming() {
        // Both roaming answers leave this UI and let the browser resume; only yes adds the
        // permission.
        CommunicationHelper.sendAllowRoaming(this, tabsInformation);
	}

	void rejectRoaming() {
        CommunicationHelper.justReturnToBrowser(this, tabsInformation);
	}

    @Override
    protected void onPause() {
    	// Records whether this menu UI was the last one shown, so the next plain launch jumps back
    	// to the browser only when control had been handed to it.
    	Debug.println("BROWSER");
        SharedPreferences sharedPreferences = getSharedPreferences("GarlezaFennec", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("LAST_IS_UI", lastIsUI);
        editor.commit();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    	Debug.println("BROWSER");
    }

    /**
     * The typed address is stored as both the URL and the display name of the home page. -6 then
     * reopens the startup menu.
     */
    public  void addressTypedForHome(String address) {
        SharedPreferences sharedPreferences = getSharedPreferences("GarlezaFennec", Context.MODE_PRIVATE);
        // A cancelled editor (null address) keeps the start page as it was.
        if (address != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("GARLEZA_HOME_PAGE", address);
            editor.putString("GARLEZA_HOME_PAGE_NAME", address);
            editor.apply();
        }
    	eventManager.sendMessage(eventManager.obtainMessage(-6));
    }

    /**
     * Stores the bookmark's URL and uses its title as the home name. It refreshes the startup and
     * parameters menus so they show the new home without rereading it. It then pops the menu,
     * falling back to -6 for the startup menu, and posts -1 to redraw; messages run in the order
     * posted.
     */
    public void bookmarkSelectedForHome(BookMark bookMark) {
        SharedPreferences sharedPreferences = getSharedPreferences("GarlezaFennec", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("GARLEZA_HOME_PAGE", bookMark.getUrl());
        editor.putString("GARLEZA_HOME_PAGE_NAME", bookMark.getTitle());
        editor.apply();
        String currentText = null;
        if (currentTitle != null) {
            currentText = currentTitle;
        } else if (currentUrl != null) {
            currentText = currentUrl;
        }
        StartupMenu.STARTUP_MENU.setup(this, currentText);
        String currentHomePageText = bookMark.getTitle();
        boolean readAtStart = sharedPreferences.getBoolean("GARLEZA_READ_AT_START", false);
        boolean sayTypePrefix = sharedPreferences.getBoolean("SAY_TYPE_PREFIX", true);
        boolean voxMode = ParametersInstance.BLIND_MODE(this);
        boolean showPageWithUserSettings = sharedPreferences.getBoolean("SETTINGS_PAGE_SETTINGS_ENABLE", false);
        ParametersMenu.PARAMETERS_MENU.setup(this,
        		currentHomePageText,
        		readAtStart,
        		downloadManager.getWifiRule(),
        		sayTypePrefix,
        		voxMode,
        		showPageWithUserSettings
        		);
        if (!fragmentListMenu.popMenu()) {
	    	eventManager.sendMessage(eventManager.obtainMessage(-6));
        }
    	eventManager.sendMessage(eventManager.obtainMessage(-1));
    }

    /**
     * Leaves home-page selection without saving anything, with the same pop-or-startup-menu step
     * and redraw as bookmarkSelectedForHome.
     */
    public void returnChooseHomePage() {
        if (!fragmentListMenu.popMenu()) {
	    	eventManager.sendMessage(eventManager.obtainMessage(-6));
        }
    	eventManager.sendMessage(eventManager.obtainMessage(-1));
    }

	/**
	 * Clears the stack so the fragment becomes the new base screen and earlier overlays cannot be
	 * popped back into view.
	 */
	public void changeFragment(FragmentSkeleton fragmentSkeleton) {
        stackFragments.clear();
        pushFragment(fragmentSkeleton);
    }

    public void doAddBookMark() {
        // Without a URL nothing is added, but the list is still reopened. The title may be null
        // here.
        if (currentUrl != null) {
            fragmentBookMarks.addBookMark(currentTitle, currentUrl);
        }
        eventManager.sendMessage(eventManager.obtainMessage(-3, Boolean.FALSE));
    }

    public TabsInformation getTabsInformation() {
        return tabsInformation;
    }

	/**
	 * The list fragment starts with the main menu as root and reports choices to eventManager.
	 * That handler must already exist, which is why onCreate builds it first.
	 */
	@Override
	public void initializeContentFragments() {
		// Define the main menu
        fragmentListMenu = new FragmentListMenu(this, MainMenu.MAIN_MENU);
		eventManager.setCurrentMenu(MainMenu.MAIN_MENU);
        fragmentListMenu.setLetNoExitFragment(false);
        fragmentListMenu.setTitle(-2, true);
        fragmentListMenu.registerFragmentListMenuListener(eventManager);
        fragmentListMenu.setDefaultAutoFillNumber(this);

		this.setupFragments(fragmentListMenu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		eventManager = new EventManager();
		super.onCreate(savedInstanceState);
	    loadTabs();
	    fragmentTabs = new FragmentTabs(this);
	    fragmentBookMarks = new FragmentBookMarks(this);
	    fragmentCategories = new FragmentCategories(this);
	    fragmentTabHistory = new FragmentTabHistory(this);
	    fragmentShortCuts = new FragmentShortCuts(this);
	    fragmentBrowserDownload = new FragmentBrowserDownload(this);
	    downloadManager = GarlezaDownloadManager.obtainGarlezaDownloadManager(this);
        downloadManager.registerWifiRuleChangeListener(this);

	    onNewIntent(getIntent());
	}

	/**
	 * With an empty stack the main menu is shown. Otherwise the top is popped and the entry
	 * beneath is shown; popping the last entry leaves the current screen in place.
	 */
	public void popFragement() {
	    if (stackFragments.isEmpty()) {
	        returnToMainMenu();
	    } else {
	        stackFragments.pop();
	        if (!stackFragments.isEmpty()) {
	            FragmentSkeleton top = stackFragments.peek();
	            setFragment(top);
	        }
	    }
	}

	public void pushFragment(FragmentSkeleton fragment) {
	    stackFragments.push(fragment);
        setFragment(fragment);
	}

	/**
	 * Drops every stacked menu and refreshes the main menu flags from the current page and tabs
	 * before showing it.
	 */
	public void returnToMainMenu() {
	    if (fragmentListMenu != null) {
	    	fragmentListMenu.clearMenuStack();
            MainMenu.MAIN_MENU.updateMainMenu(currentUrl != null, ((tabsInformation != null) && (!tabsInformation.isEmpty())));
            showMenu(MainMenu.MAIN_MENU);
	    }
	}

    // Callback from prompt
	public void sendPromptAnswer(JSONObject jsonAnswer) {
        // The answer is sent as a JSON string, and control passes to the browser.
        lastIsUI = false;
        CommunicationHelper.sendPromptAnswer(this, tabsInformation, jsonAnswer.toString());
	}

	public void showBookMarkMenu(BookMark bookMark) {
	    // Remembers the bookmark for doShowBookMarkMenu and doRemoveBookMark, then opens the
	    // bookmark menu through -4.
	    this.bookMark = bookMark;
		eventManager.sendMessage(eventManager.obtainMessage(-4));
	}

    public void showMenuTab(int tabIndex) {
        // TabMenu keeps the tab chosen by index, so doMenuCloseTab and doMenuAddToBookmarks later
        // act on it. Nothing happens without a tab list.
        if (tabsInformation != null) {
            TabInformation selectedTabInformation = tabsInformation.getTab(tabIndex);
            TabMenu.TAB_MENU.updateTabMenu(selectedTabInformation, this);
            eventManager.sendMessage(eventManager.obtainMessage(-7));
        }
    }

    public void showDownloadsMenu() {
        eventManager.sendMessage(eventManager.obtainMessage(-10));
    }

	public void showPrompt(String message) {
	    // Each call builds a new prompt fragment and pushes it over the current screen.
	    Prompt prompt = new Prompt(message);
        FragmentPrompt fragmentPrompt = new FragmentPrompt(this, prompt);
        pushFragment(fragmentPrompt);
    }

	@Override
	public void wifiRuleChoose(GarlezaDownloadWifiRule garlezaDownloadWifiRule) {
        SharedPreferences sharedPreferences = getSharedPreferences("GarlezaFennec", Context.MODE_PRIVATE);
        String currentHomePageText = sharedPreferences.getString("GARLEZA_HOME_PAGE_NAME", "{<$-SPECIAL_NAME_WEB_SEARCH_CLARIA_HOME_PAGE-$>}");
        boolean readAtStart = sharedPreferences.getBoolean("GARLEZA_READ_AT_START", false);
        boolean sayTypePrefix = sharedPreferences.getBoolean("SAY_TYPE_PREFIX", true);
        boolean voxMode = ParametersInstance.BLIND_MODE(this);
        boolean showPageWithUserSettings = sharedPreferences.getBoolean("SETTINGS_PAGE_SETTINGS_ENABLE", false);
        ParametersMenu.PARAMETERS_MENU.setup(this,
        		currentHomePageText,
        		readAtStart,
        		garlezaDownloadWifiRule,
        		sayTypePrefix,
        		voxMode,
        		showPageWithUserSettings
        		);
	}

	@Override
	public String getTrackedAppName() {
		return "Browser";
	}

    public void speak(String message) {
		// Speech goes through the list fragment's audio task, with the code 52 passed as is.
		fragmentListMenu.launchAudioTask(52, message);
    }

    public void searchInNewTab() {
        eventManager.sendMessage(eventManager.obtainMessage(42));
    }

	@Override
	public int handleLongKeyEvent(FragmentScreenType fragmentScreenType,
			FragmentKeyboard.KeyboardEventEnum type, int index) {
		if (type == FragmentKeyboard.KeyboardEventEnum.NO) {
			Debug.println("EXIT : this.eventManager.isFromMenu()=", this.eventManager.isFromMenu());
			if (this.eventManager.isFromMenu()) {
				Debug.println("EXIT : sendExit");
                lastIsUI = true;
                CommunicationHelper.sendExit(this, tabsInformation);
                lastIsUI = true;
			} else {
				Debug.println("EXIT : exitApplication");
				this.exitApplication();
			}
		}
		return super.handleLongKeyEvent(fragmentScreenType, type, index);
	}

	/**
	 * Rebuilds the parameters menu from stored values. It then replaces the list's menu with
	 * setMenu instead of pushing it, so the menu stack is left as it was, and posts -1 to redraw.
	 */
	public void showParatemetrsMenu() {
	    int index = ParametersMenu.PARAMETERS_MENU.getReturnIndex();
	    Debug.println("return index = ", index);
        SharedPreferences sharedPreferences = getSharedPreferences("GarlezaFennec", Context.MODE_PRIVATE);
        String currentHomePageText = sharedPreferences.getString("GARLEZA_HOME_PAGE_NAME", "{<$-SPECIAL_NAME_WEB_SEARCH_CLARIA_HOME_PAGE-$>}");
        boolean readAtStart = sharedPreferences.getBoolean("GARLEZA_READ_AT_START", false);
        boolean sayTypePrefix = sharedPreferences.getBoolean("SAY_TYPE_PREFIX", true);
        boolean voxMode = ParametersInstance.BLIND_MODE(this);
        boolean showPageWithUserSettings = sharedPreferences.getBoolean("SETTINGS_PAGE_SETTINGS_ENABLE", false);
        ParametersMenu.PARAMETERS_MENU.setup(this,
        		currentHomePageText,
        		readAtStart,
        		downloadManager.getWifiRule(),
        		sayTypePrefix,
        		voxMode,
        		showPageWithUserSettings
        		);
        eventManager.setCurrentMenu(ParametersMenu.PARAMETERS_MENU);
        fragmentListMenu.setMenu(ParametersMenu.PARAMETERS_MENU);
        eventManager.sendMessage(eventManager.obtainMessage(-1));
	}

	/**
	 * Posts the question with its listener. handleMessage pushes a yes/no text view, whose answer
	 * reaches the listener.
	 */
	public void showYesNoDialog(String question, GarlezaYesNoListener garlezaYesNoListener) {
        eventManager.sendMessage(eventManager.obtainMessage(MESSAGE_YES_NO, new Pair<String, GarlezaYesNoListener>(question, garlezaYesNoListener)));
	}

    /**
     * Holds a browser dialog request. type selects the screen, dialogID is passed to the dialog,
     * and value is only read for prompts.
     */
    class DialogInformation {
        final int type;
        final int dialogID;
        final String text;
        final String value;
        public DialogInformation(int type, int dialogID, String text, String value) {
            this.type = type;
            this.dialogID = dialogID;
            this.text = text;
            this.value = value;
        }
    }

}
