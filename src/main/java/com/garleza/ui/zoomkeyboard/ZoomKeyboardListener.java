package com.garleza.ui.zoomkeyboard;

/**
 * <p>
 *     The listener interface of the keyboard.
 *     It uses callback methods which are grouped according to specific features/usages. These callback groups are mapped to interfaces.
 * </p>
 * <p>
 *     It is possible to assign a different listener for each callback group. This allows client code to more easily classify Zoom Keyboard listener code.
 *     It also allows several library components to collaborate on a single Zoom Keyboard instance.
 * </p>
 */
public class ZoomKeyboardListener {

    /**
     * Set only by the constructors and never changed afterwards, so the grouping is fixed per
     * instance.
     */
    private BaseListener baseListener = null;
    private ModeListener modeListener = null;
    private MotionListener motionListener = null;
    private SpeechRequestListener speechRequestListener = null;



    /**
     * Any group may be null, and its getter then returns null. One object may fill several groups.
     */
    public ZoomKeyboardListener(BaseListener baseListener,
                                  ModeListener modeListener,
                                  MotionListener motionListener,
                                  SpeechRequestListener speechRequestListener
    ) {
        this.baseListener = baseListener;
        this.modeListener = modeListener;
        this.motionListener = motionListener;
        this.speechRequestListener = speechRequestListener;
    }



    public ZoomKeyboardListener(MainListener listener) {
        // The motion and speech-request groups stay null.
        this(listener, listener, null, null);
    }



    public ZoomKeyboardListener(CompleteListener listener) {
        // Only the motion group stays null.
        this(listener, listener, null, listener);
    }



    /**
     * A literal null matches all three single-interface constructors equally, so the argument must
     * be cast to pick one. A null AdvancedListener leaves all four groups null.
     */
    public ZoomKeyboardListener(AdvancedListener listener) {
        this(
                (listener == null ? null : listener),
                (listener == null ? null : listener),
                (listener == null ? null : listener),
                (listener == null ? null : listener)
        );
    }



    public BaseListener getBaseListener() {
        return baseListener;
    }



    public ModeListener getModeListener() {
        return modeListener;
    }



    public MotionListener getMotionListener() {
        return motionListener;
    }



    public SpeechRequestListener getSpeechRequestListener() {
        return speechRequestListener;
    }



    /**
     * <p>
     *     A listener with just callback methods to handle basic user's interactions with a Zoom Keyboard instance (a.k.a. BASE listener).
     * </p>
     *
     */
    public interface BaseListener {
        void onText(CharSequence text);
        void onPressCancel();
        void onPressDone();
        void onPressDel();
        void onPressCustomKey(ZoomKeyboardKey customKey);
        void onLongPressCustomKey(ZoomKeyboardKey customKey, boolean fromPopupMode);
        void onSuggestedText(String text);
    }



    /**
     * <p>
     *     An interface with callback methods for handling keyboard mode changes (the <b>SHIFT</b> or <b>ALT</b> keys pressed by the user) or to tie the current keyboard to a new layout (MODE listener).
     * </p>
     *
     */
    public interface ModeListener {
        void onPopupModePreloaded(ZoomKeyboardPopupMode keyPopupMode);
        void onPopupModeChanged(ZoomKeyboardPopupMode keyPopupMode);
        void onKeyboardLayoutChanged(ZoomKeyboardLayout newLayout);
        void onPressShift();
        void onPressAlt();
        void onPressMode();
    }



    /**
     * <p>
     *     A listener with just callback methods to handle more advanced user's interactions with a Zoom Keyboard instance. In a ZKB, these would be some kind of gestures.
     *     It supports MOTION events (a.k.a. MOTION listener).
     * </p>
     *
     */
    public interface MotionListener {
        void onKey(ZoomKeyboardKey key);
        void onLongPressKey(ZoomKeyboardKey key, boolean fromPopupMode);
        void onRelease(ZoomKeyboardKey zoomKeyboardKey);
        void onPress(ZoomKeyboardKey zoomKeyboardKey);
        void onPressedKeyChanged(ZoomKeyboardKey zoomKeyboardKey);
        void onSwipeLeft();
        void onSwipeRight();
        void onSwipeUp();
        void onSwipeDown();
    }



    /**
     * <p>
     *     A listener with just callback methods to handle a SPEECH_REQUEST event.
     * </p>
     *
     */
    public interface SpeechRequestListener {
        void onSpeechRequest(String textFieldID);
    }



    /**
     * MainListener is made of BASE and MODE listeners (separated for convenience, but you can combine them normally as you see fit).
     */
    public interface MainListener extends BaseListener, ModeListener {
        // Just interfaces which form a kind of convenient shorthand for the 2 listeners they are made of.
    }



    /**
     * CompleteListener is made of BASE, MODE and SPEECH_REQUEST listeners (separated for convenience, but you can combine them normally as you see fit).
     */
    public interface CompleteListener extends BaseListener, ModeListener, SpeechRequestListener {
        // Just interfaces which form a kind of convenient shorthand for the 3 listeners they are made of.
    }



    /**
     * AdvancedListener is made of BASE, MODE, MOTION and SPEECH_REQUEST listeners (separated for convenience, but you can combine them normally as you see fit).
     */
    public interface AdvancedListener extends BaseListener, ModeListener, MotionListener, SpeechRequestListener {
        // Just interfaces which form a kind of convenient shorthand for the 4 listeners they are made of.
    }



}
