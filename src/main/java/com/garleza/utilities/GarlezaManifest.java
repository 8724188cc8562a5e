/*
 * Reads per-app settings from an Android ApplicationInfo's meta-data Bundle, where a key made of
 * "garlezaMetadata" plus underscores holds the integer id of a string-array resource. Each public
 * getter names a fixed position in that array: 0 display title, 1 read title, 2 app type, 3
 * blind-mode flag, 4 priority order. The path runs from the getter to getMetadata, then to
 * extractMetaDataStringArray and buildRecursionKey, and the found entry comes back as text. A
 * missing Bundle, key or position yields "", which the getter replaces with its own fallback. The
 * class keeps no state.
 */
package com.garleza.utilities;

import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Bundle;

public class GarlezaManifest {

	/**
	 * Each constant carries the exact text expected at position 2, and matching uses equals, so
	 * "Camera" in the array matches no constant and the app becomes Excluded.
	 */
	public static enum GARLEZA_APP_TYPE {
		Camera ("camera"), Media ("media"), Game ("game"), Other ("other"), Tool ("tool"), Excluded ("excluded"), NotGarleza (""), AllClaria ("allClaria");
		
		private String value = "";
		
		private GARLEZA_APP_TYPE(String _Value) {
			value = _Value;
		}
		
		public String getValue() {
			return value;
		}
	}
	
	public static boolean isGarlezaApp (ApplicationInfo ai) {
		return isGarlezaApp(ai.packageName);
	}
	
	/**
	 * Only the prefix is tested, so "com.garlezafoo" also passes, and a null packageName throws a
	 * NullPointerException.
	 */
	public static boolean isGarlezaApp (String packageName) {
		return packageName.startsWith("com.garleza");
	}
	
	/**
	 * Reads position 0 and returns data when that entry is absent or empty. For the array {"Cam",
	 * "Camera app"} it returns "Cam".
	 */
	public static String getGarlezaDisplayTitle(Resources resources, ApplicationInfo ai, String data, int recursionLevel) {
		String displayTitle = getMetadata(resources, ai.metaData, 0, recursionLevel);
		if (displayTitle.equals("")) {
			displayTitle = data;
		}
		return displayTitle;
	}

	/**
	 * Same as the display title but reads position 1, so {"Cam", "Camera app"} gives "Camera app".
	 */
	public static String getGarlezaReadTitle(Resources resources, ApplicationInfo ai, String data, int recursionLevel) {
		String readTitle = getMetadata(resources, ai.metaData, 1, recursionLevel);
		if (readTitle.equals("")) {
			readTitle = data;
		}
		return readTitle;
	}
	
	/**
	 * Only packages starting with "com.garleza" are looked up; any other package stays
	 * NotGarleza. A missing app-type entry reads as "", which matches NotGarleza, while unknown
	 * text falls back to Excluded.
	 */
	public static GARLEZA_APP_TYPE getGarlezaAppType(Resources resources, ApplicationInfo ai, int recursionLevel) {
		GARLEZA_APP_TYPE appType = GARLEZA_APP_TYPE.NotGarleza;
		if (ai.packageName.startsWith ("com.garleza")) {
			String appTypeString = getMetadata(resources, ai.metaData, 2, recursionLevel);
			appType = GARLEZA_APP_TYPE.Excluded;
			for (GARLEZA_APP_TYPE type : GARLEZA_APP_TYPE.values()) {
				if (type.getValue().equals(appTypeString)) {
					appType = type;
					break;
				}
			}
		}
		return appType;
	}
	
	public static boolean isBlindModeCompatible (Resources resources, ApplicationInfo ai, int recursionLevel) {
		return getBooleanMetadata(resources,ai.metaData, 3, recursionLevel);
	}

	/**
	 * Tests only that the key for this level exists, not that its array has any entries.
	 */
	public static boolean haveAdditionnalMetaData(ApplicationInfo ai, int recursionLevel) {
		String manifestKey = buildRecursionKey(recursionLevel);
		return ((ai.metaData != null) && ai.metaData.containsKey(manifestKey));
	}
	
	/**
	 * Reads position 4. A missing entry gives -1, and text that is not a number makes
	 * Integer.parseInt throw.
	 */
	public static int getGarlezaPriorityOrder(Resources resources, ApplicationInfo ai, int recursionLevel) {
		return getIntMetadata(resources, ai.metaData, 4, recursionLevel);
	}
	
	
	/**
	 * Reads any position, with data as the fallback for a missing or empty entry.
	 */
	public static String getGarlezaMetadata (Resources resources, ApplicationInfo ai, int pos, String data, int recursionLevel) {
		String value = getMetadata(resources, ai.metaData, pos, recursionLevel);
		if (value.equals("")) {
			value = data;
		}
		return value;
	}
	
	/**
	 * The key is "garlezaMetadata" plus one underscore per recursion level, so level 2 reads
	 * "garlezaMetadata__". Zero or a negative level adds no underscore.
	 */
	private static String buildRecursionKey(int recursionLevel) {
		String recursionPattern = "";
		for (int i=0;i<recursionLevel;i++) {
			recursionPattern += "_";
		}
		String manifestKey = "garlezaMetadata"+recursionPattern;
		return manifestKey;
	}
	
	/**
	 * The Bundle stores a resource id, not the strings themselves, so Resources.getStringArray
	 * turns it into the array. The result is null when the Bundle or key is absent.
	 */
	private static String[] extractMetaDataStringArray (Resources resources, Bundle bundle, int recursionLevel) {
		String manifestKey = buildRecursionKey(recursionLevel);
		
		String[] metaDataArray = null;
		if ((bundle != null) && bundle.containsKey(manifestKey)) {
			int metaDataArrayID = bundle.getInt(manifestKey);
			metaDataArray = resources.getStringArray(metaDataArrayID);
		}
		return metaDataArray;
	}
	
	
	/**
	 * The length check turns an array that is too short into "". For example, a two-entry array
	 * asked for position 4 gives "".
	 */
	private static String getMetadata(Resources resources, Bundle bundle, int type, int recursionLevel) {
		String metaDataArray[] = extractMetaDataStringArray(resources, bundle, recursionLevel);
		return ((metaDataArray != null) && (metaDataArray.length > type)) ? metaDataArray[type] : "";
	}

	/**
	 * Boolean.parseBoolean gives true only for "true", ignoring case, so "yes", "1" or a missing
	 * entry all give false.
	 */
	private static boolean getBooleanMetadata(Resources resources, Bundle bundle, int type, int recursionLevel) {
		String valueString = getMetadata(resources, bundle,type, recursionLevel);
		return (!valueString.equals("")) ? Boolean.parseBoolean(valueString) : false;
	}
	
	private static int getIntMetadata(Resources resources, Bundle bundle, int type, int recursionLevel) {
		String valueString = getMetadata(resources, bundle,type, recursionLevel);
		return (!valueString.equals("")) ? Integer.parseInt(valueString) : -1;
	}
}
