/*
 * Shows a floating label in its own window above the keyboard while a key is selected, and fades
 * it out when the selection ends or previews are turned off. onCurrentSelectedKeyChanged decides
 * the path. A first selection is shown after a 500 ms delay through a single reusable runnable. A
 * move to another key updates the label at once. A null key cancels any pending display and
 * animates the window away. The handler holds one live preview at a time, but a preview being
 * removed can still be fading after a new one has been created.
 */
package com.garleza.ui.zoomkeyboard;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;

class ViewPreviewHandler extends AbstractZoomKeyboardViewHandler {

    /**
     * Created in the constructor with the no-argument Handler constructor, so the delayed display
     * runs on the looper of the thread that built this handler.
     */
    private Handler previewHandler = null;
    private WindowManager windowManager = null;

    /**
     * Shared by every add and update of the preview window. Gravity is top, centred horizontally.
     * The not-touchable and not-focusable flags let touches and focus stay with the keyboard view
     * under the preview.
     */
    private WindowManager.LayoutParams defaultPreviewLayoutParams = null;
    /**
     * The preview currently shown; null when none is shown or one is only fading out.
     */
    private KeyPreview currentKeyPreview = null;

    /**
     * A single instance is reused for every delayed display, so removeCallbacks on it cancels
     * every pending display at once.
     */
    private DisplayPreviewRunnable displayPreviewDelayedRunnable = null;

    public ViewPreviewHandler(ZoomKeyboardView zoomKeyboardView) {
        super(zoomKeyboardView);

        //Initialize the previewHandler and Runnables
        previewHandler = new Handler();
        displayPreviewDelayedRunnable = new DisplayPreviewRunnable();

        //Initialize the window manager and default preview layout
        windowManager = (WindowManager) zoomKeyboardView.getContext().getSystemService(Context.WINDOW_SERVICE);

        defaultPreviewLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                                                                    WindowManager.LayoutParams.WRAP_CONTENT,
                                                                    0,
                                                                    0,
                                                                    WindowManager.LayoutParams.TYPE_TOAST,
                                                                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                                                                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                                                                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                                                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                                                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                                                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                                                    PixelFormat.RGBA_8888);
        defaultPreviewLayoutParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        defaultPreviewLayoutParams.alpha = 1f; //we won't use the alpha parameter. We'll work with 'manually' scheduled alpha animations instead
    }

    public void onKeyPreviewStateChanged() {
        // Only disabling has an effect here; enabling shows nothing until the selected key
        // changes.
        if ( ! isKeyPreviewEnabled() ) {
            removePreview();
        }
    }

    public void onPopupModePreloaded(ZoomKeyboardPopupMode zoomKeyboardPopupMode) {

        // The mode value itself is not used; it only has to be non-null, and a preview must
        // already be on screen.
        if ((zoomKeyboardPopupMode != null) && (currentKeyPreview != null)) {
            currentKeyPreview.executeShortAnimation();
        }
    }

    public void onCurrentSelectedKeyChanged(ZoomKeyboardKey oldSelectedKey, ZoomKeyboardKey newSelectedKey) {

        if (newSelectedKey == null) {
            removePreview();
        } else {
            if (isKeyPreviewEnabled()) {
                String keyLabel = newSelectedKey.getPreviewLabel(getZoomKeyboardView().isShifted());
                // Waiting before the first preview keeps it from flashing during a quick tap.
                // Example: select a key, then release within 500 ms; removePreview cancels the
                // runnable and no window is ever added.
                if (oldSelectedKey == null) { //we're displaying the preview for the first time
                    displayPreviewDelayed(keyLabel);
                } else { //we already have a preview displayed: update it
                    displayPreview(keyLabel);
                }
            }
        }
    }

    protected boolean isKeyPreviewEnabled() {
        return getZoomKeyboardView().getOptions().isKeyPreviewEnabled();
    }

    protected void displayPreviewDelayed(String previewLabel) {
        displayPreviewDelayedRunnable.setLabel(previewLabel);

        // Removing before posting keeps only one pending display. Each new first selection
        // restarts the 500 ms wait with the latest label.
        previewHandler.removeCallbacks(displayPreviewDelayedRunnable); //clean up for before and after the delay
        previewHandler.postDelayed(displayPreviewDelayedRunnable, 500);
    }

    protected void displayPreview(String previewLabel) {
        // Cancels a pending delayed display so an older label cannot overwrite this one later.
        previewHandler.removeCallbacks(displayPreviewDelayedRunnable);

        if (currentKeyPreview == null) {
            createPreview();
        }

        currentKeyPreview.setLabel(previewLabel);

        //failures while updating the preview layout are ignored
        try {
            windowManager.updateViewLayout(currentKeyPreview, defaultPreviewLayoutParams);
        } catch (Exception e) {}
    }

    protected void createPreview() {
        currentKeyPreview = new KeyPreview(getContext());
        currentKeyPreview.setKeyTheme(getZoomKeyboardView().getOptions().getZoomKeyboardTheme().getPreviewKeyTheme());

        try {
            // Shrinks the label to invisible instantly before the window is added, so the 200 ms
            // grow-in below starts from nothing.
            currentKeyPreview.getTextView().animate().alpha(0f).scaleX(0f).setDuration(0).start();

            windowManager.addView(currentKeyPreview, defaultPreviewLayoutParams);
            currentKeyPreview.getTextView().animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(200).setStartDelay(0).start();
        } catch (Exception e) {}
    }

    protected void removePreview() {
        // Clearing the label makes the runnable a no-op if it still runs after this call.
        displayPreviewDelayedRunnable.setLabel(null);
        previewHandler.removeCallbacks(displayPreviewDelayedRunnable);  //cancel any delayed call to display preview

        if (currentKeyPreview != null) {
            KeyPreview viewToRemove = currentKeyPreview;

            if (viewToRemove.getTextView() != null) {
                viewToRemove.getTextView().animate()
                        .alpha(0f)
                        .scaleY(0f)
                        .setDuration(250)
                        .setStartDelay(0)
                        .withEndAction(new RemovePreviewRunnable(windowManager, viewToRemove))
                        .start(); //the view is removed from the window once the fade-out animation ends
            }
            // Clearing the field at once makes the next selection build a fresh window, while the
            // old one finishes fading and removes itself.
            currentKeyPreview = null; //remember to set this to null so the ref isn't used anymore. Removed view might still exist for a bit tho
        }
    }

    /**
     * Static and given its own references, so the end action does not depend on handler state that
     * may already point to a newer preview.
     */
    private static class RemovePreviewRunnable implements Runnable {

        WindowManager windowManager = null;
        KeyPreview viewToRemove = null;

        private RemovePreviewRunnable(WindowManager windowManager, KeyPreview viewToRemove) {
            this.windowManager = windowManager;
            this.viewToRemove = viewToRemove;
        }

        @Override
        public void run() {
            if ((windowManager != null) && (viewToRemove != null)) {
                try {
                    windowManager.removeView(viewToRemove);
                } catch (Exception e) {}
            }
            // Dropping the references releases the removed view and makes any second run do
            // nothing.
            windowManager = null;
            viewToRemove = null;
        }
    }

    /**
     * Non-static because run calls the enclosing handler's displayPreview.
     */
    private class DisplayPreviewRunnable implements Runnable {

        String label = null;

        public void setLabel(String label) {
            this.label = label;
        }

        @Override
        public void run() {
            if (label != null) { //make sure we're in a valid state
                displayPreview(label);
            }
        }
    }
}
