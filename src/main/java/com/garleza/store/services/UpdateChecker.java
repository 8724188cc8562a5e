/*
 * Wraps the update checker service behind a plain client object. The constructor stores the first
 * listener and binds to the service action inside the app's own package. The interface only
 * becomes usable once onServiceConnected stores it in storeUpdateChecker. On connection the class
 * registers its own binder listener with the service and relays that listener's callbacks, plus
 * connect and disconnect events, to every UpdateCheckerListener in the list. Each query or refresh
 * method first checks the stored interface. When the interface is absent or the call throws
 * RemoteException, all listeners get onUpdateCheckError(-1) and the method returns null or false.
 * release drops the binding, and rebind binds again when no interface is held.
 */
package com.garleza.store.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UpdateChecker
{
    private final static String TAG = UpdateChecker.class.getSimpleName();
    /**
     * Used for bindService and unbindService; its package name also limits the bind intent to this
     * app.
     */
    private Context context = null;
    /**
     * Set from the result of bindService and cleared by release before it unbinds, so a second
     * release does not unbind again.
     */
    private boolean bound = false;

    private ArrayList<UpdateCheckerListener> listeners = new ArrayList<>();

    public interface UpdateCheckerListener
    {
        void onUpdateCheckerConnected();
        void onUpdateCheckerDisconnected();

        void onUpdateCheckError(int errorCode);
        void onUpdateCheckAppsChanged();
        void onUpdateCheckRomChanged();
    }
    
    /**
     * The listener is added before init binds, so it is already in the list when the connection
     * callback fires. The connection arrives later, so isConnected is false right after
     * construction.
     */
    public UpdateChecker(Context context, UpdateCheckerListener listener)
    {
        this.context = context;

        registerListener(listener);
        init();
    }
    
    /**
     * Binds again only when no service interface is currently held; while one is held, this does
     * nothing.
     */
    public void rebind()
    {
    	if (storeUpdateChecker == null)
    		init();
    }

    private void init()
    {
        // setPackage restricts the action to a service in this app's own package, which makes the
        // bind intent explicit.
        Intent i = new Intent("com.garleza.action.BIND_UPDATE_CHECKER_SERVICE").setPackage(context.getPackageName());

        // BIND_AUTO_CREATE starts the service if it is not running; bound records whether the bind
        // request was accepted, not whether a connection exists yet.
        bound = context.bindService(i, updateCheckerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void release()
    {
        // The listener is unregistered only when connected. unbindService runs whenever a
        // binding is held.
        if (storeUpdateChecker != null)
        {
            try
            {
                storeUpdateChecker.unregisterListener(updateCheckerServiceListener);
            }
            catch (RemoteException e)
            {
                Log.w(TAG, "RemoteException in unregisterListener", e);
            }
        }

        if (bound && updateCheckerServiceConnection != null)
        {
            bound = false;
            context.unbindService(updateCheckerServiceConnection);
        }
    }

    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected; every wrapper method tests
     * it to decide whether to call the service or report an error.
     */
    private IStoreUpdateChecker storeUpdateChecker = null;

    private ServiceConnection updateCheckerServiceConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // A null binder leaves the client unconnected, and no listener is told anything.
            if (service != null)
            {
                storeUpdateChecker = IStoreUpdateChecker.Stub.asInterface(service);

                try
                {
                    // If this registration fails, the error is dropped and listeners are still
                    // told they are connected, so no service callbacks would reach them.
                    storeUpdateChecker.registerListener(updateCheckerServiceListener);
                }
                catch (RemoteException e)
                {
                    // nothing to do
                }

                if (listeners != null)
                {
                    for (UpdateCheckerListener listener : listeners)
                        listener.onUpdateCheckerConnected();
                }
            }
        }

        public void onServiceDisconnected(ComponentName name)
        {
            try
            {
                // The service has gone away at this point, so the unregister attempt may throw;
                // any RemoteException is ignored.
                if (storeUpdateChecker != null)
                    storeUpdateChecker.unregisterListener(updateCheckerServiceListener);
            }
            catch (RemoteException e)
            {
                // nothing to do
            }

            // Clearing the interface makes isConnected false and sends every later wrapper call
            // down the error path until the service connects again.
            storeUpdateChecker = null;

            if (listeners != null)
            {
                for (UpdateCheckerListener listener : listeners)
                    listener.onUpdateCheckerDisconnected();
            }
        }
    };

    public boolean isConnected()
    {
        return (storeUpdateChecker != null);
    }

    /**
     * There is no duplicate check: adding the same listener twice makes it receive every callback
     * twice.
     */
    public void registerListener(UpdateCheckerListener listener)
    {
        listeners.add(listener);
    }

    /**
     * Binder stub handed to the service on connect; the service calls these methods, and each one
     * forwards the event unchanged to every local listener in list order.
     */
    private IStoreUpdateCheckerListener updateCheckerServiceListener = new IStoreUpdateCheckerListener.Stub()
    {
        public void onUpdateCheckError(int errorCode) throws RemoteException
        {
            if (listeners != null)
            {
                for (UpdateCheckerListener listener : listeners)
                    listener.onUpdateCheckError(errorCode);
            }
        }

        public void onUpdateCheckAppsChanged() throws RemoteException
        {
            if (listeners != null)
            {
                for (UpdateCheckerListener listener : listeners)
                    listener.onUpdateCheckAppsChanged();
            }
        }

        public void onUpdateCheckRomChanged() throws RemoteException
        {
            if (listeners != null)
            {
                for (UpdateCheckerListener listener : listeners)
                    listener.onUpdateCheckRomChanged();
            }
        }
    };

    /**
     * Returns nothing; a missing connection and a failed call both produce onUpdateCheckError(-1)
     * on every listener, so callers cannot tell the two apart.
     */
    public void refreshLocal(boolean forced)
    {
        if (storeUpdateChecker != null)
        {
            try
            {
                storeUpdateChecker.refreshLocal(forced);
            }
            catch (RemoteException e)
            {
                Log.w(TAG, "RemoteException in refreshLocal", e);

                if (listeners != null)
                {
                    for (UpdateCheckerListener listener : listeners)
                        listener.onUpdateCheckError(-1);
                }
            }
        }
        else
        {
            if (listeners != null)
            {
                for (UpdateCheckerListener listener : listeners)
                    listener.onUpdateCheckError(-1);
            }
        }
    }

    public void refreshRemote(boolean forceRefresh, boolean forceStoreBackup)
    {
        if (storeUpdateChecker != null)
        {
            try
            {
                storeUpdateChecker.refreshRemote(forceRefresh, forceStoreBackup);
            }
            catch (RemoteException e)
            {
                Log.w(TAG, "RemoteException in refreshRemote", e);

                if (listeners != null)
                {
                    for (UpdateCheckerListener listener : listeners)
                        listener.onUpdateCheckError(-1);
                }
            }
        }
        else
        {
            if (listeners != null)
            {
                for (UpdateCheckerListener listener : listeners)
                    listener.onUpdateCheckError(-1);
            }
        }
    }

    /**
     * Returns the service's list, or null after reporting -1 to each listener when not connected
     * or when the call fails. A null result can also come straight from the service, so callers
     * should check for null.
     */
    public List<UpdateInfoParcelable> getMinorUpdates()
    {
        if (storeUpdateChecker != null)
        {
            try
            {
                return storeUpdateChecker.getMinorUpdates();
            }
            catch (RemoteException e)
            {
                Log.w(TAG, "RemoteException in getMinorUpdates", e);

                if (listeners != null)
                {
                    for (UpdateCheckerListener listener : listeners)
                        listener.onUpdateCheckError(-1);
                }
            }
        }
        else
        {
            if (listeners != null)
            {
                for (UpdateCheckerListener listener : listeners)
                    listener.onUpdateCheckError(-1);
            }
        }

        return null;
    }

    public List<UpdateInfoParcelable> getMajorUpdates()
    {
        if (storeUpdateChecker != null)
        {
            try
            {
                return storeUpdateChecker.getMajorUpdates();
            }
            catch (RemoteException e)
            {
                Log.w(TAG, "RemoteException in getMajorUpdates", e);

                if (listeners != null)
                {
                    for (UpdateCheckerListener listener : listeners)
                        listener.onUpdateCheckError(-1);
                }
            }
        }
        else
        {
            if (listeners != null)
            {
                for (UpdateCheckerListener listener : listeners)
                    listener.onUpdateCheckError(-1);
            }
        }

        return null;
    }

    public List<UpdateInfoParcelable> getNewApps()
    {
        if (storeUpdateChecker != null)
        {
            try
            {
                return storeUpdateChecker.getNewApps();
            }
            catch (RemoteException e)
            {
                Log.w(TAG, "RemoteException in getNewApps", e);

                if (listeners != null)
                {
                    for (UpdateCheckerListener listener : listeners)
                        listener.onUpdateCheckError(-1);
                }
            }
        }
        else
        {
            if (listeners != null)
            {
                for (UpdateCheckerListener listener : listeners)
                    listener.onUpdateCheckError(-1);
            }
        }

        return null;
    }

    /**
     * A false result is ambiguous: it may mean no update is available or that the call failed, and
     * only the onUpdateCheckError(-1) callback separates the two.
     */
    public boolean isRomUpdateAvailable()
    {
        if (storeUpdateChecker != null)
        {
            try
            {
                return storeUpdateChecker.isRomUpdateAvailable();
            }
            catch (RemoteException e)
            {
                Log.w(TAG, "RemoteException in isRomUpdateAvailable", e);

                if (listeners != null)
                {
                    for (UpdateCheckerListener listener : listeners)
                        listener.onUpdateCheckError(-1);
                }
            }
        }
        else
        {
            if (listeners != null)
            {
                for (UpdateCheckerListener listener : listeners)
                    listener.onUpdateCheckError(-1);
            }
        }

        return false;
    }
}
