/*
 * Holds one download manager shared by the user-guide screens. initialize must run first: it
 * stores the context and obtains the manager, and until then i() throws IllegalStateException. A
 * later initialize replaces both the context and the manager with values from the new context.
 */
package com.garleza.audioreader.fragments.userguides;

import android.content.Context;

import com.garleza.downloadmanager.GarlezaDownloadManager;

public class UserGuidesDownloadManagerSingleton {

    /**
     * Created eagerly, so initialize can fill it in before any caller reaches i().
     */
    private static final UserGuidesDownloadManagerSingleton instance = new UserGuidesDownloadManagerSingleton();

    /**
     * Static flag read by i() and isInitialized; once set, it never returns to false.
     */
    private static boolean initialized = false;

    private Context context;

    private GarlezaDownloadManager downloadManager;

    private UserGuidesDownloadManagerSingleton() {
    }

    public static UserGuidesDownloadManagerSingleton i() {
        if (!initialized)
            throw new IllegalStateException("UserGuidesDownloadManagerSingleton must be initialized ! Call UserGuidesDownloadManagerSingleton.i().initialize()");
        return instance;
    }

    public static void initialize(Context ctx){
        instance.context = ctx;
        instance.downloadManager = GarlezaDownloadManager.obtainGarlezaDownloadManager(instance.context);
        initialized = true;
    }

    public GarlezaDownloadManager getDownloadManager() {
        return downloadManager;
    }

    public static boolean isInitialized(){
        return initialized;
    }
}
