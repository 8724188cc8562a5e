/*
 * Receives ListenerManager error reports as string-array resource ids, optionally with
 * substitution text.
 */
package com.garleza.mails.listeners;

public interface ErrorListener
{
	void errorReceived(int idStringArray);
	void errorReceived(int idStringArray, String errorMessage1, String errorMessage2);
}
