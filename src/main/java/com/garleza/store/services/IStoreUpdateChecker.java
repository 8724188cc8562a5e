/*
 * Defines the binder contract for querying and refreshing an update checker service, plus the two
 * sides that carry each call across a binder. A client turns the service's IBinder into this
 * interface with Stub.asInterface. That returns a local object when the binder reports one under
 * DESCRIPTOR, and otherwise wraps the binder in Proxy. Proxy writes the interface token and the
 * arguments into a Parcel and sends them with a transaction code. On the receiving side,
 * onTransact checks the token, reads the arguments in the same order, calls the concrete
 * implementation and writes the result back. Proxy and onTransact must agree on codes, argument
 * order and encodings for every method.
 */
package com.garleza.store.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IStoreUpdateChecker extends IInterface
{
	/**
	 * The listener travels as a binder so the service can call back into the caller; a null
	 * listener arrives at the service side as null, because Stub.asInterface returns null for a
	 * null binder.
	 */
	void registerListener(IStoreUpdateCheckerListener listener) throws RemoteException;
	void unregisterListener(IStoreUpdateCheckerListener listener) throws RemoteException;
	
	void notifyAppInstalled(UpdateInfoParcelable appInstalled) throws RemoteException;
	void refreshLocal(boolean forced) throws RemoteException;
	void refreshRemote(boolean forceRefresh, boolean forceStoreBackup) throws RemoteException;
		
	/**
	 * Through Proxy, each list getter returns a fresh list rebuilt from the reply parcel; a null
	 * list on the service side arrives as null, not as an empty list.
	 */
	List<UpdateInfoParcelable> getMajorUpdates() throws RemoteException;
	List<UpdateInfoParcelable> getMinorUpdates() throws RemoteException;
	List<UpdateInfoParcelable> getNewApps() throws RemoteException;
	boolean isRomUpdateAvailable() throws RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements IStoreUpdateChecker
	{
		/**
		 * Interface token that every Proxy call writes first and that onTransact checks with
		 * enforceInterface; it is also the key passed to queryLocalInterface, so both sides must
		 * use exactly the same string.
		 */
		private static final String DESCRIPTOR = "com.garleza.store.services.IStoreUpdateChecker";
		/**
		 * Cast an IBinder object into an IStoreUpdateChecker interface, generating
		 * a proxy if needed.
		 */
		public static IStoreUpdateChecker asInterface(IBinder obj)
		{
			// A null binder yields null rather than a Proxy, so callers must check the result
			// before use.
			if ((obj==null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A binder that reports a local interface under DESCRIPTOR is returned as is, so calls
			// on it run directly with no parceling.
			if (((iin!=null)&&(iin instanceof IStoreUpdateChecker))) {
				return ((IStoreUpdateChecker)iin);
			}
			// Any other binder is wrapped; each method call on the Proxy then becomes one blocking
			// transaction.
			return new Proxy(obj);
		}
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
			// INTERFACE_TRANSACTION is the framework's descriptor query; it carries no token, so
			// it is answered before any enforceInterface check.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerListener:
			{
				// enforceInterface rejects a parcel whose leading token is not DESCRIPTOR, before
				// any argument is read.
				data.enforceInterface(DESCRIPTOR);
				com.garleza.store.services.IStoreUpdateCheckerListener _arg0;
				_arg0 = com.garleza.store.services.IStoreUpdateCheckerListener.Stub.asInterface(data.readStrongBinder());
				this.registerListener(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterListener:
			{
				data.enforceInterface(DESCRIPTOR);
				com.garleza.store.services.IStoreUpdateCheckerListener _arg0;
				_arg0 = com.garleza.store.services.IStoreUpdateCheckerListener.Stub.asInterface(data.readStrongBinder());
				this.unregisterListener(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_notifyAppInstalled:
			{
				data.enforceInterface(DESCRIPTOR);
				UpdateInfoParcelable _arg0;
				// A leading int marks presence: 0 means the sender passed null, and any other
				// value means the object's fields follow; Proxy.notifyAppInstalled writes 1 or 0
				// to match.
				if ((0!=data.readInt())) {
					_arg0 = UpdateInfoParcelable.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				this.notifyAppInstalled(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_refreshLocal:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				// Booleans travel as ints and any nonzero value reads as true; Proxy writes 1 for
				// true and 0 for false.
				_arg0 = (0!=data.readInt());
				this.refreshLocal(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_refreshRemote:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				boolean _arg1;
				// The two flags are read in the order Proxy writes them, forceRefresh first;
				// swapping the order on either side silently swaps their meanings.
				_arg0 = (0!=data.readInt());
				_arg1 = (0!=data.readInt());
				this.refreshRemote(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getMajorUpdates:
			{
				data.enforceInterface(DESCRIPTOR);
				List<UpdateInfoParcelable> _result;
				_result = this.getMajorUpdates();
				reply.writeNoException();
				// writeNoException must come before the payload, because Proxy calls readException
				// first and only then reads the list.
				reply.writeTypedList(_result);
				return true;
			}
			case TRANSACTION_getMinorUpdates:
			{
				data.enforceInterface(DESCRIPTOR);
				List<UpdateInfoParcelable> _result;
				_result = this.getMinorUpdates();
				reply.writeNoException();
				reply.writeTypedList(_result);
				return true;
			}
			case TRANSACTION_getNewApps:
			{
				data.enforceInterface(DESCRIPTOR);
				List<UpdateInfoParcelable> _result;
				_result = this.getNewApps();
				reply.writeNoException();
				reply.writeTypedList(_result);
				return true;
			}
			case TRANSACTION_isRomUpdateAvailable:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _result;
				_result = this.isRomUpdateAvailable();
				reply.writeNoException();
				reply.writeInt(((_result)?(1):(0)));
				return true;
			}
			}
			// Codes not handled above, including unknown ones, fall through to Binder's default
			// handling.
			return super.onTransact(code, data, reply, flags);
		}
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order. Proxy and onTransact
		 * both use these constants, so a peer built with different numbers would dispatch calls to
		 * the wrong method.
		 */
		static final int TRANSACTION_registerListener = (FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregisterListener = (FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_notifyAppInstalled = (FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_refreshLocal = (FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_refreshRemote = (FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_getMajorUpdates = (FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_getMinorUpdates = (FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_getNewApps = (FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_isRomUpdateAvailable = (FIRST_CALL_TRANSACTION + 8);
		private static class Proxy implements com.garleza.store.services.IStoreUpdateChecker
		{
			/**
			 * The binder that every call is sent through; asBinder returns it so the proxy can
			 * itself be written into a parcel.
			 */
			private IBinder mRemote;
			Proxy(IBinder remote)
			{
				mRemote = remote;
			}
			@Override
			public IBinder asBinder()
			{
				return mRemote;
			}
			@Override
			public void registerListener(IStoreUpdateCheckerListener listener) throws RemoteException
			{
				// Both parcels come from the framework pool and are returned in finally, so they
				// are recycled even when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
					mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
					// readException rethrows any exception recorded in the reply, so a failed
					// remote call surfaces here as an exception rather than as a silent return.
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void unregisterListener(IStoreUpdateCheckerListener listener) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
					mRemote.transact(Stub.TRANSACTION_unregisterListener, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void notifyAppInstalled(UpdateInfoParcelable appInstalled) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((appInstalled!=null)) {
						_data.writeInt(1);
						// Flags 0 asks for a plain write; the fields follow the presence marker in
						// the order that UpdateInfoParcelable.writeToParcel defines.
						appInstalled.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_notifyAppInstalled, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void refreshLocal(boolean forced) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((forced)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_refreshLocal, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void refreshRemote(boolean forceRefresh, boolean forceStoreBackup) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((forceRefresh)?(1):(0)));
					_data.writeInt(((forceStoreBackup)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_refreshRemote, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public List<UpdateInfoParcelable> getMajorUpdates() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					List<UpdateInfoParcelable> _result;
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getMajorUpdates, _data, _reply, 0);
					_reply.readException();
					// The list is rebuilt element by element through CREATOR; a null list written
					// by the service comes back as null rather than empty.
					_result = _reply.createTypedArrayList(UpdateInfoParcelable.CREATOR);
					return _result;
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public List<UpdateInfoParcelable> getMinorUpdates() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					List<UpdateInfoParcelable> _result;
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getMinorUpdates, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(UpdateInfoParcelable.CREATOR);
					return _result;
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public List<UpdateInfoParcelable> getNewApps() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					List<UpdateInfoParcelable> _result;
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getNewApps, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(UpdateInfoParcelable.CREATOR);
					return _result;
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public boolean isRomUpdateAvailable() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					boolean _result;
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isRomUpdateAvailable, _data, _reply, 0);
					_reply.readException();
					// Mirrors the stub, which writes 1 for true and 0 for false.
					_result = (0!=_reply.readInt());
					return _result;
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

}
