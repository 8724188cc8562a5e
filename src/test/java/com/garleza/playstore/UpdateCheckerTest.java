/*
 * Checks that UpdateChecker binds the store's update checker service using the
 * BIND_UPDATE_CHECKER_SERVICE action and the app's own package. The IStoreUpdateChecker stub logs
 * each registerListener call in events and always reports a ROM update. The UpdateChecker listener
 * logs its callbacks to the same list, so the list's order shows whether registration came before
 * the connected callback.
 */
package com.garleza.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.garleza.store.services.IStoreUpdateChecker;
import com.garleza.store.services.IStoreUpdateCheckerListener;
import com.garleza.store.services.UpdateChecker;
import com.garleza.store.services.UpdateInfoParcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The store's update checker as the app binds it by action and its own package. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

	@Test
	public void bindsTheUpdateCheckerServiceAndSaysWhenConnected() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final List<String> events = new ArrayList<String>();
		// Only registerListener and isRomUpdateAvailable have effects the test checks; the other
		// methods do nothing or return null.
		final IStoreUpdateChecker.Stub store = new IStoreUpdateChecker.Stub() {
			public IBinder asBinder() { return this; }
			public void registerListener(IStoreUpdateCheckerListener listener) { events.add("listening"); }
			public void unregisterListener(IStoreUpdateCheckerListener listener) { }
			public void notifyAppInstalled(UpdateInfoParcelable appInstalled) { }
			public void refreshLocal(boolean forced) { }
			public void refreshRemote(boolean forceRefresh, boolean forceStoreBackup) { }
			public List<UpdateInfoParcelable> getMajorUpdates() { return null; }
			public List<UpdateInfoParcelable> getMinorUpdates() { return null; }
			public List<UpdateInfoParcelable> getNewApps() { return null; }
			public boolean isRomUpdateAvailable() { return true; }
		};
		// Robolectric answers a bind for this exact intent with the stub, so the connected event
		// appears only if UpdateChecker binds with this action and package.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.garleza.action.BIND_UPDATE_CHECKER_SERVICE").setPackage(app.getPackageName()),
				new ComponentName(app, "store"), store);
		final UpdateChecker checker = new UpdateChecker(app, new UpdateChecker.UpdateCheckerListener() {
			public void onUpdateCheckerConnected() { events.add("connected"); }
			public void onUpdateCheckerDisconnected() { events.add("disconnected"); }
			public void onUpdateCheckError(int errorCode) { events.add("error " + errorCode); }
			public void onUpdateCheckAppsChanged() { }
			public void onUpdateCheckRomChanged() { }
		});
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// This order means the listener was registered on the service before
		// onUpdateCheckerConnected fired, with no error or disconnect reported.
		assertEquals("[listening, connected]", events.toString());
		// isRomUpdateAvailable can only be true here by passing through to the stub, which proves
		// the checker calls the bound service.
		assertTrue(checker.isConnected() && checker.isRomUpdateAvailable());
	}
}
