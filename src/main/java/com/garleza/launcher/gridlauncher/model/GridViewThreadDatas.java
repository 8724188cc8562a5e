package com.garleza.launcher.gridlauncher.model;

import android.graphics.Bitmap;

import com.garleza.launcher.gridlauncher.adapters.GridViewAdapter;

/**
 * Dedicated "transport bean" for GridLauncher grid datas.
 * 
 *
 */
public class GridViewThreadDatas {

	/** Bitmap to display. */
	public Bitmap bitmap;

	/** Label to display. */
	public String label;

	/** Number of notifications to display. */
	public int numNotifications;

	/** Text size for notifications counter. */
	public float notifCounterTextSize;

	/** The view holder to update. */
	public GridViewAdapter.ViewHolder viewHolder;

}
