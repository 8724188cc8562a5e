/*
 * Tests GarlezaGlobalSystemSettings against the app's own ROM settings service, bound through
 * RomHost, and against that service being unbindable. The listener turns each connected or error
 * callback into a string in events, so a test can check the whole order of callbacks with one
 * toString. connect registers the binder for the ROM action, builds the settings object, then
 * settles so the connection and any started services have run. Other tests check what reaches
 * Settings, how accessibility services are filtered, and that release undoes the binds it made.
 */
package com.garleza.systemmanip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GarlezaGlobalSystemSettingsTest {
	/**
	 * The action the settings object binds with; tests register it as bindable, or declare it
	 * unbindable, under exactly this string and this app's package.
	 */
	private static final String ROM_ACTION = "com.garleza.action.BIND_GARLEZA_GLOBAL_SYSTEM_SETTINGS";
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();
	private final List<String> events = new ArrayList<String>();
	/**
	 * Both callbacks append to one list, so an error reported before connecting appears ahead of
	 * "connected".
	 */
	private final GarlezaGlobalSystemSettings.GarlezaGlobalSystemSettingsListener listener = new GarlezaGlobalSystemSettings.DefaultGarlezaGlobalSystemSettingsListener() {
		@Override
		public void onGarlezaGlobalSystemSettingsConnected() {
			events.add("connected");
		}

		@Override
		public void onGarlezaGlobalSystemSettingsError(int errorCode) {
			events.add("error " + errorCode);
		}
	};

	/**
	 * The binder is registered before the constructor runs, since the constructor binds;
	 * host.settle then lets the connection callback arrive.
	 */
	private GarlezaGlobalSystemSettings connect() throws Exception {
		final RomHost host = new RomHost().bindable(new Intent(ROM_ACTION).setPackage(app.getPackageName()));
		final GarlezaGlobalSystemSettings settings = new GarlezaGlobalSystemSettings(app, listener);
		host.settle();
		return settings;
	}

	@Test
	public void readsAndWritesSystemSettingsThroughTheRomService() throws Exception {
		final GarlezaGlobalSystemSettings settings = connect();

		// Each setter has to return true here; the getters and the direct Settings.System read
		// below then show where each value landed.
		assertTrue(settings.Screen_Settings.setScreenTimeout(120000));
		assertTrue(settings.Screen_Settings.setScreenBrightness(200));
		assertTrue(settings.Location_Settings.setLocationMode(Settings.Secure.LOCATION_MODE_SENSORS_ONLY));
		assertTrue(settings.Connection_Settings.setAirplaneMode(true));
		assertTrue(settings.Calendar_Settings.setAutoTimezone(true));

		assertEquals("[connected]", events.toString());
		assertEquals(120000, settings.Screen_Settings.getScreenTimeout());
		// Read straight from Settings.System, so the test sees that the write reached the system
		// table and not only the object's own state.
		assertEquals(120000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(200, settings.Screen_Settings.getScreenBrightness());
		assertEquals(Settings.Secure.LOCATION_MODE_SENSORS_ONLY, settings.Location_Settings.getLocationMode());
		assertTrue(settings.Connection_Settings.isAirplaneMode());
		assertTrue(settings.Calendar_Settings.isAutoTimezone());
	}

	@Test
	public void writesFailAsNotBoundWhileTheRomServiceGivesNoBinder() throws Exception {
		// RomHost registers no binder here, so the bind connects without one: events show
		// "connected", then one error -1 for each of the two writes, which both return false and
		// leave airplane mode off.
		final GarlezaGlobalSystemSettings settings = new GarlezaGlobalSystemSettings(app, listener);
		new RomHost().settle();

		assertFalse(settings.Connection_Settings.setAirplaneMode(true));
		assertFalse(settings.Screen_Settings.setScreenTimeout(5000));

		assertEquals("[connected, error -1, error -1]", events.toString());
		assertFalse(settings.Connection_Settings.isAirplaneMode());
	}

	@Test
	public void withoutTheRomServiceTtsLanguagesComeFromTheSecureSetting() throws Exception {
		// With the action unbindable the bind fails, and the listener gets error -2 twice.
		shadowOf(app).declareActionUnbindable(ROM_ACTION);
		// Entries are engine:locale pairs split by commas: e2 gives de_DE, the entry with an empty
		// engine name matches neither lookup, and e3, which has no entry, falls back to the
		// default locale.
		Settings.Secure.putString(resolver, "tts_default_locale", "e1:fr_FR,:xx,e2:de_DE");
		final GarlezaGlobalSystemSettings settings = new GarlezaGlobalSystemSettings(app, listener);

		assertEquals("de_DE", settings.TextToSpeech_Settings.getDefaultTtsLanguageForEngine("e2"));
		assertEquals(Locale.getDefault().toString(), settings.TextToSpeech_Settings.getDefaultTtsLanguageForEngine("e3"));
		// this app is the Play Store build: no ROM settings service is ever handed out
		assertNull(settings.getKeyguardSettingsService());
		assertEquals("[error -2, error -2]", events.toString());
	}

	@Test
	public void talkBackAndVirtualizationAreNeverSavedTogether() throws Exception {
		final GarlezaGlobalSystemSettings settings = connect();
		final ComponentName talkBack = new ComponentName("com.google.android.marvin.talkback",
				"com.google.android.marvin.talkback.TalkBackService");
		final ComponentName other = new ComponentName("com.example.reader", "com.example.reader.Reader");
		final ComponentName virtualization = new ComponentName("com.garleza.virtualization",
				"com.garleza.virtualization.GarlezaVirtualizationService");

		// Of TalkBack, the reader and the virtualization service, the stored list keeps the reader
		// and the virtualization service but not TalkBack, and garleza_save_accessibility_state
		// becomes 1. Once the reader and the virtualization service are both removed, the flag
		// returns to 0.
		assertTrue(settings.Accessibility_Settings.setEnabledAccessibilityServices(
				new ArrayList<ComponentName>(Arrays.asList(talkBack, other, virtualization))));
		assertEquals(Arrays.asList(other, virtualization), settings.Accessibility_Settings.getEnabledAccessibilityServices());
		assertEquals(1, Settings.System.getInt(resolver, "garleza_save_accessibility_state"));

		assertTrue(settings.Accessibility_Settings.removeEnabledAccessibilityService(other));
		assertTrue(settings.Accessibility_Settings.removeEnabledAccessibilityService(virtualization));
		assertEquals(0, Settings.System.getInt(resolver, "garleza_save_accessibility_state"));
		assertFalse(settings.Accessibility_Settings.isAccessibilityServiceEnabled(virtualization));
	}

	@Test
	public void releaseBeforeTheRomServiceConnectsUnbindsIt() throws Exception {
		// Only the binder is registered and nothing is settled, so the connection is still pending
		// when release runs.
		new RomHost().bindable(new Intent(ROM_ACTION).setPackage(app.getPackageName()));
		final List<ServiceConnection> before = new ArrayList<ServiceConnection>(shadowOf(app).getBoundServiceConnections());
		final GarlezaGlobalSystemSettings settings = new GarlezaGlobalSystemSettings(app, listener);
		// The constructor adds exactly one bound connection.
		assertEquals(before.size() + 1, shadowOf(app).getBoundServiceConnections().size());

		settings.release();

		// After release the bound list equals the one taken before construction, so the pending
		// bind was undone.
		assertEquals(before, shadowOf(app).getBoundServiceConnections());
	}

	@Test
	public void withoutTheRomServiceReleaseUnbindsTheServicesStillConnecting() throws Exception {
		shadowOf(app).declareActionUnbindable(ROM_ACTION);
		final GarlezaGlobalSystemSettings settings = new GarlezaGlobalSystemSettings(app, listener);
		// With the ROM action unbindable, the settings object has made binds of its own connection
		// type.
		assertFalse(directBinds().isEmpty());

		settings.release();

		assertEquals("[]", directBinds().toString());
	}

	/**
	 * Keeps only the settings object's own connection type, so binds made by anything else in the
	 * app do not count.
	 */
	private List<ServiceConnection> directBinds() {
		final List<ServiceConnection> binds = new ArrayList<ServiceConnection>();
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			if (connection instanceof GarlezaGlobalSystemSettings.SettingsServiceConnection) {
				binds.add(connection);
			}
		}
		return binds;
	}
}
