package com.garleza.ui.zoomkeyboard;

import java.util.HashSet;

/**
 * <p>Interface that can be implemented to interact with the client application
 * (ex.: retrieve some information about the current context, count the characters etc.).
 *
 */
public abstract class ZoomKeyboardClientInterface {

    /**
     * Base class the host app extends to supply text and cursor data; notify* methods push that
     * data to registered listeners.
     */
    protected CapitalizeRule capitalizeRule = CapitalizeRule.NONE;

    public final CapitalizeRule getCapitalizeRule() {
        return capitalizeRule;
    }

    public final void setCapitalizeRule(CapitalizeRule capitalizeRule) {
        this.capitalizeRule = capitalizeRule;
    }


    //DataChangedListeners

    interface DataChangedListener {
        void onDataChanged(String currentText, String textBeforeCursor, int cursorPosition);

        void onDataInvalidated();
    }

    HashSet<DataChangedListener> dataChangedListeners = new HashSet<>();
    /**
     * Listeners are reset first, then receive the current text, so a view that cached the last
     * word checks it again.
     */
    public final void notifyDataInvalidated() {
        if (this.dataChangedListeners != null) {
            for (DataChangedListener listener : this.dataChangedListeners) {
                listener.onDataInvalidated();
            }
            notifyDataChanged();
        }
    }

    public final void notifyDataChanged() {
        // Subclass hook runs before the listeners are called.
        onDataChanged();
        if (this.dataChangedListeners != null) {
            String text = getText();
            // Always three characters, or fewer near the start of the text.
            String textBeforeCursor = getTextBeforeCursor(3);
            int cursorPosition = getCursorPosition();
            // HashSet iteration order is unspecified, so listeners must not depend on each other's
            // order.
            for (DataChangedListener listener : this.dataChangedListeners) {
                listener.onDataChanged(text, textBeforeCursor, cursorPosition);
            }
        }
    }

    public void onDataChanged() {
        //nothing
    }

    void addDataChangedListener(DataChangedListener dataChangedListener) {
        // A listener already present is not added again.
        this.dataChangedListeners.add(dataChangedListener);
    }


    /**
     * @return the cursor position in the text
     */
    public abstract int getCursorPosition();

    /**
     * @return the whole text (entire numbers, symbols etc., without any formatting characters) from the text input field currently being edited
     */
    public abstract String getText();

    /**
     * @param n the number of characters to retrieve
     * @return n characters before the cursor position, if it is unable to retrieve that amount retrieve as many as possible.
     */
    public abstract String getTextBeforeCursor(int n);

}
