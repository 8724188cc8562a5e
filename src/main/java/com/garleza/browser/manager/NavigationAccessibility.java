/*
 * Enumerates navigation modes over page elements. Each constant pairs an optional rule string,
 * which createBundle packs into a Bundle under "rule", with a spoken label built from string
 * resources; nextNavigationAccessibility steps between the header constants.
 */
package com.garleza.browser.manager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.garleza.browser.R;

public enum NavigationAccessibility {

	ALL(null),
	BUTTON("Button"),
	EDIT_TEXT("Entry"),
	FORM("FormElement"),
	HEADER_1("HeadLevel1"),
	HEADER_2("HeadLevel2"),
	HEADER_3("HeadLevel3"),
	HEADERS("HeadLevels"),
	LINK("Link"),
	PARAGRAPH("Paragraph"),
	SEARCH("");

	private final String rule;

	private NavigationAccessibility(String rule) {
		this.rule = rule;
	}

	public Bundle createBundle() {
		Bundle bundle;

		// Only a null rule skips the bundle, so ALL alone yields null, while SEARCH still gets a
		// bundle.
		if (this.rule == null) {
			bundle = null;
		} else {
			bundle = new Bundle();
			bundle.putString("rule", this.rule);
		}

		return bundle;
	}

	public String getTextToSpeak(Context context) {
		final Resources resources = context.getResources();

		String type = this.getTextToSpeakShort(context);

		// The short label is inserted into the garlezaNavigateBy format string.
		return resources.getString(R.string.garlezaNavigateBy, type);
	}

	public String getTextToSpeakShort(Context context) {
		final Resources resources = context.getResources();
		final String text;

		// Every constant has a case, so default is reached only by a constant added without one;
		// the three header levels share one format string filled with 1, 2 or 3.
		switch (this) {
			case ALL:
				text = resources.getString(R.string.garlezaNavigateAllElements);
			break;
			case EDIT_TEXT:
				text = resources.getString(R.string.garlezaNavigateByEditText);
			break;
			case FORM:
				text = resources.getString(R.string.garlezaNavigateByForms);
			break;
			case HEADER_1:
				text = resources.getString(R.string.garlezaNavigateByTitleLevel, 1);
			break;
			case HEADER_2:
				text = resources.getString(R.string.garlezaNavigateByTitleLevel, 2);
			break;
			case HEADER_3:
				text = resources.getString(R.string.garlezaNavigateByTitleLevel, 3);
			break;
			case HEADERS:
				text = resources.getString(R.string.garlezaNavigateByAllTitle);
			break;
			case LINK:
				text = resources.getString(R.string.garlezaNavigateByLinks);
			break;
			case PARAGRAPH:
				text = resources.getString(R.string.garlezaNavigateByParagraphs);
			break;
			case SEARCH:
				text = resources.getString(R.string.garlezaNavigateBySearch);
			break;
			case BUTTON:
				text = resources.getString(R.string.garlezaNavigateByButton);
			break;
			default:
				text = "";
		}

		return text;
	}

	/**
	 * Cycles through the header levels; other values return themselves.
	 */
	public NavigationAccessibility nextNavigationAccessibility() {
		NavigationAccessibility navigationAccessibility;

		// E.g. calling this four times starting from HEADER_2 gives HEADER_3, HEADERS, HEADER_1
		// and then HEADER_2.
		switch (this) {
			case HEADER_1:
				navigationAccessibility = NavigationAccessibility.HEADER_2;
			break;
			case HEADER_2:
				navigationAccessibility = NavigationAccessibility.HEADER_3;
			break;
			case HEADER_3:
				navigationAccessibility = NavigationAccessibility.HEADERS;
			break;
			case HEADERS:
				navigationAccessibility = NavigationAccessibility.HEADER_1;
			break;
			default:
				navigationAccessibility = this;
			break;
		}

		return navigationAccessibility;
	}

}
