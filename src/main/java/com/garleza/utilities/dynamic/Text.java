/*
 * Splits a string at newline characters into Paragraph objects, keeps the raw input, and flattens
 * the paragraph, sentence and word levels into arrays and counts. Every array builder sizes its
 * array with the matching count method, so the two loops must walk the hierarchy in the same
 * order. The index lookups convert flat positions between levels using running totals over that
 * same order. Letter positions count only the characters of words, so anything dropped between
 * words is not counted.
 */
package com.garleza.utilities.dynamic;

import java.util.LinkedList;
import java.util.StringTokenizer;

public class Text {

    private LinkedList<Paragraph> paragraphs;
    private String originalText;
    /**
     * Used as the delimiter set of a StringTokenizer, so runs of newlines produce no empty tokens
     * and blank lines create no paragraph.
     */
    private final String separator = "\n";

    public Text(String text) {
        paragraphs = new LinkedList<>();
        setOriginalText(text);
        // An empty string or one made only of newlines yields zero paragraphs, and every count
        // below is then 0.
        parseString(text);
    }

    private void parseString(String text) {
        StringTokenizer tokens;
        String        token;

        tokens = new StringTokenizer(text, separator);
        while (tokens.hasMoreTokens()) {
            token = tokens.nextToken();
            getParagraphs().add(new Paragraph(token));
        }
    }

    /**
     * @return the paragraphs
     */
    public LinkedList<Paragraph> getParagraphs() {
        return paragraphs;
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

    public String[] getParagraphsString() {
        String[] tmp = new String[getParagraphs().size()];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = getParagraphs().get(i).getOriginalText();
        }
        return tmp;
    }

    public String[] getSentencesString() {
        String[] tmp;
        int l = 0;
        // Sized by getSentencesSize so that l reaches exactly the array length after the nested
        // loops.
        tmp = new String[getSentencesSize()];
        for (int i = 0; i < paragraphs.size(); i++) {
            for (int j = 0; j < paragraphs.get(i).getSentences().size(); j++) {
                tmp[l] = paragraphs.get(i).getSentences().get(j).getOriginalText();
                l++;
            }
        }
        return tmp;
    }

    public String[] getWordsString() {
        String[] tmp;
        int l = 0;
        tmp = new String[getWordsSize()];
        for (int i = 0; i < paragraphs.size(); i++) {
            for (int j = 0; j < paragraphs.get(i).getSentences().size(); j++) {
                for (int k = 0; k < paragraphs.get(i).getSentences().get(j).getWords().size(); k++) {
                    tmp[l] = paragraphs.get(i).getSentences().get(j).getWords().get(k).getOriginalText();
                    l++;
                }
            }
        }
        return tmp;
    }

    public String[] getLettersString() {
        String[] tmp;
        int l = 0;
        tmp = new String[getLettersSize()];
        for (int i = 0; i < paragraphs.size(); i++) {
            for (int j = 0; j < paragraphs.get(i).getSentences().size(); j++) {
                for (int k = 0; k < paragraphs.get(i).getSentences().get(j).getWords().size(); k++) {
                    // Each character of a word becomes its own one-character string, so the word
                    // "ab" adds "a" then "b"; the array is sized by getLettersSize, which sums the
                    // same lengths.
                    for (int m = 0; m < paragraphs.get(i).getSentences().get(j).getWords().get(k).getOriginalText().toCharArray().length; m++) {
                        tmp[l] = paragraphs.get(i).getSentences().get(j).getWords().get(k).getOriginalText().toCharArray()[m]+"";
                        l++;
                    }
                }
            }
        }
        return tmp;
    }

    public int getSentencesSize() {
        int size = 0;
        for (int i = 0; i < paragraphs.size(); i++) {
            size += paragraphs.get(i).getSentences().size();
        }
        return size;
    }

    public int getWordsSize() {
        int size = 0;
        for (int i = 0; i < paragraphs.size(); i++) {
            for (int j = 0; j < paragraphs.get(i).getSentences().size(); j++) {
                size += paragraphs.get(i).getSentences().get(j).getWords().size();
            }
        }
        return size;
    }

    public int getLettersSize() {
        int size = 0;
        for (int i = 0; i < paragraphs.size(); i++) {
            for (int j = 0; j < paragraphs.get(i).getSentences().size(); j++) {
                for (int k = 0; k < paragraphs.get(i).getSentences().get(j).getWords().size(); k++) {
                    size += paragraphs.get(i).getSentences().get(j).getWords().get(k).getOriginalText().length();
                }
            }
        }
        return size;
    }

    /**
     * Adds each word's length to a running total and returns the first word whose total passes
     * indexLetter. For words "ab","cde": indexLetter 2 gives totals 2 (not above 2) then 5, so it
     * returns 1. Returns -1 when indexLetter is at least getLettersSize.
     */
    public int getWordIndexByLetterIndex(int indexLetter){
        int index = 0;
        int word = 0;
        for (int i = 0; i < paragraphs.size(); i++) {
            for (int j = 0; j < paragraphs.get(i).getSentences().size(); j++) {
                for (int k = 0; k < paragraphs.get(i).getSentences().get(j).getWords().size(); k++) {
                index+= paragraphs.get(i).getSentences().get(j).getWords().get(k).getOriginalText().length();
                    if (index > indexLetter) {
                        return word;
                    }
                    word++;
                }
            }
        }
        return -1;
    }

    /**
     * Inverse of getWordIndexByLetterIndex: returns the letter total reached before word
     * wordIndex, so for "ab","cde" word 1 starts at letter 2. Returns -1 when wordIndex is at
     * least the word count.
     */
    public int getFirstLetterByWord(int wordIndex){
        int index = 0;
        int words = 0;
        for (int i = 0; i < paragraphs.size(); i++) {
            for (int j = 0; j < paragraphs.get(i).getSentences().size(); j++) {
                for (int k = 0; k < paragraphs.get(i).getSentences().get(j).getWords().size(); k++) {
                if(words == wordIndex){
                    return index;
                }
                words++;
                index+= paragraphs.get(i).getSentences().get(j).getWords().get(k).getOriginalText().length();
                }
            }
        }
        return -1;
    }

    /**
     * Same running-total scheme one level up: sentences with 2 and 3 words map word 2 to sentence
     * 1, since 2 is not above 2 but 5 is.
     */
    public int getSentenceIndexByWordIndex(int indexWord) {
        int index = 0;
        int sentence = 0;
            for (int i = 0; i < paragraphs.size(); i++) {
                for (int j = 0; j < paragraphs.get(i).getSentences().size(); j++) {
                    index+= paragraphs.get(i).getSentences().get(j).getWords().size();
                    if (index > indexWord) {
                        return sentence;
                    }
                    sentence++;
                }
            }
        return -1;
    }

    /**
     * Returns the number of words in all earlier sentences; with sentences of 2 and 3 words,
     * sentence 1 starts at word 2. A sentence index past the last sentence gives -1.
     */
    public int getFirstWordBySentence(int sentenceIndex) {
        int index = 0;
            int sentences = 0;
            for (int i = 0; i < paragraphs.size(); i++) {
                for (int j = 0; j < paragraphs.get(i).getSentences().size(); j++) {
                    if(sentences == sentenceIndex){
                        return index;
                    }
                    sentences++;
                    index += paragraphs.get(i).getSentences().get(j).getWords().size();

                }
            }
        return -1;
    }

    /**
     * Sums sentence counts per paragraph and returns the first paragraph whose total exceeds
     * cursor; a cursor at or beyond getSentencesSize gives -1.
     */
    public int getParagraphIndexBySentenceIndex(int cursor) {
        int index = 0;
        int paragraph = 0;
        for (int i = 0; i < paragraphs.size(); i++) {
            index+= paragraphs.get(i).getSentences().size();
            if(index> cursor){
                return paragraph;
                }
            paragraph++;
            }
        return paragraph = -1;
    }

    /**
     * Returns the sentence total of all earlier paragraphs, or -1 when cursor is not below the
     * paragraph count.
     */
    public int getFirstSentenceByParagraph(int cursor) {
        int index = 0;
        int paragraphs_s = 0;
        for (int i = 0; i < paragraphs.size(); i++) {
            if(paragraphs_s==cursor){
                return  index;
            }
            paragraphs_s++;
            index+= paragraphs.get(i).getSentences().size();
        }
        return  index = -1;
    }
}
