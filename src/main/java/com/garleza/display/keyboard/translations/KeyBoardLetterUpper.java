/*
 * Builds, for one locale, the upper-case character layout of a keyboard whose characters are
 * grouped by key as on a phone keypad, together with the text shown and the text spoken for each
 * character. The constructor picks a branch by the locale's prefix and fills the inherited fields
 * seen, used and read. seen gets strings that run a row's characters together, used gets the
 * characters row by row, and read gets a spoken name at the same row and column as each character.
 * English and any unmatched locale take the shared static default tables. The other branches first
 * overwrite the static capitalSuffix and then build fresh used and read tables, concatenating that
 * suffix onto each letter name.
 */
package com.garleza.display.keyboard.translations;

/**
 * All of the work happens in the constructor; apart from the inherited fields, the class keeps
 * only static data: the suffix and the three default tables.
 */
public class KeyBoardLetterUpper extends KeyBoardAbstract {
    // Suffix appended to the spoken name of each upper-case letter
    static String capitalSuffix = " capital";

    /**
     * The locale must not be null, because startsWith is called on it. The test is a
     * case-sensitive prefix match: "fr", "fr_FR" and "fr-CA" all select the French tables, while
     * "FR_fr" falls through to the default tables. The branches are tried in order, and the
     * prefixes are distinct two-letter codes, so at most one branch runs.
     */
    public KeyBoardLetterUpper(String locale) {
        // Java runs the superclass constructor first, so the locale-specific tables are assigned
        // only after it returns.
        super(locale);

        // The suffix is reassigned before the read table is built because each letter name
        // concatenates capitalSuffix at the moment the array initializer runs. Swapping these two
        // steps would bake in whatever suffix the previous construction left, for example "
        // capital".
        if (locale.startsWith("fr")) {
            // capitalSuffix is static, so this assignment persists for every later
            // KeyBoardLetterUpper and for any other code that reads the field, until another
            // branch reassigns it. The en branch and the fallback branch leave it unchanged.
            capitalSuffix = " majuscule";
            // Each branch assigns the same upperSeenDefault array by reference rather than a copy,
            // so a change to one of its elements shows in every instance.
            this.seen = upperSeenDefault;
            // The rows follow the keypad grouping: row 0 holds punctuation, rows 1 to 8 the
            // letters, row 9 symbols, and row 10 starts with the space character. A new array is
            // built on every French construction, so French instances do not share it.
            this.used = new String[][]{{".", ",", "'", "?", "!", "\""},
                    {"A", "B", "C"},
                    {"D", "E", "F"},
                    {"G", "H", "I"},
                    {"J", "K", "L"},
                    {"M", "N", "O"},
                    {"P", "Q", "R", "S"},
                    {"T", "U", "V"},
                    {"W", "X", "Y", "Z"},
                    {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"},
                    {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
            };
            // read mirrors used entry for entry: read[r][c] is the spoken text for used[r][c].
            // Adding or reordering a character in one table therefore needs the same change at the
            // same position in the other. Example: used[2][1] is "E" and read[2][1] is "euh" + "
            // majuscule", giving "euh majuscule".
            this.read = new String[][]{{"point", "virgule", "apostrophe", "interrogation", "exclamation", "guillemet"},
                    {"a" + capitalSuffix, "b" + capitalSuffix, "c" + capitalSuffix},
                    {"d" + capitalSuffix, "euh" + capitalSuffix, "f" + capitalSuffix},
                    {"g" + capitalSuffix, "h" + capitalSuffix, "i" + capitalSuffix},
                    {"j" + capitalSuffix, "k" + capitalSuffix, "l" + capitalSuffix},
                    {"m" + capitalSuffix, "n" + capitalSuffix, "o" + capitalSuffix},
                    {"p" + capitalSuffix, "q" + capitalSuffix, "r" + capitalSuffix, "s" + capitalSuffix},
                    {"t" + capitalSuffix, "u" + capitalSuffix, "v" + capitalSuffix},
                    {"w" + capitalSuffix, "x" + capitalSuffix, "ygrec" + capitalSuffix, "z" + capitalSuffix},
                    {"arobase", "tiret haut", "plusse", "étoile", "slache", "égal", "pourssant", "dièse", "et commercial", "euro", "dollar", "livre sterling", "yen", "paragraphe"},
                    {"espace", "deux points", "point virgule", "tiret bas", "parenthèse ouvrante", "parenthèse fermante", "inférieur", "supérieur", "crochet ouvant", "crochet fermant",
                            "acolade ouvrante", "acolade fermante", "tilde", "barre verticale"}
            };
        }

        else if (locale.startsWith("en")) {
			// English takes the static defaults by reference. capitalSuffix is left as it is,
			// which does not affect these names, since upperReadDefault already holds its finished
			// strings.
			this.seen = upperSeenDefault;
			this.used = upperUsedDefault;
			this.read = upperReadDefault;
        }

        else if (locale.startsWith("de")) {
			// German suffix; it has to be set before the read table below concatenates it.
			capitalSuffix = " Majuskel";
            this.seen = upperSeenDefault;
            // The German used table adds ß as a fifth entry in the PQRS row, so that row has five
            // characters here, against four in the default.
            this.used = new String[][]{{".", ",", "'", "?", "!", "\""},
                    {"A", "B", "C"},
                    {"D", "E", "F"},
                    {"G", "H", "I"},
                    {"J", "K", "L"},
                    {"M", "N", "O"},
                    {"P", "Q", "R", "S", "ß"},
                    {"T", "U", "V"},
                    {"W", "X", "Y", "Z"},
                    {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"},
                    {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"},
            };
            // The fifth entry of row 6, "scharfes S" plus the suffix, gives "scharfes S Majuskel"
            // and matches ß at used[6][4]. The other rows keep the default column positions.
            this.read = new String[][]{{"punkt", "komma", "apostroph", "Fragezeichen", "Ausrufezeichen ", "Anführungszeichen"},
                    {"a" + capitalSuffix, "b" + capitalSuffix, "c" + capitalSuffix},
                    {"d" + capitalSuffix, "e" + capitalSuffix, "f" + capitalSuffix},
                    {"g" + capitalSuffix, "h" + capitalSuffix, "i" + capitalSuffix},
                    {"j" + capitalSuffix, "k" + capitalSuffix, "l" + capitalSuffix},
                    {"m" + capitalSuffix, "n" + capitalSuffix, "o" + capitalSuffix},
                    {"p" + capitalSuffix, "q" + capitalSuffix, "r" + capitalSuffix, "s" + capitalSuffix, "scharfes S" + capitalSuffix},
                    {"t" + capitalSuffix, "u" + capitalSuffix, "v" + capitalSuffix},
                    {"w" + capitalSuffix, "x" + capitalSuffix, "y" + capitalSuffix, "z" + capitalSuffix},
                    {"At Zeichen", "bindestrich", "plus", "stern", "Schrägstrich", "ist gleich", "prozent", "Doppelkreuz", "kaufmännisches Und", "euro", "dollar", "Pfundzeichen", "yen", "Paragraphenzeichen"},
                    {"Leerzeichen", "Doppelpunkt", "Semikolon", "Unterstrich", "Linke Klammer", "Rechte Klammer", "ist kleiner als", "ist grösser als", "linke Eckige Klammer", "rechte Eckige Klammer",
                            "linke geschweifte Klammer", "rechte geschweifte Klammer", "tilde", "Senkrechte Linie"}
            };
        }

        else if (locale.startsWith("it")) {
			// The Italian branch keeps the same eleven-row structure as the default; only the
			// suffix and the spoken names differ.
			capitalSuffix = " Maiuscolo";
            this.seen = upperSeenDefault;
            this.used = new String[][]{{".", ",", "'", "?", "!", "\""},
                    {"A", "B", "C"},
                    {"D", "E", "F"},
                    {"G", "H", "I"},
                    {"J", "K", "L"},
                    {"M", "N", "O"},
                    {"P", "Q", "R", "S"},
                    {"T", "U", "V"},
                    {"W", "X", "Y", "Z"},
                    {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"},
                    {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"},
            };
            // Example: read[1][0] is "a" + " Maiuscolo" = "a Maiuscolo", spoken for used[1][0],
            // which is "A". Punctuation and symbol names carry no suffix; only letters do.
            this.read = new String[][]{{"punto", "virgola", "apostrofo", "punto interrogativo", "punto esclamativo", "virgolette"},
                    {"a" + capitalSuffix, "b" + capitalSuffix, "c" + capitalSuffix},
                    {"d" + capitalSuffix, "e" + capitalSuffix, "f" + capitalSuffix},
                    {"g" + capitalSuffix, "h" + capitalSuffix, "i" + capitalSuffix},
                    {"j" + capitalSuffix, "k" + capitalSuffix, "l" + capitalSuffix},
                    {"m" + capitalSuffix, "n" + capitalSuffix, "o" + capitalSuffix},
                    {"p" + capitalSuffix, "q" + capitalSuffix, "r" + capitalSuffix, "s" + capitalSuffix},
                    {"t" + capitalSuffix, "u" + capitalSuffix, "v" + capitalSuffix},
                    {"w" + capitalSuffix, "x" + capitalSuffix, "y" + capitalSuffix, "z" + capitalSuffix},
                    {"chiocciola", "trattino", "Più", "asterisco ", "barra", "Uguale", "percente", "cancelletto ", "e commerciale", "euro", "dollar", "sterlina", "yen", "Paragrafo"},
                    {"Spazio", "due punti", "punto e virgola", "trattino basso", "parentesi sinistra", "parentesi destra", "Minore di", "maggiore di", "parentesi quadre sinistra", "parentesi quadre destra",
                            "parentesi graffe sinistra", "parentesi graffe destra", "tilde", "linea vertical"}
            };
        }

        else if (locale.startsWith("es")) {
			// Spanish suffix, set before the letter names below are built.
			capitalSuffix = " Mayúscula";
            this.seen = upperSeenDefault;
            // Spanish row 0 has eight entries, inserting ¿ after ? and ¡ after !, so the entries
            // after index 3 in that row sit one or two columns later than in the default.
            this.used = new String[][]{{".", ",", "'", "?", "¿", "!", "¡", "\""},
                    {"A", "B", "C"},
                    {"D", "E", "F"},
                    {"G", "H", "I"},
                    {"J", "K", "L"},
                    {"M", "N", "O"},
                    {"P", "Q", "R", "S"},
                    {"T", "U", "V"},
                    {"W", "X", "Y", "Z"},
                    {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"},
                    {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
            };
            // The row 0 names follow that eight-entry order: index 3 for ?, index 4 for ¿, index 5
            // for !, index 6 for ¡, and the last entry for the double quote.
            this.read = new String[][]{{"punto", "coma", "apóstrofo", "interrogante cerrada", "interrogante", "exclamación cerrada", "exclamación", "comillas"},
                    {"a" + capitalSuffix, "b" + capitalSuffix, "c" + capitalSuffix},
                    {"d" + capitalSuffix, "e" + capitalSuffix, "f" + capitalSuffix},
                    {"g" + capitalSuffix, "h" + capitalSuffix, "i" + capitalSuffix},
                    {"j" + capitalSuffix, "k" + capitalSuffix, "l" + capitalSuffix},
                    {"m" + capitalSuffix, "n" + capitalSuffix, "o" + capitalSuffix},
                    {"p" + capitalSuffix, "q" + capitalSuffix, "r" + capitalSuffix, "s" + capitalSuffix},
                    {"t" + capitalSuffix, "u" + capitalSuffix, "v" + capitalSuffix},
                    {"w" + capitalSuffix, "x" + capitalSuffix, "y" + capitalSuffix, "z" + capitalSuffix},
                    {"arroba", "guion", "más", "asterisco", "barra", "es igual", "porciento", "Almohadilla", "et", "euro", "dollar", "libra", "yen", "signo de sección"},
                    {"Espacio", "dos puntos", "punto y coma", "guion bajo", "paréntesis izquierdo", "paréntesis derecho", "es inferior a", "es superior a", "corchete izquierdo", "corchete derecho",
                            "llave  izquierdo", "llave  derecho", "Virgulilla", "línea vertical"}
            };
        }

        else if (locale.startsWith("pt")) {
			// Portuguese suffix; the character layout is the same as the default and only the
			// names change.
			capitalSuffix = " maiúscula";
            this.seen = upperSeenDefault;
            this.used = new String[][]{{".", ",", "'", "?", "!", "\""},
                    {"A", "B", "C"},
                    {"D", "E", "F"},
                    {"G", "H", "I"},
                    {"J", "K", "L"},
                    {"M", "N", "O"},
                    {"P", "Q", "R", "S"},
                    {"T", "U", "V"},
                    {"W", "X", "Y", "Z"},
                    {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"},
                    {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
            };
            // Example: used[9][0], which is "@", is read as "arroba", while read[7][1] is "u" + "
            // maiúscula" = "u maiúscula".
            this.read = new String[][]{{"ponto final", "vírgula", "apóstrofo", "interrogação", "exclamação", "aspas"},
                    {"a" + capitalSuffix, "b" + capitalSuffix, "c" + capitalSuffix},
                    {"d" + capitalSuffix, "e" + capitalSuffix, "f" + capitalSuffix},
                    {"g" + capitalSuffix, "h" + capitalSuffix, "i" + capitalSuffix},
                    {"j" + capitalSuffix, "k" + capitalSuffix, "l" + capitalSuffix},
                    {"m" + capitalSuffix, "n" + capitalSuffix, "o" + capitalSuffix},
                    {"p" + capitalSuffix, "q" + capitalSuffix, "r" + capitalSuffix, "s" + capitalSuffix},
                    {"t" + capitalSuffix, "u" + capitalSuffix, "v" + capitalSuffix},
                    {"w" + capitalSuffix, "x" + capitalSuffix, "y" + capitalSuffix, "z" + capitalSuffix},
                    {"arroba", "hífen", "mais", "asterisco", "barra oblíqua", "é igual", "porcento", "cardinal", "e comercial", "euro", "dollar", "libra", "yen", "parágrafo"},
                    {"espaço", "dois pontos", "ponto e vírgula", "traço inferior", "parêntese inicial", "parêntese final", "Menor que", "Maior que", "parêntese reto inicial", "parêntese reto final",
                            "chaveta inicial", "chaveta final", "til", "linha vertical"}
            };
        }
        else if (locale.startsWith("nl")) {
            // Dutch suffix, applied to the base letters and to the accented letters alike.
            capitalSuffix = " hoofdletter";
            this.seen = upperSeenDefault;
            // The Dutch table appends accented capitals to the letter rows after the base letters,
            // for example Ä and Ç after A, B, C. Rows 1, 2, 3, 5 and 7 are therefore longer than
            // in the default, while the base letters keep their column index.
            this.used = new String[][]{{".", ",", "'", "?", "!", "\""},
                    {"A", "B", "C", "Ä", "Ç"},
                    {"D", "E", "F", "Ë", "É", "È", "Ê"},
                    {"G", "H", "I", "Ï", "Î"},
                    {"J", "K", "L"},
                    {"M", "N", "O", "Ö"},
                    {"P", "Q", "R", "S"},
                    {"T", "U", "V", "Ü", "Û"},
                    {"W", "X", "Y", "Z"},
                    {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"},
                    {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
            };
            // Accented names combine the base letter, an accent word and the suffix. For example,
            // read[2][4] is "e aigu" + " hoofdletter" = "e aigu hoofdletter", spoken for É at
            // used[2][4].
            this.read = new String[][]{{"punt", "komma", "apostrof", "vraagteken", "uitroepteken", "aanhalingstekens"},
                    {"a" + capitalSuffix, "b" + capitalSuffix, "c" + capitalSuffix, "a trema" + capitalSuffix, "c cedille" + capitalSuffix},
                    {"d" + capitalSuffix, "e" + capitalSuffix, "f" + capitalSuffix, "e trema" + capitalSuffix, "e aigu" + capitalSuffix, "e grave" + capitalSuffix, "e circonflexe" + capitalSuffix},
                    {"g" + capitalSuffix, "h" + capitalSuffix, "i" + capitalSuffix, "i trema" + capitalSuffix, "i circonflexe" + capitalSuffix},
                    {"j" + capitalSuffix, "k" + capitalSuffix, "l" + capitalSuffix},
                    {"m" + capitalSuffix, "n" + capitalSuffix, "o" + capitalSuffix, "o trema" + capitalSuffix},
                    {"p" + capitalSuffix, "q" + capitalSuffix, "r" + capitalSuffix, "s" + capitalSuffix},
                    {"t" + capitalSuffix, "u" + capitalSuffix, "v" + capitalSuffix, "u trema" + capitalSuffix, "u circonflexe" + capitalSuffix},
                    {"w" + capitalSuffix, "x" + capitalSuffix, "y" + capitalSuffix, "z" + capitalSuffix},
                    {"apenstaartje", "koppelteken", "plus", "ster", "slash", "is gelijk aan", "procent", "hekje", "ampersand", "Euroteken", "dollar", "Pondteken", "yen", "paragraafsymbool"},
                    {"spatie", "dubbelepunt", "puntkomma", "underscore", "Haakje openen", "Haakje sluiten", "kleiner dan", "groter dan", " vierkante haakjes openen", " vierkante haakjes sluiten",
                            "Accolade openen", "Accolade sluiten", "tilde", "verticaal streep"}
            };
        }

        else if (locale.startsWith("sv")) {
            // Swedish suffix. The Finnish, Norwegian and Danish branches below follow the same
            // pattern.
            capitalSuffix = " versal";
            this.seen = upperSeenDefault;
            // Swedish adds Ä and Å to row 1 and Ö to row 5; the other rows match the default.
            this.used = new String[][]{{".", ",", "'", "?", "!", "\""},
                    {"A", "B", "C", "Ä", "Å"},
                    {"D", "E", "F"},
                    {"G", "H", "I"},
                    {"J", "K", "L"},
                    {"M", "N", "O", "Ö"},
                    {"P", "Q", "R", "S"},
                    {"T", "U", "V"},
                    {"W", "X", "Y", "Z"},
                    {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"},
                    {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
            };
            // In this table, row 0 and row 9 hold the characters themselves rather than words, and
            // row 10 replaces only the space with a word. Letters are the only entries that get
            // the suffix; for example, read[5][3] is "ö" + " versal" = "ö versal".
            this.read = new String[][]{{".", ",", "'", "?", "!", "\""},
                    {"a" + capitalSuffix, "b" + capitalSuffix, "c" + capitalSuffix, "ä" + capitalSuffix, "å" + capitalSuffix},
                    {"d" + capitalSuffix, "e" + capitalSuffix, "f" + capitalSuffix},
                    {"g" + capitalSuffix, "h" + capitalSuffix, "i" + capitalSuffix},
                    {"j" + capitalSuffix, "k" + capitalSuffix, "l" + capitalSuffix},
                    {"m" + capitalSuffix, "n" + capitalSuffix, "o" + capitalSuffix, "ö" + capitalSuffix},
                    {"p" + capitalSuffix, "q" + capitalSuffix, "r" + capitalSuffix, "s" + capitalSuffix},
                    {"t" + capitalSuffix, "u" + capitalSuffix, "v" + capitalSuffix},
                    {"w" + capitalSuffix, "x" + capitalSuffix, "y" + capitalSuffix, "z" + capitalSuffix},
                    {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"},
                    {"mellanslag", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
            };
        }

        else if (locale.startsWith("fi")) {
            // Finnish suffix; it is concatenated exactly as written onto each letter name below.
            capitalSuffix = "  suuri alkukirjain";
            this.seen = upperSeenDefault;
            // Finnish places Å before Ä in row 1, the reverse of the Swedish order. The read table
            // follows the same order.
            this.used = new String[][]{{".", ",", "'", "?", "!", "\""},
                    {"A", "B", "C", "Å", "Ä"},
                    {"D", "E", "F"},
                    {"G", "H", "I"},
                    {"J", "K", "L"},
                    {"M", "N", "O", "Ö"},
                    {"P", "Q", "R", "S"},
                    {"T", "U", "V"},
                    {"W", "X", "Y", "Z"},
                    {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"},
                    {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
            };
            // Example: read[1][3] is "å" plus the suffix, spoken for Å at used[1][3]. Punctuation
            // and symbols are read as themselves, and the space is read as "väli".
            this.read = new String[][]{{".", ",", "'", "?", "!", "\""},
                    {"a" + capitalSuffix, "b" + capitalSuffix, "c" + capitalSuffix, "å" + capitalSuffix, "ä" + capitalSuffix},
                    {"d" + capitalSuffix, "e" + capitalSuffix, "f" + capitalSuffix},
                    {"g" + capitalSuffix, "h" + capitalSuffix, "i" + capitalSuffix},
                    {"j" + capitalSuffix, "k" + capitalSuffix, "l" + capitalSuffix},
                    {"m" + capitalSuffix, "n" + capitalSuffix, "o" + capitalSuffix, "ö" + capitalSuffix},
                    {"p" + capitalSuffix, "q" + capitalSuffix, "r" + capitalSuffix, "s" + capitalSuffix},
                    {"t" + capitalSuffix, "u" + capitalSuffix, "v" + capitalSuffix},
                    {"w" + capitalSuffix, "x" + capitalSuffix, "y" + capitalSuffix, "z" + capitalSuffix},
                    {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"},
                    {"väli", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
            };
        }

        else if (locale.startsWith("nb")) {
            // Only a locale starting with nb selects this branch; any other Norwegian code falls
            // through to the default tables.
            capitalSuffix = " store bokstaver";
            this.seen = upperSeenDefault;
            // Row 1 gains Å and Æ and row 5 gains Ø, placed after the base letters.
            this.used = new String[][]{{".", ",", "'", "?", "!", "\""},
                    {"A", "B", "C", "Å", "Æ"},
                    {"D", "E", "F"},
                    {"G", "H", "I"},
                    {"J", "K", "L"},
                    {"M", "N", "O", "Ø"},
                    {"P", "Q", "R", "S"},
                    {"T", "U", "V"},
                    {"W", "X", "Y", "Z"},
                    {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"},
                    {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
            };
            // This table follows the same pattern as the Swedish one: punctuation and symbols are
            // read as themselves, and only the space, at read[10][0], gets the word "mellomrom".
            this.read = new String[][]{{".", ",", "'", "?", "!", "\""},
                    {"a" + capitalSuffix, "b" + capitalSuffix, "c" + capitalSuffix, "å" + capitalSuffix, "æ" + capitalSuffix},
                    {"d" + capitalSuffix, "e" + capitalSuffix, "f" + capitalSuffix},
                    {"g" + capitalSuffix, "h" + capitalSuffix, "i" + capitalSuffix},
                    {"j" + capitalSuffix, "k" + capitalSuffix, "l" + capitalSuffix},
                    {"m" + capitalSuffix, "n" + capitalSuffix, "o" + capitalSuffix, "ø" + capitalSuffix},
                    {"p" + capitalSuffix, "q" + capitalSuffix, "r" + capitalSuffix, "s" + capitalSuffix},
                    {"t" + capitalSuffix, "u" + capitalSuffix, "v" + capitalSuffix},
                    {"w" + capitalSuffix, "x" + capitalSuffix, "y" + capitalSuffix, "z" + capitalSuffix},
                    {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"},
                    {"mellomrom", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
            };
        }
        else if (locale.startsWith("da")) {
            // The Danish branch has the same letter additions as the Norwegian one; only the
            // suffix and the word for space differ.
            capitalSuffix = " store bogstaver";
            this.seen = upperSeenDefault;
            this.used = new String[][]{{".", ",", "'", "?", "!", "\""},
                    {"A", "B", "C", "Å", "Æ"},
                    {"D", "E", "F"},
                    {"G", "H", "I"},
                    {"J", "K", "L"},
                    {"M", "N", "O", "Ø"},
                    {"P", "Q", "R", "S"},
                    {"T", "U", "V"},
                    {"W", "X", "Y", "Z"},
                    {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"},
                    {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
            };
            // Example: read[5][3] is "ø" + " store bogstaver" = "ø store bogstaver", spoken for Ø
            // at used[5][3].
            this.read = new String[][]{{".", ",", "'", "?", "!", "\""},
                    {"a" + capitalSuffix, "b" + capitalSuffix, "c" + capitalSuffix, "å" + capitalSuffix, "æ" + capitalSuffix},
                    {"d" + capitalSuffix, "e" + capitalSuffix, "f" + capitalSuffix},
                    {"g" + capitalSuffix, "h" + capitalSuffix, "i" + capitalSuffix},
                    {"j" + capitalSuffix, "k" + capitalSuffix, "l" + capitalSuffix},
                    {"m" + capitalSuffix, "n" + capitalSuffix, "o" + capitalSuffix, "ø" + capitalSuffix},
                    {"p" + capitalSuffix, "q" + capitalSuffix, "r" + capitalSuffix, "s" + capitalSuffix},
                    {"t" + capitalSuffix, "u" + capitalSuffix, "v" + capitalSuffix},
                    {"w" + capitalSuffix, "x" + capitalSuffix, "y" + capitalSuffix, "z" + capitalSuffix},
                    {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"},
                    {"mellemrum", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"}
            };
        }

		else {
			// Fallback for any locale not matched above, including one whose prefix is upper case;
			// it sets the same shared tables as English.
			this.seen = upperSeenDefault;
			this.used = upperUsedDefault;
			this.read = upperReadDefault;
		}
	}

    /**
     * Holds one string per row of used, running that row's characters together, for example "PQRS"
     * for row 6. The last two entries hold only "@-" and "_" rather than whole rows. final fixes
     * only the reference; its elements can still be changed, and every instance would see the
     * change.
     */
    public final static String[] upperSeenDefault = new String[]{".,\'?!", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "@-", "_"};

    /**
     * The default characters in eleven rows, shared by reference among all English and fallback
     * instances.
     */
    public final static String[][] upperUsedDefault = {
            {".", ",", "'", "?", "!", "\""},
            {"A", "B", "C"},
            {"D", "E", "F"},
            {"G", "H", "I"},
            {"J", "K", "L"},
            {"M", "N", "O"},
            {"P", "Q", "R", "S"},
            {"T", "U", "V"},
            {"W", "X", "Y", "Z"},
            {"@", "-", "+", "*", "/", "=", "%", "#", "&", "€", "$", "£", "¥", "§"},
            {" ", ":", ";", "_", "(", ")", "<", ">", "[", "]", "{", "}", "~", "|"},
    };

    /**
     * Built once, during class initialization. Static initializers run in textual order, so
     * capitalSuffix already holds " capital" here and each default name is fixed, for example "B"
     * + " capital" = "B capital". Later reassignments of capitalSuffix by other locales never
     * change these strings. The letter bases here are upper case, unlike the lower-case bases in
     * the other branches.
     */
    public final static String[][] upperReadDefault = {{"dot", "comma", "apostrophe", "question mark", "exclamation mark", "double quotes"},
            {"hey" + capitalSuffix, "B" + capitalSuffix, "C" + capitalSuffix},
            {"D" + capitalSuffix, "E" + capitalSuffix, "F" + capitalSuffix},
            {"G" + capitalSuffix, "H" + capitalSuffix, "I" + capitalSuffix},
            {"J" + capitalSuffix, "K" + capitalSuffix, "L" + capitalSuffix},
            {"M" + capitalSuffix, "N" + capitalSuffix, "O" + capitalSuffix},
            {"P" + capitalSuffix, "Q" + capitalSuffix, "R" + capitalSuffix, "S" + capitalSuffix},
            {"T" + capitalSuffix, "U" + capitalSuffix, "V" + capitalSuffix},
            {"W" + capitalSuffix, "X" + capitalSuffix, "Y" + capitalSuffix, "Z" + capitalSuffix},
            {"at", "dash", "plus", "star", "slash", "equal", "percent", "hash", "ampersand", "euro", "dollar", "pound sterling", "yen", "paragraph"},
            {"space", "colon", "semi colon", "underscore", "left parenthesis", "right parenthesis", "inferior", "superior", "opening bracket", "closing bracket",
                    "opening brace", "closing brace", "tilde", "vertical bar"},
    };
}
