/*
 * Binds to the app's own topbar service and forwards its value updates to TopbarManagerListener
 * callbacks. Listeners wait in pendingListeners until a service binder arrives. Each is then
 * wrapped in a TopbarServiceListener stub, registered with the service and moved into the
 * listeners map. Every connection-state transition is reported to both pending and registered
 * listeners. pause and resume unregister and re-register the stored stubs, and release returns
 * listeners to pending and unbinds.
 */
package com.garleza.topbar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.garleza.tracking.AnalyticsWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TopbarManager
{
	private static final String                                     TAG                  = TopbarManager.class.getSimpleName();
	private              Context                                    context              = null;
	/**
	 * init moves this to CONNECTING, and the connection callbacks or a failed bind set the later
	 * states.
	 */
	private              ConnectionState                            connectionState      = ConnectionState.NOT_CONNECTED;
	private              ITopbarService                             topbarService        = null;
	private              TopBarServiceConnection                    topbarServiceConnection = null;
	private              ArrayList<TopbarManagerListener>           pendingListeners        = new ArrayList<TopbarManagerListener>();
	/**
	 * Keeps the stub handed to the service for each caller listener, so that same stub can later
	 * be unregistered or registered again.
	 */
	private              HashMap<TopbarManagerListener, TopbarServiceListener> listeners      = new HashMap<TopbarManagerListener, TopbarServiceListener>();
	private              AnalyticsWrapper.CrashlyticsTopbarListener crashlyticsListener  = null;

	public enum ConnectionState
	{
		CONNECTION_ERROR,
		NOT_CONNECTED,
		CONNECTING,
		CONNECTED,
		DISCONNECTING
	}

	public interface TopbarManagerListener
	{
		void onConnectionStateChanged(ConnectionState newState, ConnectionState oldState);
		void onValueChanged(TopbarData field, String value);
	}

	/**
	 * Both listeners go to pending here because no service is bound yet, so both receive the
	 * CONNECTING change that init reports.
	 */
	public TopbarManager(Context context, TopbarManagerListener listener)
	{
		this.context = context;
		this.crashlyticsListener = new AnalyticsWrapper.CrashlyticsTopbarListener(this.context);
		this.addListeners(this.crashlyticsListener, listener);

		init();
	}

	private void init()
	{
		Intent intent = new Intent("com.garleza.action.BIND_TOPBAR_SERVICE");
		// The service is this app's own.
		intent.setComponent(new ComponentName(this.context.getPackageName(), "com.garleza.topbar.TopbarService"));

		// CONNECTING is reported before binding; onServiceConnected later moves it to CONNECTED,
		// and a false bind result sets CONNECTION_ERROR instead.
		this.changeConnectionState(ConnectionState.CONNECTING);
		this.topbarServiceConnection = new TopBarServiceConnection();
		boolean result = this.context.bindService(intent, this.topbarServiceConnection, Context.BIND_AUTO_CREATE);
		if (!result)
		{
			this.changeConnectionState(ConnectionState.CONNECTION_ERROR);
		}
	}

	public void pause()
	{
		// Acts only while a binder is held, and keeps the map entries, which lets resume register
		// the same stubs again.
		if (this.context != null && topbarServiceConnection != null && topbarService != null)
		{
			// Unregister old listeners
			if (listeners.size() > 0)
			{
				for (TopbarManagerListener listener: listeners.keySet())
				{
					TopbarServiceListener serviceListener = listeners.get(listener);
					if(serviceListener != null)
					{
						try
						{
							// A RemoteException is ignored, leaving the entry in the map.
							topbarService.unregister(serviceListener);
						}
						catch (RemoteException ThrowMe)
						{
						}
					}
				}
			}
		}
	}

	public void resume()
	{
		// Mirrors pause: each stored stub is registered again and any RemoteException is ignored.
		if (this.context != null && topbarServiceConnection != null && topbarService != null)
		{
			if (listeners.size() > 0)
			{
				for (TopbarManagerListener listener: listeners.keySet())
				{
					TopbarServiceListener serviceListener = listeners.get(listener);
					if(serviceListener != null)
					{
						try
						{
							topbarService.register(serviceListener);
						}
						catch (RemoteException ThrowMe)
						{
						}
					}
				}
			}
		}
	}

	/**
	 * This acts whenever a binding was attempted. Every listener goes back to
	 * pending, and clearing context turns pause, resume and release into no-ops afterwards.
	 */
	public void release()
	{
		if (this.context != null && this.topbarServiceConnection != null)
		{
			// listeners holds entries only while topbarService is set, because it is filled only
			// with a service present and cleared on disconnect, so this loop never runs with a
			// null service.
			for (TopbarManagerListener listener: listeners.keySet())
			{
				TopbarServiceListener serviceListener = listeners.get(listener);
				pendingListeners.add(listener);
				try
				{
					topbarService.unregister(serviceListener);
				}
				catch (RemoteException ThrowMe)
				{
				}
			}
			// The map is cleared before DISCONNECTING is reported, so listeners receive that
			// notice only through pendingListeners.
			listeners.clear();
			this.changeConnectionState(ConnectionState.DISCONNECTING);
			this.context.unbindService(this.topbarServiceConnection);
			this.context = null;
		}
	}

	private void changeConnectionState(ConnectionState newState)
	{
		// The new state is stored first, then pending listeners are told, then registered ones.
		ConnectionState oldState = this.connectionState;
		this.connectionState = newState;
		for (TopbarManagerListener pendingListener : this.pendingListeners)
		{
			pendingListener.onConnectionStateChanged(this.connectionState, oldState);
		}
		for (TopbarManagerListener listener : this.listeners.keySet())
		{
			listener.onConnectionStateChanged(this.connectionState, oldState);
		}
	}

	public void addListeners(TopbarManagerListener... listeners)
	{
		addListeners(Arrays.asList(listeners));
	}

	/**
	 * Null entries are skipped. Without a service, a listener is queued unless it is already
	 * pending. With a service, it is wrapped, stored and registered unless it is already mapped.
	 * E.g. a listener added before connecting waits as pending, and once connected,
	 * registerPendingListeners passes it back here to take the second branch.
	 */
	private void addListeners(List<TopbarManagerListener> listeners)
	{
		for (TopbarManagerListener listener : listeners)
		{
			if (listener != null)
			{
				if (this.topbarService == null && !this.pendingListeners.contains(listener))
				{
					this.pendingListeners.add(listener);
				}
				else if (this.topbarService != null && !this.listeners.containsKey(listener))
				{
					TopbarServiceListener wrapper = new TopbarServiceListener(listener);
					this.listeners.put(listener, wrapper);
					this.pendingListeners.remove(listener);
					try
					{
						topbarService.register(wrapper);
					}
					catch (RemoteException ThrowMe)
					{
						// Not connected anymore, keep them as pending
						this.listeners.remove(listener);
						this.pendingListeners.add(listener);
					}
				}
			}
		}
	}

	private void registerPendingListeners()
	{
		// Works on a copy because addListeners removes entries from pendingListeners, and may add
		// them back, while this loop runs.
		List<TopbarManagerListener> copiedPendingListeners = new ArrayList<>(this.pendingListeners);
		addListeners(copiedPendingListeners);
	}

	class TopBarServiceConnection implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// A null binder leaves the state at CONNECTING.
			if (service != null)
			{
				TopbarManager.this.topbarService = ITopbarService.Stub.asInterface(service);
				// CONNECTED is reported before registration, so listeners that are still pending
				// receive it too.
				TopbarManager.this.changeConnectionState(ConnectionState.CONNECTED);
				TopbarManager.this.registerPendingListeners();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Registered listeners go back to pending so the next onServiceConnected registers
			// them again. The service reference is cleared only after NOT_CONNECTED is reported.
			TopbarManager.this.pendingListeners.addAll(TopbarManager.this.listeners.keySet());
			TopbarManager.this.listeners.clear();
			TopbarManager.this.changeConnectionState(ConnectionState.NOT_CONNECTED);
			TopbarManager.this.topbarService = null;
		}
	}

	/**
	 * Binder stub given to the service. It turns the raw field id into a TopbarData through
	 * getFromId, which yields null for unknown ids, and then calls the wrapped listener.
	 */
	private static class TopbarServiceListener extends ITopbarServiceListener.Stub
	{
		private TopbarManagerListener listener = null;

		private TopbarServiceListener(TopbarManagerListener listener)
		{
			this.listener = listener;
		}

		@Override
		public void onValueChanged(int fieldId, String value) throws RemoteException
		{
			TopbarData data = TopbarData.getFromId(fieldId);
			if (this.listener != null)
			{
				this.listener.onValueChanged(data, value);
			}
		}

		@Override
		public void onNotificationsChanged(AndroidNotification[] notifications) throws RemoteException
		{
		}
	}
}
