/*
 * Saves the grid that is being moved or edited into a private SharedPreferences file and later
 * restores it into GridLauncherProperties. Each item is stored as a Base64 string of its
 * marshalled Parcel under the keys gridItem_0, gridItem_1 and so on, next to the mode name and,
 * when there is one, the opened folder. Both methods act only when HOME_TYPE is 1. Restore empties
 * the cache after reading, so one save is restored at most once.
 */
package com.garleza.launcher.gridlauncher.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.util.Base64;

import com.garleza.launcher.gridlauncher.fragments.FragmentGridLauncherViewMode;
import com.garleza.launcher.gridlauncher.model.GridItem;
import com.garleza.launcher.gridlauncher.model.GridItemAddButton;
import com.garleza.launcher.gridlauncher.model.GridItemFolder;
import com.garleza.providers.ParametersInstance;

import java.util.ArrayList;
import java.util.List;

public class GridLauncherCache {

	private static final String GRID_ITEM_KEY_PREFIX = "gridItem_";

	public static boolean saveGridItemsModificationInCache(Context context) {
		boolean saved = false;
		
		if(ParametersInstance.HOME_TYPE(context) == 1){
			GridLauncherProperties cacheInfos = GridLauncherProperties.i();

			if (cacheInfos.getMode() == FragmentGridLauncherViewMode.MOVE || cacheInfos.getMode() == FragmentGridLauncherViewMode.EDITION) {
				if (cacheInfos.getGridItems() != null) {

					// The add button is removed from the shared live list itself before the items
					// are written.
					if (cacheInfos.getGridItems().contains(GridItemAddButton.ADD_BUTTON)) {
						cacheInfos.getGridItems().remove(GridItemAddButton.ADD_BUTTON);
					}

					SharedPreferences preferences = context.getSharedPreferences("com.garleza.launcher.gridlauncher.cache", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					// Clearing first drops keys from an earlier, longer save. For example, a
					// six-item save followed by a four-item save would otherwise leave gridItem_4
					// and gridItem_5 to be read back as extra items.
					editor.clear();

					int i = 0;
					for (GridItem gridItem : cacheInfos.getGridItems()) {
						Parcel gridItemParcel = gridItem.toParcel();
						byte[] gridItemMarshallArray = gridItemParcel.marshall();
						String gridItemMarshallBase64 = Base64.encodeToString(gridItemMarshallArray, Base64.DEFAULT);
						editor.putString(GRID_ITEM_KEY_PREFIX + i, gridItemMarshallBase64);
						i++;
					}

					// On stocke le mode
					editor.putString("mode", cacheInfos.getMode().name());

					// On stocke le dossier
					if (cacheInfos.getFolder().getNewIdFolder() > 0) {
						Parcel folderParcel = cacheInfos.getFolder().toParcel();
						byte[] gridItemMarshallArray = folderParcel.marshall();
						String gridItemMarshallBase64 = Base64.encodeToString(gridItemMarshallArray, Base64.DEFAULT);
						editor.putString("folder", gridItemMarshallBase64);
					} else {
						editor.putString("folder", null);
					}

					// commit writes synchronously and its result becomes the return value; the
					// method returns false when any check above fails.
					saved = editor.commit();
				}
			}
		}
		
		return saved;
		
	}

	public static boolean restoreGridItemsModificationInCache(Context context) {
		boolean restored = false;
		if(ParametersInstance.HOME_TYPE(context) == 1){
			SharedPreferences preferences = context.getSharedPreferences("com.garleza.launcher.gridlauncher.cache", Context.MODE_PRIVATE);

			// The presence of the mode key is what marks that a save exists.
			if(preferences.getString("mode", null) != null){
				GridLauncherProperties cacheInfos = GridLauncherProperties.i();

				// valueOf throws IllegalArgumentException for a name that matches no constant,
				// rather than returning null.
				cacheInfos.setMode(FragmentGridLauncherViewMode.valueOf(preferences.getString("mode", null)));
				if (cacheInfos.getMode() != null) {
					List<GridItem> gridItems = new ArrayList<GridItem>();

					// Création des gridItems
					int i = 0;
					// Reads consecutive indices from 0 and stops at the first missing key, which
					// matches the numbering used when saving.
					while (preferences.contains(GRID_ITEM_KEY_PREFIX + i)) {
						byte[] bytes = Base64.decode(preferences.getString(GRID_ITEM_KEY_PREFIX + i, ""), Base64.DEFAULT);
						Parcel p = Parcel.obtain();
						p.unmarshall(bytes, 0, bytes.length);
						// unmarshall leaves the position at the end of the data, so it is reset to
						// 0 before the CREATOR reads.
						p.setDataPosition(0);
						gridItems.add(GridItem.CREATOR.createFromParcel(p));
						i++;
					}

					// Restauration du dossier
					if (preferences.getString("folder", null) != null) {
						byte[] bytes = Base64.decode(preferences.getString("folder", ""), Base64.DEFAULT);
						Parcel p = Parcel.obtain();
						p.unmarshall(bytes, 0, bytes.length);
						p.setDataPosition(0);
						// The folder is read through GridItem.CREATOR and then cast, so the stored
						// parcel must describe a GridItemFolder.
						GridItemFolder folder = (GridItemFolder) GridItem.CREATOR.createFromParcel(p);
						cacheInfos.setFolder(folder);
					}else{
						cacheInfos.setFolder(GridItemFolder.HOME_FOLDER);
					}

					// The cache is emptied before the restored items are installed, so the same
					// save cannot be restored twice.
					SharedPreferences.Editor sherdPrefEditor = preferences.edit();
					sherdPrefEditor.clear();
					sherdPrefEditor.commit();
					cacheInfos.setGridItems(gridItems);
					restored = true;
				}
			}
		}
		
		return restored;
	}
}
