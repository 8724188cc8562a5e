/*
 * Turns a plain string into styled text in which recognised parts become ClickableTextPart spans.
 * The string is cut into tokens at delimiter characters. For each token, every
 * ClickableTextPartType may stretch it over the delimiters it accepts, match it against its
 * pattern, and ask the builder listener for a click listener and information. The first type that
 * gets a listener places a span; otherwise the listener may claim the raw token as a custom part.
 * Scanning then resumes after the delimiter that ends the span.
 */
package com.garleza.ui.clickable;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.garleza.utilities.UtilityBox;

import java.util.regex.Matcher;

public class ClickableTextPartBuilder {

    /**
     * '@', '_', '#', '=' and '&' are not delimiters, so they stay inside tokens.
     */
    protected final static char[] TEXT_DELIMITERS = {' ', '.', ',', ';', '!', '/', ':', '-', '?', '\n', '\t', '\r', '\f'};

    private final ClickableTextPartBuilderListener clickableTextPartBuilderListener;

    public ClickableTextPartBuilder(ClickableTextPartBuilderListener clickableTextPartBuilderListener) {
        if (clickableTextPartBuilderListener == null)
            throw new NullPointerException("clickableTextPartBuilderListener musn't be null !");
        this.clickableTextPartBuilderListener = clickableTextPartBuilderListener;
    }

    protected final ClickableTextPartBuilderListener getClickableTextPartBuilderListener() {
        return clickableTextPartBuilderListener;
    }

    public CharSequence computeClickableLinks(Context context, String string, int id) {
        if (context == null) throw new NullPointerException("context musn't be null !");
        if (string == null) throw new NullPointerException("text musn't be null !");
        SpannableStringBuilder stylableStringBuilder = new SpannableStringBuilder(string);
        int lastStartIndex = 0;
        int currentStopIndex = UtilityBox.indexOf(string, TEXT_DELIMITERS);
        // With no delimiter, the whole string is one token. An empty string leaves the stop index
        // negative and is returned without spans.
        if (currentStopIndex < 0 && lastStartIndex < string.length()) currentStopIndex = string.length();

        while (currentStopIndex >= 0) {

            String cachedPart = string.substring(lastStartIndex, currentStopIndex);
            // '\0' marks a token that reaches the end of the string.
            char lastCharacter = currentStopIndex < string.length() ? string.charAt(currentStopIndex) : '\0';
            boolean partHanlded = false;

            for (ClickableTextPartType type : ClickableTextPartType.values()) {
                String currentPart = cachedPart;
                char currentCharacter = lastCharacter;
                int currentstopIndex = currentStopIndex;
                while (currentstopIndex < string.length() && type.includeLimit(currentCharacter, currentPart.length())) {
                    int newStopIndex = UtilityBox.indexOf(string, currentstopIndex + 1, TEXT_DELIMITERS);
                    if (newStopIndex < 0) {
                        /*
						 * no more to include, else we'll loop infinitely...
						 */
                        currentstopIndex = string.length();
                        currentPart = string.substring(lastStartIndex);
                        break;
                    } else {
                        currentstopIndex = newStopIndex;
                    }
                    currentPart = string.substring(lastStartIndex, currentstopIndex);
                    currentCharacter = string.charAt(currentstopIndex);
                }
                // Only the trimmed text is matched; the span still covers the untrimmed indexes.
                Matcher matcher = type.matches(currentPart.trim());
                if (matcher == null) continue;
                ClickableTextPartListener clickablePartListener = clickableTextPartBuilderListener.obtainListenerFor(type, currentPart, matcher);
                // When the listener declines a type, the next type gets to try.
                if (clickablePartListener == null) continue;
                Object information = clickableTextPartBuilderListener.obtainInformationFor(type, currentPart, matcher);

                // Each span takes the next id, starting from the id argument.
                ClickableTextPart clickableTextPart = new ClickableTextPart(context, id++, currentPart, information, clickablePartListener);
                stylableStringBuilder.setSpan(clickableTextPart, lastStartIndex, currentstopIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // continue scanning after the extended part
                currentStopIndex = currentstopIndex;
                partHanlded = true;
                break;
            }

            if (!partHanlded) {
                // The custom fallback sees the unstretched token.
                ClickableTextPartListener clickablePartListener = clickableTextPartBuilderListener.obtainCustomListener(cachedPart);
                if (clickablePartListener != null) {
                    Object information = clickableTextPartBuilderListener.obtainCustomInformation(cachedPart);
                    ClickableTextPart clickableTextPart = new ClickableTextPart(context, id++, cachedPart, information, clickablePartListener);
                    stylableStringBuilder.setSpan(clickableTextPart, lastStartIndex, currentStopIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            // Skips the delimiter that ended the part.
            lastStartIndex = currentStopIndex + 1;
            currentStopIndex = UtilityBox.indexOf(string, lastStartIndex, TEXT_DELIMITERS);
            // A string that ends in a delimiter leaves no final token, so the loop stops.
            if (currentStopIndex < 0 && lastStartIndex < string.length()) currentStopIndex = string.length();
        }
        return stylableStringBuilder;
    }
}
