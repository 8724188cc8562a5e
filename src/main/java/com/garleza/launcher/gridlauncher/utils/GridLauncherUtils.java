package com.garleza.launcher.gridlauncher.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Toast;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.launcher.R;
import com.garleza.launcher.fragments.FragmentDialer;
import com.garleza.launcher.gridlauncher.fragments.FragmentWelcomeExtraZoom;
import com.garleza.launcher.gridlauncher.model.GridItem;
import com.garleza.launcher.gridlauncher.model.GridItemApplication;
import com.garleza.utilities.UtilityBox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers of the grid launcher: screen facts, the apps that the package manager lists, and the
 * launch of an app or of the phone from the grid.
 */
public class GridLauncherUtils {

	private static final String TAG = GridLauncherUtils.class.getSimpleName();

	static final String GARLEZA_PACKAGE_PREFIX = "com.garleza";
	static final String GARLEZA_LAUNCHER_CATEGORY = "com.garleza.category.GARLEZA_LAUNCHER";

	/**
	 * Ids given to items added while editing, until the database gives them their own. They start
	 * far above the database's ids, and above those of an earlier run kept in the edit cache.
	 */
	private static int temporaryId = 1000000000 + (int) ((System.currentTimeMillis() / 1000) % 1000000000);

	public static synchronized int nextTemporaryId() {
		return ++temporaryId;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public static boolean isSameString(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}

	/** A large or extra-large screen (tablet). */
	public static boolean isLargeDevice(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isInLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** Text size of the grid's title (the folder name), in sp. */
	public static float getTitleSize() {
		return 30f;
	}

	/** Index of the item with this id in the list, -1 if none. */
	public static int getPositionOfItemId(List<GridItem> gridItems, int id) {
		if (gridItems != null) {
			for (int i = 0; i < gridItems.size(); i++) {
				if (gridItems.get(i) != null && gridItems.get(i).getId() == id) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * One GridItemApplication per activity answering the intent. With excludeGarlezaLauncherApps,
	 * the activities that also answer the GARLEZA_LAUNCHER category are left out, as that category
	 * lists them already.
	 */
	public static List<GridItem> listGridItemApplicationsForIntent(Context context, Intent intent, boolean excludeGarlezaLauncherApps) {
		PackageManager packageManager = context.getPackageManager();
		Set<String> excluded = new HashSet<String>();
		if (excludeGarlezaLauncherApps) {
			Intent garlezaIntent = new Intent(Intent.ACTION_MAIN).addCategory(GARLEZA_LAUNCHER_CATEGORY);
			for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(garlezaIntent, 0)) {
				excluded.add(resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name);
			}
		}
		List<GridItem> gridItems = new ArrayList<GridItem>();
		Set<String> seen = new HashSet<String>();
		for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
			String key = resolveInfo.activityInfo.packageName + "/" + resolveInfo.activityInfo.name;
			if (excluded.contains(key) || !seen.add(key)) {
				continue;
			}
			GridItemApplication gridItem = new GridItemApplication();
			gridItem.setPackageName(resolveInfo.activityInfo.packageName);
			gridItem.setActivityName(resolveInfo.activityInfo.name);
			gridItems.add(gridItem);
		}
		return gridItems;
	}

	private static boolean isClariaApp(GridItem gridItem) {
		return gridItem instanceof GridItemApplication
				&& ((GridItemApplication) gridItem).getPackageName() != null
				&& ((GridItemApplication) gridItem).getPackageName().startsWith(GARLEZA_PACKAGE_PREFIX);
	}

	/** The apps of this suite in the list, in its order. */
	public static List<GridItem> getClariaApps(List<GridItem> gridItems) {
		List<GridItem> apps = new ArrayList<GridItem>();
		for (GridItem gridItem : gridItems) {
			if (isClariaApp(gridItem)) {
				apps.add(gridItem);
			}
		}
		return apps;
	}

	/** The other Android apps in the list, in its order. */
	public static List<GridItem> getAndroidApps(List<GridItem> gridItems) {
		List<GridItem> apps = new ArrayList<GridItem>();
		for (GridItem gridItem : gridItems) {
			if (gridItem instanceof GridItemApplication && !isClariaApp(gridItem)) {
				apps.add(gridItem);
			}
		}
		return apps;
	}

	/**
	 * The apps that the Garleza ROM brings in zoom mode. Outside that ROM there are none.
	 */
	public static List<GridItem> getClariaAppsForRomZoom(Context context) {
		return new ArrayList<GridItem>();
	}

	public static boolean isAppIsEnabled(String packageName, Context context) {
		try {
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
			return applicationInfo.enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Starts the activity in a task of its own. A package of this suite names this app when the
	 * suite is built as one package, as the default configuration does. Without an app (the extra
	 * zoom set-up opened from the settings) there is nothing to start.
	 */
	public static void launchApp(Context context, String packageName, String activityName) {
		if (packageName == null || activityName == null) {
			return;
		}
		if (packageName.startsWith(GARLEZA_PACKAGE_PREFIX + ".")
				&& UtilityBox.isClariaZoomPlaystore(context)) {
			packageName = context.getPackageName();
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(packageName, activityName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException | SecurityException e) {
			Log.e(TAG, "launchApp: " + packageName + "/" + activityName, e);
			Toast.makeText(context, R.string.garleza_launcher_gridlauncher_error_message_fail_to_launch_app, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * In the zoom version, an app from outside this suite is opened through the extra zoom set-up
	 * wizard until that wizard has been passed or the extra zoom is on.
	 */
	public static void launchAppOrExtraZoomSetupWizard(FragmentScreen fragmentScreen, String packageName, String activityName) {
		Context context = fragmentScreen.getCurrentContext();
		if (UtilityBox.isClariaZoomPlaystore(context)
				&& packageName != null && !packageName.startsWith(GARLEZA_PACKAGE_PREFIX)
				&& !GridLauncherPreferences.i().isExtraZoomSetupWizardPassed()
				&& !UtilityBox.isExtraZoomActivated(context)) {
			fragmentScreen.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
					FragmentWelcomeExtraZoom.getInstance(context, packageName, activityName), true);
		} else {
			launchApp(context, packageName, activityName);
		}
	}

	/**
	 * Opens the other home app of the device: the only one, or the system's choice between them.
	 */
	public static void launchAndroidHome(SkeletonActivity activity) {
		Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> others = new ArrayList<ResolveInfo>();
		for (ResolveInfo resolveInfo : activity.getPackageManager().queryIntentActivities(homeIntent, 0)) {
			if (!activity.getPackageName().equals(resolveInfo.activityInfo.packageName)) {
				others.add(resolveInfo);
			}
		}
		Intent intent;
		if (others.size() == 1) {
			intent = new Intent(homeIntent).setClassName(others.get(0).activityInfo.packageName, others.get(0).activityInfo.name);
		} else {
			intent = Intent.createChooser(homeIntent, null);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "launchAndroidHome", e);
			Toast.makeText(activity, R.string.garleza_launcher_gridlauncher_error_message_fail_to_launch_app, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The phone key of the grid: the number dialer.
	 */
	public static void launchPhoneAction(FragmentScreen fragmentScreen) {
		fragmentScreen.launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN,
				FragmentDialer.createInstance(), true);
	}
}
