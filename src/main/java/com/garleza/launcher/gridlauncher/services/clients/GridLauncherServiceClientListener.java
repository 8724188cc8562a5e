/*
 * Callbacks for a client of the grid launcher service client manager. They cover the service
 * connecting or disconnecting, folder contents, app lists, saved, deleted and updated grid items.
 */
package com.garleza.launcher.gridlauncher.services.clients;

import com.garleza.launcher.gridlauncher.model.GridItem;
import com.garleza.launcher.gridlauncher.model.GridItemFolder;
import com.garleza.launcher.gridlauncher.services.IGridLauncherService;

import java.util.List;

public interface GridLauncherServiceClientListener {
	public void onServiceConnected(IGridLauncherService iGridLauncherService);
	public void onServiceDisconnected();
	
	public void handleListGridItems(List<GridItem> gridItems, GridItemFolder openedFolder);
	public void handleListApps(List<GridItem> gridItems);
	public void handleSavedGridItem(GridItem gridItem, boolean addedAsNewItem);
	/**
	 * The boolean carries whether the deletion came with an uninstall, as the parameter name says.
	 */
	public void handleDeletedGridItem(GridItem gridItem, boolean onUninstall);
	public void handleUpdateOf(List<GridItem> gridItems);
}
