/*
 * Declares a synchronous binder interface for reading and writing named boolean, int, long, float
 * and string parameters, for saving and resetting a keyboard type per fragment name, and for
 * tracking parameter keys. Stub is the server side: a service subclasses it and implements the
 * methods, and onTransact maps each incoming code to one of them. For each call it checks the
 * interface token, reads the arguments from the data parcel in declaration order, calls the
 * method, then writes a no-exception header and any result to the reply. Single getters carry one
 * default, batch getters a key array plus a defaults array.
 */
package com.garleza.providers;

/**
 * Synchronous access to the garleza system parameters.
 */
public interface IGarlezaSystemParameters extends android.os.IInterface {

	/**
	 * Binder server side of IGarlezaSystemParameters. Implementations subclass this and supply
	 * the interface methods; onTransact unpacks each call.
	 */
	public static abstract class Stub extends android.os.Binder implements com.garleza.providers.IGarlezaSystemParameters {

		/**
		 * Interface token: enforceInterface compares the caller's token with it, and
		 * INTERFACE_TRANSACTION replies with it.
		 */
		private static final java.lang.String DESCRIPTOR = "com.garleza.providers.IGarlezaSystemParameters";
		/**
		 * Codes rise from FIRST_CALL_TRANSACTION, one per method in declaration order, e.g.
		 * getIntParameter is +5 and trackParameters +19; a caller must send exactly these numbers,
		 * so inserting or reordering a method shifts every later code.
		 */
		static final int TRANSACTION_init = (android.os.IBinder.FIRST_CALL_TRANSACTION);
		static final int TRANSACTION_getBooleanParameters = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getBooleanParameter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_setBooleanParameter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_getIntParameters = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_getIntParameter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_setIntParameter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_getLongParameters = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_getLongParameter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_setLongParameter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_getFloatParameters = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_getFloatParameter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_setFloatParameter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_getStringParameters = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_getStringParameter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_setStringParameter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_getSavedSimpleKeyboardType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
		static final int TRANSACTION_saveSimpleKeyboardType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
		static final int TRANSACTION_resetAllSavedSimpleKeyboardType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
		static final int TRANSACTION_trackParameters = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
		
		/**
		 * attachInterface registers this object under the descriptor, so a same-process
		 * queryLocalInterface lookup returns it directly instead of going through parcels.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The stub is itself the Binder, so it returns this.
		 */
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
				// A descriptor query, answered without a token check.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_init: {
					// enforceInterface throws SecurityException when the caller's token differs
					// from DESCRIPTOR, before any argument is read.
					data.enforceInterface(DESCRIPTOR);
					this.init();
					// The no-exception header always precedes any result, so the caller reads the
					// status first; init sends nothing more.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getBooleanParameters: {
					data.enforceInterface(DESCRIPTOR);
					String[] _arg0;
					// Keys then defaults are read in the order the caller wrote them; the two
					// arrays travel separately and their lengths are not compared here.
					_arg0 = data.createStringArray();
					boolean[] _arg1;
					_arg1 = data.createBooleanArray();
					boolean[] _result;
					_result = this.getBooleanParameters(_arg0, _arg1);
					reply.writeNoException();
					// Parcel writes the array length before the elements, and the caller reads it
					// back in the same shape.
					reply.writeBooleanArray(_result);
					return true;
				}
				case TRANSACTION_getBooleanParameter: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					boolean _arg1;
					// Booleans cross as ints: any nonzero value reads as true, and the result goes
					// back as 1 or 0.
					_arg1 = (0 != data.readInt());
					boolean _result = this.getBooleanParameter(_arg0, _arg1);
					reply.writeNoException();
					reply.writeInt((_result ? 1 : 0));
					return true;
				}
				case TRANSACTION_setBooleanParameter: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					boolean _arg1;
					_arg1 = (0 != data.readInt());
					this.setBooleanParameter(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getIntParameters: {
					data.enforceInterface(DESCRIPTOR);
					String[] _arg0;
					_arg0 = data.createStringArray();
					int[] _arg1;
					_arg1 = data.createIntArray();
					int[] _result = this.getIntParameters(_arg0, _arg1);
					reply.writeNoException();
					reply.writeIntArray(_result);
					return true;
				}
				case TRANSACTION_getIntParameter: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					int _arg1;
					_arg1 = data.readInt();
					int _result = this.getIntParameter(_arg0, _arg1);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_setIntParameter: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					int _arg1;
					_arg1 = data.readInt();
					this.setIntParameter(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getLongParameters: {
					data.enforceInterface(DESCRIPTOR);
					String[] _arg0;
					_arg0 = data.createStringArray();
					long[] _arg1;
					_arg1 = data.createLongArray();
					long[] _result = this.getLongParameters(_arg0, _arg1);
					reply.writeNoException();
					reply.writeLongArray(_result);
					return true;
				}
				case TRANSACTION_getLongParameter: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					long _arg1;
					// Longs and floats are read and written as their own parcel types, with no int
					// conversion as for booleans.
					_arg1 = data.readLong();
					long _result = this.getLongParameter(_arg0,_arg1);
					reply.writeNoException();
					reply.writeLong(_result);
					return true;
				}
				case TRANSACTION_setLongParameter: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					long _arg1;
					_arg1 = data.readLong();
					this.setLongParameter(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getFloatParameters: {
					data.enforceInterface(DESCRIPTOR);
					String[] _arg0;
					_arg0 = data.createStringArray();
					float[] _arg1;
					_arg1 = data.createFloatArray();
					float[] _result = this.getFloatParameters(_arg0, _arg1);
					reply.writeNoException();
					reply.writeFloatArray(_result);
					return true;
				}
				case TRANSACTION_getFloatParameter: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					float _arg1;
					_arg1 = data.readFloat();
					float _result = this.getFloatParameter(_arg0,_arg1);
					reply.writeNoException();
					reply.writeFloat(_result);
					return true;
				}
				case TRANSACTION_setFloatParameter: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					float _arg1;
					_arg1 = data.readFloat();
					this.setFloatParameter(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getStringParameters: {
					data.enforceInterface(DESCRIPTOR);
					String[] _arg0;
					_arg0 = data.createStringArray();
					String[] _arg1;
					_arg1 = data.createStringArray();
					String[] _result = this.getStringParameters(_arg0, _arg1);
					reply.writeNoException();
					reply.writeStringArray(_result);
					return true;
				}
				case TRANSACTION_getStringParameter: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					java.lang.String _arg1;
					_arg1 = data.readString();
					java.lang.String _result = this.getStringParameter(_arg0,_arg1);
					reply.writeNoException();
					// Parcel strings can carry null, so a null result reaches the caller as null.
					reply.writeString(_result);
					return true;
				}
				case TRANSACTION_setStringParameter: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					java.lang.String _arg1;
					_arg1 = data.readString();
					this.setStringParameter(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getSavedSimpleKeyboardType: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					int _arg1;
					_arg1 = data.readInt();
					// Keyed by a fragment name; the int read next is the default handed to the
					// implementation.
					int _result = this.getSavedSimpleKeyboardType(_arg0, _arg1);
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_saveSimpleKeyboardType: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					int _arg1;
					_arg1 = data.readInt();
					this.saveSimpleKeyboardType(_arg0, _arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_resetAllSavedSimpleKeyboardType: {
					data.enforceInterface(DESCRIPTOR);
					// Takes no arguments; the reply holds only the no-exception header.
					this.resetAllSavedSimpleKeyboardType();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_trackParameters: {
					data.enforceInterface(DESCRIPTOR);
					// The key array is passed on as read; like every setter here, the reply
					// carries no value.
					String[] _arg0 = data.createStringArray();
					this.trackParameters(_arg0);
					reply.writeNoException();
					return true;
				}
			}
			// Unmatched codes fall to Binder.onTransact, which handles its own system codes and
			// returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}
	}

	/**
	 * Init calls.
	 */
	public void init() throws android.os.RemoteException;

	/**
	 * Batch read: one key array and one defaults array go in a single transaction, and one boolean
	 * array comes back.
	 */
	public boolean[] getBooleanParameters(java.lang.String[] preferencesKeys, boolean[] defaultValues) throws android.os.RemoteException;

	/**
	 * Each type pairs a single get, carrying its fallback value, with a set that returns nothing.
	 */
	public boolean getBooleanParameter(java.lang.String preferenceKey, boolean defaultValue) throws android.os.RemoteException;
	public void setBooleanParameter(java.lang.String preferenceKey, boolean value) throws android.os.RemoteException;

	/**
	 * Same batch shape as getBooleanParameters, for int values.
	 */
	public int[] getIntParameters(java.lang.String[] preferencesKeys, int[] defaultValues) throws android.os.RemoteException;
	
	public int getIntParameter(java.lang.String preferenceKey, int defaultValue) throws android.os.RemoteException;
	public void setIntParameter(java.lang.String preferenceKey, int value) throws android.os.RemoteException;
	
	/**
	 * Same batch shape as getBooleanParameters, for long values.
	 */
	public long[] getLongParameters(java.lang.String[] preferencesKeys, long[] defaultValues) throws android.os.RemoteException;
	public long getLongParameter(java.lang.String preferenceKey, long defaultValue) throws android.os.RemoteException;
	public void setLongParameter(java.lang.String preferenceKey, long value) throws android.os.RemoteException;

	/**
	 * Same batch shape as getBooleanParameters, for float values.
	 */
	public float[] getFloatParameters(java.lang.String[] preferencesKeys, float[] defaultValues) throws android.os.RemoteException;
	public float getFloatParameter(java.lang.String preferenceKey, float defaultValue) throws android.os.RemoteException;
	public void setFloatParameter(java.lang.String preferenceKey, float value) throws android.os.RemoteException;

	/**
	 * Same batch shape as getBooleanParameters, for string values.
	 */
	public java.lang.String[] getStringParameters(java.lang.String[] preferencesKeys, String[] defaultValues) throws android.os.RemoteException;
	public java.lang.String getStringParameter(java.lang.String preferenceKey, java.lang.String defaultValue) throws android.os.RemoteException;
	public void setStringParameter(java.lang.String preferenceKey, java.lang.String value) throws android.os.RemoteException;

	/**
	 * Stored per fragment name, with a default for the read.
	 */
	public int getSavedSimpleKeyboardType(java.lang.String fragmentSimpleName, int defaultValue) throws android.os.RemoteException;
	public void saveSimpleKeyboardType(java.lang.String fragmentSimpleName, int simpleKeyboardType) throws android.os.RemoteException;
	public void resetAllSavedSimpleKeyboardType() throws android.os.RemoteException;
	
	/** GarlezaSystemParameters Tracking Calls */
	public void trackParameters(String[] keys) throws android.os.RemoteException;
}
