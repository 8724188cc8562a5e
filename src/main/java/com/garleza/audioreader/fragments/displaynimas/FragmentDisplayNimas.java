/*
 * Shows a NIMAS book as scrolling text and reads it aloud, either one page at a time or one
 * heading level at a time, driven by keypad events, gestures and a text-to-speech voice check.
 * onCreateView loads preferences and the stored speed, and starts a background parse of every
 * element. checkT2SLANG then sets the start position at once, or launches the engine's data check,
 * whose result in onActivityResult posts code 261 to myHandler. Navigation keys post messages to
 * myHandler, whose cases re-parse the book file for the target page or level, swap the text, reset
 * the cursor and restart audio. Page mode uses currentPage and totalPage, level mode uses
 * currentLevel, currentLevelIndex, totalLevels and maxLevelDepth, and the isPageMode preference
 * picks which one is live. onPause writes the position to the bookmark table and the voice to
 * t2slang.
 */
package com.garleza.audioreader.fragments.displaynimas;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.audioreader.R;
import com.garleza.audioreader.GarlezaAudioReaderActivity;
import com.garleza.audioreader.broadcast.MediaButtonReceiver;
import com.garleza.audioreader.database.DBHelper;
import com.garleza.audioreader.database.DatabaseHelperV2;
import com.garleza.audioreader.fragments.common.objects.BookInfo;
import com.garleza.audioreader.fragments.displaynimas.sharedpreferences.OperationSharedPref;
import com.garleza.audioreader.fragments.displaynimas.utilities.Marks;
import com.garleza.audioreader.fragments.displaynimas.utilities.NimasElements;
import com.garleza.audioreader.fragments.displaynimas.utilities.NimasLevels;
import com.garleza.audioreader.fragments.displaynimas.utilities.GarlezaNimasParser;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen.LanguageType;
import com.garleza.display.screen.scroll.FragmentScreenScrollTextView;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.t2s.GarlezaT2sWrapper;
import com.garleza.utilities.Mutex;
import com.garleza.utilities.UtilityBox;
import com.garleza.utilities.UtilityBox.READ_MODE;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class FragmentDisplayNimas extends FragmentScreenScrollTextView {

	private static final String[] POSITION = { "position" };
	/**
	 * Static, so every instance shares this list. initAllNimasElements clears it and, once a
	 * background parse ends, swaps in a new list on the main thread. Until then, lookups see an empty or
	 * stale list.
	 */
	private static ArrayList<NimasElements> nimasElements = new ArrayList<NimasElements>();
	/**
	 * Created in onCreateView, so every method that uses it must run after that; several methods
	 * close it once their query is done.
	 */
	private DBHelper db;
	private Mutex mutex = new Mutex();
	private OperationSharedPref sharedPref = new OperationSharedPref();

	/**
	 * iso3ToLocale is filled by checkT2SLANG before the engine check starts and is read only in
	 * onActivityResult.
	 */
	private ArrayList<Object> textSections = new ArrayList<Object>();
	private HashMap<String, Locale> iso3ToLocale = new HashMap<String, Locale>();
	/**
	 * Null until checkT2SLANG first runs, which then fills it with every locale the JVM reports.
	 */
	private List<Locale> localeFilterWhiteList = null;

	/**
	 * Decimal text loaded from booklist.tspeed. setSpeedRate receives it when the start position
	 * is set and when the reading mode changes.
	 */
	private String t2sSpeed = "1.0";
	/**
	 * Pages count from 1 to totalPage. A value of 0 means no page is chosen yet, and read() turns
	 * it into the last page.
	 */
	private int currentPage = 0;
	private int totalPage = 0;
	/**
	 * Deepest heading level that level stepping stops at. Key SIX lowers it by one and wraps to
	 * maxLevelDepth once it reaches 1.
	 */
	private int currentLevel = 0;
	/**
	 * Position of the current section among the totalLevels level sections, counted from 1. Level
	 * bookmarks store it in the "total" column.
	 */
	private int currentLevelIndex = 0;
	private int totalLevels = 0;
	private int maxLevelDepth = 0;

	private String messageToDisplay;
	private String messageToRead;
	private BookInfo book;
	private Marks mark;
	/**
	 * langEn holds an engine package and langLa a locale string, both read from t2slang. The Tmp
	 * pair is captured in onPause and written back by updatePrefLang.
	 */
	private String langEn, langLa,langEnTmp,langLaTmp;
	private boolean isEnding = false;
	/**
	 * Most keys act only while this is true. Handler case 259 sets it true again.
	 */
	private boolean isReleased = true;
	/**
	 * Set by onActivityResult when an installed voice matches langLa. It switches the four
	 * parameter getters at the end of the class to the custom keys.
	 */
	private boolean isCustomT2S = false;
	private boolean isInitMode = true;
	private boolean isPausedAfterInit = false;
	/**
	 * Passed only through the four-argument constructor. When true, initStartPositionByPage opens
	 * the mark's page directly and ignores the saved bookmark row.
	 */
	private boolean isMark = false;

	/**
	 * Set in registerBroadcast during onResume and used by unregisterBroadcast during onPause, so
	 * a pause needs an earlier resume.
	 */
	private AudioManager mAudioManager;
	private ComponentName mMediaButtonReceiverComponent;

	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that created the fragment, after the posting call returns. Codes 272 and 273 step by level,
	 * 257 and 265 step by the page count in arg1, 261 sets the start position, 274 steps by level
	 * using the maxLevelDepth filter, and 259 reloads the current text.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 272:
				nextLevel();
				break;
			case 273:
				previousLevel();
				break;
			case 265:
				previousPage(msg.arg1);
				break;
			case 257:
				nextPage(msg.arg1);
				break;
			case 261:
				// 1 = page mode, 2 = level mode
				if (sharedPref.isPageMode()){
					initStartPosition(1);
				}else{
					initStartPosition(2);
				}
				break;
			case 260:
				launchAudioTask(50,true, true,true);
				break;
			case 274:
				navNextLevel();
				break;
			case 259:
				refreshTextContent();
				isReleased = true;
				break;
			case 258:
				// Shows the chapter-loading string and reads it aloud. messageToRead is left
				// unchanged.
				setTextContent(parent.getResources().getString(R.string.garleza_audioreader_charge_chapiter));
				launchAudioTask(50, true, true,true);
				break;
			default:
				break;
			}
			// Runs after every case, including unknown codes.
			super.handleMessage(msg);
		}
	};

	/**
	 * Sets only the message. The book and mark fields stay unset with this form.
	 */
	public FragmentDisplayNimas(String message) {
		super(R.array.garleza_audioreader_daisy_display_title);
		this.messageToDisplay = message;
		this.messageToRead = this.messageToDisplay;
	}

	/**
	 * isMark stays false, so a page start reads the saved bookmark row unless the mark is page 1
	 * at position 0.
	 */
	public FragmentDisplayNimas(String message, Marks mark, BookInfo book) {
		super(R.array.garleza_audioreader_daisy_display_title);
		this.messageToDisplay = message;
		this.messageToRead = this.messageToDisplay;
		this.mark = mark;
		this.book = book;
	}
	
	public FragmentDisplayNimas(String message, Marks mark, BookInfo book,boolean isMark) {
		super(R.array.garleza_audioreader_daisy_display_title);
		this.messageToDisplay = message;
		this.messageToRead = this.messageToDisplay;
		this.mark = mark;
		this.book = book;
		this.isMark = isMark;
	}

	/**
	 * Delegates with an empty message.
	 */
	public FragmentDisplayNimas() {
		this("");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		sharedPref.initPref(parent);
		sharedPref.setLastPlayedId(book.getId());
		sharedPref.setAudioMode(false);
		db = new DBHelper(parent);
		messageToDisplay = book.getName();
		getDefaultSpeedRate();
		isPausedAfterInit = false;
		checkT2SLANG();
		initAllNimasElements();
		return view;
	}

	@Override
	public void onResume() {
		// Registers the media button receiver again on every resume. onPause unregisters it.
		registerBroadcast();
		if (isPausedAfterInit) { isInitMode = false; isPausedAfterInit = false; }
		super.onResume();
	}

	@Override
	public void onPause() {
		// The engine and locale are captured before the position is saved, so updatePrefLang
		// stores the voice in use at pause time.
		langEnTmp = parent.getGarlezaT2SWrapper().getGarlezaText2Speech().getEngine();
		langLaTmp = parent.getGarlezaT2SWrapper().getGarlezaText2Speech().getLocale().toString();
		unregisterBroadcast();
		// Position and language are saved only once initStartPosition has cleared isInitMode. It
		// is set back here and onResume clears it again, unless the view was recreated; then a later
		// pause saves nothing until initStartPosition runs again.
		if(!isInitMode){
			if (sharedPref.isPageMode()){
				updateLastPostion(1);
			}else{
				updateLastPostion(2);
			}
			updatePrefLang();
			isInitMode = true;
			isPausedAfterInit = true;
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void handleKeyEvent(KeyboardEventEnum event) {
		boolean isModeNavigation = sharedPref.isModeNavigation();
		if (isModeNavigation) {
			if (event == KeyboardEventEnum.UP && isReleased) {
				vibrate();
				int tagNav = sharedPref.getTxtMode();
				switch (tagNav) {
				case 1:
					// txtMode 1 moves nowhere. It only installs a plain wrapper UtteranceListener.
					parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(parent.getGarlezaT2SWrapper().new UtteranceListener(parent.getGarlezaT2SWrapper()));
					break;
				case 2:
					gotoPreviousPage(1);
					break;
				case 3:
					gotoPreviousPage(10);
					break;
				case 4:
					gotoPreviousPage(100);
					break;
				case 5:
					gotoPreviousLevel();
					break;
				default:
					break;
				}
				
			} else if (event == KeyboardEventEnum.DOWN && isReleased) {
				vibrate();
				int tagNav = sharedPref.getTxtMode();
				switch (tagNav) {
				case 1:
					parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(parent.getGarlezaT2SWrapper().new UtteranceListener(parent.getGarlezaT2SWrapper()));
					break;
				case 2:
					gotoNextPage(1);
					break;
				case 3:
					gotoNextPage(10);
					break;
				case 4:
					gotoNextPage(100);
					break;
				case 5:
					gotoNextLevel();
					break;
				default:
					break;
				}
			} else if (event == KeyboardEventEnum.NO && isReleased) {
				vibrate();
				parent.finishCurrentFragment();
			} else if (event == KeyboardEventEnum.YES) {
				vibrate();
				boolean isPlaying = parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking();
				if (isPlaying) {
					parent.getGarlezaT2SWrapper().pause(false);
				}else {
					launchAudioTask(50,  true, true,true);
				}

			} else if (event == KeyboardEventEnum.DEL) {
				vibrate();
			} else if (event == KeyboardEventEnum.MENU && isReleased){
				vibrate();
				// Opens the back menu with the same mark and book.
				launchNewFragment(FragmentScreenType.SCREEN, new FragmentNimasBackMenu(mark, book), true);
			} else if (event == KeyboardEventEnum.ONE) {
				vibrate();
				// Level mode bookmarks with navmode 2 and page mode with 1. Speech is paused,
				// EndOfAdditionMark is installed, and then the confirmation string (array entry 1)
				// is read.
				if (!sharedPref.isPageMode()){
					addABookmark(2);
				}else{
					addABookmark(1);					
				}
				parent.getGarlezaT2SWrapper().pause(true);
				parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new EndOfAdditionMark(parent.getGarlezaT2SWrapper()));
				launchAudioTask(52,parent.getResources().getStringArray(R.array.garleza_audioreader_audio_mark_added)[1], true, true,true);
			} else if (event == KeyboardEventEnum.TWO && isReleased) {
				vibrate();
				// Leaves navigation mode. UP, DOWN and NO then fall through to the base handler.
				sharedPref.setModeNavigation(false);
				sharedPref.setTxtMode(1);
				launchAudioTask(52,parent.getResources().getStringArray(R.array.garleza_audioreader_read_standard)[1], true, true,true);
			} else if (event == KeyboardEventEnum.THREE && isReleased) {
				vibrate();
				// Keys THREE to FIVE first switch a level-mode session to page mode.
				// rechargeReadingMode(2) moves to the page that follows the current level section.
				if (!sharedPref.isPageMode()){ rechargeReadingMode(2); }
				sharedPref.setModeNavigation(true);
				sharedPref.setTxtMode(2);
				launchAudioTask(52,parent.getResources().getStringArray(R.array.garleza_audioreader_read_by_page)[1], true, true,true);
			} else if (event == KeyboardEventEnum.FOUR && isReleased) {
				vibrate();
				if (!sharedPref.isPageMode()){ rechargeReadingMode(2); }
				sharedPref.setModeNavigation(true);
				sharedPref.setTxtMode(3);
				launchAudioTask(52,parent.getResources().getStringArray(R.array.garleza_audioreader_read_ten_page)[1],true, true, true);
			} else if (event == KeyboardEventEnum.FIVE && isReleased) {
				vibrate();
				if (!sharedPref.isPageMode()){ rechargeReadingMode(2); }
				sharedPref.setModeNavigation(true);
				sharedPref.setTxtMode(4);
				launchAudioTask(52,parent.getResources().getStringArray(R.array.garleza_audioreader_read_hun_page)[1], true, true, true);
			} else if (event == KeyboardEventEnum.SIX && isReleased) {
				// In page mode this first switches to level mode, which sets currentLevel to
				// maxLevelDepth when elements are loaded. The press then lowers it by one. With a
				// depth of 3, presses give 2, 1, 3, 2 and so on, and each value is announced.
				if (sharedPref.isPageMode()){ rechargeReadingMode(1); }
				vibrate();
				if (currentLevel>1 && maxLevelDepth >1){
					currentLevel--;
				}else{
					currentLevel = maxLevelDepth;
				}
				launchAudioTask(52,parent.getResources().getStringArray(R.array.garleza_audioreader_read_level)[1] + " " + currentLevel, true, true, true);
				sharedPref.setModeNavigation(true);
				sharedPref.setTxtMode(5);
			} else if (event == KeyboardEventEnum.SHARP) {
				vibrate();
				actionLocalization();
			}else {
				// Any other key goes to the base class with autoplay on. The rate now held in
				// DYNAMIC_RATE is then passed to setSpeedRate, which applies it, saves it to
				// booklist and restarts audio.
				parent.getGarlezaT2SWrapper().setAutoPlay(true);
				super.handleKeyEvent(event);
				String rate = "" + ParametersInstance.DYNAMIC_RATE(parent);
				setSpeedRate(rate);
			}
		}else {
			// Here isModeNavigation is false, so none of the vibrate guards in this branch ever
			// fire.
			if (event == KeyboardEventEnum.YES) {
				if(isModeNavigation){vibrate();}
				boolean isPlaying = parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking();
				if (isPlaying) {
					parent.getGarlezaT2SWrapper().pause(false);
				}else {
					launchAudioTask(50,  true, true,true);
				}

			} else if (event == KeyboardEventEnum.DEL) {
				if(isModeNavigation){vibrate();}
			} else if (event == KeyboardEventEnum.MENU && isReleased){
				if(isModeNavigation){vibrate();}
				launchNewFragment(FragmentScreenType.SCREEN, new FragmentNimasBackMenu(mark, book), true);
			} else if (event == KeyboardEventEnum.ONE) {
				if(isModeNavigation){vibrate();}
				if (!sharedPref.isPageMode()){
					addABookmark(2);
				}else{
					addABookmark(1);					
				}
				parent.getGarlezaT2SWrapper().pause(true);
				parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new EndOfAdditionMark(parent.getGarlezaT2SWrapper()));
				launchAudioTask(52,parent.getResources().getStringArray(R.array.garleza_audioreader_audio_mark_added)[1], true, true,true);
			} else if (event == KeyboardEventEnum.TWO && isReleased) {
				if(isModeNavigation){vibrate();}
				sharedPref.setModeNavigation(false);
				sharedPref.setTxtMode(1);
				launchAudioTask(52,parent.getResources().getStringArray(R.array.garleza_audioreader_read_standard)[1], true, true,true);
			} else if (event == KeyboardEventEnum.THREE && isReleased) {
				if(isModeNavigation){vibrate();}
				if (!sharedPref.isPageMode()){ rechargeReadingMode(2); }
				sharedPref.setModeNavigation(true);
				sharedPref.setTxtMode(2);
				launchAudioTask(52,parent.getResources().getStringArray(R.array.garleza_audioreader_read_by_page)[1], true, true,true);
			} else if (event == KeyboardEventEnum.FOUR && isReleased) {
				if(isModeNavigation){vibrate();}
				if (!sharedPref.isPageMode()){ rechargeReadingMode(2); }
				sharedPref.setModeNavigation(true);
				sharedPref.setTxtMode(3);
				launchAudioTask(52,parent.getResources().getStringArray(R.array.garleza_audioreader_read_ten_page)[1],true, true, true);
			} else if (event == KeyboardEventEnum.FIVE && isReleased) {
				if(isModeNavigation){vibrate();}
				if (!sharedPref.isPageMode()){ rechargeReadingMode(2); }
				sharedPref.setModeNavigation(true);
				sharedPref.setTxtMode(4);
				launchAudioTask(52,parent.getResources().getStringArray(R.array.garleza_audioreader_read_hun_page)[1], true, true, true);
			} else if (event == KeyboardEventEnum.SIX && isReleased) {
				if (sharedPref.isPageMode()){ rechargeReadingMode(1); }
				if(isModeNavigation){vibrate();}
				if (currentLevel>1 && maxLevelDepth >1){
					currentLevel--;
				}else{
					currentLevel = maxLevelDepth;
				}
				launchAudioTask(52,parent.getResources().getStringArray(R.array.garleza_audioreader_read_level)[1] + " " + currentLevel, true, true, true);
				sharedPref.setModeNavigation(true);
				sharedPref.setTxtMode(5);
			} else if (event == KeyboardEventEnum.SEVEN) {
				// Keys SEVEN, EIGHT, NINE, ZERO and STAR are consumed here with no action, so they
				// never reach the base handler.
				if(isModeNavigation){vibrate();}
			}else if (event == KeyboardEventEnum.EIGHT) {
				if(isModeNavigation){vibrate();}
			}else if (event == KeyboardEventEnum.NINE) {
				if(isModeNavigation){vibrate();}
			}else if (event == KeyboardEventEnum.ZERO) {
				if(isModeNavigation){vibrate();}
			}else if (event == KeyboardEventEnum.STAR) {
				if(isModeNavigation){vibrate();}
			} else if (event == KeyboardEventEnum.SHARP) {
				if(isModeNavigation){vibrate();}
				actionLocalization();
			}else {
				parent.getGarlezaT2SWrapper().setAutoPlay(true);
				super.handleKeyEvent(event);
				String rate = "" + ParametersInstance.DYNAMIC_RATE(parent);
				setSpeedRate(rate);
			}
		}
	}

	@Override
	public Map<KeyboardEventEnum, FragmentScreenType> getDestinationTypesList() {
		// Adds a SCREEN destination for DEL to the map built by the base class.
		Map<KeyboardEventEnum, FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();
		mDestinationsTypes.put(KeyboardEventEnum.DEL, FragmentScreenType.SCREEN);
		return mDestinationsTypes;
	}

	@Override
	public void onClick(GarlezaGesturesDetector detector, int nbFinger) {
		super.onClick(detector, nbFinger);
	}

	@Override
	public void onPinchThreshold(GarlezaGesturesDetector detector, int mode) {
		super.onPinchThreshold(detector, mode);
		// Runs after the base pinch handling and turns navigation mode off.
		sharedPref.setModeNavigation(false);
	}

	@Override
	public void onScrollVertical3FingersThreshold(GarlezaGesturesDetector detector, int mode) {
		super.onScrollVertical3FingersThreshold(detector, mode);
		// The base class changes the rate first. The new DYNAMIC_RATE value is then applied to the
		// engine and saved for this book.
		changeSpeechRate(mode);
		String rate = "" + ParametersInstance.DYNAMIC_RATE(parent);
		setSpeedRate(rate);
	}

	@Override
	public LanguageType getLanguageType() {
		return LanguageType.DYNAMIC;
	}

	/**
	 * Parses the file again on each call. totalPage is refreshed, a currentPage of 0 becomes the
	 * last page, and that page's text becomes messageToRead. For a 40-page book with currentPage
	 * 0, page 40 is loaded. If parsing throws, the stack trace is printed and the fields keep
	 * their earlier values.
	 */
	private void read(String fileToRead) {
		GarlezaNimasParser nimasParser = new GarlezaNimasParser(fileToRead);
		try {
			totalPage = nimasParser.getTotalPage();
			if (currentPage == 0){currentPage = totalPage;}
			messageToRead = nimasParser.initNimasSectionByPage(currentPage);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the section chosen by currentLevel and currentLevelIndex into messageToRead. On a
	 * parse error messageToRead keeps its earlier value.
	 */
	private void readByLevel(String fileToRead) {
		GarlezaNimasParser nimasParser = new GarlezaNimasParser(fileToRead);
		try {
			messageToRead = nimasParser.initNimasSectionByLevel(currentLevel,currentLevelIndex);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void playAtResume(int cpt) {

	}
	
	/**
	 * Turns the speech cursor into a paragraph index according to the read mode. In WORD mode the
	 * cursor is a word, mapped to a sentence and then to a paragraph. SENTENCE and LETTER are
	 * mapped the same way, and PARAGRAPH is used directly. In WORD and LETTER modes
	 * currentParaIndex receives the sentence index. The paragraph index is then written to the
	 * bookmark row for the active navigation mode, and the same values are copied into mark.
	 */
	public void updateLastPostion(int navmode){
		UtilityBox.READ_MODE mode = parent.getGarlezaDynamicWrapper().getMode();
		int currentPara = 0;
		int currentWord = 0;
		int currentSentenceIndex = 0;
		int currentParaIndex = 0;
		int totalPara = parent.getGarlezaDynamicWrapper().getParsedText().getParagraphs().size();
		String bookName = book.getName();
		switch (mode) {
		case WORD:
			currentWord = parent.getGarlezaT2SWrapper().getCursor();
			currentParaIndex = parent.getGarlezaDynamicWrapper().getParsedText().getSentenceIndexByWordIndex(currentWord);
			currentPara = parent.getGarlezaDynamicWrapper().getParsedText().getParagraphIndexBySentenceIndex(currentParaIndex);
			break;
		case SENTENCE:
			currentSentenceIndex = parent.getGarlezaT2SWrapper().getCursor();
			currentPara = parent.getGarlezaDynamicWrapper().getParsedText().getParagraphIndexBySentenceIndex(currentSentenceIndex);
			break;
		case PARAGRAPH:
			currentPara = parent.getGarlezaT2SWrapper().getCursor();
			break;
		case LETTER:
			int currentLetter = parent.getGarlezaT2SWrapper().getCursor();
			currentWord = parent.getGarlezaDynamicWrapper().getParsedText().getWordIndexByLetterIndex(currentLetter);
			currentParaIndex = parent.getGarlezaDynamicWrapper().getParsedText().getSentenceIndexByWordIndex(currentWord);
			currentPara = parent.getGarlezaDynamicWrapper().getParsedText().getParagraphIndexBySentenceIndex(currentParaIndex);
			break;
		default:
			break;
		}
		
		switch (navmode) {
			case 2: {
				// level mode: the paragraph goes into "chapiter", level and level index into "position"/"total"
				int id_level = book.getId();
				// Level rows put the paragraph in chapiter, currentLevel in position and
				// currentLevelIndex in total. initStartPositionByLevel reads them back in that
				// mapping.
				int chapiter_level = currentPara;
				String file_level = book.getUrl();
				String title_level = book.getName();
				Cursor cursor_level = db.getReadableDatabase().query("bookmark", null, "booktag = ?", new String[] { "level:" + bookName }, null, null, null);
				if(cursor_level != null && cursor_level.getCount() > 0){
					db.getWritableDatabase().execSQL("UPDATE bookmark SET "+"id_booklist = "+ id_level +", chapiter = "+ chapiter_level
										             +",file = ?,title = ?,position = "+ currentLevel
										             +",total = "+ currentLevelIndex +" WHERE booktag = ?",
										             new Object[] { file_level, title_level, "level:" + bookName });
					// Deleting the page row tagged with the plain book name leaves each book with
					// only a level row after a level-mode save.
					db.getWritableDatabase().execSQL("DELETE from bookmark where booktag = ?", new Object[] { bookName });
					cursor_level.close();
				}else{
					// The insert gives values in the column order named by the UPDATE above, with
					// a leading null and the booktag last. Numbers are concatenated into the SQL
					// and the text values are bound.
					db.getWritableDatabase().execSQL("insert into bookmark values (?," + id_level + "," + chapiter_level + ",?,?," + currentLevel + "," + currentLevelIndex + ", ?)",
							new Object[] { null, file_level, title_level, "level:" + bookName });
					db.getWritableDatabase().execSQL("DELETE from bookmark where booktag = ?", new Object[] { bookName });
					cursor_level.close();
				}
				mark.setTitle(title_level);
				mark.setNo_chapiter(chapiter_level);
				mark.setFile(file_level);
				mark.setPosition(currentLevel);
				mark.setTotal(currentLevelIndex);
				break;
			}
			case 1:
				int id = book.getId();
				int chapiter  = currentPage;
				String file = book.getUrl();
				String title = book.getName();
				// Page rows are tagged with the plain book name. For page 12 with the cursor in
				// paragraph 3 of 9, the row holds chapiter 12, position 3 and total 9.
				Cursor cursor = db.getReadableDatabase().query("bookmark", null, "booktag = ?", new String[] { String.valueOf(bookName) }, null, null, null);
				if(cursor != null && cursor.getCount() > 0){
					db.getWritableDatabase().execSQL("UPDATE bookmark SET "+"id_booklist = "+ id +", chapiter = "+ chapiter
										             +",file = ?,title = ?,position = "+ currentPara  
										             +",total = "+ totalPara +" WHERE booktag = ?",
										             new Object[] { file, title, bookName });
					// Removes the level row, so a page-mode save leaves only the page row for this
					// book.
					db.getWritableDatabase().execSQL("DELETE from bookmark where booktag = ?", new Object[] { "level:" + bookName });
					cursor.close();
					db.close();
				}else{
					db.getWritableDatabase().execSQL("insert into bookmark values (?," + id + "," + chapiter + ",?,?," + currentPara + "," + totalPara + ", ?)",
							new Object[] { null, file, title, bookName });
					db.getWritableDatabase().execSQL("DELETE from bookmark where booktag = ?", new Object[] { "level:" + bookName });
					cursor.close();
					db.close();
				}
				mark.setTitle(title);
				mark.setNo_chapiter(chapiter);
				mark.setFile(file);
				mark.setPosition(currentPara);
				mark.setTotal(totalPara);
				break;
		}
	}
	
	/**
	 * Works out the paragraph from the cursor exactly as updateLastPostion does, but always
	 * inserts a new row, so repeated presses add several bookmarks. Neither tag written here
	 * contains the book name, so updateLastPostion's lookups and deletes never touch these rows.
	 */
	public void addABookmark(int navmode){
		Log.d("ENVIE", "Pass addBookmark mode LEVEL   navMode >>"+navmode );
		UtilityBox.READ_MODE mode = parent.getGarlezaDynamicWrapper().getMode();
		int currentPara = 0;
		int currentWord = 0;
		int currentSentenceIndex = 0;
		int currentParaIndex = 0;
		int totalPara = parent.getGarlezaDynamicWrapper().getParsedText().getParagraphs().size();
		switch (mode) {
		case WORD:
			currentWord = parent.getGarlezaT2SWrapper().getCursor();
			currentParaIndex = parent.getGarlezaDynamicWrapper().getParsedText().getSentenceIndexByWordIndex(currentWord);
			currentPara = parent.getGarlezaDynamicWrapper().getParsedText().getParagraphIndexBySentenceIndex(currentParaIndex);
			break;
		case SENTENCE:
			currentSentenceIndex = parent.getGarlezaT2SWrapper().getCursor();
			currentPara = parent.getGarlezaDynamicWrapper().getParsedText().getParagraphIndexBySentenceIndex(currentSentenceIndex);
			break;
		case PARAGRAPH:
			currentPara = parent.getGarlezaT2SWrapper().getCursor();
			break;
		case LETTER:
			int currentLetter = parent.getGarlezaT2SWrapper().getCursor();
			currentWord = parent.getGarlezaDynamicWrapper().getParsedText().getWordIndexByLetterIndex(currentLetter);
			currentParaIndex = parent.getGarlezaDynamicWrapper().getParsedText().getSentenceIndexByWordIndex(currentWord);
			currentPara = parent.getGarlezaDynamicWrapper().getParsedText().getParagraphIndexBySentenceIndex(currentParaIndex);
			break;
		default:
			break;
		}
		
		switch (navmode) {
		case 2:
			Log.d("ENVIE", "Pass addBookmark mode LEVEL");
			int id = book.getId();
			int chapiter  = currentPara;
			String file = book.getUrl();
			// The level bookmark takes its title from the heading that follows the current level
			// section, not from the book name.
			String title = getLevelTitle(currentLevelIndex);
			db.getWritableDatabase().execSQL("insert into bookmark values (?," + id + "," + chapiter + ",?,?," + currentLevel + "," + currentLevelIndex + ", \"level:\")",
					new Object[] { null, file, title });
			break;
		case 1:
			int id_page = book.getId();
			int chapiter_page  = currentPage;
			String file_page = book.getUrl();
			String title_page = book.getName();
			db.getWritableDatabase().execSQL("insert into bookmark values (?," + id_page + "," + chapiter_page + ",?,?," + currentPara + "," + totalPara + ", 0)",
					new Object[] { null, file_page, title_page });
		break;
		}
	}

	/**
	 * Clears isInitMode first, so later pauses save the position. Level mode calls initLevelsInfo
	 * before positioning because stepping and titles need maxLevelDepth and totalLevels. For any
	 * other mode value only the listener and the speed are set. setSpeedRate also starts audio.
	 */
	public void initStartPosition(int mode) {
		isInitMode = false;
		switch (mode) {
		case 1:
			initStartPositionByPage();
			break;
		case 2:
			initLevelsInfo();
			initStartPositionByLevel();
			break;
		}
		parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new NavigationListener(parent.getGarlezaT2SWrapper()));
		setSpeedRate(t2sSpeed);
	}
	
	/**
	 * Saves the position and then speaks where the reader is. In level mode it finds the first
	 * element of the current level section and then the first h1 to h6 heading from there on. If
	 * none matches, the search starts at element 0. For heading "Intro", section 2 of 10, the
	 * spoken text is the chapter string, then "Intro2", then the "of" string, then "10", with no
	 * spacing added here.
	 */
	public void actionLocalization() {
		if (!sharedPref.isPageMode()){
			updateLastPostion(2);
			int index = 0;
			String ch = null;
			for (int i = 0; i < nimasElements.size(); i++) {
				if (nimasElements.get(i).getLevelIndex() == currentLevelIndex) {
					index = i;
					break;
				}
			}
			for (int j = index; j < nimasElements.size(); j++) {
				if (nimasElements.get(j).getElement().matches("h[123456]")) {
					ch = nimasElements.get(j).getTextValue();
					break;
				}
			}
			if (ch == null) {
				ch = parent.getResources().getStringArray(R.array.garleza_audioreader_string_no_title)[0];
			}
			String textDisplay = parent.getResources().getString(R.string.garleza_audioreader_speech_chapiter)
					+ ch + currentLevelIndex
					+ parent.getResources().getString(R.string.garleza_audioreader_speech_of) + totalLevels;
			parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new EndOfLocalization(parent.getGarlezaT2SWrapper()));
			launchAudioTask(52,textDisplay, true, true,true);
		}else{
			updateLastPostion(1);
			// Page announcement, for example "page5", then the "of" string, then "40".
			String textDisplay = "page" + currentPage
					+ parent.getResources().getString(R.string.garleza_audioreader_speech_of) + totalPage;
			parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new EndOfLocalization(parent.getGarlezaT2SWrapper()));
			launchAudioTask(52,textDisplay, true, true,true);
		}
	}
	
	/**
	 * arg1 carries the step size, which is 1, 10 or 100. The page change happens later, in handler
	 * case 257.
	 */
	public void gotoNextPage(int page) {
		Message message = myHandler.obtainMessage();
		message.what = 257;
		message.arg1 = page;
		myHandler.sendMessage(message);
	}

	public void gotoPreviousPage(int page) {
		Message message = myHandler.obtainMessage();
		message.what = 265;
		message.arg1 = page;
		myHandler.sendMessage(message);
	}

	/**
	 * Posts code 261, so the start position is set from the handler according to the page-mode
	 * preference. onActivityResult uses this once the voice check has returned.
	 */
	public void standingBy() {
		Message message = myHandler.obtainMessage();
		message.what = 261;
		myHandler.sendMessage(message);
	}
	
	public void gotoPreviousLevel() {
		Message message = myHandler.obtainMessage();
		message.what = 273;
		myHandler.sendMessage(message);
	}

	public void gotoNextLevel() {
		Message message = myHandler.obtainMessage();
		message.what = 272;
		myHandler.sendMessage(message);
	}
	
	/**
	 * Flushes and pauses speech before swapping the text so the old text is not read on. It then
	 * resets the cursor to the start and restarts audio.
	 */
	public void refreshTextContent(){
		parent.getGarlezaT2SWrapper().fflush();
		parent.getGarlezaT2SWrapper().pause(false);
		setTextContent(messageToRead, messageToRead, READ_MODE.PARAGRAPH);
		parent.getGarlezaT2SWrapper().setCursor(0,0);
		parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new NavigationListener(parent.getGarlezaT2SWrapper()));
		launchAudioTask(50,  true, true,true);
	}
	
	/**
	 * Same as nextLevel except that the depth filter is maxLevelDepth instead of currentLevel, so
	 * a section at any depth can be reached.
	 */
	public void navNextLevel(){
		ArrayList<NimasLevels> nimasLevels = new ArrayList<NimasLevels>();
		GarlezaAudioReaderActivity.toneGenerator.startTone(24);
		if (currentLevelIndex < totalLevels) {
			GarlezaNimasParser nimasParser = new GarlezaNimasParser(book.getUrl());
			try {
				nimasLevels = nimasParser.getAllLevels();
				// The level list counts from 0 while currentLevelIndex counts from 1, so the scan
				// starts at the entry after the current one and picks the first entry whose index
				// is higher and whose depth is within the limit. For example, with index 3 and
				// depth limit 2, if entry 3 has level 3 and entry 4 has level 2, entry 3 is
				// skipped and index 5 is chosen. If nothing matches, the index is unchanged and
				// the same section is reloaded.
				for (int i = currentLevelIndex; i < totalLevels; i++) {
					if (nimasLevels.get(i).getIndex() > currentLevelIndex && nimasLevels.get(i).getLevel() <= maxLevelDepth) {
						currentLevelIndex = i + 1;
						break;
					}
				}
				messageToRead = nimasParser.initNimasSectionByLevel(currentLevel,
						currentLevelIndex);
				String title = getLevelTitle(currentLevelIndex);
				setTitle(title, true);
				setTextContent(messageToRead, messageToRead, READ_MODE.PARAGRAPH);
				parent.getGarlezaT2SWrapper().setCursor(0,0);
				parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new NavigationListener(parent.getGarlezaT2SWrapper()));
				launchAudioTask(50,  true, true,true);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Reached when already at the last section, so only the second tone plays and nothing
			// moves.
			GarlezaAudioReaderActivity.toneGenerator.startTone(26);
		}
	}

	/**
	 * Every call plays a tone and parses the whole level list again from the file. Sections deeper
	 * than currentLevel are skipped.
	 */
	public void nextLevel() {
		ArrayList<NimasLevels> nimasLevels = new ArrayList<NimasLevels>();
		GarlezaAudioReaderActivity.toneGenerator.startTone(24);
		if (currentLevelIndex < totalLevels) {
			GarlezaNimasParser nimasParser = new GarlezaNimasParser(book.getUrl());
			try {
				nimasLevels = nimasParser.getAllLevels();
				for (int i = currentLevelIndex; i < totalLevels; i++) {
					if (nimasLevels.get(i).getIndex() > currentLevelIndex && nimasLevels.get(i).getLevel() <= currentLevel) {
						currentLevelIndex = i + 1;
						break;
					}
				}
				messageToRead = nimasParser.initNimasSectionByLevel(currentLevel,
						currentLevelIndex);
				String title = getLevelTitle(currentLevelIndex);
				setTitle(title, true);
				setTextContent(messageToRead, messageToRead, READ_MODE.PARAGRAPH);
				parent.getGarlezaT2SWrapper().setCursor(0,0);
				parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new NavigationListener(parent.getGarlezaT2SWrapper()));
				launchAudioTask(50,  true, true,true);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			GarlezaAudioReaderActivity.toneGenerator.startTone(26);
		}
	}

	/**
	 * Steps back to the nearest earlier section whose depth is within currentLevel. The loop tests
	 * list entry i-2 and, on a match, sets the index to i-1. With index 5 and currentLevel 1,
	 * entry 3 is tested first, giving 4 if its level is 1, then entry 2, giving 3, and so on down
	 * to 2. At index 1 only the second tone plays.
	 */
	public void previousLevel() {
		ArrayList<NimasLevels> nimasLevels = new ArrayList<NimasLevels>();
		GarlezaAudioReaderActivity.toneGenerator.startTone(24);
		if (currentLevelIndex > 1) {
			GarlezaNimasParser nimasParser = new GarlezaNimasParser(book.getUrl());
			try {
				nimasLevels = nimasParser.getAllLevels();
				for (int i = currentLevelIndex; i > 1; i--) {
					if (nimasLevels.get(i - 1 - 1).getIndex() < currentLevelIndex && nimasLevels.get(i - 1 - 1).getLevel() <= currentLevel) {
						currentLevelIndex = i - 1;
						break;
					}
				}
				messageToRead = nimasParser.initNimasSectionByLevel(currentLevel, currentLevelIndex);
				String title = getLevelTitle(currentLevelIndex);
				setTitle(title, true);
				setTextContent(messageToRead, messageToRead, READ_MODE.PARAGRAPH);
				parent.getGarlezaT2SWrapper().setCursor(0,0);
				parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new NavigationListener(parent.getGarlezaT2SWrapper()));
				launchAudioTask(50,  true, true,true);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			GarlezaAudioReaderActivity.toneGenerator.startTone(26);
		}
	}

	/**
	 * A step of 1 is refused at the last page, where only the second tone plays. Steps of 10 and
	 * 100 that would overshoot play that tone and land on totalPage instead. From page 35 of 40, a
	 * step of 10 gives 45, which is more than 40, so page 40 is loaded.
	 */
	public void nextPage(int page) {
		GarlezaAudioReaderActivity.toneGenerator.startTone(24);
		switch (page) {
		case 1:
			if (currentPage < totalPage) {
				currentPage++;
				GarlezaNimasParser nimasParser = new GarlezaNimasParser(book.getUrl());
				try {
					messageToRead = nimasParser.initNimasSectionByPage(currentPage);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				setTitle("Page " + currentPage + "/" + totalPage, true);
				// Speech is flushed and paused before the text is replaced, and the cursor is
				// reset afterwards so reading starts at the top of the new page.
				parent.getGarlezaT2SWrapper().fflush();
				parent.getGarlezaT2SWrapper().pause(false);
				setTextContent(messageToRead, messageToRead,READ_MODE.PARAGRAPH);
				parent.getGarlezaT2SWrapper().setCursor(0,0);
				parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new NavigationListener(parent.getGarlezaT2SWrapper()));
				launchAudioTask(50,  true, true,true);
			} else {
				GarlezaAudioReaderActivity.toneGenerator.startTone(26);
			}
			break;
		case 10:
			if (currentPage + 10 <= totalPage) {
				currentPage += 10;
				GarlezaNimasParser nimasParser = new GarlezaNimasParser(book.getUrl());
				try {
					messageToRead = nimasParser.initNimasSectionByPage(currentPage);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				setTitle("Page " + currentPage + "/" + totalPage, true);
				parent.getGarlezaT2SWrapper().fflush();
				parent.getGarlezaT2SWrapper().pause(false);
				setTextContent(messageToRead, messageToRead, READ_MODE.PARAGRAPH);
				parent.getGarlezaT2SWrapper().setCursor(0,0);
				parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new NavigationListener(parent.getGarlezaT2SWrapper()));
				launchAudioTask(50,  true, true,true);
			} else {
				GarlezaAudioReaderActivity.toneGenerator.startTone(26);
				currentPage = totalPage;
				GarlezaNimasParser nimasParser = new GarlezaNimasParser(book.getUrl());
				try {
					messageToRead = nimasParser.initNimasSectionByPage(currentPage);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				setTitle("Page " + currentPage + "/" + totalPage, true);
				parent.getGarlezaT2SWrapper().fflush();
				parent.getGarlezaT2SWrapper().pause(false);
				setTextContent(messageToRead, messageToRead, READ_MODE.PARAGRAPH);
				parent.getGarlezaT2SWrapper().setCursor(0,0);
				parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new NavigationListener(parent.getGarlezaT2SWrapper()));
				launchAudioTask(50,  true, true,true);
			}
			break;
		case 100:
			if (currentPage + 100 <= totalPage) {
				currentPage += 100;
				GarlezaNimasParser nimasParser = new GarlezaNimasParser(book.getUrl());
				try {
					messageToRead = nimasParser.initNimasSectionByPage(currentPage);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				setTitle("Page " + currentPage + "/" + totalPage, true);
				parent.getGarlezaT2SWrapper().fflush();
				parent.getGarlezaT2SWrapper().pause(false);
				setTextContent(messageToRead, messageToRead, READ_MODE.PARAGRAPH);
				parent.getGarlezaT2SWrapper().setCursor(0,0);
				parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new NavigationListener(parent.getGarlezaT2SWrapper()));
				launchAudioTask(50,  true, true,true);
			} else {
				GarlezaAudioReaderActivity.toneGenerator.startTone(26);
				currentPage = totalPage;
				GarlezaNimasParser nimasParser = new GarlezaNimasParser(book.getUrl());
				try {
					messageToRead = nimasParser.initNimasSectionByPage(currentPage);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				setTitle("Page " + currentPage + "/" + totalPage, true);
				parent.getGarlezaT2SWrapper().fflush();
				parent.getGarlezaT2SWrapper().pause(false);
				setTextContent(messageToRead, messageToRead, READ_MODE.PARAGRAPH);
				parent.getGarlezaT2SWrapper().setCursor(0,0);
				parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new NavigationListener(parent.getGarlezaT2SWrapper()));
				launchAudioTask(50,  true, true,true);
			}
			break;
		}
	}

	/**
	 * A step of 1 is refused at page 1. Steps of 10 and 100 clamp to page 1. From page 8, a step
	 * of 10 gives 8 - 10 ≤ 0, so page 1 is loaded. From page 11 the result is 1, reached through
	 * the normal branch.
	 */
	public void previousPage(int page) {
		GarlezaAudioReaderActivity.toneGenerator.startTone(24);
		switch (page) {
		case 1:
			if (currentPage > 1) {
				currentPage--;
				GarlezaNimasParser nimasParser = new GarlezaNimasParser(book.getUrl());
				try {
					messageToRead = nimasParser.initNimasSectionByPage(currentPage);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				setTitle("Page " + currentPage + "/" + totalPage, true);
				parent.getGarlezaT2SWrapper().fflush();
				parent.getGarlezaT2SWrapper().pause(false);
				setTextContent(messageToRead, messageToRead, READ_MODE.PARAGRAPH);
				parent.getGarlezaT2SWrapper().setCursor(0,0);
				parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new NavigationListener(parent.getGarlezaT2SWrapper()));
				launchAudioTask(50,  true, true,true);
			} else {
				GarlezaAudioReaderActivity.toneGenerator.startTone(26);
			}
			break;
		case 10:
			if (currentPage - 10 > 0) {
				currentPage -= 10;
				GarlezaNimasParser nimasParser = new GarlezaNimasParser(book.getUrl());
				try {
					messageToRead = nimasParser.initNimasSectionByPage(currentPage);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				setTitle("Page " + currentPage + "/" + totalPage, true);
				parent.getGarlezaT2SWrapper().fflush();
				parent.getGarlezaT2SWrapper().pause(false);
				setTextContent(messageToRead, messageToRead, READ_MODE.PARAGRAPH);
				parent.getGarlezaT2SWrapper().setCursor(0,0);
				parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new NavigationListener(parent.getGarlezaT2SWrapper()));
				launchAudioTask(50,  true, true,true);
			} else {
				GarlezaAudioReaderActivity.toneGenerator.startTone(26);
				currentPage = 1;
				GarlezaNimasParser nimasParser = new GarlezaNimasParser(book.getUrl());
				try {
					messageToRead = nimasParser.initNimasSectionByPage(currentPage);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				setTitle("Page 1" + "/" + totalPage, true);
				parent.getGarlezaT2SWrapper().fflush();
				parent.getGarlezaT2SWrapper().pause(false);
				setTextContent(messageToRead, messageToRead, READ_MODE.PARAGRAPH);
				parent.getGarlezaT2SWrapper().setCursor(0,0);
				parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new NavigationListener(parent.getGarlezaT2SWrapper()));
				launchAudioTask(50,  true, true,true);
			}
			break;
		case 100:
			if (currentPage - 100 > 0) {
				currentPage -= 100;
				GarlezaNimasParser nimasParser = new GarlezaNimasParser(book.getUrl());
				try {
					messageToRead = nimasParser.initNimasSectionByPage(currentPage);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				setTitle("Page " + currentPage + "/" + totalPage, true);
				parent.getGarlezaT2SWrapper().fflush();
				parent.getGarlezaT2SWrapper().pause(false);
				setTextContent(messageToRead, messageToRead, READ_MODE.PARAGRAPH);
				parent.getGarlezaT2SWrapper().setCursor(0,0);
				parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new NavigationListener(parent.getGarlezaT2SWrapper()));
				launchAudioTask(50,  true, true,true);
			} else {
				GarlezaAudioReaderActivity.toneGenerator.startTone(26);
				currentPage = 1;
				GarlezaNimasParser nimasParser = new GarlezaNimasParser(book.getUrl());
				try {
					messageToRead = nimasParser.initNimasSectionByPage(currentPage);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				setTitle("Page 1" + "/" + totalPage, true);
				parent.getGarlezaT2SWrapper().fflush();
				parent.getGarlezaT2SWrapper().pause(false);
				setTextContent(messageToRead, messageToRead, READ_MODE.PARAGRAPH);
				parent.getGarlezaT2SWrapper().setCursor(0,0);
				parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new NavigationListener(parent.getGarlezaT2SWrapper()));
				launchAudioTask(50,  true, true,true);
			}
			break;
		}
	}

	/**
	 * Reads this book's speed from booklist through a separate helper that is opened and closed
	 * here.
	 */
	private void getDefaultSpeedRate() {
		SQLiteDatabase dbhelper = new DatabaseHelperV2(parent).getReadableDatabase();
		Cursor cursor = dbhelper.query("booklist", null, "id = " + book.getId(), null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// Without a booklist row, t2sSpeed keeps its default "1.0". A stored speed of 1.5
			// becomes "1.5".
			t2sSpeed = "" + cursor.getFloat(cursor.getColumnIndex("tspeed"));
		}
		if (cursor != null) { cursor.close(); }
		dbhelper.close();
	}

	/**
	 * Applies the rate in four steps: the engine, the global DYNAMIC_RATE parameter, an audio
	 * restart, then the booklist row. The rate must parse as a float, because Float.valueOf throws
	 * NumberFormatException on other text after the engine has already received it.
	 */
	private void setSpeedRate(String rate) {
		parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setSpeechRate(rate);
		ParametersInstance.setFloatParameter(parent,GarlezaParameters.DYNAMIC_RATE,Float.valueOf(rate));
		launchAudioTask(50,  true, true,true);
		updateT2SSpeed(rate);
	}

	private void updateT2SSpeed(String rate) {
		SQLiteDatabase dbhelper = new DatabaseHelperV2(parent).getWritableDatabase();
		// Saves the rate on this book's booklist row only.
		dbhelper.execSQL("UPDATE booklist SET " + "tspeed =" + Float.valueOf(rate) + " WHERE id =" + book.getId());
		dbhelper.close();
	}

	private void checkT2SLANG() {
		if (localeFilterWhiteList == null){localeFilterWhiteList = Arrays.asList(Locale.getAvailableLocales());}
		// Keys are the iso3 language, a dash and the iso3 country, all lower case. Locale.FRANCE
		// gives "fra-fra", and a locale with no country gives "fra-". onActivityResult matches
		// voice names against these keys.
		// A locale without ISO3 codes is skipped, as TextBook does.
		for (Locale locale : localeFilterWhiteList) {try {iso3ToLocale.put(locale.getISO3Language().toLowerCase() + "-" + locale.getISO3Country().toLowerCase(),locale);} catch (java.util.MissingResourceException e) {}}
		// With a stored t2slang row, the engine and locale are loaded and that engine's data-check
		// activity is started with request code 1. The start position is then set only after
		// onActivityResult. Without a row, the global engine and language are stored for the book
		// and the start position is set right away.
		SQLiteDatabase dbhelper = db.getReadableDatabase();
		Cursor cursor = dbhelper.query("t2slang", null, "id_book =" + book.getId(), null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			langEn = cursor.getString(cursor.getColumnIndex("langen"));
			langLa = cursor.getString(cursor.getColumnIndex("langla"));	
			cursor.close();
			dbhelper.close();
			db.close();		
			Intent intent = new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			intent.setPackage(langEn);
			startActivityForResult(intent, 1);
		}else{
			if (cursor != null) { cursor.close(); }
			SQLiteDatabase database = db.getWritableDatabase();
			String en = ParametersInstance.T2S_PACKAGE_NAME(parent);
			String la = ParametersInstance.T2S_LANGUAGE(parent);
			database.execSQL("insert into t2slang values (?," + book.getId() + ",?, ?)", new Object[] { null, en, la });
			database.close();
			db.close();
			if (sharedPref.isPageMode()){initStartPosition(1);}else{initStartPosition(2);}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are not checked. Only a result whose extras hold
		// "availableVoices" leads to standingBy, so any other result leaves the start position
		// unset.
		if(data != null){
			if (data.getExtras() == null){return;}
			if(data.getExtras().containsKey("availableVoices")){
				ArrayList<String> langsAvailable = data.getExtras().getStringArrayList("availableVoices");
				int n = langsAvailable.size();
				for (int i = 0; i < n; i++) {
					// The first seven characters of a voice name become the map key, so
					// "eng-USA-x" becomes "eng-usa". A name shorter than seven characters is used
					// whole.
					String lang = langsAvailable.get(i).substring(0, Math.min(7, langsAvailable.get(i).length())).toLowerCase();
					Locale locale = iso3ToLocale.get(lang);
					// A voice counts only if its mapped locale prints exactly as langLa. For
					// example "eng-USA" gives key "eng-usa" and Locale en_US, which matches a
					// stored "en_US". The first match stores langLa and langEn as the custom
					// parameters.
					if ((locale != null) && (langLa.equals(locale.toString()))) {
						ParametersInstance.T2S_LANGUAGE_CUSTOM(parent, langLa);
						ParametersInstance.T2S_PACKAGE_NAME_CUSTOM(parent, langEn);						
						isCustomT2S = true;
						break;
					}
				}
				standingBy();
			}
		}
	}

	/**
	 * Writes the engine and locale captured in onPause. The book id is compared as a quoted value.
	 */
	private void updatePrefLang() {
		SQLiteDatabase database = db.getWritableDatabase();
		database.execSQL("UPDATE t2slang SET " + "langen = ?,langla = ?"
				+ " WHERE id_book = \"" + book.getId() + "\"", new Object[] { langEnTmp, langLaTmp });
		database.close();
		db.close();
	}

	/**
	 * Three start cases. With isMark, the mark's page is opened at the top. A mark at page 1,
	 * position 0 opens page 1 at the top. Otherwise the page and paragraph come from the bookmark
	 * row tagged with the book name.
	 */
	private void initStartPositionByPage() {
		if(isMark){
			currentPage = mark.getNo_chapiter();
			String file = book.getUrl();
			read(file);
			setTitle("Page " + currentPage + "/" + totalPage, true);
			setTextContent(messageToRead, messageToRead, READ_MODE.PARAGRAPH);
			parent.getGarlezaT2SWrapper().setCursor(0,0);
		}else{
			if (mark.getNo_chapiter() == 1 && mark.getPosition() == 0) {
				currentPage = mark.getNo_chapiter();
				String file = book.getUrl();
				read(file);
				setTitle("Page " + currentPage + "/" + totalPage,true);
				setTextContent(messageToRead, messageToRead, READ_MODE.PARAGRAPH);
				parent.getGarlezaT2SWrapper().setCursor(0,0);
			}else{
				// If no bookmark row exists, read() is not called and indexToSet stays 0, so the
				// text, title and totalPage keep their earlier values.
				int indexToSet = 0;
				SQLiteDatabase dbhelper = db.getReadableDatabase();
				Cursor cursor = dbhelper.query("bookmark", null, "booktag = ?", new String[] { String.valueOf(book.getName()) }, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					indexToSet = cursor.getInt(cursor.getColumnIndex("position"));	
					currentPage = cursor.getInt(cursor.getColumnIndex("chapiter"));
					String file = book.getUrl();
					read(file);
				}
				cursor.close();
				parent.getGarlezaT2SWrapper().fflush();
				parent.getGarlezaT2SWrapper().pause(false);
				setTitle("Page " + currentPage + "/" + totalPage,true);
				setTextContent(messageToRead, messageToRead, READ_MODE.PARAGRAPH);
				// The saved paragraph index becomes the cursor, so reading resumes at that
				// paragraph.
				parent.getGarlezaT2SWrapper().setCursor(indexToSet,0);			
			}
		}	
	}

	/**
	 * Reads back the mapping that updateLastPostion's level branch wrote: position becomes the
	 * depth, total the section index and No_chapiter the paragraph cursor. The title is looked up
	 * in nimasElements, which may still be empty while the background parse runs, giving the
	 * no-title string.
	 */
	private void initStartPositionByLevel() {
		currentLevel = mark.getPosition();
		currentLevelIndex = mark.getTotal();
		String title = getLevelTitle(currentLevelIndex);
		readByLevel(book.getUrl());
		setTitle(title, true);
		setTextContent(messageToRead, messageToRead, READ_MODE.PARAGRAPH);
		parent.getGarlezaT2SWrapper().setCursor(mark.getNo_chapiter(),0);
	}

	/**
	 * Finds the first element whose level index matches and returns the text of the element after
	 * it. For [level1 with index 1, h1 "Intro", ...] and index 1 the result is "Intro". With no
	 * match the search position stays 0, so element 1's text is used. An empty list, or a null
	 * text, gives the no-title string.
	 */
	private String getLevelTitle(int currentLevelIndex){
		int index = 0;
		String title = "";
		for (int i = 0; i < nimasElements.size(); i++) {
			if (nimasElements.get(i).getLevelIndex() == currentLevelIndex) {
				index = i;
				break;
			}
		}
		if (index < nimasElements.size()-1 && nimasElements.get(index+1).getTextValue() != null) {
			title = nimasElements.get(index+1).getTextValue();
		}else{
			title = parent.getResources().getStringArray(R.array.garleza_audioreader_string_no_title)[0];
		}
		return title;
	}

	// 1 switches to level reading, 2 switches to page reading
    public void rechargeReadingMode(int mode){
    	// Both cases assume the background parse has filled nimasElements. When the list is empty,
    	// case 1 moves nowhere and sets neither the listener nor the speed, while case 2 still
    	// sets them.
    	switch (mode) {
		case 1:
			sharedPref.setPageMode(false);
			initLevelsInfo();
			if (nimasElements.size() > 0) {
				int index = 0;
				int indexToGO = 0;
				// Finds the pagenum element for currentPage and then the first level1 to level6
				// element after it, and opens that section at depth maxLevelDepth.
				// Integer.parseInt throws NumberFormatException on a page number that is not
				// numeric. If no page matches, the scan starts after element 0.
				for (int i = 0; i < nimasElements.size(); i++) {
					if (nimasElements.get(i).getElement().equals("pagenum")
							&& Integer.parseInt(nimasElements.get(i).getTextValue()) == currentPage) {
						index = i;
						break;
					}
				}
				for (int j = index+1; j < nimasElements.size(); j++) {
					if (nimasElements.get(j).getElement().matches("level[123456]")) {
						indexToGO = nimasElements.get(j).getLevelIndex();
						break;
					}
				}
				currentLevel = maxLevelDepth;
				currentLevelIndex = indexToGO;
				String file = book.getUrl();
				readByLevel(file);
				String title = getLevelTitle(currentLevelIndex);
				setTitle(title, true);
				setTextContent(messageToRead, messageToRead, READ_MODE.PARAGRAPH);
				parent.getGarlezaT2SWrapper().setCursor(0,0);
				parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new NavigationListener(parent.getGarlezaT2SWrapper()));
				setSpeedRate(t2sSpeed);
			}		
			break;
		case 2:
			sharedPref.setPageMode(true);
			if (nimasElements.size() > 0) {
				int index = 0;
				int pageToGo = 0;
				for (int i = 0; i < nimasElements.size(); i++) {
					if (nimasElements.get(i).getElement().matches("level[123456]")
							&& nimasElements.get(i).getLevelIndex() == currentLevelIndex) {
						index = i;
						break;
					}
				}
				// Finds the first pagenum after the current level element. If none follows,
				// pageToGo stays 0, and read() turns that into totalPage, so the last page opens.
				for (int j = index+1; j < nimasElements.size(); j++) {
					if (nimasElements.get(j).getElement().equals("pagenum")) {
						pageToGo = Integer.parseInt(nimasElements.get(j).getTextValue());
						break;
					}
				}
				currentPage = pageToGo;
				String file = book.getUrl();
				read(file);
				setTitle("Page " + currentPage + "/" + totalPage, true);
				setTextContent(messageToRead, messageToRead, READ_MODE.PARAGRAPH);
				parent.getGarlezaT2SWrapper().setCursor(0,0);
			}
			parent.getGarlezaT2SWrapper().getGarlezaText2Speech().setUtteranceListener(new NavigationListener(parent.getGarlezaT2SWrapper()));
			setSpeedRate(t2sSpeed);
			break;
		}
    }

	/**
	 * Parses the file again to get maxLevelDepth and totalLevels. If parsing fails, both keep
	 * their earlier values.
	 */
	private void initLevelsInfo(){
		GarlezaNimasParser mNimasParser = new GarlezaNimasParser(book.getUrl());
		try {
			maxLevelDepth = mNimasParser.getMaxDepth();
			totalLevels = mNimasParser.getTotalLevel();		
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    private void initAllNimasElements(){
    	nimasElements.clear();
    	// The parse runs on a new thread, off the thread that created the handler, and only the
    	// finished list is handed back through myHandler. On a parse error the stack trace is
    	// printed and the list stays as cleared.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				GarlezaNimasParser parser = new GarlezaNimasParser(book.getUrl());
				try {
					final ArrayList<NimasElements> parsed = parser.getAllElements();
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							nimasElements = parsed;
						}
					});
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
    }
    
	/**
	 * Returns the pair {currentLevelIndex, totalLevels}, for example {3, 12} on section 3 of 12.
	 */
	public int[] getTotalLevel(){
		return new int[]{currentLevelIndex,totalLevels};
	}
	
	/**
	 * Stays 0 until read() has parsed the book.
	 */
	public int getTotalPage(){
		return totalPage;
	}
	
	@Override
	protected GarlezaParameters getT2sLocaleGarlezaParameters() {
		// This getter and the three below it return the custom keys, or a fixed engine package as
		// the default engine, only after onActivityResult has matched a voice. Otherwise they
		// defer to the base class.
		return isCustomT2S ? GarlezaParameters.T2S_LANGUAGE_CUSTOM : super.getT2sLocaleGarlezaParameters();
	}

	@Override
	protected String getDefaultT2sLocaleGarlezaParameters() {
		return isCustomT2S ? GarlezaParameters.DEFAULT.T2S_LANGUAGE_CUSTOM : super.getDefaultT2sLocaleGarlezaParameters();
	}

	@Override
	protected GarlezaParameters getEngineParameter() {
		return isCustomT2S ? GarlezaParameters.T2S_PACKAGE_NAME_CUSTOM : super.getEngineParameter();
	}

	@Override
	protected String getDefaultEngineParameter() {
		return isCustomT2S ? "com.svox.pico" : super.getDefaultEngineParameter();
	}
	
	private void registerBroadcast(){
		// Routes media button events to MediaButtonReceiver while the screen is resumed. The
		// component is kept so that unregisterBroadcast removes the same one.
		mAudioManager = (AudioManager)parent.getSystemService(Context.AUDIO_SERVICE);
        mMediaButtonReceiverComponent = new ComponentName(parent, MediaButtonReceiver.class);
        mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiverComponent);
	}
	
	private void unregisterBroadcast(){
		mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiverComponent);
	}
	
	public class	EndOfLocalization extends GarlezaT2sWrapper.UtteranceListener{
		public EndOfLocalization(GarlezaT2sWrapper garlezaT2sWrapper){
			// UtteranceListener is an inner class of GarlezaT2sWrapper, so its constructor needs
			// an enclosing wrapper. The qualified super call supplies the activity's wrapper as
			// that instance.
			parent.getGarlezaT2SWrapper().super(garlezaT2sWrapper);
		}
		
	}
	
	/**
	 * Adds no members to the base listener. It is installed after each start, navigation step and
	 * mode change, and its constructor uses the same qualified super call as EndOfLocalization.
	 */
	public class NavigationListener extends GarlezaT2sWrapper.UtteranceListener{
		public NavigationListener(GarlezaT2sWrapper garlezaT2sWrapper){
			parent.getGarlezaT2SWrapper().super(garlezaT2sWrapper);
		}
		
	}
	
	/**
	 * Installed by key ONE just before the bookmark confirmation is spoken. Like the other two
	 * listeners, it adds nothing to the base class.
	 */
	public class EndOfAdditionMark extends GarlezaT2sWrapper.UtteranceListener{
		public EndOfAdditionMark(GarlezaT2sWrapper garlezaT2sWrapper){
			parent.getGarlezaT2SWrapper().super(garlezaT2sWrapper);
		}
		
	}
	
}
