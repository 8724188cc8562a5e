/*
 * Launches the home screen under Robolectric the way the system would and reports what it shows.
 * Host binds the app's services, builds the activity and settles it. The decor view's visible
 * texts are then printed depth first, the speech caught by the last TextToSpeech shadow is listed,
 * and the decor view is drawn into a bitmap saved as a PNG. With no home class in the build, the
 * test prints a note and passes.
 */
package com.garleza;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The program's start under Robolectric: builds the home activity from its MAIN intent, lets it settle,
 * prints what the screen shows and what the app spoke, and saves target/start.png.
 * Run with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    static final String HOME = "com.garleza.launcher.GarlezaLauncher";

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Class<? extends Activity> home;
        try {
            // Loaded by name, so the test still compiles and passes when the launcher is absent
            // from the build.
            home = (Class<? extends Activity>) Class.forName(HOME);
        } catch (ClassNotFoundException e) {
            System.out.println("The home screen " + HOME + " is not in the build yet: nothing to show.");
            return;
        }
        Activity activity = Host.startHome(home);

        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen ==");
        printTexts(root);
        System.out.println("== Spoken ==");
        // Only the last TextToSpeech the app made is read; tts is null when the app made none.
        ShadowTextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance() == null ? null
                : org.robolectric.Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        if (tts != null && !tts.getSpokenTextList().isEmpty()) {
            for (String said : tts.getSpokenTextList()) {
                System.out.println(said);
            }
        } else {
            System.out.println("(nothing: the voice is off until it is turned on in the settings)");
        }
        // Bitmap.createBitmap throws on a zero width or height, which an unmeasured decor view
        // would give, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone hides its whole subtree, so nothing under it is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
