/*
 * Tests drive the keypad fragment through its touch listener instead of sending key events: a
 * depth-first search finds the key view tagged with a KeyboardEventEnum, its centre is turned into
 * coordinates inside the keypad's first child layout, and a down/up pair of motion events is
 * passed to onTouch. The zoom test checks that a fresh start is in mode 2, that the INFO key is
 * labelled "Info", and that tapping it switches the top bar to LARGE. The classic test stores
 * VI_KEYBOARD_MODE 0, pauses and resumes the activity, then compares a 1 ms tap with a 600 ms
 * hold.
 */
package com.garleza.display.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garleza.SkeletonActivity;
import com.garleza.display.Shell;
import com.garleza.display.ShellActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.list.FragmentScreenList;
import com.garleza.display.topbar.fragments.FragmentTopbar;
import com.garleza.providers.ParametersInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The on-screen phone keypad (FragmentKeyboard): keys built from the screen's keyboard types, touches become key events. */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest {

    /**
     * Depth-first search that returns the first TextView whose tag equals the key, or null when
     * none does; a view with the matching tag that is not a TextView is passed over, but its
     * children are still searched.
     */
    private static View find(View view, KeyboardEventEnum key) {
        // Calling equals on the key keeps an untagged view, whose tag is null, from throwing or
        // matching.
        if (key.equals(view.getTag()) && view instanceof TextView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger put down on the key and lifted after holdMs, as the keypad's touch listener sees it. */
    static void tap(ShellActivity activity, KeyboardEventEnum key, long holdMs) {
        FragmentKeyboard keyboard = activity.getFragmentKeyboard();
        // onTouch is given this layout, so the touch coordinates below are measured from its
        // origin and not from the window.
        ViewGroup layout = (ViewGroup) ((ViewGroup) keyboard.getView()).getChildAt(0);
        View keyView = find(layout, key);
        assertNotNull("no key " + key, keyView);
        int[] at = new int[2];
        int[] origin = new int[2];
        keyView.getLocationInWindow(at);
        layout.getLocationInWindow(origin);
        // The key's window position minus the layout's gives its offset inside the layout, and
        // half its size aims at the centre; a key at (300, 900) in a layout at (0, 800), 100 by
        // 80, gives x = 350, y = 140.
        float x = at[0] - origin[0] + keyView.getWidth() / 2f;
        float y = at[1] - origin[1] + keyView.getHeight() / 2f;
        // Both events carry the same down time, and the UP event time is down + holdMs, so the
        // hold shows as the gap between them.
        long down = SystemClock.uptimeMillis();
        keyboard.onTouch(layout, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        keyboard.onTouch(layout, MotionEvent.obtain(down, down + holdMs, MotionEvent.ACTION_UP, x, y, 0));
        Shell.settle();
    }

    /** Zoom mode (menus show only the INFO key): the key shows its label, and tapping it opens the large top bar. */
    @Test
    public void zoomKeypadTapsBecomeKeyEvents() {
        ShellActivity activity = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        // The test expects a fresh start, with no stored preference changed, to be in zoom mode 2.
        assertEquals(2, activity.zoomKeyboardMode);
        assertEquals("Info", String.valueOf(((TextView) find(activity.getFragmentKeyboard().getView(), KeyboardEventEnum.INFOS)).getText()));
        tap(activity, KeyboardEventEnum.INFOS, 50);
        FragmentTopbar topbar = (FragmentTopbar) activity.getFragmentForType(SkeletonActivity.FragmentScreenType.TOPBAR);
        assertEquals(FragmentTopbar.TopbarType.LARGE, topbar.getType());
    }

    /** Classic mode (VI_KEYBOARD_MODE 0): a key fires on release only after the required click delay. */
    @Test
    public void classicKeypadNeedsTheClickDelay() {
        ShellActivity activity = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        ParametersInstance.VI_KEYBOARD_MODE(activity, 0);
        // The stored mode is seen by the activity only after this pause and resume, as the
        // assertion on zoomKeyboardMode then checks.
        Shell.controller.pause().resume();
        Shell.settle();
        assertEquals(0, activity.zoomKeyboardMode);
        // A 1 ms hold is too short, so the cursor stays on row 0; the 600 ms hold below is long
        // enough to move it to row 1.
        tap(activity, KeyboardEventEnum.DOWN, 1);
        assertEquals(0, ((FragmentScreenList) Shell.screen(activity)).getIndexCursor());
        tap(activity, KeyboardEventEnum.DOWN, 600);
        assertEquals(1, ((FragmentScreenList) Shell.screen(activity)).getIndexCursor());
    }
}
