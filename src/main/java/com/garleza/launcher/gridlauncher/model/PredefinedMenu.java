/*
 * A fixed set of launcher menus, each a shared constant that pairs a listener with a titled Menu
 * built from its items. updateItems picks a preference according to which constant it is called
 * on. It first clears earlier marks and then prefixes the item matching the current
 * GridLauncherPreferences value with "* ". setAdditionalObjects stores extra arguments on the
 * shared instance. Because every menu is a single static instance, its marks and additional
 * objects stay in place between uses until they are overwritten.
 */
package com.garleza.launcher.gridlauncher.model;

import android.content.Context;

import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.fragments.menus.GridLauncherAddItemsMenuListener;
import com.garleza.launcher.gridlauncher.fragments.menus.GridLauncherChooseHomeTypeListener;
import com.garleza.launcher.gridlauncher.fragments.menus.GridLauncherDesignIconsMenuListener;
import com.garleza.launcher.gridlauncher.fragments.menus.GridLauncherEditionMenuListener;
import com.garleza.launcher.gridlauncher.fragments.menus.GridLauncherNumColumnsPreferencesMenuListener;
import com.garleza.launcher.gridlauncher.fragments.menus.GridLauncherPreferencesMenuListener;
import com.garleza.launcher.gridlauncher.fragments.menus.YesNoGenericPreference;
import com.garleza.launcher.gridlauncher.utils.GridLauncherPreferences;
import com.garleza.listeners.menu.FragmentListMenuListener;
import com.garleza.ui.menus.Menu;
import com.garleza.ui.menus.MenuItem;

/**
 * The list of menus pre-defined in GridLauncher.
 *
 */
public class PredefinedMenu {

	/**
	 * Built with title 0 and a listener given three nulls; updateItems handles this menu only when
	 * its menu title text equals the labels menu title string, and then marks YES or NO from the
	 * label visibility preference.
	 */
	public static final PredefinedMenu YES_NO_MENU = new PredefinedMenu(new YesNoGenericPreference(null, null, null), 0,
			new MenuItem(R.string.garleza_launcher_gridlauncher_yes_no_generic_preference_YES),
			new MenuItem(R.string.garleza_launcher_gridlauncher_yes_no_generic_preference_NO));

	/**
	 * Phone variant with a single columns entry; the tablet variant below splits it into portrait
	 * and landscape entries.
	 */
	public static final PredefinedMenu MAIN_MENU_PHONE = new PredefinedMenu(new GridLauncherPreferencesMenuListener(),
			R.string.garleza_launcher_gridlauncher_main_menu_title,
			new MenuItem(R.string.garleza_launcher_gridlauncher_main_menu_columns),
			new MenuItem(R.string.garleza_launcher_gridlauncher_main_menu_labels),
			new MenuItem(R.string.garleza_launcher_gridlauncher_main_menu_icons),
			new MenuItem(R.string.garleza_launcher_gridlauncher_main_menu_choose_home_type)
	);

	public static final PredefinedMenu MAIN_MENU_TABLET = new PredefinedMenu(new GridLauncherPreferencesMenuListener(),
			R.string.garleza_launcher_gridlauncher_main_menu_title,
			new MenuItem(R.string.garleza_launcher_gridlauncher_main_menu_columns_portrait),
			new MenuItem(R.string.garleza_launcher_gridlauncher_main_menu_columns_landscape),
			new MenuItem(R.string.garleza_launcher_gridlauncher_main_menu_labels),
			new MenuItem(R.string.garleza_launcher_gridlauncher_main_menu_icons),
			new MenuItem(R.string.garleza_launcher_gridlauncher_main_menu_choose_home_type)
	);

	public static final PredefinedMenu ADD_ITEMS_MENU = new PredefinedMenu(new GridLauncherAddItemsMenuListener(),
			R.string.garleza_launcher_gridlauncher_add_items_menu_title,
			new MenuItem(R.string.garleza_launcher_gridlauncher_add_items_menu_applications_claria),
			new MenuItem(R.string.garleza_launcher_gridlauncher_add_items_menu_applications_android),
			new MenuItem(R.string.garleza_launcher_gridlauncher_add_items_menu_folder));

	/**
	 * Same as ADD_ITEMS_MENU without the folder entry, so this menu offers no way to create a
	 * folder inside a folder.
	 */
	public static final PredefinedMenu ADD_ITEMS_MENU_IN_FOLDER = new PredefinedMenu(new GridLauncherAddItemsMenuListener(),
			R.string.garleza_launcher_gridlauncher_add_items_menu_title,
			new MenuItem(R.string.garleza_launcher_gridlauncher_add_items_menu_applications_claria),
			new MenuItem(R.string.garleza_launcher_gridlauncher_add_items_menu_applications_android)
	);

	public static final PredefinedMenu NUM_COLS_MENU_PORTRAIT;
	static {
		// Items "1" to "5", each carrying its number as additional information; the loop fills
		// indices 0 to 4, so the array size must match the loop bound.
		MenuItem[] subMenuItems = new MenuItem[5];
		for (int i = 1; i < 6; i++) {
			MenuItem newSubMenu = new MenuItem(String.valueOf(i));
			newSubMenu.setAdditionalInformation(i);
			subMenuItems[i - 1] = newSubMenu;
		}
		NUM_COLS_MENU_PORTRAIT = new PredefinedMenu(new GridLauncherNumColumnsPreferencesMenuListener(1),
				R.string.garleza_launcher_gridlauncher_main_menu_columns_portrait, subMenuItems);
	}
	public static final PredefinedMenu NUM_COLS_MENU_LANDSCAPE;
	static {
		// Landscape allows 1 to 8 columns, filling indices 0 to 7 the same way.
		MenuItem[] subMenuItems = new MenuItem[8];
		for (int i = 1; i < 9; i++) {
			MenuItem newSubMenu = new MenuItem(String.valueOf(i));
			newSubMenu.setAdditionalInformation(i);
			subMenuItems[i - 1] = newSubMenu;
		}
		NUM_COLS_MENU_LANDSCAPE = new PredefinedMenu(new GridLauncherNumColumnsPreferencesMenuListener(2),
				R.string.garleza_launcher_gridlauncher_main_menu_columns_landscape, subMenuItems);
	}

	public static final PredefinedMenu EDITION_MENU = new PredefinedMenu(new GridLauncherEditionMenuListener(),
			R.string.garleza_launcher_gridlauncher_edition_menu_title, new MenuItem(R.string.garleza_launcher_gridlauncher_edition_menu_move_item),
			new MenuItem(R.string.garleza_launcher_gridlauncher_edition_menu_delete_item));

	public static final PredefinedMenu DESIGN_ICONS_MENU = new PredefinedMenu(new GridLauncherDesignIconsMenuListener(),
			R.string.garleza_launcher_gridlauncher_design_icons_menu_title,
			new MenuItem(R.string.garleza_launcher_gridlauncher_design_icons_menu_binarized),
			new MenuItem(R.string.garleza_launcher_gridlauncher_design_icons_menu_colored)
	);

	public static final PredefinedMenu CHOOSE_HOME_TYPE_MENU = new PredefinedMenu(new GridLauncherChooseHomeTypeListener(),
			R.string.garleza_launcher_gridlauncher_main_menu_choose_home_type,
			new MenuItem(R.string.garleza_launcher_gridlauncher_choose_home_type_grid),
			new MenuItem(R.string.garleza_launcher_gridlauncher_choose_home_type_linear)
	);

	/**
	 * The same item objects are added to the menu, so display changes made through this array show
	 * in the menu.
	 */
	private final MenuItem[] menuItems;
	private final Menu menu;
	private final int title;
	private FragmentListMenuListener fragmentListMenuListener;
	/**
	 * Stays null until setAdditionalObjects is called.
	 */
	private Object[] additionalObjects = null;

	/**
	 * Items are added in argument order, which is the order in which the menu lists them.
	 */
	private PredefinedMenu(FragmentListMenuListener fragmentListMenuListener, int title, MenuItem... menuItems) {
		super();
		this.fragmentListMenuListener = fragmentListMenuListener;
		this.menuItems = menuItems;
		this.menu = new Menu(title);
		this.title = title;
		for (MenuItem item : this.menuItems) {
			this.menu.addMenuItem(item);
		}
	}

	public FragmentListMenuListener getFragmentListMenuListener() {
		return this.fragmentListMenuListener;
	}

	public Menu getMenu() {
		return this.menu;
	}

	public void setAdditionalObjects(Object... additionalObjects) {
		this.additionalObjects = additionalObjects;
	}

	public Object[] getAdditionalObjects() {
		return this.additionalObjects;
	}

	/**
	 * Linear search by display resource; returns null when none matches, which
	 * setMenuItemAsSelected ignores.
	 */
	private MenuItem getMenuItem(int res) {
		for (MenuItem item : this.menuItems) {
			if (item.getDisplayResource() == res) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Adds the prefix without checking for one, so calling it twice without cleaning gives "* *
	 * label".
	 */
	private void setMenuItemAsSelected(Context context, MenuItem item) {
		if (item != null) {
			String diplay = item.obtainDisplay(context);
			diplay = "* " + diplay;
			item.setDiplay(diplay);
		}
	}

	/**
	 * Items built from a resource (id above 0) are reset from that resource; items built from
	 * plain text, such as the column numbers, have a leading "* " stripped instead, so "* 3"
	 * becomes "3".
	 */
	private void cleanMenuItemsSelected(Context context) {
		for (MenuItem menuItem : this.menuItems) {
			if (menuItem.getDisplayResource() > 0) {
				menuItem.restoreDisplayToResource();
				menuItem.restoreReadToResource();
			} else {
				String display = menuItem.obtainDisplay(context);
				if (display.startsWith("* ")) {
					display = display.substring(2);
					menuItem.setDiplay(display);
				}
				String read = menuItem.obtainDisplay(context);
				if (read.startsWith("* ")) {
					read = read.substring(2);
					menuItem.setDiplay(read);
				}
			}
		}
	}

	public void updateItems(Context context) {
		// Compared by identity, so only the shared constants themselves get marks.
		if (this == DESIGN_ICONS_MENU) {
			this.cleanMenuItemsSelected(context);
			if (GridLauncherPreferences.i().isBinarizedIcons()) {
				setMenuItemAsSelected(context, getMenuItem(R.string.garleza_launcher_gridlauncher_design_icons_menu_binarized));
			} else {
				setMenuItemAsSelected(context, getMenuItem(R.string.garleza_launcher_gridlauncher_design_icons_menu_colored));
			}
		} else if (this == CHOOSE_HOME_TYPE_MENU) {
			this.cleanMenuItemsSelected(context);
			// Home type 0 marks the linear item; any other value marks the grid item.
			if (GridLauncherPreferences.i().getHomeType() == 0) {
				setMenuItemAsSelected(context, getMenuItem(R.string.garleza_launcher_gridlauncher_choose_home_type_linear));
			} else {
				setMenuItemAsSelected(context, getMenuItem(R.string.garleza_launcher_gridlauncher_choose_home_type_grid));
			}
		} else if (this == NUM_COLS_MENU_LANDSCAPE) {
			this.cleanMenuItemsSelected(context);

			// Every item of this menu got an Integer in the static block, so the cast and unboxing
			// below hold; with 4 columns stored, "4" becomes "* 4", and a value outside 1 to 8
			// leaves nothing marked.
			int nbColumns = GridLauncherPreferences.i().getNbColumnsLandscape();
			for (MenuItem item : this.menuItems) {
				if (((Integer) item.getAdditionalInformation()) == nbColumns) {
					String diplay = item.obtainRead(context);
					diplay = "* " + diplay;
					item.setDiplay(diplay);
				}
			}
		} else if (this == NUM_COLS_MENU_PORTRAIT) {
			this.cleanMenuItemsSelected(context);

			// Same marking as landscape, using the portrait column count against items 1 to 5.
			int nbColumns = GridLauncherPreferences.i().getNbColumnsPortrait();
			for (MenuItem item : this.menuItems) {
				if (((Integer) item.getAdditionalInformation()) == nbColumns) {
					String diplay = item.obtainDisplay(context);
					diplay = "* " + diplay;
					item.setDiplay(diplay);
				}
			}
		} else if (this == YES_NO_MENU
				&& context.getString(R.string.garleza_launcher_gridlauncher_labels_menu_title).equals(this.getMenu().getTitle(context))) {
			this.cleanMenuItemsSelected(context);
			if (GridLauncherPreferences.i().isLabelVisible()) {
				setMenuItemAsSelected(context, getMenuItem(R.string.garleza_launcher_gridlauncher_yes_no_generic_preference_YES));
			} else {
				setMenuItemAsSelected(context, getMenuItem(R.string.garleza_launcher_gridlauncher_yes_no_generic_preference_NO));
			}
		}

	}

}
