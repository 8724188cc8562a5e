package com.garleza.launcher.gridlauncher.fragments;

/**
 * Display modes of {@link FragmentGridLauncher}.
 */
public enum FragmentGridLauncherViewMode {
	NORMAL,
	EDITION,
	/**
	 * Set after a new item or folder is added.
	 */
	MOVE,
}
