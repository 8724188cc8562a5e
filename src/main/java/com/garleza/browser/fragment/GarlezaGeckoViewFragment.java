/*
 * Hosts a Gecko-based browser view and turns keypad keys, braille characters, braille cursor moves
 * and braille clicks into calls on a BrowserManager built in the constructor and shared with the
 * activity. Key, braille and click input all funnel into playKeyEvent, which maps each key to a
 * navigation, search, audio or page action. The manager reports back through the
 * BrowserManagerListener methods here: speak, braille, setSearchMode and showEditText. The one
 * piece of shared state is the search flag, which the manager sets and which the back, menu, star
 * and sharp keys check so a pending search is cancelled first. Each onCreateView builds a fresh
 * view, detaching the previous one on re-creation.
 */
package com.garleza.browser.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.braille.BrailleInputEvent;
import com.garleza.braille.BrailleWrapper;
import com.garleza.browser.GarlezaBrowserActivity;
import com.garleza.browser.manager.BrowserManager;
import com.garleza.browser.manager.BrowserManagerListener;
import com.garleza.browser.manager.NavigationAccessibility;
import com.garleza.browser.ui.GarlezaGeckoView;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboardBuilder;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.gestures.GarlezaGesturesDetector;
import com.garleza.providers.ParametersInstance;
import com.garleza.utilities.Debug;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class GarlezaGeckoViewFragment extends FragmentScreen implements BrowserManagerListener {

    /**
     * Built once per fragment and handed to the activity, so it outlives every view that
     * onCreateView creates.
     */
    private final BrowserManager browserManager;
    /**
     * Read once at construction; it decides whether up/down walk page elements or search hits, and
     * blocks search mode entirely.
     */
    private final boolean voxMode;
    private GarlezaGeckoView garlezaGeckoView;
    /**
     * Changed only through setSearchMode, so it stays false whenever voxMode is true.
     */
    private boolean searchMode;

    /**
     * A null parent throws NullPointerException before any state is set up; the browser
     * preferences file is opened here and passed to the manager.
     */
    public GarlezaGeckoViewFragment(final GarlezaBrowserActivity parent, final String firstURL, final boolean newTab) {
        super();
        if(parent == null){
            throw new NullPointerException("parent musn't be null !");
        }
        this.parent = parent;
        SharedPreferences sharedPreferences = parent.getSharedPreferences("GarlezaFennec", Context.MODE_PRIVATE);

        voxMode = ParametersInstance.BLIND_MODE(parent);
        searchMode = false;



        browserManager = new BrowserManager(this, parent, sharedPreferences, voxMode, firstURL, newTab);

        parent.setBrowserManager(browserManager);
    }

    @Override
    public List<FragmentKeyboard.NavigationKeyboard> getNavigationKeyboardTypes() {
        // Two layouts: a short one with star, menu and sharp, and a longer one that adds up, no
        // and down.
        List<FragmentKeyboard.NavigationKeyboard> keyboards = new ArrayList<>();

        NavigationKeyboardBuilder navigationKeyboardBuilder = new NavigationKeyboardBuilder();
        navigationKeyboardBuilder.addKey(KeyboardEventEnum.STAR, "\uE062");
        navigationKeyboardBuilder.addKey(KeyboardEventEnum.MENU);
        navigationKeyboardBuilder.addKey(KeyboardEventEnum.SHARP, "\uE05D");
        keyboards.add(navigationKeyboardBuilder.build());

        navigationKeyboardBuilder = new NavigationKeyboardBuilder();
        navigationKeyboardBuilder.addKey(KeyboardEventEnum.STAR, "\uE062");
        navigationKeyboardBuilder.addKey(KeyboardEventEnum.MENU);
        navigationKeyboardBuilder.addKey(KeyboardEventEnum.SHARP, "\uE05D");
        navigationKeyboardBuilder.addKey(KeyboardEventEnum.UP);
        navigationKeyboardBuilder.addKey(KeyboardEventEnum.NO);
        navigationKeyboardBuilder.addKey(KeyboardEventEnum.DOWN);
        keyboards.add(navigationKeyboardBuilder.build());

        return keyboards;
    }

    @Override
    public int getRealCount() {
        return 0;
    }

    @Override
    public void handleKeyEvent(KeyboardEventEnum eventType) {

        // Every key counts as a touch for the manager, whether or not this fragment handles it.
        browserManager.onTouchScreen();

        // playKeyEvent returns true only for NO and for YES while a sound is playing, so every
        // other key runs its browser action and then also reaches the parent handler.
        if(!playKeyEvent(eventType, true)){
            super.handleKeyEvent(eventType);
        }

    }

    /**
     * Digit strings "0" to "9" map to the digit keys; a non-numeric string throws in parseInt and
     * lands in the catch, where only "*" and "#" are mapped. A number outside 0-9, such as "12",
     * parses but matches no case and returns false, as does null, since parseInt throws on it. No
     * vibration is requested for braille input.
     */
    private boolean playBrailleEvent(String brailleChar){

        try{
            switch (Integer.parseInt(brailleChar)){
                case 0:
                    playKeyEvent(KeyboardEventEnum.ZERO, false);
                    return true;
                case 1:
                    playKeyEvent(KeyboardEventEnum.ONE, false);
                    return true;
                case 2:
                    playKeyEvent(KeyboardEventEnum.TWO, false);
                    return true;
                case 3:
                    playKeyEvent(KeyboardEventEnum.THREE, false);
                    return true;
                case 4:
                    playKeyEvent(KeyboardEventEnum.FOUR, false);
                    return true;
                case 5:
                    playKeyEvent(KeyboardEventEnum.FIVE, false);
                    return true;
                case 6:
                    playKeyEvent(KeyboardEventEnum.SIX, false);
                    return true;
                case 7:
                    playKeyEvent(KeyboardEventEnum.SEVEN, false);
                    return true;
                case 8:
                    playKeyEvent(KeyboardEventEnum.EIGHT, false);
                    return true;
                case 9:
                    playKeyEvent(KeyboardEventEnum.NINE, false);
                    return true;
            }
        }catch (Exception e){
            if("*".equals(brailleChar)){
                playKeyEvent(KeyboardEventEnum.STAR, false);
                return true;
            }
            if("#".equals(brailleChar)){
                playKeyEvent(KeyboardEventEnum.SHARP, false);
                return true;
            }
        }
        return false;
    }

    @Override
    public Map<KeyboardEventEnum, FragmentScreenType> getDestinationTypesList() {
        Map<KeyboardEventEnum, FragmentScreenType> keyboard = super.getDestinationTypesList();

        // Outside vox mode the DEL and INFOS keys get screen destinations on top of the parent's
        // map.
        if(!voxMode) {
            keyboard.put(KeyboardEventEnum.DEL, FragmentScreenType.SCREEN);
            keyboard.put(KeyboardEventEnum.INFOS, FragmentScreenType.SCREEN);
        }

        return keyboard;
    }

    /**
     * Returns true only when the key is fully consumed here; callers use false to pass the key on.
     */
    boolean playKeyEvent(final KeyboardEventEnum eventType, boolean vibrate){

        switch (eventType) {
            case NO:
                // A playing sound takes precedence: NO only stops it and goes no further.
                if(((GarlezaBrowserActivity)parent).soundPlaying()){
                    ((GarlezaBrowserActivity)parent).stopSound();
                    return true;
                }

                // Otherwise NO cancels an active search, or else acts as back; vibration happens
                // only for physical keys.
                if(searchMode) {
                    browserManager.cancelSearch();
                    if(vibrate) {
                        vibrate();
                    }
                }else{
                    browserManager.onBackPressed();
                    if(vibrate) {
                        vibrate();
                    }
                }

                return true;
            case UP:
                // In vox mode the arrows step through page elements; otherwise they move between
                // search results.
                if(voxMode){
                    browserManager.previousElement(true);
                }else{
                    browserManager.previousSearch();
                }
                break;
            case DOWN:
                if(voxMode){
                    browserManager.nextElement(true);
                }else{
                    browserManager.nextSearch();
                }
                break;
            case YES:
                // Same precedence as NO: a playing sound is stopped instead of clicking.
                if(((GarlezaBrowserActivity)parent).soundPlaying()){
                    ((GarlezaBrowserActivity)parent).stopSound();
                    return true;
                }

                browserManager.clickCurrentElement();

                break;
            case MENU:
                // Menu, star and sharp all close a pending search before opening their own view.
                if(searchMode){
                    browserManager.cancelSearch();
                }
                browserManager.showMenu();
                break;
            case ONE:
                Debug.println("CHANGE_MODE : ALL");
                browserManager.setNavigationMode(NavigationAccessibility.ALL);
                break;
            case TWO:
                Debug.println("CHANGE_MODE : LINK");
                browserManager.setNavigationMode(NavigationAccessibility.LINK);
                break;
            case THREE:
                Debug.println("CHANGE_MODE : TITLES");
                browserManager.setNavigationMode(NavigationAccessibility.HEADERS);
                break;
            case FOUR:
                Debug.println("CHANGE_MODE : FORMS");
                browserManager.setNavigationMode(NavigationAccessibility.FORM);
                break;
            case FIVE:
                Debug.println("CHANGE_MODE : BUTTON");
                browserManager.setNavigationMode(NavigationAccessibility.BUTTON);
                break;
            case SIX:
                browserManager.speakDescription();
                break;
            case SEVEN:
                browserManager.askForSayNextDownloadProgress();
                break;
            case EIGHT:
                // EIGHT is deliberately a no-op here and still returns false.
                break;
            case NINE:
                browserManager.restartAutoRead();
                break;
            case ZERO:
                browserManager.reload();
                break;
            case STAR:
                if(searchMode){
                    browserManager.cancelSearch();
                }
                browserManager.extractImportantText();
                break;
            case SHARP:
                if(searchMode){
                    browserManager.cancelSearch();
                }
                browserManager.showTabs();
                break;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        Debug.println("this.garlezaGeckoView=", this.garlezaGeckoView);
        boolean firstTime = true;

        // A non-null view means the fragment's view is being re-created; the manager releases the
        // old view first and is told this is not the first initialization.
        if(this.garlezaGeckoView != null){
            firstTime = false;
            browserManager.dettachOldView();
        }

        this.garlezaGeckoView = new GarlezaGeckoView(parent);

        browserManager.initialization(garlezaGeckoView, firstTime);

        return this.garlezaGeckoView;
    }

    @Override
    public void onPause() {
        // The manager pauses before the fragment does and, in onResume, resumes after it.
        browserManager.onPause();
        super.onPause();
    }

    @Override
    public void onPinchContinuous(GarlezaGesturesDetector receptor, float coeff) {

    }

    @Override
    public void onPinchThreshold(GarlezaGesturesDetector receptor, int operator) {

    }

    @Override
    public void onResume() {
        super.onResume();
        browserManager.onResume();
    }

    @Override
    public void setSearchMode(boolean searchMode) {
        // Acts only on an actual change and never in vox mode, so repeated calls with the same
        // value do not relaunch the keyboard.
        if(this.searchMode != searchMode && !voxMode){
            this.searchMode = searchMode;
            launchNextNewZoomKeyboard();
        }
    }

    @Override
    public void showEditText(String defaultValue) {
        ((GarlezaBrowserActivity)parent).showEditText(defaultValue);
    }

    @Override
    public void speak(String toSpeak) {
        launchAudioTask(52, toSpeak);
    }

    @Override
    public void braille(String brailleText, boolean touch) {
        // Nothing is shown when no braille wrapper is available; with touch the content is wrapped
        // so that clicking it acts as YES.
        if(BrailleWrapper.getInstance(parent) != null){
            if(touch) {
                BrailleWrapper.getInstance(parent).setContentWithCallback(new BrowserBrailleContentClick(brailleText));
            }else{
                BrailleWrapper.getInstance(parent).setContent(brailleText);
            }
        }
    }

    @Override
    public boolean isBrailleTopBarInfosEnabled() {
        return true;
    }

    @Override
    public int getBrailleCursor() {

        int brailleCursor = super.getBrailleCursor();
        // -1 and -2 from the parent are passed through unchanged; any other value is reported as
        // 1, the middle position.
        if(brailleCursor == -1 || brailleCursor == -2){
            return brailleCursor;
        }

        return 1;
    }

    /**
     * Any click index acts as YES: stop a playing sound, otherwise click the current element.
     */
    class BrowserBrailleContentClick extends BrailleWrapper.BrailleContent {
        BrowserBrailleContentClick(String content) {
            super(content);
        }

        @Override
        public void onIndexClicked(int type) {
            playKeyEvent(KeyboardEventEnum.YES, false);
        }
    }

    /**
     * Clicking the title recentres the cursor via onExitBraillePopup(0).
     */
    class BrowserBrailleContentTitle extends BrailleWrapper.BrailleContent {
        BrowserBrailleContentTitle(String content) {
            super(content);
        }

        @Override
        public void onIndexClicked(int type) {
            onExitBraillePopup(0);
        }
    }

    @Override
    public BrailleWrapper.BrailleContent getBrailleTitle() {
        // Without a page description there is no braille title.
        String description = browserManager.getPageDescription();
        if(description != null){
            return new BrowserBrailleContentTitle(description);
        }
        return null;
    }

    @Override
    public int getMaxBrailleCursor() {
        return 3;
    }

    @Override
    public void onExitBraillePopup(int cursorPosition){
        // Only the sign matters: -5 gives 0, 7 gives 2 and 0 gives 1.
        if(cursorPosition < 0){
            setBrailleCursor(0);
        }else if(cursorPosition > 0){
            setBrailleCursor(2);
        }else{
            setBrailleCursor(1);
        }
    }

    @Override
    public void onBrailleCursorChanged(int cursor){
        // Position 0 acts as UP and 2 as DOWN, then the cursor is forced back to 1, so each move
        // is a single relative step; moving to 2 in vox mode selects the next element and the
        // cursor returns to 1.
        switch (cursor){
            case 0:
                playKeyEvent(KeyboardEventEnum.UP, false);
                break;
            case 2:
                playKeyEvent(KeyboardEventEnum.DOWN, false);
                break;
        }

        setBrailleCursorForced(1);
    }

    @Override
    public void handleBrailleEvent(BrailleInputEvent event){
        switch (event.getCommand()){
            // For command 60 the typed character is extracted and tried as a digit, star or sharp
            // key.
            case 60:
                BrailleWrapper brailleWrapper = BrailleWrapper.getInstance(parent);
                if(brailleWrapper != null) {
                    String brailleChar = brailleWrapper.extractCharInput(event);
                    // Unmapped characters, and events arriving with no braille wrapper, fall back
                    // to the parent handling.
                    if (!playBrailleEvent(brailleChar)) {
                        super.handleBrailleEvent(event);
                    }
                }else{
                    super.handleBrailleEvent(event);
                }
                break;
            default:
                super.handleBrailleEvent(event);
        }
    }
}
