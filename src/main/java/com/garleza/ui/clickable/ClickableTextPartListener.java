/*
 * Receives clicks on a ClickableTextPart, along with its id, text and attached information.
 */
package com.garleza.ui.clickable;

import android.content.Context;

public interface ClickableTextPartListener {

    public void textPartClicked(Context context, int id, String textPart, Object information);
}
