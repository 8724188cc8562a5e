package com.garleza.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.garleza.R;
import com.garleza.SkeletonActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentScreenKeyboardLanguage;
import com.garleza.display.keyboard.FragmentScreenKeyboardPicker;
import com.garleza.display.screen.list.FragmentScreenList;
import com.garleza.providers.ParametersInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;

/** The app shell (SkeletonActivity + FragmentScreen) around a real screen, the keyboard picker menu. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private static boolean keyDown(SkeletonActivity activity, int keyCode) {
        boolean handled = activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        Shell.settle();
        return handled;
    }

    /** Once the parameters service is bound, the shell builds top bar, screen and keyboard, reads its settings through it and sets the modes. */
    @Test
    public void shellBuildsItsThreePartsOnTheParameters() {
        ShellActivity activity = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        assertNotNull(activity.findViewById(R.id.viewContainer));
        assertNotNull(activity.getFragmentForType(SkeletonActivity.FragmentScreenType.SCREEN));
        assertNotNull(activity.getFragmentKeyboard());
        assertNotNull(activity.getFragmentForType(SkeletonActivity.FragmentScreenType.TOPBAR));
        assertTrue(ParametersInstance.isBound(activity));
        ParametersInstance.VIBRATE_MODE(activity, 1);
        ParametersInstance.BLIND_MODE(activity, true);
        ParametersInstance.VI_KEYBOARD_MODE(activity, 0);
        activity.finish();
        ShellActivity again = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        assertEquals(1, again.vibrateMode);
        // this build (package com.garleza.main) is the Play Store one: blind mode off, zoom keyboard mode 2
        assertEquals(false, ParametersInstance.BLIND_MODE(again));
        assertEquals(2, again.zoomKeyboardMode);
    }

    /** DPAD keys become UP/DOWN/YES/NO; NO pops the menu opened above, and back on the first screen ends the activity. */
    @Test
    public void hardwareKeysAndBackNavigation() {
        ShellActivity activity = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        assertTrue(keyDown(activity, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(keyDown(activity, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(keyDown(activity, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(3, ((FragmentScreenList) Shell.screen(activity)).getIndexCursor());
        keyDown(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(Shell.screen(activity) instanceof FragmentScreenKeyboardLanguage);
        keyDown(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(Shell.screen(activity) instanceof FragmentScreenKeyboardPicker);
        activity.onBackPressed();
        Shell.settle();
        assertTrue(activity.isFinishing());
    }

    /** Volume keys change the music volume, or move in the list when VOLUME_BUTTONS_ACTION is 1. */
    @Test
    public void volumeKeys() {
        ShellActivity activity = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        keyDown(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ParametersInstance.VOLUME_BUTTONS_ACTION(activity, 1);
        keyDown(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1, ((FragmentScreenList) Shell.screen(activity)).getIndexCursor());
    }

    /** In vibrate mode 1 a key gives a vibration of VIBRATE_DURATION; UP on the first row gives the error pattern. */
    @Test
    public void keyFeedbackVibrates() {
        ShellActivity activity = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        activity.vibrateMode = 1;
        activity.vibrate(40);
        // Each vibration runs on a thread of its own.
        for (int i = 0; i < 50 && shadowOf(vibrator).getMilliseconds() != 40; i++) {
            Shell.settle();
        }
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
        // the error pattern is given in every mode; mode 0 keeps the key's own vibration (a thread of its own) from following it
        activity.vibrateMode = 0;
        Shell.key(activity, KeyboardEventEnum.UP);
        for (int i = 0; i < 50 && (shadowOf(vibrator).getPattern() == null || shadowOf(vibrator).getPattern().length < 2); i++) {
            Shell.settle();
        }
        assertEquals(150, shadowOf(vibrator).getPattern()[1]);
    }

    /** A 3-finger tap (sighted) moves THEME to the next main.* style. */
    @Test
    public void threeFingerTapCyclesTheTheme() {
        ShellActivity activity = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        String before = ParametersInstance.THEME(activity);
        ((FragmentScreenList) Shell.screen(activity)).onClick(null, 3);
        Shell.settle();
        String after = ParametersInstance.THEME(activity);
        assertNotEquals(before, after);
        assertTrue(after, after.startsWith("main."));
    }

    /** Rows are spoken in vocalize mode; speech stops and the engine shuts down when the app goes to the background. */
    @Test
    public void speechAndStopOnBackground() {
        ShellActivity activity = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        Shell.speechReady();
        Shell.key(activity, KeyboardEventEnum.VOCALIZE);
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("Classic keyboard"));
        Shell.key(activity, KeyboardEventEnum.VOCALIZE);
        assertTrue("VOCALIZE again turns reading aloud off", !ParametersInstance.T2S_ACTIVATED(activity));
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        Shell.controller.pause().stop();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped());
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    /** A pinch (as the gesture detector reports it) scales the list text; the end of the zoom stores the size for the orientation. */
    @Test
    public void pinchZoomStoresTheTextSize() {
        ShellActivity activity = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        FragmentScreenList screen = (FragmentScreenList) Shell.screen(activity);
        float before = ParametersInstance.TEXTSIZE_PORTRAIT(activity);
        screen.onPinchContinuous(null, 1.5f);
        screen.onEndZoom();
        assertEquals(before * 1.5f, ParametersInstance.TEXTSIZE_PORTRAIT(activity), 0.01f);
        screen.onPinchContinuous(null, 100f);
        screen.onEndZoom();
        assertEquals(300f, ParametersInstance.TEXTSIZE_PORTRAIT(activity), 0.01f);
    }

    /** In vocalize mode the rate keys and the 3-finger vertical swipe change MENU_RATE by 0.2, within 0.4 and 3.0. */
    @Test
    public void speechRate() {
        ShellActivity activity = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        Shell.speechReady();
        Shell.key(activity, KeyboardEventEnum.VOCALIZE);
        Shell.key(activity, KeyboardEventEnum.EXTENDED_SIX);
        assertEquals(1.2f, ParametersInstance.getFloatParameter(activity, com.garleza.providers.GarlezaParameters.MENU_RATE, 1f), 0.001f);
        FragmentScreenList screen = (FragmentScreenList) Shell.screen(activity);
        for (int i = 0; i < 10; i++) {
            screen.onScrollVertical3FingersThreshold(null, -1);
        }
        assertEquals(0.4f, ParametersInstance.getFloatParameter(activity, com.garleza.providers.GarlezaParameters.MENU_RATE, 1f), 0.001f);
    }

    /** Message -1 posted to the shell retitles the screen, a tap on the title is YES; an incoming call stops speech and shuts the engine down. */
    @Test
    public void postedTitleAndIncomingCall() {
        ShellActivity activity = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        Shell.speechReady();
        activity.postMessage(-1, 0, 0, "New title");
        Shell.settle();
        android.widget.TextView title = activity.findViewById(R.id.lib_titleview);
        assertEquals("New title", String.valueOf(title.getText()));
        ParametersInstance.PREFERRED_INPUT_METHOD_TYPE(activity, 2);
        title.performClick();
        Shell.settle();
        assertEquals("tapping the title is YES on the first row", 0, ParametersInstance.PREFERRED_INPUT_METHOD_TYPE(activity));
        activity.sendBroadcast(new android.content.Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra("state", android.telephony.TelephonyManager.EXTRA_STATE_RINGING));
        Shell.settle();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    /** In landscape (zoom mode) the keypad of a menu sits on the right of the screen. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void landscapePutsTheKeypadOnTheRight() {
        ShellActivity activity = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        android.widget.RelativeLayout.LayoutParams keypad =
                (android.widget.RelativeLayout.LayoutParams) activity.findViewById(R.id.viewContainerKeyboard).getLayoutParams();
        assertEquals(android.widget.RelativeLayout.TRUE, keypad.getRules()[android.widget.RelativeLayout.ALIGN_PARENT_RIGHT]);
        android.widget.RelativeLayout.LayoutParams screen =
                (android.widget.RelativeLayout.LayoutParams) activity.findViewById(R.id.viewContainerScreen).getLayoutParams();
        assertEquals(0, screen.getRules()[android.widget.RelativeLayout.ABOVE]);
    }
}
