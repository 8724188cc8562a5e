/*
 * Splits text into Sentence objects and keeps the text it was given. A sentence runs up to the
 * first of . ? ! or a newline. It keeps any following run of those punctuation marks and spaces,
 * but a newline ends the sentence and is then skipped.
 */
package com.garleza.utilities.dynamic;

import java.util.LinkedList;

public class Paragraph {

	private String originalText;
	private LinkedList<Sentence> sentences = new LinkedList<Sentence>();
	/**
	 * The newline is a separator only for ending a sentence. The second scan in parseString never
	 * consumes it, so it never becomes part of a sentence.
	 */
	private final String separator = ".?!" + "\n";
	
	public Paragraph(String stringToFilter){
		
		setOriginalText(stringToFilter);
		
		parseString(stringToFilter);
		
		
	}
	
	private void parseString(String originalText){
		
		char[] tab = originalText.toCharArray();
		
		int indexBegin = 0;
		int i = indexBegin;
		
		
		while (i < originalText.length()){
			indexBegin = i;
			
			// For example, "Hi. Yes\nNo" gives "Hi. ", "Yes" and "No". A blank line, such as two
			// newlines in a row, gives an empty Sentence.
			while (i < originalText.length() && !separator.contains("" + tab[i])){
				i++;
			}
			while (i < originalText.length() && (tab[i] == ' ' || (tab[i] != '\n' && separator.contains("" + tab[i])))){
				i++;
			}
			
			getSentences().add(new Sentence(originalText.substring(indexBegin, i)));
			// Skips exactly one newline, so each further newline starts another, possibly empty,
			// sentence.
			if (i < originalText.length() && tab[i] == '\n'){
				i++;
			}
		}
	}
	
	public LinkedList<Sentence> getSentences() {
		return sentences;
	}

	public String getOriginalText() {
		return originalText;
	}

	public void setOriginalText(String originalText) {
		this.originalText = originalText;
	}

}
