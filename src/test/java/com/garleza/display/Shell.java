package com.garleza.display;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingStandIn;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.providers.ParametersService;
import com.garleza.systemmanip.rom.GlobalSystemSettingsService;
import com.garleza.topbar.TopbarService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts a ShellActivity on a screen, each service it binds answering with its own binder (per intent). */
final class Shell {
    private Shell() {
    }

    private static void bind(Intent intent, Class<? extends Service> serviceClass, ComponentName name) {
        Service service = Robolectric.buildService(serviceClass, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
    }

    static ShellActivity start(FragmentScreen screen) {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        bind(new Intent("com.garleza.action.BIND_PARAMETERS_SERVICE").setComponent(new ComponentName(pkg, ParametersService.class.getName())),
                ParametersService.class, new ComponentName(app, ParametersService.class));
        bind(new Intent("com.garleza.action.BIND_TOPBAR_SERVICE").setComponent(new ComponentName(pkg, TopbarService.class.getName())),
                TopbarService.class, new ComponentName(app, TopbarService.class));
        bind(new Intent("com.garleza.action.BIND_GARLEZA_GLOBAL_SYSTEM_SETTINGS").setPackage(pkg),
                GlobalSystemSettingsService.class, new ComponentName(app, GlobalSystemSettingsService.class));
        bind(new Intent(InAppBillingStandIn.ACTION_BIND).setPackage(InAppBillingStandIn.PACKAGE),
                InAppBillingStandIn.class, new ComponentName(InAppBillingStandIn.PACKAGE, InAppBillingStandIn.class.getName()));
        ShellActivity.firstScreen = screen;
        ShellActivity activity = Robolectric.buildActivity(ShellActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs what the main looper has due, a few rounds (work posted from background threads included). */
    static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }
}
