/*
 * Declares the callbacks a caller uses to switch a TextBook move mode, add a bookmark and read a
 * location string.
 */
package com.garleza.audioreader.fragments.common.interfaces;

import com.garleza.audioreader.fragments.common.fragments.TextBook;

public interface ContextualActionListener
{
    void changeMode(TextBook.MOVE_MODE moveMode);

    void addBookmark();

    String getLocation();
}
