/*
 * Carries out install, uninstall, clear-data and clear-cache requests by starting a service in
 * this app's own package with an action intent, then waiting for a broadcast that carries the
 * result. Each request registers a one-shot receiver before starting the service. The receiver
 * turns the broadcast into success or failure, reports it to the optional
 * InstallerManagerSimpleListener and unregisters itself. At most one install is tracked at a time,
 * through installProgressReceiver. Receivers for the other requests wait in receivers so that
 * destroy can unregister whatever is still pending. When startService finds no service, the
 * request's receiver is removed at once and a failure is reported.
 */
package com.garleza.systemmanip.install;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

public class InstallerManagerCyanogenMod extends AbstractInstallerManager {
	private static final String TAG = InstallerManagerCyanogenMod.class.getSimpleName();
	
	/**
	 * The receiver handles one broadcast and then removes itself. A missing "succeeded" extra
	 * counts as failure because of the false default.
	 */
	class RemoveCacheProgressReceiver extends BroadcastReceiver {
		String packageName=null;
		public RemoveCacheProgressReceiver(String packageName) {
			this.packageName = packageName;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && "com.garleza.intent.clearcache".equals(intent.getAction())) {
			
				boolean succeeded = intent.getBooleanExtra("succeeded", false);
				if (succeeded) {
					onRemoveCacheFilesFinished(packageName);
				} else {
					onRemoveCacheFilesFailed(packageName);
				}
			}
			getContext().unregisterReceiver(this);
			InstallerManagerCyanogenMod.this.receivers.remove(this);
		}
	}
	
	/**
	 * Same one-shot pattern as RemoveCacheProgressReceiver, for the clear-data result broadcast.
	 */
	class ClearDataProgressReceiver extends BroadcastReceiver {
		String packageName=null;
		public ClearDataProgressReceiver(String packageName) {
			this.packageName = packageName;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && "com.garleza.intent.cleardata".equals(intent.getAction())) {
			
				boolean succeeded = intent.getBooleanExtra("succeeded", false);
				if (succeeded) {
					onClearUserDataFinished(packageName);
				} else {
					onClearUserDataFailed(packageName);
				}
			}
			getContext().unregisterReceiver(this);
			InstallerManagerCyanogenMod.this.receivers.remove(this);
		}
	}
	
	class UninstallProgressReceiver extends BroadcastReceiver {
		String packageName=null;
		public UninstallProgressReceiver(String packageName) {
			this.packageName = packageName;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && "com.garleza.intent.uninstall".equals(intent.getAction())) {
			
				// Only returnCode 1 means success. A missing extra reads as 0, and that or any
				// other value, such as 2 or -1, is reported as a failed uninstall.
				int returnCode = intent.getIntExtra("returnCode", 0);
				if (returnCode == 1) {
					onUninstallFinished(packageName);
				} else {
					onUninstallFailed(packageName);
				}
			}
			getContext().unregisterReceiver(this);
			InstallerManagerCyanogenMod.this.receivers.remove(this);
		}
	}
	
	/**
	 * The result counts as a failure only when a non-null ErrorInstall extra is present. A
	 * broadcast without that extra, or a null intent, is reported as a finished install.
	 */
	class InstallProgressReceiver extends BroadcastReceiver {
		String filepath = null;
		public InstallProgressReceiver(String filepath) {
			this.filepath = filepath;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			ErrorInstall error = null;
			if (intent != null) {
				if (intent.hasExtra("com.garleza.extra.ERROR_INSTALL")) {
					error = (ErrorInstall) intent.getParcelableExtra("com.garleza.extra.ERROR_INSTALL");
				}
			}
			if (error != null) {
				Log.d(TAG, "Installing APK "+filepath+"... Failed : "+(error!=null?error.name():"unknown"));
				onInstallFailed(filepath,error);
			} else {
				Log.d(TAG, "Installing APK "+filepath+"... Done !");
				onInstallFinished(filepath);
			}				
			// An install result releases only the install receiver; receivers still waiting
			// for delete, clear data or cache results stay registered.
			getContext().unregisterReceiver(this);
			// Clearing the field is what lets the next installApk call start.
			InstallerManagerCyanogenMod.this.installProgressReceiver = null;
		}
	}
	
	/**
	 * Non-null while an install waits for its result broadcast; installApk uses it as a busy flag.
	 */
	protected InstallProgressReceiver installProgressReceiver = null;
	/**
	 * Receivers of pending delete, clear-data and clear-cache requests, kept so that destroy can
	 * unregister them.
	 */
	protected ArrayList<BroadcastReceiver> receivers=new ArrayList<BroadcastReceiver>();
	/**
	 * May be null. Every report checks it before calling.
	 */
	protected InstallerManagerSimpleListener listener=null;
	
	public InstallerManagerCyanogenMod(Context context,InstallerManagerSimpleListener listener) {
		super(context);
		this.listener=listener;
	}
	
	@Override
	public void installApk(String filepath) {
		Log.d(TAG, "Installing APK "+filepath+"...");
		// A second install made while one is pending is rejected at once with a null error, and
		// the pending install keeps running.
		if (installProgressReceiver == null) {
			// Register listener
			installProgressReceiver = new InstallProgressReceiver(filepath);
			// Registered before the service is started so the response broadcast cannot arrive
			// unheard. The action is unique to this install, so only the PendingIntent below sends it.
			String responseAction = "com.garleza.action.INSTALL_APP_FINISHED." + UUID.randomUUID().toString();
			getContext().registerReceiver(installProgressReceiver, new IntentFilter(responseAction));
			
			// Intent
			Intent intent = new Intent("com.garleza.action.INSTALL_APP").setPackage(getContext().getPackageName());
			// Response pending intent
			PendingIntent responseIntent = PendingIntent.getBroadcast(getContext(), 0, new Intent(responseAction), PendingIntent.FLAG_UPDATE_CURRENT);
			// The service is expected to send its result through this PendingIntent. Its unique
			// action matches only installProgressReceiver's filter.
			intent.putExtra("com.garleza.extra.PENDING_INTENT",responseIntent);
			intent.putExtra("com.garleza.extra.APP_FILEPATH",filepath);
			
			ComponentName serviceName = getContext().startService(intent);
			// Null means no service matched the intent, so no result broadcast will come and the
			// receiver is released here.
			if (serviceName == null) {
				if (listener != null) {	
					onInstallFailed(filepath,ErrorInstall.INSTALL_CAN_T_REACH_GARLEZA_SERVICE);
				}
				getContext().unregisterReceiver(installProgressReceiver);
				installProgressReceiver = null;
			}
		} else {
			Log.w(TAG, "ERROR : Already installing file "+installProgressReceiver.filepath);
			onInstallFailed(filepath,null);
		}
	}
	
	@Override
	public void deletePackage(String packageName,boolean deleteUserData) {
		Log.d(TAG, "Deleting package name "+packageName+"...");
		PackageManager pm = getContext().getPackageManager();
		ApplicationInfo appInfo = null;
		
		// The receiver is registered before the package lookup, so the failure branch below must
		// unregister it again.
		UninstallProgressReceiver receiver = new UninstallProgressReceiver(packageName);
		this.receivers.add(receiver);
		getContext().registerReceiver(receiver, new IntentFilter("com.garleza.intent.uninstall"));
		
		boolean commandExecuted=false;
		try {
			// An exception from this lookup (for example, a package that is not installed) or from
			// startService lands in the catch, which nulls appInfo so the failure branch runs.
			appInfo = pm.getApplicationInfo(packageName, 0);
			if (appInfo != null) {
				Intent intent = new Intent("com.garleza.action.UNINSTALL_OR_DISABLE_APP").setPackage(getContext().getPackageName());
				intent.putExtra("com.garleza.extra.PACKAGE", packageName);
				intent.putExtra("com.garleza.extra.FLAG", appInfo.flags);
				ComponentName serviceName = getContext().startService(intent);
				if (serviceName != null) {
					commandExecuted=true;
				} else {
					commandExecuted=false;
				}
			}
		} catch(Exception e) {
			appInfo = null;
		}
		// Reached when appInfo is null or startService returned null. In both cases no result
		// broadcast is expected, so the failure is reported directly.
		if (appInfo == null || !commandExecuted) {
			if (listener != null) {
				listener.onDeletePackageFailed(packageName);
			}
			getContext().unregisterReceiver(receiver);
			this.receivers.remove(receiver);
		}
	}
	
	/**
	 * Same sequence as deletePackage, without the installed-package lookup: register the receiver,
	 * start the service, and undo the registration when no service is found.
	 */
	@Override
	public void clearUserData(String packageName) {
		Log.d(TAG, "Clearing user data of package name "+packageName+"...");	
		ClearDataProgressReceiver receiver = new ClearDataProgressReceiver(packageName);
		this.receivers.add(receiver);
		getContext().registerReceiver(receiver, new IntentFilter("com.garleza.intent.cleardata"));
		
		boolean commandExecuted=false;
		Intent intent = new Intent("com.garleza.action.CLEAR_DATA").setPackage(getContext().getPackageName());
		intent.putExtra("com.garleza.extra.PACKAGE", packageName);
		if (getContext().startService(intent) != null) {
			commandExecuted=true;
		} else {
			commandExecuted=false;
		}
		if (commandExecuted == false) {
			if (listener != null) {
				listener.onClearUserDataFailed(packageName);
			}
			getContext().unregisterReceiver(receiver);
			this.receivers.remove(receiver);
		}
	}
	
	@Override
	public void removeCacheFiles(String packageName) {
		Log.d(TAG, "Remove cache files of package name "+packageName+"...");
		RemoveCacheProgressReceiver receiver = new RemoveCacheProgressReceiver(packageName);
		this.receivers.add(receiver);
		getContext().registerReceiver(receiver, new IntentFilter("com.garleza.intent.clearcache"));
		
		boolean commandExecuted=false;
		Intent intent = new Intent("com.garleza.action.CLEAR_CACHE").setPackage(getContext().getPackageName());
		intent.putExtra("com.garleza.extra.PACKAGE", packageName);
		if (getContext().startService(intent) != null) {
			commandExecuted=true;
		} else {
			commandExecuted=false;
		}
		if (commandExecuted == false) {
			if (listener != null) {	
				listener.onRemoveCacheFilesFailed(packageName);
			}
			getContext().unregisterReceiver(receiver);
			this.receivers.remove(receiver);
		}
	}
	
	/**
	 * Every receiver still waiting is unregistered, so no listener call is made later for requests
	 * that were still pending.
	 */
	@Override
	public void destroy() {
		super.destroy();
		Log.d(TAG, "Destroying InstallManager (CyanogenMod)");
		if (installProgressReceiver != null) {
			getContext().unregisterReceiver(installProgressReceiver);
			installProgressReceiver = null;
		}
		if (receivers != null) {
			for (BroadcastReceiver receiver:receivers) {
				getContext().unregisterReceiver(receiver);
			}
			receivers.clear();
		}
	}

	/**
	 * These helpers make each listener call null-safe. The receivers and installApk report through
	 * them.
	 */
	protected void onInstallFinished(String filepath) {
		if (listener != null) {
			listener.onInstallFinished(filepath);
		}
	}
	
	protected void onInstallFailed(String filepath,ErrorInstall error) {
		if (listener != null) {
			listener.onInstallFailed(filepath, error);
		}
	}
	
	protected void onUninstallFinished(String packageName) {
		if (listener != null) {
			listener.onDeletePackageFinished(packageName);
		}
	}
	
	protected void onUninstallFailed(String packageName) {
		if (listener != null) {
			listener.onDeletePackageFailed(packageName);
		}
	}
	
	protected void onClearUserDataFinished(String packageName) {
		if (listener != null) {
			listener.onClearUserDataFinished(packageName);
		}
	}
	
	protected void onClearUserDataFailed(String packageName) {
		if (listener != null) {
			listener.onClearUserDataFailed(packageName);
		}
	}
	
	protected void onRemoveCacheFilesFinished(String packageName) {
		if (listener != null) {
			listener.onRemoveCacheFilesFinished(packageName);
		}
	}
	
	protected void onRemoveCacheFilesFailed(String packageName) {
		if (listener != null) {
			listener.onRemoveCacheFilesFailed(packageName);
		}
	}
}
