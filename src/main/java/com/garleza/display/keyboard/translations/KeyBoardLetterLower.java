/*
 * Fills the three tables of a lower-case letter keyboard according to the locale's prefix. seen
 * holds one label per key and used holds the characters each key produces, in order. read holds
 * the spoken name of each character, so used[i][j] and read[i][j] describe the same character. The
 * constructor stores the locale through the parent, picks tables by the first matching two-letter
 * prefix, and otherwise falls back to the defaults; getSupportedChars in the parent later flattens
 * used.
 */
package com.garleza.display.keyboard.translations;

/**
 * Every branch below sets all three tables, so once construction returns, seen, used and read are
 * non-null.
 */
public class KeyBoardLetterLower extends KeyBoardAbstract {
	
	/**
	 * Eleven key labels, one per row of the used tables. Every locale branch reuses this same
	 * array, so only the produced characters and spoken names vary by language.
	 */
	public static final String[] lowerSeenDefault = {".,'?!", "abc", "def", "ghi", "jkl",
													 "mno", "pqrs", "tuv", "wxyz", "@-", "_"};
	
	/**
	 * Row i holds the characters produced by key i. The en branch and the final else share these
	 * arrays by reference, so writing into them changes every keyboard built for those locales.
	 * Flattened in row order, they give 6 + 26 + 14 + 14 = 60 characters.
	 */
	public static final String[][] lowerUsedDefault = {
		{".", ",", "'", "?", "!", "\""}
		, {"a", "b", "c"}
		, {"d", "e", "f"}
		, {"g", "h", "i"}
		, {"j", "k", "l"}
		, {"m", "n", "o"}
		, {"p", "q", "r", "s"}
		, {"t", "u", "v"}
		, {"w", "x", "y", "z"}
		, {"@", "-", "+", "*","/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"}
		, {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
	};
	
	/**
	 * Entries line up with lowerUsedDefault position by position; for example, used[9][9] is the
	 * euro sign and read[9][9] is "euro". Adding a character to a used row needs a name at the
	 * same index here to keep the tables aligned.
	 */
	public static final String[][] lowerReadDefault = {
		{"dot", "comma", "single quote", "question mark", "exclamation mark", "double quotes"}
		, {"hey", "b", "c"}
		, {"d", "e", "f"}
		, {"g", "h", "i"}
		, {"j", "k", "l"}
		, {"m", "n", "o"}
		, {"p", "q", "r", "s"}
		, {"t", "u", "v"}
		, {"w", "x", "y", "z"}
		, {"at", "hyphen", "plus", "star", "slash", "equal",
			"percent", "hash", "ampersand", "euro", "dollar",
			"pound sterling", "yen", "paragraph"}
		, {"space", "colon", "semi colon", "underscore",
			"opening parenthese", "closing parenthese",
			"inferior", "superior",
			"opening bracket", "closing bracket",
			"opening brace", "closing brace",
			"tilde", "vertical bar"}
	};

	/**
	 * A null locale throws NullPointerException at the first startsWith check, after super has
	 * stored it. Matching is a case-sensitive prefix test, so "fr_CA" and "fr-FR" select French,
	 * while "FR" or "no" fall to the final else.
	 */
	public KeyBoardLetterLower(String locale) {
		super(locale);

		// The checks stop at the first match. The eleven prefixes are distinct two-letter strings,
		// so a locale can match at most one of them and their order does not change the result.
		if (locale.startsWith("fr")) {
			this.seen = lowerSeenDefault;
			// Accented letters are appended after the base letters of their key, so a, b and c
			// keep indices 0 to 2 and only the extras take new positions. The def key reaches
			// seven entries with é, è, ê and ë.
			this.used = new String[][] {
				{".", ",", "'", "?", "!", "\""}
				, {"a", "b", "c", "à", "â", "ç"}
				, {"d", "e", "f", "é", "è", "ê", "ë"}
				, {"g", "h", "i", "î", "ï"}
				, {"j", "k", "l"}
				, {"m", "n", "o", "ô", "ö"}
				, {"p", "q", "r", "s"}
				, {"t", "u", "v", "ù", "û", "ü"}
				, {"w", "x", "y", "z"}
				, {"@", "-", "+", "*","/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"}
				, {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
			};
			// A new array is built per instance, unlike the shared defaults. Each row has the
			// length of the used row above it; for example, row 1 pairs à with "a grave" at index
			// 3.
			this.read = new String[][] {
				{"point", "virgule", "apostrophe", "interrogation", "exclamation", "guillemet"}
				, {"a", "b", "c", "a grave", "a circonflexe", "c cédille"}
				, {"d", "euh", "f", "ai aigu", "haie grave", "haie circonflexe", "haie tréma"}
				, {"g", "h", "i", "i circonflexe", "i tréma"}
				, {"j", "k", "l"}
				, {"m", "n", "o", "o circonflexe", "O tréma"}
				, {"p", "q", "r", "s"}
				, {"t", "u", "v", "u grave", "u circonflexe", "u tréma"}
				, {"w", "x", "ygrec", "z"}
				, {"arobase", "tiret haut", "plusse", "étoile", "slache", "égal",
					"pourssant", "dièse", "et commercial", "euro", "dollar",
					"livre sterling", "yen", "paragraphe"}
				, {"espace", "deux points", "point virgule", "tiret bas",
					"parenthèse ouvrante", "parenthèse fermante",
					"inférieur", "supérieur", "crochet ouvant",
					"crochet fermant", "acolade ouvrante", "acolade fermante", "tilde", "barre verticale"}
			};

		}
		else if (locale.startsWith("en")) {
			// These are the same three references as in the final else, so an English keyboard and
			// one for an unmatched locale hold identical tables.
			this.seen = lowerSeenDefault;
			this.used = lowerUsedDefault;
			this.read = lowerReadDefault;
		}
		else if (locale.startsWith("de")) {
			this.seen = lowerSeenDefault;
			// ß is appended to the pqrs key at index 4 and æ to the abc key; the punctuation and
			// symbol rows are the same as the defaults.
			this.used = new String[][] {
				{".", ",", "'", "?", "!", "\""}
				, {"a", "b", "c", "ä", "æ"}
				, {"d", "e", "f", "ë"}
				, {"g", "h", "i", "ï"}
				, {"j", "k", "l"}
				, {"m", "n", "o", "ö"}
				, {"p", "q", "r", "s", "ß"}
				, {"t", "u", "v", "ü"}
				, {"w", "x", "y", "z"}
				, {"@", "-", "+", "*","/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"}
				, {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
			};
			// Names follow the German used rows entry for entry; for example, row 6 index 4 names
			// ß.
			this.read = new String[][] {
				{"punkt", "komma", "apostroph", "Fragezeichen", "Ausrufezeichen ", "Anführungszeichen"}
				, {"a", "b", "c", "a Umlaut", "a e ligature"}
				, {"d", "e", "f", "e Umlaut"}
				, {"g", "h", "i", "i Umlaut"}
				, {"j", "k", "l"}
				, {"m", "n", "o", "o Umlaut"}
				, {"p", "q", "r", "s", "scharfes S"}
				, {"t", "u", "v", "u Umlaut"}
				, {"w", "x", "y", "z"}
				, {"At Zeichen", "bindestrich", "plus", "stern", "Schrägstrich", "ist gleich",
					"prozent", "Doppelkreuz", "kaufmännisches Und", "euro", "dollar",
					"Pfundzeichen", "yen", "Paragraphenzeichen"}
				, {"Leerzeichen", "Doppelpunkt", "Semikolon", "Unterstrich",
					"Linke Klammer", "Rechte Klammer", "ist kleiner als", "ist grösser als",
					"linke Eckige Klammer", "rechte Eckige Klammer", "linke geschweifte Klammer",
					"rechte geschweifte Klammer", "tilde", "Senkrechte Linie"}
			};
		}
		else if (locale.startsWith("it")) {
			this.seen = lowerSeenDefault;
			// Grave, acute and circumflex forms follow e, i, o and u, so those keys hold six
			// characters each, while the abc key gains only à.
			this.used = new String[][] {
				{".", ",", "'", "?", "!", "\""}
				, {"a", "b", "c", "à"}
				, {"d", "e", "f", "è", "é", "ê"}
				, {"g", "h", "i", "ì", "í", "î"}
				, {"j", "k", "l"}
				, {"m", "n", "o", "ò", "ó", "ô"}
				, {"p", "q", "r", "s"}
				, {"t", "u", "v", "ù", "ú", "û"}
				, {"w", "x", "y", "z"}
				, {"@", "-", "+", "*","/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"}
				, {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
			};
			// Each accented name sits at the index of its letter in the row above; for example,
			// row 3 index 4 is í, read as "i accento acuto".
			this.read = new String[][] {
				{"punto", "virgola", "apostrofo", "punto interrogativo",
					"punto esclamativo", "virgolette"}
				, {"a", "b", "c", "a accento grave"}
				, {"d", "e", "f", "e accento grave", "e accento acuto",
					"e accento circonflesso"}
				, {"g", "h", "i", "i accento grave", "i accento acuto",
					"i accento circonflesso"}
				, {"j", "k", "l"}
				, {"m", "n", "o", "o accento grave", "o accento acuto",
					"o accento circonflesso"}
				, {"p", "q", "r", "s"}
				, {"t", "u", "v", "u accento grave", "u accento acuto",
					"u accento circonflesso"}
				, {"w", "x", "y", "z"}
				, {"chiocciola", "trattino", "Più", "asterisco ", "barra", "Uguale", "percente",
					"cancelletto ", "e commerciale", "euro", "dollar",
					"sterlina", "yen", "Paragrafo"}
				, {"Spazio", "due punti", "punto e virgola", "trattino basso",
					"parentesi sinistra", "parentesi destra", "Minore di",
					"maggiore di", "parentesi quadre sinistra",
					"parentesi quadre destra", "parentesi graffe sinistra",
					"parentesi graffe destra", "tilde", "linea vertical"}
			};
		}
		else if (locale.startsWith("es")) {
			this.seen = lowerSeenDefault;
			// The punctuation key widens to eight characters, with ¿ after ? and ¡ after !. ñ is
			// inserted between n and o, so for this locale used[5][2] is ñ and o moves to index 3.
			this.used = new String[][] {
				{".", ",", "'", "?", "¿", "!", "¡", "\""}
				, {"a", "b", "c", "á"}
				, {"d", "e", "f", "é"}
				, {"g", "h", "i", "í"}
				, {"j", "k", "l"}
				, {"m", "n", "ñ", "o", "ó"}
				, {"p", "q", "r", "s"}
				, {"t", "u", "v", "ù", "ú", "ü"}
				, {"w","x","y","z"}
				, {"@", "-", "+", "*","/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"}
				, {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
			};
			// Row 0 has eight names matching the eight punctuation characters, and row 5 index 2
			// names ñ.
			this.read = new String[][] {
				{"punto", "coma", "apóstrofo", "interrogante cerrada", "interrogante",
					"exclamación cerrada", "exclamación", "comillas"}
				, {"a", "b", "c", "a acentuada"}
				, {"d", "e", "f", "e acentuada"}
				, {"g", "h", "i", "i acentuada"}
				, {"j", "k", "l"}
				, {"m", "n", "eñe", "o", "o acentuada"}
				, {"p", "q", "r", "s"}
				, {"t", "u", "v", "u con acento grave", "u acentuada", "u con diéresis"}
				, {"w", "x", "y", "z"}
				, {"arroba", "guion", "más", "asterisco", "barra", "es igual",
					"porciento", "Almohadilla", "et", "euro", "dollar",
					"libra", "yen", "signo de sección"}
				, {"Espacio", "dos puntos", "punto y coma", "guion bajo",
					"paréntesis izquierdo", "paréntesis derecho", "es inferior a",
					"es superior a", "corchete izquierdo", "corchete derecho",
					"llave  izquierdo", "llave  derecho", "Virgulilla", "línea vertical"}
			};
		}
		else if (locale.startsWith("pt")) {
			this.seen = lowerSeenDefault;
			// ç comes first among the extras on the abc key, ahead of the accented a forms, giving
			// that key eight characters.
			this.used = new String[][] {
				{".", ",", "'", "?", "!", "\""}
				, {"a", "b", "c", "ç", "á", "à", "ã", "â"}
				, {"d", "e", "f", "é", "ê"}
				, {"g", "h", "i", "í"}
				, {"j", "k", "l"}
				, {"m", "n", "o", "ó", "ô", "õ"}
				, {"p", "q", "r", "s"}
				, {"t", "u", "v", "ú"}
				, {"w", "x", "y", "z"}
				, {"@", "-", "+", "*","/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"}
				, {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
			};
			// Row 1 keeps the same order, with "cê cedilha" at index 3 for ç.
			this.read = new String[][] {
				{"ponto final", "vírgula", "apóstrofo", "interrogação", "exclamação", "aspas"}
				, {"a", "b", "c", "cê cedilha", "a acento agudo", "a acento grave",
					"a com til", "a acento circunflexo"}
				, {"d", "e", "f", "e acento agudo", "e acento circunflexo"}
				, {"g", "h", "i", "i acento agudo"}
				, {"j", "k", "l"}
				, {"m", "n", "o", "o acento agudo", "o acento circunflexo",
					"o com til"}
				, {"p", "q", "r", "s"}
				, {"t", "u", "v", "u acento agudo"}
				, {"w", "x", "y", "z"}
				, {"arroba", "hífen", "mais", "asterisco", "barra oblíqua",
					"é igual", "porcento", "cardinal", "e comercial",
					"euro", "dollar", "libra", "yen", "parágrafo"}
				, {"espaço", "dois pontos", "ponto e vírgula", "traço inferior",
					"parêntese inicial", "parêntese final",
					"Menor que", "Maior que",
					"parêntese reto inicial", "parêntese reto final",
					"chaveta inicial", "chaveta final",
					"til", "linha vertical"}
			};
		}
		else if (locale.startsWith("nl")) {
			this.seen = lowerSeenDefault;
			// The letter keys gain diaeresis and accented forms; the punctuation and symbol rows
			// equal the defaults.
			this.used = new String[][] {
				{".", ",", "'", "?", "!", "\""}
				, {"a", "b", "c", "ä", "ç"}
				, {"d", "e", "f", "ë", "é", "è", "ê"}
				, {"g", "h", "i", "ï", "î"}
				, {"j", "k", "l"}
				, {"m", "n", "o", "ö"}
				, {"p", "q", "r", "s"}
				, {"t", "u", "v", "ü", "û"}
				, {"w", "x", "y", "z"}
				, {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"}
				, { " ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
			};
			// Names follow the Dutch used rows entry for entry; for example, row 2 index 4 is é,
			// read as "e aigu".
			this.read = new String[][] {
				{"punt", "komma", "apostrof", "vraagteken", "uitroepteken", "aanhalingstekens"}
				, {"a", "b", "c", "a trema", "c cedille"}
				, {"d", "e", "f", "e trema", "e aigu", "e grave", "e circonflexe"}
				, {"g", "h", "i", "i trema", "i circonflexe"}
				, {"j", "k", "l"}
				, {"m", "n", "o", "o trema"}
				, {"p", "q", "r", "s"}
				, {"t", "u", "v", "u trema", "u circonflexe"}
				, {"w", "x", "y", "z"}
				, {"apenstaartje", "koppelteken", "plus", "ster", "slash",
					"is gelijk aan", "procent", "hekje", "ampersand",
					"Euroteken", "dollar", "Pondteken", "yen",
					"paragraafsymbool"}
				, {"spatie", "dubbelepunt", "puntkomma",
					"underscore", "Haakje openen", "Haakje sluiten",
					"kleiner dan", "groter dan",
					" vierkante haakjes openen", " vierkante haakjes sluiten",
					"Accolade openen", "Accolade sluiten",
					"tilde", "verticaal streep"}
			};
		}
		else if (locale.startsWith("sv")) {
			this.seen = lowerSeenDefault;
			// å and ä are added to the abc key and ö to the mno key; every other row equals the
			// defaults.
			this.used = new String[][] {
				{".", ",", "'", "?", "!", "\""}
				, {"a", "b", "c", "å", "ä"}
				, {"d", "e", "f"}
				, {"g", "h", "i"}
				, {"j", "k", "l"}
				, {"m", "n", "o", "ö"}
				, {"p", "q", "r", "s"}
				, {"t", "u", "v"}
				, {"w", "x", "y", "z"}
				, {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"}
				, {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
			};
			// Here read repeats the characters themselves, except row 10 index 0, where the space
			// is given the word mellanslag.
			this.read = new String[][] {
				{".", ",", "'", "?", "!", "\""}
				, {"a", "b", "c", "å", "ä"}
				, {"d", "e", "f"}
				, {"g", "h", "i"}
				, {"j", "k", "l"}
				, {"m", "n", "o", "ö"}
				, {"p", "q", "r", "s"}
				, {"t", "u", "v"}
				, {"w", "x", "y", "z"}
				, {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"}
				, {"mellanslag", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
			};
		}
		else if (locale.startsWith("fi")) {
			this.seen = lowerSeenDefault;
			// The rows are the same as the Swedish used rows, built as a separate array.
			this.used = new String[][] {
				{".", ",", "'", "?", "!", "\""}
				, {"a", "b", "c", "å", "ä"}
				, {"d", "e", "f"}
				, {"g", "h", "i"}
				, {"j", "k", "l"}
				, {"m", "n", "o", "ö"}
				, {"p", "q", "r", "s"}
				, {"t", "u", "v"}
				, {"w", "x", "y", "z"}
				, {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"}
				, {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
			};
			// As in Swedish, the characters are repeated as names, and väli names the space at row
			// 10 index 0.
			this.read = new String[][] {
				{".", ",", "'", "?", "!", "\""}
				, {"a", "b", "c", "å", "ä"}
				, {"d", "e", "f"}
				, {"g", "h", "i"}
				, {"j", "k", "l"}
				, {"m", "n", "o", "ö"}
				, {"p", "q", "r", "s"}
				, {"t", "u", "v"}
				, {"w", "x", "y", "z"}
				, {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"}
				, {"väli", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
			};
		}
		else if (locale.startsWith("nb")) {
			this.seen = lowerSeenDefault;
			// å and æ go on the abc key and ø on the mno key. A locale tagged "no" or "nn" does
			// not match this prefix and gets the defaults.
			this.used = new String[][] {
				{".", ",", "'", "?", "!", "\""}
				, {"a", "b", "c", "å", "æ"}
				, {"d", "e", "f"}
				, {"g", "h", "i"}
				, {"j", "k", "l"}
				, {"m", "n", "o", "ø"}
				, {"p", "q", "r", "s"}
				, {"t", "u", "v"}
				, {"w", "x", "y", "z"}
				, {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"}
				, {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
			};
			// The characters are repeated as names, and only the space is named, as mellomrom.
			this.read = new String[][] {
				{".", ",", "'", "?", "!", "\""}
				, {"a", "b", "c", "å", "æ"}
				, {"d", "e", "f"}
				, {"g", "h", "i"}
				, {"j", "k", "l"}
				, {"m", "n", "o", "ø"}
				, {"p", "q", "r", "s"}
				, {"t", "u", "v"}
				, {"w", "x", "y", "z"}
				, {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"}
				, {"mellomrom", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
			};
		}
		else if (locale.startsWith("da")) {
			this.seen = lowerSeenDefault;
			// The rows are the same as the nb used rows, in separate arrays.
			this.used = new String[][] {
				{".", ",", "'", "?", "!", "\""}
				, {"a", "b", "c", "å", "æ"}
				, {"d", "e", "f"}
				, {"g", "h", "i"}
				, {"j", "k", "l"}
				, {"m", "n", "o", "ø"}
				, {"p", "q", "r", "s"}
				, {"t", "u", "v"}
				, {"w", "x", "y", "z"}
				, {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"}
				, {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
			};
			// This differs from the Norwegian read table only at row 10 index 0, which names the
			// space mellemrum.
			this.read = new String[][] {
				{".", ",", "'", "?", "!", "\""}
				, {"a", "b", "c", "å", "æ"}
				, {"d", "e", "f"}
				, {"g", "h", "i"}
				, {"j", "k", "l"}
				, {"m", "n", "o", "ø"}
				, {"p", "q", "r", "s"}
				, {"t", "u", "v"}
				, {"w", "x", "y", "z"}
				, {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"}
				, {"mellemrum", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
			};
		}
		else {
			// Any locale not matched above, including an empty string or an upper-case tag, gets
			// the shared default tables.
			this.seen = lowerSeenDefault;
			this.used = lowerUsedDefault;
			this.read = lowerReadDefault;
		}
	}
}
