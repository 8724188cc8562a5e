/*
 * Builds, for each language, a table that maps a typed character or key name to the words that
 * name it aloud. Every table is stored in languages under a two-letter language code and is also
 * held in its own public field, so the same map can be reached both ways. Keys are single
 * characters, such as punctuation or accented letters, plus the key names "backspace" and "space".
 * The French, English, German, Italian and Spanish tables cover punctuation, and all of them
 * except English also cover some accented letters. The Portuguese, Dutch, Norwegian, Swedish,
 * Danish and Finnish tables hold only the space character, "space" and "backspace".
 */
package com.garleza.utilities.dynamic;

import java.util.HashMap;
import java.util.Locale;

public class CorrectionWrapper {

	/**
	 * Keyed by lower-case two-letter language code. A code with no table gets null from
	 * HashMap.get, as does a character missing from the chosen table.
	 */
	public HashMap<String, HashMap<String, String>> languages = new HashMap<String, HashMap<String, String>>();
	
	public HashMap<String, String> fr = new HashMap<String, String>();
	public HashMap<String, String> en = new HashMap<String, String>();
	public HashMap<String, String> de = new HashMap<String, String>();
	public HashMap<String, String> it = new HashMap<String, String>();
	public HashMap<String, String> nl = new HashMap<String, String>();
	public HashMap<String, String> pt = new HashMap<String, String>();
	public HashMap<String, String> sp = new HashMap<String, String>();
	public HashMap<String, String> nb = new HashMap<String, String>();
	public HashMap<String, String> sv = new HashMap<String, String>();
	public HashMap<String, String> da = new HashMap<String, String>();
	public HashMap<String, String> fi = new HashMap<String, String>();
	
	public CorrectionWrapper(){
		
		// French
		
		fr.put(" ", "espace");
		fr.put("?", "point d'interrogation");
		fr.put(",", "virgule");
		fr.put("!", "point d'exclamation");
		fr.put(";", "point virgule");
		fr.put(".", "point");
		fr.put("'", "apostrophe");
		fr.put("/", "slache");
		fr.put(":", "deux points");
		fr.put("(", "parenthèse ouvrante");
		fr.put(")", "parenthèse fermante");
		fr.put("[", "crochet ouvrant");
		fr.put("]", "crochet fermant");
		fr.put("{", "accolade ouvrante");
		fr.put("}", "accolade fermante");
		fr.put("\"", "guillemet");
		fr.put("-", "tiret haut");
		fr.put("_", "tiret bas");
		fr.put("@", "arrobase");
		fr.put("*", "astérisque");
		fr.put("#", "dièze");
		fr.put("<", "signe inférieur à");
		fr.put(">", "signe supérieur à");
		// Plain "e" and "y" have French names here, while no other plain letter has an entry in
		// any table.
		fr.put("e", "euh");
		fr.put("é", "e aigu");
		fr.put("y", "igrec");
		fr.put("è", "e grave");
		fr.put("ê", "e circonflexe");
		fr.put("ë", "e tréma");
		fr.put("î", "i circonflexe");
		fr.put("ï", "i tréma");
		fr.put("ô", "o circonflexe");
		fr.put("ö", "o tréma");
		// "backspace" and "space" are key names, not characters. In every table "space" maps to
		// the same word as the " " character, apart from the letter case used in the Spanish
		// table.
		fr.put("backspace", "effacer");
		fr.put("space", "espace");
		
		// Locale.FRANCE.getLanguage() is "fr". substring(0, 2) keeps the stored code at two
		// letters.
		languages.put(Locale.FRANCE.getLanguage().substring(0, 2), fr);
		
		// English
		
		en.put(" ", "space");
		en.put("?", "question mark");
		en.put(",", "comma");
		en.put("!", "exclamation mark");
		en.put(";", "semicolon");
		en.put(".", "dot");
		en.put("'", "apostrophe");
		en.put("/", "slash");
		en.put(":", "colon");
		en.put("(", "opening parenthese");
		en.put(")", "closing parenthese");
		en.put("[", "opening square bracket");
		en.put("]", "closing square bracket");
		en.put("{", "opening curly bracket");
		en.put("}", "closing curly bracket");
		en.put("\"", "quotation mark");
		en.put("-", "hyphen");
		en.put("_", "underscore");
		en.put("@", "at sign");
		en.put("*", "asterisk");
		en.put("<", "less than sign");
		en.put(">", "greater than sign");
		en.put("backspace", "delete");
		en.put("space", "space");
		
		// Locale.ENGLISH gives "en".
		languages.put(Locale.ENGLISH.getLanguage().substring(0, 2), en);
		
		// German
		
		de.put(" ", "Leerzeichen");
		de.put("?", "Fragezeichen");
		de.put(",", "komma");
		de.put("!", "Ausrufezeichen");
		de.put(";", "Semikolon");
		de.put(".", "punkt");
		de.put("'", "apostroph");
		de.put("/", "Schrägstrich");
		de.put(":", "Doppelpunkt");
		de.put("(", "Linke Klammer");
		de.put(")", "Rechte Klammer");
		de.put("[", "linke Eckige Klammer");
		de.put("]", "rechte Eckige Klammer");
		de.put("{", "linke geschweifte Klammer");
		de.put("}", "rechte geschweifte Klammer");
		de.put("\"", "Anführungszeichen");
		de.put("-", "bindestrich");
		de.put("_", "Unterstrich");
		de.put("@", "At Zeichen");
		de.put("*", "stern");
		de.put("<", "ist kleiner als");
		de.put(">", "ist grösser als");
		// Beyond the umlauted vowels, the German table also names ß and the æ ligature.
		de.put("ß", "scharfes S");
		de.put("ä", "a Umlaut");
		de.put("æ", "a e ligature");
		de.put("ë", "e Umlaut");
		de.put("ï", "i Umlaut");
		de.put("ö", "o Umlaut");
		de.put("ü", "u Umlaut");
		de.put("backspace", "löschen");
		de.put("space", "Leerzeichen");
		
		// Locale.GERMAN gives "de".
		languages.put(Locale.GERMAN.getLanguage().substring(0, 2), de);

		// Italian
		
		it.put(" ", "Spazio");
		it.put("?", "punto interrogativo");
		it.put(",", "virgola");
		it.put("!", "punto esclamativo");
		it.put(";", "punto e virgola");
		it.put(".", "punto");
		it.put("'", "apostrofo");
		it.put("/", "barra");
		it.put(":", "due punti");
		it.put("(", "parentesi sinistra");
		it.put(")", "parentesi destra");
		it.put("[", "parentesi quadre sinistra");
		it.put("]", "parentesi quadre destra");
		it.put("{", "parentesi graffe sinistra");
		it.put("}", "parentesi graffe destra");
		it.put("\"", "virgolette");
		it.put("-", "trattino");
		it.put("_", "trattino basso");
		it.put("@", "chiocciola");
		it.put("*", "asterisco");
		it.put("<", "Minore di");
		it.put(">", "maggiore di");
		// The Italian table names the grave, acute and circumflex forms of the vowels. The Spanish
		// table below names the same set of characters.
		it.put("à", "a accento grave");
		it.put("è", "e accento grave");
		it.put("é", "e accento acuto");
		it.put("ê", "e accento circonflesso");
		it.put("ì", "i accento grave");
		it.put("í", "i accento acuto");
		it.put("î", "i accento circonflesso");
		it.put("ò", "o accento grave");
		it.put("ó", "o accento acuto");
		it.put("ô", "o accento circonflesso");
		it.put("ù", "u accento grave");
		it.put("ú", "u accento acuto");
		it.put("û", "u accento circonflesso");
		it.put("backspace", "rimuovere");
		it.put("space", "Spazio");
		
		// Locale.ITALIAN gives "it".
		languages.put(Locale.ITALIAN.getLanguage().substring(0, 2), it);
		
		// Spanish
		
		sp.put(" ", "Espacio");
		sp.put("?", "interrogante cerrada");
		sp.put(",", "coma");
		sp.put("!", "exclamación cerrada");
		sp.put(";", "punto y coma");
		sp.put(".", "punto");
		sp.put("'", "apóstrofo");
		sp.put("/", "barra");
		sp.put(":", "dos puntos");
		sp.put("(", "paréntesis izquierdo");
		sp.put(")", "paréntesis derecho");
		sp.put("[", "corchete izquierdo");
		sp.put("]", "corchete derecho");
		sp.put("{", "llave izquierda");
		sp.put("}", "llave derecha");
		sp.put("\"", "comillas");
		sp.put("-", "guion");
		sp.put("_", "guion bajo");
		sp.put("@", "arroba");
		sp.put("*", "asterisco");
		sp.put("<", "es inferior a");
		sp.put(">", "es superior a");
		sp.put("à", "a con acento grave");
		sp.put("è", "e con acento grave");
		sp.put("é", "e acentuada");
		sp.put("ê", "e con acento circunflejo");
		sp.put("ì", "i con acento grave");
		sp.put("í", "i acentuada");
		sp.put("î", "i con acento circunflejo");
		sp.put("ò", "o con acento grave");
		sp.put("ó", "o acentuada");
		sp.put("ô", "o con acento circunflejo");
		sp.put("ù", "u con acento grave");
		sp.put("ú", "u acentuada");
		sp.put("û", "u con acento circunflejo");
		sp.put("backspace", "borrar");
		sp.put("space", "espacio");
		
		// The Spanish table is kept in the field sp but stored under the language code "es".
		languages.put("es", sp);
		
		// Portuguese
		
		pt.put(" ", "espaço");
		// Only space and backspace are named in Portuguese, so punctuation lookups in this table
		// return null. The same holds for the tables that follow.
		pt.put("backspace", "eliminar");
		pt.put("space", "espaço");
		
		languages.put("pt", pt);
		
		// Dutch
		
		nl.put(" ", "spatie");
		nl.put("backspace", "verwijd");
		nl.put("space", "spatie");
		
		languages.put("nl", nl);
		
		// Norwegian
		
		nb.put(" ", "mellomrom");
		nb.put("backspace", "slettet");
		nb.put("space", "mellomrom");
		
		// The Norwegian table is stored under "nb".
		languages.put("nb", nb);
		
		// Swedish
		
		sv.put(" ", "mellanslag");
		sv.put("backspace", "radera");
		sv.put("space", "mellanslag");
		
		languages.put("sv", sv);
		
		// Danish
		
		da.put(" ", "mellemrum");
		da.put("backspace", "slettet");
		da.put("space", "mellemrum");
		
		languages.put("da", da);
		
		// Finnish
		
		fi.put(" ", "väli");
		fi.put("backspace", "pois");
		fi.put("space", "väli");
		
		languages.put("fi", fi);
		
	}
}
