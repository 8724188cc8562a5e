/*
 * Describes when text should be capitalized: either a fixed type (none, always lower, always
 * upper) or a custom set of trigger characters after which AutoSwitchCaseHandler switches to upper
 * case. The preset constants are shared mutable instances, so calling the setter on one changes it
 * for all its users.
 */
package com.garleza.ui.zoomkeyboard;

public class CapitalizeRule
{
	public static CapitalizeRule NONE = new CapitalizeRule(CapitalizeRuleType.NONE);
	public static CapitalizeRule ALWAYS_LOWER = new CapitalizeRule(CapitalizeRuleType.ALWAYS_LOWER);
	public static CapitalizeRule ALWAYS_UPPER = new CapitalizeRule(CapitalizeRuleType.ALWAYS_UPPER);
	/**
	 * The sentence rule triggers after end punctuation or a newline; the word rule also triggers
	 * after a space.
	 */
	public static CapitalizeRule EACH_SENTENCES = new CapitalizeRule(".!?…\n");
	public static CapitalizeRule EACH_WORDS = new CapitalizeRule(" .!?…\n");
	
	protected enum CapitalizeRuleType
	{
		NONE,
		ALWAYS_LOWER,
		ALWAYS_UPPER,
		CUSTOM;
	}
	
	public CapitalizeRule(String autoSwitchToUpperChars)
	{
		setAutoSwitchToUpperChars(autoSwitchToUpperChars);
	}
	
	private CapitalizeRule(CapitalizeRuleType ruleType)
	{
		this.capitalizeRuleType = ruleType;
	}
	
	public String getAutoSwitchToUpperChars ()
	{
		return autoSwitchToUpperChars;
	}

	public void setAutoSwitchToUpperChars (String autoSwitchToUpperChars)
	{
		this.autoSwitchToUpperChars = autoSwitchToUpperChars;
		
		// Null characters make the rule NONE; any non-null string, even an empty one, makes it
		// CUSTOM.
		this.capitalizeRuleType = this.autoSwitchToUpperChars == null ? CapitalizeRuleType.NONE : CapitalizeRuleType.CUSTOM; 
	}
	
	/**
	 * Overwritten by either constructor.
	 */
	protected CapitalizeRuleType capitalizeRuleType = CapitalizeRuleType.CUSTOM;
	protected String autoSwitchToUpperChars = null;
}
