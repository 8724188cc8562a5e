package com.garleza.customComponents.spans;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Pair;

public class UtilSpan {
	
	// Les prefix valides des adresses URL 
	public static final String [] URL_HEADERS = {"http://", "https://"} ;
	
	
	public static void addSpans(SpannableStringBuilder sb) {
		addURLSpans(sb) ;
	}  
	
	/**
	 * Cherche le premier caractère non "whitespace" entre deux caractères whitespace, après le caractères d'index offset.
	 * @return Une paire dont le 1er champs est l'index du 1er caractère non "whitespace" entre deux caractères whitespace, 
	 * le deuxième étant l'index du 1er caractère whitespace suivant.
	 * Retourne null si aucun caractère non whitespace n'est trouvé.
	 */
	private static Pair<Integer, Integer> nextWord(String text, int offset) {

		Pair<Integer, Integer> p = null ;

		int len = text.length() ;
		// index de début du mot, la plage suivante est  start..i
		int start = -1 ;
		int i = offset ;

		for(; i < len; i++) {
			// Any char up to the space code, such as tab or newline, counts as whitespace.
			if(text.charAt(i) <= ' ') {
				// Current char is whitespace
				if(start >= 0) {
					// breaks a word found
					return new Pair<Integer, Integer>(start, i) ;
				}
			} else
				if(start < 0) {
					// start a new word
					start = i ;
				}
		}

		if(start >= 0) {
			// A word was found before the end of the string !
			p = new Pair<Integer, Integer>(start, len) ;
		}

		return p ;
	}


	/**
	 * Cherche le premier mot jusqu'au prochain espace et commence par l'un des mots (headers) de la liste. 
	 * @return Le null si aucun mot ne marche.
	 */	
	private static Pair<Integer, Integer> indexOfWorldStartWith(String text, int offset, String... headers) {
		Pair<Integer, Integer> p = nextWord(text, offset) ;

		while(p != null) {

			for(String header : headers) {
				if(text.regionMatches(true, p.first, header, 0, header.length())) {
					return p ;
				}
			}

			p = nextWord(text, p.second) ;
		}

		return null ;
	}

	
	private static void addURLSpans(SpannableStringBuilder sb) {

		String original = sb.toString() ;
		// Recherche insensible à la casse, l'URL garde la casse d'origine
		String text = original ;
		int len = text.length() ;

		int wordOffset = 0 ;
		Pair<Integer, Integer> p ;
		GarlezaURLSpan urlSpan ;

		do {
			p = indexOfWorldStartWith(text, wordOffset, URL_HEADERS) ;
			if(p == null)
				break ;

			urlSpan = new GarlezaURLSpan(original.substring(p.first, p.second)) ;
			// Text typed at the start of the link joins the span, text typed at its end does not.
			sb.setSpan(urlSpan, p.first, p.second, Spannable.SPAN_INCLUSIVE_EXCLUSIVE) ;

			// The next search starts at the whitespace that ended this word; the loop stops when
			// the word reached the end of the text.
			wordOffset = p.second ;

		} while(wordOffset >= 0 && wordOffset < len) ;

	}

}
