/*
 * Builds and shows a filterable list of launchable apps for one GARLEZA_APP_TYPE, and launches the
 * chosen entry by touch, key, digit shortcut or braille digit. createInstance calls buildAppList,
 * which reads installed packages with their metadata, keeps those matching the type and sorts them
 * by priority order. The constructor keeps that list as listInit and hands it to the adapter.
 * onFilterUpdate later replaces the adapter content with the subset of listInit whose title words
 * match the filter. listInit is shared with removedPackage under mLock. A last "Claria" row, when
 * the adapter has that section, opens a nested AllClaria list instead of an app.
 */
package com.garleza.launcher.fragments;

import static com.garleza.utilities.GarlezaManifest.getGarlezaAppType;
import static com.garleza.utilities.GarlezaManifest.getGarlezaDisplayTitle;
import static com.garleza.utilities.GarlezaManifest.getGarlezaMetadata;
import static com.garleza.utilities.GarlezaManifest.getGarlezaPriorityOrder;
import static com.garleza.utilities.GarlezaManifest.getGarlezaReadTitle;
import static com.garleza.utilities.GarlezaManifest.haveAdditionnalMetaData;
import static com.garleza.utilities.GarlezaManifest.isBlindModeCompatible;
import static com.garleza.utilities.GarlezaManifest.isGarlezaApp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garleza.SkeletonActivity.FragmentScreenType;
import com.garleza.braille.BrailleInputEvent;
import com.garleza.braille.BrailleWrapper;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardType;
import com.garleza.display.keyboard.FragmentKeyboard.SimpleKeyboardType;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.display.screen.list.filter.FragmentScreenListDynamicFilter;
import com.garleza.launcher.R;
import com.garleza.launcher.adapter.AppInfoAdapter;
import com.garleza.launcher.utils.AppInfo;
import com.garleza.launcher.utils.PriorityOrderAscendingComparator;
import com.garleza.providers.ParametersInstance;
import com.garleza.utilities.GarlezaConstantes;
import com.garleza.utilities.GarlezaManifest.GARLEZA_APP_TYPE;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Lists the launchable apps of one GARLEZA_APP_TYPE. listInit keeps the full list, and the typed
 * filter shows only the matching subset through the adapter.
 */
public class FragmentListApplications extends FragmentScreenListDynamicFilter {

	/**
	 * Package names left out of the NotGarleza and AllClaria lists. The Garleza-typed branches do
	 * not consult this list.
	 */
	private static final List<String> GARLEZA_EXCLUDED_APPS = Arrays.asList(new String[] {"com.android.phone", "com.android.dialer", "com.redbend.client", "com.garleza.systemanip"});

	/**
	 * Builds the adapter and the app list and picks the title array for the type. The switch
	 * covers every named type, so arrayTitle stays -2 only through the default branch. AllClaria
	 * reuses the title array of Other.
	 */
	public static FragmentListApplications createInstance(Context context, GARLEZA_APP_TYPE type) {
		final AppInfoAdapter adapter = new AppInfoAdapter(context, R.layout.garleza_launcher_content_list_item);
		if (UtilityBox.isGarlezaRom(context)) {
			// On a Garleza ROM, only the NotGarleza list gets the Claria section. With it set,
			// launchApp treats the last row as an entry into the AllClaria list.
			adapter.setClariaSection(type == GARLEZA_APP_TYPE.NotGarleza);
		}

		final ArrayList<AppInfo> listApps = buildAppList(context, type);
		int arrayTitle = -2;
		switch (type) {
		case Camera:
			arrayTitle = R.array.garleza_launcher_camera_title;
			break;
		case Media:
			arrayTitle = R.array.garleza_launcher_media_title;
			break;
		case Game:
			arrayTitle = R.array.garleza_launcher_am_teloriongames_title;
			break;
		case Other:
			arrayTitle = R.array.garleza_launcher_am_telorionapp_title;
			break;
		case NotGarleza:
			arrayTitle = R.array.garleza_launcher_am_mobilenapp_title;
			break;
		case Tool:
			arrayTitle = R.array.garleza_launcher_tool_title;
			break;
		case AllClaria:
			arrayTitle = R.array.garleza_launcher_am_telorionapp_title;
			break;
		default:
			break;
		}

		// Digit shortcuts are turned off for the NotGarleza and AllClaria lists and on for every
		// other type.
		return new FragmentListApplications(adapter, arrayTitle, listApps, type == GARLEZA_APP_TYPE.NotGarleza || type == GARLEZA_APP_TYPE.AllClaria ? false : true);
	}

	/**
	 * Asks PackageManager for every installed app with its metadata. It keeps those that have a
	 * launch intent and pass the per-type test, then sorts the result. The list is rebuilt on each
	 * call and never cached.
	 */
	public static ArrayList<AppInfo> buildAppList(Context context, GARLEZA_APP_TYPE type) {

		final PackageManager packageManager = context.getPackageManager();
		final List<ApplicationInfo> listAllApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
		final ArrayList<AppInfo> listAppsFiltered = new ArrayList<AppInfo>();

		switch (type) {
		case Camera:
		case Media:
		case Game:
		case Other:
		case Tool:

			for (ApplicationInfo appInfo : listAllApps) {
				if (packageManager.getLaunchIntentForPackage(appInfo.packageName) != null && isGarlezaApp(appInfo)) {
					try {
						Resources appRes = packageManager.getResourcesForApplication(appInfo);
						int recursionLevel = 0;
						// Level 0 always runs once. Each further level runs only while
						// haveAdditionnalMetaData reports extra metadata for the previous level,
						// so one package can add several entries. For example, levels 0 and 1 both
						// run when haveAdditionnalMetaData(appInfo, 0) is true and
						// haveAdditionnalMetaData(appInfo, 1) is false.
						while (recursionLevel == 0 || haveAdditionnalMetaData(appInfo, recursionLevel - 1)) {
							String appName = getGarlezaDisplayTitle(appRes, appInfo, packageManager.getApplicationLabel(appInfo) + "", recursionLevel);
							String appNameRead = getGarlezaReadTitle(appRes, appInfo, appName, recursionLevel);
							String packageName = appInfo.packageName;
							String className = packageManager.getLaunchIntentForPackage(packageName).getComponent().getClassName();
							// Level 0 launches the package's launch activity. Higher levels take
							// the class from getGarlezaMetadata index 5 at that level, given the
							// launch class name.
							if (recursionLevel != 0) {
								className = getGarlezaMetadata(appRes, appInfo, 5, className, recursionLevel);
							}
							int priorityOrder = getGarlezaPriorityOrder(appRes, appInfo, recursionLevel);
							GARLEZA_APP_TYPE appType = getGarlezaAppType(appRes, appInfo, recursionLevel);
							// An entry is kept when its type equals the requested one and either
							// blind mode is off or the entry is marked blind-compatible. The else
							// branch lets the Media list also take Other-typed entries under the
							// same blind test, so those entries show in both lists.
							if ((!ParametersInstance.BLIND_MODE(context) || isBlindModeCompatible(appRes, appInfo, recursionLevel)) && type.equals(appType)) {
								listAppsFiltered.add(new AppInfo(appName, appNameRead, packageName, className, priorityOrder, appInfo.flags));
							} else if (type.equals(GARLEZA_APP_TYPE.Media) && GARLEZA_APP_TYPE.Other.equals(appType) && (!ParametersInstance.BLIND_MODE(context) || isBlindModeCompatible(appRes, appInfo, recursionLevel))) {
								listAppsFiltered.add(new AppInfo(appName, appNameRead, packageName, className, priorityOrder, appInfo.flags));
							}
							recursionLevel++;
						}
					} catch (NameNotFoundException e) {
						Log.e("FragmentListApplications", "", e);
					}

				}
			}
			break;

		case NotGarleza:

			for (ApplicationInfo appInfo : listAllApps) {
				if (packageManager.getLaunchIntentForPackage(appInfo.packageName) != null && !isGarlezaApp(appInfo)) {
					String appName = packageManager.getApplicationLabel(appInfo) + "";
					String appNameRead = appName;
					String packageName = appInfo.packageName;

					String className = packageManager.getLaunchIntentForPackage(packageName).getComponent().getClassName();

					// Packages in GARLEZA_EXCLUDED_APPS never appear in this list or the
					// AllClaria list.
					if (!GARLEZA_EXCLUDED_APPS.contains(packageName)) {
						// Built with the constructor that takes no priority order, unlike the
						// Garleza-typed entries.
						listAppsFiltered.add(new AppInfo(appName, appNameRead, packageName, className, appInfo.flags));
					}
				}
			}
			break;

		case AllClaria:
			for (ApplicationInfo appInfo : listAllApps) {
				if (packageManager.getLaunchIntentForPackage(appInfo.packageName) != null && isGarlezaApp(appInfo)) {
					String appName = packageManager.getApplicationLabel(appInfo) + "";
					String appNameRead = appName;
					String packageName = appInfo.packageName;

					String className = packageManager.getLaunchIntentForPackage(packageName).getComponent().getClassName();

					if (!GARLEZA_EXCLUDED_APPS.contains(packageName)) {
						listAppsFiltered.add(new AppInfo(appName, appNameRead, packageName, className, appInfo.flags));
					}
				}
			}

			break;

		default:
			break;
		}

		// Collections.sort is stable, so entries with equal priority keep the order PackageManager
		// returned them in.
		Collections.sort(listAppsFiltered, new PriorityOrderAscendingComparator());
		return listAppsFiltered;

	}

	/**
	 * Chosen by createInstance. It drives the digit handling, the keyboard and destination lists,
	 * and scrolling to top.
	 */
	private boolean withMenuShortcuts = false;
	/**
	 * Guards listInit, which both onFilterUpdate and removedPackage walk.
	 */
	private final Object mLock = new Object();

	/**
	 * The unfiltered list. The adapter may show only the filtered subset of it.
	 */
	private ArrayList<AppInfo> listInit;

	public FragmentListApplications(AppInfoAdapter activityLauncherAdapter, int bandeauIdArrayString, ArrayList<AppInfo> list, boolean withMenuShortcuts) {
		super(activityLauncherAdapter, bandeauIdArrayString);
		listInit = list;
		getAdapter().initContent(list);
		this.withMenuShortcuts = withMenuShortcuts;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Scrolls the list to the stored cursor and sets the cursor again once the view exists.
		listViewMenu.setSelectionFromTop(getIndexCursor(), 0);
		setIndexCursor(getIndexCursor());

		getAdapter().setWithMenuShortcuts(withMenuShortcuts);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (this.parent.isBlindMode)
			return;
		if (getRealCount() == 0)
			return;
		if (position >= getRealCount())
			return;

		vibrate();
		setIndexCursor(position);
		launchApp(position);
	}

	@Override
	public void handleKeyEvent(KeyboardEventEnum key) {
		switch (key) {
		case YES:
			if (getRealCount() == 0)
				return;
			if (getIndexCursor() >= getRealCount())
				return;
			vibrate();
			launchApp(getIndexCursor());
			break;
		case ZERO:
		case ONE:
		case TWO:
		case THREE:
		case FOUR:
		case FIVE:
		case SIX:
		case SEVEN:
		case EIGHT:
		case NINE:
			// Without shortcuts, digit keys go to the base class unchanged.
			if (!withMenuShortcuts) {
				super.handleKeyEvent(key);
			} else {
				vibrate();
				// The translated digit 0 is mapped to 10 before the decrement. Digits 1 to 9
				// therefore select rows 0 to 8, and 0 selects row 9. For example, a translated 3
				// launches index 2 if the list has at least three rows.
				int shortcut = KeyboardEventEnum.getIntEventKeyBoardTranslation(key, parent);
				if (shortcut == 0)
					shortcut = 10;
				shortcut--;
				if (getRealCount() == 0)
					return;
				if (shortcut >= getRealCount())
					return;
				setIndexCursor(shortcut);
				launchApp(shortcut);
			}
			break;
		case MENU:
			// The contextual app menu opens here only on a Garleza ROM above SDK 16. Otherwise
			// the base class handles MENU.
			if (!UtilityBox.isGarlezaRom(parent) || Build.VERSION.SDK_INT <= 16) {
				super.handleKeyEvent(key);
			} else {
				vibrate();
				// The menu opens only while the cursor sits on a real row. getContextualMenuScreen
				// would return null otherwise.
				if (getIndexCursor() < getRealCount())
					launchContextualMenuScreen(getContextualMenuScreen(getIndexCursor()));
			}
			break;
		default:
			super.handleKeyEvent(key);
			break;
		}
	}

	/**
	 * Every caller goes through these bounds checks, so negative or past-the-end indexes do
	 * nothing.
	 */
	private void launchApp(int indexCursor) {

		if (indexCursor < 0)
			return;
		if (indexCursor >= getRealCount())
			return;

		// With the Claria section on, the last real row is that section. It pushes a fresh
		// AllClaria list screen instead of starting an app.
		if (indexCursor == getRealCount() - 1 && getAdapter().isClariaSection()) {
			launchNewFragment(FragmentScreenType.SCREEN, FragmentListApplications.createInstance(parent, GARLEZA_APP_TYPE.AllClaria), true);
			return;
		}

		try {
			Intent intent = getAdapter().getIntent(indexCursor);
			// Every package except the GPS one is started with NEW_TASK | CLEAR_TASK, which starts
			// it in a new task and clears any existing task for it. The GPS package keeps the
			// flags of the adapter's intent.
			if (!GarlezaConstantes.GPS_PACKAGE_PATH.equals(getAdapter().getApp(indexCursor).getPackageName())) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			startActivity(intent);
		} catch (Exception e) {
			makeToastAutoResize(getString(R.string.garleza_launcher_gridlauncher_error_message_fail_to_launch_app));
			return;
		}

	}

	@Override
	public AppInfoAdapter getAdapter() {
		return (AppInfoAdapter) mAdapter;
	}

	/**
	 * Returns true when any whitespace-separated word of the title starts with the filter. For
	 * example, "google maps" matches "ma" through "maps" but does not match "aps". An empty filter
	 * matches every title, because startsWith("") is true.
	 */
	private boolean matchFilter(String titleLowerCaseWithoutAccents, String filterLowerCaseWithoutAccents) {
		boolean match = true;
		String[] words = titleLowerCaseWithoutAccents.split("\\s");
		for (String word : words) {
			if (word.startsWith(filterLowerCaseWithoutAccents)) {
				return match;
			}
		}
		match = false;

		return match;
	}

	@Override
	protected void onFilterUpdate(String filter) {
		String filterLowerCaseWithoutAccents = filter;
		// title matching filter
		ArrayList<AppInfo> subAppList = new ArrayList<>();
		synchronized (mLock) {
			int n = listInit.size();
			for (int i = 0; i < n; i++) {
				String titleIgnoreCase = UtilityBox.removeAccents(listInit.get(i).getAppName().toLowerCase());
				if (matchFilter(titleIgnoreCase, filterLowerCaseWithoutAccents)) {
					subAppList.add(listInit.get(i));
				}
			}
		}
		getAdapter().setContent(subAppList);
	}

	@Override
	public LinkedList<KeyboardType> getKeyBoardTypeList() {
		// With shortcuts on, only the MENU keyboard is offered, and the digits act as shortcuts.
		return withMenuShortcuts ? new LinkedList<>(Arrays.asList(KeyboardType.MENU)) : super.getKeyBoardTypeList();
	}

	@Override
	public Map<KeyboardEventEnum, FragmentScreenType> getDestinationTypesList() {
		final Map<KeyboardEventEnum, FragmentScreenType> destinationTypesList;

		// With shortcuts on, DEL is the only destination and leads to the top bar. Otherwise the
		// base mapping applies.
		if (withMenuShortcuts) {
			destinationTypesList = new HashMap<>();
			destinationTypesList.put(KeyboardEventEnum.DEL, FragmentScreenType.TOPBAR);
		} else {
			destinationTypesList = super.getDestinationTypesList();
		}
		return destinationTypesList;
	}

	@Override
	public SimpleKeyboardType getDefaultSimpleKeyboardType() {
		return SimpleKeyboardType.NAVIGATION;
	}

	/**
	 * Removes the package from the adapter, then every listInit entry with that name. One package
	 * can own several entries through metadata levels. Walking backwards keeps the indexes still
	 * to visit valid after each removal.
	 */
	public void removedPackage(String packageName) {
		((AppInfoAdapter) mAdapter).removeApp(packageName);
		synchronized (mLock) {
			for (int i = listInit.size() - 1; i >= 0; i--)
				if (listInit.get(i).getPackageName().equals(packageName)) {
					listInit.remove(i);
				}
		}
	}

	@Override
	public FragmentScreen getContextualMenuScreen(int indexCursor) {
		FragmentScreen menu;
		if (indexCursor < getRealCount()) {
			AppInfo appinfo = ((AppInfoAdapter) mAdapter).getApp(indexCursor);
			if (appinfo == null) {
				menu = null;
			} else if (UtilityBox.isGarlezaRom(parent) && Build.VERSION.SDK_INT > 16) {
				menu = new FragmentScreenAppMenu(R.array.garleza_launcher_menu_app_manager_menu, R.array.garleza_launcher_title_app_manager_menu, appinfo);
			} else {
				menu = new FragmentScreenAppMenu(R.array.garleza_launcher_menu_app_manager_menu_norom, R.array.garleza_launcher_title_app_manager_menu, appinfo);
			}
		} else {
			menu = null;
		}
		return menu;
	}

	@Override
	public boolean isScrollToTopOnCreateViewEnabled() {
		return withMenuShortcuts;
	}

	@Override
	public void handleBrailleEvent(BrailleInputEvent inputEvent) {

		// For command 60, a digit typed in braille is posted to the UI thread as the matching key
		// event, so it takes the same shortcut path as handleKeyEvent. Other characters go to the
		// base class once, and the method returns. When BrailleWrapper has no instance, the event
		// falls through to the final call.
		switch (inputEvent.getCommand()) {
		case 60:
			if (BrailleWrapper.getInstance(parent) != null) {
				final String charInput = BrailleWrapper.getInstance(parent).extractCharInput(inputEvent);
				if (charInput.matches("[0-9]")) {

					int shortcut = Integer.parseInt(charInput);
					switch (shortcut) {
					case 0:
						parent.runOnUiThread(new KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.ZERO));
						break;
					case 1:
						parent.runOnUiThread(new KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.ONE));
						break;
					case 2:
						parent.runOnUiThread(new KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.TWO));
						break;
					case 3:
						parent.runOnUiThread(new KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.THREE));
						break;
					case 4:
						parent.runOnUiThread(new KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.FOUR));
						break;
					case 5:
						parent.runOnUiThread(new KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.FIVE));
						break;
					case 6:
						parent.runOnUiThread(new KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.SIX));
						break;
					case 7:
						parent.runOnUiThread(new KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.SEVEN));
						break;
					case 8:
						parent.runOnUiThread(new KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.EIGHT));
						break;
					case 9:
						parent.runOnUiThread(new KeyboardEventRunnable(FragmentKeyboard.KeyboardEventEnum.NINE));
						break;

					default:
						super.handleBrailleEvent(inputEvent);
						break;
					}

				} else {
					super.handleBrailleEvent(inputEvent);
				}
				return;
			}
			break;

		default:
			break;
		}

		// Runs for every event not already handled above.
		super.handleBrailleEvent(inputEvent);

	}

	@Override
	protected void onFilterUpdated() {
		super.onFilterUpdated();
		speakFilterResult();
	}

	@Override
	protected boolean isTrueFilterScreen() {
		return false;
	}
}
