/*
 * Runs package actions (read an APK's description, install, delete, clear user data, remove cache
 * files) through a bound remote installer service and reports each outcome to an
 * InstallerManagerListener. The constructor binds with one EventManager, which serves as the
 * ServiceConnection and as the callback object passed to every remote call. Until
 * onServiceConnected moves state to 1, each public action stores an Order instead of calling the
 * service, and executeWaitingOrders then replays those orders in arrival order. A lost connection
 * sets state 2 and rebinds, so actions queue again. destroy sets state 3, after which every action
 * throws.
 */
package com.garleza.systemmanip.install;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * Manage install/uninstall app via garleza-service. This
 * class bind to <code>IGarlezaInstaller</code> interface.
 *
 */
public class InstallerManagerAOSP extends AbstractInstallerManager{

	private static final String TAG = InstallerManagerAOSP.class.getSimpleName();


	/**
	 * the install manager listener
	 */
	InstallerManagerListener	installerManagerListener;


	/**
	 * manager of event form garleza service
	 */
	private final EventManager	eventManager;


	/** the garleza service interface */
	IGarlezaInstaller			garlezaInstaller;


	/**
	 * the state of the service connection
	 * <ul>
	 * <li>0 not connected and bind
	 * <li>1 service bound mode
	 * <li>2 connection lost, rebinding
	 * <li>3 destroyed
	 * </ul>
	 */
	int							state;


	/** order waiting in case <code>state!=1</code> */
	private final List<Order>	orders;


	/**
	 * Lunch a bind on the garleza service
	 * 
	 * @param context
	 *            Context
	 * @param installerManagerListener
	 *            the listener
	 */
	public InstallerManagerAOSP(final Context context, final InstallerManagerListener installerManagerListener)
			throws ClariaFatalException
	{
		super(context);

		// Rejecting a null listener here lets the action methods call the listener without
		// checking it.
		if (installerManagerListener == null)
		{
			throw new ClariaFatalException("installerManagerListener musn't be null !");
		}

		this.installerManagerListener = installerManagerListener;

		// The same EventManager instance must be used for bindService, unbindService and every
		// remote call, because it is both the connection and the result callback.
		this.eventManager = new EventManager();

		// Every later read or write of the queue happens inside a synchronized method of this
		// manager.
		this.orders = new Vector<Order>();

		// Start in state 0 so that calls made before the service connects are queued in orders
		// instead of reaching a null garlezaInstaller.
		this.state = 0;

		/*
		 * Bind the service
		 */
		final Intent intent = new Intent("com.garleza.action.INSTALLER_SERVICE").setPackage(context.getPackageName());

		// BIND_AUTO_CREATE starts the service if needed. The connection arrives later in
		// EventManager.onServiceConnected, so state is still 0 when the constructor returns.
		final boolean result = this.context.bindService(intent, this.eventManager, Context.BIND_AUTO_CREATE);

		// False means no matching service could be bound. The connection is released before
		// throwing, so no manager is constructed.
		if (result == false)
		{
			/*
			 * The service does not run
			 */
			this.context.unbindService(this.eventManager);

			throw new ClariaFatalException("The curent ROM don't have the installer service, use the old fashion way to install");
		}

	}


	/**
	 * Only onServiceConnected calls this, while holding this object's lock and after setting state
	 * to 1, so each replayed call takes its direct branch and nothing is queued again. For
	 * example, deletePackage("a", true) made while unbound stored Order(4) with packageName "a"
	 * and deleteUserData true, and it is replayed here as deletePackage("a", true).
	 */
	synchronized void executeWaitingOrders()
	{

		for (final Order order : this.orders)
		{
			try
			{
				// The type codes match the create* factories: 0 obtain description, 1 install, 2
				// clear user data, 3 remove cache files, 4 delete.
				switch (order.type)
				{

					case 0:
						obtainPackageDescription(order.path);
						break;

					case 1:
						installPackage(order.packageDescription);
						break;

					case 2:
						clearUserData(order.packageName);
						break;

					case 3:
						removeCacheFiles(order.packageName);
						break;

					case 4:
						deletePackage(order.packageName,order.deleteUserData);
						break;

				}
			}
			catch (final ClariaFatalException e)
			{
				// A failing order is reported through onError and the loop goes on, so one bad
				// order does not stop the rest.
				if (this.installerManagerListener != null)
				{
					this.installerManagerListener.onError(e);
				}
			}
		}

		// The queue is emptied after the loop, because removing entries during the for-each would
		// make the iterator fail.
		this.orders.clear();
	}


	/**
	 * All action methods follow the same steps: validate the argument, throw in state 3, call the
	 * service in state 1, and otherwise queue an Order for executeWaitingOrders.
	 */
	@Override
	public synchronized void clearUserData(final String packageName) throws ClariaFatalException
	{
		if (packageName == null)
		{
			throw new ClariaFatalException("packageName musn't be null !");
		}

		if (this.state == 3)
		{
			throw new ClariaFatalException("Installer manager is destroyed");
		}

		if (this.state == 1)
		{

			try
			{
				this.garlezaInstaller.clearUserData(packageName, this.eventManager);
			}
			catch (final Exception exception)
			{
				// Any failure of the remote call, RemoteException included, is logged and reported
				// as a failure for this package rather than thrown to the caller.
				Log.e(TAG,"clearUserDate : " , exception);

				this.installerManagerListener.clearUserDataFailed(packageName);
			}
		}
		else
		{
			// States 0 (never connected) and 2 (rebinding) both reach this branch, and the request
			// waits for the next onServiceConnected.
			this.orders.add(createOrderClearUserData(packageName));
		}
	}


	@Override
	public synchronized void deletePackage(final String packageName, final boolean deleteUserData) throws ClariaFatalException
	{
		if (packageName == null)
		{
			throw new ClariaFatalException("packageName musn't be null !");
		}

		if (this.state == 3)
		{
			throw new ClariaFatalException("Installer manager is destroyed");
		}

		if (this.state == 1)
		{

			try
			{
				this.garlezaInstaller.deletePackage(packageName, deleteUserData, this.eventManager);
			}
			catch (final Exception exception)
			{
				Log.e(TAG,"deletePackage : " , exception);

				this.installerManagerListener.deletePackageFailed(packageName);
			}
		}
		else
		{
			this.orders.add(createOrderDeletePackage(packageName,deleteUserData));
		}
	}


	/**
	 * The old state is read before marking 3. Only a bound manager (state 1) unbinds here. In
	 * states 0 and 2 the bind is still pending, and onServiceConnected unbinds when it sees state
	 * 3.
	 */
	@Override
	public synchronized void destroy()
	{
		final int localState = this.state;

		this.state = 3;

		if (localState == 1)
		{
			this.context.unbindService(this.eventManager);
		}

		this.installerManagerListener.installerIsDestroyed();
	}


	/**
	 * Same rules as clearUserData. A remote failure is reported with
	 * INSTALL_CAN_T_REACH_GARLEZA_SERVICE.
	 */
	public synchronized void installPackage(final PackageDescription packageDescription) throws ClariaFatalException
	{
		if (packageDescription == null)
		{
			throw new ClariaFatalException("packageDescription musn't be null !");
		}

		if (this.state == 3)
		{
			throw new ClariaFatalException("Installer manager is destroyed");
		}

		if (this.state == 1)
		{

			try
			{
				this.garlezaInstaller.installPackage(packageDescription, this.eventManager);
			}
			catch (final Exception exception)
			{
				Log.e(TAG,"installPackage : " , exception);

				this.installerManagerListener.installationFailed(packageDescription, ErrorInstall.INSTALL_CAN_T_REACH_GARLEZA_SERVICE);
			}
		}
		else
		{
			this.orders.add(createInstallPackage(packageDescription));
		}
	}


	/**
	 * The service returns the description synchronously, and it goes straight to
	 * receivePackageDescription. On a remote failure the listener is still called, with a null
	 * description. The file existence check runs before the destroyed check.
	 */
	public synchronized void obtainPackageDescription(final String filePath) throws ClariaFatalException
	{
		final File file = new File(filePath);

		if (file.exists() == false)
		{
			throw new ClariaFatalException(filePath + " dosen't exits !");
		}

		if (this.state == 3)
		{
			throw new ClariaFatalException("Installer manager is destroyed");
		}

		if (this.state == 1)
		{

			try
			{
				this.installerManagerListener.receivePackageDescription(filePath, this.garlezaInstaller.obtainPackageDescription(filePath));
			}
			catch (final Exception exception)
			{
				Log.e(TAG, "obtainPackageDescription : ",exception);

				this.installerManagerListener.receivePackageDescription(filePath, null);
			}
		}
		else
		{
			this.orders.add(createOrderObtainPackage(filePath));
		}
	}


	@Override
	public synchronized void removeCacheFiles(final String packageName) throws ClariaFatalException
	{
		if (packageName == null)
		{
			throw new ClariaFatalException("packageName musn't be null !");
		}

		if (this.state == 3)
		{
			throw new ClariaFatalException("Installer manager is destroyed");
		}

		if (this.state == 1)
		{

			try
			{
				this.garlezaInstaller.removeCacheFiles(packageName, this.eventManager);
			}
			catch (final Exception exception)
			{
				Log.e(TAG,"removeCacheFiles : " , exception);

				this.installerManagerListener.removeCacheFilesFailed(packageName);
			}
		}
		else
		{
			this.orders.add(createOrderRemoveCacheFiles(packageName));
		}
	}


	/**
	 * Order class contains all data waiting for the bind to the service to
	 * finish
	 * 
	 */
	static class Order
	{

		/**
		 * The create* factory that builds the order chooses this code and sets only the fields
		 * that type needs; the other fields stay null or false.
		 */
		final int					type;


		PackageDescription	packageDescription;


		String				packageName;

		boolean	deleteUserData;

		String				path;


		Order(final int type)
		{
			this.type = type;
		}


	}


	/**
	 * Each factory pairs a type code with the fields that executeWaitingOrders reads for it, so
	 * changing a code requires the same change in that switch.
	 */
	private static Order createInstallPackage(final PackageDescription packageDescription)
	{
		final Order order = new Order(1);

		order.packageDescription = packageDescription;

		return order;
	}


	private static Order createOrderClearUserData(final String packageName)
	{
		final Order order = new Order(2);

		order.packageName = packageName;

		return order;
	}


	private static Order createOrderDeletePackage(final String packageName, final boolean deleteUserData)
	{
		final Order order = new Order(4);

		order.packageName = packageName;

		order.deleteUserData = deleteUserData;

		return order;
	}


	private static Order createOrderObtainPackage(final String path)
	{
		final Order order = new Order(0);

		order.path = path;

		return order;
	}


	private static Order createOrderRemoveCacheFiles(final String packageName)
	{
		final Order order = new Order(3);

		order.packageName = packageName;

		return order;
	}


	/**
	 * Event manager
	 */
	class EventManager extends IGarlezaInstallerListener.Stub implements ServiceConnection
	{

		/**
		 * Each remote result is forwarded unchanged to installerManagerListener. These callbacks
		 * do not take the manager's lock.
		 */
		@Override
		public void clearUserDataFailed(final String packageName) throws RemoteException
		{
			InstallerManagerAOSP.this.installerManagerListener.clearUserDataFailed(packageName);
		}


		@Override
		public void clearUserDataSucceed(final String packageName) throws RemoteException
		{
			InstallerManagerAOSP.this.installerManagerListener.clearUserDataSucceed(packageName);
		}


		@Override
		public void deletePackageFailed(final String packageName) throws RemoteException
		{
			InstallerManagerAOSP.this.installerManagerListener.deletePackageFailed(packageName);
		}


		@Override
		public void deletePackageSucceed(final String packageName) throws RemoteException
		{
			InstallerManagerAOSP.this.installerManagerListener.deletePackageSucceed(packageName);
		}


		@Override
		public void installationFailed(final PackageDescription packageDescription, final ErrorInstall error) throws RemoteException
		{
			InstallerManagerAOSP.this.installerManagerListener.installationFailed(packageDescription, error);
		}


		@Override
		public void installationSucceed(final PackageDescription packageDescription) throws RemoteException
		{
			InstallerManagerAOSP.this.installerManagerListener.installationSucceed(packageDescription);
		}


		/**
		 * The manager's lock makes state, garlezaInstaller and the queue change as one step
		 * relative to the synchronized action methods.
		 */
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder service)
		{
			synchronized (InstallerManagerAOSP.this)
			{
			if (InstallerManagerAOSP.this.state == 3)
			{
				/* destroyed in the meantime, release the binding */
				InstallerManagerAOSP.this.context.unbindService(this);

				return;
			}

			InstallerManagerAOSP.this.garlezaInstaller = IGarlezaInstaller.Stub.asInterface(service);

			// State must be 1 before replaying. Otherwise every replayed action would be queued
			// again into the list being iterated.
			InstallerManagerAOSP.this.state = 1;
			
			executeWaitingOrders();			
			}
		}


		/**
		 * Dropping to state 2 makes new actions queue. Rebinding then uses the same connection
		 * object. garlezaInstaller still holds the old proxy, but nothing uses it while the state
		 * is 2.
		 */
		@Override
		public void onServiceDisconnected(final ComponentName name)
		{
			synchronized (InstallerManagerAOSP.this)
			{
			if (InstallerManagerAOSP.this.state == 3)
			{
				/* destroyed, don't rebind */
				return;
			}

			InstallerManagerAOSP.this.state = 2;

			final Intent intent = new Intent("com.garleza.action.INSTALLER_SERVICE").setPackage(context.getPackageName());

			InstallerManagerAOSP.this.context.bindService(intent, this, Context.BIND_AUTO_CREATE);
			}
		}


		@Override
		public void removeCacheFilesFailed(final String packageName) throws RemoteException
		{
			InstallerManagerAOSP.this.installerManagerListener.removeCacheFilesFailed(packageName);
		}


		@Override
		public void removeCacheFilesSucceed(final String packageName) throws RemoteException
		{
			InstallerManagerAOSP.this.installerManagerListener.removeCacheFilesSucceed(packageName);
		}
	}


	/**
	 * This only requests the package description, which the listener receives through
	 * receivePackageDescription. A synchronous ClariaFatalException (missing file, destroyed
	 * manager) goes to onError instead of propagating.
	 */
	@Override
	public void installApk(String filepath) {
		try {
			obtainPackageDescription(filepath);
		} catch (ClariaFatalException e) {
			if (installerManagerListener != null) {
				installerManagerListener.onError(e);
			}
		}
	}
}
