package com.garleza.launcher.utils;

import java.util.Comparator;

/**
 * Orders apps by their priority order, lowest first.
 */
public class PriorityOrderAscendingComparator implements Comparator<AppInfo> {

	@Override
	public int compare(AppInfo lhs, AppInfo rhs) {
		return Integer.compare(lhs.getPriorityOrder(), rhs.getPriorityOrder());
	}
}
