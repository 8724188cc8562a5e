package com.garleza.ui.zoomkeyboard;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garleza.ui.zoomkeyboard.utils.AnimationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The main class of the Zoom Keyboard library.
 * It creates and manages the keyboard view together with its candidates view.
 */
final public class ZoomKeyboardManager {

    @SuppressWarnings("unused")
    private static final String TAG = ZoomKeyboardManager.class.getSimpleName();


    protected Context context = null;
    protected LinearLayout viewContainer = null;
    protected ZoomKeyboardView keyboardView = null;
    protected ZoomKeyboardCandidatesView candidatesView = null;
    protected ZoomKeyboardListener clientListener = null;
    private ManagerEventHandler eventHandler = null;

    /**
     * Index into availableKeyboards. setAvailableKeyboards sets it to -1 just before loading the
     * first layout.
     */
    protected int currentKeyboardIndex = 0;
    protected List<ZoomKeyboardLayout> availableKeyboards = null;
    protected int firstAlphabeticKeyboardIndex = -1;




    /**
     * Builds the manager with the given options, or the default ones when options is null.
     */
    public ZoomKeyboardManager(Context context, ZoomKeyboardOptions options) {
        // Checked first because init inflates its views through this context.
        if (context == null) {
            throw new IllegalArgumentException("context must not be null !!");
        }
        else {
            this.context = context;
            // init must run before setOptions. It creates the views and the event handler that
            // setOptions passes on and wraps in the listener.
            this.init();
            this.setOptions( options == null ? ZoomKeyboardOptions.getDefault(context) : options );
        }
    }



    /**
     * Shorthand method which calls the longer one...
     * @param context
     */
    public ZoomKeyboardManager(Context context) {
        this(context, null);
    }



    protected void init() {


        // Build main container
        this.viewContainer = new LinearLayout( this.getContext() );
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        this.viewContainer.setLayoutParams(containerLayoutParams);
        this.viewContainer.setLayoutTransition( AnimationUtils.getNonChangingLayoutTransition() ); // Smooth out apparition/disparition of the CandidatesView.
        this.viewContainer.setOrientation( LinearLayout.VERTICAL );


        // Init the CandidatesView
        candidatesView = new ZoomKeyboardCandidatesView(this.getContext());
        // Added first so the candidates view sits above the keyboard in the vertical container.
        this.viewContainer.addView( candidatesView.getView() );


        // Init the KeyboardView
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so its layout params come from the addView call below.
        keyboardView = (ZoomKeyboardView) layoutInflater.inflate(R.layout.tcv_layout_zoomkeyboard, null);

        LinearLayout.LayoutParams keyboardLayoutParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        keyboardLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.viewContainer.addView( this.getZoomKeyboardView(), keyboardLayoutParams );

        // Instantiate event handler
        eventHandler = new ManagerEventHandler(this);

    }



    /**
     * Release memory so that it is not leaked.
     *
     * This method should be called to properly clean any resource which may leak if not properly disposed.
     */
    public void release() {

        // Rely on the ZoomKeyboardView.release() to properly and efficiently cleanup.
        if (this.getZoomKeyboardView() != null) {
            this.getZoomKeyboardView().release();
        }

    }



    /**
     * <p>
     *     Yields the default recommended set of alphabetic keyboard layouts for the given Locale.
     * </p>
     */
    public static List<ZoomKeyboardLayout> getDefaultAlphabeticKeyboards(Context context, Locale locale) {

        // Define default available keyboards
        ArrayList<ZoomKeyboardLayout> availableKeyboards = new ArrayList<>();
        availableKeyboards.add(ZoomKeyboardLayout.getAlphabeticKeyboardForLocale(context, locale)); // => Return the best possible alphabetic keyboard for the given Locale.
        availableKeyboards.add(new ZoomKeyboardLayout(ZoomKeyboardLayout.Predefined.NumbersAndPunctuation));

        return availableKeyboards;

    }



    /**
     * <p>
     *     Yields the default recommended set of ABCDEF keyboard layouts for the given Locale.
     * </p>
     */
    public static List<ZoomKeyboardLayout> getDefaultAbcdefKeyboards(Context context, Locale locale) {

        // Define default available keyboards
        ArrayList<ZoomKeyboardLayout> availableKeyboards = new ArrayList<>();
        availableKeyboards.add(ZoomKeyboardLayout.getAbcdefKeyboardForLocale(context, locale)); // => Return the best possible abcdef keyboard for the given Locale.
        availableKeyboards.add(new ZoomKeyboardLayout(ZoomKeyboardLayout.Predefined.NumbersAndPunctuation));

        return availableKeyboards;

    }



    // GETTERS //

    public Context getContext() {
        return this.context;
    }



    public View getView() {
        return this.viewContainer;
    }



    /**
     * Puts the client's listener back on the options before returning them, so callers never see
     * the manager's handler. getClientInterface also goes through here.
     */
    public ZoomKeyboardOptions getOptions() {
        ZoomKeyboardOptions options = this.getZoomKeyboardView().getOptions();
        this.unsetManagerListener(options);
        return options;
    }



    // SETTERS

    public void setOptions(ZoomKeyboardOptions options) {

        // Set Manager listener
        this.setupManagerListener(options);

        // Set options
        this.getZoomKeyboardView().setOptions(options);
        this.getCandidatesView().setOptions(options);

    } // setOptions()



    public List<ZoomKeyboardLayout> getAvailableKeyboards() {
        return availableKeyboards;
    }



    public void setAvailableKeyboards(List<ZoomKeyboardLayout> newKeyboards) {
        // A null or empty list is ignored and the previous set stays in place.
        if (newKeyboards != null && !newKeyboards.isEmpty()) {


            this.availableKeyboards = newKeyboards;
            // Starting at -1 makes launchNextKeyboard compute (-1 + 1) % size = 0. The first
            // layout is therefore always loaded, even for a one-element list.
            currentKeyboardIndex = -1;
            this.launchNextKeyboard();

            firstAlphabeticKeyboardIndex = -1;

            // CASE #1 : Initial keyboard is alphabetic.
            if (this.getZoomKeyboardView().getKeyboard().isAlphabetic()) {
                firstAlphabeticKeyboardIndex = currentKeyboardIndex;
            }
            // CASE #2 : Initial keyboard is not alphabetic... Look for one among the following keyboards of the set.
            else {
                ZoomKeyboardLayout currentKeyboard = null;

                // Scan for a keyboard with a locale.
                for (int i=1, lim=newKeyboards.size(); i<lim; i++) {
                    currentKeyboard = newKeyboards.get(i);
                    if (currentKeyboard.getLocale() != null) {
                        firstAlphabeticKeyboardIndex = i;
                        break;
                    }
                }

                // If still not found, build the following keyboards and check whether they are alphabetic...
                if (firstAlphabeticKeyboardIndex == -1) {
                    for (int i=1, lim=newKeyboards.size(); i<lim; i++) {
                        // Building each keyboard is the costlier check, so it only runs when no
                        // later layout carried a locale.
                        ZoomKeyboard currentZK = new ZoomKeyboard( this.getContext(), newKeyboards.get(i) );
                        if (currentZK.isAlphabetic()) {
                            firstAlphabeticKeyboardIndex = i;
                            break;
                        }
                    }
                }


            } // END - CASE #2

            // PREDICTION
            ZoomKeyboardLayout firstAlphabeticKeyboardLayout = null;
            if (firstAlphabeticKeyboardIndex > -1) {
                firstAlphabeticKeyboardLayout = newKeyboards.get(firstAlphabeticKeyboardIndex);
            }
            // Prediction gets the locale of the first alphabetic layout, or null when the set has
            // none.
            this.getCandidatesView().setCurrentKeyboardLanguage(firstAlphabeticKeyboardLayout == null ? null : firstAlphabeticKeyboardLayout.getLocale());

        } // if

    } // setAvailableKeyboards()



    // PUBLIC METHODS

    /**
     * Rebuilds the current keyboard (keeping its shift state) and updates the candidates view.
     */
    public void refreshUi() {

        ZoomKeyboard currentKeyboard = this.getCurrentRawKeyboard();
        if (currentKeyboard != null) {
            ZoomKeyboard updatedZKB = new ZoomKeyboard(this.getContext(), currentKeyboard.getKeyboardLayout() );
            // The rebuilt keyboard keeps the shift state; caps lock on the view is left as it was.
            updatedZKB.setShifted(currentKeyboard.isShifted());
            getZoomKeyboardView().setKeyboard(updatedZKB);
        }
        this.getCandidatesView().updateView();


    }



    public ZoomKeyboardClientInterface getClientInterface() {
        return this.getOptions().getClientInterface();
    }



    // INTERNAL METHODS

    /**
     * <p>
     *     Launch the next keyboard from a list.
     * </p>
     * <p>
     *     Useful when using the MODE key.
     * </p>
     */
    public void launchNextKeyboard() {
        // Wraps to 0 after the last layout, so index 1 of 2 gives 0. With one layout already
        // loaded, nothing changes. Requires a non-empty list from setAvailableKeyboards: a null
        // list throws NullPointerException and an empty one throws ArithmeticException on the
        // modulo.
        int newKeyboardIndex = (this.getCurrentKeyboardIndex() + 1) % this.getAvailableKeyboards().size();
        // Only switch when the index actually changes.
        if (newKeyboardIndex != this.getCurrentKeyboardIndex()) {
            this.setCurrentKeyboardIndex(newKeyboardIndex);
            ZoomKeyboardLayout newKeyboardLayout = this.getAvailableKeyboards().get(newKeyboardIndex);
            final ZoomKeyboard newKeyboard = new ZoomKeyboard(this.getContext(), newKeyboardLayout);
            // A newly launched layout always starts unshifted with caps lock cleared.
            newKeyboard.setShifted(false);
            this.getZoomKeyboardView().setCapsLocked(false);
            this.getZoomKeyboardView().setKeyboard(newKeyboard);
        }
    } // launchNextKeyboard()



    /**
     * <p>
     *     Return the index of the currently loaded keyboard from a list.
     * </p>
     */
    protected int getCurrentKeyboardIndex() {
        return this.currentKeyboardIndex;
    }



    protected void setCurrentKeyboardIndex(int newIndex) {

        this.currentKeyboardIndex = newIndex;

    }



    /**
     * Retrieve the keyboard which is currently used.
     *
     * The current keyboard can change depending the mode the user pressed (e.g. ALT, MODE keys).
     */
    protected ZoomKeyboard getCurrentRawKeyboard() {
        return this.getZoomKeyboardView().getKeyboard();
    }



    protected ZoomKeyboardView getZoomKeyboardView() {
        return keyboardView;
    }



    protected ZoomKeyboardListener getClientListener() {
        return clientListener;
    }



    protected void setupManagerListener(ZoomKeyboardOptions options) {

        if (options != null) {

            // Force client interface to use so that we can process interesting stuff required by clients and gather it in one place.
            this.clientListener = options.getListener();
            // The client's listener is kept aside and the options get one wrapping the event
            // handler, so the manager sees events before the client.
            options.setListener(new ZoomKeyboardListener(eventHandler));

        }

    } // setupManagerListener()



    protected void unsetManagerListener(ZoomKeyboardOptions options) {
        if (options != null) {
            // Restores the listener saved by setupManagerListener; this is null if no options were
            // set yet.
            options.setListener(clientListener);
        }
    }



    protected ZoomKeyboardLayout getFirstAlphabeticKeyboard() {
        // Null when no alphabetic layout was found (index -1) or the index lies outside the
        // current list.
        return firstAlphabeticKeyboardIndex >= 0 && this.getAvailableKeyboards() != null && firstAlphabeticKeyboardIndex < this.getAvailableKeyboards().size()
                ? this.getAvailableKeyboards().get(firstAlphabeticKeyboardIndex)
                : null;
    }



    protected ZoomKeyboardCandidatesView getCandidatesView() {
        return candidatesView;
    }



} // ZoomKeyboardManager
