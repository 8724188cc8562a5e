/*
 * Offers three game modes and turns the chosen one into two flags, text-to-speech and hidden,
 * which it passes to the listener given at construction. The private enum builds the menu items,
 * using each string resource id both as the label and as the item id. A click is mapped back to
 * its constant by matching that id. Beginner and Expert each carry a visibility builder; Normal
 * has none.
 */
package com.garleza.minigames.memory.fragments;

import android.content.Context;

import com.garleza.minigames.R;
import com.garleza.ui.list.FragmentListMenuAbstract;
import com.garleza.ui.list.items.LabelBuilderStringResource;
import com.garleza.ui.list.items.ListItem;
import com.garleza.ui.list.items.ListItems;
import com.garleza.ui.list.items.VisibleStateBuilder;
import com.garleza.ui.list.items.VoxExclusiveListItem;
import com.garleza.ui.list.items.ZoomExclusiveListItem;

import java.util.ArrayList;

public class FragmentMemoryCustomGame extends FragmentListMenuAbstract {
	public interface OnCustomGameModeSelectedListener {
		void onCustomGameModeSelected(boolean isTextToSpeechMode, boolean isHiddenMode);
	}

	/**
	 * Stays null when the no-argument constructor is used; a selection then has no effect.
	 */
	protected OnCustomGameModeSelectedListener listener = null;

	public FragmentMemoryCustomGame() {
		super();
	}

	public FragmentMemoryCustomGame(Context context, int menuTitleId, OnCustomGameModeSelectedListener listener) {
		super(context, menuTitleId, MenuMemoryCustomGameListItem.buildListItems());
		this.listener = listener;
	}

	@Override
	public void onListItemClicked(ListItem listItem) {
		MenuMemoryCustomGameListItem menuMemoryCustomGameListItem = MenuMemoryCustomGameListItem.getFromListItem(listItem);
		if (menuMemoryCustomGameListItem != null) {
			// Beginner maps to text-to-speech on and hidden off, Normal to both off, and Expert to
			// hidden on with text-to-speech off.
			switch (menuMemoryCustomGameListItem) {
				case BeginnerMode:
					selectGameMode(true, false);
					break;

				case NormalMode:
					selectGameMode(false, false);
					break;

				case ExpertMode:
					selectGameMode(false, true);
					break;
			}
		}
	}

	protected void selectGameMode(boolean isTextToSpeechMode, boolean isHiddenMode) {
		if (listener != null) {
			listener.onCustomGameModeSelected(isTextToSpeechMode, isHiddenMode);
		}
	}

	private enum MenuMemoryCustomGameListItem {
		BeginnerMode(R.string.garleza_minigames_memory_beginnermode, new VoxExclusiveListItem()),
		NormalMode(R.string.garleza_minigames_memory_normalmode),
		ExpertMode(R.string.garleza_minigames_memory_expertmode, new ZoomExclusiveListItem());

		protected int resId = 0;
		protected VisibleStateBuilder visibleStateBuilder = null;

		private MenuMemoryCustomGameListItem(int resId, VisibleStateBuilder visibleStateBuilder) {
			this.resId = resId;
			this.visibleStateBuilder = visibleStateBuilder;
		}

		/**
		 * Entries built this way get a null visibility builder.
		 */
		private MenuMemoryCustomGameListItem(int resId) {
			this(resId, null);
		}

		public ListItem buildListItem() {
			// The same resource id is used as the item id and the label, and getFromListItem
			// depends on this.
			return new ListItem(resId, new LabelBuilderStringResource(resId), visibleStateBuilder);
		}

		public static ListItems buildListItems() {
			ArrayList<ListItem> listItems = new ArrayList<>();

			for (MenuMemoryCustomGameListItem menuListItem : MenuMemoryCustomGameListItem.values()) {
				listItems.add(menuListItem.buildListItem());
			}

			return new ListItems(listItems);
		}

		/**
		 * Linear search by id; a null item, or an id that matches no constant, yields null.
		 */
		public static MenuMemoryCustomGameListItem getFromListItem(ListItem listItem) {

			if (listItem != null) {
				for (MenuMemoryCustomGameListItem menuCustomGameListItem : MenuMemoryCustomGameListItem.values()) {

					if (menuCustomGameListItem.resId == listItem.getId()) {
						return menuCustomGameListItem;
					}
				}
			}

			return null;
		}
	}

}
