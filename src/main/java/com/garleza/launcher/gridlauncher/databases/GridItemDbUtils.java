/*
 * Maps a database cursor row onto grid item objects, choosing the item subclass from the row's
 * "type" column and filling fields from named columns. createGridItemFromCursor builds a new item,
 * and updateGridItemFromCursor refills an item the caller already has. Both read the cursor's
 * current row, so the caller must position the cursor first. The three private fillers share the
 * id, label, icon, position and folder_id columns. Each then adds the columns that belong only to
 * folders, applications or actions.
 */
package com.garleza.launcher.gridlauncher.databases;

import android.database.Cursor;

import com.garleza.launcher.gridlauncher.model.GridItem;
import com.garleza.launcher.gridlauncher.model.GridItemAction;
import com.garleza.launcher.gridlauncher.model.GridItemApplication;
import com.garleza.launcher.gridlauncher.model.GridItemFolder;
import com.garleza.launcher.gridlauncher.model.GridItemType;

public class GridItemDbUtils {

	/**
	 * Returns null when the type matches none of the three handled cases. GridItemType.valueOf is
	 * case-sensitive and throws IllegalArgumentException for a string that is not exactly a
	 * constant name, such as "application" in lower case.
	 */
	public static GridItem createGridItemFromCursor(Cursor cursor) {
		GridItem gridItem = null;
		String strGridItemType = cursor.getString(cursor.getColumnIndex("type"));
		GridItemType gridItemType = null;

		if (strGridItemType != null) {
			gridItemType = GridItemType.valueOf(strGridItemType);
		}

		switch (gridItemType) {
		case APPLICATION:
			gridItem = new GridItemApplication();
			updateGridItemApplicationFromCursor(cursor, (GridItemApplication)gridItem);
			break;
		case ACTION:
			gridItem = new GridItemAction();
			updateGridItemActionFromCursor(cursor, (GridItemAction)gridItem);
			break;
		case FOLDER:
			gridItem = new GridItemFolder();
			updateGridItemFolderFromCursor(cursor, (GridItemFolder)gridItem);
			break;
		default:
			break;
		}

		return gridItem;
	}

	/**
	 * The given item is cast to the subclass named by the row's type. Passing a GridItemFolder for
	 * an APPLICATION row therefore throws ClassCastException.
	 */
	public static void updateGridItemFromCursor(Cursor cursor, GridItem gridItem) {
		String strGridItemType = cursor.getString(cursor.getColumnIndex("type"));
		GridItemType gridItemType = null;

		if (strGridItemType != null) {
			gridItemType = GridItemType.valueOf(strGridItemType);
		}

		switch (gridItemType) {
		case APPLICATION:
			updateGridItemApplicationFromCursor(cursor, (GridItemApplication)gridItem);
			break;
		case ACTION:
			updateGridItemActionFromCursor(cursor, (GridItemAction)gridItem);
			break;
		case FOLDER:
			updateGridItemFolderFromCursor(cursor, (GridItemFolder)gridItem);
			break;
		default:
			break;
		}
	}

	/**
	 * Besides the shared columns, folders also read new_folder_id. Cursor.getColumnIndex returns
	 * -1 for a column missing from the query's projection, and the getters then fail, so each
	 * column named here must be selected.
	 */
	private static void updateGridItemFolderFromCursor(Cursor cursor, GridItemFolder gridItemFolder) {

		gridItemFolder.setId(cursor.getInt(cursor.getColumnIndex("id")));
		gridItemFolder.setLabel(cursor.getString(cursor.getColumnIndex("label")));
		gridItemFolder.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
		gridItemFolder.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
		gridItemFolder.setIdFolder(cursor.getInt(cursor.getColumnIndex("folder_id")));
		gridItemFolder.setNewIdFolder(cursor.getInt(cursor.getColumnIndex("new_folder_id")));

	}

	/**
	 * Applications add package_name and activity_name to the shared columns.
	 */
	private static void updateGridItemApplicationFromCursor(Cursor cursor, GridItemApplication gridItemApplication) {

		gridItemApplication.setId(cursor.getInt(cursor.getColumnIndex("id")));
		gridItemApplication.setLabel(cursor.getString(cursor.getColumnIndex("label")));
		gridItemApplication.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
		gridItemApplication.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
		gridItemApplication
			.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
		gridItemApplication
			.setActivityName(cursor.getString(cursor.getColumnIndex("activity_name")));
		gridItemApplication.setIdFolder(cursor.getInt(cursor.getColumnIndex("folder_id")));

	}

	/**
	 * Actions add action_id to the shared columns, stored through setGridItemActionId.
	 */
	private static void updateGridItemActionFromCursor(Cursor cursor, GridItemAction gridItemAction) {

		gridItemAction.setId(cursor.getInt(cursor.getColumnIndex("id")));
		gridItemAction.setLabel(cursor.getString(cursor.getColumnIndex("label")));
		gridItemAction.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
		gridItemAction.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
		gridItemAction.setIdFolder(cursor.getInt(cursor.getColumnIndex("folder_id")));
		gridItemAction.setGridItemActionId(cursor.getInt(cursor.getColumnIndex("action_id")));

	}
}
