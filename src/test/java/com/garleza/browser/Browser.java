package com.garleza.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.garleza.Host;
import com.garleza.browser.download.BrowserDownloadService;
import com.garleza.downloadmanager.GarlezaDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Plays the system's part between the browser's two singleTask activities: each intent one of them
 * starts is delivered to the other (created the first time, onNewIntent after).
 */
final class Browser {
    final Map<String, ActivityController<? extends Activity>> controllers = new HashMap<>();

    Browser() {
        if (System.getenv("BROWSER_LOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        Host.bindAppServices();
        Host.bindable(GarlezaDownloadService.class);
        Host.bindable(BrowserDownloadService.class);
    }

    /** Delivers an intent as Android would to a singleTask activity. */
    void deliver(Intent intent) {
        String name = intent.getComponent().getClassName();
        ActivityController<? extends Activity> controller = controllers.get(name);
        if (controller == null) {
            controller = Robolectric.buildActivity(activityClass(name), intent).setup();
            controllers.put(name, controller);
        } else {
            controller.newIntent(intent);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    <A extends Activity> A get(Class<A> cls) {
        ActivityController<? extends Activity> controller = controllers.get(cls.getName());
        return controller == null ? null : (A) controller.get();
    }

    /** Runs the main looper a while and hands on the intents the two activities start. */
    void pump() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().startsWith("com.garleza.browser.")) {
                    deliver(next);
                }
            }
        }
    }

    /** Pumps until the condition holds (10 s at most). */
    boolean until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 50; i++) {
            if (condition.call()) {
                return true;
            }
            pump();
        }
        return condition.call();
    }

    void close() {
        for (ActivityController<? extends Activity> controller : controllers.values()) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                System.out.println("closing: " + e);
            }
        }
        Host.closeAll();
    }
}
