/*
 * Watches the secure setting that lists enabled accessibility services. Once the zoom service
 * constant appears in it, the listener records that the zoom setup wizard passed, launches the app
 * given at construction and stops watching. startListening must be called first, because it sets
 * contentResolver, which onChange reads.
 */
package com.garleza.launcher.gridlauncher.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.garleza.utilities.GarlezaConstantes;

public class AccessibilityServicesListener extends ContentObserver {
	private Context context;
	private String packageNameAppToLaunch=null;
	private String activityNameAppToLaunch=null;
	private ContentResolver contentResolver;
	
	public AccessibilityServicesListener(Handler handler, Context context, String packageNameAppToLaunch, String activityNameAppToLaunch) {
		super(handler);
		this.context = context;
		this.packageNameAppToLaunch = packageNameAppToLaunch;
		this.activityNameAppToLaunch = activityNameAppToLaunch;
	}

	public void startListening() {

        contentResolver = context.getContentResolver();
        Uri uri = Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // notifyForDescendants is true, so changes under this setting URI also trigger onChange.
        contentResolver.registerContentObserver(uri, true, this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        String enabledAccessibilityServices = Settings.Secure.getString(contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

        // This is a substring test on the stored service list; a null setting counts as the zoom
        // service not being enabled.
        if (enabledAccessibilityServices != null && enabledAccessibilityServices.contains(GarlezaConstantes.EXTRA_ZOOM_ACCESSIBILITY_SERVICE)) {
            // Le service d'accessibilité de zoom est activé

            // On stocke le fait que le setup wizard a été effectué
            GridLauncherPreferences.i().setExtraZoomSetupWizardPassed(true);

            // On lance l'application demandée
            GridLauncherUtils.launchApp(context, packageNameAppToLaunch, activityNameAppToLaunch);

            // Unregistering after the first match keeps the app from being launched again on later
            // changes to the setting.
            contentResolver.unregisterContentObserver(AccessibilityServicesListener.this);
        }
    }
}
