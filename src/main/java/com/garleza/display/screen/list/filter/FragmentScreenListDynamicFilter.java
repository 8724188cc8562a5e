package com.garleza.display.screen.list.filter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.garleza.R;
import com.garleza.SkeletonActivity;
import com.garleza.braille.BrailleInputEvent;
import com.garleza.braille.BrailleWrapper;
import com.garleza.customComponents.RelativeLayoutGarlezaMain;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.list.FragmentScreenListDynamic;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.display.topbar.fragments.FragmentTopbar;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.providers.ParametersInstance;
import com.garleza.providers.GarlezaParameters;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.GarlezaThemeUtils;
import com.garleza.utilities.UtilityBox;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Extension of {@link com.garleza.display.screen.list.FragmentScreenListDynamic} which handles filtering the list on a specific character sequence
 *
 */
public abstract class FragmentScreenListDynamicFilter extends FragmentScreenListDynamic {

    /** Text View for the Filter*/
    protected TextView textViewFilter;
    /** Filter's raw content */
    protected String rawTextFilter = "";

    /** Dictionary matching letters with its regex-friendly version  */
    private HashMap<String, String> letterToRegex = null;

    /** Timed list (for key released) */
    protected SparseArray<Long> touchTimeList = new SparseArray<>();

    /** Handler for viewwing update */
    private Handler touchTimeHandler;

    /** Index of the chosen key which keeps the state of the last menu index pressed for each button */
    private int menuIndex = 0;

    /** Runnable for for viewwing update */
    private Runnable runnableTouchTime = new Runnable() {

        // Runs when the multi-tap window expires: the current letter is kept, and the tracking
        // state is cleared so the next press of any key appends a new letter.
        public void run() {
            vibrateForced(20);
            menuIndex = 0;
            touchTimeList.clear();
            touchTimeHandler.removeCallbacks(this);
        }
    };

    /** Time repeat of keys handled by {@link #touchTimeHandler} in ms */
    private int TIMER_REPEAT = 1000;

    /** Constructor for an empty view */
    public FragmentScreenListDynamicFilter(){
    }

    /** Constructor
     * @param adapter list adapter
     * @param titleId title resource id */
    public FragmentScreenListDynamicFilter(ListAbstractAdapter adapter, int titleId){
        super(adapter, titleId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        touchTimeHandler = new Handler();
        TIMER_REPEAT = ParametersInstance.getIntParameter(parent, GarlezaParameters.TIMER_EDIT_TEXT, 1000);

        // Keys are single lowercase letters, because filterToRegex looks each character up after
        // lowercasing it.
        letterToRegex = new HashMap<String, String>();
        letterToRegex.put("a", "[aàáâäãåAÀÁÂÄÃÅæÆ]");
        letterToRegex.put("c", "[cçCÇ]");
        letterToRegex.put("e", "[eéèêëEÉÈÊË]");
        letterToRegex.put("i", "[iìíîïIÌÍÎÏ]");
        letterToRegex.put("n", "[nñNÑ]");
        letterToRegex.put("o", "[oòóôöõOÒÓÔÖÕøØœŒ]");
        letterToRegex.put("s", "[sšSŠ]");
        letterToRegex.put("u", "[uùúûüUÙÚÛÜ]");
        letterToRegex.put("y", "[yýŷÿYÝŶŸ]");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        createTextFilter();
        LinearLayout view2 = (LinearLayout)getView();
        // Index 1 places the filter as the second child of the root. The root view must be a
        // LinearLayout, or the cast above fails.
        view2.addView(textViewFilter,1);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Re-read on every resume so a changed parameter takes effect without recreating the
        // fragment.
        TIMER_REPEAT = ParametersInstance.getIntParameter(parent, GarlezaParameters.TIMER_EDIT_TEXT, 1000);
        parent.registerReceiver(receiver, new IntentFilter("garlezaInputManagerService.character"));
    }

    @Override
    public void onPause(){
        // Unregistering pairs with the registration in onResume; a second unregister without a
        // matching register throws.
        parent.unregisterReceiver(receiver);
        // Reset to the first navigation keyboard and keep its soft keyboard state
        if (getNavigationKeyboardTypes() != null && !getNavigationKeyboardTypes().isEmpty() && getNavigationKeyboardTypes().get(0) != null) {
            // Leaving the screen resets to the first navigation keyboard so the next visit starts
            // from it, and keeps that keyboard's soft keyboard state.
            navigationKeyboardIndex = 0;
            isSoftKeyboardEnabled = getNavigationKeyboardTypes().get(navigationKeyboardIndex).isDynamicKeyboardVisible();

        }

        super.onPause();
    }

    /** Remove last letter typed on the editText */
    private void handleDelKey() {
        touchTimeList.clear();
        touchTimeHandler.removeCallbacks(runnableTouchTime);
        // Audio feedback is given only when there is a letter to remove.
        if(getFilter().length() > 0) {
            launchAudioTask(60, R.array.t2s_del, " "+popLastFilterLetter(), true, true);
        }
        updateTitleVisibility();

    }

    @Override
    public void handleKeyEvent(final FragmentKeyboard.KeyboardEventEnum event) {
        // "NO" is shortcut for switching keyboard to next one
        if (event == FragmentKeyboard.KeyboardEventEnum.NO && isSoftKeyboardEnabled() && launchNextNavigationKeyboardFromSoftKeyboard()) {
            return;
        }

        super.handleKeyEvent(event);

        switch (event) {
            case DEL:
                handleDelKey();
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
                // 24 KEYS or AZERTY => AZERTY simple
                if(getCurrentKeyBoardType().needsToBeTranslated()){
                    // Handle zero key for KeyboardType
                    // Simple actions if not zero
                    if(!(event == FragmentKeyboard.KeyboardEventEnum.ZERO && zeroIsDel())){
                        int position = FragmentKeyboard.KeyboardEventEnum.getIntEventKeyBoardTranslation(event, parent);
                        long timeSys = System.currentTimeMillis();
                        // -1 marks "no pending press for this key", which starts a new letter
                        // instead of cycling the previous one.
                        long timePreviousInput = touchTimeList.get(position, (long) -1);
                        // Only one key is ever tracked, so pressing a different key ends the
                        // previous cycle and starts a fresh letter.
                        touchTimeList.clear(); // Avoid to Handled others keys
                        touchTimeHandler.removeCallbacks(runnableTouchTime);// Put difference in accumulate TouchTime
                        // First touch
                        if (timePreviousInput == -1) {
                            // auto-filled for the first menu index
                            menuIndex = 0;
                            try {
                                String toInsert = keyboardTranslator.used[position][menuIndex];
                                appendFilter(toInsert);
                                if(keyboardTranslator.used[position].length > 1) {
                                    touchTimeList.append(position, timeSys);
                                    // The first press of a multi-entry key opens a 1500 ms window;
                                    // later presses of the same key use TIMER_REPEAT instead. A
                                    // key with a single entry never opens a window, so each press
                                    // appends a new letter.
                                    touchTimeHandler.postDelayed(runnableTouchTime, 1500);
                                }
                            } catch (Throwable e) {
                                Log.e("FragmentScreenListDynamicFilter", "", e);
                                break;
                            }
                        // SECOND
                        } else {
                            // Multi-tap cycling: with a row of three entries, the first press
                            // appends entry 0, and each further press of the same key inside the
                            // timer window replaces the last letter with entries 1, 2, then wraps
                            // back to 0.
                            menuIndex = (menuIndex + 1) % keyboardTranslator.used[position].length;
                            popLastFilterLetter();
                            appendFilter("" + keyboardTranslator.used[position][menuIndex]);
                            touchTimeList.append(position, timeSys);
                            touchTimeHandler.postDelayed(runnableTouchTime, TIMER_REPEAT);
                        }
                        updateTitleVisibility();
                        launchAudioTask(52, keyboardTranslator.read[position][menuIndex], true, false);
                    }
                    // Delete on 24-Keys and AZERTY => Delete
                    else{
                        handleDelKey();
                        break;
                    }
                } else {
                    // Keyboards that need no translation append the key's number as digits.
                    appendFilter(Integer.toString(FragmentKeyboard.KeyboardEventEnum.getIntEventKeyBoardTranslation(event, parent)));
                    launchAudioTask(52, FragmentKeyboard.KeyboardEventEnum.getEventKeyBoardTranslation(event, parent), true, false);
                }
                updateFilter();
                break;
            default:
                break;
        }
    }

    @Override
    public void handleSwitchToPortait(){
        super.handleSwitchToPortait();
        updateFilterVisibility();
    }

    @Override
    public void handleSwitchToLandscape(boolean isSwitchFromPossibleRestoredState){
        super.handleSwitchToLandscape(isSwitchFromPossibleRestoredState);
        updateFilterVisibility();
    }

    /** Can be override to remove delete key in the Screen */
    @Override
    public Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> getDestinationTypesList() {
        Map<FragmentKeyboard.KeyboardEventEnum, SkeletonActivity.FragmentScreenType> mDestinationsTypes = super.getDestinationTypesList();
        // DEL is routed to the screen so handleKeyEvent receives it and deletes a filter letter.
        mDestinationsTypes.put(FragmentKeyboard.KeyboardEventEnum.DEL, SkeletonActivity.FragmentScreenType.SCREEN);
        return  mDestinationsTypes;
    }

    @Override
    public LinkedList<FragmentKeyboard.KeyboardType> getKeyBoardTypeList() {
        // The FILTER keyboard is offered only with a parent, outside blind mode, and with zoom
        // keyboard mode 1; otherwise the lowercase letter keyboard is used.
        return (parent == null || parent.isBlindMode || getZoomKeyboardMode() != 1) ?
            new LinkedList<>(Arrays
                    .asList(FragmentKeyboard.KeyboardType.LETTER_LOWER_SIMPLE,
                            FragmentKeyboard.KeyboardType.NUMERIC)) :
            new LinkedList<>(Arrays
                    .asList(FragmentKeyboard.KeyboardType.FILTER,
                            FragmentKeyboard.KeyboardType.NUMERIC));
    }


    // *************************** OVERLOADS ***************************

    /** Resize Text View file when zooming */
    @Override
    public void onPinchContinuous(GarlezaGesturesDetector garlezaGesturesDetector, float scale) {
        super.onPinchContinuous(garlezaGesturesDetector, scale);
        // The filter font follows pinch zoom only when zoom applies: not in blind mode, not while
        // zoom is locked, and not with the large top bar.
        if (!isBlindMode() && !parent.isZoomLocked && (parent.getTopbarType() != FragmentTopbar.TopbarType.LARGE)) {
            setTextFilterSize();
        }
    }

    @Override
    public FragmentKeyboard.SimpleKeyboardType getDefaultSimpleKeyboardType() {
        return FragmentKeyboard.SimpleKeyboardType.DYNAMIC;
    }


    // *************************** NAVIGATION KEYBOARD ***************************



    /**
     * Override navigation keyboard to display correct related keyboard types
     * @return
     */
    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        return getGlobalMenuScreen() != null ? FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_FILTER_WITHMENU :FragmentKeyboard.NavigationKeyboard.Lists.DEFAULT_FILTER;
    }


    // *************************** NAVIGATION KEYBOARD ***************************

    /** indicate the state of visibility of the KEYBOARD (soft version)*/
    private boolean isSoftKeyboardEnabled = false;

    /** Indicate if Soft Keyboardis enabled or not (Change according to options) */
    @Override
    public boolean isSoftKeyboardEnabled() {
        return isSoftKeyboardEnabled;
    }

    @Override
    public void onPressDone() {
        // Done switches to the next navigation keyboard when one exists, and performs the normal
        // action otherwise.
        if (!launchNextNavigationKeyboardFromSoftKeyboard()){
            super.onPressDone();
        }
    }

    /**
     * Launch next navigation keyboard
     * @return true if we have some keyboard to switch on
     */
    protected boolean launchNextNavigationKeyboardFromSoftKeyboard() {
        // Launch next keyboard (only if accessible in the list and if other than current)
        if (getNavigationKeyboardTypes() == null || getNavigationKeyboardTypes().isEmpty() || getNavigationKeyboardTypes().size() == 1) return false;

        vibrate();
        launchNextNavigationKeyboard();

        // In landscape, place the keyboard on the right below the top bar and the screen on its left
        if (UtilityBox.isLandscape(parent)) {
            RelativeLayoutGarlezaMain viewContainer = (RelativeLayoutGarlezaMain)parent.findViewById(R.id.viewContainer);
            if (viewContainer != null) {
                // Change keyboard position
                LinearLayout viewContainerKeyboard = (LinearLayout)viewContainer.findViewById(R.id.viewContainerKeyboard);
                RelativeLayout.LayoutParams viewContainerKeyboardParams = (RelativeLayout.LayoutParams)viewContainerKeyboard.getLayoutParams();
                viewContainerKeyboardParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                viewContainerKeyboardParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                viewContainerKeyboardParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                viewContainerKeyboardParams.addRule(RelativeLayout.BELOW, R.id.viewContainerTopbar);
                viewContainerKeyboard.setLayoutParams(viewContainerKeyboardParams);
                // Change main screen properties
                LinearLayout viewContainerScreen = (LinearLayout)viewContainer.findViewById(R.id.viewContainerScreen);
                RelativeLayout.LayoutParams viewContainerScreenParams = (RelativeLayout.LayoutParams)viewContainerScreen.getLayoutParams();
                viewContainerScreenParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                viewContainerScreenParams.addRule(RelativeLayout.BELOW, R.id.viewContainerTopbar);
                // hide KEYBOARD if not applicable
                boolean isKeyboardShouldAlwaysBeEnabled = isKeyboardShouldAlwaysBeDisplayed();
                if (isKeyboardShouldAlwaysBeEnabled) {
                    viewContainerScreenParams.addRule(RelativeLayout.LEFT_OF, R.id.viewContainerKeyboard);
                } else {
                    // An anchor id of 0 removes the rule, so the screen spans the full width when
                    // the keyboard is not always displayed.
                    viewContainerScreenParams.addRule(RelativeLayout.LEFT_OF, 0);
                }
                // Removes any ABOVE rule so the screen is not stacked above the keyboard in
                // landscape.
                viewContainerScreenParams.addRule(RelativeLayout.ABOVE, 0);

                viewContainerScreen.setLayoutParams(viewContainerScreenParams);
            }
        }
        return true;
    }

    // *************************** GARLEZA EDIT TEXT PROCESS ***************************

    @Override
    public void onText(CharSequence text) {
        vibrate();
        appendFilter(text + "");
        updateTitleVisibility();
        return;
    }

    /** Switches between the soft keyboard and the native keyboard according to the input method */
     @Override
    protected void changeNavigationKeyboardType(FragmentKeyboard.NavigationKeyboard newKeyboard) {
        switch(preferredInputMethod){
            case 1:
            case 2:
                // For input methods 1 and 2, the soft keyboard path sets up the soft keyboard
                // itself and does not call the parent implementation.
                isSoftKeyboardEnabled = newKeyboard.isDynamicKeyboardVisible();
                if (!isSoftKeyboardEnabled) {
                    // Switching to "native" keyboard
                    setupFragmentKeyboard();
                    super.changeNavigationKeyboardType(newKeyboard);
                } else {
                    setupFragmentSoftKeyboard();
                    updateFilterVisibility();
                }
                break;

            default:
                super.changeNavigationKeyboardType(newKeyboard);
        }
        return;
    }

    @Override
    public boolean isHideKeyboardOnScrollEnabled() {
        // Scrolling hides the keyboard only when the soft keyboard is not shown.
        return !isSoftKeyboardEnabled();
    }


    //***************** FILTER UPDATE, SAVE AND PROCESS

    /** Generation of Filter */
    protected void createTextFilter() {
        // The filter lives in a field, so it outlives the view; it is saved here and re-applied
        // once the new TextView exists, so a recreated view shows the same filter.
        String oldFilter = this.getFilter(); // avoid to lost filter
        textViewFilter = new TextView(getCurrentContext());
        LinearLayout.LayoutParams paramsTextView = new LinearLayout.LayoutParams(-1, -2);
        paramsTextView.setMargins(0, 0, 0, 0);
        textViewFilter.setLayoutParams(paramsTextView);
        textViewFilter.setSingleLine();
        textViewFilter.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textViewFilter.setScroller(new Scroller(parent));
        textViewFilter.setBackgroundColor(GarlezaThemeUtils.getTopColor(parent, currentTheme));
        this.setFilter(oldFilter);
        setTextFilterSize();
        updateFilterVisibility();
        textViewFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the filter stops ongoing speech before acting as YES.
                if (parent.getGarlezaT2SWrapper().getGarlezaText2Speech().isSpeaking()) {
                    parent.getGarlezaT2SWrapper().pause(false);
                    parent.getGarlezaT2SWrapper().setAutoPlay(false);
                }

                handleKeyEvent(FragmentKeyboard.KeyboardEventEnum.YES);
            }
        });


    }

    /** Change size of the text view Filter */
    protected void setTextFilterSize() {
        if(textViewFilter != null) {
            if (isBlindMode()) {
                textViewFilter.setTextSize(10);
            } else {
                // The filter text is 80% of the global text size, clamped to 10..40: 30 gives 24,
                // 60 gives 40, 10 gives 10.
                float size = 0.8F * TextSizeWrapper.getTextSize();
                textViewFilter.setTextSize(Math.max(Math.min(size, 40), 10));
            }
        }
    }

    /** Handled when the Filter has changes either in size or name. Must call the implementation of onFilterUpdate */
    public void updateFilter(){
        onFilterUpdate(this.getFilter());
        onFilterUpdated();
    }

    /** Remove the last letter of the filter and return it (empty if none) */
    public String popLastFilterLetter() {
        String lastLetter = "";
        if (rawTextFilter != null) {
            int filterSize = rawTextFilter.length();
            if (filterSize != 0) {
                // Removes one UTF-16 char, so a letter stored as a surrogate pair or with a
                // separate combining mark loses only its last unit.
                lastLetter = rawTextFilter.substring(filterSize - 1, filterSize) + "";
                this.setFilter(rawTextFilter.substring(0, filterSize - 1));
            }
        }
        return lastLetter;
    }

    /** Filter's content getter, which contains accents */
    public String getFilter() {
        return this.rawTextFilter;
    }

    /** Filter's content to Regex which contains no accents anymore, but regex */
    public String filterToRegex(String rawFilter){
        // NFD splits an accented letter into its base letter plus a combining mark, so "Ça"
        // becomes "C", U+0327, "a"; the combining mark is then removed, giving lowercase "c", "a",
        // and then "[cçCÇ]" + "[aàáâäãåAÀÁÂÄÃÅæÆ]".
        String accentsTr = Normalizer.normalize(rawFilter, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        String filter = accentsTr.toLowerCase();
        String regexFilter = "";
        for(int i = 0, len = filter.length(); i < len; i++){
            String pos = "" + filter.charAt(i);
            if(letterToRegex.containsKey(pos)){
                regexFilter += letterToRegex.get(pos);
            } else {
                // Characters outside the nine mapped letters are copied unchanged, so regex
                // metacharacters typed into the filter keep their regex meaning.
                regexFilter += pos;
            }
        }
        return regexFilter;
    }

    /** Append text to the raw text a this filter */
    public void appendFilter(String filter) {
        this.setFilter(this.getFilter() + filter);
    }

    /** Modify Filter associated and adjust the TextView accodingly
     * @param rawFilter new Filter (with accents if some) */
    public void setFilter(String rawFilter) {
        // A null filter is stored as "", so getFilter never returns null.
        this.rawTextFilter = rawFilter == null ? "" : rawFilter;
        if(textViewFilter != null) {
            // Spaces are shown as underscores so they stay visible. Ideographic spaces pad both
            // ends. Only the displayed text changes; rawTextFilter keeps the real spaces.
            textViewFilter.setText("　"+ this.rawTextFilter.replace(" ", "_") +"　");/*Add empty char for padding*/
            updateFilterVisibility();
        }
        // Every change to the filter, including the one made by createTextFilter, notifies
        // subclasses and runs onFilterUpdated.
        onFilterUpdate(this.rawTextFilter);
        onFilterUpdated();
    }

    public void resetFilter() {
        this.setFilter("");
    }

    /** Set Visibility of TextViewFilter. Return true if trully visible. */
    protected boolean updateFilterVisibility() {
        boolean isTextViewFilterShown = false;
        if (textViewFilter != null) {
            String filter = this.getFilter();
            // Check if new filter
            if (filter.equals("") || (UtilityBox.isLandscape(parent)  && !isSoftKeyboardEnabled())) {
                textViewFilter.setVisibility(View.GONE);
            } else {
                if(!filter.equals("")){
                    textViewFilter.setVisibility(View.VISIBLE);
                    isTextViewFilterShown = true;
                }else{
                    isTextViewFilterShown = textViewFilter.isShown();
                }
            }
        }
        return isTextViewFilterShown;
    }

    /** Speak the first index of the list according to the number of result of the filter */
    protected void speakFilterResult() {
        int listSize = getRealCount();
        // Keeps the cursor inside the list: with 5 results and cursor 7 it becomes 4; with 0
        // results, min gives -1 and max brings it back to 0.
        setIndexCursor(Math.max(0, Math.min(listSize - 1, getIndexCursor())));

        String firstElement = (String)getAdapter().getItem(getIndexCursor());

        if(firstElement == null){
            firstElement = "";
        }

        if (listSize == 0){
            if(BrailleWrapper.getInstance(parent) != null){
                BrailleWrapper.getInstance(parent).setContentWithCallback(new BrailleWrapper.BrailleContent(getSpokenFilterResultTemplate(listSize)) {
                    @Override
                    public void onIndexClicked(int cursorIndex) {
                        // With no results, clicking the braille display resets the braille cursor.
                        setBrailleCursor(-1);
                    }
                });
            }
        } else {
            setBrailleCursorByScroll(getIndexCursor());
        }

        speakFilterResult(getSpokenFilterResultTemplate(listSize), getSpokenNumber(listSize), getEntryName(listSize), firstElement);
    }

    /**  Generate the text to speak regarding th number of product and first element
     * @see #speakFilterResult(String templateString, String spokenNumber, String entryName, String firstElement)
     */
    protected void speakFilterResult(String templateString, String spokenNumber, String entryName, String firstElement){
        // With the default template, 3 results, an empty entry name and first item "Item", this
        // speaks "3 , Item".
        templateString = templateString.replace("$listSize", spokenNumber).replace("$entryName",entryName).replace("$firstElement", firstElement);
        launchAudioTask(52, templateString, false);
    }

    // *************************** FILTER PROCESS ***************************!


    /** Called when filter has been changed */
    protected abstract void onFilterUpdate(String filter);


    /** Called when a filter is modified */
    protected void updateTitleVisibility(){
        if(titleView!=null) {
            // The title is shown only while the filter is empty, and hidden as soon as it holds
            // text.
            if(getFilter().length() <= 0 && !titleView.isShown()){
                titleView.setVisibility(View.VISIBLE);
            }
            else if(getFilter().length() > 0 && titleView.isShown())
                titleView.setVisibility(View.GONE);
        }
    }

    /** Update title visibility */
    @Override
    protected void createTitleView() {
        super.createTitleView();
        updateTitleVisibility();
    }

    /** Called when filter update is done and completed */
    protected void onFilterUpdated(){
        // When enabled, each filter change moves the cursor and the list back to the top and
        // speaks the result count.
        if(isTrueFilterScreen()){
            this.setIndexCursor(0);
            listViewMenu.setSelectionFromTop(0,0);
            speakFilterResult();
        }
    }

    // ************************** Specialization (depend on screen)

    /** Whether a filter update resets the cursor and speaks the result */
    protected boolean isTrueFilterScreen(){return true;}
    /** Template for speaking echo of filter result */
    protected String getSpokenFilterResultTemplate(int listSize){
        return listSize == 0 ? parent.getString(R.string.listfilter_no_results) : "$listSize $entryName, $firstElement";
    }
    /** String to speak when returning the list of filters result
    Other properties are used to translate the question from a list to another.
    For an SMS, the subject could be a number of receiver. The entry's name will be "recipient(s)" */
    protected String getSpokenNumber(int listSize) {
        return Integer.toString(listSize);
    }
    /** @see #getSpokenNumber(int)  */
    protected String getEntryName(int listSize) {
        return "";
    }

    // ************************** NAVIGATION ************************


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handledKeyDown = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                // Digit keys are reported as handled here, so the parent class never acts on them.
                break;

            default:
                // let class handled it
                handledKeyDown = super.onKeyDown(keyCode, event);
        }

        return handledKeyDown;
    }

    // ************************** Braille ************************

    @Override
    public boolean isBrailleTopBarInfosEnabled() {
        // This can't be enable since we need to reuse get and set title
        return false;
    }

    @Override
    public BrailleWrapper.BrailleContent getBrailleTitle() {
        BrailleWrapper.BrailleContent brailleContent;

        // Reuse title algorithm
        if (getFilter().length() == 0) {
            brailleContent = super.getBrailleTitle();
        } else {
            String filter = getFilter()+" ";
            // A trailing space is added and the cursor sits after it: "ab" becomes "ab " with the
            // cursor at 3.
            brailleContent = new BrailleWrapper.BrailleContent(filter, new int[]{filter.length()}, false) {
                @Override
                public void onIndexClicked(int cursorIndex) {
                    onExitBraillePopup(0);
                }
            };
        }

        return brailleContent;
    }

    @Override
    public void handleBrailleEvent(BrailleInputEvent event) {
        switch (event.getCommand()) {
            // Specialize char input to avoid overring filter
            case 60:
                if(BrailleWrapper.getInstance(parent) != null){
                    String insertedChar = BrailleWrapper.getInstance(parent).extractCharInput(event);
                    // The character is appended on the UI thread because appending updates views.
                    parent.runOnUiThread(new InsertCharRunnable(insertedChar));

                }
                break;
            default:
                super.handleBrailleEvent(event);
                break;
        }
    }

    protected class InsertCharRunnable implements Runnable{

        String insertedChar = "";

        public InsertCharRunnable(String insertedChar) {
            this.insertedChar = insertedChar;
        }

        @Override
        public void run() {
            if(insertedChar != null){
                // Only supported characters are appended to the filter
                if(getSupportedKeyboardChars().contains(insertedChar)){
                    appendFilter(insertedChar);
                    launchAudioTask(52, insertedChar, true, false);
                    speakFilterResult();
                } else {
                    Log.w("Braille-Filter", "Char '"+insertedChar+"' not supported !");
                }
            }
        }

    };


    /** Whether the zero key deletes the last letter */
    protected boolean zeroIsDel() {
        return getCurrentKeyBoardType() == FragmentKeyboard.KeyboardType.FILTER;
    }

    @Override
    protected boolean isSuggestionsEnabled() {
        return false;
    }

    // ************************** BROADCAST RECEIVER ************************
    BroadcastReceiver receiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals("garlezaInputManagerService.character")){
                // Broadcast characters are ignored until the filter view exists.
                if(textViewFilter == null) return;
                Bundle arg = intent.getExtras();
                // A missing "character" extra is appended as "".
                String typed = arg.getString("character", "");
                appendFilter(typed);
            }
        }
    };

}
