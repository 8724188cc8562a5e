package com.garleza.browser.utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class UtilJSON {

	/**
	 * Method to get a JSONArray from a Json object without throwing.
	 * 
	 * @param object
	 *            The object that contains the specified @String key JsonArray
	 * @param key
	 *            the JSON Array name
	 * @return the JSONArray retrieved by the key or an empty json Array if the key couldn't get any
	 *         a JSONArray.
	 */

	public static JSONArray getSafeArray(JSONObject object, String key) {
		// Any failure, including a missing key, a value that is not an array or a null object,
		// gives a new empty array instead of an exception.
		JSONArray result;
		try {
			result = object.getJSONArray(key);
		} catch (Exception e) {
			// No Array found
			result = new JSONArray();
		}
		return result;
	}

	/**
	 * Method to get an Array of String from a Json object.
	 * 
	 * @param object
	 *            the object that contains the specified @String key JsonArray
	 * @param key
	 *            the JsonArray name.
	 * @return an array of string corresponding to the specified json item. Never @null. If nothing
	 *         has been found, it returns an empty array.
	 */
	public static String[] getStringArray(JSONObject object, String key) {

		// Creating
		JSONArray firstArray = getSafeArray(object, key);
		int size = firstArray.length();
		String[] result = new String[size];
		for (int i = 0; i < size; i++) {
			// An entry whose getString fails stays null, so the returned array is never null but
			// may contain null entries.
			try {
				result[i] = firstArray.getString(i);
			} catch (Exception e) {
				/* Do Nothing */
			}
		}
		return result;
	}

	public static String obtainNonNullString(JSONObject object, String key, String defaulValue) {
		// isNull is true both for a missing key and for an explicit JSON null, and both return
		// defaulValue.
		if (!object.isNull(key)) {
			return object.optString(key, defaulValue);
		} else {
			return defaulValue;
		}
	}

}
