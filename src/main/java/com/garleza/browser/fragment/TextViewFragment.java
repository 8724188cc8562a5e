/*
 * Shows one of four kinds of content on a single shared scrolling text screen: text extracted from
 * a web page, a browser dialog message, a download question for a URL, or a yes/no question. Each
 * initialize method resets the mode fields and goes through setPageText or setDialog. These store
 * the title and text in pending fields so onCreateView can apply them once the view exists. For
 * page text with a cursor, afterTextChanged runs several passes: it shows the text up to the
 * cursor, measures its lines, shows the full text, and then scrolls back to the measured line. YES
 * and NO keys close the screen and pass the answer to the listener or the browser.
 */
package com.garleza.browser.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.browser.R;
import com.garleza.browser.GarlezaBrowserManagerActivity;
import com.garleza.browser.GarlezaConstants;
import com.garleza.browser.utilities.CommunicationHelper;
import com.garleza.browser.utilities.PageText;
import com.garleza.browser.utilities.PageTextClickableTextPartBuilder;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.downloadmanager.GarlezaDownloadCategory;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.ui.clickable.ClickableTextPartBuilderListener;
import com.garleza.ui.clickable.ClickableTextPartListener;
import com.garleza.ui.clickable.ClickableTextPartType;
import com.garleza.utilities.Debug;
import com.garleza.utilities.UtilityBox;
import com.garleza.utilities.thread.ThreadManager;
import com.garleza.utilities.thread.ThreadedSimpleTask;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class TextViewFragment extends FragmentScreenScrollTextView implements TextWatcher, GarlezaConstants {
	
	/**
	 * Single shared instance; because it is reused, every initialize method overwrites mode fields
	 * such as dialogType and url left by the previous use.
	 */
	public static final TextViewFragment TEXT_VIEW_FRAGMENT = new TextViewFragment();
	
	GarlezaBrowserManagerActivity garlezaBrowserManagerActivity;
	
	private PageText pageText;
	
	private GarlezaYesNoListener garlezaYesNoListener;
	
	/**
	 * Line that the full text is scrolled to once it is shown; -1 means it has not been measured
	 * yet.
	 */
	private int lineToScroll;
	
	/**
	 * -1 for page text, otherwise one of the DIALOG_TYPE constants; afterTextChanged and
	 * handleKeyEvent pick their behaviour from it.
	 */
	private int dialogType;

	private int dialogId;
	
	private String url;
	
	/**
	 * Full text that is spoken and shown after the cursor pass; null for dialogs, so onClick
	 * replays nothing then.
	 */
	private String textToSpeak;
	
	private final LinkManager linkManager = new LinkManager();
	
	private final ReinjectText reinjectText = new ReinjectText();
	
	private final TaskScroll taskScroll = new TaskScroll();
	
	/**
	 * Pending title and text, kept until the view exists; defineText also updates futureText,
	 * which afterTextChanged compares against textToSpeak.
	 */
	private String futureTitle;

	private String futureText;
	
	/**
	 * False until onCreateView has applied the pending title and text; while false, the setters
	 * only store values.
	 */
	private boolean created = false;
	
	/**
	 * Last yes/no state pushed to the keyboard, so the keyboard is relaunched only when the state
	 * changes.
	 */
	private boolean yesNo = false;
	
	private final PageTextClickableTextPartBuilder pageTextClickableTextPartBuilder = new PageTextClickableTextPartBuilder(linkManager);
	
	
	private TextViewFragment() {
		super(-2);
		setClickableTextPartBuilder(pageTextClickableTextPartBuilder);
	}
	
	public void initializeTextViewFragment(GarlezaBrowserManagerActivity garlezaBrowserManagerActivity,
			PageText pageText) {
		this.garlezaBrowserManagerActivity = garlezaBrowserManagerActivity;
		pageTextClickableTextPartBuilder.setPageText(pageText);
		// Blind mode drops the builder so no link spans are made; otherwise the shared builder is
		// reattached, undoing an earlier blind-mode call.
		if (garlezaBrowserManagerActivity.isBlindMode) {
			// Not clickable text if blind mode is on
			setClickableTextPartBuilder(null);
		} else {
			setClickableTextPartBuilder(pageTextClickableTextPartBuilder);
		}
		setPageText(pageText);
	}
	
	public void initializeTextViewFragmentDialog(GarlezaBrowserManagerActivity garlezaBrowserManagerActivity,
			int dialogType, int dialogId, String dialogMessage) {
		this.garlezaBrowserManagerActivity = garlezaBrowserManagerActivity;
		// Dialog text has no page text for the builder to work with.
		pageTextClickableTextPartBuilder.setPageText(null);
		if (garlezaBrowserManagerActivity.isBlindMode) {
			// Not clickable text if blind mode is on
			setClickableTextPartBuilder(null);
		} else {
			setClickableTextPartBuilder(pageTextClickableTextPartBuilder);
		}
		setDialog(garlezaBrowserManagerActivity, dialogType, dialogId, dialogMessage);
	}

	
	public void initializeTextViewFragmentDownload(GarlezaBrowserManagerActivity garlezaBrowserManagerActivity,
			String url) {
		this.garlezaBrowserManagerActivity = garlezaBrowserManagerActivity;
		// Kept for handleKeyEvent, which sends it to download on YES.
		this.url = url;
		pageTextClickableTextPartBuilder.setPageText(null);
		String message = this.url;		
		// Only the last path segment is shown, e.g. "docs/files/report.pdf" becomes "report.pdf";
		// with no slash the whole URL stays. This initializer leaves the clickable builder as the
		// previous call set it.
		int index = message.lastIndexOf('/');
		if (index >= 0) {
			message = message.substring(index + 1);
		}
		setDialog(this.garlezaBrowserManagerActivity, GarlezaConstants.DIALOG_TYPE_URL, 0, message);
	}

	public void initializeTextViewFragmentYesNo(GarlezaBrowserManagerActivity garlezaBrowserManagerActivity,
			GarlezaYesNoListener garlezaYesNoListener, String question) {
		this.garlezaBrowserManagerActivity = garlezaBrowserManagerActivity;
		// Called once on YES or NO and then cleared in handleKeyEvent.
		this.garlezaYesNoListener = garlezaYesNoListener;
		setDialog(this.garlezaBrowserManagerActivity, GarlezaConstants.DIALOG_TYPE_YES_NO, 0, question);
	}

	private void setPageText(PageText pageText) {
		// -1 marks page-text mode: no yes/no keyboard, and YES or NO only returns to the browser.
		dialogType = -1;
		dialogId = -1;
		setTitleInternal(garlezaBrowserManagerActivity.getResources().getString(R.string.garlezaExtractedTextTitle));
		this.pageText = pageText;
		// pageText must not be null here; its full text is kept for the later full pass.
		textToSpeak = this.pageText.getText();
		lineToScroll = -1;
		String text = pageText.getText();
		Debug.println("PageText : ", text);
		if (text!=null && text.length()>0) {
			int cursor = pageText.getCursor();
			Debug.println("PageText : cursor=", cursor);
			// With a cursor, only the text before it is shown first so its line count can be
			// measured, and the limit confines links to that part; Math.max keeps one character
			// when the cursor is 0, e.g. text.substring(0, 1).
			if (cursor>=0) {
				pageTextClickableTextPartBuilder.setLimit(cursor);
				setTextInternal(text.substring(0, Math.max(cursor, 1)));
			} else {
				// No cursor: show the whole text directly
				this.pageText = null;
				setTextInternal(text);
			}
		} else {
			// Null or empty text still goes through setTextInternal so text from the previous use
			// is replaced.
			setTextInternal("");
		}
	}
	
	private void setDialog(GarlezaBrowserManagerActivity garlezaBrowserManagerActivity,
			int dialogType, int dialogId, String dialogMessage) {
		String text = dialogMessage;
		
		this.pageText = null;
		textToSpeak = null;
		this.dialogType = dialogType;
		this.dialogId = dialogId;
		Resources resources = garlezaBrowserManagerActivity.getResources();
		// Title per dialog type; a type matching none of these branches leaves the previous title
		// in place.
		if (dialogType==DIALOG_TYPE_TOAST) {			
			setTitleInternal(resources.getString(R.string.dialogMessageTypeToast));
		} else if (dialogType==DIALOG_TYPE_ALERT) {			
			setTitleInternal(resources.getString(R.string.dialogMessageTypeAlert));			
		} else if (dialogType==DIALOG_TYPE_CONFIRM) {			
			setTitleInternal(resources.getString(R.string.dialogMessageTypeConfirm));
		} else if (dialogType==DIALOG_TYPE_URL) {
			setTitleInternal("");
			// Download dialogs replace the message with the formatted question built from the file
			// name.
			text = resources.getString(R.string.garlezaDownloadQuestion, dialogMessage);
		} else if (dialogType==DIALOG_TYPE_YES_NO || dialogType==DIALOG_TYPE_TEXT) {
			setTitleInternal("");
		}
		setTextInternal(text);
	}
	
	private void setTextInternal(String text) {
		// Always stored so that onCreateView can apply it if the view is not built yet.
		futureText = text;
		Debug.println("PageText setTextInternal : created=", created);
		if (created) {
			defineText(text);
		}
	}
	
	private void defineText(String text) {
		futureText = text;		
		// Shows the text and queues it for audio in one step; setting content fires
		// afterTextChanged, which may call defineText again.
		setTextContent(text, text, UtilityBox.READ_MODE.PARAGRAPH);
		launchAudioTask(52,
				text, Boolean.valueOf(true));
	}
	
	private void setTitleInternal(String title) {
		futureTitle = title;
		if (created) {
			if (title != null) {
				setTitle(title, true);
			} else {
				// With no title string, the integer overload is used with -2, as in onCreateView.
				setTitle(-2, true);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Added before the pending text is applied so this first defineText fires afterTextChanged
		// and starts the page-text passes.
		scrollContentView.addTextChangedListener(this);
		if (futureTitle!=null) {
			setTitle(futureTitle, true);
		} else {
			setTitle(-2, true);
		}
		if (futureText!=null) {
			defineText(futureText);
		}
		// Set only after the pending values are applied; setters called earlier only stored them.
		created = true;
		return view;
	}
	
	@Override
	public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
		// Offers both the text view keyboard and the yes/no keyboard; setYesNo relaunches the
		// keyboard when the mode changes.
		final List<FragmentKeyboard.NavigationKeyboard> navigationKeyboardTypesList = new ArrayList<FragmentKeyboard.NavigationKeyboard>();
		navigationKeyboardTypesList.add(FragmentKeyboard.NavigationKeyboard.DEFAULT_TEXTVIEW);
		navigationKeyboardTypesList.add(FragmentKeyboard.NavigationKeyboard.DEFAULT_YESNO);
		return navigationKeyboardTypesList;
	}

	@Override
	public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum) {
		Debug.println(keyboardEventEnum);
		boolean exit = false;
		boolean confirm = false;
		// Only YES and NO close the screen; every other key goes to the superclass handler.
		switch (keyboardEventEnum) {
		case YES:
			confirm = true;
			exit = true;
			break;
		case NO:
			confirm = false;
			exit = true;
			break;
		default:
		}
		if (exit == true) {
			vibrate();
			if (dialogType==DIALOG_TYPE_YES_NO) {
				if (garlezaYesNoListener!=null) {
					if (confirm==true) {
						garlezaYesNoListener.userChooseYes();
					} else {
						garlezaYesNoListener.userChooseNo();
					}
				}
				// Cleared so a later use of the shared instance cannot call this listener again.
				garlezaYesNoListener = null;
			} else if (dialogType == GarlezaConstants.DIALOG_TYPE_URL) {
				if (confirm==true) {
					// Send to download
					CommunicationHelper.sendDownload(parent, ((GarlezaBrowserManagerActivity) parent).getTabsInformation(), url, GarlezaDownloadCategory.DEFAULT);
				} else {
					// Back to browser
					CommunicationHelper.justReturnToBrowser(parent, ((GarlezaBrowserManagerActivity) parent).getTabsInformation());
				}
			} else if (dialogType==GarlezaConstants.DIALOG_TYPE_TEXT) {
				// Nothing to do
			} else {
				// Positive types are browser dialogs answered by type and id; page text
				// (dialogType -1) just returns to the browser.
				if (dialogType>0) {
					CommunicationHelper.sendDialogResponse(parent, ((GarlezaBrowserManagerActivity) parent).getTabsInformation(), dialogType, dialogId, confirm);
				} else {
					// Back to browser
					CommunicationHelper.justReturnToBrowser(parent, ((GarlezaBrowserManagerActivity) parent).getTabsInformation());
				}
			}
			// Runs for every closing key, after the answer has been sent.
			garlezaBrowserManagerActivity.popFragement();
		} else {
			// Not exit
			super.handleKeyEvent(keyboardEventEnum);
		}
	}
	
	/**
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Nothing to do
	}

	/**
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Nothing to do
	}
	
	private void setYesNo(boolean yesNo) {
		if (this.yesNo!=yesNo) {
			this.yesNo = yesNo;
			// The fragment is shared by every manager screen; one not shown has no keyboard yet.
			if (isAdded()) {
				launchNextNewZoomKeyboard();
			}
		}
	}

	/**
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable s) {		
		// Positive dialog types need the yes/no keyboard; page text (-1) does not.
		setYesNo(dialogType>0);
		Debug.println("PageText : editable=", s);
		if (pageText!=null) {
			Debug.println("PageText : It is a page text !");
			// It is a page text
			if (scrollContentView.getLineCount() < 12 && futureText!=null && !futureText.equals(textToSpeak)) {
				// Under 12 lines while the pending text differs from the full text, reinjectText
				// runs 128 ms later; it shows the full text, so the next pass measures the full
				// text's lines.
				Debug.println("PageText : Line count failed ? (Came to fast)");
				playTaskDelayed(reinjectText, true, 128);
			} else if (lineToScroll<0) {
				Debug.println("PageText : Line to scroll unknown");
				// Keeps the last 12 lines of the shown text; max clamps short text to 0, e.g. 5
				// lines gives 0.
				lineToScroll = Math.max(0, scrollContentView.getLineCount()-12);
				if (textToSpeak != null) {					
					// Lifts the cursor limit so links in the whole text become clickable;
					// defineText fires this listener again and reaches the scroll branch.
					pageTextClickableTextPartBuilder.unlimited();
					defineText(textToSpeak);
				}
			} else {				
				Debug.println("PageText : Line to scroll = ", lineToScroll);
				// Cleared before defineText so the change it fires does not run these passes
				// again.
				pageText = null;
				if (textToSpeak!=null) {
					pageTextClickableTextPartBuilder.unlimited();
					defineText(textToSpeak);
					refreshUi(false);
					launchAudioTask(52, textToSpeak);
				}
				Rect rect = new Rect();
				// getLineBounds returns the line's baseline y; the scroll runs on the thread
				// manager after 1024 ms rather than now.
				int y = scrollContentView.getLineBounds(lineToScroll, rect);
				Debug.println("PageText : y=", y, " bounds=", rect);
				ThreadManager.THREAD_MANAGER.delayedThread(taskScroll, Integer.valueOf(y), 1024);
			}
		}
	}
	
	@Override
	public void onClick(GarlezaGesturesDetector garlezaGesturesDetector, int numberOfFingerOnScreen) {
		// Replays the full text only in page-text mode, since dialogs leave textToSpeak null.
		super.onClick(garlezaGesturesDetector, numberOfFingerOnScreen);
		if (textToSpeak!=null) {
			launchAudioTask(52, textToSpeak);
		}
	}
	
	
	class ReinjectText implements Runnable {
		@Override
		public void run() {
			// Wraps reinjectText so playTaskDelayed can schedule it.
			reinjectText();
		}
	}
	
	void reinjectText() {
		// Prefers the full text; if it is null (dialog mode), the last pending text is shown
		// again.
		if (textToSpeak!=null) {
			futureText = textToSpeak;
		}
		defineText(futureText);
	}
	
	/**
	 * Handles clicks on link spans: only URL parts get a listener, and a click sends the matched
	 * text to the browser as a URL to load.
	 */
	class LinkManager implements ClickableTextPartBuilderListener, ClickableTextPartListener {
		
		/**
		 * @see com.garleza.ui.clickable.ClickableTextPartBuilderListener#obtainListenerFor(com.garleza.ui.clickable.ClickableTextPartType, java.lang.String, java.util.regex.Matcher)
		 */
		@Override
		public ClickableTextPartListener obtainListenerFor(
				ClickableTextPartType clickableTextPartType, String text,
				Matcher matcher) {
			ClickableTextPartListener clickableTextPartListener = null;
			if (clickableTextPartType==ClickableTextPartType.URL){
				clickableTextPartListener = this;
			}
			return clickableTextPartListener;
		}

		/**
		 * @see com.garleza.ui.clickable.ClickableTextPartBuilderListener#obtainCustomListener(String)
		 */
		@Override
		public ClickableTextPartListener obtainCustomListener(String customType) {
			// Not custom type, so nothing to do
			return null;
		}

		/**
		 * @see com.garleza.ui.clickable.ClickableTextPartBuilderListener#obtainInformationFor(com.garleza.ui.clickable.ClickableTextPartType, java.lang.String, java.util.regex.Matcher)
		 */
		@Override
		public Object obtainInformationFor(
				ClickableTextPartType clickableTextPartType, String shortCut,
				Matcher matcher) {
			// No extra data is attached, so textPartClicked receives null information.
			return null;
		}
		
		@Override
		public Object obtainCustomInformation(String customType) {
			// Not custom type, so nothing to do
			return null;
		}

		@Override
		public void textPartClicked(Context context,
				int numberOfFingersOnScreen, String text, Object information) {
			// Send a load URL to browser
			CommunicationHelper.sendLoadURL(garlezaBrowserManagerActivity, garlezaBrowserManagerActivity.getTabsInformation(), text);
		}
	}
	
	class TaskScroll extends ThreadedSimpleTask<Integer> {
		
		@Override
		protected void doSimpleAction(Integer y) {
			// Horizontal scroll stays 0; y is the baseline from getLineBounds.
			scrollView.scrollTo(0, y.intValue());
		}
	}

}
