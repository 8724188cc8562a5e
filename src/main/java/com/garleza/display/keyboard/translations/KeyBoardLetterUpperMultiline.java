/*
 * Supplies the upper-case letter and symbol tables for one locale, filling the inherited seen,
 * used and read fields once, in the constructor. seen holds eleven key labels, used holds the
 * characters grouped under each key, and read holds the text for each character, placed at the
 * same row and position as that character in used. The constructor picks one branch by the
 * locale's leading code. English and any unmatched locale share the static default tables, while
 * each other language builds fresh used and read tables. Letter names are formed by appending the
 * shared static capitalSuffix, which a branch sets before it builds its read table.
 */
package com.garleza.display.keyboard.translations;

/**
 * Inherits seen, used and read from KeyBoardAbstract; this class writes them only in its
 * constructor.
 */
public class KeyBoardLetterUpperMultiline extends KeyBoardAbstract {
/**
 * Static and not final, so one value is shared by every instance and keeps whatever the last
 * language branch assigned. Static initializers run in textual order, so the field still holds "
 * capital" when upperReadDefault is built below, and that table keeps " capital" even after a
 * later branch changes the field.
 */
static String capitalSuffix = " capital";
/**
 * Eleven key labels, assigned by reference in every branch, so changing an element here changes
 * the labels of every keyboard. A label can show only part of its row: "@-" stands for the
 * fourteen symbols in row 9 of the used table.
 */
public  static final String[] upperSeenDefault = new String[]{".,'?!", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "@-", "_\u21b5"};
/**
 * Row i lists the characters grouped under key i of the seen labels, in order. The last row starts
 * with a space and a newline before its symbols. English and unmatched locales use this array
 * directly.
 */
public  static final String[][] upperUsedDefault = new String[][]{
	{".", ",", "'", "?", "!", "\""},
	{"A", "B", "C" },
	{"D", "E", "F" },
	{"G", "H", "I" },
	{"J", "K", "L" },
	{"M", "N", "O" },
	{"P", "Q", "R", "S"},
	{"T", "U", "V" },
	{"W", "X", "Y", "Z"},
	{"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥","§"},
	{" ", "\n", ":", ";", "_", "(",")","<",">","[","]","{","}","~","|"},


};
/**
 * Built once at class load, with each name at the same row and position as its character in
 * upperUsedDefault; row 1 position 0 pairs "A" with "hey capital". When editing either table, keep
 * each row the same length as its partner.
 */
public  static final String[][] upperReadDefault = new String[][]{
	{"dot", "comma", "apostrophe", "question mark", "exclamation mark", "double quotes"},
	{"hey"+capitalSuffix, "B"+capitalSuffix, "C"+capitalSuffix},
	{"D"+capitalSuffix, "E"+capitalSuffix, "F"+capitalSuffix},
	{"G"+capitalSuffix, "H"+capitalSuffix, "I"+capitalSuffix},
	{"J"+capitalSuffix, "K"+capitalSuffix, "L"+capitalSuffix},
	{"M"+capitalSuffix, "N"+capitalSuffix, "O"+capitalSuffix},
	{"P"+capitalSuffix, "Q"+capitalSuffix, "R"+capitalSuffix, "S"+capitalSuffix},
	{"T"+capitalSuffix, "U"+capitalSuffix, "V"+capitalSuffix},
	{"W"+capitalSuffix, "X"+capitalSuffix, "Y"+capitalSuffix, "Z"+capitalSuffix},
	{"at", "dash", "plus", "star", "slash", "equal", "percent", "hash", "ampersand", "euro", "dollar", "pound sterling", "yen","paragraph"},
	{"space", "new line",  "colon", "semi colon", "underscore", "left parenthesis","right parenthesis","inferior","superior",
		"opening bracket","closing bracket","opening brace","closing brace","tilde","vertical bar"},


};
/**
 * Only the first branch whose prefix matches fills the fields. The tests are case-sensitive
 * prefixes, so "fr_CA" takes the French branch, while "FR" or "no" fall through to the English
 * defaults. If the superclass constructor accepts a null locale, the first startsWith call throws
 * NullPointerException.
 */
public KeyBoardLetterUpperMultiline(String locale) {
	// Java requires super first. Any values the superclass leaves in seen, used or read are
	// overwritten, because every branch below assigns all three.
	super(locale);
	if(locale.startsWith("fr")) {
		// The suffix has to be set before the read table is built, because the concatenations run
		// when the array is created; here the entry for "A" becomes "a majuscule". The new value
		// stays in the static field after this constructor returns.
		KeyBoardLetterUpperMultiline.capitalSuffix = " majuscule";
		// Every language reuses the shared labels, so only the used and read tables differ by
		// locale.
		seen = upperSeenDefault;
		// French builds a fresh array holding the same characters as upperUsedDefault, so changes
		// to one do not reach the other.
		used = new String[][]{
			{".", ",", "'", "?", "!", "\""},
			{"A", "B", "C" },
			{"D", "E", "F" },
			{"G", "H", "I" },
			{"J", "K", "L" },
			{"M", "N", "O" },
			{"P", "Q", "R", "S"},
			{"T", "U", "V" },
			{"W", "X", "Y", "Z"},
			{"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥","§"},
			{" ", "\n", ":", ";", "_", "(",")","<",">","[","]","{","}","~","|"},
		};
		// Names use lower-case letters followed by the suffix. Row 10 keeps fifteen entries, from
		// space through vertical bar, matching row 10 of used.
		read = new String[][]{
			{"point", "virgule", "apostrophe", "interrogation", "exclamation","guillemet"},
			{"a"+capitalSuffix, "b"+capitalSuffix, "c"+capitalSuffix},
			{"d"+capitalSuffix, "euh"+capitalSuffix, "f"+capitalSuffix},
			{"g"+capitalSuffix, "h"+capitalSuffix, "i"+capitalSuffix},
			{"j"+capitalSuffix, "k"+capitalSuffix, "l"+capitalSuffix},
			{"m"+capitalSuffix, "n"+capitalSuffix, "o"+capitalSuffix},
			{"p"+capitalSuffix, "q"+capitalSuffix, "r"+capitalSuffix, "s"+capitalSuffix},
			{"t"+capitalSuffix, "u"+capitalSuffix, "v"+capitalSuffix},
			{"w"+capitalSuffix, "x"+capitalSuffix, "ygrec"+capitalSuffix, "z"+capitalSuffix},
			{"arobase", "tiret haut", "plusse", "étoile", "slache", "égal", "pourssant", "dièse", "et commercial", "euro", "dollar", "livre sterling", "yen","paragraphe"},
			{"espace", "retour ligne",  "deux points", "point virgule",
				"tiret bas", "parenthèse ouvrante", "parenthèse fermante", "inférieur", "supérieur",
				"crochet ouvant", "crochet fermant",
				"acolade ouvrante", "acolade fermante",
				"tilde" ,  "barre verticale"},			
		};

	}
	else if (locale.startsWith("en")) {
		// English assigns the static arrays themselves, so every English keyboard and every
		// unmatched locale share one used table and one read table. This path never reads
		// capitalSuffix, since upperReadDefault was built at class load; a keyboard built after a
		// French one still says "B capital".
		seen = upperSeenDefault;
		used = upperUsedDefault;
		read = upperReadDefault;
	}
	else if (locale.startsWith("de")) {
		// For "de_DE", the "fr" and "en" tests fail and "de" matches. The suffix becomes "
		// Majuskel", so the fifth entry of read row 6 becomes "scharfes S Majuskel".
		KeyBoardLetterUpperMultiline.capitalSuffix = " Majuskel";
		seen = upperSeenDefault;
		// Row 6 gains "ß" as a fifth character after "S". The seen label stays "PQRS", so the
		// label shows fewer characters than the row holds.
		used = new String[][]{
			{".", ",", "'", "?", "!", "\""},
			{"A", "B", "C" },
			{"D", "E", "F" },
			{"G", "H", "I" },
			{"J", "K", "L" },
			{"M", "N", "O" },
			{"P", "Q", "R", "S", "ß"},
			{"T", "U", "V" },
			{"W", "X", "Y", "Z"},
			{"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥","§"},
			{" ", "\n", ":", ";", "_", "(",")","<",">","[","]","{","}","~","|"},
		};
		// Row 6 has five names here, to stay aligned with the five characters of used row 6.
		read = new String[][]{
			{"punkt", "komma", "apostroph", "Fragezeichen", "Ausrufezeichen ","Anführungszeichen"},
			{"a"+capitalSuffix, "b"+capitalSuffix, "c"+capitalSuffix},
			{"d"+capitalSuffix, "e"+capitalSuffix, "f"+capitalSuffix},
			{"g"+capitalSuffix, "h"+capitalSuffix, "i"+capitalSuffix},
			{"j"+capitalSuffix, "k"+capitalSuffix, "l"+capitalSuffix},
			{"m"+capitalSuffix, "n"+capitalSuffix, "o"+capitalSuffix},
			{"p"+capitalSuffix, "q"+capitalSuffix, "r"+capitalSuffix, "s"+capitalSuffix, "scharfes S"+capitalSuffix},
			{"t"+capitalSuffix, "u"+capitalSuffix, "v"+capitalSuffix},
			{"w"+capitalSuffix, "x"+capitalSuffix, "y"+capitalSuffix, "z"+capitalSuffix},
			{"At Zeichen", "bindestrich", "plus", "stern", "Schrägstrich", "ist gleich", "prozent", "Doppelkreuz", "kaufmännisches Und", "euro", "dollar", "Pfundzeichen", "yen","Paragraphenzeichen"},
			{"Leerzeichen", "neue Linie",  "Doppelpunkt", "Semikolon", "Unterstrich", "Linke Klammer","Rechte Klammer","ist kleiner als","ist grösser als",
				"linke Eckige Klammer","rechte Eckige Klammer","linke geschweifte Klammer","rechte geschweifte Klammer","tilde","Senkrechte Linie"},
		};
	}
	else if (locale.startsWith("it")) {
		// Italian tables have the same eleven rows and the same characters as the defaults; only
		// the names and the suffix change.
		KeyBoardLetterUpperMultiline.capitalSuffix = " Maiuscolo";
		seen = upperSeenDefault;
		used = new String[][]{
			{".", ",", "'", "?", "!", "\""},
			{"A", "B", "C" },
			{"D", "E", "F" },
			{"G", "H", "I" },
			{"J", "K", "L" },
			{"M", "N", "O" },
			{"P", "Q", "R", "S"},
			{"T", "U", "V" },
			{"W", "X", "Y", "Z"},
			{"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥","§"},
			{" ", "\n", ":", ";", "_", "(",")","<",">","[","]","{","}","~","|"},
		};
		// Row 0 splits over two source lines but still holds six names, matching the six
		// punctuation marks in used.
		read = new String[][]{
			{"punto", "virgola", "apostrofo", "punto interrogativo", "punto esclamativo",
				"virgolette"},
				{"a"+capitalSuffix, "b"+capitalSuffix, "c"+capitalSuffix},
				{"d"+capitalSuffix, "e"+capitalSuffix, "f"+capitalSuffix},
				{"g"+capitalSuffix, "h"+capitalSuffix, "i"+capitalSuffix},
				{"j"+capitalSuffix, "k"+capitalSuffix, "l"+capitalSuffix},
				{"m"+capitalSuffix, "n"+capitalSuffix, "o"+capitalSuffix},
				{"p"+capitalSuffix, "q"+capitalSuffix, "r"+capitalSuffix, "s"+capitalSuffix},
				{"t"+capitalSuffix, "u"+capitalSuffix, "v"+capitalSuffix},
				{"w"+capitalSuffix, "x"+capitalSuffix, "y"+capitalSuffix, "z"+capitalSuffix},
				{"chiocciola", "trattino", "Più", "asterisco ", "barra", "Uguale", "percente", "cancelletto ", "e commerciale", "euro", "dollar", "sterlina", "yen","Paragrafo"},
				{"Spazio", "nuova linea",  "due punti", "punto e virgola", "trattino basso", "parentesi sinistra","parentesi destra","Minore di","maggiore di",
					"parentesi quadre sinistra","parentesi quadre destra", "parentesi graffe sinistra","parentesi graffe destra", 
					"tilde","linea vertical"},
		};
	}
	else if (locale.startsWith("es")) {
		// Spanish is the only branch whose first row differs in length from the default.
		KeyBoardLetterUpperMultiline.capitalSuffix = " Mayúscula";
		seen = upperSeenDefault;
		// Row 0 adds "¿" and "¡" right after "?" and "!", giving eight characters instead of six.
		used = new String[][]{
			{".", ",", "'", "?", "¿", "!", "¡", "\""},
			{"A", "B", "C" },
			{"D", "E", "F" },
			{"G", "H", "I" },
			{"J", "K", "L" },
			{"M", "N", "O" },
			{"P", "Q", "R", "S"},
			{"T", "U", "V" },
			{"W", "X", "Y", "Z"},
			{"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥","§"},
			{" ", "\n", ":", ";", "_", "(",")","<",">","[","]","{","}","~","|"},
		};
		// Row 0 names follow the same eight-entry order, so "interrogante abierta" at position 4
		// pairs with "¿".
		read = new String[][]{
			{"punto", "coma", "apóstrofo", "interrogante", "interrogante abierta", "exclamación", "exclamación abierta", "comillas"},
			{"a"+capitalSuffix, "b"+capitalSuffix, "c"+capitalSuffix},
			{"d"+capitalSuffix, "e"+capitalSuffix, "f"+capitalSuffix},
			{"g"+capitalSuffix, "h"+capitalSuffix, "i"+capitalSuffix},
			{"j"+capitalSuffix, "k"+capitalSuffix, "l"+capitalSuffix},
			{"m"+capitalSuffix, "n"+capitalSuffix, "o"+capitalSuffix},
			{"p"+capitalSuffix, "q"+capitalSuffix, "r"+capitalSuffix, "s"+capitalSuffix},
			{"t"+capitalSuffix, "u"+capitalSuffix, "v"+capitalSuffix},
			{"w"+capitalSuffix, "x"+capitalSuffix, "y"+capitalSuffix, "z"+capitalSuffix},
			{"arroba", "guion", "más", "asterisco", "barra", "es igual", "porciento", "Almohadilla", "et", "euro", "dollar", "libra", "yen", "signo de sección"},
			{"Espacio", "nueva línea",  "dos puntos", "punto y coma", "guion bajo", "paréntesis izquierdo",
				"paréntesis derecho", "es inferior a", "es superior a",
				"corchete izquierdo", "corchete derecho",
				"llave  izquierdo", "llave  derecho", "Virgulilla", "línea vertical"},
				
		};
	}
	else if (locale.startsWith("pt")) {
		// Portuguese keeps the default character set in fresh arrays; only the names and the
		// suffix differ.
		KeyBoardLetterUpperMultiline.capitalSuffix = " maiúscula";
		seen = upperSeenDefault;
		used = new String[][]{
			{".", ",", "'", "?", "!", "\""},
			{"A", "B", "C" },
			{"D", "E", "F" },
			{"G", "H", "I" },
			{"J", "K", "L" },
			{"M", "N", "O" },
			{"P", "Q", "R", "S"},
			{"T", "U", "V" },
			{"W", "X", "Y", "Z"},
			{"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥","§"},
			{" ", "\n", ":", ";", "_", "(",")","<",">","[","]","{","}","~","|"},
		};
		// Same row lengths as the used table above, with names in Portuguese.
		read = new String[][]{
			{"ponto final", "vírgula", "apóstrofo", "interrogação", "exclamação","aspas"},
			{"a"+capitalSuffix, "b"+capitalSuffix, "c"+capitalSuffix},
			{"d"+capitalSuffix, "e"+capitalSuffix, "f"+capitalSuffix},
			{"g"+capitalSuffix, "h"+capitalSuffix, "i"+capitalSuffix},
			{"j"+capitalSuffix, "k"+capitalSuffix, "l"+capitalSuffix},
			{"m"+capitalSuffix, "n"+capitalSuffix, "o"+capitalSuffix},
			{"p"+capitalSuffix, "q"+capitalSuffix, "r"+capitalSuffix, "s"+capitalSuffix},
			{"t"+capitalSuffix, "u"+capitalSuffix, "v"+capitalSuffix},
			{"w"+capitalSuffix, "x"+capitalSuffix, "y"+capitalSuffix, "z"+capitalSuffix},
			{"arroba", "hífen", "mais", "asterisco", "barra oblíqua", "é igual", "porcento", "cardinal", "e comercial", "euro", "dollar", "libra", "yen", "parágrafo"},
			{"espaço", "nova linha",  "dois pontos", "ponto e vírgula", "traço inferior", "parêntese inicial",
				"parêntese final", "Menor que", "Maior que",
				"parêntese reto inicial", "parêntese reto final",
				"chaveta inicial", "chaveta final", "til", "linha vertical"},
				
		};
	}
	else if (locale.startsWith("nl")) {
		// Dutch is the branch that adds the most letters, putting accented capitals at the end of
		// rows 1, 2, 3, 5 and 7.
		KeyBoardLetterUpperMultiline.capitalSuffix = " hoofdletter";
		seen = upperSeenDefault;
		// Row 2 grows to seven characters, "D" through "Ê". The base letters keep their positions,
		// so the first three entries of each row still match the seen label.
		used = new String[][]{
			{".", ",", "'", "?", "!", "\""},
			{"A", "B", "C", "Ä", "Ç"},
			{"D", "E", "F", "Ë", "É", "È", "Ê"},
			{"G", "H", "I", "Ï", "Î"},
			{"J", "K", "L" },
			{"M", "N", "O", "Ö"},
			{"P", "Q", "R", "S"},
			{"T", "U", "V", "Ü", "Û"},
			{"W", "X", "Y", "Z"},
			{"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥","§"},
			{" ", "\n", ":", ";", "_", "(",")","<",">","[","]","{","}","~","|"},
		};
		// Each accented letter is named as its base letter plus an accent word, then the suffix,
		// in the same order as used; row 2 position 4 pairs "É" with "e aigu hoofdletter".
		read = new String[][]{
			{"punt", "komma", "apostrof", "vraagteken", "uitroepteken", "aanhalingstekens"},
			{"a"+capitalSuffix, "b"+capitalSuffix, "c"+capitalSuffix, "a trema"+capitalSuffix, "c cedille"+capitalSuffix},
			{"d"+capitalSuffix, "e"+capitalSuffix, "f"+capitalSuffix, "e trema"+capitalSuffix, "e aigu"+capitalSuffix, "e grave"+capitalSuffix, "e circonflexe"+capitalSuffix},
			{"g"+capitalSuffix, "h"+capitalSuffix, "i"+capitalSuffix, "i trema"+capitalSuffix, "i circonflexe"+capitalSuffix},
			{"j"+capitalSuffix, "k"+capitalSuffix, "l"+capitalSuffix},
			{"m"+capitalSuffix, "n"+capitalSuffix, "o"+capitalSuffix, "o trema"+capitalSuffix},
			{"p"+capitalSuffix, "q"+capitalSuffix, "r"+capitalSuffix, "s"+capitalSuffix},
			{"t"+capitalSuffix, "u"+capitalSuffix, "v"+capitalSuffix, "u trema"+capitalSuffix, "u circonflexe"+capitalSuffix},
			{"w"+capitalSuffix, "x"+capitalSuffix, "y"+capitalSuffix, "z"+capitalSuffix},
			{"apenstaartje", "koppelteken", "plus", "ster", "slash", "is gelijk aan", "procent", "hekje", "ampersand", "Euroteken", "dollar", "Pondteken", "yen", "paragraafsymbool"},
			{"spatie", "nieuwe regel",  "dubbelepunt", "puntkomma", "underscore", "Haakje openen",
				"Haakje sluiten", "kleiner dan", "groter dan",	" vierkante haakjes openen",
				" vierkante haakjes sluiten", "Accolade openen", "Accolade sluiten", "tilde" ,  "verticaal streep"},
				
		};
	}
	else if (locale.startsWith("sv")) {
		// Swedish adds "Å" and "Ä" to row 1 and "Ö" to row 5.
		KeyBoardLetterUpperMultiline.capitalSuffix = " versal";
		seen = upperSeenDefault;
		used = new String[][]{
			{".", ",", "'", "?", "!", "\""},
			{"A", "B", "C", "Å", "Ä"},
			{"D", "E", "F" },
			{"G", "H", "I" },
			{"J", "K", "L" },
			{"M", "N", "O", "Ö"},
			{"P", "Q", "R", "S"},
			{"T", "U", "V" },
			{"W", "X", "Y", "Z"},
			{"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥","§"},
			{" ", "\n", ":", ";", "_", "(",")","<",">","[","]","{","}","~","|"},
		};
		// Rows 0 and 9, and row 10 after its first two entries, hold the symbols themselves rather
		// than words; only the letters, the space and the newline get spoken names.
		read = new String[][]{
			{".", ",", "'", "?", "!", "\""},
			{"a"+capitalSuffix, "b"+capitalSuffix, "c"+capitalSuffix, "å"+capitalSuffix, "ä"+capitalSuffix},
			{"d"+capitalSuffix, "e"+capitalSuffix, "f"+capitalSuffix},
			{"g"+capitalSuffix, "h"+capitalSuffix, "i"+capitalSuffix},
			{"j"+capitalSuffix, "k"+capitalSuffix, "l"+capitalSuffix},
			{"m"+capitalSuffix, "n"+capitalSuffix, "o"+capitalSuffix, "ö"+capitalSuffix},
			{"p"+capitalSuffix, "q"+capitalSuffix, "r"+capitalSuffix, "s"+capitalSuffix},
			{"t"+capitalSuffix, "u"+capitalSuffix, "v"+capitalSuffix},
			{"w"+capitalSuffix, "x"+capitalSuffix, "y"+capitalSuffix, "z"+capitalSuffix},
			{"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥","§"},
			{"mellanslag", "retur",  ":", ";", "_", "(",")","<",">","[","]","{","}","~","|"},
				
		};
	}
	else if (locale.startsWith("fi")) {
		// The unqualified name and the class-qualified form used in other branches refer to the
		// same static variable.
		capitalSuffix = "  suuri alkukirjain";
		seen = upperSeenDefault;
		// Same character set as the Swedish branch.
		used = new String[][]{
			{".", ",", "'", "?", "!", "\""},
			{"A", "B", "C", "Å", "Ä"},
			{"D", "E", "F" },
			{"G", "H", "I" },
			{"J", "K", "L" },
			{"M", "N", "O", "Ö"},
			{"P", "Q", "R", "S"},
			{"T", "U", "V" },
			{"W", "X", "Y", "Z"},
			{"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥","§"},
			{" ", "\n", ":", ";", "_", "(",")","<",">","[","]","{","}","~","|"},
		};
		// Same layout as the Swedish read table: symbols stand for themselves, and only the
		// letters, the space and the newline are named.
		read = new String[][]{
			{".", ",", "'", "?", "!", "\""},
			{"a"+capitalSuffix, "b"+capitalSuffix, "c"+capitalSuffix, "å"+capitalSuffix, "ä"+capitalSuffix},
			{"d"+capitalSuffix, "e"+capitalSuffix, "f"+capitalSuffix},
			{"g"+capitalSuffix, "h"+capitalSuffix, "i"+capitalSuffix},
			{"j"+capitalSuffix, "k"+capitalSuffix, "l"+capitalSuffix},
			{"m"+capitalSuffix, "n"+capitalSuffix, "o"+capitalSuffix, "ö"+capitalSuffix},
			{"p"+capitalSuffix, "q"+capitalSuffix, "r"+capitalSuffix, "s"+capitalSuffix},
			{"t"+capitalSuffix, "u"+capitalSuffix, "v"+capitalSuffix},
			{"w"+capitalSuffix, "x"+capitalSuffix, "y"+capitalSuffix, "z"+capitalSuffix},
			{"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥","§"},
			{"väli", "rivinvaihto",  ":", ";", "_", "(",")","<",">","[","]","{","}","~","|"},
				
		};
	}	
	else if (locale.startsWith("nb")) {
		// Norwegian sets its own suffix before building the read table, in the same order as the
		// other branches.
		capitalSuffix = " store bokstaver";
		seen = upperSeenDefault;
		// Adds "Å" and "Æ" to row 1 and "Ø" to row 5.
		used = new String[][]{
			{".", ",", "'", "?", "!", "\""},
			{"A", "B", "C", "Å", "Æ"},
			{"D", "E", "F" },
			{"G", "H", "I" },
			{"J", "K", "L" },
			{"M", "N", "O", "Ø"},
			{"P", "Q", "R", "S"},
			{"T", "U", "V" },
			{"W", "X", "Y", "Z"},
			{"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥","§"},
			{" ", "\n", ":", ";", "_", "(",")","<",">","[","]","{","}","~","|"},
		};
		// Matched to used by position, so "æ store bokstaver" sits at row 1 position 4, beside
		// "Æ".
		read = new String[][]{
			{".", ",", "'", "?", "!", "\""},
			{"a"+capitalSuffix, "b"+capitalSuffix, "c"+capitalSuffix, "å"+capitalSuffix, "æ"+capitalSuffix},
			{"d"+capitalSuffix, "e"+capitalSuffix, "f"+capitalSuffix},
			{"g"+capitalSuffix, "h"+capitalSuffix, "i"+capitalSuffix},
			{"j"+capitalSuffix, "k"+capitalSuffix, "l"+capitalSuffix},
			{"m"+capitalSuffix, "n"+capitalSuffix, "o"+capitalSuffix, "ø"+capitalSuffix},
			{"p"+capitalSuffix, "q"+capitalSuffix, "r"+capitalSuffix, "s"+capitalSuffix},
			{"t"+capitalSuffix, "u"+capitalSuffix, "v"+capitalSuffix},
			{"w"+capitalSuffix, "x"+capitalSuffix, "y"+capitalSuffix, "z"+capitalSuffix},
			{"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥","§"},
			{"mellomrom", "retur",  ":", ";", "_", "(",")","<",">","[","]","{","}","~","|"},
				
		};
	}
	else if (locale.startsWith("da")) {
		// Danish follows the Norwegian pattern with its own suffix.
		capitalSuffix = " store bogstaver";
		seen = upperSeenDefault;
		// Same characters as the Norwegian table.
		used = new String[][]{
			{".", ",", "'", "?", "!", "\""},
			{"A", "B", "C", "Å", "Æ"},
			{"D", "E", "F" },
			{"G", "H", "I" },
			{"J", "K", "L" },
			{"M", "N", "O", "Ø"},
			{"P", "Q", "R", "S"},
			{"T", "U", "V" },
			{"W", "X", "Y", "Z"},
			{"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥","§"},
			{" ", "\n", ":", ";", "_", "(",")","<",">","[","]","{","}","~","|"},
		};
		// Only the suffix and the names for space and newline differ from the Norwegian read
		// table.
		read = new String[][]{
			{".", ",", "'", "?", "!", "\""},
			{"a"+capitalSuffix, "b"+capitalSuffix, "c"+capitalSuffix, "å"+capitalSuffix, "æ"+capitalSuffix},
			{"d"+capitalSuffix, "e"+capitalSuffix, "f"+capitalSuffix},
			{"g"+capitalSuffix, "h"+capitalSuffix, "i"+capitalSuffix},
			{"j"+capitalSuffix, "k"+capitalSuffix, "l"+capitalSuffix},
			{"m"+capitalSuffix, "n"+capitalSuffix, "o"+capitalSuffix, "ø"+capitalSuffix},
			{"p"+capitalSuffix, "q"+capitalSuffix, "r"+capitalSuffix, "s"+capitalSuffix},
			{"t"+capitalSuffix, "u"+capitalSuffix, "v"+capitalSuffix},
			{"w"+capitalSuffix, "x"+capitalSuffix, "y"+capitalSuffix, "z"+capitalSuffix},
			{"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥","§"},
			{"mellemrum", "retur",  ":", ";", "_", "(",")","<",">","[","]","{","}","~","|"},
				
		};
	}
	else {
		// Fallback for upper-case codes such as "EN" and for any code without a branch: these get
		// the shared English tables by reference, like the "en" branch.
		seen = upperSeenDefault;
		used = upperUsedDefault;
		read = upperReadDefault;
	}

}
}
