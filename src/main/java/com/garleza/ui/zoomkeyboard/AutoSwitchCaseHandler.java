/*
 * Decides whether the keyboard's shift state should turn upper, turn lower or stay as it is, from
 * the text typed so far and a CapitalizeRule. Fixed rule types map straight to a result. A custom
 * rule finds the last trigger character in the text and matches the tail from there against a
 * regex built from the trigger characters. Compiled patterns are cached per trigger string in a
 * plain map with no locking.
 */
package com.garleza.ui.zoomkeyboard;

import java.util.HashMap;
import java.util.regex.Pattern;

public class AutoSwitchCaseHandler
{
	public AutoSwitchCaseHandler()
	{	
		autoSwitchCaseCharsToPatternMap = new HashMap<String,Pattern>();
	}
	
	/**
	 * Carries the shift value to apply: true for upper, false for lower, null to leave the state
	 * unchanged.
	 */
	public enum Result
	{
		DoNothing(null),
		SwitchUpper(true),
		SwitchLower(false);

		private Boolean shiftValue = null;

		// -----------------------------------------------------------------
		Result (Boolean shiftValue)
		{
			this.shiftValue = shiftValue;
		}

		// -----------------------------------------------------------------
		public Boolean getShiftValue ()
		{
			return shiftValue;
		}
	}

	public CapitalizeRule getCapitalizeRule ()
	{
		return this.capitalizeRule;
	}

	public void setCapitalizeRule (CapitalizeRule rule)
	{
		capitalizeRule = rule;
	}

	public Result getAutoSwitchCaseResult(String currentText)
	{
		Result result = Result.DoNothing;
		
		// Without a rule the result stays DoNothing.
		if (getCapitalizeRule() != null)
		{
			switch (getCapitalizeRule().capitalizeRuleType)
			{
				case NONE:
					result = Result.DoNothing;
					break;
				case ALWAYS_LOWER:
					result = Result.SwitchLower;
					break;
				case ALWAYS_UPPER:
					result = Result.SwitchUpper;
					break;
				default:
				
					// A custom rule with null or empty trigger characters also leaves DoNothing.
					if ( getCapitalizeRule().getAutoSwitchToUpperChars() != null && !getCapitalizeRule().getAutoSwitchToUpperChars().isEmpty())
					{
						String autoSwitchChars = getCapitalizeRule().getAutoSwitchToUpperChars();
			
						// With no trigger found, lastIndex stays 0 and the whole text is tested.
						int lastIndex = 0;
			
						for (int charID = 0, charCount = autoSwitchChars.length(); charID < charCount; ++charID)
						{
							char autoSwitchChar = autoSwitchChars.charAt(charID);
			
							// currentText must be non-null here; the fixed rule types never read
							// it.
							int lastIndexFound = currentText.lastIndexOf(autoSwitchChar);
			
							if (lastIndexFound > lastIndex)
							{
								lastIndex = lastIndexFound;
							}
						}
						
						String subText = currentText.substring(lastIndex, currentText.length());
						
						// The tail is empty only when the text is empty, since a found index
						// always lies inside the text; empty input switches to upper.
						if ( subText.isEmpty() )
						{
							result = Result.SwitchUpper;
						}
						else
						{
							Pattern pattern = getAutoSwitchCasePattern(autoSwitchChars);
							
							// With triggers "!?", text "Wow! " gives tail "! ", which matches, so
							// upper; "Wow! a" gives "! a", which fails, so lower.
							result = pattern.matcher(currentText.substring(lastIndex, currentText.length())).matches() ? Result.SwitchUpper : Result.SwitchLower;
						}
					}
					break;
			}
		}

		return result;
	}
	
	protected Pattern getAutoSwitchCasePattern(String autoSwitchCaseChars) 
	{
		Pattern result = null;
		
		if (autoSwitchCaseChars != null)
		{
			// Reuses a pattern compiled earlier for the same trigger string.
			result = autoSwitchCaseCharsToPatternMap.get(autoSwitchCaseChars);
		
			if (result == null)
			{
				result = toPattern(autoSwitchCaseChars);
				autoSwitchCaseCharsToPatternMap.put(autoSwitchCaseChars, result);
			}
		}
		
		return result;
	}
	
	private static Pattern toPattern(String autoSwitchCaseChars)
	{
		Pattern result = null; 
		
		if ( autoSwitchCaseChars != null && !autoSwitchCaseChars.isEmpty() )
		{
			// For triggers " .!?…\n" and text "ab ", the tail " " matches the whitespace branch,
			// so upper; for "ab cd" the tail " cd" matches neither branch, so lower.
			if (WHITESPACE_DETECTOR_PATTERN.matcher(autoSwitchCaseChars).find()) // Do we have a whitespace character among switch chars ?
			{
				/*
				 * A Whitespace character switch requires a special regex that separate whitespace chars and non whitespace chars
				 * autoSwitchCaseChars = " .!?" => "(([^.!?]*[.!?]+\\s+)+|([^ ]*[ ]+)+)" 
				 */
				
				String noWhiteSpacesString = "";
				String whiteSpacesString = "";
				
				for (int charID = 0, charCount = autoSwitchCaseChars.length(); charID < charCount; ++charID)
				{
					char autoSwitchChar = autoSwitchCaseChars.charAt(charID);
					
					if (Character.isWhitespace(autoSwitchChar))
					{
						// Collects the whitespace triggers, such as the space and newline, for the
						// second alternative of the regex.
						whiteSpacesString += autoSwitchChar;
					}
					else
					{
						noWhiteSpacesString += autoSwitchChar;
					}
				}
								
				String regex = "(([^" + noWhiteSpacesString + "]*[" + noWhiteSpacesString + "]+\\s+)+|([^" + whiteSpacesString + "]*[" + whiteSpacesString + "]+)+)";
				
				result = Pattern.compile(regex);
			}
			else
			{
				/*
				 * Without whitespace among switch chars, the text must consist of groups ending
				 * with switch chars followed by at least one whitespace
				 * autoSwitchCaseChars = "!?" => "([^!?]*[!?]+([^!?]*[!?]+)*\\s+)+"
				 */
				
				result = Pattern.compile("([^" + autoSwitchCaseChars + "]*[" + autoSwitchCaseChars + "]+([^" + autoSwitchCaseChars + "]*[" + autoSwitchCaseChars + "]+)*\\s+)+");
			}
		}
		
		return result;
	}
	
	private static final Pattern WHITESPACE_DETECTOR_PATTERN = Pattern.compile("\\s");

	protected CapitalizeRule capitalizeRule = null;
	private HashMap<String, Pattern> autoSwitchCaseCharsToPatternMap = null;
}
