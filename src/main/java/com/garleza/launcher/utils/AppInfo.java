/*
 * Describes one launchable entry: a display name, a second name string, an optional action, a
 * package and class, a priority and flags. getIntent turns these into an Intent, falling back to
 * ACTION_MAIN and adding an explicit component only when both package and class are given.
 */
package com.garleza.launcher.utils;

import android.content.Intent;

public class AppInfo {
	private String appName;
	private String appNameRead;
	private String intentAction;
	private String packageName;
	private String className;
	/**
	 * -1 is what the shorter constructor passes when no priority is given.
	 */
	private int priorityOrder = -1;
	private int flags;
	
	public AppInfo(String appName, String appNameRead,
			String packageName, String className, int flags) {
		// An empty action makes getIntent use ACTION_MAIN.
		this(appName, appNameRead, "", packageName, className, -1, flags);
	}

	public AppInfo(String appName, String appNameRead,
			String packageName, String className, int priorityOrder, int flags) {
		this(appName, appNameRead, "", packageName, className, priorityOrder, flags);
	}
	
	public AppInfo(String appName, String appNameRead,
			String intentAction, String packageName, String className,
			int priorityOrder, int flags) {
		this.appName = appName;
		this.appNameRead = appNameRead;
		this.intentAction = intentAction;
		this.packageName = packageName;
		this.className = className;
		this.priorityOrder = priorityOrder;
		this.flags = flags;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppNameRead() {
		return appNameRead;
	}

	public String getIntentAction() {
		return intentAction;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClassName() {
		return className;
	}

	public int getPriorityOrder() {
		return priorityOrder;
	}

	public int getFlags() {
		return flags;
	}

	public Intent getIntent()
	{
		Intent intent = new Intent();
		// A null or empty action both give ACTION_MAIN.
		if(getIntentAction()!=null && !getIntentAction().equals("")) {
			intent.setAction(getIntentAction());
		} else {
			intent.setAction(Intent.ACTION_MAIN);
		}
		// The component is set only when both names are non-empty; for example, an action with no
		// package gives an intent with only that action.
		if (getPackageName()!=null && !getPackageName().equals("") 
			&& getClassName()!=null && !getClassName().equals(""))
		{
			intent.setClassName(getPackageName(),getClassName());
		}
		return intent;
	}
}
