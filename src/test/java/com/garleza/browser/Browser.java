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
    /** Every intent handed to the browser's activities, in order. */
    final java.util.List<Intent> delivered = new java.util.ArrayList<>();

    Browser() {
        Host.bindAppServices();
        Host.bindable(GarlezaDownloadService.class);
        Host.bindable(BrowserDownloadService.class);
    }

    /** Delivers an intent as Android would to a singleTask activity: a copy, through a parcel. */
    void deliver(Intent sent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        intent.setExtrasClassLoader(Browser.class.getClassLoader());
        delivered.add(intent);
        String name = intent.getComponent().getClassName();
        ActivityController<? extends Activity> controller = controllers.get(name);
        // The activity in front goes to the background when the other comes forward.
        if (front != null && !front.equals(name)) {
            controllers.get(front).pause();
        }
        if (controller == null) {
            controller = Robolectric.buildActivity(activityClass(name), intent).setup();
            controllers.put(name, controller);
        } else if (name.equals(front)) {
            controller.newIntent(intent);
        } else {
            controller.newIntent(intent);
            controller.resume();
        }
        front = name;
    }

    private String front;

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

    /**
     * Lets the screen in front stay there a few seconds: a quick return to the browser is bounced
     * back after two seconds of real time (ThreadManager's delayed tasks run on the clock).
     */
    void rest() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            pump();
        }
    }

    /** Pumps until the condition holds (20 s at most). */
    boolean until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (condition.call()) {
                return true;
            }
            pump();
        }
        return condition.call();
    }

    /** The screen an activity of the app shows now. */
    static Object screen(Activity activity) {
        return ((com.garleza.SkeletonActivity) activity).getFragmentForType(com.garleza.SkeletonActivity.FragmentScreenType.SCREEN);
    }

    /** Taps the row of the list screen shown that reads the text, as a sighted user would. */
    boolean tap(Activity activity, String text) throws Exception {
        return until(() -> {
            Object screen = screen(activity);
            if (!(screen instanceof com.garleza.display.screen.list.FragmentScreenList)) {
                return false;
            }
            com.garleza.display.screen.list.FragmentScreenList list = (com.garleza.display.screen.list.FragmentScreenList) screen;
            int match = -1;
            for (int i = 0; i < list.getRealCount(); i++) {
                String shown = list.getDisplayTextAtPosition(i);
                if (shown != null && (shown.equals(text) || match < 0 && shown.contains(text))) {
                    match = i;
                }
            }
            if (match < 0) {
                return false;
            }
            android.widget.ListView view = find(list.getView(), android.widget.ListView.class);
            view.performItemClick(view.getChildAt(match), match, match);
            pump();
            return true;
        });
    }

    /** The first view of the type in the tree, or null. */
    static <V> V find(android.view.View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                V found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All the texts shown in the tree, one per line. */
    static String texts(android.view.View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            all.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    void close() {
        for (ActivityController<? extends Activity> controller : controllers.values()) {
            try {
                if (controller == controllers.get(front)) {
                    controller.pause();
                }
                controller.stop().destroy();
            } catch (RuntimeException e) {
                System.out.println("closing: " + e);
            }
        }
        Host.closeAll();
    }
}
