package com.garleza.browser.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.view.accessibility.AccessibilityNodeInfo;

import com.garleza.browser.R;
import com.garleza.utilities.Debug;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Classifies the descriptive texts reported for a node and builds the text to speak from them.
 */
public class AccessibilityUtilities
{
	private static final Pattern PATTERN_HEADER_LEVEL = Pattern.compile("heading\\slevel\\s([0-9]+)");
	private static final Pattern PATTERN_ITEM = Pattern.compile("[0-9]+\\sitem(s?)");
	private static final Pattern PATTERN_COLUMN = Pattern.compile("Column\\s[0-9]+");

	/*
	 * Types : 1 link, 2 edit text, 3 to 8 titles of level 1 to 6, 9 select, 10 button, 11 check button,
	 * 123456 ignored, Integer.MAX_VALUE real text
	 */
	private static int getType(String text)
	{
		// Comparisons are exact and case-sensitive. A null text that matches no literal throws in
		// the matcher, so texts must not hold null.
		if("link".equals(text)) return 1;
		else if("entry".equals(text) || "password text".equals(text))
		{
			return 2;
		}
		else if("button".equals(text))
		{
			return 10;
		}
		else if("check button".equals(text))
		{
			return 11;
		}
		else if("combo box".equals(text))
		{
			return 9;
		}
		else
		{
			Matcher matcher = PATTERN_HEADER_LEVEL.matcher(text);
			if(matcher.matches())
			{
				try
				{
					// The digits can exceed the int range, for example "heading level
					// 99999999999". parseInt then throws and the catch below marks the text
					// ignored.
					int level = Integer.parseInt(matcher.group(1));
					switch(level)
					{
						case 1: return 3;
						case 2: return 4;
						case 3: return 5;
						case 4: return 6;
						case 5: return 7;
						case 6: return 8;
						// Level 0 and levels above 6 are ignored.
						default:
							Debug.printWarning("Header level ", level, " is ignored !");
							return 123456;
					}
				}
				catch(Exception e)
				{
					Debug.printException(e, "Issue while parsing level : ", matcher.group(1), " in ", text);
					return 123456;
				}
			}
			else
			{
				if("header".equals(text) ||
						"banner".equals(text) ||
						"First item".equals(text) ||
						"Last item".equals(text) ||
						"list".equals(text) ||
						"visited".equals(text) ||
						"graphic".equals(text) ||
						"navigation".equals(text) ||
						"main".equals(text) ||
						"collapsed".equals(text) ||
						"has pop up".equals(text) ||
						"diagram".equals(text) ||
						"label".equals(text) ||
						"readonly".equals(text) ||
						"search".equals(text) ||
						PATTERN_ITEM.matcher(text).matches())
				{
					// 123456 marks descriptive words that are neither a type nor real text. It is
					// above every type, so min keeps any real type, but it stays below
					// Integer.MAX_VALUE.
					return 123456;
				}
				else return Integer.MAX_VALUE;
			}
		}
	}
	
	/**
	 * Returns the first non empty text which is not a type description
	 * @param texts The list of texts available
	 * @return the first real text found, or an empty string
	 */
	public static String obtainFirstText(String[] texts)
	{
		String firstText = "";
		for(final String text : texts)
		{
			// Since firstText starts empty, the length test only rejects empty texts. The break
			// keeps the first match, not the longest. Example: {"link", "", "Home", "About"} gives
			// "Home".
			if(getType(text) == Integer.MAX_VALUE && text.length() > firstText.length())
			{
				firstText = text;
				break;
			}
		}
		return firstText;
	}
	
	/**
	 * Returns the content description of the node, or else all the real texts joined
	 * @param nodeInfo The current node info
	 * @param texts The list of texts available
	 * @return the extracted text, or an empty string
	 */
	public static String computeExtractedText(AccessibilityNodeInfo nodeInfo, String[] texts)
	{
		String extractedText = null;
		
		/* Content description is always the best */
		CharSequence data = nodeInfo.getContentDescription();
		if(data != null && data.length() > 0) 
		{
			// A description of only spaces trims to empty and falls back to the children texts.
			extractedText = data.toString().trim();
		}
		
		/* If not available, extract text from all children */
		if(extractedText == null || extractedText.length() == 0)
		{
			StringBuilder builder = new StringBuilder();
			for(final String text : texts)
			{
				if(getType(text) == Integer.MAX_VALUE)
				{
					builder.append(text);
					builder.append(' ');
				}
			}
			// Type words are dropped. Example: {"link", "Home", "page"} gives "Home page".
			extractedText = builder.toString().trim();
		}
		
		if(extractedText == null || extractedText.length() == 0) extractedText = "";

		return extractedText;
	}

	public static String computeTextToSpeak(Context context, 
			AccessibilityNodeInfo nodeInfo, 
			String[] texts, 
			boolean shouldComeFirst)
	{
		Resources resources = context.getResources();
		String textToSpeak = null;

		/* Content description is always the best */
		CharSequence data = nodeInfo.getContentDescription();
		if(data != null && data.length() > 0) 
		{
			textToSpeak = data.toString().trim();
		}

		/* Particular case : if the first real text after the first one is a column, the first text is the title of the table */
		int firstType = Integer.MAX_VALUE;
		// When the first real text after index 0 is "Column N", texts[0] becomes the text to
		// speak, even over a content description. Example: {"Prices", "list", "Column 1"} gives
		// "Prices".
		int count = texts.length;
		if(count > 1)
		{
			int start = 1;
			while(start < count && getType(texts[start]) != Integer.MAX_VALUE)
			{
				start++;
			}
			if(start < count)
			{
				Matcher matcher = PATTERN_COLUMN.matcher(texts[start]);

				if(matcher.matches())
				{
					textToSpeak = texts[0];
				}
			}
		}
		
		/* If not available, extract text from all children */
		if(textToSpeak == null || textToSpeak.length() == 0)
		{
			StringBuilder builder = new StringBuilder();
			for(final String text : texts)
			{
				int type = getType(text);
				if(type == Integer.MAX_VALUE)
				{
					builder.append(text);
					builder.append(' ');
				}
				else firstType = Math.min(type, firstType);
			}
			textToSpeak = builder.toString().trim();
		}
		
		/* If still not available, send a generic message */
		if(textToSpeak == null || textToSpeak.length() == 0)
		{
			textToSpeak = resources.getString(R.string.garlezaElementEmptyDescription);
		}
		
		// firstType is only collected when the children texts were joined. Otherwise it is
		// computed here over all texts.
		if(firstType == Integer.MAX_VALUE) 
		{
			for(final String text : texts) firstType = Math.min(firstType, getType(text));
		}
		
		String prefixOrSuffix = null;
		// The smallest type wins, so {"button", "link"} is spoken as a link. Ignored and real
		// texts fall to default and get no label.
		switch(firstType)
		{
		case 1 : prefixOrSuffix = resources.getString(R.string.garlezaElementTypeLink); break;
		case 2 : prefixOrSuffix = resources.getString(R.string.garlezaElementTypeEditText); break;
		case 3 : prefixOrSuffix = resources.getString(R.string.garlezaElementTypeTitle, 1); break;
		case 4 : prefixOrSuffix = resources.getString(R.string.garlezaElementTypeTitle, 2); break;
		case 5 : prefixOrSuffix = resources.getString(R.string.garlezaElementTypeTitle, 3); break;
		case 6 : prefixOrSuffix = resources.getString(R.string.garlezaElementTypeTitle, 4); break;
		case 7 : prefixOrSuffix = resources.getString(R.string.garlezaElementTypeTitle, 5); break;
		case 8 : prefixOrSuffix = resources.getString(R.string.garlezaElementTypeTitle, 6); break;
		case 9 : prefixOrSuffix = resources.getString(R.string.garlezaElementTypeSelect); break;
		case 10 : prefixOrSuffix = resources.getString(R.string.garlezaElementTypeButton); break;
		case 11 : 
			if(nodeInfo.isChecked()) prefixOrSuffix = Debug.createMessage(resources.getString(R.string.garlezaElementTypeButton), ", ", resources.getString(R.string.garlezaChecked));
			else prefixOrSuffix = Debug.createMessage(resources.getString(R.string.garlezaElementTypeButton), ", ", resources.getString(R.string.garlezaUnchecked));
		break;
		default : return textToSpeak;
		}

		// The type label goes before the text when shouldComeFirst is set, otherwise after it.
		if(shouldComeFirst) textToSpeak = Debug.createMessage(prefixOrSuffix, ", ", textToSpeak);
		else textToSpeak = Debug.createMessage(textToSpeak, ", ", prefixOrSuffix);
		
		return textToSpeak;
	}
	
	public static int getType(AccessibilityNodeInfo nodeInfo, String[] texts)
	{
		// Null texts count as real text. nodeInfo is not used.
		if(texts == null) return Integer.MAX_VALUE;
		int type = Integer.MAX_VALUE;
		
		for(String text : texts) type = Math.min(type, getType(text));

		return type;
	}
	
	/**
	 * Simple test to check if this node is an edit text node
	 * @param nodeInfo The current node info
	 * @param texts The list of texts available
	 * @return true or false according to the current node info
	 */
	public static boolean isEditText(AccessibilityNodeInfo nodeInfo, String[] texts)
	{
		// A link description hides an edit text, because min picks 1. Example: {"link", "entry"}
		// is not an edit text.
		return (getType(nodeInfo, texts) == 2);
	}
}
