/*
 * Builds the help menu's list screen and the actions its items call. One action, after a
 * confirmation, asks a service to clear another package's data and deletes a storage folder tree.
 * Another broadcasts a request to clear cached logs, and a third opens a log description screen
 * after confirmation. filterAdapterList removes the error report entry on certain devices.
 */
package com.garleza.settings.about;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.garleza.SkeletonActivity;
import com.garleza.display.screen.contextual.FragmentScreenListYesNo;
import com.garleza.display.screen.contextual.FragmentScreenScrollYesNoSynchronous;
import com.garleza.display.screen.list.FragmentScreenListMenu;
import com.garleza.settings.R;
import com.garleza.utilities.GarlezaDeviceProperties;
import com.garleza.utilities.UtilityBox;

import java.io.File;
import java.util.ArrayList;

/**
 * <p>
 * This screen will show contextual help to users regarding what to
 * do if there is a problem.
 * </p>
 *
 */
public class FragmentSOS extends FragmentScreenListMenu {

	public FragmentSOS () {
		super();
	}

	public FragmentSOS(int menuArrayId, int titleId) {
		super(menuArrayId, R.layout.layout_list_item, titleId);
	}

	public void delete_bad_files() {
		// Offered only when getRomVersion reports 7 or more; otherwise the call does nothing.
		if(UtilityBox.getRomVersion(parent) >= 7) {
			launchContextualMenuScreen(new FragmentScreenScrollYesNoSynchronous(
					parent.getResources().getStringArray(R.array.garleza_settings_message_warning_delete_bad_files)[0],
					parent.getResources().getStringArray(R.array.garleza_settings_message_warning_delete_bad_files)[1],
					new Runnable() { @Override public void run() {
						// The clear request goes to a service in this app's package, with the
						// target package name as an extra.
						String pkg = "com.garleza.romupdater"; 
					    Intent i = new Intent();
					    i.setAction("com.garleza.action.CLEAR_DATA");
					    i.setPackage(parent.getPackageName());
					    i.putExtra("com.garleza.extra.PACKAGE", pkg);
					    parent.startService(i);
					    try {
					        File f = new File("/sdcard/Garleza");
					        // Each entry is removed depth-first, then the emptied folder itself;
					        // any Throwable is caught and logged, so the confirmation callback
					        // does not throw.
					        if(f.exists() && f.isDirectory()) {
					            for (File file : f.listFiles()) {
					                Log.e("DEBUG","file="+file.getAbsolutePath());
					                deleteRecursive(file);
					            }
					            f.delete();
					        }
					    } catch(Throwable e) {
					        Log.e("Exception","",e);
					    }
					} } ));
		}
	}
	
	/**
	 * Deletes children before their parent, since File.delete fails on a non-empty directory;
	 * listFiles returns null for a plain file, which ends the recursion.
	 */
	private static void deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}

	public void delete_logs_cache() {
	    // No package is set, so any receiver registered for this action gets the broadcast.
	    Intent intent = new Intent("com.garleza.action.CLEAR_DATA_LOGS");
	    parent.sendBroadcast(intent);
	}
	
	public void send_error_report() {
		String[] message = parent.getResources().getStringArray(R.array.garleza_settings_send_error_report_confirmation_message);
		launchContextualMenuScreen(new FragmentScreenListYesNo(
				message[0],
				message[1],
				new Runnable() {
					public void run() {
						launchNewFragment(SkeletonActivity.FragmentScreenType.SCREEN, FragmentInputLogDescription.createInstance(), true);
					} } ) );
	}
	
	public boolean isAutoFillList() {return true;};

	public void filterAdapterList() {
		super.filterAdapterList();
		// Holds the resource ids of list entries to drop after the base filtering.
		ArrayList<Integer> blacklist = new ArrayList<Integer>();
		
			// Removing "Send error report" button on Nexus 5, and on Samsung I9195 from Android 4.4
		if (GarlezaDeviceProperties.isNexus5() ||
				(GarlezaDeviceProperties.isI9195() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
			blacklist.add(R.array.garleza_settings_settings_about_infos_3_send_error_report);
		}
		
		// Set the modified list.
		if (mAdapter != null && getAdapter().listElements.length > 0) {
			// The new array has one slot fewer per blacklisted id, so each such id must appear
			// exactly once in the list; for example, 5 entries with one blocked id give 4 slots.
			int[] newList = new int[getAdapter().listElements.length-blacklist.size()];
			int index = 0;
			for (int i = 0; i < getAdapter().listElements.length ; i++) {
				if (!blacklist.contains(getAdapter().listElements[i])) {
					// fill in filtered list.
					newList[index++] = getAdapter().listElements[i];
				}
			}
			getAdapter().listElements = newList;
			getAdapter().notifyDataSetChanged();
		}
	}
}
