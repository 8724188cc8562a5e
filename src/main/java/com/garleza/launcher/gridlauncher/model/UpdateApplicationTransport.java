package com.garleza.launcher.gridlauncher.model;

import android.os.Bundle;

/**
 * A data transport class for application changed (new installation, remove, update...).
 * 
 *
 */
public class UpdateApplicationTransport {

	/**
	 * Fields stay null or false until the sender fills them.
	 */
	public String packageName = null;

	public String androidAction = null;

	public boolean replacing = false;

	public Bundle extras = null;
}
