/*
 * Binds an activity to GridLauncherService and passes its callbacks on to any number of registered
 * client listeners. Once bound, the connection stores the service proxy, registers an inner binder
 * listener with the service and tells each client listener that the service is connected. The
 * binder listener does not call clients directly: it wraps each result in a Message for UiHandler,
 * whose handleMessage loops over the listeners. onCreateViewFromActivity must run before the
 * service sends results, because the binder listener posts through uiHandler, which is null until
 * then.
 */
package com.garleza.launcher.gridlauncher.services.clients;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import com.garleza.SkeletonActivity;
import com.garleza.launcher.gridlauncher.model.GridItem;
import com.garleza.launcher.gridlauncher.model.GridItemFolder;
import com.garleza.launcher.gridlauncher.services.GridLauncherService;
import com.garleza.launcher.gridlauncher.services.IGridLauncherService;
import com.garleza.launcher.gridlauncher.services.IGridLauncherServiceListener;

import java.util.ArrayList;
import java.util.List;

public class GridLauncherServiceClientManager {
	private static final String TAG = GridLauncherServiceClientManager.class.getName();
	
	/**
	 * Supplies the context for binding and unbinding; Android requires the same ServiceConnection
	 * instance to be passed to both calls.
	 */
	final SkeletonActivity attachedActivity;
	final GridLauncherServiceConnection gridLauncherServiceConnection = new GridLauncherServiceConnection();
	/**
	 * Single binder stub handed to the service when the connection is made; it relays each result
	 * to uiHandler.
	 */
	final GridLauncherServiceListener gridLauncherServiceListener = new GridLauncherServiceListener();
	
	/**
	 * Duplicates are allowed, so a listener registered twice is called twice for every event.
	 */
	final List<GridLauncherServiceClientListener> listeners = new ArrayList<GridLauncherServiceClientListener>();
	
	UiHandler uiHandler = null;
	/**
	 * Service proxy; null before the connection is made and after the service reports a
	 * disconnection.
	 */
	IGridLauncherService iGridLauncherService = null;
			
	public GridLauncherServiceClientManager(SkeletonActivity attachedActivity) {
		this.attachedActivity = attachedActivity;
	}
	
	public void bindToGridLauncherService() {
		Intent serviceIntent = new Intent(attachedActivity.getApplicationContext(), GridLauncherService.class);
		// BIND_AUTO_CREATE starts the service if needed; the proxy arrives later through
		// gridLauncherServiceConnection, not from this call.
		attachedActivity.bindService(serviceIntent, gridLauncherServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	public void unbindToGridLauncherService() {
		// Listeners are told before the unbind call. An IllegalArgumentException from one listener
		// is logged, so the remaining listeners are still told.
		for (GridLauncherServiceClientListener listener : listeners) {
			try {
				listener.onServiceDisconnected();
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "", e);
			}
		}
		attachedActivity.unbindService(gridLauncherServiceConnection);
		
	}
	
	public void onCreateViewFromActivity() {
		// A Handler built without a Looper argument uses the calling thread's Looper, so every
		// dispatched callback runs on the thread that calls this method.
		uiHandler = new UiHandler();
	}

	public boolean registerListener(GridLauncherServiceClientListener gridLauncherServiceClientListener) {
		// ArrayList.add always returns true, so this returns true even for a listener that is
		// already in the list.
		boolean added = listeners.add(gridLauncherServiceClientListener);
		// A listener that registers after the connection is up gets onServiceConnected at once,
		// just as earlier listeners did.
		if (iGridLauncherService != null) {
			gridLauncherServiceClientListener.onServiceConnected(iGridLauncherService);
		}
		return added;
	}

	public boolean unregisterListener(GridLauncherServiceClientListener gridLauncherServiceClientListener) {
		return listeners.remove(gridLauncherServiceClientListener);
	}

	public IGridLauncherService getIGridLauncherService() {
		return iGridLauncherService;
	}

	// =========================================================================
	// Classes internes

	private class GridLauncherServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder iBinder) {
			// asInterface wraps the raw binder in the generated proxy; the field is set before the
			// remote registration below.
			iGridLauncherService = IGridLauncherService.Stub.asInterface(iBinder);
			try {
				// If this remote call throws, the loop below is skipped and no client listener
				// hears of the connection, although the proxy stays stored.
				iGridLauncherService.registerListener(gridLauncherServiceListener);
				for (GridLauncherServiceClientListener listener : listeners) {
					listener.onServiceConnected(iGridLauncherService);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the reference is cleared here; client listeners are told of a disconnection
			// only in unbindToGridLauncherService.
			iGridLauncherService = null;
		}
	}

	/**
	 * Service callbacks land here; each method only packs its arguments into a Message and posts
	 * it to uiHandler.
	 */
	class GridLauncherServiceListener extends IGridLauncherServiceListener.Stub {
		@Override
		public void handleListGridItems(List<GridItem> gridItems,GridItem folder) throws RemoteException {
			// The list and the folder travel together as a Pair in msg.obj, and handleMessage
			// unpacks them under LIST_GRID_ITEMS.
			uiHandler.sendMessage(uiHandler.obtainMessage(UiHandler.LIST_GRID_ITEMS, new Pair<List<GridItem>, GridItem>(gridItems, folder)));
		}

		@Override
		public void handleListApps(List<GridItem> gridItems) throws RemoteException {
			uiHandler.sendMessage(uiHandler.obtainMessage(UiHandler.LIST_APPS, gridItems));
		}

		@Override
		public void handleUpdateOf(List<GridItem> gridItemList) {
			uiHandler.sendMessage(uiHandler.obtainMessage(UiHandler.HANDLE_UPDATE_OF, gridItemList));
			
		}
	}
	
	class UiHandler extends Handler {
		/**
		 * Values of Message.what. Each one selects a case in handleMessage and fixes the type
		 * expected in msg.obj.
		 */
		static final int LIST_APPS = 2;
		static final int LIST_GRID_ITEMS = 1;
		static final int SAVE_GRID_ITEMS = 3;
		static final int DELETED_GRID_ITEMS = 4;
		static final int HANDLE_UPDATE_OF = 5;

		/**
		 * The casts of msg.obj are unchecked because generics are erased, so the sender must
		 * supply the matching Pair or List for each code.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// msg.obj must be a Pair of the saved item and whether it was added as a new item.
			case SAVE_GRID_ITEMS: {
				// On notifie de l'ajout d'un GridItem
				Pair<GridItem, Boolean> pair = (Pair<GridItem, Boolean>) msg.obj;
				for (GridLauncherServiceClientListener listener : listeners) {
					listener.handleSavedGridItem(pair.first, pair.second);
				}
				break;
			}
			case DELETED_GRID_ITEMS: {
				// Pair of the deleted item and the flag passed on as onUninstall.
				Pair<GridItem, Boolean> pair = (Pair<GridItem, Boolean>) msg.obj;
				for (GridLauncherServiceClientListener listener : listeners) {
					listener.handleDeletedGridItem(pair.first, pair.second);
				}
				break;
			}
			case LIST_GRID_ITEMS: {
				Pair<List<GridItem>, GridItemFolder> pair = null;
				if (msg.obj != null) {
					pair = (Pair<List<GridItem>, GridItemFolder>) msg.obj;
				}
				// On notifie de la liste des GridItems du dossier
				for (GridLauncherServiceClientListener listener : listeners) {
					listener.handleListGridItems(pair.first, pair.second);
				}
				break;
			}
			case LIST_APPS: {
				// A null obj is forwarded to each listener as a null list.
				List<GridItem> gridItems = null;
				if (msg.obj == null) {
					gridItems = null;
				} else {
					gridItems = (List<GridItem>) msg.obj;
				}
				// On notifie de la liste des applications
				for (GridLauncherServiceClientListener listener : listeners) {
					listener.handleListApps(gridItems);
				}
				break;
			}
			case HANDLE_UPDATE_OF: {
				List<GridItem> gridItems = null;
				// As for LIST_APPS, a null obj reaches the listeners as a null list.
				if (msg.obj == null) {
					gridItems = null;
				} else {
					gridItems = (List<GridItem>) msg.obj;
				}
				// On notifie de la mise à jour d'un GridItem
				for (GridLauncherServiceClientListener listener : listeners) {
					listener.handleUpdateOf(gridItems);
				}
				break;
			}
			}
		}
	}
}
