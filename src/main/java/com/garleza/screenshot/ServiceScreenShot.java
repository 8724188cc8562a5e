/*
 * Bound service that mirrors the default display into an ImageReader through a media projection
 * and writes single frames to JPEG files on request. Clients reach it through the inner binder,
 * which forwards set-up and tear-down to the service and starts a new thread for each capture. The
 * ready flag doubles as the lock that serialises set-up, capture and tear-down. It is true only
 * between a completed set-up and the next tear-down. Results go to every registered listener.
 */
package com.garleza.screenshot;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Display;

import com.garleza.utilities.Debug;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServiceScreenShot
	extends Service
{
	private final ServiceScreenShotLink serviceScreenShotLink;
	
	/**
	 * Set once the projection, reader and virtual display all exist; it is also the monitor that
	 * set-up, capture, tear-down and the ready check synchronize on.
	 */
	private final AtomicBoolean ready;
	
	private ImageReader imageReader;
	private MediaProjection mediaProjection;
	private VirtualDisplay virtualDisplay;
	
	public ServiceScreenShot()
	{
		super();
		this.serviceScreenShotLink = new ServiceScreenShotLink();
		this.ready = new AtomicBoolean(false);
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		Debug.println("PASS");
		return serviceScreenShotLink;
	}
	
	/* package */ void intializeScreenshotService(Intent activityResultIntent)
	{
		Debug.println("ENTER");
		synchronized(ready)
		{
			DisplayManager displayManager = (DisplayManager)getSystemService(Context.DISPLAY_SERVICE);
			Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			
			// Releases any earlier projection first so that repeated set-up does not leave it
			// running; the nested lock is the same reentrant monitor.
			exitScreenshotService();
			// Reader sized to the screen in RGBA_8888, holding up to two frames at once.
			imageReader = ImageReader.newInstance(displayMetrics.widthPixels, displayMetrics.heightPixels, PixelFormat.RGBA_8888, 2);
			
			MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			mediaProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, activityResultIntent);
			
			// The mirroring virtual display writes each frame into the reader's surface.
			virtualDisplay = mediaProjection.createVirtualDisplay("Garleza", displayMetrics.widthPixels, displayMetrics.heightPixels, displayMetrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC|DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
			
			ready.set(true);
		}
		Debug.println("EXIT");
	}
	
	/* package */ void takeScreenShot(String imagePath)
	{
		Debug.println("ENTER");
		synchronized(ready)
		{
			// Without a finished set-up, the request fails at once and listeners are told.
			if(ready.get() == false)
			{
				serviceScreenShotLink.fireScreenShotFailed(imagePath, "Screen shot Service not ready !");
				return;
			}
			DisplayManager displayManager = (DisplayManager)getSystemService(Context.DISPLAY_SERVICE);
			Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			
			OutputStream outputStream = null;
			Image image = null;
			try
			{
				// acquireLatestImage drops older queued frames; if no frame has arrived it returns
				// null, and the resulting exception below is reported as a failure.
				image = imageReader.acquireLatestImage();
				Image.Plane plane = image.getPlanes()[0];
				// Rows may be padded. With width 1080, pixel stride 4 and row stride 4352, the
				// bitmap is 4352 / 4 = 1088 pixels wide so that the buffer copy fits, and the next
				// step crops it back to 1080.
				Bitmap paddedImage = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), displayMetrics.heightPixels, Bitmap.Config.ARGB_8888);
			    paddedImage.copyPixelsFromBuffer(plane.getBuffer());
				// Release the image so the reader can deliver further frames
				image.close();
				Bitmap bitmapImage = Bitmap.createBitmap(paddedImage, 0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
				// createBitmap can return its source when the crop covers all of it, so the padded
				// bitmap is recycled only when it is a separate object.
				if(paddedImage != bitmapImage)
				{
					paddedImage.recycle();
				}
				outputStream = new FileOutputStream(imagePath);
				// Quality 100 is the highest JPEG setting; listeners hear of success only after
				// the write.
				bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				bitmapImage.recycle();
				serviceScreenShotLink.fireScreenShotTaken(imagePath);
			}
			catch(Exception exception)
			{
				Debug.printException(exception, "Failed to take screen shot");
				serviceScreenShotLink.fireScreenShotFailed(imagePath, exception.toString());
			}
			catch(Error error)
			{
				// Errors, such as running out of memory for the bitmaps, are reported to listeners
				// as well as exceptions.
				Debug.printError(error, "Failed to take screen shot");
				serviceScreenShotLink.fireScreenShotFailed(imagePath, error.toString());
			}
			finally
			{
				// The image is still open here if an exception came before the close in the try
				// block.
				if(image != null)
				{
					image.close();
				}
				// Flush and close failures are swallowed, so both steps are tried and the method
				// leaves the lock normally.
				if(outputStream != null)
				{
					try
					{
						outputStream.flush();
					}
					catch(Exception exception)
					{
					}
					try
					{
						outputStream.close();
					}
					catch(Exception exception)
					{
					}
				}
			}
		}
		Debug.println("EXIT");
	}
	
	/* package */ void exitScreenshotService()
	{
		Debug.println("ENTER");
		synchronized(ready)
		{
			// Cleared first, so a capture that gets the lock next sees the service as not ready.
			ready.set(false);
			if(mediaProjection != null)
			{
				mediaProjection.stop();
				mediaProjection = null;
			}
			if(virtualDisplay != null)
			{
				virtualDisplay.release();
				virtualDisplay = null;
			}
			if(imageReader != null)
			{
				imageReader.close();
				imageReader = null;
			}
		}
		Debug.println("EXIT");
	}
	
	/* package */ boolean isScreenShotReady()
	{
		Debug.println("PASS");
		synchronized(ready)
		{
			return ready.get();
		}
	}
	
	/* package */ class ServiceScreenShotLink
		extends IServiceScreenShot.Stub
		implements Runnable
	{
		/**
		 * Holds the path of the latest request. Each takeScreenShot call overwrites it just before
		 * starting its thread.
		 */
		private String path;
		private final List<IServiceScreenShotListener> listeners;
		
		/* package */ ServiceScreenShotLink()
		{
			super();
			Debug.println("ENTER");
			// Guarded by its own monitor. The fire methods hold it while calling out, so
			// registration waits until a report finishes.
			this.listeners = new ArrayList<IServiceScreenShotListener>();
			Debug.println("EXIT");
		}
		
		public void fireScreenShotTaken(String path)
		{
			Debug.println("ENTER");
			synchronized(listeners)
			{
				for(IServiceScreenShotListener listener : listeners)
				{
					// A failing listener is logged and skipped, so the rest still get the report.
					try
					{
						listener.screenShotTaken(path);
					}
					catch(Exception exception)
					{
						Debug.printException(exception, "Failed to report screen shot taken for one listener");
					}
				}
			}
			Debug.println("EXIT");
		}
		
		public void fireScreenShotFailed(String path, String message)
		{
			Debug.println("ENTER");
			synchronized(listeners)
			{
				for(IServiceScreenShotListener listener : listeners)
				{
					try
					{
						listener.screenShotFailed(path, message);
					}
					catch(Exception exception)
					{
						Debug.printException(exception, "Failed to report screen shot failed for one listener");
					}
				}
			}
			Debug.println("EXIT");
		}

		@Override
		public void intializeScreenshotService(Intent activityResultIntent) throws RemoteException
		{
			Debug.println("ENTER");
			ServiceScreenShot.this.intializeScreenshotService(activityResultIntent);
			Debug.println("EXIT");
		}

		@Override
		public void registerServiceScreenShotListener(IServiceScreenShotListener listener) throws RemoteException
		{
			Debug.println("ENTER");
			// Null is ignored, and a listener already present is not added again.
			if(listener == null)
			{
				Debug.println("EXIT");
				return;
			}
			synchronized(listeners)
			{
				if(listeners.contains(listener) == false)
				{
					listeners.add(listener);
				}
			}
			Debug.println("EXIT");
		}

		@Override
		public void unregisterServiceScreenShotListener(IServiceScreenShotListener listener) throws RemoteException
		{
			Debug.println("ENTER");
			synchronized(listeners)
			{
				// Removing a listener that is not registered does nothing.
				listeners.remove(listener);
			}
			Debug.println("EXIT");
		}

		@Override
		public void takeScreenShot(String path) throws RemoteException
		{
			Debug.println("ENTER");
			this.path = path;
			// Each thread keeps its own copy of the path, so a later request that overwrites the
			// shared field cannot redirect an earlier one; captures then run one at a time under
			// the ready lock.
			final String requestPath = path;
			Thread screenShotThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					ServiceScreenShot.this.takeScreenShot(requestPath);
				}
			});
			screenShotThread.start();
			Debug.println("EXIT");
		}

		@Override
		public void exitScreenshotService() throws RemoteException
		{
			Debug.println("ENTER");
			ServiceScreenShot.this.exitScreenshotService();
			Debug.println("EXIT");
		}

		@Override
		public boolean isScreenShotReady() throws RemoteException
		{
			Debug.println("PASS");
			return ServiceScreenShot.this.isScreenShotReady();
		}

		@Override
		public void run()
		{
			Debug.println("ENTER");
			ServiceScreenShot.this.takeScreenShot(path);
			Debug.println("EXIT");
		}
	}

}
