package com.garleza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.android.vending.billing.InAppBillingStandIn;
import com.garleza.providers.ParametersService;
import com.garleza.systemmanip.rom.GlobalSystemSettingsService;
import com.garleza.topbar.TopbarService;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Plays the Android system's part for Start and the tests: binds, started services, settling. */
public final class Host {
    /** One instance per service class, as Android keeps it: what is bound is also what is started. */
    private static final Map<Class<?>, Service> RUNNING = new HashMap<Class<?>, Service>();

    private Host() {
    }

    /** Binds what every SkeletonActivity binds: parameters, top bar, system settings, billing (stand-ins where outside). */
    public static void bindAppServices() {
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
    }

    private static void bind(Intent intent, Class<? extends Service> serviceClass, ComponentName name) {
        Service service = running(serviceClass, intent);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
    }

    /** What the app binds to this service by its class gets the service's own binder. */
    public static <T extends Service> T bindable(Class<T> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, serviceClass);
        T service = running(serviceClass, intent);
        IBinder binder = service.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass), binder);
        return service;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Service> T running(Class<T> serviceClass, Intent intent) {
        Service service = RUNNING.get(serviceClass);
        if (service == null || service.getApplication() != RuntimeEnvironment.getApplication()) {
            service = Robolectric.buildService(serviceClass, intent).create().get();
            RUNNING.put(serviceClass, service);
        }
        return (T) service;
    }

    /** Runs every service the app started with startService, until none is left. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            running(cls, intent).onStartCommand(intent, 0, 1);
        }
    }

    /** Lets the main looper settle, giving background threads (loaders, workers) a little time to post their results. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
