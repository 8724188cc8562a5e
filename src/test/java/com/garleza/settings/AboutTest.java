/*
 * Walks the settings About screens through SettingsApp: the info list and licence entry, the
 * hidden SOS menu that clears log caches and sends an error report, and the error path when no
 * server answers. The report test runs a JDK HttpServer on a free loopback port and points the app
 * at it with the garleza.server.url property. The server keeps the body posted to /upload. The
 * after-method clears the property and stops the server if one was started.
 */
package com.garleza.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.garleza.display.keyboard.FragmentKeyboard.KeyboardEventEnum;
import com.garleza.display.screen.FragmentScreen;
import com.garleza.settings.about.FragmentAbout;
import com.garleza.settings.about.FragmentInputLogDescription;
import com.garleza.settings.about.FragmentLogsSender;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	private HttpServer server;
	/**
	 * Body of the last /upload request, empty until one arrives; the report test polls on this
	 * field.
	 */
	private String uploaded = "";

	@After
	public void stop() {
		// Cleared after every test, since only the report test sets it and a leftover URL would
		// point later tests at a stopped server.
		System.clearProperty("garleza.server.url");
		if (server != null) {
			server.stop(0);
		}
	}

	/** The about list shows the phone; without a licence it offers to enter one, on the licence screen. */
	@Test
	public void aboutInfosAndLicenceEntry() {
		GarlezaParametersActivity activity = SettingsApp.start();
		FragmentScreen about = SettingsApp.tap(activity, "setting_home_about");
		assertTrue(about instanceof FragmentAbout);
		assertEquals(" " + Build.MODEL, SettingsApp.extra(activity, "settings_about_infos_1"));
		FragmentScreen licence = SettingsApp.tap(activity, "settings_about_insert_license");
		// The licence entry screen is identified only by its package, the one that holds the
		// licence classes.
		assertEquals("com.garleza.server", licence.getClass().getPackage().getName());
	}

	private void answer(String path, String body) {
		// Each context reads the whole request body, keeps it when the path is /upload, and
		// replies 200 with the given body.
		server.createContext(path, exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream read = new ByteArrayOutputStream();
			in.transferTo(read);
			if (path.equals("/upload")) {
				uploaded = read.toString("UTF-8");
			}
			exchange.sendResponseHeaders(200, body.length());
			OutputStream out = exchange.getResponseBody();
			out.write(body.getBytes("UTF-8"));
			out.close();
		});
	}

	/** The SOS menu clears the log caches and sends an error report with its description to the server. */
	@Test
	public void sosClearsLogsAndSendsReport() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from getAddress to build
		// the base URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		answer("/session", "session-1");
		// The logs_retriever reply is the upload URL on this same server, so the test expects the
		// report to be posted back here.
		answer("/logs_retriever", base + "upload");
		answer("/upload", "");
		server.start();
		System.setProperty("garleza.server.url", base);

		GarlezaParametersActivity activity = SettingsApp.start();
		// This device ID is one of the two strings the uploaded report must contain.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		SettingsApp.tap(activity, "setting_home_about");
		// infos_9 opens the hidden SOS menu that holds the cache-clearing and report rows.
		SettingsApp.tap(activity, "settings_about_infos_9");
		SettingsApp.tap(activity, "settings_about_hidden_delete_logs_cache");
		assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "com.garleza.action.CLEAR_DATA_LOGS".equals(i.getAction())));

		SettingsApp.tap(activity, "settings_about_infos_3_send_error_report").handleKeyEvent(KeyboardEventEnum.YES);
		SettingsApp.settle();
		FragmentInputLogDescription description = (FragmentInputLogDescription) SettingsApp.screen(activity);
		description.setTextContent("Screen stays black");
		SettingsApp.settle();
		description.handleKeyEvent(KeyboardEventEnum.YES);
		SettingsApp.settle();
		SettingsApp.tap(activity, "send_error_report_garleza_apps_only");
		// The upload runs in the background, so settle is repeated up to 100 times until a body
		// arrives.
		for (int i = 0; i < 100 && uploaded.isEmpty(); i++) {
			SettingsApp.settle();
		}
		assertTrue(uploaded.contains("356938035643809"));
		assertTrue(uploaded.contains("Screen stays black"));
	}

	/** Without a reachable server the report ends in a connection error; YES then leaves the error screen. */
	@Test
	public void yesLeavesTheConnectionError() {
		GarlezaParametersActivity activity = SettingsApp.start();
		SettingsApp.tap(activity, "setting_home_about");
		SettingsApp.tap(activity, "settings_about_infos_9");
		SettingsApp.tap(activity, "settings_about_infos_3_send_error_report").handleKeyEvent(KeyboardEventEnum.YES);
		SettingsApp.settle();
		SettingsApp.screen(activity).handleKeyEvent(KeyboardEventEnum.YES);
		SettingsApp.settle();
		SettingsApp.tap(activity, "send_error_report_garleza_apps_only");
		// Each YES moves past the current error or step of the sender; the loop stops as soon as
		// the sender screen is left, or after 50 rounds.
		for (int i = 0; i < 50 && SettingsApp.screen(activity) instanceof FragmentLogsSender; i++) {
			SettingsApp.screen(activity).handleKeyEvent(KeyboardEventEnum.YES);
			SettingsApp.settle();
		}
		assertFalse(SettingsApp.screen(activity) instanceof FragmentLogsSender);
	}
}
