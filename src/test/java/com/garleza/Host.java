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
    /** One instance per service class, as Android keeps it: what is bound is also what is started. */
    private static final java.util.Map<Class<?>, Service> RUNNING = new java.util.HashMap<Class<?>, Service>();
    private Host() {
    }

    /**
     * What the app binds to this service gets the service's own binder: by its class, and by each action
     * its manifest entry answers (with the class or with this app's package).
     */
    public static <T extends Service> T bindable(Class<T> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        T service = running(serviceClass, new Intent(app, serviceClass));
        ComponentName component = new ComponentName(app, serviceClass);
        IBinder binder = service.onBind(new Intent(app, serviceClass));
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, binder);
        for (android.content.IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(component)) {
            for (int i = 0; i < filter.countActions(); i++) {
                Intent byClass = new Intent(filter.getAction(i)).setComponent(component);
                Intent byPackage = new Intent(filter.getAction(i)).setPackage(app.getPackageName());
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(byClass, component, binder);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(byPackage, component, binder);
            }
        }
        return service;
    }

    /** The services the home binds: the parameters, the top bar, the grid launcher. */
    static final String[] HOME_SERVICES = {
            "com.garleza.providers.ParametersService",
            "com.garleza.topbar.TopbarService",
            "com.garleza.launcher.gridlauncher.services.GridLauncherService",
    };

    /** The services the home binds by action: {action, package (null: this app), class (null: as the manifest says)}. */
    static final String[][] HOME_BINDS = {
            {"com.garleza.action.BIND_GARLEZA_GLOBAL_SYSTEM_SETTINGS", null, null},
            {"com.android.vending.billing.InAppBillingService.BIND", "com.android.vending", "com.android.vending.billing.InAppBillingStandIn"},
    };

    /** What the app binds with this action and package gets the binder of that service (or of the one the manifest names). */
    public static void bindableByAction(String action, String pkg, String className) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).setPackage(pkg != null ? pkg : app.getPackageName());
        if (className == null) {
            android.content.pm.ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                System.out.println("No service answers " + action + " yet, not bound");
                return;
            }
            className = info.serviceInfo.name;
        }
        Class<? extends Service> cls = Class.forName(className).asSubclass(Service.class);
        Service service = running(cls, intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(intent.getPackage(), className), service.onBind(intent));
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new java.util.ArrayList<>();

    /** Closes the activities startHome started (static helpers of the app keep count of the open ones). */
    public static void closeAll() {
        for (org.robolectric.android.controller.ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                System.out.println("closing: " + e);
            }
        }
        started.clear();
        for (Service service : RUNNING.values()) {
            try {
                service.onDestroy();
            } catch (RuntimeException e) {
                System.out.println("closing: " + e);
            }
        }
        RUNNING.clear();
        settle();
    }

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

    /** The service of this class that is running, created on first use. */
    @SuppressWarnings("unchecked")
    private static <T extends Service> T running(Class<T> serviceClass, Intent intent) {
        Service service = RUNNING.get(serviceClass);
        if (service == null || service.getApplication() != RuntimeEnvironment.getApplication()) {
            service = Robolectric.buildService(serviceClass, intent).create().get();
            RUNNING.put(serviceClass, service);
        }
        return (T) service;
    }

    /** Binds what every app screen binds: the parameters, the top bar, the system settings, billing. */
    public static void bindAppServices() {
        bindAll(HOME_SERVICES);
        for (String[] bind : HOME_BINDS) {
            try {
                bindableByAction(bind[0], bind[1], bind[2]);
            } catch (ClassNotFoundException e) {
                System.out.println("Not in the build yet, not bound: " + bind[0]);
            }
        }
    }

    /** The system's part for the home: binds its services, builds it from its MAIN intent, settles. */
    public static <A extends android.app.Activity> A startHome(Class<A> home) {
        return startHome(home, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The same, with another intent for the home (a tel: number to dial...). */
    public static <A extends android.app.Activity> A startHome(Class<A> home, Intent intent) {
        bindAppServices();
        intent.setClassName(RuntimeEnvironment.getApplication(), home.getName());
        org.robolectric.android.controller.ActivityController<A> controller = Robolectric.buildActivity(home, intent).setup();
        started.add(controller);
        A activity = controller.get();
        settle();
        return activity;
    }

    /** A broadcast of the system (a package installed...): handed to the receivers that answer it. */
    public static void systemBroadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        for (android.content.BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
            receiver.onReceive(app, intent);
        }
        settle();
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

    /** Lets the main looper, its delayed posts and the background threads posting to it settle. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
