/*
 * Pairs a neutral and a highlight KeyTheme and applies them to a TextView as state-dependent text
 * colour and background. The highlight theme is used while the view is selected or pressed, and
 * the neutral theme is used otherwise.
 */
package com.garleza.ui.zoomkeyboard;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

public final class KeyThemeStateList {
	protected KeyTheme neutral = null;
	protected KeyTheme highlight = null;

	public KeyThemeStateList() {
		neutral = new KeyTheme();
		highlight = new KeyTheme();
	}

	/**
	 * With a null argument both themes stay null.
	 */
	public KeyThemeStateList(KeyThemeStateList keyThemeStateList) {
		if (keyThemeStateList != null) {
			neutral = new KeyTheme(keyThemeStateList.getNeutralKeyTheme());
			highlight = new KeyTheme(keyThemeStateList.getHighlightKeyTheme());
		}
	}

	public KeyTheme getNeutralKeyTheme() {
		return neutral;
	}

	public KeyTheme getHighlightKeyTheme() {
		return highlight;
	}

	/**
	 * ColorStateList uses the first spec that matches the view's state, so the selected and
	 * pressed entries come first. Unset text colours come out as 0.
	 */
	public ColorStateList getTextColor() {
		return new ColorStateList(new int[][] {
				new int[] {android.R.attr.state_selected},
				new int[] {android.R.attr.state_pressed},
				new int[] {}
		}, new int[] {
				highlight.getTextColor(),
				highlight.getTextColor(),
				neutral.getTextColor()
		});
	}

	public KeyTheme getKeyTheme(boolean isHighlight) {
		return isHighlight ? getHighlightKeyTheme() : getNeutralKeyTheme();
	}

	public void fillMissingProperties(KeyThemeStateList sourceKeyTheme) {
		getNeutralKeyTheme().fillMissingProperties(sourceKeyTheme.getNeutralKeyTheme());
		getHighlightKeyTheme().fillMissingProperties(sourceKeyTheme.getHighlightKeyTheme());
	}

	public Drawable buildDrawable() {
		StateListDrawable stateListDrawable = new StateListDrawable();
		Drawable neutralDrawable = neutral.buildDrawable();
		Drawable highlightDrawable = highlight.buildDrawable();
		stateListDrawable.addState(new int[] {android.R.attr.state_selected}, highlightDrawable);
		stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, highlightDrawable);
		// The empty state spec matches every state, so it must be added last as the fallback.
		// Added earlier, it would hide the highlight entries.
		stateListDrawable.addState(new int[] {}, neutralDrawable);
		return stateListDrawable;
	}

	/**
	 * Builds a new ColorStateList and a new drawable on each call, so every TextView gets its own
	 * background instance.
	 */
	public void applyTheme(TextView textView) {
		textView.setTextColor(getTextColor());
		textView.setBackground(buildDrawable());
	}
}
