/*
 * Starts a keyboard-picker screen in the shell so the top bar fragment is attached, drives the bar
 * with battery broadcasts and keys, and reads back its views and its mode. The fragment is looked
 * up by its TOPBAR type at each check, so every check sees the instance attached at that moment.
 */
package com.garleza.display.topbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garleza.R;
import com.garleza.SkeletonActivity;
import com.garleza.display.Shell;
import com.garleza.display.ShellActivity;
import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.keyboard.FragmentScreenKeyboardPicker;
import com.garleza.display.topbar.fragments.FragmentTopbar;
import com.garleza.topbar.TopbarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The status top bar fed by TopbarService: small bar fields, large view, spoken summary. */
@RunWith(RobolectricTestRunner.class)
public class TopbarTest {

    private static FragmentTopbar topbar(ShellActivity activity) {
        return (FragmentTopbar) activity.getFragmentForType(SkeletonActivity.FragmentScreenType.TOPBAR);
    }

    /**
     * Sends a sticky ACTION_BATTERY_CHANGED with scale 100, so level 50 means 50 percent, then
     * settles before the views are read. A sticky broadcast is also handed to receivers that
     * register after it was sent.
     */
    private static void battery(ShellActivity activity, int level, int status) {
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
        Shell.settle();
    }

    /** The clock (readable on its band) and the battery icon follow the service; INFOS opens the large bar and speaks the summary. */
    @Test
    public void fieldsLargeViewAndSummary() {
        ShellActivity activity = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        Shell.speechReady();
        Shell.key(activity, KeyboardEventEnum.VOCALIZE);
        battery(activity, 50, BatteryManager.BATTERY_STATUS_CHARGING);
        TextView clock = activity.findViewById(R.id.lib_topbar_small_clock);
        // The clock must read as hours and minutes with anything after them, so both "9:41" and
        // "12:05 PM" pass.
        assertTrue(String.valueOf(clock.getText()), String.valueOf(clock.getText()).matches("\\d{1,2}:\\d\\d.*"));
        int band = ((ColorDrawable) activity.findViewById(R.id.lib_topbar_small_container).getBackground()).getColor();
        // Text in the same colour as the band behind it would not stand out, so the two colours
        // must differ.
        assertTrue("the clock is drawn in its band's colour", band != clock.getCurrentTextColor());
        ImageView batteryIcon = activity.findViewById(R.id.lib_topbar_small_battery);
        // The icon is checked by the resource it was created from: charging at level 50 must pick
        // the charging 50 drawable.
        assertEquals(R.drawable.battery_level_charging_50, shadowOf(batteryIcon.getDrawable()).getCreatedFromResId());

        // INFOS must switch the bar to LARGE, and the spoken summary must include both the battery
        // level and the charging state.
        Shell.key(activity, KeyboardEventEnum.INFOS);
        assertEquals(FragmentTopbar.TopbarType.LARGE, topbar(activity).getType());
        assertTrue(String.valueOf(Shell.spoken()), Shell.said("battery 50 percent") && Shell.said("charging"));
        // The close button must bring the bar back to SMALL once the shell has settled.
        activity.findViewById(R.id.lib_topbar_large_close_button).performClick();
        Shell.settle();
        assertEquals(FragmentTopbar.TopbarType.SMALL, topbar(activity).getType());
    }

    /** A field id the top bar does not know (TopbarManager hands it on as null) is ignored. */
    @Test
    public void unknownFieldIsIgnored() throws Exception {
        ShellActivity activity = Shell.start(FragmentScreenKeyboardPicker.createInstance());
        // The listener is a private field, so it is read by reflection and called directly. The
        // call passes a null field id with value "1", and the bar must stay SMALL rather than
        // fail.
        Field field = FragmentTopbar.class.getDeclaredField("topbarManagerListener");
        field.setAccessible(true);
        ((TopbarManager.TopbarManagerListener) field.get(topbar(activity))).onValueChanged(null, "1");
        Shell.settle();
        assertEquals(FragmentTopbar.TopbarType.SMALL, topbar(activity).getType());
    }
}
