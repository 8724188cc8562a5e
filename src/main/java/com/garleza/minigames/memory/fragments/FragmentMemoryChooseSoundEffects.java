/*
 * Shows one menu entry per ButtonSounds set and previews a set by playing up to four of its sounds
 * in turn, 450 ms apart. The entry's check mark follows currentButtonSounds. Moving the cursor
 * with UP or DOWN previews the set under it, and so does a click in new-zoom mode. EXTENDED_YES,
 * or a click outside new-zoom mode, stores the set through MemoryGameSettings and closes the
 * fragment. The sound player and the delayed-runnable manager are created in onCreate and both
 * stopped in onDestroy. Every new preview first cancels whatever the previous one still had
 * queued.
 */
package com.garleza.minigames.memory.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboard;
import com.garleza.display.keyboard.FragmentKeyboard.NavigationKeyboardBuilder;
import com.garleza.minigames.R;
import com.garleza.minigames.memory.MemoryGameConstants.ButtonSounds;
import com.garleza.minigames.memory.MemoryGameSettings;
import com.garleza.minigames.utils.DelayedRunnableManager;
import com.garleza.minigames.utils.GarlezaLabel;
import com.garleza.sounds.MultiChannelSoundPlayer;
import com.garleza.ui.list.FragmentListMenuAbstract;
import com.garleza.ui.list.items.LabelBuilderSelected;
import com.garleza.ui.list.items.LabelBuilderSelectedState;
import com.garleza.ui.list.items.ListItem;
import com.garleza.ui.list.items.ListItems;

import java.util.ArrayList;
import java.util.List;

public class FragmentMemoryChooseSoundEffects extends FragmentListMenuAbstract {
	protected DelayedRunnableManager delayedRunnableManager = null;
	protected ButtonSounds currentButtonSounds = null;
	protected MultiChannelSoundPlayer soundPlayer = null;

	public FragmentMemoryChooseSoundEffects() {
		super();
	}

	public FragmentMemoryChooseSoundEffects(Context context) {
		super(context, R.array.garleza_minigames_sound_effects_array);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The saved selection may be null, in which case no cursor position or preview is applied
		// at start.
		currentButtonSounds = MemoryGameSettings.getSelectedButtonSounds(parent);

		delayedRunnableManager = new DelayedRunnableManager();
		soundPlayer = new MultiChannelSoundPlayer(4);

		setListItems(buildListItems(parent));

		if (currentButtonSounds != null) {
			if (!isNewZoom()) {
				// The ordinal works as a list position because buildListItems adds one item per
				// constant, in declaration order.
				int indexCursor = currentButtonSounds.ordinal();
				setIndexCursor(indexCursor);
			}

			highlightButtonSounds(currentButtonSounds);
		}
	}

	@Override
	public void onDestroy() {
		// Queued PlaySoundRunnables are cancelled here so none of them plays after the fragment is
		// gone.
		soundPlayer.stopAll();
		delayedRunnableManager.cancelDelayedRunnable();

		super.onDestroy();
	}

	@Override
	public void handleKeyEvent(KeyboardEventEnum keyboardEventEnum) {
		// The base handler runs first, so getIndexCursor below reads the position it leaves.
		super.handleKeyEvent(keyboardEventEnum);

		switch (keyboardEventEnum) {
			case UP:
			case DOWN:
				ButtonSounds buttonSounds = getButtonSoundsFromIndex(getIndexCursor());
				if (buttonSounds != null) {
					highlightButtonSounds(buttonSounds);
				}
				break;

			case EXTENDED_YES:
				// This confirms the last previewed set, or the saved one if nothing has been
				// previewed yet.
				selectButtonSounds(currentButtonSounds);
				break;
			default:
				break;
		}
	}

	@Override
	public void onListItemClicked(ListItem listItem) {
		ButtonSounds buttonSounds = getButtonSoundsFromListItem(listItem);
		if (buttonSounds != null) {
			// In new-zoom mode a click only previews a set; in the other modes a click confirms it
			// at once.
			if (isNewZoom()) {
				highlightButtonSounds(buttonSounds);
			} else {
				selectButtonSounds(buttonSounds);
			}
		}
	}

	protected ButtonSounds getButtonSoundsFromIndex(int index) {
		ButtonSounds buttonSounds = null;

		// An index outside the list's real count yields null instead of reaching the adapter.
		if ((index >= 0) && (index < getRealCount())) {
			ListItem listItem = getAdapter().getListItem(index);
			buttonSounds = getButtonSoundsFromListItem(listItem);
		}

		return buttonSounds;
	}

	protected ButtonSounds getButtonSoundsFromListItem(ListItem listItem) {
		if (listItem != null) {
			// Item ids were set to enum ordinals in buildListItems; an id outside the enum's range
			// maps to null.
			int buttonSoundsOrdinal = listItem.getId();
			if ((buttonSoundsOrdinal >= 0) && (buttonSoundsOrdinal < ButtonSounds.values().length)) {
				return ButtonSounds.values()[buttonSoundsOrdinal];
			}
		}

		return null;
	}

	protected void highlightButtonSounds(ButtonSounds buttonSounds) {
		// Stopping playback and cancelling pending steps first lets a new preview replace the old
		// one rather than mix with it.
		soundPlayer.stopAll();
		delayedRunnableManager.cancelDelayedRunnable();

		if (buttonSounds != null) {
			currentButtonSounds = buttonSounds;

			// The redraw re-evaluates each CurrentButtonSoundsSelectedState against the field just
			// assigned, which moves the check mark.
			updateContent();

			if (!isNewZoom() && (listViewMenu != null)) {
				setIndexCursor(buttonSounds.ordinal());
				listViewMenu.setSelectionFromTop(buttonSounds.ordinal(), 0);
			}

			final int totalButtons = 4;
			final int availableSounds = buttonSounds.getButtonSoundsResIds().length;
			// For example, a set with 6 sound ids gives min(4, 6) - 1 = 3, so indices 3, 2, 1 and
			// 0 play at 0, 450, 900 and 1350 ms. A set with no ids gives -1, and nothing is
			// posted.
			final int soundsNumber = Math.min(totalButtons, availableSounds) - 1;
			if (soundsNumber >= 0) {
				final int delay = 450;
				int currentDelay = 0;
				for (int i = soundsNumber; i >= 0; i--) {
					delayedRunnableManager.postRunnable(new PlaySoundRunnable(i, buttonSounds), currentDelay);
					currentDelay += delay;
				}
			}
		}
	}

	protected void selectButtonSounds(ButtonSounds buttonSounds) {
		// The choice is persisted before the fragment closes, so the screen that returns can read
		// it.
		MemoryGameSettings.setSelectedButtonSounds(parent, buttonSounds);
		parent.finishCurrentFragment();
	}

	@Override
	public List<NavigationKeyboard> getNavigationKeyboardTypes() {
		return new NavigationKeyboardBuilder().addKey(KeyboardEventEnum.EXTENDED_YES, "\ue040", KeyboardEventEnum.YES)
				.buildAsList();
	}

	@Override
	public boolean isHideKeyboardOnScrollEnabled() {
		return false;
	}

	protected ListItems buildListItems(Context context) {
		ArrayList<ListItem> listItems = new ArrayList<ListItem>();

		for (ButtonSounds buttonSounds : ButtonSounds.values()) {
			// The label number is one-based: ordinal 0 is shown as 1.
			GarlezaLabel buttonSoundsLabel = new GarlezaLabel(context.getString(R.string.garleza_minigames_memory_button_sounds_label, buttonSounds.ordinal() + 1));
			LabelBuilderSelected labelBuilder = new LabelBuilderSelected(buttonSoundsLabel, new CurrentButtonSoundsSelectedState(buttonSounds), LabelBuilderSelected.LabelPosition.Right);
			listItems.add(new ListItem(buttonSounds.ordinal(), labelBuilder));
		}

		return new ListItems(listItems);
	}

	/**
	 * Checked at draw time against the fragment's live currentButtonSounds, so a redraw alone
	 * moves the check mark.
	 */
	private class CurrentButtonSoundsSelectedState implements LabelBuilderSelectedState {
		ButtonSounds buttonSounds = null;

		private CurrentButtonSoundsSelectedState(ButtonSounds buttonSounds) {
			this.buttonSounds = buttonSounds;
		}

		@Override
		public boolean isSelected(Context context) {
			return buttonSounds == currentButtonSounds;
		}
	}

	/**
	 * Plays one sound of a set, passing the button index to the player together with that button's
	 * resource id and its two volume values.
	 */
	private class PlaySoundRunnable implements Runnable {
		private int buttonIndex = -1;
		private ButtonSounds buttonSounds = null;

		private PlaySoundRunnable(int buttonIndex, ButtonSounds buttonSounds) {
			this.buttonIndex = buttonIndex;
			this.buttonSounds = buttonSounds;
		}

		@Override
		public void run() {
			// Guards against the default index of -1 and a null set.
			if ((buttonIndex > -1) && (buttonSounds != null)) {
				int buttonSoundResId = buttonSounds.getButtonSoundResId(buttonIndex);
				Pair<Float, Float> volume = buttonSounds.getButtonVolume(buttonIndex);

				soundPlayer.playSound(parent, buttonIndex, buttonSoundResId, volume.first, volume.second);
			}
		}
	}
}
