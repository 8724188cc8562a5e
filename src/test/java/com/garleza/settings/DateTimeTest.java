/*
 * Checks the date and time settings, with automatic zone turned off and 12-hour format stored. The
 * zone list must hold 22 entries starting at Pacific/Honolulu. Picking Asia/Tokyo must change the
 * JVM default zone, and confirming the format row must store 24.
 */
package com.garleza.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.list.FragmentScreenList;
import com.garleza.settings.datetime.adapter.TimezoneAdapter;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimeTest {

	/** The zone list comes from the zone file sorted by offset; a zone picked there is set; the 24-hour format is switched. */
	@Test
	public void zoneListAndTimeFormat() {
		GarlezaParametersActivity activity = SettingsApp.start();
		// Both settings are written before the date-time screen opens, so the zone and format rows
		// start from a known state.
		Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
		Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "12");
		SettingsApp.tap(activity, "setting_home_datetime");

		FragmentScreenList zones = (FragmentScreenList) SettingsApp.tap(activity, "settings_change_timezone");
		TimezoneAdapter adapter = (TimezoneAdapter) zones.getAdapter();
		assertEquals(22, adapter.getTimezones().size());
		assertEquals("Pacific/Honolulu", adapter.getTimezones().get(0).id);
		int tokyo = 0;
		// Linear search for Tokyo by id; if the id were missing, the loop would run past the end
		// and get would throw IndexOutOfBoundsException.
		while (!"Asia/Tokyo".equals(adapter.getTimezones().get(tokyo).id)) {
			tokyo++;
		}
		assertTrue(adapter.getTimezones().get(tokyo).GMT.startsWith("GMT+9:00"));
		// The click handler is called directly with null views; position and id are both the Tokyo
		// index.
		zones.onItemClick(null, null, tokyo, tokyo);
		SettingsApp.settle();
		assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());

		SettingsApp.tap(activity, "settings_change_time_format").handleKeyEvent(KeyboardEventEnum.YES);
		SettingsApp.settle();
		// A single YES on the format row must switch the stored 12 to 24.
		assertEquals("24", Settings.System.getString(activity.getContentResolver(), Settings.System.TIME_12_24));
	}
}
