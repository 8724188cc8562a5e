package com.garleza.display;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import android.speech.tts.TextToSpeech;

import com.android.vending.billing.InAppBillingStandIn;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.providers.ParametersService;
import com.garleza.systemmanip.rom.GlobalSystemSettingsService;
import com.garleza.topbar.TopbarService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

/** Starts a ShellActivity on a screen, each service it binds answering with its own binder (per intent). */
public final class Shell {
    /** The controller of the activity start made last. */
    public static ActivityController<ShellActivity> controller;

    private Shell() {
    }

    private static void bind(Intent intent, Class<? extends Service> serviceClass, ComponentName name) {
        Service service = Robolectric.buildService(serviceClass, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
    }

    /** The services the shell binds answer with their own binders. */
    public static void bindServices() {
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

    /** Starts the activity of this app that answers the intent, and lets it settle. */
    public static <T extends SkeletonActivity> T start(Class<T> activityClass, Intent intent) {
        bindServices();
        ActivityController<T> started = Robolectric.buildActivity(activityClass, intent).setup();
        settle();
        return started.get();
    }

    public static ShellActivity start(FragmentScreen screen) {
        bindServices();
        ShellActivity.firstScreen = screen;
        controller = Robolectric.buildActivity(ShellActivity.class).setup();
        ShellActivity activity = controller.get();
        settle();
        return activity;
    }

    /** Runs what the main looper has due, a few rounds of 50 ms of looper time, letting the speech tasks (on their own threads) finish. */
    public static void settle() {
        for (int i = 0; i < 6; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The engine reports it is ready, as a device's would. */
    public static void speechReady() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        settle();
    }

    /** Everything the engine was asked to say. */
    public static List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    /** A key of the on-screen keypad, as the keypad sends it. */
    public static void key(SkeletonActivity activity, FragmentKeyboard.KeyboardEventEnum... keys) {
        for (FragmentKeyboard.KeyboardEventEnum key : keys) {
            activity.fireHandleKeyEvent(key);
            settle();
        }
    }

    /** The screen shown now. */
    public static Object screen(SkeletonActivity activity) {
        return activity.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
    }

    /** Whether the engine is asked, within 10 s, to say something containing the text (speech runs on its own threads). */
    public static boolean said(String part) {
        for (int i = 0; i < 40; i++) {
            for (String text : spoken()) {
                if (text.contains(part)) {
                    return true;
                }
            }
            settle();
        }
        return false;
    }

}
