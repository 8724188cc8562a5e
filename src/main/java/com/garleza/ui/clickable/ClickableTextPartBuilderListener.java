/*
 * Supplies click listeners and attached information for parts that ClickableTextPartBuilder finds.
 * A null listener makes the builder skip that type or token.
 */
package com.garleza.ui.clickable;

import java.util.regex.Matcher;

public interface ClickableTextPartBuilderListener {

    public ClickableTextPartListener obtainListenerFor(ClickableTextPartType clickableTextPartType, String contentData, Matcher matcher);

    public Object obtainInformationFor(ClickableTextPartType clickableTextPartType, String contentData, Matcher matcher);

    /**
     * Asked only when no type produced a span for the token.
     */
    public ClickableTextPartListener obtainCustomListener(String contentData);

    public Object obtainCustomInformation(String contentData);
}
