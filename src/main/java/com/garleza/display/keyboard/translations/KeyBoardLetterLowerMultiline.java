/*
 * Supplies the lowercase character layout of an eleven-key keyboard, labelled like a phone keypad,
 * for each supported language. For every key there is a short label, the ordered strings the key
 * can produce, and a spoken name for each of those strings. The constructor hands the locale to
 * KeyBoardAbstract, then checks the locale's leading language code and stores three arrays in the
 * inherited fields seen, used and read. Index k in all three refers to the same key, and within a
 * key, entry j of read names entry j of used.
 */
package com.garleza.display.keyboard.translations;

/**
 * Holds no state of its own; all it adds to KeyBoardAbstract is the choice of tables made in the
 * constructor.
 */
public class KeyBoardLetterLowerMultiline extends KeyBoardAbstract
	{

	/**
	 * Key labels, one per key. The label only summarises its key, so a key may produce strings its
	 * label omits, such as the accented letters and extra punctuation added per language, or the
	 * space and newline on the key labelled with underscore and ↵.
	 */
	public static final String[] lowerSeenDefault =
		{
		".,'?!", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz", "@-", "_↵"
		};
	/**
	 * Strings each key produces, with row k belonging to key k of lowerSeenDefault; for example,
	 * row 6 gives p, q, r, s. Row lengths run from 3 to 15, so code indexing a row must use that
	 * row's own length.
	 */
	public static final String[][] lowerUsedDefault =
		{
		{
		".", ",", "'", "?", "!", "\""
		}
		, { "a", "b", "c" }
		, { "d", "e", "f" }
		, { "g", "h", "i" }
		, { "j", "k", "l" }
		, { "m", "n", "o" }
		, { "p", "q", "r", "s" }
		, { "t", "u", "v" }
		, { "w", "x", "y", "z" }
		, { "@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"
		}, { " ", "\n", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|" }
		};
	/**
	 * Spoken names parallel to lowerUsedDefault entry for entry, so the same two indices fetch a
	 * character and its name. For example, [10][1] is "new line" for the newline at
	 * lowerUsedDefault[10][1].
	 */
	public static final String[][] lowerReadDefault =
		{
		{
		"dot", "comma", "apostrophe", "question mark", "exclamation mark", "double quotes"
		}
		, { "hey", "b", "c" }
		, { "d", "e", "f" }
		, { "g", "h", "i" }
		, { "j", "k", "l" }
		, { "m", "n", "o" }
		, { "p", "q", "r", "s" }
		, { "t", "u", "v" }
		, { "w", "x", "y", "z" }
		, { "at", "dash", "plus", "star", "slash", "equal", "percent", "hash", "ampersand", "euro", "dollar", "pound sterling", "yen", "paragraph"
		}, { "space", "new line", "colon", "semi colon", "underscore", "left parenthesis", "right parenthesis",
			 "inferior", "superior", "opening bracket", "closing bracket", "opening brace", "closing brace", "tilde", "vertical bar" }
		};


	/**
	 * The locale is matched on its leading characters with String.startsWith, so region variants
	 * such as "fr_CA" or "de-AT" pick their language's tables. The match is case-sensitive, so
	 * "FR" or an empty string falls through to the final default branch. A null locale, if super
	 * accepts it, ends in a NullPointerException at the first startsWith call.
	 */
	public KeyBoardLetterLowerMultiline(String locale)
		{
		// Java requires super to run first. The tables are assigned afterwards, so they overwrite
		// any values the superclass constructor may have put in seen, used and read.
		super(locale);
		// Every prefix tested has two letters and none is a prefix of another, so at most one
		// branch matches and the order of the tests does not change the result.
		if (locale.startsWith("fr"))
			{
			// Every branch, the default included, uses these same labels; only the produced
			// strings and their names differ between languages.
			seen = lowerSeenDefault;
			// French appends accented vowels and ç after the base letters of a row, so the base
			// letters keep their positions. For example, row 2 is d, e, f, then é, è, ê, ë, seven
			// entries in all. This array is built anew on every construction, so each French
			// instance owns its own.
			used =
				new String[][]
					{
						{
						".", ",", "'", "?", "!", "\""
						}
						, { "a", "b", "c", "à", "â", "ç" }
						, { "d", "e", "f", "é", "è", "ê", "ë" }
						, { "g", "h", "i", "î", "ï" }
						, { "j", "k", "l" }
						, { "m", "n", "o", "ô", "ö" }
						, { "p", "q", "r", "s" }
						, { "t", "u", "v", "ù", "û", "ü" }
						, { "w", "x", "y", "z" }
						, { "@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"
						}, { " ", "\n", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|" }
					};
			// Each row has exactly as many names as the used row with the same index; row 1, for
			// example, has six names for a, b, c, à, â, ç. Adding a character to one table without
			// the other breaks the pairing.
			read =
				new String[][]
					{
						{
						"point", "virgule", "apostrophe", "interrogation", "exclamation", "guillemet"
						}
						, { "a", "b", "c", "a grave", "a circonflexe", "c cédille" }
						, { "d", "euh", "f", "ai aigu", "haie grave", "haie circonflexe", "haie tréma" }
						, { "g", "h", "i", "i circonflexe", "i tréma" }
						, { "j", "k", "l" }
						, { "m", "n", "o", "o circonflexe", "O tréma" }
						, { "p", "q", "r", "s" }
						, { "t", "u", "v", "u grave", "u circonflexe", "u tréma" }
						, { "w", "x", "ygrec", "z" }
						, { "arobase", "tiret haut", "plusse", "étoile", "slache", "égal", "pourssant", "dièse", "et commercial", "euro", "dollar", "livre sterling", "yen", "paragraphe"
						}, { "espace", "retour ligne", "deux points", "point virgule", "tiret bas", "parenthèse ouvrante",
							 "parenthèse fermante", "inférieur", "supérieur", "crochet ouvant", "crochet fermant", "acolade ouvrante",
							 "acolade fermante", "tilde", "barre verticale" }
					};
			}
		else if (locale.startsWith("en"))
			{
			// The English branch stores the shared static arrays themselves, not copies. Every
			// English instance therefore points at the same arrays, and writing an element through
			// used or read changes lowerUsedDefault or lowerReadDefault for all of them.
			seen = lowerSeenDefault;
			used = lowerUsedDefault;
			read = lowerReadDefault;
			}
		else if (locale.startsWith("de"))
			{
			seen = lowerSeenDefault;
			// German appends umlauts, æ and ß at the ends of rows. Because ß follows s, row 6
			// holds five entries.
			used =
				new String[][]
					{
						{
						".", ",", "'", "?", "!", "\""
						}
						, { "a", "b", "c", "ä", "æ" }
						, { "d", "e", "f", "ë" }
						, { "g", "h", "i", "ï" }
						, { "j", "k", "l" }
						, { "m", "n", "o", "ö" }
						, { "p", "q", "r", "s", "ß" }
						, { "t", "u", "v", "ü" }
						, { "w", "x", "y", "z" }
						, { "@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"
						}, { " ", "\n", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|" }
					};
			// Names follow the used rows one for one; row 6 ends with the name for ß, keeping five
			// names against five characters.
			read =
				new String[][]
					{
						{
						"punkt", "komma", "apostroph", "Fragezeichen", "Ausrufezeichen ", "Anführungszeichen"
						}
						, { "a", "b", "c", "a Umlaut", "a e ligature" }
						, { "d", "e", "f", "e Umlaut" }
						, { "g", "h", "i", "i Umlaut" }
						, { "j", "k", "l" }
						, { "m", "n", "o", "o Umlaut" }
						, { "p", "q", "r", "s", "scharfes S" }
						, { "t", "u", "v", "u Umlaut" }
						, { "w", "x", "y", "z" }
						, { "At Zeichen", "bindestrich", "plus", "stern", "Schrägstrich", "ist gleich", "prozent",
							"Doppelkreuz", "kaufmännisches Und", "euro", "dollar", "Pfundzeichen", "yen", "Paragraphenzeichen"
						}, { "Leerzeichen", "neue Linie", "Doppelpunkt", "Semikolon", "Unterstrich", "Linke Klammer",
							 "Rechte Klammer", "ist kleiner als", "ist grösser als", "linke Eckige Klammer",
							 "rechte Eckige Klammer", "linke geschweifte Klammer", "rechte geschweifte Klammer", "tilde", "Senkrechte Linie" }
					};
			}
		else if (locale.startsWith("it"))
			{
			seen = lowerSeenDefault;
			// Italian adds grave, acute and circumflex forms: three extra entries on each of the
			// e, i, o and u rows, and one on the a row.
			used =
				new String[][]
					{
						{
						".", ",", "'", "?", "!", "\""
						}
						, { "a", "b", "c", "à" }
						, { "d", "e", "f", "è", "é", "ê" }
						, { "g", "h", "i", "ì", "í", "î" }
						, { "j", "k", "l" }
						, { "m", "n", "o", "ò", "ó", "ô" }
						, { "p", "q", "r", "s" }
						, { "t", "u", "v", "ù", "ú", "û" }
						, { "w", "x", "y", "z" }
						, { "@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"
						}, { " ", "\n", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|" }
					};
			// Accent names list grave, acute, circumflex in the same order as the used rows, so
			// for example è, é, ê line up with their three names.
			read =
				new String[][]
					{
						{
						"punto", "virgola", "apostrofo", "punto interrogativo", "punto esclamativo", "virgolette"
						}
						, { "a", "b", "c", "a accento grave" }
						, { "d", "e", "f", "e accento grave", "e accento acuto", "e accento circonflesso" }
						, { "g", "h", "i", "i accento grave", "i accento acuto", "i accento circonflesso" }
						, { "j", "k", "l" }
						, { "m", "n", "o", "o accento grave", "o accento acuto", "o accento circonflesso" }
						, { "p", "q", "r", "s" }
						, { "t", "u", "v", "u accento grave", "u accento acuto", "u accento circonflesso" }
						, { "w", "x", "y", "z" }
						, { "chiocciola", "trattino", "Più", "asterisco ", "barra", "Uguale", "percente", "cancelletto ",
							"e commerciale", "euro", "dollar", "sterlina", "yen", "Paragrafo"
						}, { "Spazio", "nuova linea", "due punti", "punto e virgola", "trattino basso", "parentesi sinistra",
							 "parentesi destra", "Minore di", "maggiore di", "parentesi quadre sinistra",
							 "parentesi quadre destra", "parentesi graffe sinistra", "parentesi graffe destra", "tilde",
							 "linea vertical" }
					};
			}
		else if (locale.startsWith("es"))
			{
			seen = lowerSeenDefault;
			// Spanish is the only branch whose first row grows: ¿ follows ? and ¡ follows !,
			// giving eight entries. Also, ñ sits between n and o, so in row 5 the letter o moves
			// from index 2 to index 3, unlike the French layout where base letters keep their
			// places.
			used =
				new String[][]
					{
						{
						".", ",", "'", "?", "¿", "!", "¡", "\""
						}
						, { "a", "b", "c", "á" }
						, { "d", "e", "f", "é" }
						, { "g", "h", "i", "í" }
						, { "j", "k", "l" }
						, { "m", "n", "ñ", "o", "ó" }
						, { "p", "q", "r", "s" }
						, { "t", "u", "v", "ù", "ú", "ü" }
						, { "w", "x", "y", "z" }
						, { "@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"
						}, { " ", "\n", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|" }
					};
			// Names mirror those insertions: row 0 pairs "interrogante abierta" with ¿ at index 4,
			// and row 5 pairs "eñe" with ñ at index 2.
			read =
				new String[][]
					{
						{
						"punto", "coma", "apóstrofo", "interrogante", "interrogante abierta", "exclamación", "exclamación abierta", "comillas"
						}
						, { "a", "b", "c", "a acentuada" }
						, { "d", "e", "f", "e acentuada" }
						, { "g", "h", "i", "i acentuada" }
						, { "j", "k", "l" }
						, { "m", "n", "eñe", "o", "o acentuada" }
						, { "p", "q", "r", "s" }
						, { "t", "u", "v", "u con acento grave", "u acentuada", "u con diéresis" }
						, { "w", "x", "y", "z" }
						, { "arroba", "guion", "más", "asterisco", "barra", "es igual", "porciento", "Almohadilla", "et",
							"euro", "dollar", "libra", "yen", "signo de sección"
						}, { "Espacio", "nueva línea", "dos puntos", "punto y coma", "guion bajo",
							 "paréntesis izquierdo", "paréntesis derecho", "es inferior a", "es superior a",
							 "corchete izquierdo", "corchete derecho", "llave  izquierdo", "llave  derecho", "Virgulilla", "línea vertical" }
					};
			}
		else if (locale.startsWith("pt"))
			{
			seen = lowerSeenDefault;
			// Portuguese puts ç on the abc row, followed by four accented forms of a. That gives
			// the row eight entries, the longest letter row in any branch.
			used =
				new String[][]
					{
						{
						".", ",", "'", "?", "!", "\""
						}
						, { "a", "b", "c", "ç", "á", "à", "ã", "â" }
						, { "d", "e", "f", "é", "ê" }
						, { "g", "h", "i", "í" }
						, { "j", "k", "l" }
						, { "m", "n", "o", "ó", "ô", "õ" }
						, { "p", "q", "r", "s" }
						, { "t", "u", "v", "ú" }
						, { "w", "x", "y", "z" }
						, { "@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"
						}, { " ", "\n", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|" }
					};
			// The cedilla name comes fourth, matching ç at index 3 of the used row rather than
			// sitting after the accented a forms.
			read =
				new String[][]
					{
						{
						"ponto final", "vírgula", "apóstrofo", "interrogação", "exclamação", "aspas"
						}, { "a", "b", "c", "cê cedilha", "a acento agudo", "a acento grave", "a com til", "a acento circunflexo" }
						, { "d", "e", "f", "e acento agudo", "e acento circunflexo" }
						, { "g", "h", "i", "i acento agudo" }
						, { "j", "k", "l" }
						, { "m", "n", "o", "o acento agudo", "o acento circunflexo", "o com til" }
						, { "p", "q", "r", "s" }
						, { "t", "u", "v", "u acento agudo" }
						, { "w", "x", "y", "z" }
						, { "arroba", "hífen", "mais", "asterisco", "barra oblíqua", "é igual", "porcento", "cardinal",
							"e comercial", "euro", "dollar", "libra", "yen", "parágrafo"
						}, { "espaço", "nova linha", "dois pontos", "ponto e vírgula", "traço inferior", "parêntese inicial",
							 "parêntese final", "Menor que", "Maior que", "parêntese reto inicial",
							 "parêntese reto final", "chaveta inicial", "chaveta final", "til", "linha vertical" }
					};
			}
		else if (locale.startsWith("nl"))
			{
			seen = lowerSeenDefault;
			// Dutch puts ä and ç on the abc row and four extra e forms on the def row, so that row
			// holds seven entries.
			used =
				new String[][]
					{
						{
						".", ",", "'", "?", "!", "\""
						}
						, { "a", "b", "c", "ä", "ç" }
						, { "d", "e", "f", "ë", "é", "è", "ê" }
						, { "g", "h", "i", "ï", "î" }
						, { "j", "k", "l" }
						, { "m", "n", "o", "ö" }
						, { "p", "q", "r", "s" }
						, { "t", "u", "v", "ü", "û" }
						, { "w", "x", "y", "z" }
						, { "@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"
						}, { " ", "\n", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|" }
					};
			// Accent names keep the order of the used row; row 2, for example, reads trema, aigu,
			// grave, circonflexe for ë, é, è, ê.
			read =
				new String[][]
					{
						{
						"punt", "komma", "apostrof", "vraagteken", "uitroepteken", "aanhalingstekens"
						}
						, { "a", "b", "c", "a trema", "c cedille" }
						, { "d", "e", "f", "e trema", "e aigu", "e grave", "e circonflexe" }
						, { "g", "h", "i", "i trema", "i circonflexe" }
						, { "j", "k", "l" }
						, { "m", "n", "o", "o trema" }
						, { "p", "q", "r", "s" }
						, { "t", "u", "v", "u trema", "u circonflexe" }
						, { "w", "x", "y", "z" }
						, { "apenstaartje", "koppelteken", "plus", "ster", "slash", "is gelijk aan", "procent", "hekje",
							"ampersand", "Euroteken", "dollar", "Pondteken", "yen", "paragraafsymbool"
						}, { "spatie", "nieuwe regel", "dubbelepunt", "puntkomma", "underscore", "Haakje openen",
							 "Haakje sluiten", "kleiner dan", "groter dan", " vierkante haakjes openen",
							 " vierkante haakjes sluiten", "Accolade openen", "Accolade sluiten", "tilde", "verticaal streep" }
					};
			}
		else if (locale.startsWith("sv"))
			{
			seen = lowerSeenDefault;
			// Swedish adds å and ä after c and ö after o; every other row equals the matching row
			// of lowerUsedDefault.
			used =
				new String[][]
					{
						{
						".", ",", "'", "?", "!", "\""
						}
						, { "a", "b", "c", "å", "ä" }
						, { "d", "e", "f" }
						, { "g", "h", "i" }
						, { "j", "k", "l" }
						, { "m", "n", "o", "ö" }
						, { "p", "q", "r", "s" }
						, { "t", "u", "v" }
						, { "w", "x", "y", "z" }
						, { "@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"
						}, { " ", "\n", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|" }
					};
			// These names repeat the characters themselves except for entries [10][0] and [10][1],
			// space and newline, which get words. Read and used therefore differ only at those two
			// positions.
			read =
				new String[][]
					{
						{
						".", ",", "'", "?", "!", "\""
						}
						, { "a", "b", "c", "å", "ä" }
						, { "d", "e", "f" }
						, { "g", "h", "i" }
						, { "j", "k", "l" }
						, { "m", "n", "o", "ö" }
						, { "p", "q", "r", "s" }
						, { "t", "u", "v" }
						, { "w", "x", "y", "z" }
						, { "@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"
						}, { "mellanslag", "retur", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|" }
					};
			}
		else if (locale.startsWith("fi"))
			{
			seen = lowerSeenDefault;
			// Finnish uses the same characters as the Swedish branch, built as a separate array.
			used =
				new String[][]
					{
						{
						".", ",", "'", "?", "!", "\""
						}
						, { "a", "b", "c", "å", "ä" }
						, { "d", "e", "f" }
						, { "g", "h", "i" }
						, { "j", "k", "l" }
						, { "m", "n", "o", "ö" }
						, { "p", "q", "r", "s" }
						, { "t", "u", "v" }
						, { "w", "x", "y", "z" }
						, { "@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"
						}, { " ", "\n", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|" }
					};
			// As in the Swedish branch, only the space and newline entries carry words instead of
			// the characters themselves.
			read =
				new String[][]
					{
						{
						".", ",", "'", "?", "!", "\""
						}
						, { "a", "b", "c", "å", "ä" }
						, { "d", "e", "f" }
						, { "g", "h", "i" }
						, { "j", "k", "l" }
						, { "m", "n", "o", "ö" }
						, { "p", "q", "r", "s" }
						, { "t", "u", "v" }
						, { "w", "x", "y", "z" }
						, { "@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"
						}, { "väli", "rivinvaihto", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|" }
					};
			}
		else if (locale.startsWith("nb"))
			{
			seen = lowerSeenDefault;
			// Norwegian adds å and æ after c and ø after o.
			used =
				new String[][]
					{
						{
						".", ",", "'", "?", "!", "\""
						}
						, { "a", "b", "c", "å", "æ" }
						, { "d", "e", "f" }
						, { "g", "h", "i" }
						, { "j", "k", "l" }
						, { "m", "n", "o", "ø" }
						, { "p", "q", "r", "s" }
						, { "t", "u", "v" }
						, { "w", "x", "y", "z" }
						, { "@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"
						}, { " ", "\n", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|" }
					};
			// Same pattern as Swedish: the names equal the characters except for the words given
			// to space and newline in the last row.
			read =
				new String[][]
					{
						{
						".", ",", "'", "?", "!", "\""
						}
						, { "a", "b", "c", "å", "æ" }
						, { "d", "e", "f" }
						, { "g", "h", "i" }
						, { "j", "k", "l" }
						, { "m", "n", "o", "ø" }
						, { "p", "q", "r", "s" }
						, { "t", "u", "v" }
						, { "w", "x", "y", "z" }
						, { "@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"
						}, { "mellomrom", "retur", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|" }
					};
			}
		else if (locale.startsWith("da"))
			{
			seen = lowerSeenDefault;
			// Danish characters are the same as the Norwegian ones, built as a separate array.
			used =
				new String[][]
					{
						{
						".", ",", "'", "?", "!", "\""
						}
						, { "a", "b", "c", "å", "æ" }
						, { "d", "e", "f" }
						, { "g", "h", "i" }
						, { "j", "k", "l" }
						, { "m", "n", "o", "ø" }
						, { "p", "q", "r", "s" }
						, { "t", "u", "v" }
						, { "w", "x", "y", "z" }
						, { "@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"
						}, { " ", "\n", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|" }
					};
			// Again, only [10][0] and [10][1] hold words; every other name is the character
			// itself.
			read =
				new String[][]
					{
						{
						".", ",", "'", "?", "!", "\""
						}
						, { "a", "b", "c", "å", "æ" }
						, { "d", "e", "f" }
						, { "g", "h", "i" }
						, { "j", "k", "l" }
						, { "m", "n", "o", "ø" }
						, { "p", "q", "r", "s" }
						, { "t", "u", "v" }
						, { "w", "x", "y", "z" }
						, { "@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"
						}, { "mellemrum", "retur", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|" }
					};
			}
		else
			{
			// Reached for any prefix not tested above; it behaves exactly like the English branch
			// and shares the same static arrays.
			seen = lowerSeenDefault;
			used = lowerUsedDefault;
			read = lowerReadDefault;
			}
		}
	}
