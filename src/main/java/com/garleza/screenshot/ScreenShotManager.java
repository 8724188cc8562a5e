/*
 * Binds to ServiceScreenShot and registers itself as a binder listener, so the service's success
 * and failure reports reach a ScreenShotCallback. Calls go initializeScreenShot to bind,
 * screenShotParse to start capture once connected, then stopScreenShot to tear down. Calls made
 * before the connection arrives do nothing, because serviceScreenShot is still null.
 */
package com.garleza.screenshot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.garleza.utilities.Debug;

public class ScreenShotManager
	extends IServiceScreenShotListener.Stub
	implements ServiceConnection
{
	private IServiceScreenShot serviceScreenShot;
	private ScreenShotCallback screenShotCallback;

	public void initializeScreenShot(Context context)
	{
		// Binds only when isAvailable returns true and no service interface is held yet, so
		// repeated calls do not bind twice.
		if (isAvailable() && serviceScreenShot == null)
		{
			Intent serviceIntent = new Intent(context, ServiceScreenShot.class);
			context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
		}
	}

	public void stopScreenShot(Context context)
	{
		if (serviceScreenShot != null)
		{
			// Errors from the remote calls are ignored, so the field is still cleared and the
			// service unbound below.
			try
			{
				serviceScreenShot.unregisterServiceScreenShotListener(this);
				serviceScreenShot.exitScreenshotService();

			}
			catch (Exception exception)
			{
			}
			serviceScreenShot = null;
			context.unbindService(this);
		}
	}
	
	public void screenShotParse(Intent activityResultIntent)
	{
		if (serviceScreenShot != null)
		{
			try
			{
				// The intent is the result of the screen capture consent activity; the service
				// turns it into a media projection.
				serviceScreenShot.intializeScreenshotService(activityResultIntent);
			}
			catch (Exception exception)
			{
				Debug.printException(exception, "Failed to initialize screen shot");
			}
		}
	}

	public boolean isAvailable()
	{
		return false;
	}
	
	@Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        // Converts the binder into the service interface, then registers this object so that
        // results flow back through screenShotTaken and screenShotFailed.
        serviceScreenShot = IServiceScreenShot.Stub.asInterface(iBinder);
		try
		{
			serviceScreenShot.registerServiceScreenShotListener(this);
		}
		catch (Exception exception)
		{
		}
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        serviceScreenShot = null;
    }

	@Override
	public void screenShotTaken(String path) throws RemoteException
	{
		if(screenShotCallback != null)
		{
			screenShotCallback.screenShotTaken(path);
		}
	}

	@Override
	public void screenShotFailed(String path, String message) throws RemoteException
	{
		if(screenShotCallback != null)
		{
			screenShotCallback.screenShotFailed(path, message);
		}
	}
}
