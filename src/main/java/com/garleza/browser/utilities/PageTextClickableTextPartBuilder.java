/*
 * Turns page text into a spannable string whose link ranges, read from the attached PageText,
 * become clickable URL parts. An optional limit shortens the text first. setPageText must be
 * called before computeClickableLinks, or the text comes back unchanged.
 */
package com.garleza.browser.utilities;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.garleza.ui.clickable.ClickableTextPart;
import com.garleza.ui.clickable.ClickableTextPartBuilder;
import com.garleza.ui.clickable.ClickableTextPartBuilderListener;
import com.garleza.ui.clickable.ClickableTextPartListener;
import com.garleza.ui.clickable.ClickableTextPartType;
import com.garleza.utilities.Debug;

public class PageTextClickableTextPartBuilder extends ClickableTextPartBuilder {

    private PageText pageText;
    private int limit = -1;

    public PageTextClickableTextPartBuilder(ClickableTextPartBuilderListener builderListener) {
        super(builderListener);
    }

    @Override
    public CharSequence computeClickableLinks(Context context, String text, int initID) {
        if (pageText == null) {
            return text;
        }

        int n = text.length();
        if (limit >= 0) {
            n = Math.min(n, limit);
            StringBuilder stringBuilder = new StringBuilder(text.substring(0, n));
            // The text is cut to n characters and then padded with twelve newlines. Links are
            // still checked against n, so no span lands in the padding.
            for (int i = 0; i < 12; i++) {
                stringBuilder.append('\n');
            }
            text = stringBuilder.toString();
        }

        SpannableStringBuilder str = new SpannableStringBuilder(text);

        int size = pageText.numberOfLink();
        for (int i = 0; i < size; i++) {
            LinkArea link = pageText.getLinkArea(i);
            int begin = link.getStart();
            int end = link.getEnd();
            // The link must start below n and end at most at n, so links crossing the cut get no span.
            if (begin < n && end <= n) {
                String url = link.getUrl();
                ClickableTextPartListener l = getClickableTextPartBuilderListener().obtainListenerFor(ClickableTextPartType.URL, url, null);
                ClickableTextPart clickable = new ClickableTextPart(context, initID, url, null, l);
                // Each span takes the next ID: with initID 5 and three links inside the cut, they
                // get 5, 6 and 7.
                initID++;
                str.setSpan(clickable, begin, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return str;
    }

    public void setLimit(int value) {
        // Values below 1 are clamped to 1, so setLimit(0) still keeps one character; only
        // unlimited() restores the -1 "no limit" state.
        limit = Math.max(1, value);
    }

    public void unlimited() {
        limit = -1;
    }

    public void setPageText(PageText t) {
        pageText = t;
        Debug.println("Page set !");
    }

}
