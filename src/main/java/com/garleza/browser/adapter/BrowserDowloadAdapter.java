/*
 * Lists the downloads held by BrowserDownloadService as one text row each, reading every count and
 * item live over the service's binder interface. The constructor binds to the service.
 * onServiceConnected stores the interface, reads the download order and registers a listener; from
 * then on getRealCount, getText and getDownloadDescription return real data instead of 0 or null.
 * Service callbacks pass through the listener into fireDataSetChanged or fireDataSetInvalidate,
 * which post to EventManager so the adapter's notify methods run on the handler's looper. destroy
 * must be called to unbind; until then a lost connection is rebound automatically.
 */
package com.garleza.browser.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import com.garleza.browser.R;
import com.garleza.browser.download.BrowserDownloadService;
import com.garleza.browser.download.DownloadDescription;
import com.garleza.browser.download.DownloadOrder;
import com.garleza.browser.download.IBrowserDownloadService;
import com.garleza.browser.download.IBrowserDownloadServiceListener;
import com.garleza.customComponents.TextViewMultiContent;
import com.garleza.display.screen.list.adapters.ListAbstractAdapter;
import com.garleza.textsize.TextSizeWrapper;
import com.garleza.utilities.Debug;
import com.garleza.utilities.GarlezaThemeUtils;

public class BrowserDowloadAdapter extends ListAbstractAdapter implements ServiceConnection
	{
		/**
		 * Built with Handler's no-argument constructor, so it posts to the looper of the thread
		 * that creates the adapter.
		 */
		private final EventManager eventManager = new EventManager ();

		/**
		 * Message code 0 here must match case 0 in EventManager, which calls notifyDataSetChanged.
		 */
		protected void fireDataSetChanged ()
			{
				eventManager.sendMessage (eventManager.obtainMessage (0));
			}

		/**
		 * Message code 1 maps to notifyDataSetInvalidated in EventManager.
		 */
		protected void fireDataSetInvalidate ()
			{
				eventManager.sendMessage (eventManager.obtainMessage (1));
			}

		@Override
		public void onServiceConnected (final ComponentName name, final IBinder service)
			{
				// Turns the raw binder into the typed interface; every other method treats a null
				// value here as "not connected".
				browserDownloadService = IBrowserDownloadService.Stub.asInterface (service);

				try
					{
						// If either remote call throws, the failure is only logged and the list is
						// still invalidated below.
						downloadOrder = browserDownloadService.getDownloadOrder ();
						browserDownloadService.registerBrowserDownloadServiceListener (browserDownloadServiceListener);
					}
				catch (final Exception e)
					{
						Debug.printException (e, "Failed to register");
					}

				// Before the connection getRealCount reported 0, so the list has to re-read its
				// contents now that the service can answer.
				fireDataSetInvalidate ();
			}

		@Override
		public void onServiceDisconnected (final ComponentName name)
			{
				// Clearing the reference makes every read return empty results until the service
				// connects again.
				browserDownloadService = null;

				// onExit is set only by destroy, so an unexpected disconnect rebinds while a
				// deliberate shutdown does not.
				if (!onExit)
					{
						mContext.bindService (new Intent (mContext, BrowserDownloadService.class),
								this,
								Context.BIND_AUTO_CREATE);
					}
			}

		/**
		 * Unbinds at most once: after the first call onExit is true, so later calls do nothing.
		 */
		public void destroy ()
			{
				// The adapter counts as bound whenever destroy has not run, because the
				// constructor always binds.
				final boolean bound = !onExit;

				// Set before unbinding so that onServiceDisconnected no longer tries to rebind.
				onExit = true;

				if (bound)
					{
						browserDownloadService = null;
						mContext.unbindService (this);
					}
			}

		/**
		 * Null until onServiceConnected runs and again after a disconnect or destroy.
		 */
		private IBrowserDownloadService browserDownloadService;
		private final BrowserDownloadServiceListener browserDownloadServiceListener = new BrowserDownloadServiceListener ();
		/**
		 * Holds this default until the service supplies its own order on connection.
		 */
		private DownloadOrder downloadOrder = DownloadOrder.CREATION_DATE_ACCENT;
		private boolean onExit;

		public BrowserDowloadAdapter (final Context context)
			{
				super (context, 0);
				// BIND_AUTO_CREATE starts the service if it is not already running, so the
				// connection callback can arrive later, on the main thread.
				context.bindService (new Intent (mContext, BrowserDownloadService.class), this, Context.BIND_AUTO_CREATE);
			}

		@Override
		public Object getItem (final int index)
			{
				return (getText (index));
			}

		public void cancelDownload (final DownloadDescription downloadDescription)
			{

				Debug.println ("CANCEL : ", downloadDescription);

				if ((downloadDescription != null) && (browserDownloadService != null))
					{
						try
							{
								browserDownloadService.cancelDownload (downloadDescription);
							}
						catch (final Exception e)
							{
								Debug.printException (e, "Failed to cancel download : ", downloadDescription);
							}
					}
				else
					Debug.println ("CANCEL : something null !");
			}

		public void removeDownload (final DownloadDescription downloadDescription)
			{
				if ((downloadDescription != null) && (browserDownloadService != null))
					{
						try
							{
								browserDownloadService.removeDownload (downloadDescription);
							}
						catch (final Exception e)
							{
								Debug.printException (e, "Failed to remove download : ", downloadDescription);
							}
					}
			}

		public void cancelAllDownloads ()
			{
				try
					{
						browserDownloadService.cancelAllDownloads ();
					}
				catch (final Exception e)
					{
						Debug.printException (e, "Failed to cancel all downloads");
					}
			}

		public void removeAllDownloads ()
			{
				try
					{
						browserDownloadService.removeAllDownloads ();
					}
				catch (final Exception e)
					{
						Debug.printException (e, "Failed to remove all current downloads");
					}
			}

		/**
		 * Returns null when the service is not connected, the index is outside the service's
		 * current count, or a remote call fails.
		 */
		public DownloadDescription getDownloadDescription (final int index)
			{
				int size;
				DownloadDescription toReturn = null;

				if (browserDownloadService != null)
					{
						try
							{
								// The count is read from the service on each call, because the
								// list can change between calls.
								size = browserDownloadService.numberOfDownloads ();

								if ((index >= 0) && (index < size))
									toReturn = browserDownloadService.getDownloadDescription (index);
							}
						catch (final Exception e)
							{
								Debug.printException (e, "Failed to get getDownloadDescription");
							}

					}

				return (toReturn);
			}

		/**
		 * Builds two lines, the file name and then a status text; returns null when
		 * getDownloadDescription finds nothing at that index.
		 */
		public String getText (final int index)
			{
				final StringBuilder toReturn;
				final Resources resources;
				String fileName;
				final DownloadDescription downloadDescription = getDownloadDescription (index);
				int chunk;
				String text = null;

				if (downloadDescription != null)
					{
						resources = mContext.getResources ();
						fileName = downloadDescription.getFileDestination ();
						// Keeps only the part after the last '/', so "/sdcard/Download/a.pdf"
						// becomes "a.pdf"; a path without '/' is kept whole.
						chunk = fileName.lastIndexOf ("/");

						if (chunk >= 0)
							fileName = fileName.substring (chunk + 1);

						toReturn = new StringBuilder (fileName);
						toReturn.append ('\n');

						// A status matching none of these cases leaves only the file name and the
						// newline.
						switch (downloadDescription.getDownloadStatus ())
							{
								case FAILED:
									toReturn.append (resources.getString (R.string.garlezaBrowserDownloadStatusFAILED));
								break;

								case DOWNLOADING:
									long currentSize = downloadDescription.getCurrentSize ();
									final long totalSize = downloadDescription.getTotalSize ();

									// Multiplying before dividing keeps whole percents with long
									// integer division: 250 of 1000 bytes gives 25, and 999 of
									// 1000 gives 99.
									toReturn.append (resources.getString (R.string.garlezaBrowserDownloadStatusDOWNLOADING,
											100 * currentSize / totalSize));
								break;

								case SUCCEED:
									toReturn.append (resources.getString (R.string.garlezaBrowserDownloadStatusCOMPLETED));
								break;

								case NOT_STARTED:
									toReturn.append (resources.getString (R.string.garlezaBrowserDownloadStatusNOT_STARTED));
								break;
							}

						text = toReturn.toString ();
					}

				return (text);
			}

		/**
		 * A recycled view is cast, so every view handed back to this adapter must be a
		 * TextViewMultiContent.
		 */
		@Override
		public View getView (final int index, final View view, final ViewGroup parent)
			{
				final TextViewMultiContent buttonGenericLayout;
				final int background_color = GarlezaThemeUtils.getBackgroundColor (mContext);
				String text;

				if (view == null)
					buttonGenericLayout = new TextViewMultiContent (mContext);
				else
					buttonGenericLayout = (TextViewMultiContent) view;

				text = getText (index);

				if (text != null)
					{
						buttonGenericLayout.setText (text);
						buttonGenericLayout.setContentDescription (text);
					}
				else
					{
						// A single space rather than an empty string is shown for rows with no
						// data, with an empty content description.
						buttonGenericLayout.setText (" ");
						buttonGenericLayout.setContentDescription ("");
					}

				// Style is applied on every call, for new and recycled views alike.
				buttonGenericLayout.setTypeface (Typeface.DEFAULT_BOLD);
				buttonGenericLayout.setTextSize (TextSizeWrapper.getTextSize (0));
				buttonGenericLayout.setTextColor (GarlezaThemeUtils.getForegroundColor (mContext));
				buttonGenericLayout.setBackgroundColor (background_color);
				buttonGenericLayout.invalidate ();

				return (buttonGenericLayout);
			}

		/**
		 * Reports 0 while disconnected or when the remote call fails.
		 */
		@Override
		public int getRealCount ()
			{
				int size = 0;

				if (browserDownloadService != null)
					{
						try
							{
								size = browserDownloadService.numberOfDownloads ();
							}
						catch (final Exception e)
							{
								Debug.printException (e, "Failed to get getDownloadDescription");
							}

					}

				return (size);
			}

		/**
		 * Runs notifications on its looper's thread; codes 0 and 1 come from fireDataSetChanged
		 * and fireDataSetInvalidate.
		 */
		class EventManager extends Handler
			{
				@Override
				public void handleMessage (final Message message)
					{
						switch (message.what)
							{
								case 0:
									notifyDataSetChanged ();
								break;

								case 1:
									notifyDataSetInvalidated ();
								break;
							}

					}
			}

		/**
		 * Receives the service's callbacks over binder and forwards them to the adapter's
		 * handler-based notifiers instead of touching the list directly.
		 */
		class BrowserDownloadServiceListener extends IBrowserDownloadServiceListener.Stub
			{
				@Override
				public void fireDataSetChanged () throws RemoteException
					{
						BrowserDowloadAdapter.this.fireDataSetChanged ();
					}

				@Override
				public void fireDataSetInvalidated () throws RemoteException
					{
						BrowserDowloadAdapter.this.fireDataSetInvalidate ();
					}

			}
	}
