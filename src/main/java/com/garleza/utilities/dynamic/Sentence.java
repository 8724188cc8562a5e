/*
 * Splits a sentence into Word objects, and each Word keeps the punctuation and spaces that follow
 * it. The static parseString tokenizes differently: it returns the words and the individual
 * separator characters as separate strings, dropping spaces and newlines.
 */
package com.garleza.utilities.dynamic;

import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.LinkedList;

public class Sentence {

	private String originalText;
	private LinkedList<Word> words = new LinkedList<Word>();
	/**
	 * Unlike the separators in Paragraph, the comma and the space also end a word.
	 */
	private final String separator = ".?!,\n ";
	
	public Sentence(String stringToFilter){
		
		setOriginalText(stringToFilter);
		
		parseString(stringToFilter);
		
		
	}
	
	private void parseString(String originalText){
		
		char[] tab = originalText.toCharArray();
		
		int indexBegin = 0;
		int i = indexBegin;
		
		
		while (i < originalText.length()){
			indexBegin = i;
			
			while (i < originalText.length() && !separator.contains("" + tab[i])){
				i++;
			}
			// For example, "Hi, you!" gives "Hi, " and "you!". Text that starts with separators
			// gives a first word made only of those separators.
			while (i < originalText.length() && separator.contains("" + tab[i])){
				i++;
			}
			
			getWords().add(new Word(originalText.substring(indexBegin, i)));
		}
	}
	
    /**
     * Works with characters for which UtilityBox.exist(ch, separatorString) is true. Each run of
     * other characters becomes one entry, and each such separator character other than space or
     * newline becomes its own entry, in order. For example, with exist reporting membership and
     * separators ", ", "a, b" gives "a", ",", "b". Text ending in two separators adds a final
     * empty string.
     */
    public static ArrayList<String> parseString(String toParse, String separatorString) {
        
        ArrayList<String> tab = new ArrayList<String>();
        char[] tabChar = toParse.toCharArray();
        int j = 0;
        
        for (int i = 0; i < toParse.length(); i++) {
            
            // Skip the leading separators
            for (; i < toParse.length() && UtilityBox.exist(tabChar[i], separatorString); i++) {
                
                // Ignore spaces and line breaks
                if (tabChar[i] != ' ' && tabChar[i] != '\n')
                	tab.add(toParse.substring(i, i + 1));
            }
            
            j = i;
            
            // Loop until a separator is found
            while (i < toParse.length() && !UtilityBox.exist(tabChar[i], separatorString)) {
                i++;
            }
            
            // Can add an empty string when the scan starts at the end of the text.
            tab.add(toParse.substring(j, i));
            
            // Never divide original spaces
            if (i < toParse.length() && tabChar[i] != '\n' && tabChar[i] != ' ') {
	            tab.add(toParse.substring(i, i + 1));
            }
            
            j = i + 1;
            
        }
        
        return tab;
    }

	public LinkedList<Word> getWords() {
		return words;
	}

	public String getOriginalText() {
		return originalText;
	}

	public void setOriginalText(String originalText) {
		this.originalText = originalText;
	}

}
