/*
 * Holds one speech request: the text is fixed, while TextToSpeechManager may rewrite clearStack
 * and canBeStopped when it defers or retries the request.
 */
package com.garleza.browser.textToSpeech;

public class TextToSpeechInformation {
    final String text;
    boolean clearStack;
    boolean canBeStopped;

    public TextToSpeechInformation(String text, boolean clearStack, boolean canBeStopped) {
        this.text = text;
        this.clearStack = clearStack;
        this.canBeStopped = canBeStopped;
    }
}
