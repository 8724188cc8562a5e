/*
 * Callback interface that passes two strings, original and media, through actionOK.
 */
package com.garleza.photo.util;

public interface IEditTextResult {
	public void actionOK(String original, String media);
}
