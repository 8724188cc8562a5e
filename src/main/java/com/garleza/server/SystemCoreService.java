/*
 * Runs a one-shot licence refresh as a started service. Each start command binds to the parameters
 * service. When that connects, the service initialises ParametersInstance and starts a worker
 * thread that raises the "system.core.time.progress" flag and asks LicenceManager to refresh, with
 * this service as the listener. Whichever licence callback fires records a timestamp, clears the
 * progress flag, unbinds and stops the service. onDestroy also clears the flag, so a service that
 * stops mid-refresh does not leave it set.
 */
package com.garleza.server;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.garleza.providers.IGarlezaParameters;
import com.garleza.providers.ParametersInstance;

public class SystemCoreService extends Service implements ParametersInstance.AbstractGarlezaParametersServiceConnection, LicenceManager.LicenceReadyListener {

    private static final String TAG = SystemCoreService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Binding does not block, so the real work begins in onServiceConnected. Every start
        // command binds again.
        ParametersInstance.bindParameters(getApplicationContext(), this);

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        ParametersInstance.setBooleanParameter(this,"system.core.time.progress",false);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {

        if (service != null) {
            // A null binder skips init, but the worker thread below still starts.
            ParametersInstance.init(this, IGarlezaParameters.Stub.asInterface(service));
        }

        Log.d(TAG, "onServiceConnected : ");

        SystemCoreThread systemCoreThread = new SystemCoreThread();
        systemCoreThread.start();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

    @Override
    public void onServiceNotReallyDisconnected() {

    }

    @Override
    public void onLicenceUpdated() {
        updateParameters(true);
    }

    @Override
    public void onLicenceUpdateInvalid() {
        updateParameters(true);
    }

    @Override
    public void onLicenceUpdateError(int errorType, Exception exception) {
        updateParameters(false);
    }

    private class SystemCoreThread extends Thread {
        @Override
        public void run() {
            ParametersInstance.setBooleanParameter(SystemCoreService.this,"system.core.time.progress",true);
            // The refresh result comes back through one of the three licence callbacks further
            // down.
            LicenceManager.getInstance(getApplicationContext()).refreshLicence(SystemCoreService.this);
        }
    }

    private void updateParameters(boolean isSuccessful){
        // A value of 0 marks failure. An error stores 0, while an updated or invalid licence
        // stores the current epoch milliseconds.
        long updatedTime = 0;
        if (isSuccessful){
            updatedTime = System.currentTimeMillis();
        }
        ParametersInstance.setLongParameter(this,"system.core.time",updatedTime);
        ParametersInstance.setBooleanParameter(this,"system.core.time.progress",false);
        // Unbinding and stopping happen only after the outcome and the cleared flag have been
        // written.
        ParametersInstance.unbindParameters(getApplicationContext(),this);
        stopSelf();
    }

}
