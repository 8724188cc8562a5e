package com.garleza.display.screen.scroll;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Layout;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garleza.R;
import com.garleza.SkeletonActivity;
import com.garleza.braille.BrailleInputEvent;
import com.garleza.braille.BrailleWrapper;
import com.garleza.customComponents.ScrollViewGarleza;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.keyboard.FragmentZoomKeyboardSuggestionError;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNo;
import com.garleza.display.screen.list.FragmentScreenListVoiceRecoChoice;
import com.garleza.display.topbar.fragments.FragmentTopbar;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaLocalesDynamic;
import com.garleza.providers.GarlezaParameters;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.tracking.AnalyticsWrapper;
import com.garleza.ui.zoomkeyboard.CapitalizeRule;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardClientInterface;
import com.garleza.ui.zoomkeyboard.ZoomKeyboardKey;
import com.garleza.utilities.Debug;
import com.garleza.utilities.GarlezaDeviceProperties;
import com.garleza.utilities.UtilityBox;
import com.garleza.utilities.VoiceRecoResultAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public abstract class FragmentScreenScrollEditText extends FragmentScreenScroll implements RecognitionListener {

    private static final String TAG = FragmentScreenScrollEditText.class.getSimpleName();

    private static final List<FragmentKeyboard.KeyboardType> SUPPORTED_KEYBOARD_TYPES_TO_SHOW_SOFTKEYBOARD = Arrays.asList(
            FragmentKeyboard.KeyboardType.LETTER_LOWER,
            FragmentKeyboard.KeyboardType.LETTER_LOWER_MULTILINE,
            FragmentKeyboard.KeyboardType.LETTER_LOWER_SIMPLE,
            FragmentKeyboard.KeyboardType.LETTER_UPPER,
            FragmentKeyboard.KeyboardType.LETTER_UPPER_MULTILINE,
            FragmentKeyboard.KeyboardType.LETTER_UPPER_SIMPLE
            );

	protected LinedEditText scrollContentView;
	private final boolean askBeforeQuit = defineActionWhenButtonNOPressed();

	/* for dialog keyboard */
    private int TIMER_REPEAT = 1000;
	protected SparseArray<Long> touchTimeList = new SparseArray<Long>();
	private Handler touchTimeHandler;
	private int menuIndex = 0;
	/* end */

	private EventManager eventManager; // why a handler ? Because happen setTextContent, editText can be not ready !
	private String futureText; // for put text as soon as editText created !

    protected UtilityBox.READ_MODE currentMode = UtilityBox.READ_MODE.LETTER;

    private final Runnable runnableScrollViewContent = new Runnable() {
        @Override
        public void run() {
            try {
                scrollView.scrollTo(0, scrollContentView.getLineHeight()
                        * scrollContentView.getLayout().getLineForOffset(scrollContentView.getSelectionStart()));
            } catch (Throwable t) {
                Log.e("FragmentScreenScrollTextView", "", t);
            }
        }
    };

    public FragmentScreenScrollEditText() {
		super();
	}

    public FragmentScreenScrollEditText(int title) {
        super(title);
    }

	protected SpeechRecognizer sr;
	public String recognizedText = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
        eventManager = new EventManager();
		super.onCreate(savedInstanceState);
		touchTimeList = new SparseArray<Long>();
		touchTimeHandler = new Handler();
		menuIndex = 0;
        TIMER_REPEAT = ParametersInstance.getIntParameter(parent, GarlezaParameters.TIMER_EDIT_TEXT, 1000);

	}

	public SpeechRecognizer getSpeechRecognizer(){
		return sr;
	}
	

	@Override
	public void launchNextKeyBoard() {
		FragmentKeyboard.KeyboardType previousKeyboardType = getCurrentKeyBoardType();
		super.launchNextKeyBoard();

		if(getCurrentKeyBoardType() == FragmentKeyboard.KeyboardType.LETTER_LOWER || getCurrentKeyBoardType() == FragmentKeyboard.KeyboardType.LETTER_LOWER_MULTILINE){
			shouldNotSwitchToUpper = true;
		}

		touchTimeList = new SparseArray<Long>();
		touchTimeHandler.removeCallbacks(runnableTouchTime);
		touchTimeHandler = new Handler();
		touchTimeHandler.postDelayed(runnableTouchTime, TIMER_REPEAT);
		menuIndex = 0;
		adjustTextVisibility(previousKeyboardType);
	}

	@Override
	public void launchKeyBoard(int position) {
		FragmentKeyboard.KeyboardType previousKeyboardType = getCurrentKeyBoardType();
		super.launchKeyBoard(position);
		adjustTextVisibility(previousKeyboardType);
	}

    public boolean isCurrentKeyboardHidden(){
        return isKeyboardHidden(getCurrentKeyBoardType());
    }

	public boolean isKeyboardHidden(FragmentKeyboard.KeyboardType keyboard){

		boolean result = false;
		if(keyboard== FragmentKeyboard.KeyboardType.NUMERIC_HIDDEN){
			result = true;
		}
		return result;
	}

	public void adjustTextVisibility(FragmentKeyboard.KeyboardType previousType){
        if(scrollContentView != null) {
            int currentSelectionIndex = scrollContentView.getSelectionStart();

            if (!isKeyboardHidden(previousType) && isCurrentKeyboardHidden()) {
                scrollContentView.setTransformationMethod(new PasswordTransformationMethod());
                scrollContentView.setSelection(currentSelectionIndex);
            } else if (isKeyboardHidden(previousType) && !isCurrentKeyboardHidden()) {
                scrollContentView.setTransformationMethod(null);
                scrollContentView.setSelection(currentSelectionIndex);
            }
        }
	}

    public void adjustTextVisibilityForced(){
        int currentSelectionIndex = scrollContentView.getSelectionStart();
        if(isCurrentKeyboardHidden()){
            scrollContentView.setTransformationMethod(new PasswordTransformationMethod());
        }else {
            scrollContentView.setTransformationMethod(null);
        }
        scrollContentView.setSelection(currentSelectionIndex);
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
		return new LinkedList<FragmentKeyboard.KeyboardType>(Arrays.asList(
                FragmentKeyboard.KeyboardType.LETTER_LOWER,
                FragmentKeyboard.KeyboardType.NUMERIC,
                FragmentKeyboard.KeyboardType.LETTER_UPPER));
    }



    private boolean alreadyFromResume = false;
    @Override
    public void handleSwitchToLandscape(boolean fromResume) {
        super.handleSwitchToLandscape(fromResume);
        if(!alreadyFromResume || !fromResume){
            if(fromResume)
                alreadyFromResume = true;

            if(scrollContentView != null)
                scrollContentView.setTextSize(TextSizeWrapper.getTextSize());
        }
    }

    @Override
    public void handleSwitchToPortait() {
        super.handleSwitchToPortait();

        if(scrollContentView != null) {
            scrollContentView.setClickable(true);
            scrollContentView.setTextSize(TextSizeWrapper.getTextSize());
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup fragContainer, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, fragContainer, savedInstanceState);

		scrollContentView = new LinedEditText(getCurrentContext());

		//to prevent having a keyboard directly when entering on FragmentScreenScrollEditText
        parent.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		scrollContentView.setLayoutParams(paramsTextView);
        scrollContentView.setTextSize(TextSizeWrapper.getTextSize());
        scrollContentView.setInputType(655536);

        scrollContentView.setCursorVisible(false);

		scrollContentView.setSingleLine(false);
		scrollContentView.setFocusable(true);

        scrollView.setScrollHorizontalListener(this);
		scrollView.addView(scrollContentView);

        adjustTextVisibilityForced();
		autoSwitchUpperLower();

        setTextContent(futureText);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

	}

	public String getExtraContent() {
		String result="";
		try {
			result=getArguments().getString("EXTRA_INITIAL_CONTENT","");
		} catch (Throwable t) {
		}
		return result;
	}

	public FragmentKeyboard.KeyboardEventEnum getExtraKeyEvent() {
		FragmentKeyboard.KeyboardEventEnum result= null;
		try {
			result = (FragmentKeyboard.KeyboardEventEnum)getArguments().getSerializable("EXTRA_INITIAL_KEYEVENT_CONTENT");
		} catch (Throwable t) {
		}
		return result;
	}

	public String getExtraKeyTouched() {
		String result="";
		try {
			result=getArguments().getString("EXTRA_KEY_TOUCHED","");
		} catch (Throwable t) {
		}
		return result;
	}

    public void setTextContent(String text, FragmentKeyboard.KeyboardEventEnum event){
        setTextContent(text, -1, event);
    }

    public void setTextContent(String text, int cursorIndex){
        setTextContent(text, cursorIndex, null);
    }

	public void setTextContent(String text){
        setTextContent(text, -1, null);
	}

    public void setTextContent(String text, int cursorIndex, FragmentKeyboard.KeyboardEventEnum event){
        if(text == null){
            return;
        }

        if (scrollContentView != null && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            scrollContentView.setText(text);
            if(cursorIndex >= 0 && cursorIndex <= text.length()) {
                scrollContentView.setSelection(cursorIndex);
            }else{
                scrollContentView.setSelection(text.length());
            }
            if(event != null) {
                menuIndex = 0;
                touchTimeList.clear();
                touchTimeHandler.removeCallbacks(runnableTouchTime);
                handleKeyEvent(event);
            }
        }else{
            futureText = text;
            if(eventManager != null) {
                eventManager.sendMessage(eventManager.obtainMessage(0, cursorIndex,0, new Pair(text, event)));
            }
        }
    }

	public void insertTextContentAtCurrentIndex(String text){
        insertTextContentAtCurrentIndex(text, false);
	}

    public void insertTextContentAtCurrentIndex(String text, boolean shouldUseUI){
        try{
            int start = scrollContentView.getSelectionStart();
            int end = start+text.length();
            StringBuilder strBuilder = new StringBuilder(scrollContentView.getText()
                    .toString());

            if(!"\u0001".equals(text))
                strBuilder.insert(start, text);
            else
                end = start;

            String newText = strBuilder.toString();
            scrollContentView.setText(newText);
            mContentMemory = newText;

            scrollContentView.setSelection(end);


            if(shouldUseUI) {
                setTextContent(newText, end);
            }

            mContentMemory = newText;
        }catch (Throwable t){
            Log.w("FragmentScreenScrollTextView", "", t);
        }

    }

	/* for dialog keyboard */
	private final Runnable runnableTouchTime = new Runnable() {
        @Override
        public void run() {
            vibrateForced(ParametersInstance.VIBRATE_DURATION(parent));
            menuIndex = 0;
            touchTimeList.clear();
            touchTimeHandler.removeCallbacks(this);
            autoSwitchUpperLower();
        }
    };

	@Override
	public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
		return new HashMap<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType>();
	}

	/* end */

    @Override
    public void onPinchContinuous(GarlezaGesturesDetector detector, float scale) {
        if(!isBlindMode() && !parent.isZoomLocked && parent.getTopbarType() != FragmentTopbar.TopbarType.LARGE) {
            scrollView.setZoom(scale);
            setTitleSize();
            isZoomInProgress = true;
        }
    }

    @Override
    public void onPinchThreshold(GarlezaGesturesDetector detector, int mode) {
        if(isBlindMode()) {
            vibrate();
            switch(mode) {
                case -1:
                    // pinch in: finer reading mode
                    switch(currentMode) {
                        case LETTER:
                            pinchToLetter();
                            break;
                        case WORD:
                            pinchToLetter();
                            break;
                        case SENTENCE:
                            pinchToWord();
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    // pinch out: wider reading mode
                    switch(currentMode) {
                        case LETTER:
                            pinchToWord();
                            break;
                        case WORD:
                            pinchToSentence();
                            break;
                        case SENTENCE:
                            pinchToSentence();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void pinchToLetter() {
        currentMode = UtilityBox.READ_MODE.LETTER;
        launchAudioTask(60, Integer.valueOf(R.array.t2s_letter), true);
        if(scrollContentView.getText().length() == 0) {
            launchAudioTask(52, GarlezaLocalesDynamic.emptyString(parent, ParametersInstance.T2S_LANGUAGE(parent)), false);
        }else if(scrollContentView.getSelectionStart() >= scrollContentView.getText().length()) {
            launchAudioTask(52, GarlezaLocalesDynamic.beginOrEnd(parent, false, ParametersInstance.T2S_LANGUAGE(parent)), false);
        }else {
            String text = "";
            if(scrollContentView.getSelectionStart() == 0) {
                text = text + GarlezaLocalesDynamic.beginOrEnd(parent, true, ParametersInstance.T2S_LANGUAGE(parent)) + " ";
            }
            launchAudioTask(52, text + scrollContentView.getText().toString().charAt(scrollContentView.getSelectionStart()),
                    false, false);
        }
    }

    private void pinchToWord() {
        currentMode = UtilityBox.READ_MODE.WORD;
        launchAudioTask(60, Integer.valueOf(R.array.t2s_word), true);
        if(scrollContentView.getText().length() == 0) {
            launchAudioTask(52, GarlezaLocalesDynamic.emptyString(parent, ParametersInstance.T2S_LANGUAGE(parent)), false);
        }else if(scrollContentView.getSelectionStart() < scrollContentView.getText().toString().length()) {
            String text = "";
            if(scrollContentView.getSelectionStart() == 0) {
                text = GarlezaLocalesDynamic.beginOrEnd(parent, true, ParametersInstance.T2S_LANGUAGE(parent)) + " ";
            }
            text = text + getContainingString(scrollContentView.getSelectionStart(),
                    scrollContentView.getText().toString(), ".?!,\n ");
            launchAudioTask(52, text, false);
        }else {
            launchAudioTask(52, GarlezaLocalesDynamic.beginOrEnd(parent, false, ParametersInstance.T2S_LANGUAGE(parent)), false);
        }
    }

    private void pinchToSentence() {
        currentMode = UtilityBox.READ_MODE.SENTENCE;
        launchAudioTask(60, Integer.valueOf(R.array.t2s_sentence), true);
        if(scrollContentView.getText().length() == 0) {
            launchAudioTask(52, GarlezaLocalesDynamic.emptyString(parent, ParametersInstance.T2S_LANGUAGE(parent)), false);
        }else if(scrollContentView.getSelectionStart() < scrollContentView.getText().toString().length()) {
            String text = "";
            if(scrollContentView.getSelectionStart() == 0) {
                text = GarlezaLocalesDynamic.beginOrEnd(parent, true, ParametersInstance.T2S_LANGUAGE(parent)) + " ";
            }
            text = text + getContainingString(scrollContentView.getSelectionStart(),
                    scrollContentView.getText().toString(), ".?!\n");
            launchAudioTask(52, text, false);
        }else {
            launchAudioTask(52, GarlezaLocalesDynamic.beginOrEnd(parent, false, ParametersInstance.T2S_LANGUAGE(parent)), false);
        }
    }

    /**
     * Returns the chunk of text around index, delimited by any char of pattern.
     */
    public String getContainingString(int index, String text, String pattern) {
        char[] temp = text.toCharArray();
        int start = -1;
        int end = -1;

        if(index < 0 || index >= text.length() || !pattern.contains("" + temp[index])) {
            for(int i = index; i > 0; i--) {
                if(pattern.contains("" + temp[i])) {
                    start = i + 1;
                    break;
                }
            }
        }else {
            start = index;
        }
        if(start == -1) {
            start = 0;
        }

        if(index >= 0 && index < text.length()) {
            if(!pattern.contains("" + temp[index])) {
                for(int i = index; i < text.length(); i++) {
                    if(pattern.contains("" + temp[i])) {
                        end = i;
                        break;
                    }
                }
            }else {
                end = index + 1;
            }
        }
        if(end == -1) {
            end = text.length();
        }

        String result;
        if(start == end) {
            char c = temp[index];
            HashMap<String, String> map = parent.getGarlezaT2SWrapper().getLetterCorrection().languages
                    .get(ParametersInstance.T2S_LANGUAGE(parent).substring(0, 2));
            if(map != null) {
                result = map.get("" + c);
                if(result != null) {
                    return result;
                }
            }
        }
        try {
            result = text.substring(start, end);
        }catch(Throwable t) {
            Log.e("FragmentScreenScrollTextView", "", t);
            result = "";
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;
        // scan code 15: tab key
        if(event.getScanCode() == 15 && scrollContentView != null) {
            scrollContentView.requestFocus();
        }else {
            switch(keyCode) {
                case KeyEvent.KEYCODE_0:
                    handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.EXTENDED_ZERO, false);
                    break;
                case KeyEvent.KEYCODE_1:
                    handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.EXTENDED_ONE, false);
                    break;
                case KeyEvent.KEYCODE_2:
                    handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.EXTENDED_TWO, false);
                    break;
                case KeyEvent.KEYCODE_3:
                    handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.EXTENDED_THREE, false);
                    break;
                case KeyEvent.KEYCODE_4:
                    handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.EXTENDED_FOUR, false);
                    break;
                case KeyEvent.KEYCODE_5:
                    handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.EXTENDED_FIVE, false);
                    break;
                case KeyEvent.KEYCODE_6:
                    handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.EXTENDED_SIX, false);
                    break;
                case KeyEvent.KEYCODE_7:
                    handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.EXTENDED_SEVEN, false);
                    break;
                case KeyEvent.KEYCODE_8:
                    handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.EXTENDED_EIGHT, false);
                    break;
                case KeyEvent.KEYCODE_9:
                    handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.EXTENDED_NINE, false);
                    break;
                default:
                    consumed = super.onKeyDown(keyCode, event);
                    break;
            }
        }
        return consumed;
    }

    public void readLetter(int index) {
        if(((index >= 0 ? 1 : 0) & (index < scrollContentView.length() ? 1 : 0)) != 0) {
            launchAudioTask(52, "" + scrollContentView.getText().toString().charAt(index), true, false);
        }
    }

    public void readLetter(String letter) {
        launchAudioTask(52, "" + letter, true, false);
    }

    @Override
    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event) {
        handleKeyEvent(event, getCurrentKeyBoardType().needsToBeTranslated());
    }

    /**
     * Spells the given string char by char, using the letter corrections of the current language.
     */
    private String getExplosedString(String string) {
        String toReturn = string;
        if(toReturn.length() > 1) {
            HashMap<String, String> map = parent.getGarlezaT2SWrapper().getLetterCorrection().languages
                    .get(ParametersInstance.T2S_LANGUAGE(parent).substring(0, 2));
            if(map != null) {
                String value = map.get(toReturn);
                if(value != null) {
                    toReturn = value;
                }
                char[] tab = toReturn.toCharArray();
                for(char element : tab) {
                    String letterValue = map.get("" + element);
                    if(letterValue != null) {
                        toReturn = toReturn + ", " + letterValue;
                    }else if(Character.isUpperCase(element)) {
                        toReturn = toReturn + ", " + element + " "
                                + parent.getResources().getStringArray(R.array.t2s_uppercase)[0];
                    }else {
                        toReturn = toReturn + ", " + element;
                    }
                }
            }
        }
        return toReturn;
    }

    public void handleKeyEvent(FragmentKeyboard.KeyboardEventEnum event, boolean translateKeyboard) {
        super.handleKeyEvent(event);
        if(event == FragmentKeyboard.KeyboardEventEnum.DEL) {
            touchTimeList.clear();
            touchTimeHandler.removeCallbacks(runnableTouchTime);
            if(currentMode != UtilityBox.READ_MODE.LETTER) {
                currentMode = UtilityBox.READ_MODE.LETTER;
            }
            int start1 = scrollContentView.getSelectionStart();
            int end1 = scrollContentView.getSelectionEnd();
            try {
                String textToRead;
                if(isCurrentKeyboardHidden()) {
                    textToRead = parent.getString(R.string.editTextHiddenChar);
                }else {
                    textToRead = scrollContentView.getText().toString()
                            .substring(Math.max(start1 - 1, 0), Math.max(end1, 0));
                }
                HashMap<String, String> map = parent.getGarlezaT2SWrapper().getLetterCorrection().languages
                        .get(ParametersInstance.T2S_LANGUAGE(parent).substring(0, 2));
                if(map != null) {
                    String value = map.get(textToRead);
                    if(value != null) {
                        textToRead = value;
                    }
                }
                launchAudioTask(52, textToRead + " " + parent.getResources().getStringArray(R.array.t2s_del)[0], true);
            }catch(Throwable t) {
                Log.e("FragmentScreenScrollTextView", "", t);
            }
            scrollContentView.getText().replace(Math.max(start1 - 1, 0), Math.max(end1, 0), "");
            autoSwitchUpperLower();
        }else {
            if(event == FragmentKeyboard.KeyboardEventEnum.MENU) {
                if(isVoiceRecognitionAllowed()) {
                    if(isListening() && getSpeechRecognizer() != null) {
                        getSpeechRecognizer().stopListening();
                    }else {
                        startVoiceRecognition();
                    }
                }
            }else if(event == FragmentKeyboard.KeyboardEventEnum.EXTENDED_UP) {
                touchTimeList.clear();
                touchTimeHandler.removeCallbacks(runnableTouchTime);
                if(isCurrentKeyboardHidden()) {
                    return;
                }
                scrollContentView.setSelection(0);
                String tmp = GarlezaLocalesDynamic.beginOrEnd(parent, true, ParametersInstance.T2S_LANGUAGE(parent));
                if(scrollContentView.length() > 0) {
                    switch(currentMode) {
                        case LETTER:
                            tmp = tmp + " " + scrollContentView.getText().toString().charAt(scrollContentView.getSelectionStart());
                            break;
                        case WORD:
                            tmp = tmp + " " + getContainingString(0, scrollContentView.getText().toString(), ".?!,\n ");
                            break;
                        case SENTENCE:
                            tmp = tmp + " " + getContainingString(0, scrollContentView.getText().toString(), ".?!\n");
                            break;
                        case PARAGRAPH:
                            tmp = tmp + " " + getContainingString(0, scrollContentView.getText().toString(), "\n");
                            break;
                        default:
                            break;
                    }
                }
                launchAudioTask(52, tmp);
            }else if(event == FragmentKeyboard.KeyboardEventEnum.EXTENDED_DOWN) {
                touchTimeList.clear();
                touchTimeHandler.removeCallbacks(runnableTouchTime);
                if(isCurrentKeyboardHidden()) {
                    return;
                }
                scrollContentView.setSelection(scrollContentView.length());
                launchAudioTask(52, GarlezaLocalesDynamic.beginOrEnd(parent, false, ParametersInstance.T2S_LANGUAGE(parent)));
            }else if(event == FragmentKeyboard.KeyboardEventEnum.DOWN) {
                // a pending multi-tap is cancelled first
                if(touchTimeList.size() > 0) {
                    touchTimeList.clear();
                    touchTimeHandler.removeCallbacks(runnableTouchTime);
                    return;
                }
                if(isCurrentKeyboardHidden()) {
                    return;
                }
                if(scrollContentView.getText().length() == 0) {
                    launchAudioTask(52, GarlezaLocalesDynamic.emptyString(parent, ParametersInstance.T2S_LANGUAGE(parent)));
                    return;
                }
                String text = scrollContentView.getText().toString();
                char[] temp = text.toCharArray();
                int start1 = -1;
                switch(currentMode) {
                    case LETTER:
                        if(scrollContentView.getSelectionStart() >= scrollContentView.getText().length() - 1) {
                            scrollContentView.setSelection(scrollContentView.getText().length());
                            launchAudioTask(52, GarlezaLocalesDynamic.beginOrEnd(parent, false, ParametersInstance.T2S_LANGUAGE(parent)));
                            break;
                        }
                        readLetter(scrollContentView.getSelectionStart() + 1);
                        scrollContentView.setSelection(Math.min(scrollContentView.getText().length(),
                                scrollContentView.getSelectionStart() + 1));
                        break;
                    case WORD: {
                        String pattern = ".?!,\n ";
                        for(int i = scrollContentView.getSelectionStart(); i < text.length(); i++) {
                            if(pattern.contains("" + temp[i])) {
                                if(i == text.length() - 1) {
                                    start1 = i;
                                }else {
                                    start1 = i + 1;
                                }
                                break;
                            }
                        }
                        if(start1 != text.length() - 1 && start1 >= 0 && start1 < text.length()
                                && pattern.contains("" + temp[start1])) {
                            start1--;
                        }
                        if(start1 != text.length() - 1 && start1 == scrollContentView.getSelectionStart()) {
                            start1++;
                        }
                        if(scrollContentView.getSelectionStart() == text.length() - 1) {
                            start1 = -1;
                        }
                        if(start1 == -1) {
                            scrollContentView.setSelection(text.length());
                            launchAudioTask(52, GarlezaLocalesDynamic.beginOrEnd(parent, false, ParametersInstance.T2S_LANGUAGE(parent)));
                        }else {
                            scrollContentView.setSelection(start1);
                            String str = getContainingString(start1, text, pattern);
                            str = getExplosedString(str);
                            launchAudioTask(52, str, true);
                        }
                        scrollView.post(runnableScrollViewContent);
                        break;
                    }
                    case SENTENCE: {
                        String pattern = ".?!\n";
                        for(int i = scrollContentView.getSelectionStart(); i < text.length(); i++) {
                            if(pattern.contains("" + temp[i])) {
                                if(i == text.length() - 1) {
                                    start1 = i;
                                }else {
                                    start1 = i + 1;
                                }
                                break;
                            }
                        }
                        if(start1 != text.length() - 1 && start1 >= 0 && start1 < text.length()
                                && pattern.contains("" + temp[start1])) {
                            start1--;
                        }
                        if(start1 != text.length() - 1 && start1 == scrollContentView.getSelectionStart()) {
                            start1++;
                        }
                        if(scrollContentView.getSelectionStart() == text.length() - 1) {
                            start1 = -1;
                        }
                        if(start1 == -1) {
                            scrollContentView.setSelection(text.length());
                            launchAudioTask(52, GarlezaLocalesDynamic.beginOrEnd(parent, false, ParametersInstance.T2S_LANGUAGE(parent)));
                        }else {
                            scrollContentView.setSelection(start1);
                            String str = getContainingString(start1, text, pattern);
                            launchAudioTask(52, str, true);
                        }
                        scrollView.post(runnableScrollViewContent);
                        break;
                    }
                    default:
                        break;
                }
            }else if(event == FragmentKeyboard.KeyboardEventEnum.UP) {
                touchTimeList.clear();
                touchTimeHandler.removeCallbacks(runnableTouchTime);
                if(isCurrentKeyboardHidden()) {
                    return;
                }
                if(scrollContentView.getText().length() == 0) {
                    launchAudioTask(52, GarlezaLocalesDynamic.emptyString(parent, ParametersInstance.T2S_LANGUAGE(parent)));
                    return;
                }
                String text = scrollContentView.getText().toString();
                char[] temp = text.toCharArray();
                int end = -1;
                switch(currentMode) {
                    case LETTER: {
                        if(scrollContentView.getSelectionStart() <= 0) {
                            scrollContentView.setSelection(0);
                            String tmp = GarlezaLocalesDynamic.beginOrEnd(parent, true, ParametersInstance.T2S_LANGUAGE(parent));
                            if(scrollContentView.length() > 0) {
                                tmp = tmp + " " + scrollContentView.getText().toString().charAt(scrollContentView.getSelectionStart());
                            }
                            launchAudioTask(52, tmp);
                            break;
                        }
                        int newSelectionIndex = Math.min(scrollContentView.getText().length(),
                                scrollContentView.getSelectionStart() - 1);
                        scrollContentView.setSelection(newSelectionIndex);
                        readLetter(scrollContentView.getSelectionStart());
                        break;
                    }
                    case WORD: {
                        String pattern = ".?!,\n ";
                        if(text.length() == scrollContentView.getSelectionStart()) {
                            end = text.length() - 1;
                        }else if(scrollContentView.getSelectionStart() >= text.length()
                                || scrollContentView.getSelectionStart() < 0
                                || !pattern.contains("" + temp[scrollContentView.getSelectionStart()])) {
                            if(scrollContentView.getSelectionStart() < text.length()
                                    && scrollContentView.getSelectionStart() > 0
                                    && pattern.trim().contains("" + temp[scrollContentView.getSelectionStart() - 1])) {
                                int start1 = scrollContentView.getSelectionStart() - 1;
                                scrollContentView.setSelection(start1);
                                launchAudioTask(52, getExplosedString(getContainingString(start1, text, pattern)), true);
                                return;
                            }
                            for(int i = scrollContentView.getSelectionStart() - 1; i > 0; i--) {
                                if(pattern.contains("" + temp[i])) {
                                    end = i - 1;
                                    break;
                                }
                            }
                        }else {
                            end = scrollContentView.getSelectionStart() - 1;
                        }
                        if(end != -1 && scrollContentView.getSelectionStart() > 0) {
                            int start1 = -1;
                            for(int i = end; i > 0; i--) {
                                if(pattern.contains("" + temp[i])) {
                                    start1 = i + 1;
                                    break;
                                }
                            }
                            if(start1 == -1) {
                                start1 = 0;
                            }
                            if(start1 == scrollContentView.getSelectionStart()) {
                                scrollContentView.setSelection(start1 - 1);
                                if(scrollContentView.getSelectionStart() <= 0) {
                                    scrollContentView.setSelection(0);
                                    launchAudioTask(52, GarlezaLocalesDynamic.beginOrEnd(parent, true, ParametersInstance.T2S_LANGUAGE(parent)));
                                }
                            }else {
                                scrollContentView.setSelection(start1);
                            }
                            String str = getContainingString(end, text, pattern);
                            launchAudioTask(52, getExplosedString(str), true);
                        }else {
                            scrollContentView.setSelection(0);
                            String str = GarlezaLocalesDynamic.beginOrEnd(parent, true, ParametersInstance.T2S_LANGUAGE(parent));
                            if(text.length() > 0) {
                                str = str + "  " + getExplosedString(getContainingString(0, text, pattern));
                            }
                            launchAudioTask(52, str, true);
                        }
                        scrollView.post(runnableScrollViewContent);
                        break;
                    }
                    case SENTENCE: {
                        String pattern = ".?!\n";
                        if(text.length() == scrollContentView.getSelectionStart()) {
                            end = text.length() - 1;
                        }else if(scrollContentView.getSelectionStart() >= text.length()
                                || scrollContentView.getSelectionStart() < 0
                                || !pattern.contains("" + temp[scrollContentView.getSelectionStart()])) {
                            if(scrollContentView.getSelectionStart() < text.length()
                                    && scrollContentView.getSelectionStart() > 0
                                    && "\n".contains("" + temp[scrollContentView.getSelectionStart() - 1])) {
                                int start1 = scrollContentView.getSelectionStart() - 1;
                                scrollContentView.setSelection(start1);
                                launchAudioTask(52, getContainingString(start1, text, pattern), true);
                                return;
                            }
                            for(int i = scrollContentView.getSelectionStart() - 1; i > 0; i--) {
                                if(pattern.contains("" + temp[i])) {
                                    end = i - 1;
                                    break;
                                }
                            }
                        }else {
                            end = scrollContentView.getSelectionStart() - 1;
                        }
                        if(end != -1 && scrollContentView.getSelectionStart() > 0) {
                            int start1 = -1;
                            for(int i = end; i > 0; i--) {
                                if(pattern.contains("" + temp[i])) {
                                    start1 = i + 1;
                                    break;
                                }
                            }
                            if(start1 == -1) {
                                start1 = 0;
                            }
                            if(start1 == scrollContentView.getSelectionStart()) {
                                scrollContentView.setSelection(start1 - 1);
                                if(scrollContentView.getSelectionStart() <= 0) {
                                    scrollContentView.setSelection(0);
                                    launchAudioTask(52, GarlezaLocalesDynamic.beginOrEnd(parent, true, ParametersInstance.T2S_LANGUAGE(parent)));
                                }
                            }else {
                                scrollContentView.setSelection(start1);
                            }
                            String str = getContainingString(end, text, pattern);
                            launchAudioTask(52, str, true);
                        }else {
                            scrollContentView.setSelection(0);
                            String str = GarlezaLocalesDynamic.beginOrEnd(parent, true, ParametersInstance.T2S_LANGUAGE(parent)) + " ";
                            if(text.length() > 0) {
                                str = str + getContainingString(0, text, pattern);
                            }
                            launchAudioTask(52, str, true);
                        }
                        scrollView.post(runnableScrollViewContent);
                        break;
                    }
                    default:
                        break;
                }
            }

            int start = scrollContentView.getSelectionStart();
            if(!translateKeyboard) {
                switch(event) {
                    case SHARP:
                    case STAR:
                        scrollContentView.getText().insert(start,
                                "" + FragmentKeyboard.KeyboardEventEnum.getEventKeyBoardTranslation(event, parent));
                        autoSwitchUpperLower();
                        launchAudioTask(52, FragmentKeyboard.KeyboardEventEnum.getEventKeyBoardTranslation(event, parent),
                                true, false);
                        updateTitleVisibility();
                        break;
                    case ZERO:
                    case ONE:
                    case TWO:
                    case THREE:
                    case FOUR:
                    case FIVE:
                    case SIX:
                    case SEVEN:
                    case EIGHT:
                    case NINE:
                    case TEN:
                    case ELEVEN:
                        scrollContentView.getText().insert(start,
                                "" + FragmentKeyboard.KeyboardEventEnum.getIntEventKeyBoardTranslation(event, parent));
                        autoSwitchUpperLower();
                        launchAudioTask(52, FragmentKeyboard.KeyboardEventEnum.getEventKeyBoardTranslation(event, parent),
                                true, false);
                        break;
                    case EXTENDED_ONE:
                        pinchToLetter();
                        break;
                    case EXTENDED_TWO:
                        pinchToWord();
                        break;
                    case EXTENDED_THREE:
                        pinchToSentence();
                        break;
                    default:
                        break;
                }
            }else {
                String suffixe = "";
                switch(event) {
                    case ZERO:
                    case ONE:
                    case TWO:
                    case THREE:
                    case FOUR:
                    case FIVE:
                    case SIX:
                    case SEVEN:
                    case EIGHT:
                    case NINE:
                    case TEN:
                    case ELEVEN: {
                        if(currentMode != UtilityBox.READ_MODE.LETTER) {
                            currentMode = UtilityBox.READ_MODE.LETTER;
                        }
                        int position = FragmentKeyboard.KeyboardEventEnum.getIntEventKeyBoardTranslation(event, parent);
                        long timeSys = System.currentTimeMillis();
                        long buttonTime = touchTimeList.get(position, -1L);
                        touchTimeList.clear();
                        touchTimeHandler.removeCallbacks(runnableTouchTime);
                        if(buttonTime == -1L) {
                            // first tap on this key: insert its first char
                            menuIndex = 0;
                            try {
                                autoSwitchUpperLower();
                                String toInsert = keyboardTranslator.used[position][menuIndex];
                                scrollContentView.getText().insert(start, toInsert);
                                Log.d(TAG, "text=" + scrollContentView.getText().toString());
                                if(toInsert != null && toInsert.equals(" ")) {
                                    // a space ends a word: read that word too
                                    String text = scrollContentView.getText().toString();
                                    int true_start = scrollContentView.getSelectionStart() - 1;
                                    try {
                                        if(text.length() != 0 && !text.substring(0, true_start).contains(" ")) {
                                            suffixe = " " + text.substring(0, true_start);
                                        }else {
                                            suffixe = " " + text.substring(text.lastIndexOf(" ", true_start - 1) + 1, true_start);
                                        }
                                    }catch(Throwable t) {
                                    }
                                }
                                if(keyboardTranslator.used[position].length > 1) {
                                    touchTimeList.append(position, timeSys);
                                    touchTimeHandler.postDelayed(runnableTouchTime, TIMER_REPEAT);
                                }
                            }catch(Throwable t) {
                                Log.e("FragmentScreenScrollTextView", "", t);
                                break;
                            }
                            shouldNotSwitchToUpper = false;
                        }else {
                            // repeated tap: cycle through the chars of this key
                            menuIndex = (menuIndex + 1) % keyboardTranslator.used[position].length;
                            int end = scrollContentView.getSelectionEnd();
                            scrollContentView.getText().replace(Math.max(start - 1, 0), Math.max(end, 0),
                                    keyboardTranslator.used[position][menuIndex]);
                            touchTimeList.append(position, timeSys);
                            touchTimeHandler.postDelayed(runnableTouchTime, TIMER_REPEAT);
                        }
                        launchAudioTask(52, keyboardTranslator.read[position][menuIndex] + suffixe, true, false);
                        break;
                    }
                    case EXTENDED_ONE:
                        pinchToWord();
                        break;
                    case EXTENDED_TWO:
                        pinchToSentence();
                        break;
                    case EXTENDED_ZERO:
                        pinchToLetter();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public int handleLongKeyEvent(FragmentKeyboard.KeyboardEventEnum keyboardEventEnum, int keyBoardLongTouchCount) {
        switch(keyboardEventEnum) {
            case ZERO:
            case ONE:
            case TWO:
            case THREE:
            case FOUR:
            case FIVE:
            case SIX:
            case SEVEN:
            case EIGHT:
            case NINE:
            case TEN:
                if(keyBoardLongTouchCount == 0) {
                    FragmentKeyboard.KeyboardEventEnum letterToNumericKey;
                    if(getCurrentKeyBoardType().needsToBeTranslated()) {
                        if(keyboardEventEnum == FragmentKeyboard.KeyboardEventEnum.TEN) {
                            letterToNumericKey = FragmentKeyboard.KeyboardEventEnum.ZERO;
                        }else {
                            letterToNumericKey = FragmentKeyboard.KeyboardEventEnum.values()[(keyboardEventEnum.ordinal() + 1)
                                    % FragmentKeyboard.KeyboardEventEnum.values().length];
                        }
                    }else {
                        letterToNumericKey = keyboardEventEnum;
                    }
                    if(isBlindMode() && !getCurrentKeyBoardType().needsToBeTranslated()) {
                        break;
                    }
                    // the short press already inserted a letter: remove it before inserting the digit
                    if(ParametersInstance.SENSITIVE(parent) == 1 && (isBlindMode() || getZoomKeyboardMode() == 0)) {
                        touchTimeList.clear();
                        touchTimeHandler.removeCallbacks(runnableTouchTime);
                        if(currentMode != UtilityBox.READ_MODE.LETTER) {
                            currentMode = UtilityBox.READ_MODE.LETTER;
                        }
                        int start1 = scrollContentView.getSelectionStart();
                        int end1 = scrollContentView.getSelectionEnd();
                        if(ParametersInstance.SENSITIVE(parent) == 1) {
                            scrollContentView.getText().replace(Math.max(start1 - 1, 0), Math.max(end1, 0), "");
                        }
                    }
                    handleKeyEvent(letterToNumericKey, false);
                }
                break;
            case DEL:
            case UP:
            case DOWN:
                handleKeyEvent(keyboardEventEnum);
                break;
            default:
                break;
        }
        return super.handleLongKeyEvent(keyboardEventEnum, keyBoardLongTouchCount);
    }

    @Override
    public int getRealCount() {
        return Math.max(0, scrollContentView.getLineCount());
    }

	private int mSelectionStartMemory;

	@Override 
	public void onActivityCreated(Bundle savedInstanceState){
		if(mContentMemory != null){
			scrollContentView.setText(mContentMemory);
			try {
				scrollContentView.setSelection(mSelectionStartMemory);
			} catch (IndexOutOfBoundsException e){
                Log.d(TAG, "", e);
				if(scrollContentView.length() < mSelectionStartMemory) {
					mSelectionStartMemory = scrollContentView.length();
					scrollContentView.setSelection(mSelectionStartMemory);
				} else {
					scrollContentView.setSelection(0);
				}
			}
			futureText = mContentMemory.toString();
		}

		if(recognizedText.length() > 0) {
			insertTextContentAtCurrentIndex(recognizedText+" ", true);
			recognizedText = "";
		}
		updateTitleVisibility();

        currentMode = UtilityBox.READ_MODE.WORD;

		super.onActivityCreated(savedInstanceState);
	}
	

	
	@Override
	public void onResume() {
		super.onResume();
        TIMER_REPEAT = ParametersInstance.getIntParameter(parent, GarlezaParameters.TIMER_EDIT_TEXT, 1000);
        scrollView.post(runnableScrollViewContent);
        scrollContentView.requestFocus();

        IntentFilter filter = new IntentFilter();
        filter.addAction("garlezaInputManagerService.character");
        filter.addAction("garlezaInputManagerService.specialkey");
        parent.registerReceiver(receiver, filter);

        if(getKeyboardClientInterface() != null){
            getKeyboardClientInterface().notifyDataChanged();
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("garlezaInputManagerService.character")
                    || intent.getAction().equals("garlezaInputManagerService.specialkey")) {
                if (parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()) {
                    parent.getGarlezaT2SWrapper().pause(false);
                }
            }
        }
    };
	
	@Override
	public void onPause() {
		super.onPause();
        mContentMemory = scrollContentView.getText().toString();
		mSelectionStartMemory = scrollContentView.getSelectionStart();
		touchTimeHandler.removeCallbacks(runnableTouchTime);
		if (sr != null) {
			sr.stopListening();
			sr.cancel();
            sr.destroy();
            sr = null;
		}
		isListening = false;

        parent.unregisterReceiver(receiver);
	}


	@Override
	public void playAtResume(int cpt){
		String text = getTitleAudio();

        Log.e("playAtResume", "getArguments="+getArguments()+" getExtraEvent="+getExtraKeyEvent() +" firstPlayAtResume="+FirstPlayAtResume);
        if(getArguments() != null && getExtraKeyEvent() != null && FirstPlayAtResume){
            String val = "";
            if(scrollContentView.getText().toString().length()>0) {
                val = " " + scrollContentView.getText().toString().charAt(scrollContentView.getText().toString().length()-1);
            }
            Log.e("playAtResume", "Will speak 1 : "+val);
            launchAudioTask(52, val, true);
        }else{
            if (scrollContentView != null) {
                try {
                    if (scrollContentView.getText().length() > 0) {
                        int start = scrollContentView.getSelectionStart();
                        if (start < scrollContentView.getText().toString().length())
                            text = text + ", "
                                    + scrollContentView.getText().toString().charAt(start);
                        else
                            text = text + ", "
                                    + GarlezaLocalesDynamic.beginOrEnd(parent, false, ParametersInstance.T2S_LANGUAGE(parent));
                        text = text + ", "
                                + parent.getResources().getString(getCurrentKeyBoardType().getAudioDescriptionStringId());
                        if (isTextReadAtResume()) {
                            StringTokenizer token = new StringTokenizer(scrollContentView.getText().toString());
                            String txt = "";
                            while (token.hasMoreTokens()) {
                                txt = token.nextToken();
                            }
                            text = text + ", " + txt;
                        }
                    } else {
                        text = text + ", "
                                + GarlezaLocalesDynamic.emptyString(parent, ParametersInstance.T2S_LANGUAGE(parent)) + ", "
                                + parent.getResources().getString(getCurrentKeyBoardType().getAudioDescriptionStringId());
                    }

                } catch (Throwable t) {
                    Log.e("FragmentScreenScrollTextView", "", t);
                }
            }
            Log.e("TTS", "WTF? =" + text);

            Log.e("playAtResume", "Will speak 2 : "+text);
            launchAudioTask(52, text, true);
        }
        FirstPlayAtResume = false;
	}

    private boolean FirstPlayAtResume = true;
	public boolean isTextReadAtResume(){
		return false;
	}

	@Override
	public void onScrollChanged(final int horiz, int vert, final int oldhoriz, final int oldvert){

		int index = 0;
		
		if(vert > 0)
			index = Math.max(0, Math.min(vert/scrollContentView.getLineHeight(), scrollContentView.getLineCount()-1));
		
		try{
			if(getIndexCursor() >= getRealCount()){
				setIndexCursor(getRealCount()-1);
				scrollView.smoothScrollTo(0, scrollContentView.getLineHeight()*getIndexCursor());
			}else{
				if(getIndexCursor() != index){
					setIndexCursor(index);
				}
			}
		}catch(Throwable e){
            Log.e("FragmentScreenScrollTextView", "", e);
		}
    }
    
    public String getEditTextContent(){
    	return scrollContentView != null && scrollContentView.getText() != null ? scrollContentView.getText().toString().replace("\u21B5", "\n") : "";
    }

    private class FixCursorRunnable implements Runnable {

        @Override
        public void run(){
            if(scrollContentView != null){
                int oldSelection = scrollContentView.getSelectionEnd();
                ignoreSelectionChanged = true;
                scrollContentView.setSelection(0);
                scrollContentView.setSelection(oldSelection);
                ignoreSelectionChanged = false;
            }

        }
    }

    private boolean shouldSwitchBackToLower = isAutoUpperEnabled();
    private boolean shouldNotSwitchToUpper = false;
    protected boolean ignoreSelectionChanged = false;
        public class LinedEditText extends EditText{

		public int previousIndex = -1;
		private Rect mRect;
		private Paint mPaint;
		private RectF currentRect;
		private float downx;
		private boolean shouldSwitchToUpperOnSelectionChanged = false;

        @Override
        public boolean isTextSelectable() {
            return false;
        }

        @Override
        public boolean isSuggestionsEnabled(){
            return false;
        }

        @Override
        protected boolean getDefaultEditable(){
            return false;
        }

        @Override
        public boolean isInEditMode() {
            return false;
        }

        @Override
        public void setSelection(int start, int stop) {};

		public LinedEditText(Context context){
			super(context);
			initialize();
		}

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean consumed = true;
            if(event.isCtrlPressed() && keyCode == KeyEvent.KEYCODE_ENTER) {
                handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.YES);
            }else if(event.isCtrlPressed() && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.YES);
            }else if(event.isCtrlPressed() && keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
            }else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                if(getSelectionStart() >= getText().toString().length()) {
                    launchAudioTask(52, GarlezaLocalesDynamic.beginOrEnd(parent,
                            false, ParametersInstance.T2S_LANGUAGE(parent)), true);
                    return consumed;
                }
            }else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                if(getSelectionStart() <= 0) {
                    launchAudioTask(52, GarlezaLocalesDynamic.beginOrEnd(parent,
                            true, ParametersInstance.T2S_LANGUAGE(parent)), true);
                    return consumed;
                }
            }
            consumed = super.onKeyDown(keyCode, event);

            return consumed;
        }

		private void initialize(){
            setLongClickable(false);
            setHasOptionsMenu(false);
            setMenuVisibility(false);
            setSelectAllOnFocus(false);
		
			mRect = new Rect();
		    mPaint = new Paint();
		    mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            String currentTheme = ParametersInstance.THEME(parent).replaceAll("\\.", "_");
            int cursorColor = -1;
            try {
                cursorColor = getResources().getIdentifier("color_" + currentTheme, "string", parent.getPackageName());
            } catch (Exception e) {

            }
            if(cursorColor <= 0) {
                cursorColor = R.string.color_main_WhiteBlack;
            }
            mPaint.setColor(Color.parseColor( getResources().getString(cursorColor)));
            TypedArray colorTextStyle = getCurrentContext().obtainStyledAttributes(
                    UtilityBox.getResourceId(getActivity(), currentTheme, "style"),
                    new int[] { android.R.attr.textColor });
            setTextColor(colorTextStyle.getInt(0, 0));
            colorTextStyle.recycle();

			currentRect = new RectF(); 
			currentRect.setEmpty();
		}


		@Override
		protected void onSelectionChanged(int selStart, int selEnd) {
			super.onSelectionChanged(selStart, selEnd);
			if(shouldSwitchToUpperOnSelectionChanged){
				autoSwitchUpperLower();
			}
			shouldSwitchToUpperOnSelectionChanged = true;
            setBrailleCursor(selEnd);

            if(getKeyboardClientInterface() != null && !ignoreSelectionChanged){
                getKeyboardClientInterface().notifyDataChanged();
            }
		}

		@Override
		protected void onDraw(Canvas canvas) {
            if(!isZoomInProgress) {
                try {
                    int y;
                    int pos = 0;
                    if (getText().toString().length() > 0)
                        pos = getSelectionStart();

                    if (previousIndex != pos || currentRect.isEmpty()) {
                        previousIndex = pos;
                    }

                    // draws the cursor as a bar before the current char
                    Layout layout = getLayout();
                    float x = layout.getPrimaryHorizontal(pos) + UtilityBox.dpiToPixels(getContext(), 15f);
                    int line = layout.getLineForOffset(getSelectionStart());
                    y = getLineBounds(line, mRect);
                    int ecart = -1;
                    if (getText().toString().length() > 0)
                        ecart = (int) (layout.getPrimaryHorizontal(1) - layout.getPrimaryHorizontal(0));
                    else
                        ecart = 3;
                    currentRect.left = x - ecart / 8;
                    currentRect.top = y - (getLineHeight() * 2 / 3);
                    currentRect.right = (ecart / 8 + x);
                    currentRect.bottom = (y + (getLineHeight() * 3 / 16));
                    canvas.drawRect(currentRect, mPaint);
                } catch (NullPointerException e) {
                    Log.e("FragmentScreenScrollTextView", "", e);
                }
            }else{
                currentRect.setEmpty();
            }

			super.onDraw(canvas);
		}

        @Override
        public ActionMode startActionMode(ActionMode.Callback callback) {
            //This to hide the ViewActionMode on touchEvent(Long click)
            return null;
        }

        boolean isTextExtEditor = true;
		@Override
		public boolean onCheckIsTextEditor() {
			return isTextExtEditor;
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
            isTextExtEditor = false;

            boolean toReturn = true;
            if(event.getPointerCount() == 1 && !ParametersInstance.BLIND_MODE(parent)) {
                Debug.println("isBlindMode=FALSE");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downx = event.getX();

                        break;
                    case MotionEvent.ACTION_UP:
                        if (Math.abs(downx - event.getX()) < 20.0f) {
                            int position = getSelectionStart(); //default on old position
                            float x = event.getX();
                            float y = event.getY();
                            Layout layout = getLayout();
                            int numberLine = layout.getLineCount();
                            int line = -1; //pas touche le texte
                            for (int i = 0; i < numberLine && line == -1; i++) {
                                if (y < layout.getLineBottom(i)) {
                                    line = i;
                                    float offset = layout.getOffsetForHorizontal(line, x);
                                    position = (int) offset;
                                }
                            }
                            setSelection(position);
                        }
                        break;
                }
                toReturn = super.onTouchEvent(event);
            }

			((ScrollViewGarleza)getParent()).onTouchNonNativeEvent(event);

            isTextExtEditor = true;

            return toReturn;
		}

        @Override
        protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
            super.onTextChanged(text, start, lengthBefore, lengthAfter);
            if(scrollContentView != null)
                setBrailleCursor(scrollContentView.getSelectionStart());
            if(lengthBefore != lengthAfter) {
                updateTitleVisibility();
            }

            if(text != null && lengthAfter == 1) {
                String insertedText = text + "";
                insertedText = insertedText.substring(start, start+lengthAfter);
                if(getSwitchToUpperChars().contains(insertedText)){
                    autoSwitchUpperLower();
                }
                shouldSwitchToUpperOnSelectionChanged = false;
            }

            if(getKeyboardClientInterface() != null){
                getKeyboardClientInterface().notifyDataChanged();
            }
        }
    }
    /**
	 * Moves the selection to the new index and reads the new position aloud.
	 */
	protected class SetSelectionRunnable implements Runnable {
		int newIndex = 0;
		public SetSelectionRunnable(int newIndex) {
			this.newIndex = newIndex;
		}

		@Override
		public void run() {
			if (scrollContentView != null && newIndex >= 0 && newIndex < getMaxBrailleCursor()) {
                if(newIndex == scrollContentView.getSelectionStart())
                    return;

				scrollContentView.setSelection(newIndex);

                if(newIndex == scrollContentView.length()){
                    readLetter(GarlezaLocalesDynamic.beginOrEnd(parent, false, ParametersInstance.T2S_LANGUAGE(parent)));
				}else if(newIndex == 0) {
                    readLetter(GarlezaLocalesDynamic.beginOrEnd(parent, true, ParametersInstance.T2S_LANGUAGE(parent)) + " "
                            + scrollContentView.getText().charAt(0));
                }else{
					readLetter(newIndex);
				}
			}
		}
	}

	@Override
	protected void actionClick3Fingers() {
        super.actionClick3Fingers();
		scrollContentView.previousIndex = -1;
	}

	@Override
	public void launchActionforTemporaryBlind(){
		super.launchActionforTemporaryBlind();
		if(!parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()){
			String totalTxt = getEditTextContent().toString();
			if(totalTxt.equals(""))
				totalTxt = parent.getResources().getString(R.string.emptyTextAudio);
			launchAudioTask(52, totalTxt);
		}
	}

	@Override
	public void onClick(GarlezaGesturesDetector down, int nbFinger) {
        super.onClick(down, nbFinger);
		if(nbFinger == 1){
			if(!parent.isBlindMode && isHideKeyboardOnScrollEnabled() && getZoomKeyboardMode() == 2){
				showFragmentScreenType(SkeletonActivity.FragmentScreenType.KEYBOARD);
			}
            if(isBlindMode()){
				vibrate();
				String totalTxt = getEditTextContent().toString();
				if(totalTxt.equals(""))
					totalTxt = parent.getResources().getString(R.string.emptyTextAudio);
				else if(isCurrentKeyboardHidden())
					totalTxt = totalTxt.length()+ " " + parent.getString(R.string.editTextHiddenChar);
				launchAudioTask(52, totalTxt);
			}else{
                fixCursorPosition();
            }
		}else if(nbFinger == 2){
			if(parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()){
                vibrate();
                parent.getGarlezaT2SWrapper().pause(false);
            }else if(isBlindMode()){
			}
		}
	}

    @Override
    public void onScrollToShowOrHideKeyboard(GarlezaGesturesDetector detector, boolean isScrollingUp) {
        if(!parent.isBlindMode && isHideKeyboardOnScrollEnabled() && getZoomKeyboardMode() == 2){
            hideFragmentScreenType(SkeletonActivity.FragmentScreenType.KEYBOARD);
        }
    }

    @Override
    public void onEndZoom() {
        super.onEndZoom();
        if(!isBlindMode())
            scrollContentView.invalidate();
    }

    @Override
	public void actionScrollVertical2FingersThreshold_Blind(boolean isSpeaking){
        if(!isSpeaking) {
        	vibrate();
        	String totalTxt = getEditTextContent().toString();
        	if(totalTxt.equals(""))
				totalTxt = parent.getResources().getString(R.string.emptyTextAudio);
			else if(isCurrentKeyboardHidden())
				totalTxt = totalTxt.length()+ " " + parent.getString(R.string.editTextHiddenChar);
        	launchAudioTask(52,totalTxt);
        }
	}
		


    @Override
    public void onScrollHorizontal1FingerThreshold(GarlezaGesturesDetector detector, int mode){

		if(!parent.isBlindMode){
            switch(mode){
                case -1:
                    handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.DEL);
                    break;
                case 1:
                    handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.YES);
                    break;
            }
		}
	}

	protected boolean isVoiceRecognitionAllowed() {
		return true;
	}


	// --- Fonctions RECO Vocale //

	private boolean isListening = false;
	
	public boolean isListening(){
		return isListening;
	}

	public void startVoiceRecognition() {
        if(GarlezaDeviceProperties.isDoro820miniClariaVox(parent)) {
            AudioManager myAudioManager= (AudioManager)parent.getSystemService(Context.AUDIO_SERVICE);
            myAudioManager.setMicrophoneMute(false);
        }

		if (!UtilityBox.isNetworkAvailable(parent)) {
			launchVoiceRecoError();
		} else {
			if (!isListening) {
				vibrate(200);
                parent.getGarlezaT2SWrapper().stop();

				sr = null;
				sr = createSpeechRecognizer();
				if(sr != null) {
                    sr.setRecognitionListener(this);
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
					intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
					intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 8);

					String language = ParametersInstance.getStringParameter(
							parent, GarlezaParameters.VOICE_RECOGNITION_LANGUAGE,
							"en-US");

                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
                    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                            "voice.recognition");
					isListening = true;
					sr.startListening(intent);

				}else{
					onError(SpeechRecognizer.ERROR_CLIENT);
				}
			} else {
				stopVoiceRecognition();
				releaseSpeechRecognizer();
				launchAudioTask(60, Integer.valueOf(R.array.t2s_voicereco_cancel),"",true);
			}
		}
	}

    private SpeechRecognizer createSpeechRecognizer() {
        SpeechRecognizer recognizer;
        final String serviceComponent = Settings.Secure.getString(parent.getContentResolver(), "voice_recognition_service");
        // Check to see if a recognition service is installed on the system
        if (!TextUtils.isEmpty(serviceComponent)) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(parent);
        } else {
            final PackageManager pm = parent.getPackageManager();
            final List<ResolveInfo> list = pm.queryIntentServices(new Intent(
                    "android.speech.RecognitionService"), PackageManager.GET_META_DATA);

            // otherwise use the first recognition service found
            if (list != null && !list.isEmpty()) {
                ResolveInfo info = list.get(0);
                ComponentName comp = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
                Log.d(TAG, "Service for [android.speech.RecognitionService]:" + comp);
                return SpeechRecognizer.createSpeechRecognizer(parent, comp);
            }
            recognizer = null;
        }
        return recognizer;
    }

    public void stopVoiceRecognition(){
		vibrate(300);
		scrollView.removeForegroundImage();
		isListening = false;
	}	
	
	public void releaseSpeechRecognizer(){
		if(sr != null){
			sr.stopListening();
			sr.cancel();
            sr.destroy();
		}
	}
	
	public void launchVoiceRecoError(){
		launchVoiceRecoError(SpeechRecognizer.ERROR_NETWORK);
	}

	public void launchVoiceRecoError(int error){
		stopVoiceRecognition();
		releaseSpeechRecognizer();
		int array1;
		switch(error){
			case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
			case SpeechRecognizer.ERROR_NETWORK:
				array1 = R.array.t2s_voicereco_networkerror;
				break;
			case SpeechRecognizer.ERROR_AUDIO:
            case SpeechRecognizer.ERROR_CLIENT:
				array1 = R.array.t2s_voicereco_audio_error;
				break;
			case SpeechRecognizer.ERROR_SERVER:
				array1 = R.array.t2s_voicereco_server_error;
				break;
			case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
				array1 = R.array.t2s_voicereco_timeout_error;
				break;
			case SpeechRecognizer.ERROR_NO_MATCH:
				array1 = R.array.t2s_voicereco_no_match_error;
				break;
			default:
				array1 = R.array.t2s_voicereco_networkerror;
				break;
		}
		launchAudioTask(60, Integer.valueOf(array1),"",true);
	}

	@Override
	public void onReadyForSpeech(Bundle params) { vibrateForced(300);
		scrollView.setForegroundImage(R.drawable.voiceshareicon);
	}

	@Override
	public void onBeginningOfSpeech() {}

	@Override
	public void onRmsChanged(float rmsdB) { 
	}

	@Override
	public void onBufferReceived(byte[] buffer) {}

	@Override
	public void onEndOfSpeech() {
		stopVoiceRecognition();
	}

	@Override
	public void onError(int error) {
        switch (error){
            case 1 :
                AnalyticsWrapper.trackEvent(parent, "[VoiceRecognition]",
                        "Error", "Cause", "Network timeout error");
                break;
            case 2 :
                AnalyticsWrapper.trackEvent(parent, "[VoiceRecognition]",
                        "Error", "Cause", "Network error");
                break;
            case 3 :
                AnalyticsWrapper.trackEvent(parent, "[VoiceRecognition]",
                        "Error", "Cause", "Audio recording error");
                break;
            case 4 :
                AnalyticsWrapper.trackEvent(parent, "[VoiceRecognition]",
                        "Error", "Cause", "Server error");
                break;
            case 5 :
                AnalyticsWrapper.trackEvent(parent, "[VoiceRecognition]",
                        "Error", "Cause", "Client side error");
                break;
            case 6 :
                AnalyticsWrapper.trackEvent(parent, "[VoiceRecognition]",
                        "Error", "Cause", "No speech input");
                break;
            case 7 :
                AnalyticsWrapper.trackEvent(parent, "[VoiceRecognition]",
                        "Error", "Cause", "No match");
                break;
            case 8 :
                AnalyticsWrapper.trackEvent(parent, "[VoiceRecognition]",
                        "Error", "Cause", "RecognitionService busy");
                break;
            case 9 :
                AnalyticsWrapper.trackEvent(parent, "[VoiceRecognition]",
                        "Error", "Cause", "Insufficient error");
                break;
            default:
                AnalyticsWrapper.trackEvent(parent, "[VoiceRecognition]",
                        "Error", "Result Code", error +"");
                break;
        }
		launchVoiceRecoError(error);
	}

	@Override
	public void onResults(Bundle results) {
		isListening = false;
		scrollView.removeForegroundImage();

		if(results != null) {

			ArrayList<String> data = results
					.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if(data != null && data.size() != 0) {
                VoiceRecoResultAdapter voiceAdapter = new VoiceRecoResultAdapter(parent,
                        R.layout.layout_list_item_multiline, data);

                FragmentScreenListVoiceRecoChoice fragmentVoiceReco = new FragmentScreenListVoiceRecoChoice(
                        voiceAdapter, -1);
                // The choice hands the chosen text back to this editor.
                fragmentVoiceReco.setTargetFragment(this, 0);

                launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, fragmentVoiceReco, true);
            }
		}

        releaseSpeechRecognizer();
	}
	
	@Override
	public void onPartialResults(Bundle partialResults) {
		stopVoiceRecognition();
	}

	@Override
	public void onEvent(int eventType, Bundle params) {}

	@Override
	protected void createTitleView() {
		super.createTitleView();
		updateTitleVisibility();
	}

	public void updateTitleVisibility(){
		if(titleView != null) {
			if (getEditTextContent().length() <= 0 && !titleView.isShown())
				titleView.setVisibility(View.VISIBLE);
			else if (getEditTextContent().length() > 0 && titleView.isShown())
            titleView.setVisibility(View.GONE);
		}
	}


    public void setEditTextOnTouchListener(View.OnTouchListener listenerOnTouch){
        scrollContentView.setOnTouchListener(listenerOnTouch);
    }

    @Override
    public FragmentKeyboard.SimpleKeyboardType getDefaultSimpleKeyboardType(){
        return FragmentKeyboard.SimpleKeyboardType.DYNAMIC;
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        return FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_EDIT;
    }

    public boolean isAutoUpperEnabled(){
        return false;
    }

    public String getSwitchToUpperChars(){
        return CapitalizeRule.EACH_SENTENCES.getAutoSwitchToUpperChars();
    }

    public void autoSwitchUpperLower(){
        if(isAutoUpperEnabled() && scrollContentView != null){
            // If we don't obtain upper, set it !
            if((getCurrentKeyBoardType() == FragmentKeyboard.KeyboardType.LETTER_LOWER
                    || getCurrentKeyBoardType() == FragmentKeyboard.KeyboardType.LETTER_LOWER_MULTILINE)
                    && (getKeyBoardTypeList().contains(FragmentKeyboard.KeyboardType.LETTER_UPPER)
                    || getKeyBoardTypeList().contains(FragmentKeyboard.KeyboardType.LETTER_UPPER_MULTILINE))
                    && !shouldNotSwitchToUpper){

                int indexStart = scrollContentView.getSelectionStart();
                String subText = getEditTextContent().substring(0, indexStart);

                if(!getSwitchToUpperChars().contains(" ") && !getSwitchToUpperChars().contains("\n")) {
                    subText = subText.trim();
                }

                if(subText.length() == 0
                        || getSwitchToUpperChars().contains(subText
                        .substring(subText.length() - 1))) {

                    if(getKeyBoardTypeList().contains(FragmentKeyboard.KeyboardType.LETTER_UPPER)){
                        launchKeyBoard(getKeyBoardTypeList().indexOf(FragmentKeyboard.KeyboardType.LETTER_UPPER));
                    }else if(getKeyBoardTypeList().contains(FragmentKeyboard.KeyboardType.LETTER_UPPER_MULTILINE)){
                        launchKeyBoard(getKeyBoardTypeList().indexOf(FragmentKeyboard.KeyboardType.LETTER_UPPER_MULTILINE));
                    }

                    shouldSwitchBackToLower = true;
                    shouldNotSwitchToUpper = false;
                }

            }else if((getCurrentKeyBoardType() == FragmentKeyboard.KeyboardType.LETTER_UPPER
                    || getCurrentKeyBoardType() == FragmentKeyboard.KeyboardType.LETTER_UPPER_MULTILINE)
                    && (getKeyBoardTypeList().contains(FragmentKeyboard.KeyboardType.LETTER_LOWER)
                    || getKeyBoardTypeList().contains(FragmentKeyboard.KeyboardType.LETTER_LOWER_MULTILINE))
                    && this.shouldSwitchBackToLower){

                int indexStart = scrollContentView.getSelectionStart();
                String subText = getEditTextContent().substring(0, indexStart);

                // a trailing space keeps the upper case keyboard
                if(subText.length() <= 0 || !" ".equals(subText.substring(subText.length() - 1))){
                    if(!getSwitchToUpperChars().contains(" ") && !getSwitchToUpperChars().contains("\n")) {
                        subText = subText.trim();
                    }

                    if(subText.length() != 0 && !getSwitchToUpperChars()
                            .contains(subText.substring(subText.length() - 1))){
                        if(getKeyBoardTypeList().contains(FragmentKeyboard.KeyboardType.LETTER_LOWER)){
                            launchKeyBoard(getKeyBoardTypeList().indexOf(FragmentKeyboard.KeyboardType.LETTER_LOWER));
                        }else if(getKeyBoardTypeList().contains(FragmentKeyboard.KeyboardType.LETTER_LOWER_MULTILINE)){
                            launchKeyBoard(getKeyBoardTypeList().indexOf(FragmentKeyboard.KeyboardType.LETTER_LOWER_MULTILINE));
                        }

                        shouldSwitchBackToLower = false;
                        shouldNotSwitchToUpper = false;
                    }
                }
            }
        }
    }

    @Override
    public FragmentScreen.LanguageType getLanguageType(){
        return FragmentScreen.LanguageType.DYNAMIC;
    }

    protected boolean launchConfirmationScreen(){
        return askBeforeQuit;
    }

    protected boolean defineActionWhenButtonNOPressed(){
        return false;
    }


    protected void actionWhenNOPressed(){
        String[] tabYesNo = parent.getResources().getStringArray(R.array.exit_message);
        launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
                new FragmentScreenScrollYesNo(
                        tabYesNo[0],
                        tabYesNo[1],
                        new Runnable() {
                            public void run() {

                                actionYESRunnable();
                            }
                        },
                        new Runnable() {
                            public void run() {

                                actionNORunnable();
                            }
                        }),
                        true);
    }

    protected void actionYESRunnable(){

    }

    protected void actionNORunnable(){

    }

    @Override
    public boolean isBrailleTopBarInfosEnabled(){
        return false;
    }

    @Override
    public int getMaxBrailleCursor(){
        return (scrollContentView != null ? scrollContentView.length()+1 : 0);
    }

    @Override
    public void onBrailleCursorChanged(int index){
        if(BrailleWrapper.getInstance(parent) == null)
            return;

        if(scrollContentView != null
                && index >= 0
                && index < getMaxBrailleCursor()) {
            String brailleContent = getEditTextContent();
            // extra space gives the braille cursor a cell after the last character
            brailleContent += " ";
            parent.runOnUiThread(new SetSelectionRunnable(index));
            BrailleWrapper.getInstance(parent).setContentWithCallback(new BrailleWrapper.BrailleContent("" + brailleContent, new int[]{index}, true) {
                        @Override
                        public void onIndexClicked(int actionType) {
                            parent.runOnUiThread(new SetSelectionRunnable(actionType));
                        }
                    },
                -1); //-1: the index is not used, the Runnable does the job
        }
    }

    @Override
    public void handleBrailleEvent(BrailleInputEvent inputEvent){
        switch (inputEvent.getCommand()) {

            case 60 :
            if(BrailleWrapper.getInstance(parent) != null) {
                String charInput = BrailleWrapper.getInstance(parent).extractCharInput(inputEvent);
                parent.runOnUiThread(new InsertCharRunnable(charInput));
            }
            break;
            default:
                super.handleBrailleEvent(inputEvent);
                break;

        }
    }

    /**
     * A runnable to simply insert a char at current cursor position
     *
     */
    protected class InsertCharRunnable implements Runnable {
        String insertedChar = "";

        public InsertCharRunnable(String insertedChar) {
            this.insertedChar = insertedChar;
        }

        @Override
        public void run() {

            if (scrollContentView != null && insertedChar != null) {
                if(getSupportedKeyboardChars().contains(insertedChar)) {

                    insertTextContentAtCurrentIndex(insertedChar);
                    readLetter(insertedChar);
                }else{
                    Log.w("Braille-EditText", "Char '"+insertedChar+"' not supported !");
                }
            }
        }
    }

    public void setRecognizedText(String recognizedText){
        this.recognizedText= recognizedText;
    }

    @Override
    public boolean isSoftKeyboardEnabled(){
        return !Collections.disjoint(getKeyBoardTypeList(), SUPPORTED_KEYBOARD_TYPES_TO_SHOW_SOFTKEYBOARD);
    }

    @Override
    public void onPressDel(){
        handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.DEL);
    }

    @Override
    public void onPressDone(){
        handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.YES);
    }

    @Override
    public void onPressCancel(){
        handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.NO);
    }

    @Override
    public void onPressCustomKey(ZoomKeyboardKey key){
        super.onPressCustomKey(key);
        if(key.primaryCode == -8){
            handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.MENU);
        }
    }

    @Override
    public void onText(CharSequence text){
        vibrate();
        insertTextContentAtCurrentIndex("" + text);
    }

    class EventManager extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                if(scrollContentView == null) {
                    sendMessageDelayed(obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj), 1024);
                    return;
                }
                Pair<CharSequence,FragmentKeyboard.KeyboardEventEnum> value = (Pair<CharSequence, FragmentKeyboard.KeyboardEventEnum>) msg.obj;
                scrollContentView.setText(value.first);
                Log.d(TAG, "handler: getText="+scrollContentView.getText().toString());
                mContentMemory = value.first;
                int cursorIndex = msg.arg1;
                if(cursorIndex >= 0 && cursorIndex <= value.first.length()) {
                    scrollContentView.setSelection(cursorIndex);
                }else{
                    scrollContentView.setSelection(value.first.length());
                }
                if(value.second != null) {
                    menuIndex = 0;
                    touchTimeList.clear();
                    touchTimeHandler.removeCallbacks(runnableTouchTime);
                    handleKeyEvent(value.second);
                }
                break;
            }

        }
    }

    @Override
    protected ZoomKeyboardClientInterface getDefaultKeyboardClientInterface(){
        return new EditTextKeyboardClientInterface();
    }

    private class EditTextKeyboardClientInterface extends ZoomKeyboardClientInterface{

        public EditTextKeyboardClientInterface(){
            super();
            setCapitalizeRule(new CapitalizeRule(getSwitchToUpperChars()));
        }

        @Override
        public String getText(){
            return (scrollContentView != null ? scrollContentView.getText() + "" : "");
        }

        @Override
        public int getCursorPosition(){
            return (scrollContentView != null ? scrollContentView.getSelectionEnd() : 0);
        }

        @Override
        public String getTextBeforeCursor(int beforeLength){
            String subText = getText().substring(0, getCursorPosition());
            if(subText.length() > beforeLength){
                subText = subText.substring(subText.length() - beforeLength);
            }
            return subText;
        }
    }

    public void fixCursorPosition(){
        // To prevent keyboard to disrupt selection
        eventManager.postDelayed(new FixCursorRunnable(), 350L);
    }

    @Override
    public void onSuggestedText(String value){


        if(scrollContentView != null){
            if(value != null){
                String text = getEditTextContent();
                int leftIndex = 0;
                int rightIndex = text.length();

                // left limit: last separator before the cursor
                int cursorPosition = scrollContentView.getSelectionEnd();
                if(cursorPosition>0){
                    String subText = text.substring(0, cursorPosition);
                    int space = subText.lastIndexOf(" ");
                    int newLine = subText.lastIndexOf("\n");
                    int wordIndex = Math.max(space, newLine);
                    if(wordIndex > -1 && wordIndex < cursorPosition){
                        leftIndex = wordIndex;
                    }
                }

                // right limit: first separator after the cursor
                if(cursorPosition < text.length()){
                    String subText = text.substring(cursorPosition);
                    int space = subText.indexOf(" ");
                    int newLine = subText.indexOf("\n");
                    int wordIndex = Math.max(space, newLine);
                    if(space > -1 && newLine > -1){
                        wordIndex = Math.min(space,newLine);
                    }
                    if(wordIndex > -1 && wordIndex + cursorPosition < rightIndex){
                        rightIndex = wordIndex + cursorPosition;
                    }
                }

                //find what's in middle
                String word = text.substring(leftIndex, rightIndex);

                if(word != null && !word.isEmpty()){
                    if(word.startsWith(" ") || word.startsWith("\n")){
                        //if not first word, +1
                        leftIndex += 1;
                    }


                    String updatedText = text.substring(0, leftIndex)+value+text.substring(rightIndex);

                    setTextContent(updatedText);
                    scrollContentView.setSelection(value.length() + leftIndex);
                }

            }else{
                launchContextualMenuScreen(FragmentZoomKeyboardSuggestionError.createInstance(parent));
            }
        }
    }

}
