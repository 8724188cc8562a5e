/*
 * Application subclass that sets up messaging-wide singletons once per process and hands out
 * shared managers. onCreate publishes the instance through sMmsApp, builds the PDU loader and
 * thumbnail managers, initialises config, contact, draft, conversation, download, layout and rate
 * components, and connects APN updates to the global system-settings service. It then rewrites
 * stored MMS rows whose status matches a test to 135, wakes the MMS system-event service and
 * broadcasts to SmsReceiver. TelephonyManager and DrmManagerClient are created lazily on first
 * request and then reused.
 */
package com.garleza.sms;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.drm.DrmManagerClient;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garleza.sms.imported.MmsConfig;
import com.garleza.sms.imported.data.Contact;
import com.garleza.sms.imported.data.Conversation;
import com.garleza.sms.imported.data.DraftCache;
import com.garleza.sms.imported.layout.LayoutManager;
import com.garleza.sms.imported.transaction.MmsSystemEventReceiver;
import com.garleza.sms.imported.transaction.SmsReceiver;
import com.garleza.sms.imported.util.DownloadManager;
import com.garleza.sms.imported.util.PduLoaderManager;
import com.garleza.sms.imported.util.RateController;
import com.garleza.sms.imported.util.ThumbnailManager;
import com.garleza.sms.utilities.APNManager;
import com.garleza.sms.utilities.MmsHelper;
import com.garleza.systemmanip.GarlezaGlobalSystemSettings;
import com.garleza.systemmanip.GarlezaGlobalSystemSettingsConstants;

/**
 * Contains all the persistant application state.
 */
public class MmsApp extends Application {
    private PduLoaderManager mPduLoaderManager;
    private ThumbnailManager mThumbnailManager;
    private TelephonyManager mTelephonyManager;
    private DrmManagerClient mDrmManagerClient;

    private GarlezaGlobalSystemSettings globalSystemSettings = null;
    /**
     * Reacts only when the Apn settings service becomes available, refreshing APNManager; other
     * service types fall through to the default listener.
     */
    private GarlezaGlobalSystemSettings.GarlezaGlobalSystemSettingsListener globalSystemSettingsListener = new GarlezaGlobalSystemSettings.DefaultGarlezaGlobalSystemSettingsListener(true) {
        @Override
        public void onGarlezaSystemSettingsServiceAvailable(GarlezaGlobalSystemSettingsConstants.GarlezaSystemSettingsType serviceType) {
            if (serviceType == GarlezaGlobalSystemSettingsConstants.GarlezaSystemSettingsType.Apn) {
                APNManager.getInstance().update();
            }
        }
    };

    @Override
    protected void attachBaseContext(final Context context) {
        super.attachBaseContext(context);
        // MultiDex.install must run here, before onCreate, so classes in secondary dex files can
        // be loaded by the code onCreate calls.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the init calls so anything they trigger can already reach
        // getApplication().
        sMmsApp = this;

        Context context = getApplicationContext();
        mPduLoaderManager = new PduLoaderManager(context);
        mThumbnailManager = new ThumbnailManager(context);

        MmsConfig.init(this);

        Contact.init(this);
        DraftCache.init(this);
        Conversation.init(this);

        DownloadManager.init(this);

        LayoutManager.init(this);

        RateController.init(this);

        globalSystemSettings = new GarlezaGlobalSystemSettings(this, globalSystemSettingsListener);
        // APNManager is given the settings object right after it is built; the listener's update
        // call relies on this init having run.
        APNManager.init(globalSystemSettings);

        // Runs on every process start, after all singletons above exist.
        activePendingMessages();
    }

    private void activePendingMessages() {
        final ContentResolver contentResolver = getContentResolver();

        // Projection order matters: column 0 is _id and column 1 is st, as read below.
        Cursor c = contentResolver.query(MmsHelper.Mms.CONTENT_URI,
                new String[] {"_id", "st"},
                null,
                null,
                null);
        try {
            if (c != null) {
                while (c.moveToNext()) {
                    int status = c.getInt(1);

                    // Reset to status 135 the messages whose status, ignoring bit 0x4, is 136.
                    boolean update = (status & ~4) == 136;
                    if (update) {
                        ContentValues values = new ContentValues(1);
                        values.put("st", Integer.valueOf(135));

                        long id = c.getLong(0);
                        contentResolver.update(
                                ContentUris.withAppendedId(MmsHelper.Mms.CONTENT_URI, id),
                                values,
                                null,
                                null);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("MmsApp", "", e);
        } finally {
            if (c != null)
                c.close();
        }

        // Runs even when the query failed or returned no cursor.
        MmsSystemEventReceiver.wakeUpService(this);

        // The intent names SmsReceiver explicitly, so only that receiver in this app gets the
        // broadcast.
        sendBroadcast(new Intent("com.garleza.sms.imported.SEND_INACTIVE_MESSAGE",
                null, this, SmsReceiver.class));

    }

    /**
     * Null until onCreate assigns it; getApplication returns it as is.
     */
    public static MmsApp sMmsApp = null;

    public static synchronized MmsApp getApplication() {
        return sMmsApp;
    }

    @Override
    public void onTerminate() {
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Both managers are created in onCreate, so they exist by the time the system reports low
        // memory.
        mPduLoaderManager.onLowMemory();
        mThumbnailManager.onLowMemory();
    }

    public PduLoaderManager getPduLoaderManager() {
        return mPduLoaderManager;
    }

    /**
     * Gets the thumbnail manager singletone
     * @return - the per-application singletone ThumbnailManager
     */
    public ThumbnailManager getThumbnailManager() {
        return mThumbnailManager;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only LayoutManager is told about the configuration change.
        LayoutManager.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * @return the shared TelephonyManager for the current application
     */
    public TelephonyManager getTelephonyManager() {
        // Created on the first call from the application context and reused afterwards.
        if (mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager) getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }

        return mTelephonyManager;
    }

    public DrmManagerClient getDrmManagerClient() {
        // Like the TelephonyManager, the DRM client is built on first request and then reused.
        if (mDrmManagerClient == null) {
            mDrmManagerClient = new DrmManagerClient(getApplicationContext());
        }

        return mDrmManagerClient;
    }
}
