/*
 * Forwards each broadcast it receives to GridLauncherService as a start command. It repacks the
 * action, the package data string, the replacing flag and the original extras into a bundle, using
 * the keys that IGridLauncherServiceImplementation.onPackageAddRemove reads back.
 */
package com.garleza.launcher.gridlauncher.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garleza.launcher.gridlauncher.services.GridLauncherService;

public class AppsInstallationsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startServiceIntent = new Intent(context, GridLauncherService.class);
        Bundle extras = new Bundle();
        extras.putString("androidAction", intent.getAction());
        // getDataString gives the package URI form, such as "package:com.example.app"; the state
        // machine strips the "package:" prefix later.
        extras.putString("packageName", intent.getDataString());
        extras.putBoolean("replacing", intent.getBooleanExtra(Intent.EXTRA_REPLACING, false));
        extras.putBundle("bundleExtras", intent.getExtras());
        startServiceIntent.setAction(GridLauncherService.API_PACKAGE_ADD_REMOVE);
        startServiceIntent.putExtras(extras);
        context.startService(startServiceIntent);
    }

}
