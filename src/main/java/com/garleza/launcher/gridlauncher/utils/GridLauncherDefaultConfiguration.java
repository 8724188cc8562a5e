/*
 * Builds a default launcher layout from the apps installed on the device and writes it to
 * GridItemsDb. The entry point first collects every activity matching ACTION_MAIN with either the
 * LAUNCHER category or the custom Garleza launcher category into allApps. It then fills the home
 * folder from fixed package and activity pairs, choosing one of two sets by whether the device has
 * telephony. Each folder item created in home is filled the same way, matched by its localized
 * label. Wanted apps that are absent from allApps are skipped, and each list's order becomes the
 * item positions.
 */
package com.garleza.launcher.gridlauncher.utils;

import android.content.Context;
import android.content.Intent;

import com.garleza.launcher.R;
import com.garleza.launcher.gridlauncher.databases.GridItemsDb;
import com.garleza.launcher.gridlauncher.model.GridItem;
import com.garleza.launcher.gridlauncher.model.GridItemApplication;
import com.garleza.launcher.gridlauncher.model.GridItemFolder;
import com.garleza.launcher.gridlauncher.model.GridItemType;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.List;

public class GridLauncherDefaultConfiguration {
	
	/**
	 * Lookup pool for addToList. It is filled in importDefaultConfiguration before any folder is
	 * built, so addToList finds nothing if called before that.
	 */
	private final List<GridItemApplication> allApps = new ArrayList<GridItemApplication>();
	
	private final Context context;

	/**
	 * Private: instances are created only by the static importDefaultConfiguration, which builds a
	 * fresh allApps for each import.
	 */
	private GridLauncherDefaultConfiguration(Context context) {
		this.context = context;
	}
	
	public static void importDefaultConfiguration(Context context) {
		GridLauncherDefaultConfiguration gridLauncherDefaultConfiguration = new GridLauncherDefaultConfiguration(context);
		gridLauncherDefaultConfiguration.importDefaultConfiguration();
	}
	
	/**
	 * Creates a folder item with only its label and icon set; its contents are built later, when
	 * importDefaultConfiguration walks the home list.
	 */
	private void addFolderToList(String label, String icon, List<GridItem> folderItems) {
		GridItemFolder folder = new GridItemFolder();
		folder.setLabel(label);
		folder.setIcon(icon);
		
		folderItems.add(folder);
	}
	
	private void addToList(String packageName, String activityName, List<GridItem> folderItems) {
		addToList(packageName, activityName, folderItems, false);
	}
	
	/**
	 * Adds at most one item: the first entry in allApps whose package matches and, unless
	 * checkJustPackageName is set, whose activity name also matches. When nothing matches, nothing
	 * is added and the following items close up the gap.
	 */
	private void addToList(String packageName, String activityName, List<GridItem> folderItems, boolean checkJustPackageName) {
		
		// Transformaton du nom du package
		if (packageName.startsWith("com.garleza.") && context.getPackageName().equals("com.garleza.main")) {
			packageName = context.getPackageName();
		}
		
		for (GridItemApplication gridItem : allApps) {
			if (gridItem.getPackageName() != null && gridItem.getPackageName().equals(packageName)) {
				// Package-only matching ignores activityName, so a null activity is accepted here;
				// when a package has several entries, the first one in allApps is taken.
				if (checkJustPackageName) { 
					// Cas, par exemple, d'une application Android non prise en compte (pas de nom d'activity)
					folderItems.add(gridItem);
					break;
				} else if (!checkJustPackageName && gridItem.getActivityName() != null && gridItem.getActivityName().equals(activityName)) {
					folderItems.add(gridItem);
					break;
				}
			}
		}
	}
	
	/**
	 * Returns the ordered items for a folder chosen by its label. A label that matches no branch,
	 * or a folder label from the other telephony set, gives an empty list.
	 */
	private List<GridItem> importFolder(GridItemFolder folder, boolean hasTelephony) {
		
		List<GridItem> folderItems = new ArrayList<GridItem>();
	
		// Home is recognized by comparing labels with HOME_FOLDER, not by identity or id.
		if (hasTelephony && GridItemFolder.HOME_FOLDER.getLabel().equals(folder.getLabel())) {
			addToList("com.garleza.calllog", "com.garleza.calllog.GarlezaCallLog", folderItems);
			addToList("com.garleza.contacts", "com.garleza.contacts.GarlezaContactsActivity", folderItems);
			addToList("com.garleza.sms", "com.garleza.sms.GarlezaSms", folderItems);
			addToList("com.garleza.mails", "com.garleza.mails.GarlezaMailActivity", folderItems);
			
			// Ajout des applications non gérées par l'application
			// Ces applications ne sont pas des Garleza... mais des Android (non prise en compte par l'application)
			String[] androidAppsToAdd = context.getResources().getStringArray(R.array.garleza_launcher_gridlauncher_android_apps_to_add_to_launcher);
			// Each package in the resource array is matched by package only and placed at this
			// point in the home order.
			if (androidAppsToAdd != null && androidAppsToAdd.length > 0) {
				for (String packageName : androidAppsToAdd) {
					addToList(packageName, null, folderItems, true);
				}
			}
			
			addToList("com.garleza.photo", "com.garleza.photo.GarlezaPhotoActivity", folderItems);
			addToList("com.garleza.ocrion", "com.garleza.magniforion.MagnifOrionActivity", folderItems);
			addToList("com.garleza.browser", "com.garleza.browser.GarlezaBrowserManagerActivity", folderItems);
			addToList("com.garleza.gps", "com.garleza.gps.GarlezaGPS", folderItems);
			
			// Folder utilities
			addFolderToList(
					context.getString(R.string.garleza_launcher_gridlauncher_default_configuration_folder_utilities), 
					"#RES_DRAWABLE$" + PredefinedIcons.getStringReference(R.drawable.garleza_launcher_predefinedicons_utilities_folder_icon),
					folderItems);
			
			// Folder entertainement
			addFolderToList(
					context.getString(R.string.garleza_launcher_gridlauncher_default_configuration_folder_entertainment), 
					"#RES_DRAWABLE$" + PredefinedIcons.getStringReference(R.drawable.garleza_launcher_predefinedicons_entertainment_folder_icon),
					folderItems);
			
			// The two folder items appended just above get their labels from the utilities and
			// entertainment strings, and the same strings select their branches below.
			addToList("com.android.vending", "com.android.vending.AssetBrowserActivity", folderItems);
			addToList("com.garleza.settings", "com.garleza.settings.GarlezaParametersActivity", folderItems);
		} else if (!hasTelephony && GridItemFolder.HOME_FOLDER.getLabel().equals(folder.getLabel())) {
			
			// Without telephony a different home set is used, with no call log or SMS entry, and
			// the second folder uses the music label, which has its own branch below.
			addToList("com.garleza.mails", "com.garleza.mails.GarlezaMailActivity", folderItems);
			addToList("com.garleza.browser", "com.garleza.browser.GarlezaBrowserManagerActivity", folderItems);
			addToList("com.garleza.weather", "com.garleza.calc.GarlezaCalcActivity", folderItems);
			
			addToList("com.garleza.ocrion", "com.garleza.magniforion.MagnifOrionActivity", folderItems);
			addToList("com.garleza.photo", "com.garleza.photo.GarlezaPhotoActivity", folderItems);
			
			// Ajout des applications non gérées par l'application
			// Ces applications ne sont pas des Garleza... mais des Android (non prise en compte par l'application)
			String[] androidAppsToAdd = context.getResources().getStringArray(R.array.garleza_launcher_gridlauncher_android_apps_to_add_to_launcher);
			if (androidAppsToAdd != null && androidAppsToAdd.length > 0) {
				for (String packageName : androidAppsToAdd) {
					addToList(packageName, null, folderItems, true);
				}
			}
			
			addToList("com.garleza.audioreader", "com.garleza.audioreader.GarlezaAudioReaderActivity", folderItems);
			addToList("com.garleza.news", "com.garleza.news.NewsActivity", folderItems);
			
			// Folder utilities
			addFolderToList(
					context.getString(R.string.garleza_launcher_gridlauncher_default_configuration_folder_utilities), 
					"#RES_DRAWABLE$" + PredefinedIcons.getStringReference(R.drawable.garleza_launcher_predefinedicons_utilities_folder_icon),
					folderItems);
			
			// Folder music
			addFolderToList(
					context.getString(R.string.garleza_launcher_gridlauncher_default_configuration_folder_music), 
					"#RES_DRAWABLE$" + PredefinedIcons.getStringReference(R.drawable.garleza_launcher_predefinedicons_entertainment_folder_icon),
					folderItems);
			
			addToList("com.android.vending", "com.android.vending.AssetBrowserActivity", folderItems);
			addToList("com.garleza.settings", "com.garleza.settings.GarlezaParametersActivity", folderItems);

		} else if (hasTelephony && context.getString(R.string.garleza_launcher_gridlauncher_default_configuration_folder_utilities).equals(folder.getLabel())) {
			
			// Sub-folder branches only add apps, never folders, so nesting stops one level below
			// home.
			addToList("com.garleza.alarm", "com.garleza.alarm.main.MainClock", folderItems);
			addToList("com.garleza.calendar", "com.garleza.calendar.GarlezaCalendarActivity", folderItems);
			addToList("com.garleza.main", "com.garleza.weather.GarlezaWeatherActivity", folderItems);
			addToList("com.garleza.weather", "com.garleza.calc.GarlezaCalcActivity", folderItems);
			addToList("com.garleza.memo", "com.garleza.memo.GarlezaMemoActivity", folderItems);
			addToList("com.garleza.note", "com.garleza.note.GarlezaNoteActivity", folderItems);
			addToList("com.garleza.filemanager", "com.garleza.filemanager.GarlezaAttachmentsReader", folderItems);
			
		} else if (!hasTelephony && context.getString(R.string.garleza_launcher_gridlauncher_default_configuration_folder_utilities).equals(folder.getLabel())) {
			
			addToList("com.garleza.alarm", "com.garleza.alarm.main.MainClock", folderItems);
			addToList("com.garleza.contacts", "com.garleza.contacts.GarlezaContactsActivity", folderItems);
			addToList("com.garleza.calendar", "com.garleza.calendar.GarlezaCalendarActivity", folderItems);
			addToList("com.garleza.note", "com.garleza.note.GarlezaNoteActivity", folderItems);
			addToList("com.garleza.memo", "com.garleza.memo.GarlezaMemoActivity", folderItems);
			addToList("com.garleza.weather", "com.garleza.calc.GarlezaCalcActivity", folderItems);
			addToList("com.garleza.filemanager", "com.garleza.filemanager.GarlezaAttachmentsReader", folderItems);
			
		} else if (hasTelephony && context.getString(R.string.garleza_launcher_gridlauncher_default_configuration_folder_entertainment).equals(folder.getLabel())) {
			
			addToList("com.garleza.music", "com.garleza.music.GarlezaMusicActivity", folderItems);
			addToList("com.garleza.radio", "com.garleza.radio.GarlezaRadioActivity", folderItems);
			addToList("com.garleza.news", "com.garleza.news.NewsActivity", folderItems);
			addToList("com.garleza.audioreader", "com.garleza.audioreader.GarlezaAudioReaderActivity", folderItems);
			
		} else if (!hasTelephony && context.getString(R.string.garleza_launcher_gridlauncher_default_configuration_folder_music).equals(folder.getLabel())) {
			
			addToList("com.garleza.music", "com.garleza.music.GarlezaMusicActivity", folderItems);
			addToList("com.garleza.radio", "com.garleza.radio.GarlezaRadioActivity", folderItems);
		}
		
		return folderItems;
	}
	
	private void importDefaultConfiguration() {
	
		// This one flag chooses the paired home and folder layouts for the whole import.
		boolean hasTelephony = UtilityBox.hasTelephony(context, true);
		
		// On récupère les apps déclarées comme LAUNCHER
		// (en particuler, les apps tierces ont besoin que le développeur l'ai prévu pour être ajoutées au launcher...)
		Intent intentToGetAndroidApps = new Intent(Intent.ACTION_MAIN);
		intentToGetAndroidApps.addCategory(Intent.CATEGORY_LAUNCHER);
		// LAUNCHER apps are added to allApps first, so a package-only match picks them over
		// GARLEZA_LAUNCHER entries of the same package.
		List<GridItem> androidAppsGridItems = GridLauncherUtils.listGridItemApplicationsForIntent(context, intentToGetAndroidApps, false);
		
		// On récupère les apps déclarées comme Garleza Launcher
		Intent intentToGetGarlezaApps = new Intent(Intent.ACTION_MAIN);
		intentToGetGarlezaApps.addCategory("com.garleza.category.GARLEZA_LAUNCHER");
		List<GridItem> garlezaAppsGridItems = GridLauncherUtils.listGridItemApplicationsForIntent(context, intentToGetGarlezaApps, false);
		
		// On aloute toutes les applis dans une liste, utilisée par la méthode addToList()
		for (GridItem gridItem : androidAppsGridItems) {
			// Each returned item is cast to GridItemApplication, which addToList needs for its
			// package and activity names.
			allApps.add((GridItemApplication) gridItem);
		}
		for (GridItem gridItem : garlezaAppsGridItems) {
			allApps.add((GridItemApplication) gridItem);
		}
		
		// On importe le contenu de folder principal, puis des autres folders
		List<GridItem> homeFolder = importFolder(GridItemFolder.HOME_FOLDER, hasTelephony);
		saveInDb(GridItemFolder.HOME_FOLDER, homeFolder);
		for (GridItem gridItem : homeFolder) {
			if (gridItem.getType() == GridItemType.FOLDER) {
				List<GridItem> folderApps = importFolder((GridItemFolder) gridItem, hasTelephony);
				saveInDb((GridItemFolder) gridItem, folderApps);
			}
		}
	}
			
	private void saveInDb(GridItemFolder folder, List<GridItem> gridItemList) {
		// The position is the list index, so the order of the addToList calls fixes positions 0,
		// 1, 2 and so on. For example, if the call log app is missing, contacts takes position 0.
		for (int i=0 ; i<gridItemList.size() ; i++) {
			GridItem gridItem = gridItemList.get(i);
			gridItem.setPosition(i);
			gridItem.setIdFolder(folder.getNewIdFolder());
		}
		
		GridItemsDb mydb = new GridItemsDb(this.context);
		// Every item now carries the folder id, and the same id is also passed to the database
		// call.
		mydb.insertOrUpdateGridItems(gridItemList, folder.getNewIdFolder());
		mydb.close();
	}
}
