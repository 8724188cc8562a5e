/*
 * Shared setup for the mail tests: a GreenMail server on loopback with SMTP, IMAP and POP3 on
 * dynamic ports, and the user me@localhost with password "secret". Each test is started and
 * stopped around it. account saves an IMAP and SMTP account pointing at that server. open binds
 * the four services the mail activity needs, records a monthly subscription purchase and starts
 * GarlezaMailActivity, keeping its controller so teardown can destroy it. The remaining helpers
 * read the screen, touch list and menu rows, send keys and wait, all on the activity open stored.
 * A test must therefore create its accounts before open, and call open before using any screen
 * helper.
 */
package com.garleza.mails;

import android.app.Activity;
import android.content.Intent;

import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.android.vending.billing.InAppBillingStandIn;
import com.garleza.providers.ParametersService;
import com.garleza.systemmanip.rom.GlobalSystemSettingsService;
import com.garleza.topbar.TopbarService;
import com.garleza.SkeletonActivity;
import com.garleza.display.FragmentSkeleton;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.mails.fragments.accounts.AccountManager;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** A GreenMail server on loopback (SMTP, IMAP, POP3) with the user me@localhost, and the mail app around it. */
public abstract class MailTestBase {
    protected static final String ME = "me@localhost";
    /**
     * Ports are picked at start, so the account URIs read them from the server instead of using
     * fixed numbers.
     */
    protected GreenMail server;
    protected GarlezaMailActivity activity;
    /**
     * Kept so that stopServer can pause, stop and destroy the activity before the server goes
     * away.
     */
    private org.robolectric.android.controller.ActivityController<GarlezaMailActivity> controller;

    @Before
    public void startServer() {
        server = new GreenMail(new ServerSetup[]{ServerSetupTest.SMTP.dynamicPort(), ServerSetupTest.IMAP.dynamicPort(),
                ServerSetupTest.POP3.dynamicPort()});
        server.start();
        server.setUser(ME, ME, "secret");
    }

    @After
    public void stopServer() {
        // Null when the test never opened the app.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** An IMAP account for me@localhost, made and saved as the account setup does. */
    protected Account account(String password) {
        return account(password, "Home");
    }

    protected Account account(String password, String description) {
        AccountManager manager = new AccountManager(RuntimeEnvironment.getApplication());
        Account account = manager.onManualSetup(null, ME, password);
        account.setStoreUri("imap://" + ME.replace("@", "%40") + ":" + password + "@localhost:" + server.getImap().getPort());
        account.setTransportUri("smtp://" + ME.replace("@", "%40") + ":" + password + "@localhost:" + server.getSmtp().getPort());
        account.setDeletePolicy(Account.DELETE_POLICY_ON_DELETE);
        account.setDescription(description);
        // Saved into the app's Preferences so the activity started by open finds the account.
        account.save(Preferences.getPreferences(RuntimeEnvironment.getApplication()));
        return account;
    }

    /** The messages the server holds in a folder of me@localhost. */
    protected java.util.List<com.icegreen.greenmail.store.StoredMessage> onServer(String folder) throws Exception {
        com.icegreen.greenmail.imap.ImapHostManager imap = server.getManagers().getImapHostManager();
        com.icegreen.greenmail.user.GreenMailUser user = server.getManagers().getUserManager().getUser(ME);
        com.icegreen.greenmail.store.MailFolder f = imap.getFolder(user, folder);
        // A folder the server does not have yields an empty list instead of null.
        return f == null ? new java.util.ArrayList<>() : f.getMessages();
    }

    private static void bind(Intent intent, Class<? extends android.app.Service> serviceClass, android.content.ComponentName name) {
        // Creates the service directly and registers its binder for this exact intent. An app
        // bindService with an equal intent then connects to it with the given component name.
        android.app.Service service = Robolectric.buildService(serviceClass, intent).create().get();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
    }

    /** How many messages a folder of me@localhost holds on the server, -1 if unknown. */
    protected int count(String folder) {
        try {
            return onServer(folder).size();
        } catch (Exception e) {
            // Any failure reading the server is reported as -1 instead of thrown.
            return -1;
        }
    }

    /** Opens the mail app as the home's mail item does; the services it binds answer (a subscription is bought). */
    protected GarlezaMailActivity open(Intent intent) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        // The parameters and topbar services are bound by explicit component, and the global
        // settings and billing services by package. Each intent must match the one the app binds,
        // or no binder is returned.
        bind(new Intent("com.garleza.action.BIND_PARAMETERS_SERVICE").setComponent(new android.content.ComponentName(pkg, ParametersService.class.getName())),
                ParametersService.class, new android.content.ComponentName(app, ParametersService.class));
        bind(new Intent("com.garleza.action.BIND_TOPBAR_SERVICE").setComponent(new android.content.ComponentName(pkg, TopbarService.class.getName())),
                TopbarService.class, new android.content.ComponentName(app, TopbarService.class));
        bind(new Intent("com.garleza.action.BIND_GARLEZA_GLOBAL_SYSTEM_SETTINGS").setPackage(pkg),
                GlobalSystemSettingsService.class, new android.content.ComponentName(app, GlobalSystemSettingsService.class));
        bind(new Intent(InAppBillingStandIn.ACTION_BIND).setPackage(InAppBillingStandIn.PACKAGE),
                InAppBillingStandIn.class, new android.content.ComponentName(InAppBillingStandIn.PACKAGE, InAppBillingStandIn.class.getName()));
        // Recorded before the activity starts, so its subscription check sees an active monthly
        // subscription.
        InAppBillingStandIn.setPurchase("access_monthly", "subs");
        // The action is kept, but the component is forced to the mail activity.
        intent.setClassName(app, GarlezaMailActivity.class.getName());
        // setup runs create, start and resume, so the activity is on screen when settle runs.
        controller = Robolectric.buildActivity(GarlezaMailActivity.class, intent).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Runs what the main looper has due, a few rounds (work posted from background threads included). */
    protected static void settle() {
        // A single idle runs only tasks already due, and those can post more. Five rounds let such
        // chains and work posted from background threads finish.
        for (int i = 0; i < 5; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** Every text the screen shows. */
    protected String shown() {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Depth-first in child order, adding each TextView's text and a newline, so contains checks
     * can match any label on screen.
     */
    private static void collect(android.view.View view, StringBuilder sb) {
        if (view instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    protected FragmentSkeleton screen() {
        return activity.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
    }

    /** Touches a row of the screen's list. */
    protected void click(int row) {
        ((android.widget.AdapterView.OnItemClickListener) screen()).onItemClick(null, null, row, row);
        settle();
    }

    /** Touches the row of the menu on screen whose action is this method. */
    protected void choose(String method) {
        com.garleza.display.screen.list.FragmentScreenListMenu menu = (com.garleza.display.screen.list.FragmentScreenListMenu) screen();
        // Each menu row is a string-array resource whose last item names the action method, so
        // rows are matched by that name and not by their shown text.
        int[] rows = menu.getAdapter().listElements;
        for (int i = 0; i < rows.length; i++) {
            String[] row = activity.getResources().getStringArray(rows[i]);
            if (row[row.length - 1].equals(method)) {
                click(i);
                return;
            }
        }
        // Fails the test when no row on the current menu carries the method name.
        throw new AssertionError("no menu row " + method);
    }

    protected void key(FragmentKeyboard.KeyboardEventEnum key) {
        // The key goes through the activity's own key handling, and settle then runs what it
        // posted.
        activity.fireHandleKeyEvent(key);
        settle();
    }

    /** Runs the main looper one task at a time, while the app's background mail work goes on, until the condition holds (30 s at most). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        org.robolectric.shadows.ShadowLooper looper = org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        // When the looper has nothing to run, it sleeps 20 ms so background mail threads can post;
        // otherwise it runs one task and checks again. After 30 s it returns without failing.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(20);
            } else {
                looper.runOneTask();
            }
        }
    }
}
