package com.garleza.launcher.gridlauncher.fragments;

/**
 * Possible modes for {@link FragmentListApps}.<br/>
 * <b>ADD_APP</b> : add a new GridItem. Launch
 * {@link FragmentGridLauncher} after adding the GridItem.<br/>
 * <b>LAUNCH_APP</b> : launch apps on click.
 */
public enum FragmentListAppsMode {
	ADD_APP,
	/**
	 * Clicks only act on APPLICATION and ACTION items.
	 */
	LAUNCH_APP,
}
