package com.garleza.launcher.gridlauncher.services;

import com.garleza.launcher.gridlauncher.model.GridItem;
import com.garleza.launcher.gridlauncher.services.InstalledAppsType;
import com.garleza.launcher.gridlauncher.services.IGridLauncherServiceListener;

/** The grid launcher service (GridLauncherService), implemented by IGridLauncherServiceImplementation. */
interface IGridLauncherService {
    void askGridItems(int idFolder);
    void askInstalledApps(in InstalledAppsType installedAppsType);
    void registerListener(IGridLauncherServiceListener listener);
    void unregisterListener();
    void askUpdateOf(in List<GridItem> list);
    void updateByListPosition(in GridItem gridItemFolderParent, in List<GridItem> list);
}
