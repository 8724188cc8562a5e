/*
 * Kinds of clickable text. Each pairs a pattern that must match the whole candidate with a rule
 * saying which delimiter characters may be absorbed while a token is stretched.
 * ClickableTextPartBuilder tries them in declaration order: MAIL, then PHONE, then URL.
 */
package com.garleza.ui.clickable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum ClickableTextPartType {

    MAIL(Pattern.compile("[a-zA-Z0-9._]+@[a-zA-Z0-9_]+(?:\\.[a-zA-Z0-9_]+)+")) {

        @Override
        public boolean includeLimit(char limit, int partSize) {
            switch (limit) {
                case '@':
                case '.':
                case '_':
                    return true;
                default:
                    return false;
            }
        }
    },
    PHONE(Pattern.compile("\\+?([0-9]-?\\s?){3,12}")) {

        @Override
        public boolean includeLimit(char limit, int partSize) {
            switch (limit) {
                case '-':
                case ' ':
                    // Stretching stops once the part reaches 15 characters. Example: "12" grows
                    // over the space to "12 34" and on to "12 34 56", which the pattern accepts.
                    return partSize < 15;
                default:
                    return false;
            }
        }
    },
    URL(Pattern.compile("(https?://.*)|(www\\..*)")) {

        @Override
        public boolean includeLimit(char limit, int partSize) {
            switch (limit) {
                case ':':
                case '/':
                case '.':
                case '?':
                case '#':
                case '=':
                case '&':
                    return true;
                default:
                    return false;
            }
        }
    };

    private final Pattern regularExpression;

    private ClickableTextPartType(Pattern regularExpression) {
        this.regularExpression = regularExpression;
    }

    public Matcher matches(CharSequence string) {
        Matcher matcher = null;
        if (regularExpression == null) return null;
        matcher = regularExpression.matcher(string);
        // A matcher is returned only after a full match, so its groups are ready to read.
        if (!matcher.matches())
            matcher = null;
        return matcher;
    }

    public abstract boolean includeLimit(char lastFoundLimit, int currentPartLength);
}
