package com.garleza.launcher.gridlauncher.services;

import com.garleza.launcher.gridlauncher.model.GridItem;

/** Answers of the grid launcher service to its client (GridLauncherServiceClientManager). */
interface IGridLauncherServiceListener {
    void handleListGridItems(in List<GridItem> gridItems, in GridItem folder);
    void handleListApps(in List<GridItem> gridItems);
    void handleUpdateOf(in List<GridItem> gridItems);
}
