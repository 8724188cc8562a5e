/*
 * Kind of edit field EditInput shows: number, password or plain text.
 */
package com.garleza.browser.promptGeneric;

public enum EditInputType
{
    NUMBER, PASSWORD, TEXT
}
