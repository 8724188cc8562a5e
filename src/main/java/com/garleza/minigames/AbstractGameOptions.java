/*
 * Base for a game's option set: subclasses supply validity, a preference key string, labels and
 * online ids. Equality compares only the key strings, so options of any two subclasses are equal
 * when their strings match.
 */
package com.garleza.minigames;

import android.content.Context;

public abstract class AbstractGameOptions {

	public abstract boolean isValidGameOptions();
	
	protected abstract String toPreferenceAttributeString();
	
	public abstract String buildTitleLabel(Context context);
	
	public abstract String getOnlineGameId();
	
	public abstract String buildOnlineGameOptionsId();
	
	@Override
	public boolean equals(Object o) {
		boolean equals = false;
		if (o != null) {
			if (o instanceof AbstractGameOptions) {
				AbstractGameOptions otherGameOptions = (AbstractGameOptions) o;
				equals = toPreferenceAttributeString().equals(otherGameOptions.toPreferenceAttributeString());
			}
		}
		return equals;
	}
	
}
