/*
 * Static helpers shared by the licence tests. device() prepares the Robolectric application with
 * phone, parameter service, system settings and billing bindings. server() starts the local
 * licence server and publishes its URL through a system property. waitFor and screen let a test
 * wait for background answers and read what an activity displays. Callers run device() and
 * server() in set-up and must stop the server and clear the property themselves, because no method
 * here undoes them.
 */
package com.garleza.server;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.appspot.garleza_server.standin.GarlezaServerStandIn;
import com.garleza.systemmanip.RomHost;
import com.garleza.providers.ParametersService;
import com.garleza.server.utils.CloudEndpointUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** What the licence tests need of the system: a phone with an IMEI, the settings service, the Play Store, the product's server. */
public final class LicenceHost {
    /**
     * Private constructor, because only the static members are used.
     */
    private LicenceHost() {
    }

    /** A phone with an IMEI, READ_PHONE_STATE granted (target 22), the parameters service and an unpaid Play Store. */
    public static Application device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Intent parameters = new Intent("com.garleza.action.BIND_PARAMETERS_SERVICE").setComponent(new ComponentName(app, ParametersService.class));
        // bindService for this explicit intent is answered in-process with the binder of a
        // ParametersService built and created by Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(parameters, parameters.getComponent(),
                Robolectric.buildService(ParametersService.class).create().get().onBind(parameters));
        new RomHost().bindable(new Intent("com.garleza.action.BIND_GARLEZA_GLOBAL_SYSTEM_SETTINGS").setPackage(app.getPackageName()));
        // Purchases are cleared before the binding so that a purchase left by an earlier test
        // cannot make the Play Store look paid.
        InAppBillingStandIn.clearPurchases();
        InAppBillingStandIn billing = Robolectric.buildService(InAppBillingStandIn.class).create().get();
        Intent bind = new Intent(InAppBillingStandIn.ACTION_BIND).setPackage(InAppBillingStandIn.PACKAGE);
        // Bind requests for the billing action and package get this service's binder, under a
        // component name in the billing package.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(InAppBillingStandIn.PACKAGE, InAppBillingStandIn.class.getName()), billing.onBind(bind));
        return app;
    }

    /**
     * Adds one account of type com.google to the shadow AccountManager, for tests that need an
     * account on the device.
     */
    public static void googleAccount(Application app) {
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
    }

    /** Starts the server stand-in and points the clients at it with the setting. */
    public static GarlezaServerStandIn server() throws Exception {
        GarlezaServerStandIn server = GarlezaServerStandIn.start();
        // The property stays set after return; callers clear
        // CloudEndpointUtils.SERVER_URL_PROPERTY when they stop the server.
        System.setProperty(CloudEndpointUtils.SERVER_URL_PROPERTY, server.getUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (background work answers on it), or 15 s pass. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 300 rounds with a 50 ms sleep give the 15 s bound; the condition is checked after each
        // idle, so a condition already true returns after one idle and no sleep.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Every text the activity shows. */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * Depth-first walk that skips any view that is not VISIBLE, together with all its children,
     * and appends each TextView's text and a newline; buttons and edit fields count too, as
     * TextView subclasses.
     */
    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
