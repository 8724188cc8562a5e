package com.garleza.sms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.android.providers.telephony.StandInTelephonyProvider;
import com.android.vending.billing.InAppBillingStandIn;
import com.garleza.SkeletonActivity;
import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.providers.ParametersService;
import com.garleza.systemmanip.rom.GlobalSystemSettingsService;
import com.garleza.topbar.TopbarService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the messages app as the system does: its services bound, the telephony provider present. */
final class SmsApp {
    private SmsApp() {
    }

    /**
     * Builds and creates a fresh instance of the service, then registers with the shadow
     * application that a bind with an intent equal to this one connects to name with the binder
     * from that instance's onBind. The intent must match the one the app binds with, or the app's
     * bind gets no binder.
     */
    private static void bind(Intent intent, Class<? extends Service> serviceClass, ComponentName name) {
        Service service = Robolectric.buildService(serviceClass, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
    }

    static GarlezaSms start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        // The first two intents name their component while the global settings intent only sets
        // the package, as each is bound. All four are registered before the activity is built, so
        // any bind made while it is created finds its binder.
        bind(new Intent("com.garleza.action.BIND_PARAMETERS_SERVICE").setComponent(new ComponentName(pkg, ParametersService.class.getName())),
                ParametersService.class, new ComponentName(app, ParametersService.class));
        bind(new Intent("com.garleza.action.BIND_TOPBAR_SERVICE").setComponent(new ComponentName(pkg, TopbarService.class.getName())),
                TopbarService.class, new ComponentName(app, TopbarService.class));
        bind(new Intent("com.garleza.action.BIND_GARLEZA_GLOBAL_SYSTEM_SETTINGS").setPackage(pkg),
                GlobalSystemSettingsService.class, new ComponentName(app, GlobalSystemSettingsService.class));
        bind(new Intent(InAppBillingStandIn.ACTION_BIND).setPackage(InAppBillingStandIn.PACKAGE),
                InAppBillingStandIn.class, new ComponentName(InAppBillingStandIn.PACKAGE, InAppBillingStandIn.class.getName()));
        // The intent's class is set to GarlezaSms here, so callers only supply action and extras;
        // setup takes the activity through create, start and resume.
        org.robolectric.android.controller.ActivityController<GarlezaSms> controller =
                Robolectric.buildActivity(GarlezaSms.class, intent.setClass(app, GarlezaSms.class)).setup();
        // Recorded so close can later take this activity through pause, stop and destroy.
        STARTED.add(controller);
        GarlezaSms activity = controller.get();
        Shell.settle();
        return activity;
    }

    /**
     * Shared by every call: it grows with each start until close empties it.
     */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<GarlezaSms>> STARTED = new java.util.ArrayList<>();

    /** Closes the screens the test opened, as leaving the app does. */
    static void close() {
        // Controllers are closed in the order they were started; one the app has already finished
        // throws, and the catch skips it so the rest still close.
        for (org.robolectric.android.controller.ActivityController<GarlezaSms> c : STARTED) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the app
            }
        }
        STARTED.clear();
        Shell.settle();
    }

    /**
     * Starts the app with a bare ACTION_MAIN intent, as a launcher would.
     */
    static GarlezaSms start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** The phone's address book, empty. */
    public static class NoContacts extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Gives a cursor with no rows; with a null projection it falls back to the columns _id and
         * display_name so the cursor still has columns.
         */
        @Override public android.database.Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            return new android.database.MatrixCursor(projection != null ? projection : new String[]{"_id", "display_name"});
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The telephony provider (and an empty address book) as the phone has them. */
    static StandInTelephonyProvider provider() {
        Robolectric.setupContentProvider(NoContacts.class, "com.android.contacts");
        return StandInTelephonyProvider.register(RuntimeEnvironment.getApplication());
    }

    static Uri sms(String box, String address, String body) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/" + box), v);
    }

    /** Every text the screen shows. */
    static String shown(android.app.Activity activity) {
        StringBuilder sb = new StringBuilder();
        // Starting at the decor view gathers text from the whole window, one line per TextView.
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Depth-first walk: a view's own text comes before its children's, and children go in index
     * order. Views that are neither a TextView nor a ViewGroup add nothing.
     */
    private static void texts(android.view.View view, StringBuilder sb) {
        if (view instanceof android.widget.TextView) sb.append(((android.widget.TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) texts(((android.view.ViewGroup) view).getChildAt(i), sb);
        }
    }

    /**
     * Passes straight through to Shell, as screen and key below do.
     */
    static void settle() {
        Shell.settle();
    }

    static Object screen(SkeletonActivity activity) {
        return Shell.screen(activity);
    }

    static void key(SkeletonActivity activity, FragmentKeyboard.KeyboardEventEnum... keys) {
        Shell.key(activity, keys);
    }
}
