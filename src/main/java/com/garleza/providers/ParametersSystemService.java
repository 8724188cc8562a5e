/*
 * Bound service exposing the same parameter and keyboard operations through the
 * IGarlezaSystemParameters binder, using the same two SharedPreferences file names as
 * ParametersService. Unlike that service, it keeps no cache of parameter values: each getter reads
 * the file directly and returns the caller's default without storing it, and no renamed keys are
 * migrated. Only keyboard types are cached in memory, loaded by init, which must run before any
 * other call.
 */
package com.garleza.providers;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;

public class ParametersSystemService extends Service {

	/**
	 * Filled by init and also serves as its already-initialized flag.
	 */
	HashMap<String,GarlezaParameters> nameToParameter=null;
	SharedPreferences garlezaPreferences=null;
	SharedPreferences keyboardPrefs=null;
	HashMap<String,Integer> savedKeyboards=null;

	private static String PARAMETERS_SHARED_PREFERENCES_NAME="PARAMETERS_SHARED_PREFERENCES_NAME";
	private static String SIMPLE_KEYBOARDS_SHARED_PREFERENCES_NAME="SIMPLE_KEYBOARDS_SHARED_PREFERENCES_NAME";

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private final IGarlezaSystemParameters.Stub mBinder = new IGarlezaSystemParameters.Stub() {
		@Override
		public void init() throws RemoteException {
			// A non-null lookup means init has run, so repeat calls return without reloading.
			if(nameToParameter!=null){
				return;
			}
			nameToParameter=new HashMap<String,GarlezaParameters>();
			for(GarlezaParameters p:GarlezaParameters.values()){
				nameToParameter.put(p.name(), p);
			}			
			garlezaPreferences = getSharedPreferences(PARAMETERS_SHARED_PREFERENCES_NAME,MODE_PRIVATE);
			keyboardPrefs=getSharedPreferences(SIMPLE_KEYBOARDS_SHARED_PREFERENCES_NAME,MODE_PRIVATE);
			// Keyboard types are loaded once here; later changes reach this map only through
			// saveSimpleKeyboardType and resetAllSavedSimpleKeyboardType.
			savedKeyboards=(HashMap<String, Integer>) keyboardPrefs.getAll();
			if(savedKeyboards==null){
				savedKeyboards=new HashMap<String, Integer>();
			}
		}
		@Override
		public void trackParameters(String[] parametersToTrack)
				throws RemoteException {
		}

		@Override
		public boolean[] getBooleanParameters(String[] parametersName, boolean[] defaultValues) throws RemoteException {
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
			// Reads the file on every call; a missing key yields the default without writing it,
			// so different callers may see different defaults until a setter stores a value.
			return (parameter== null || parameter.isBoolean())? garlezaPreferences.getBoolean(parameterName,defaultValue):defaultValue;
		}

		@Override
		public void setBooleanParameter(String parameterName, boolean value)
				throws RemoteException {
			SharedPreferences.Editor editor = garlezaPreferences.edit();
			editor.putBoolean(parameterName, value);
			// commit is synchronous, so a getter called afterwards reads the new value straight
			// from the file.
			editor.commit();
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
			// A known parameter whose type is not int returns the default without reading the
			// file.
			return (parameter== null ||  (parameter.isInt()))?garlezaPreferences.getInt(parameterName, defaultValue):defaultValue;
		}

		@Override
		public void setIntParameter(String parameterName, int value)
				throws RemoteException {
			SharedPreferences.Editor editor = garlezaPreferences.edit();
			editor.putInt(parameterName, value);
			editor.commit();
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
			// If the key holds another type, SharedPreferences.getLong throws ClassCastException.
			return (parameter== null ||  (parameter.isLong()))?garlezaPreferences.getLong(parameterName, defaultValue):defaultValue;
		}

		@Override
		public void setLongParameter(String parameterName, long value)
				throws RemoteException {
			SharedPreferences.Editor editor = garlezaPreferences.edit();
			editor.putLong(parameterName, value);
			editor.commit();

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
				// Uses the rename table of ParametersService; because this service never migrates,
				// an old float name reads the new key's value, for example
				// "SCROLL_PORTRAIT_FONTSIZE" reads TEXTSIZE_PORTRAIT.
				if (parameter== null && ParametersService.RENAMED_PARAMETERS_MAP.containsKey(localParamName)){
					localParamName=ParametersService.RENAMED_PARAMETERS_MAP.get(localParamName).getName();
				}
				// If the resolved key is absent, the caller's default comes back unchanged and
				// nothing is stored.
				defaultValue=garlezaPreferences.getFloat(localParamName, defaultValue);
			}
			return defaultValue;
		}

		@Override
		public void setFloatParameter(String parameterName, float value)
				throws RemoteException {
			SharedPreferences.Editor editor = garlezaPreferences.edit();
			editor.putFloat(parameterName, value);
			editor.commit();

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
			// Same selection as the other getters, applied to string parameters.
			return (parameter== null ||  (parameter.isString())?garlezaPreferences.getString(parameterName, defaultValue):defaultValue);
		}

		@Override
		public void setStringParameter(String parameterName, String value) throws RemoteException {
			SharedPreferences.Editor editor = garlezaPreferences.edit();
			editor.putString(parameterName, value);
			editor.commit();
		}

		@Override
		public int getSavedSimpleKeyboardType(String fragmentClass,
				int defaultKeyboard) throws RemoteException {
			// Keyboard types keep the cached pattern: the first lookup saves and returns the
			// default.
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
			SharedPreferences.Editor editor=keyboardPrefs.edit();
			// Clears the whole keyboard file; the parameters file is not affected.
			editor.clear();
			editor.commit();
			savedKeyboards.clear();
		}
	};
}
