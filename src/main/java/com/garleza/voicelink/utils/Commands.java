/*
 * Turns the text alternatives returned by speech recognition into a ResultCommand describing a
 * call, a text message, voicemail or a shortcut. The constructor fills per-language keyword maps
 * and ignored-word sets, both keyed by two-letter codes, and every later lookup picks its language
 * through getVoiceRecognitionLanguage, which reads the setting again on each call. launchCommand
 * first strips ignored words from every alternative. It then examines only the first alternative
 * for a voicemail or shortcut keyword, a leading command word and a trailing digit string. When
 * none of these decide, it returns all alternatives with their command words removed, for matching
 * against names. countNumber supplies the digits-and-spaces test used for both shortcut numbers
 * and phone numbers.
 */
package com.garleza.voicelink.utils;

import android.content.Context;
import android.util.Log;

import com.garleza.providers.ParametersInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

public class Commands {

	public enum TYPE { CALL, WRITE, SHORTCUT, VOICEMAIL, VOICELINK, PICK }

	/**
	 * Result of launchCommand. Each constructor fills only its own fields and the rest keep their
	 * defaults, so null or -1 means the field does not apply. type comes from the leading command
	 * word and is CALL when there is none. extra_type is set only for shortcut results.
	 * list_result holds the cleaned alternatives, or the raw input list when the input was null or
	 * empty.
	 */
	public static class ResultCommand {
		public TYPE type = null;
		public TYPE extra_type = null;
		public String phone_number = null;
		/**
		 * -1 marks a shortcut whose number was missing or not made of digits only.
		 */
		public int shortcut_number = -1;
		public ArrayList<String> list_result = null;

		public ResultCommand (TYPE type) {
			this.type = type;
		}

		public ResultCommand (TYPE type, TYPE extra_type, int shortcut_number) {
			this.type = type;
			this.extra_type = extra_type;
			this.shortcut_number = shortcut_number;
		}

		public ResultCommand (TYPE type, String phone_number) {
			this.type = type;
			this.phone_number = phone_number;
		}
		
		public ResultCommand (TYPE type, ArrayList<String> list_result) {
			this.type = type;
			this.list_result = list_result;
		}
	}

	/**
	 * One map per language from a spoken word to the action it selects. Lookups use tokens exactly
	 * as recognized, without lowercasing, so a capitalized "Call" is not a keyword; keys must be
	 * written lowercase and with the accents the recognizer produces.
	 */
	HashMap<String, TYPE> fr = new HashMap<String, TYPE>();
	HashMap<String, TYPE> pt = new HashMap<String, TYPE>();
	HashMap<String, TYPE> en = new HashMap<String, TYPE>();
	HashMap<String, TYPE> de = new HashMap<String, TYPE>();
	HashMap<String, TYPE> it = new HashMap<String, TYPE>();
	HashMap<String, TYPE> es = new HashMap<String, TYPE>();
	HashMap<String, TYPE> nl = new HashMap<String, TYPE>();
	HashMap<String, TYPE> sv = new HashMap<String, TYPE>();
	HashMap<String, TYPE> da = new HashMap<String, TYPE>();
	HashMap<String, TYPE> fi = new HashMap<String, TYPE>();
	HashMap<String, TYPE> nb = new HashMap<String, TYPE>();
	/**
	 * Maps a two-letter code to its keyword map. A code with no entry leaves launchCommand with an
	 * empty map, so every input becomes a CALL, either as a phone number or as a vocal
	 * association.
	 */
	HashMap<String,  HashMap<String, TYPE> > languages = new HashMap<String, HashMap<String, TYPE> >();

	/**
	 * Words dropped by removeIgnoredWords, but only where they stand as whole words separated by
	 * spaces.
	 */
	HashSet<String> fr_ignored = new HashSet<String>();
	HashSet<String> en_ignored = new HashSet<String>();
	HashSet<String> pt_ignored = new HashSet<String>();
	HashSet<String> de_ignored = new HashSet<String>();
	HashSet<String> it_ignored = new HashSet<String>();
	HashSet<String> es_ignored = new HashSet<String>();
	HashSet<String> nl_ignored = new HashSet<String>();
	HashSet<String> sv_ignored = new HashSet<String>();
	HashSet<String> da_ignored = new HashSet<String>();
	HashSet<String> fi_ignored = new HashSet<String>();
	HashSet<String> nb_ignored = new HashSet<String>();
	/**
	 * Keyed by the same codes as languages; a code with no entry leaves the input text unchanged.
	 */
	HashMap<String,  HashSet<String> > languages_ignored = new HashMap<String, HashSet<String> >();

	/**
	 * Used only to read the voice recognition language setting.
	 */
	Context mContext = null;
	
	public Commands (Context context) {
		mContext = context;
		// french
		fr.put("écrire", TYPE.WRITE);
		fr.put("ecrire", TYPE.WRITE);
		fr.put("sms", TYPE.WRITE);
		fr.put("composer", TYPE.CALL);
		fr.put("compose", TYPE.CALL);
		fr.put("composé", TYPE.CALL);
		fr.put("composée", TYPE.CALL);
		fr.put("composés", TYPE.CALL);
		fr.put("composées", TYPE.CALL);
		fr.put("composez", TYPE.CALL);
		fr.put("appeler", TYPE.CALL);
		fr.put("appelez", TYPE.CALL);
		fr.put("appelle", TYPE.CALL);
		fr.put("répondeur", TYPE.VOICEMAIL);
		fr.put("raccourci", TYPE.SHORTCUT);
		fr.put("raccourcis", TYPE.SHORTCUT);
		fr.put("numéro", TYPE.SHORTCUT);
		// english
		en.put("voicemail", TYPE.VOICEMAIL);
		en.put("text", TYPE.WRITE);
		en.put("write", TYPE.WRITE);
		en.put("right", TYPE.WRITE);
		en.put("compose", TYPE.CALL);
		en.put("call", TYPE.CALL);
		en.put("number", TYPE.SHORTCUT);
		en.put("shortcut", TYPE.SHORTCUT);
		en.put("dial", TYPE.CALL);
		// portuguese
		pt.put("escrever", TYPE.WRITE);
		pt.put("escreva", TYPE.WRITE);
		pt.put("sms", TYPE.WRITE);
		pt.put("texto", TYPE.WRITE);
		pt.put("discar", TYPE.CALL);
		pt.put("digite", TYPE.CALL);
		pt.put("discando", TYPE.CALL);
		pt.put("chamar", TYPE.CALL);
		pt.put("telefonar", TYPE.CALL);
		pt.put("apelar", TYPE.CALL);
		pt.put("atendedor", TYPE.VOICEMAIL);
		pt.put("chamadas", TYPE.VOICEMAIL);
		pt.put("correio", TYPE.VOICEMAIL);
		pt.put("atalho", TYPE.SHORTCUT);
		pt.put("atalhos", TYPE.SHORTCUT);
		// dutch
		nl.put("voicemail", TYPE.VOICEMAIL); 
		nl.put("sms", TYPE.WRITE);
		nl.put("tekstbericht", TYPE.WRITE);
		nl.put("schrijven", TYPE.WRITE);
		nl.put("schrijf", TYPE.WRITE);
		nl.put("telefoontje", TYPE.CALL);
		nl.put("bel", TYPE.CALL);
		nl.put("intoetsen", TYPE.CALL);
		nl.put("bellen", TYPE.CALL);
		// spanish
		es.put("correo", TYPE.VOICEMAIL);
		es.put("mensaje", TYPE.VOICEMAIL);
		es.put("escribir", TYPE.WRITE);
		es.put("llamar", TYPE.CALL);
		// german
		de.put("anrufbeantworter", TYPE.VOICEMAIL);
		de.put("text", TYPE.WRITE);
		de.put("schreiben", TYPE.WRITE);
		de.put("anrufen", TYPE.CALL);
		de.put("rufen", TYPE.CALL);
		// italian
		it.put("segreteria", TYPE.VOICEMAIL);
		it.put("testo", TYPE.WRITE);
		it.put("chiamare", TYPE.CALL);
		it.put("telefonare", TYPE.CALL);

		//danish
		da.put("voicemail", TYPE.VOICEMAIL);
		da.put("telefonsvarer", TYPE.VOICEMAIL);
		da.put("telefonsvareren", TYPE.VOICEMAIL);
		da.put("lyt", TYPE.VOICEMAIL);
		da.put("lytte", TYPE.VOICEMAIL);
		da.put("tjek", TYPE.VOICEMAIL);
		da.put("tjekke", TYPE.VOICEMAIL);
		da.put("ring", TYPE.CALL);
		da.put("ringe", TYPE.CALL);
		da.put("indtast", TYPE.CALL);
		da.put("indtaste", TYPE.CALL);
		da.put("tast", TYPE.CALL);
		da.put("taste", TYPE.CALL);
		da.put("sms", TYPE.WRITE);
		da.put("sms-besked", TYPE.WRITE);
		da.put("besked", TYPE.WRITE);
		da.put("tekstbesked", TYPE.WRITE);
		da.put("meddelelse", TYPE.WRITE);
		da.put("skriv", TYPE.WRITE);
		da.put("skrive", TYPE.WRITE);
		da.put("send", TYPE.WRITE);
		da.put("sende", TYPE.WRITE);
		da.put("genvej", TYPE.SHORTCUT);

		//finnish
		fi.put("voicemailiin", TYPE.VOICEMAIL);
		fi.put("vastaajaan", TYPE.VOICEMAIL);
		fi.put("vastaajapalvelu", TYPE.VOICEMAIL);
		fi.put("vastaaja", TYPE.VOICEMAIL);
		fi.put("puhelinvastaaja", TYPE.VOICEMAIL);
		fi.put("puheposti", TYPE.VOICEMAIL);
		fi.put("soita", TYPE.CALL);
		fi.put("valiste", TYPE.CALL);
		fi.put("poimi", TYPE.CALL);
		fi.put("yhteys", TYPE.CALL);
		fi.put("tekstiviesti", TYPE.WRITE);
		fi.put("tekstaa", TYPE.WRITE);
		fi.put("viesti", TYPE.WRITE);
		fi.put("kirjoita", TYPE.WRITE);
		fi.put("viestitä", TYPE.WRITE);
		fi.put("sms", TYPE.WRITE);
		fi.put("lähetä", TYPE.WRITE);
		fi.put("tekstari", TYPE.WRITE);
		fi.put("oikotie", TYPE.SHORTCUT);

		//norwegian
		nb.put("talepostkasse", TYPE.VOICEMAIL);
		nb.put("talepostkassen", TYPE.VOICEMAIL);
		nb.put("talepostkassa", TYPE.VOICEMAIL);
		nb.put("telefonsvarer", TYPE.VOICEMAIL);
		nb.put("telefonsvareren", TYPE.VOICEMAIL);
		nb.put("slå", TYPE.CALL);
		nb.put("ring", TYPE.CALL);
		nb.put("ringe", TYPE.CALL);
		nb.put("telefonere", TYPE.CALL);
		nb.put("tekst", TYPE.WRITE);
		nb.put("tekste", TYPE.WRITE);
		nb.put("skriv", TYPE.WRITE);
		nb.put("melde", TYPE.WRITE);
		nb.put("melding", TYPE.WRITE);
		nb.put("meldingen", TYPE.WRITE);
		nb.put("tekstmelding", TYPE.WRITE);
		nb.put("sms", TYPE.WRITE);
		nb.put("smse", TYPE.WRITE);
		nb.put("sende", TYPE.WRITE);
		nb.put("send", TYPE.WRITE);
		nb.put("snarvei", TYPE.SHORTCUT);

		//swedish
		sv.put("röstbrevlåda", TYPE.VOICEMAIL);
		sv.put("röstbrevlådan", TYPE.VOICEMAIL);
		sv.put("telefonsvarare", TYPE.VOICEMAIL);
		sv.put("telefonsvararen", TYPE.VOICEMAIL);
		sv.put("kolla", TYPE.CALL);
		sv.put("ring", TYPE.CALL);
		sv.put("ringa", TYPE.CALL);
		sv.put("telefonera", TYPE.CALL);
		sv.put("slå", TYPE.CALL);
		sv.put("inmatning", TYPE.CALL);
		sv.put("text", TYPE.WRITE);
		sv.put("texta", TYPE.WRITE);
		sv.put("skriv", TYPE.WRITE);
		sv.put("meddela", TYPE.WRITE);
		sv.put("meddelande", TYPE.WRITE);
		sv.put("textmeddelande", TYPE.WRITE);
		sv.put("sms", TYPE.WRITE);
		sv.put("smsa", TYPE.WRITE);
		sv.put("skicka", TYPE.WRITE);
		sv.put("sänd", TYPE.WRITE);
		sv.put("mess", TYPE.WRITE);
		sv.put("genväg", TYPE.SHORTCUT);

		// Keys must match the first two characters of the language setting or of the default
		// locale; for example, the locale nb_NO gives "nb".
		languages.put("fr", fr);
		languages.put("en", en);
		languages.put("pt", pt);
		languages.put("it", it);
		languages.put("de", de);
		languages.put("es", es);
		languages.put("nl", nl);
		languages.put("sv", sv);
		languages.put("da", da);
		languages.put("fi", fi);
		languages.put("nb", nb);

		// fields to ignore for voice recognition (french)
		fr_ignored.add("le");
		fr_ignored.add("a");
		fr_ignored.add("à");
		fr_ignored.add("au");
		// fields to ignore for voice recognition (english)
		en_ignored.add("to");
		en_ignored.add("too");
		en_ignored.add("the");
		// fields to ignore for voice recognition (portuguese)
		pt_ignored.add("a");
		pt_ignored.add("à");
		pt_ignored.add("ao");
		pt_ignored.add("de");
		pt_ignored.add("voz");
		// fields to ignore for voice recognition (dutch)
		nl_ignored.add("het");
		nl_ignored.add("een");
		nl_ignored.add("naar");
		// fields to ignore for voice recognition (spanish)
		es_ignored.add("a");
		es_ignored.add("de");
		es_ignored.add("voz");
		// fields to ignore for voice recognition (german)
		de_ignored.add("an");
		// fields to ignore for voice recognition (italian)
		it_ignored.add("il");
		it_ignored.add("numero");
		// fields to ignore for voice recognition (danish)
		da_ignored.add("til");
		da_ignored.add("op");
		da_ignored.add("en");
		// fields to ignore for voice recognition (finnish)
		fi_ignored.add("ota");
		fi_ignored.add("numeroon");
		fi_ignored.add("puhelinnumeroon");
		// fields to ignore for voice recognition (norwegian)
		nb_ignored.add("opp");
		nb_ignored.add("min");
		nb_ignored.add("en");
		nb_ignored.add("til");
		nb_ignored.add("på");
		nb_ignored.add("inn");
		nb_ignored.add("nummer");
		nb_ignored.add("nummeret");
		// fields to ignore for voice recognition (swedish)
		sv_ignored.add("upp");
		sv_ignored.add("min");
		sv_ignored.add("på");
		sv_ignored.add("in");
		sv_ignored.add("nummer");
		sv_ignored.add("nummet");
		sv_ignored.add("till");
		sv_ignored.add("ett");
		languages_ignored.put("fr", fr_ignored);
		languages_ignored.put("en", en_ignored);
		languages_ignored.put("pt", pt_ignored);
		languages_ignored.put("de", de_ignored);
		languages_ignored.put("it", it_ignored);
		languages_ignored.put("es", es_ignored);
		languages_ignored.put("nl", nl_ignored);
		languages_ignored.put("sv", sv_ignored);
		languages_ignored.put("da", da_ignored);
		languages_ignored.put("fi", fi_ignored);
		languages_ignored.put("nb", nb_ignored);
	}

	/**
	 * Returns null when the first cleaned alternative has no tokens, for example when it is empty
	 * or whitespace only. Null or empty input instead gives a CALL result whose list_result is
	 * that same input.
	 */
	public ResultCommand launchCommand(ArrayList<String> arrayStr) {
		ResultCommand voiceRecognitionCommand = null;

		if(arrayStr != null && arrayStr.size() != 0) { 

			// Defaults to CALL, so an utterance without a leading command word, such as a bare
			// number, is treated as a call.
			TYPE type_command = TYPE.CALL;
			TYPE keyword_command = null;
			String str = new String("");

			// Cleaning runs before any lookup. In English, "call to 123" becomes "call 123", so
			// the number test below can succeed.
			ArrayList<String> arrayStrClean = removeIgnoredWords(arrayStr);

			// Only the first alternative decides the voicemail, shortcut and phone number results;
			// the other alternatives are used only for vocal association.
			StringTokenizer st = new StringTokenizer (arrayStrClean.get(0));
			if(st.hasMoreTokens()) {
				HashMap<String, TYPE> map_keywords = languages.get(getVoiceRecognitionLanguage());
				Log.e("doRecognition", "language="+getVoiceRecognitionLanguage());
				if(map_keywords == null)
					map_keywords = new HashMap<String, TYPE>();
				String st_str = "";
				// The scan stops at the first voicemail or shortcut word anywhere in the phrase,
				// so whichever of the two comes first wins regardless of its position.
				while (st.hasMoreElements()) {
					str = st.nextToken();
					if(map_keywords.containsKey(str)
							&& map_keywords.get(str) == TYPE.VOICEMAIL ) {
						keyword_command = TYPE.VOICEMAIL;
						break;
					}
					if(map_keywords.containsKey(str)
							&& map_keywords.get(str) == TYPE.SHORTCUT ) {
						keyword_command = TYPE.SHORTCUT;
						break;
					}
				}
				// Voicemail returns at once with only type set, and the leading command word is
				// ignored.
				if(keyword_command == TYPE.VOICEMAIL) {
					Log.e("COMMAND", "voicemail");					
					return new ResultCommand(keyword_command);
				}

				// Starts a new tokenizer because the scan above consumed tokens. Only the first
				// word can change type_command; a command word later in the phrase has no effect
				// on it.
				st = new StringTokenizer (arrayStrClean.get(0));
				st_str = st.nextToken();
				if(map_keywords.containsKey(st_str))
					type_command = map_keywords.get(st_str);
				//regular command
				// if a shortcut keyword was found
				if(keyword_command == TYPE.SHORTCUT) {
					// If the first word was itself the shortcut keyword, the tokenizer is already
					// past it. Otherwise this skips forward to the shortcut word, so only what
					// follows it becomes the number. For example, "call shortcut 3" gives CALL
					// from "call", skips to "shortcut", builds arg3 "3 ", and returns CALL,
					// SHORTCUT, 3.
					if(keyword_command != type_command) {
						while (st.hasMoreElements()) {
							st_str = st.nextToken();
							if(map_keywords.containsKey(st_str)
									&& map_keywords.get(st_str) == TYPE.SHORTCUT ) {
								break;
							}
						}
					}
					String arg3 = "";
					while (st.hasMoreElements()) {
						st_str = st.nextToken();
						arg3 += st_str + " ";
					}
					// Everything after the shortcut word must be digits and spaces, otherwise the
					// number is -1. "shortcut 12" gives 12, and "shortcut" alone gives -1. Digits
					// split by a space such as "1 2", or too many digits for an int, make parseInt
					// throw, and the catch then gives -1 as well.
					try {
						if(arg3.trim().equals("") || 
								countNumber(arg3.trim()) != arg3.trim().length())
							arg3 = "-1";
						Log.e("COMMAND", "arg2=raccourci arg3="+arg3.trim()+" length="+arg3.trim().length()+" countNumber="+countNumber(arg3.trim()));
						return new ResultCommand(type_command, keyword_command, Integer.parseInt(arg3.trim()));
					}catch (Throwable t){
						return new ResultCommand(type_command, keyword_command, -1);
					}
				}
				// if the rest is a phone number
				String arg2 = "";
				// When the shortcut branch did not run, st_str still holds the first word. That
				// word becomes part of the number only if it is not a keyword, so for "call 06
				// 12", arg2 starts empty and ends as "06 12 ".
				if(!map_keywords.containsKey(st_str))
					arg2 = st_str;
				while (st.hasMoreElements()) {
					st_str = st.nextToken();
					arg2 += st_str + " ";
				}
				// A phone number is accepted only when the trimmed text is non-empty and made of
				// digits and spaces; the spaces are kept in phone_number. "call 06 12" returns
				// CALL with "06 12", while "call John" falls through to vocal association.
				if(!arg2.trim().equals("")
						&& countNumber(arg2.trim()) == arg2.trim().length()) {
					try {
						Log.e("COMMAND", "arg2="+arg2.trim());
						return new ResultCommand(type_command, arg2.trim());
					}catch (Throwable t){

					}
				}

				//vocal recognition command
				Log.e("COMMAND", "vocal association");
				// For each cleaned alternative, drops every word up to and including the first
				// call or write keyword, and keeps the rest trimmed and lowercased. "call John
				// Smith" yields "john smith". An alternative without a command word is kept whole.
				// An alternative holding only the command word adds nothing.
				ArrayList<String> listWithoutCmd = new ArrayList<String>();
				String arg2VoiceOutput = "";
				for(int i=0; i < arrayStrClean.size(); i++) {
					StringTokenizer stListClean = new StringTokenizer (arrayStrClean.get(i));
					String vocalRecognition_command_mode = "";
					String stListCleanStr;
					boolean keywordCommand = false;
					while (stListClean.hasMoreElements()) {
						stListCleanStr = stListClean.nextToken();
						vocalRecognition_command_mode += stListCleanStr + " ";
						if(!keywordCommand && map_keywords.containsKey(stListCleanStr)
								&& (map_keywords.get(stListCleanStr) == TYPE.CALL || 
								map_keywords.get(stListCleanStr) == TYPE.WRITE)) {
							keywordCommand = true;
							// Clearing the text here also discards words spoken before the command
							// word. Later command words are kept, because keywordCommand is
							// already true.
							vocalRecognition_command_mode = "";
						}
					}
					if(!vocalRecognition_command_mode.equals(""))
						listWithoutCmd.add(vocalRecognition_command_mode.trim().toLowerCase());
					// This value is only used for logging.
					arg2VoiceOutput = vocalRecognition_command_mode.trim();
					Log.e("COMMAND", "vocalrecognition="+arg2VoiceOutput);
				}

				// The type read from the first alternative applies to the whole list; for example,
				// a leading "text" gives WRITE.
				return new ResultCommand(type_command, listWithoutCmd);
			}
		}
		else {
			// empty input
			voiceRecognitionCommand = new ResultCommand(TYPE.CALL, arrayStr);
		}

		return voiceRecognitionCommand;
	}

	/**
	 * Counts the characters that are ASCII digits 0 to 9 (codes 48 to 57) or plain spaces. Callers
	 * compare the count with the string length, so equality means the string holds only digits and
	 * spaces. "06 12" gives 5 of 5. "06a" gives 2 of 3. An empty string gives 0, which is why
	 * callers test for empty text separately.
	 */
	public int countNumber(String str) {
		int cpt = 0;
		char[] tab_str = str.toCharArray();
		for(int i=0; i<tab_str.length; i++) {
			int ascii = (int)(tab_str[i]);
			if((ascii >= 48 && ascii <= 57 )
					|| tab_str[i] == ' ')
				cpt++;
		}
		return cpt;
	}

	/**
	 * Returns a new list with the same size and order. Each entry loses every ignored word found
	 * at the start, at the end or between single spaces. In English, "call the doctor" becomes
	 * "call doctor". Stripping at the start or end leaves a leading or trailing space, which later
	 * code removes by tokenizing or trimming. If the language has no set, the input list object
	 * itself is returned.
	 */
	private ArrayList<String> removeIgnoredWords(ArrayList<String> results) {
		ArrayList<String> resultsClean = new ArrayList<String>();

		HashSet<String> ignoredWords = languages_ignored.get(getVoiceRecognitionLanguage());
		if(ignoredWords != null) {
			Iterator<String> iteWords = null;

			// remove ignored words
			for(String result : results) {
				String resultClean = result;
 				iteWords = ignoredWords.iterator();
 				while(iteWords.hasNext()) {
					String word = iteWords.next();
					if(resultClean.startsWith(word+" "))
						resultClean = resultClean.substring(word.length());
					if(resultClean.endsWith(" "+word))
						resultClean = resultClean.substring(0, resultClean.length() - word.length());
					// Replaces every interior occurrence. Because the match needs a space on both
					// sides, a word that merely contains an ignored word, such as "theater", is
					// left alone.
					resultClean = resultClean.replace(" " + word + " ", " ");
				}
				resultsClean.add(resultClean);
			}
		} else {
			resultsClean = results;
		}

		return resultsClean;
	}
	/**
	 * Uses the stored setting from ParametersInstance, or the default locale string such as
	 * "fr_FR" when the setting is empty, and keeps its first two characters, giving "fr". It is
	 * evaluated on every call, so a change to the setting applies to the next launchCommand.
	 */
	private String getVoiceRecognitionLanguage() {
		String voiceRecoLang = ParametersInstance.VOICE_RECOGNITION_LANGUAGE(mContext);
		if (voiceRecoLang.length() == 0)
			voiceRecoLang = Locale.getDefault().toString();
		if (voiceRecoLang.length() > 2)
			voiceRecoLang = voiceRecoLang.substring(0,2);		
		return voiceRecoLang;
	}

}
