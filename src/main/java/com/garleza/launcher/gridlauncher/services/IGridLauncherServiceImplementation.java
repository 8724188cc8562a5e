/*
 * Binder stub that turns each remote call into a state change on one private
 * GridLauncherServiceStateMachine, pairing a state constant with the call's argument as payload.
 * Results come back through the registered listener, not as return values. setContext must be
 * called before any request, as GridLauncherService does in onCreate.
 */
package com.garleza.launcher.gridlauncher.services;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Pair;

import com.garleza.launcher.gridlauncher.model.GridItem;
import com.garleza.launcher.gridlauncher.model.UpdateApplicationTransport;

import java.util.List;

public class IGridLauncherServiceImplementation extends IGridLauncherService.Stub {

    private final GridLauncherServiceStateMachine gridLauncherServiceStateMachine = new GridLauncherServiceStateMachine();

    public void setContext(Context context) {
        gridLauncherServiceStateMachine.setContext(context);
    }

    /**
     * Reads the bundle keys that AppsInstallationsReceiver writes. A missing "replacing" key reads
     * as false, and the event is dropped unless both the package name and the action are present.
     */
    public void onPackageAddRemove(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            UpdateApplicationTransport updateApplicationTransport = new UpdateApplicationTransport();
            updateApplicationTransport.packageName = intent.getExtras().getString("packageName");
            updateApplicationTransport.androidAction = intent.getExtras().getString("androidAction");
            updateApplicationTransport.replacing = intent.getExtras().getBoolean("replacing");
            updateApplicationTransport.extras = intent.getExtras().getBundle("bundleExtras");

            if (updateApplicationTransport.packageName != null && updateApplicationTransport.androidAction != null) {
                gridLauncherServiceStateMachine.changeState(GridLauncherServiceStateMachine.STATE_UPDATE_PACKAGE_ADD_REMOVE, updateApplicationTransport);
            }
        }
    }

    @Override
    public void askGridItems(int idFolder) throws RemoteException {
        // idFolder is boxed to an Integer payload and unboxed by the askGridItems handler; 0 means
        // the home folder.
        gridLauncherServiceStateMachine.changeState(GridLauncherServiceStateMachine.STATE_ASK_GRID_ITEMS, idFolder);
    }

    @Override
    public void askInstalledApps(InstalledAppsType installedAppsType) throws RemoteException {
        gridLauncherServiceStateMachine.changeState(GridLauncherServiceStateMachine.STATE_ASK_LIST_INSTALLED_APPS, installedAppsType);
    }

    @Override
    public void registerListener(IGridLauncherServiceListener iGridLauncherServiceListener) throws RemoteException {
        gridLauncherServiceStateMachine.registerListener(iGridLauncherServiceListener);
    }

    @Override
    public void unregisterListener() throws RemoteException {
        // Unregistering stores null, and askInstalledApps checks for null before calling back.
        gridLauncherServiceStateMachine.registerListener(null);
    }

    @Override
    public void askUpdateOf(List<GridItem> list) {
        gridLauncherServiceStateMachine.changeState(GridLauncherServiceStateMachine.STATE_ASK_UPDATE_OF, list);
    }

    @Override
    public void updateByListPosition(GridItem gridItemFolderParent, List<GridItem> list) {
        // The handler for STATE_UPDATE_BY_LIST_POSITION reads pair.first as the parent folder and
        // pair.second as the items in their new order.
        Pair<GridItem, List<GridItem>> pair = new Pair<>(gridItemFolderParent, list);
        gridLauncherServiceStateMachine.changeState(GridLauncherServiceStateMachine.STATE_UPDATE_BY_LIST_POSITION, pair);
    }

}
