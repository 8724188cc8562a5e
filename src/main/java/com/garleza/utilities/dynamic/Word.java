package com.garleza.utilities.dynamic;

/**
 * Holds one word's text as given; Text counts its chars as that word's letters.
 */
public class Word {

    private String originalText;

    public Word(String text) {
        setOriginalText(text);
    }

    /**
     * @return the originalText
     */
    public String getOriginalText() {
        return originalText;
    }

    /**
     * @param originalText the originalText to set
     */
    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

}
