/*
 * Pairs a replacement word with a regex that finds the trimmed abbreviation after a non-word
 * character. Except for mi, mi., ft and ft., the abbreviation must also come before a character
 * that is neither a word character nor a dot.
 */
package com.garleza.gps.utils;

import java.util.regex.Pattern;

public class AbbreviationStringPair {

	private String nameToReplace;
	private String nameReplacement;
	private Pattern pCompiled;

	public AbbreviationStringPair(String name_to_replace, String name_replacement) {
		this.nameToReplace = name_to_replace.trim();
		this.nameReplacement = name_replacement.trim();

		if (nameToReplace.equals("mi") || nameToReplace.equals("mi.")
				|| nameToReplace.equals("ft") || nameToReplace.equals("ft.")) {
			pCompiled = Pattern.compile("[^\\w]" + Pattern.quote(nameToReplace));
		} else {
			// Example: St matches in " St," but not in " St." or " Street"; both delimiters become
			// part of the match.
			pCompiled = Pattern.compile("[^\\w]" + Pattern.quote(nameToReplace) + "[^\\w.]");
		}
	}

	public String getNameReplacement() {
		return nameReplacement;
	}

	public Pattern getPattern() {
		return pCompiled;
	}

}
