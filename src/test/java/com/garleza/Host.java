package com.garleza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Plays the Android system's part for Start and the tests: binds, started services, settling. */
public final class Host {
    private Host() {
    }

    /** What the app binds to this service gets the service's own binder. */
    public static <T extends Service> T bindable(Class<T> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        T service = Robolectric.buildService(serviceClass).create().get();
        IBinder binder = service.onBind(new Intent(app, serviceClass));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass), binder);
        return service;
    }

    /** The services the home binds: the parameters, the top bar, the grid launcher. */
    static final String[] HOME_SERVICES = {
            "com.garleza.providers.ParametersService",
            "com.garleza.topbar.TopbarService",
            "com.garleza.launcher.gridlauncher.services.GridLauncherService",
    };

    /** Binds each of these services that is in the build. */
    @SuppressWarnings("unchecked")
    public static void bindAll(String... serviceClassNames) {
        for (String name : serviceClassNames) {
            try {
                bindable((Class<? extends Service>) Class.forName(name));
            } catch (ClassNotFoundException e) {
                System.out.println("Not in the build yet, not bound: " + name);
            }
        }
    }

    /** The system's part for the home: binds its services, builds it from its MAIN intent, settles. */
    public static <A extends android.app.Activity> A startHome(Class<A> home) {
        bindAll(HOME_SERVICES);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), home.getName());
        A activity = Robolectric.buildActivity(home, main).setup().get();
        settle();
        return activity;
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
            Service service = Robolectric.buildService(cls, intent).create().get();
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** Lets the main looper and the background work posted to it settle. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Robolectric.flushBackgroundThreadScheduler();
        }
    }
}
