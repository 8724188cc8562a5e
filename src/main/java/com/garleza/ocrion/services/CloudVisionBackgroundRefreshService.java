package com.garleza.ocrion.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garleza.ocrion.CloudVisionManager;

/**
 * Started service that creates its own manager, refreshes once, and stops itself on FINISHED or
 * ERROR.
 */
public class CloudVisionBackgroundRefreshService extends Service
	implements CloudVisionManager.CloudVisionRefreshListener {

	// GARLEZA CLOUD VISION MANAGER
	private CloudVisionManager cloudVisionManager = null;
	
	/**
	 * Function called by Android when service has been created
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// INSTANCIATE CLOUD VISION MANAGER
		this.cloudVisionManager = new CloudVisionManager(this);
		// PERFORM REFRESH IN BACKGROUND
		this.cloudVisionManager.performBackgroundRefresh(this);
	}
	
	@Override
	public void onCloudVisionRefreshStateChanged(CloudVisionManager.CloudVisionRefreshState refreshState) {
		switch(refreshState) {
		case FINISHED:
		case ERROR:
			// The manager is released and dropped before stopSelf, so the service holds nothing
			// once stopping.
			this.cloudVisionManager.release();
			this.cloudVisionManager = null;
			stopSelf();
			break;	
		default:
			break;
		}
	}	
	
	/**
	 * Function called by Android to bind CloudVisionBackgroundRefreshService
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

}
