/*
 * Shared setup for the file-manager tests. Before each test it mounts the shadowed external
 * storage, takes its root as card and turns speech on in the app's preferences; after each test it
 * closes every activity opened through Host. Helpers start an activity through Shell, read the
 * screen fragment or every shown text, click list rows and menu rows, send keys, and poll the main
 * looper while background work completes. Each helper looks up the current screen at call time.
 */
package com.garleza.filemanager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.garleza.Host;
import com.garleza.SkeletonActivity;
import com.garleza.display.FragmentSkeleton;
import com.garleza.display.Shell;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The file manager, OCR and magnifier as the home's items and other apps start them, with speech on. */
public abstract class FilesTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected File card;

    @Before
    public void speechOn() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        // commit writes the preferences synchronously, so the speech settings are stored before
        // any activity reads them.
        app.getSharedPreferences("PARAMETERS_SHARED_PREFERENCES_NAME", Context.MODE_PRIVATE)
                .edit().putBoolean("T2S_ACTIVATED", true).putBoolean("T2S_BLOCKED", true).putString("T2S_LANGUAGE", "en_US").commit();
    }

    @After
    public void close() {
        Host.closeAll();
    }

    /**
     * The explicit class name makes the intent reach this activity whatever its action. Speech is
     * marked ready right after the start, before any test step.
     */
    protected <T extends SkeletonActivity> T open(Class<T> cls, Intent intent) {
        intent.setClassName(app, cls.getName());
        T activity = Shell.start(cls, intent);
        Shell.speechReady();
        return activity;
    }

    protected static FragmentSkeleton screen(SkeletonActivity activity) {
        return activity.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN);
    }

    /** Every text the screen shows. */
    protected static String shown(SkeletonActivity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * Walks the views depth first and adds each TextView's text followed by a newline. EditText is
     * a TextView, so typed text is included.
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

    /** Touches a row of the screen's list. */
    protected static void click(SkeletonActivity activity, int row) {
        ((android.widget.AdapterView.OnItemClickListener) screen(activity)).onItemClick(null, null, row, row);
        Shell.settle();
    }

    /** Touches the row of the menu on screen whose action is this method. */
    protected static void choose(SkeletonActivity activity, String method) {
        com.garleza.display.screen.list.FragmentScreenListMenu menu = (com.garleza.display.screen.list.FragmentScreenListMenu) screen(activity);
        // listElements holds one string-array resource id per row, in row order. The last item of
        // each array names the method that row runs, and index i is the row clicked.
        int[] rows = menu.getAdapter().listElements;
        for (int i = 0; i < rows.length; i++) {
            String[] row = activity.getResources().getStringArray(rows[i]);
            if (row[row.length - 1].equals(method)) {
                click(activity, i);
                return;
            }
        }
        throw new AssertionError("no menu row " + method);
    }

    protected static void key(SkeletonActivity activity, KeyboardEventEnum... keys) {
        Shell.key(activity, keys);
    }

    /** Runs the main looper while background work goes on, until the condition holds (30 s at most). */
    protected static boolean await(BooleanSupplier condition) {
        // Each round runs 50 ms of main-looper time and sleeps 20 ms of real time so background
        // threads can progress. On timeout it returns the final check instead of throwing, so
        // callers assert the result.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }
}
