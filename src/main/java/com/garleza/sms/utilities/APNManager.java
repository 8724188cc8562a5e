/*
 * Holds a process-wide singleton that keeps the last APN list reported by the system settings' APN
 * service. init must run before getInstance, which otherwise throws IllegalStateException, and
 * calling init again replaces the instance and drops any stored list. update sends an asynchronous
 * request through the settings object, and the RequestListener callback later stores the answer
 * with setApns. getApns therefore returns null until a result has arrived.
 */
package com.garleza.sms.utilities;

import android.os.RemoteException;
import android.util.Log;

import com.garleza.apn.InformationAPN;
import com.garleza.systemmanip.GarlezaGlobalSystemSettings;

public class APNManager {
	
	// ///////////////////////////////////////////////////////////////////
	// Singleton Implementation
	private static final String TAG = "APNManager";

	// Singleton instance
    static private APNManager sInstance;

    // Initializes the singleton with the given system settings
    static public void init(GarlezaGlobalSystemSettings globalSystemSettings) {
        Log.v(TAG, "APNManager.init()");
        sInstance = new APNManager(globalSystemSettings);
    }

    // Get singleton instance of class
    static public APNManager getInstance()
    {
        if (false == isInitialized())
            throw new IllegalStateException("Uninitialized.");

        return sInstance;
    }

    static private boolean isInitialized()
    {
    	return sInstance != null;
    }

    /**
     * Null until the first answer arrives; a null answer also sets it back to null.
     */
    private InformationAPN[] apns = null;
	
    private GarlezaGlobalSystemSettings globalSystemSettings = null;

    private APNManager(GarlezaGlobalSystemSettings globalSystemSettings) {
    	Log.d(TAG, "APNManager: constructor");
		this.globalSystemSettings = globalSystemSettings;
    }
    
    public void setApns(InformationAPN[] apns) {
    	this.apns = apns;
    }
    
    public InformationAPN[] getApns() {
    	return apns;
    }
    
    /**
     * Returns the settings object given to init.
     */
    public GarlezaGlobalSystemSettings getAPNWrapper() {
    	return globalSystemSettings;
    }


	/**
	 * Update the APN information.
	 */
	public void update() {
        try {
        	Log.d(TAG, "getApnSettingsService="+globalSystemSettings.getApnSettingsService());
        	
        	// When the APN settings service is unavailable no request is sent and the stored list
        	// keeps its previous value.
        	if (globalSystemSettings.getApnSettingsService() != null) {
	        	// Get the APN's list
	           	globalSystemSettings.getApnSettingsService().requestOperatorAPNlist(new RequestListener(new RequestListener.RequestListenerCustom() {
					
					@Override
					public void answerOperatorAPNlistResult(InformationAPN[] apns) {
						Log.e(TAG, "answerOperatorAPNlistResult apns="+apns);
						
						setApns(apns);
		               	if (apns != null) {
		            		for (InformationAPN informationAPN : apns) {
		            			Log.d(TAG, "apn: "+informationAPN.getName());
		            		}
		            	}
					}
					
					@Override
					public void answerOperatorAPNlistFailed() {
						// A failed request leaves the stored list unchanged.
						Log.e(TAG, "answerOperatorAPNlistFailed");
					}
				}));
        	}
        } catch (RemoteException e) {
                // A RemoteException from the settings service is only logged, leaving the list as
                // it was.
                Log.e(TAG, "", e);
        }
	}
}
