/*
 * Declares a Binder interface through which another process can ask for a list of email strings.
 * Stub is the receiving side: a service subclasses it and supplies getListEmails.
 */
package com.garleza.mails.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IGarlezaMailGetListEmails extends IInterface {
    List<String> getListEmails() throws RemoteException;
    
    public static abstract class Stub extends Binder implements IGarlezaMailGetListEmails {
        public Stub() {
            // Registers this object under the descriptor string, so a caller in the same process
            // that looks up that descriptor gets this object directly.
            this.attachInterface(this, "com.garleza.mails.aidl.IGarlezaMailGetListEmails");
        }
        
        public IBinder asBinder() {
            return this;
        }

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.garleza.mails.aidl.IGarlezaMailGetListEmails");
                    return true;
                }
                // Code 1 checks that the caller wrote the same descriptor and then calls
                // getListEmails. It writes the no-exception marker before the list, which is the
                // order the calling side reads them back.
                case 1: {
                    data.enforceInterface("com.garleza.mails.aidl.IGarlezaMailGetListEmails");
                    List<String> result = this.getListEmails();
                    reply.writeNoException();
                    reply.writeStringList(result);
                    return true;
                }
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
