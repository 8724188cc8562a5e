/*
 * Marks a list item as visible only when blind mode is off and the keyboard mode value read from
 * the parameters is nonzero; any other combination hides it.
 */
package com.garleza.ui.list.items;

import android.content.Context;

import com.garleza.providers.ParametersInstance;

public class ZoomExclusiveListItem implements VisibleStateBuilder {
    @Override
    public boolean isVisible(Context context) {
        boolean result = false;
        boolean isBlindMode = ParametersInstance.BLIND_MODE(context);
        if (isBlindMode == false) {
            int viKeyboardMode = ParametersInstance.VI_KEYBOARD_MODE(context);
            if (viKeyboardMode != 0) {
                result = true;
            }
        }
        return result;
    }

}
