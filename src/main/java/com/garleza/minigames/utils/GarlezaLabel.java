package com.garleza.minigames.utils;

/**
 * 
 * A basic label with a display version and optionally another version for read purpose.
 * 
 *
 */
public class GarlezaLabel {
	
	/**
	 * A basic list of predefined labels.
	 */
	public enum Predefined {
		/**
		 * A space as display label, a space as read label.
		 */
		SpaceSeparator(" ", " "),
		/**
		 * A space before and after the colon as display label, a space only as read label.
		 */
		ExtraSeparator(" : ", " "),
		/**
		 * A dash before and after as display label, a fullstop as read label.
		 */
		DashDot(" - ", ". "),
		/**
		 * A dash before and after as display label, a comma as read label.
		 */
		DashComma(" - ", ", ");
		
		
		/**
		 * The label to display.
		 */
		private String displayLabel = null;
		
		/**
		 * The label to read.
		 */
		private String readLabel = null;
		
		/**
		 * Basic constructor.
		 * @param displayLabel
		 * @param readLabel
		 */
		Predefined(String displayLabel, String readLabel) {
			this.displayLabel = displayLabel;
			this.readLabel = readLabel;
		}
		
		/**
		 * Build a GarlezaLabel and return it.
		 * @return A new fresh {@link GarlezaLabel} corresponding to this.
		 */
		public GarlezaLabel buildLabel() {
			return new GarlezaLabel(this.displayLabel, this.readLabel);
		}
	}
	
	/**
	 * The label to display.
	 */
	protected String displayLabel = null;
	
	/**
	 * The label to read aloud.
	 */
	protected String readLabel = null;
	
	/**
	 * Constructor, with optional read-aloud label.
	 * @param displayLabel The label for display purpose.
	 * @param readLabel The optional label for read-aloud purpose. 
	 */
	public GarlezaLabel(String displayLabel, String readLabel) {
		this.displayLabel = displayLabel;
		this.readLabel = readLabel;
	}
	
	/**
	 * Constructor without read-aloud label.
	 * @param displayLabel The label for display purpose.
	 */
	public GarlezaLabel(String displayLabel) {
		this(displayLabel, null);
	}
	
	/**
	 * Copy constructor.
	 * @param otherLabel The {@link GarlezaLabel} to copy.
	 */
	public GarlezaLabel(GarlezaLabel otherLabel) {
		// Raw fields are copied, so a null read label stays null rather than becoming the display
		// text.
		this(otherLabel.displayLabel, otherLabel.readLabel);
	}
	
	/**
	 * Return the label for display.
	 * @return The display label.
	 */
	public String getDisplayLabel() {
		return this.displayLabel;
	}

	/**
	 * Return the label for read-aloud purpose.
	 * @return The label to read out loud.
	 */
	public String getReadLabel() {
		// A null read label falls back to the display label, so both read the same.
		return (this.readLabel!=null)? this.readLabel : getDisplayLabel();
	}
	
	/**
	 * Append the specified string to both display and read-aloud label. It's supposed to be some words that are readable.
	 * @param string The string to append.
	 * @return The label with the string appended to it.
	 */
	public GarlezaLabel append(String string) {
		this.displayLabel += string;
		// A null read label stays null, so it keeps mirroring the display label.
		if (this.readLabel!=null) this.readLabel += string;
		return this;
	}
	
	/**
	 * Append specified labels to this.
	 * @param displayLabel The label to append.
	 * @param readLabel The label to append (may be null if the same as displayed one).
	 * @return This label appended with the specified ones.
	 */
	public GarlezaLabel append(String displayLabel, String readLabel) {
		// When both read labels are null, the read label stays null and keeps following the
		// display label.
		if (this.readLabel!=null && readLabel != null) {
			this.readLabel = this.readLabel + readLabel;
		} else if (this.readLabel !=null && readLabel == null) {
			this.readLabel = this.readLabel + displayLabel;
		} else if (this.readLabel == null && readLabel != null) {
			// This must run before the display label grows: display "A" with append("-", ". ")
			// gives read "A. " and display "A-".
			this.readLabel = this.displayLabel + readLabel;
		}
		this.displayLabel += displayLabel;
		return this;
	}
	
	/**
	 * Append specified {@link GarlezaLabel} to this.
	 * @param otherLabel The label to append.
	 * @return This label appended with the specified one.
	 */
	public GarlezaLabel append(GarlezaLabel otherLabel) {
		// The raw read field is passed, so a null read label keeps its mirror-the-display meaning.
		return append(otherLabel.displayLabel, otherLabel.readLabel);
	}
	
	//////////////////////////////////////////////////////////////////////
	//// Object interface
	//////////////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The raw read field is printed, so a label without its own read text shows null.
		return "GarlezaLabel : '"+ getDisplayLabel() + "' ['"+readLabel+"']";
	}
	
}
