/*
 * Tests TopbarManager, the client of the app's TopbarService, through a listener that keeps the
 * last connection state and the last value of each TopbarData field. Host.bindable registers the
 * service for binding, sticky and plain broadcasts play the system's changes, and the main looper
 * is idled so they reach the manager before the assertions. The tests cover the first full set of
 * fields, later changes only, pausing, release while still connecting, and a service restart
 * played on the manager's own connection.
 */
package com.garleza.topbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.BatteryManager;

import com.garleza.Host;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TopbarServiceTest {
	/**
	 * A map keeps only the latest value of each field; it is cleared between steps to see which
	 * fields were sent again.
	 */
	private final Map<TopbarData, String> received = new HashMap<TopbarData, String>();
	private TopbarManager.ConnectionState state;

	private final TopbarManager.TopbarManagerListener listener = new TopbarManager.TopbarManagerListener() {
		@Override
		public void onConnectionStateChanged(TopbarManager.ConnectionState newState, TopbarManager.ConnectionState oldState) {
			state = newState;
		}

		@Override
		public void onValueChanged(TopbarData field, String value) {
			received.put(field, value);
		}
	};

	/**
	 * Scale is always 100, so the level given is what the top bar reports: battery(42, …) gives
	 * "42".
	 */
	private static Intent battery(int level, int status) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
	}

	/** The top bar binds the app's TopbarService, gets every field at once, then each change. */
	@Test
	public void topBarReceivesFieldsAndTheirChanges() {
		Application app = RuntimeEnvironment.getApplication();
		// Sticky, so a receiver registered later still gets this battery state.
		app.sendStickyBroadcast(battery(42, BatteryManager.BATTERY_STATUS_CHARGING));
		Host.bindable(TopbarService.class);

		TopbarManager manager = new TopbarManager(app, listener);
		ShadowLooper.idleMainLooper();

		assertEquals(TopbarManager.ConnectionState.CONNECTED, state);
		assertEquals("42", received.get(TopbarData.BatteryLevel));
		assertEquals(String.valueOf(BatteryManager.BATTERY_STATUS_CHARGING), received.get(TopbarData.BatteryState));
		// The time depends on the clock, so only its shape, one or two digits, a colon and two
		// digits, is checked.
		assertTrue(received.get(TopbarData.TimeShort).matches("\\d{1,2}:\\d{2}"));
		assertEquals("false", received.get(TopbarData.AirplaneMode));

		received.clear();
		((AudioManager) app.getSystemService(Application.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		app.sendBroadcast(battery(41, BatteryManager.BATTERY_STATUS_DISCHARGING));
		ShadowLooper.idleMainLooper();
		assertEquals(String.valueOf(AudioManager.RINGER_MODE_VIBRATE), received.get(TopbarData.RingerMode));
		assertEquals("41", received.get(TopbarData.BatteryLevel));
		assertTrue("unchanged fields are not sent again", !received.containsKey(TopbarData.TimeShort));

		// While paused, the level 40 is not delivered, so BatteryLevel stays at 41.
		manager.pause();
		app.sendBroadcast(battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING));
		ShadowLooper.idleMainLooper();
		assertEquals("a paused top bar gets nothing", "41", received.get(TopbarData.BatteryLevel));
	}

	/** Releasing the top bar before the service answered still ends the binding. */
	@Test
	public void releaseWhileConnectingUnbinds() {
		Application app = RuntimeEnvironment.getApplication();
		Host.bindable(TopbarService.class);
		TopbarManager manager = new TopbarManager(app, listener);
		// release comes before the looper runs, so before any connection callback; the single
		// unbound connection shows the bind was still undone.
		manager.release();
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	/** After the service's process died and the binding came back, the top bar gets the fields again. */
	@Test
	public void topBarGetsFieldsAgainAfterTheServiceRestarts() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendStickyBroadcast(battery(42, BatteryManager.BATTERY_STATUS_CHARGING));
		TopbarService first = Host.bindable(TopbarService.class);
		new TopbarManager(app, listener);
		ShadowLooper.idleMainLooper();
		assertEquals("42", received.get(TopbarData.BatteryLevel));

		ComponentName component = new ComponentName(app, TopbarService.class);
		ServiceConnection connection = null;
		// Finds the manager's own connection among all bound ones, keeping the last match.
		for (ServiceConnection bound : shadowOf(app).getBoundServiceConnections()) {
			if (bound instanceof TopbarManager.TopBarServiceConnection) connection = bound;
		}
		// The restart is played by hand: the first instance is destroyed, the manager is told the
		// service disconnected, then a new instance's binder goes to that same connection.
		first.onDestroy();
		connection.onServiceDisconnected(component);
		// Cleared, so the "42" seen afterwards has to come from the new instance.
		received.clear();
		TopbarService second = Robolectric.buildService(TopbarService.class).create().get();
		connection.onServiceConnected(component, second.onBind(new Intent(app, TopbarService.class)));
		ShadowLooper.idleMainLooper();
		assertEquals(TopbarManager.ConnectionState.CONNECTED, state);
		assertEquals("42", received.get(TopbarData.BatteryLevel));
	}
}
