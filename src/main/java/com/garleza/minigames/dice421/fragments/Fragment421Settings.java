/*
 * Shows the 421 settings list and applies changes when items are clicked. Each entry's label is a
 * string resource plus an extra label built at display time from the current stored value.
 * Clicking Edit Nickname opens a nickname editor. Clicking Sound Effects or Shake Gesture flips
 * its stored flag, rebuilds the content so the extra label shows the new state, then launches the
 * scroll audio. The Shake Gesture entry is visible only when the device can use its accelerometer.
 */
package com.garleza.minigames.dice421.fragments;

import android.content.Context;

import com.garleza.SkeletonActivity;
import com.garleza.minigames.GlobalSettings;
import com.garleza.minigames.R;
import com.garleza.minigames.dice421.Dice421Settings;
import com.garleza.minigames.fragments.FragmentEditNickname;
import com.garleza.minigames.utils.HardwareUtils;
import com.garleza.minigames.utils.GarlezaLabel;
import com.garleza.ui.list.FragmentListMenuAbstract;
import com.garleza.ui.list.items.LabelBuilder;
import com.garleza.ui.list.items.LabelBuilderIsEnabledExtra;
import com.garleza.ui.list.items.LabelBuilderStringResource;
import com.garleza.ui.list.items.ListItem;
import com.garleza.ui.list.items.ListItems;
import com.garleza.ui.list.items.VisibleStateBuilder;

import java.util.ArrayList;

public class Fragment421Settings extends FragmentListMenuAbstract
{
	public Fragment421Settings()
	{
		super();
	}

	public Fragment421Settings(Context context)
	{
		// Item order follows the declaration order of Menu421SettingsListItem, not the order of
		// cases in onListItemClicked.
		super(
				context,
				R.array.garleza_minigames_menu_settings_array,
				Menu421SettingsListItem.buildListItems());
	}

	@Override
	public void onListItemClicked(ListItem listItem)
	{
		// Check Settings item
		Menu421SettingsListItem listItem421Settings = Menu421SettingsListItem.getFromListItem(listItem);
		if (listItem421Settings != null)
		{
			// Handle click
			switch (listItem421Settings)
			{
				case EditNickname:
					// Edit nickname
					launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
							FragmentEditNickname.createInstance(parent), true);
					break;

				case ShakeGesture:
					// Reads the current flag and stores its negation, so each click toggles it.
					// updateContent must follow so the enabled label is rebuilt from the new
					// value.
					Dice421Settings.setShakeGestureEnabled(parent, !Dice421Settings.isShakeGestureEnabled(parent));
					updateContent();
					launchAudioTaskScroll();
					break;

				case SoundEffects:
					Dice421Settings.setSoundEffectsEnabled(parent, !Dice421Settings.isSoundEffectsEnabled(parent));
					updateContent();
					launchAudioTaskScroll();
					break;

				default:
					break;
			}
		}
	}

	private enum Menu421SettingsListItem
	{
		/**
		 * The nickname entry's extra label shows the saved default nickname. The toggle entries'
		 * extras report their enabled state.
		 */
		EditNickname(R.string.garleza_minigames_default_nickname, new DefaultNicknameExtraBuilder()),
		SoundEffects(R.string.garleza_minigames_sound_effects, new SoundEffectsEnabledExtraBuilder()),
		/**
		 * The fourth argument hides this entry on devices where HardwareUtils reports the
		 * accelerometer unusable.
		 */
		ShakeGesture(R.string.garleza_minigames_421_shake_gesture, new ShakeGestureEnabledExtraBuilder(), new HasAccelerometerVisibleStateBuilder());

		protected int resId = 0;
		protected LabelBuilder extraLabelBuilder = null;
		protected VisibleStateBuilder visibleStateBuilder = null;

		/**
		 * The entry gets no visibility builder.
		 */
		Menu421SettingsListItem(int resId, LabelBuilder extraLabelBuilder)
		{
			this(resId, extraLabelBuilder, null);
		}

		Menu421SettingsListItem(int resId, LabelBuilder extraLabelBuilder, VisibleStateBuilder visibleStateBuilder)
		{
			this.resId = resId;
			this.extraLabelBuilder = extraLabelBuilder;
			this.visibleStateBuilder = visibleStateBuilder;
		}

		public ListItem buildListItem()
		{
			// The extra label builder is attached to the resource label, so its text is recomputed
			// whenever the label is built.
			ListItem item = new ListItem(
					resId,
					new LabelBuilderStringResource(resId, extraLabelBuilder),
					visibleStateBuilder);

			return item;
		}

		public static ListItems buildListItems()
		{
			ArrayList<ListItem> listItems = new ArrayList<>();
			for (Menu421SettingsListItem menu421ListItem : values())
			{
				listItems.add(menu421ListItem.buildListItem());
			}

			return new ListItems(listItems);
		}

		/**
		 * Matches on resId. A null item or an unmatched id gives null, which the click handler
		 * ignores.
		 */
		public static Menu421SettingsListItem getFromListItem(ListItem listItem)
		{
			Menu421SettingsListItem item = null;
			if (listItem != null)
			{
				for (Menu421SettingsListItem menu421ListItem : values())
				{
					if (menu421ListItem.resId == listItem.getId())
					{
						item = menu421ListItem;
						break;
					}
				}
			}
			return item;
		}
	}

	private static class DefaultNicknameExtraBuilder implements LabelBuilder
	{
		@Override
		public GarlezaLabel buildLabel(Context context)
		{
			GarlezaLabel extraLabel = null;
			String defaultNickname = GlobalSettings.getDefaultNickname(context);
			// Example: with no nickname, or an empty one, no extra label is returned. With a saved
			// nickname, the label is the predefined separator followed by the nickname.
			if ((defaultNickname != null) && !defaultNickname.isEmpty())
			{
				extraLabel = GarlezaLabel.Predefined.ExtraSeparator.buildLabel().append(new GarlezaLabel(defaultNickname));
			}
			return extraLabel;
		}
	}

	/**
	 * Reads the stored flag each time the label is built, so the text changes after updateContent.
	 */
	private static class SoundEffectsEnabledExtraBuilder extends LabelBuilderIsEnabledExtra
	{
		@Override
		public boolean isEnabled(Context context)
		{
			return Dice421Settings.isSoundEffectsEnabled(context);
		}
	}

	private static class ShakeGestureEnabledExtraBuilder extends LabelBuilderIsEnabledExtra
	{
		@Override
		public boolean isEnabled(Context context)
		{
			return Dice421Settings.isShakeGestureEnabled(context);
		}
	}

	private static class HasAccelerometerVisibleStateBuilder implements VisibleStateBuilder
	{
		@Override
		public boolean isVisible(Context context)
		{
			// Checked through HardwareUtils against the given context each time visibility is
			// asked.
			return HardwareUtils.canUseAccelerometer(context);
		}
	}
}
