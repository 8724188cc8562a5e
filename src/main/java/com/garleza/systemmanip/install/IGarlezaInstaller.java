/*
 * Binder interface for a remote installer service that can describe an APK, install it, clear a
 * package's user data, remove its cache files or delete it, with results reported through an
 * IGarlezaInstallerListener. Clients get an IGarlezaInstaller from asInterface, which hands back
 * either the local object or a Proxy. The Proxy writes each call into a Parcel and sends it with a
 * transaction code. Stub.onTransact on the service side reads the same fields in the same order
 * and calls the implementation. Both sides must agree on DESCRIPTOR, the transaction codes and the
 * field order.
 */
package com.garleza.systemmanip.install;

import android.os.RemoteException;

public interface IGarlezaInstaller extends android.os.IInterface {

	public PackageDescription obtainPackageDescription(String pathAPK) throws RemoteException;

	public void installPackage(PackageDescription packDescription, IGarlezaInstallerListener listener) throws RemoteException;

	public void clearUserData(String packageName, IGarlezaInstallerListener listener) throws RemoteException;

	public void removeCacheFiles(String packageName, IGarlezaInstallerListener listener) throws RemoteException;

	public void deletePackage(String packName, boolean deleteCache, IGarlezaInstallerListener listener) throws RemoteException;

	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements IGarlezaInstaller {
		/**
		 * Written as the interface token on every call and checked by enforceInterface, so both
		 * ends must use this exact string.
		 */
		private static final String DESCRIPTOR = "com.garleza.systemmanip.install.IGarlezaInstaller";

		/**
		 * Cast an IBinder object into an com.garleza.systemmanip.install.IGarlezaInstaller interface, generating a
		 * proxy if needed.
		 */
		public static IGarlezaInstaller asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			// In the same process the binder is the Stub itself, so calls skip marshalling; from
			// another process a Proxy is built around the remote binder.
			android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IGarlezaInstaller))) {
				return ((IGarlezaInstaller) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_obtainPackageDescription: {
					// Rejects a parcel whose interface token differs from DESCRIPTOR by throwing
					// SecurityException.
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					PackageDescription _result = this.obtainPackageDescription(_arg0);
					// The no-exception marker must come before the result, since Proxy calls
					// readException before reading anything else.
					reply.writeNoException();
					// A nullable result is preceded by an int flag: 1 followed by the
					// description's fields, or 0 alone for null.
					if ((_result != null)) {
						reply.writeInt(1);
						_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
				case TRANSACTION_installPackage: {
					data.enforceInterface(DESCRIPTOR);
					PackageDescription _arg0;
					// Mirrors the flag written by Proxy.installPackage: 0 means the caller passed
					// a null description.
					if ((0 != data.readInt())) {
						_arg0 = PackageDescription.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					IGarlezaInstallerListener _arg1;
					// The listener arrives as a binder and is wrapped so the implementation can
					// call back to the client.
					_arg1 = IGarlezaInstallerListener.Stub.asInterface(data.readStrongBinder());
					this.installPackage(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_clearUserData: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					IGarlezaInstallerListener _arg1;
					_arg1 = IGarlezaInstallerListener.Stub.asInterface(data.readStrongBinder());
					this.clearUserData(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_removeCacheFiles: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					IGarlezaInstallerListener _arg1;
					_arg1 = IGarlezaInstallerListener.Stub.asInterface(data.readStrongBinder());
					this.removeCacheFiles(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_deletePackage: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					boolean _arg1;
					// Booleans travel as ints, 1 for true and 0 for false.
					_arg1 = (0 != data.readInt());
					IGarlezaInstallerListener _arg2;
					_arg2 = IGarlezaInstallerListener.Stub.asInterface(data.readStrongBinder());
					this.deletePackage(_arg0, _arg1, _arg2);
					reply.writeNoException();
					return true;
				}
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IGarlezaInstaller {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			@Override
			public PackageDescription obtainPackageDescription(String pathAPK) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				PackageDescription _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(pathAPK);
					// Flags 0 make this a blocking call that waits for the reply.
					mRemote.transact(Stub.TRANSACTION_obtainPackageDescription, _data, _reply, 0);
					// Rethrows on this side any exception the service reported, before the reply
					// is read.
					_reply.readException();
					if ((0 != _reply.readInt())) {
						_result = com.garleza.systemmanip.install.PackageDescription.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					// Both parcels are returned to the pool even when transact or readException
					// throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void installPackage(PackageDescription packDescription, IGarlezaInstallerListener listener)
					throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((packDescription != null)) {
						_data.writeInt(1);
						packDescription.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// A null listener is sent as a null binder rather than failing on asBinder().
					_data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_installPackage, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void clearUserData(String packageName, IGarlezaInstallerListener listener) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_clearUserData, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void removeCacheFiles(String packageName, IGarlezaInstallerListener listener) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					_data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_removeCacheFiles, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void deletePackage(String packName, boolean deleteCache, IGarlezaInstallerListener listener)
					throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packName);
					// Encodes the flag as 1 or 0 to match the readInt check in onTransact.
					_data.writeInt(((deleteCache) ? (1) : (0)));
					_data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
					mRemote.transact(Stub.TRANSACTION_deletePackage, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order; renumbering or
		 * reordering them breaks calls between peers compiled with different numbering.
		 */
		static final int TRANSACTION_obtainPackageDescription = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_installPackage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_clearUserData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_removeCacheFiles = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_deletePackage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
	}
}
