/*
 * Builds a label made of the extra separator followed by the localized word for enabled or
 * disabled, chosen by the subclass's isEnabled. This fits the extra builder of
 * LabelBuilderStringResource.
 */
package com.garleza.ui.list.items;

import android.content.Context;

import com.garleza.minigames.R;
import com.garleza.minigames.utils.GarlezaLabel;

public abstract class LabelBuilderIsEnabledExtra
		implements LabelBuilder
{

	/*
	 * LabelBuilder
	 */

	@Override
	public GarlezaLabel buildLabel(Context context)
	{
		int resID = this.isEnabled(context) ? R.string.generic_word_enabled : R.string.generic_word_disabled;
		return GarlezaLabel.Predefined.ExtraSeparator.buildLabel().append(new GarlezaLabel(context.getString(resID)));
	}

	public abstract boolean isEnabled(Context context);
}
