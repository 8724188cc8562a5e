/*
 * Bound service whose binder gives typed get/set access to named parameters persisted in one
 * SharedPreferences file, plus a per-fragment-class keyboard type kept in a second file. init must
 * run before any other binder call, because it builds the name lookup and loads both files into
 * in-memory maps that every other method reads. It also moves values stored under renamed
 * font-size keys to their new names. Getters store the caller's default on the first read, so
 * later reads return that value, and every setter commits to disk and then updates the matching
 * map.
 */
package com.garleza.providers;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;

public class ParametersService extends Service {

	/**
	 * Maps each GarlezaParameters constant name to its constant; it stays null until init runs, so
	 * a getter called earlier throws NullPointerException.
	 */
	HashMap<String,GarlezaParameters> nameToParameter=null;
	SharedPreferences garlezaPreferences=null;
	/**
	 * In-memory copy of the parameters file; getters read only this map, so setters must update it
	 * along with the file.
	 */
	HashMap<String,Object> garlezaParameters=null;
	SharedPreferences keyboardPrefs=null;
	HashMap<String,Integer> savedKeyboards=null;

	/**
	 * Old key to new parameter: the three portrait names share TEXTSIZE_PORTRAIT and the three
	 * landscape names share TEXTSIZE_LANDSCAPE.
	 */
	public final static HashMap<String,GarlezaParameters> RENAMED_PARAMETERS_MAP=new HashMap<String, GarlezaParameters>(6);
	static {
		RENAMED_PARAMETERS_MAP.put("SCROLL_PORTRAIT_FONTSIZE", GarlezaParameters.TEXTSIZE_PORTRAIT);
		RENAMED_PARAMETERS_MAP.put("LIST_PORTRAIT_FONTSIZE", GarlezaParameters.TEXTSIZE_PORTRAIT);
		RENAMED_PARAMETERS_MAP.put("EDIT_PORTRAIT_FONTSIZE", GarlezaParameters.TEXTSIZE_PORTRAIT);
		RENAMED_PARAMETERS_MAP.put("SCROLL_LANDSCAPE_FONTSIZE", GarlezaParameters.TEXTSIZE_LANDSCAPE);
		RENAMED_PARAMETERS_MAP.put("LIST_LANDSCAPE_FONTSIZE", GarlezaParameters.TEXTSIZE_LANDSCAPE);
		RENAMED_PARAMETERS_MAP.put("EDIT_LANDSCAPE_FONTSIZE", GarlezaParameters.TEXTSIZE_LANDSCAPE);
	}

	/**
	 * ParametersSystemService uses the same two file names, so both services read and write the
	 * same stored values.
	 */
	private static String PARAMETERS_SHARED_PREFERENCES_NAME="PARAMETERS_SHARED_PREFERENCES_NAME";
	private static String SIMPLE_KEYBOARDS_SHARED_PREFERENCES_NAME="SIMPLE_KEYBOARDS_SHARED_PREFERENCES_NAME";

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private final IGarlezaParameters.Stub mBinder = new IGarlezaParameters.Stub() {

		@Override
		public void init() throws RemoteException {
			// Only the first call loads anything; later calls keep the existing caches.
			if(garlezaParameters==null){
				nameToParameter=new HashMap<String,GarlezaParameters>();
				for(GarlezaParameters p:GarlezaParameters.values()){
					nameToParameter.put(p.name(), p);
				}

				garlezaPreferences = getSharedPreferences(PARAMETERS_SHARED_PREFERENCES_NAME,MODE_PRIVATE);
				garlezaParameters = (HashMap<String, Object>) garlezaPreferences.getAll();
				if (garlezaParameters==null){
					garlezaParameters=new HashMap<String, Object>();
				}

				// Updating Parameter names
				for(String key:RENAMED_PARAMETERS_MAP.keySet()){
					GarlezaParameters newTP=RENAMED_PARAMETERS_MAP.get(key);
					String newName=newTP.name();
					// Moves a value only when the old key exists and the new one does not; for
					// example, with SCROLL_PORTRAIT_FONTSIZE=18f and LIST_PORTRAIT_FONTSIZE=20f,
					// whichever old key the HashMap iteration reaches first becomes
					// TEXTSIZE_PORTRAIT, and the other is left in place because the new key now
					// exists.
					if(garlezaParameters.containsKey(key)&&!garlezaParameters.containsKey(newName)){
						garlezaParameters.put(newName,garlezaParameters.get(key));
						garlezaParameters.remove(key);
						SharedPreferences.Editor editor = garlezaPreferences.edit();
						editor.remove(key);
						// The cast assumes the old value was stored as a float; any other stored
						// type throws ClassCastException here.
						editor.putFloat(newName,(Float) garlezaParameters.get(newName));
						editor.commit();
					}
				}

				keyboardPrefs=getSharedPreferences(SIMPLE_KEYBOARDS_SHARED_PREFERENCES_NAME,MODE_PRIVATE);
				savedKeyboards=(HashMap<String, Integer>) keyboardPrefs.getAll();
				if(savedKeyboards==null){
					savedKeyboards=new HashMap<String, Integer>();
				}	
			}
		}
		// Empty body: calls are accepted and change nothing.
		@Override
		public void trackParameters(String[] parametersToTrack)
				throws RemoteException {
		}

		@Override
		public boolean[] getBooleanParameters(String[] parametersName, boolean[] defaultValues) throws RemoteException {
			// The result is cut to the shorter array, so 3 names with 2 defaults return 2 values
			// and the third name is ignored.
			int n=Math.min(parametersName.length, defaultValues.length);
			boolean[] returnedParameters=new boolean[n];
			for(int i=0;i<n;i++){
				returnedParameters[i]=getBooleanParameter(parametersName[i], defaultValues[i]);
			}
			return returnedParameters;
		}

		@Override
		public boolean getBooleanParameter(String parameterName, boolean defaultValue)
				throws RemoteException {
			GarlezaParameters parameter=nameToParameter.get(parameterName);
			// Unknown names and names whose enum is boolean go to the store; a known name of
			// another type returns the caller's default untouched and writes nothing.
			if(parameter== null || (parameter.isBoolean())){
				if(!garlezaParameters.containsKey(parameterName)){
					// First read persists the default, so a later call with a different default
					// still returns this first one.
					setBooleanParameter(parameterName, defaultValue);
				}
				// A value stored under this name with another type makes this cast throw
				// ClassCastException.
				defaultValue=(Boolean) garlezaParameters.get(parameterName);
			}
			return defaultValue;
		}

		@Override
		public void setBooleanParameter(String parameterName, boolean value)
				throws RemoteException {
			// commit writes synchronously before the cache is updated, so the disk and the map
			// agree once the method returns.
			SharedPreferences.Editor editor = garlezaPreferences.edit();
			editor.putBoolean(parameterName, value);
			editor.commit();
			garlezaParameters.put(parameterName,value);
		}

		@Override
		public int[] getIntParameters(String[] parametersName, int[] defaultValues) throws RemoteException {
			int n=Math.min(parametersName.length, defaultValues.length);
			int[] returnedParameters=new int[n];
			for(int i=0;i<n;i++){
				returnedParameters[i]=getIntParameter(parametersName[i], defaultValues[i]);
			}
			return returnedParameters;
		}

		@Override
		public int getIntParameter(String parameterName, int defaultValue)
				throws RemoteException {
			GarlezaParameters parameter=nameToParameter.get(parameterName);
			// Same rule as the boolean getter, restricted to int parameters or unknown names.
			if(parameter== null ||  (parameter.isInt())){
				if(!garlezaParameters.containsKey(parameterName)){
					setIntParameter(parameterName, defaultValue);
				}
				defaultValue=(Integer)garlezaParameters.get(parameterName);
			}
			return defaultValue;
		}

		@Override
		public void setIntParameter(String parameterName, int value)
				throws RemoteException {
			SharedPreferences.Editor editor = garlezaPreferences.edit();
			editor.putInt(parameterName, value);
			editor.commit();
			garlezaParameters.put(parameterName,value);
		}

		@Override
		public long[] getLongParameters(String[] parametersName, long[] defaultValues) throws RemoteException {
			int n=Math.min(parametersName.length, defaultValues.length);
			long[] returnedParameters=new long[n];
			for(int i=0;i<n;i++){
				returnedParameters[i]=getLongParameter(parametersName[i], defaultValues[i]);
			}
			return returnedParameters;
		}

		@Override
		public long getLongParameter(String parameterName, long defaultValue)
				throws RemoteException {
			GarlezaParameters parameter=nameToParameter.get(parameterName);
			// Same rule for long parameters; an unknown name first read as int and later as long
			// fails the cast.
			if(parameter== null ||  (parameter.isLong())){
				if(!garlezaParameters.containsKey(parameterName)){
					setLongParameter(parameterName, defaultValue);
				}
				defaultValue=(Long) garlezaParameters.get(parameterName);
			}
			return defaultValue;
		}

		@Override
		public void setLongParameter(String parameterName, long value)
				throws RemoteException {
			SharedPreferences.Editor editor = garlezaPreferences.edit();
			editor.putLong(parameterName, value);
			editor.commit();
			garlezaParameters.put(parameterName,value);

		}

		@Override
		public float[] getFloatParameters(String[] parametersName, float[] defaultValues) throws RemoteException {
			int n=Math.min(parametersName.length, defaultValues.length);
			float[] returnedParameters=new float[n];
			for(int i=0;i<n;i++){
				returnedParameters[i]=getFloatParameter(parametersName[i], defaultValues[i]);
			}
			return returnedParameters;
		}

		@Override
		public float getFloatParameter(String parameterName, float defaultValue)
				throws RemoteException {
			String localParamName=parameterName;
			GarlezaParameters parameter=nameToParameter.get(localParamName);
			if(parameter== null ||  (parameter.isFloat())){
				// Old names are redirected only when they are not enum names themselves; for
				// example "EDIT_LANDSCAPE_FONTSIZE" reads and, if absent, seeds the value under
				// TEXTSIZE_LANDSCAPE's getName().
				if (parameter== null && RENAMED_PARAMETERS_MAP.containsKey(localParamName)){
					localParamName=RENAMED_PARAMETERS_MAP.get(localParamName).getName();
				}

				// The default is saved under the resolved name, so later reads with either the old
				// or the new name see it.
				if(!garlezaParameters.containsKey(localParamName)){ 

					setFloatParameter(localParamName, defaultValue);
				}
				defaultValue=(Float) garlezaParameters.get(localParamName);
			}
			return defaultValue;
		}

		@Override
		public void setFloatParameter(String parameterName, float value)
				throws RemoteException {
			SharedPreferences.Editor editor = garlezaPreferences.edit();
			editor.putFloat(parameterName, value);
			editor.commit();
			garlezaParameters.put(parameterName,value);

		}

		@Override
		public String[] getStringParameters(String[] parametersName, String[] defaultValues) throws RemoteException {
			int n=Math.min(parametersName.length, defaultValues.length);
			String[] returnedParameters=new String[n];
			for(int i=0;i<n;i++){
				returnedParameters[i]=getStringParameter(parametersName[i], defaultValues[i]);
			}
			return returnedParameters;
		}

		@Override
		public String getStringParameter(String parameterName,
				String defaultValue) throws RemoteException {
			GarlezaParameters parameter=nameToParameter.get(parameterName);
			// A null default is passed to setStringParameter and stored in the cache, so the
			// method then returns null.
			if(parameter== null ||  (parameter.isString())){
				if(!garlezaParameters.containsKey(parameterName)){
					setStringParameter(parameterName, defaultValue);
				}
				defaultValue=(String) garlezaParameters.get(parameterName);
			}
			return defaultValue;
		}

		@Override
		public void setStringParameter(String parameterName, String value) throws RemoteException {
			SharedPreferences.Editor editor = garlezaPreferences.edit();
			editor.putString(parameterName, value);
			editor.commit();
			garlezaParameters.put(parameterName,value);

		}
		@Override
		public int getSavedSimpleKeyboardType(String fragmentClass,
				int defaultKeyboard) throws RemoteException {
			// Same pattern as the getters: the first lookup for a fragment class saves the
			// default, and the Integer is then unboxed for the return.
			if(!savedKeyboards.containsKey(fragmentClass)){
				saveSimpleKeyboardType(fragmentClass, defaultKeyboard);
			}
			return savedKeyboards.get(fragmentClass);
		}

		@Override
		public void saveSimpleKeyboardType(String fragmentClass,int keyboardType) throws RemoteException {
			SharedPreferences.Editor editor=keyboardPrefs.edit();
			editor.putInt(fragmentClass, keyboardType);
			editor.commit();
			savedKeyboards.put(fragmentClass, keyboardType);
		}

		@Override
		public void resetAllSavedSimpleKeyboardType() throws RemoteException {
			// Empties both the keyboard file and its cache, so the next lookup for each class
			// stores and returns that call's default.
			SharedPreferences.Editor editor=keyboardPrefs.edit();
			editor.clear();
			editor.commit();
			savedKeyboards.clear();			
		}
	};
}
