/*
 * Row kinds. Their ordinals double as the adapter's view types.
 */
package com.garleza.extrazoom.model;

public enum ElementType {
    TEXT, BUTTON, LINK, IMAGE, START_LIST, END_LIST, START_ITEM, END_ITEM, EDIT_TEXT, EMPTY
}
