/*
 * Wraps the phone identifier system service so callers can read the device manufacturer and model.
 * getInstance fetches the binder registered under "claria_phone_identifier" and wraps it. Each
 * getter makes one remote call and turns a RemoteException into a logged null.
 */
package com.garleza.systemmanip.events;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class ClariaPhoneIdentifierManager {
    private static final String TAG = ClariaPhoneIdentifierManager.class.getSimpleName();
    private IClariaPhoneIdentifier identifier = null;

    private ClariaPhoneIdentifierManager(final IClariaPhoneIdentifier service) {
        identifier = service;
    }

    public static ClariaPhoneIdentifierManager getInstance(final Context context) {
        ClariaPhoneIdentifierManager instance = null;

        // A new wrapper is built on each call, and when the service is not registered the method
        // returns null, so callers must check the result before use.
        IBinder b = (IBinder) context.getSystemService("claria_phone_identifier");
        if (b != null) {
            IClariaPhoneIdentifier service = IClariaPhoneIdentifier.Stub.asInterface(b);
            instance = new ClariaPhoneIdentifierManager(service);
        }

        return instance;
    }

    public String getManufacturer() {
        String manufacturer = null;

        try {
            manufacturer = identifier.getManufacturer();
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException", e);
        }

        return manufacturer;
    }

    public String getModel() {
        String model = null;

        try {
            model = identifier.getModel();
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException", e);
        }

        return model;
    }

    @Override
    public String toString() {
        String result = null;

        if (identifier != null) {
            try {
                // These are two separate remote calls; if either throws, the whole string is null
                // rather than partly filled.
                result = "Manufacturer=[" + identifier.getManufacturer() + "] Model=[" + identifier.getModel() + "]";
            } catch (RemoteException e) {
                Log.e(TAG, "", e);
            }
        }

        return result;
    }
}
