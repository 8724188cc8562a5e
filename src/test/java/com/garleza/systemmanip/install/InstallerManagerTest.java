/*
 * Tests InstallerManager and InstallerManagerCyanogenMod through a listener that turns each
 * callback into a string in events. setUp registers the app's own installer service for the
 * INSTALLER_SERVICE action and builds a manager. One test swaps in the stub rom, which records
 * each request in asked and answers success only for GAME. host.settle runs the started services
 * and the main looper so requests and answers arrive before the assertions. The CyanogenMod
 * variant is checked by reading the intents it starts and by sending the PendingIntent it passes
 * along.
 */
package com.garleza.systemmanip.install;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.garleza.systemmanip.RomHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallerManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<String>();
	private RomHost host;
	private InstallerManager installer;

	private final InstallerManagerSimpleListener listener = new InstallerManagerSimpleListener() {
		public void onInstallFinished(String filepath) { events.add("installed " + filepath); }
		public void onInstallFailed(String filepath, ErrorInstall error) { events.add("install failed " + error); }
		public void onDeletePackageFinished(String packageName) { events.add("deleted " + packageName); }
		public void onDeletePackageFailed(String packageName) { events.add("delete failed " + packageName); }
		public void onClearUserDataFinished(String packageName) { events.add("cleared " + packageName); }
		public void onClearUserDataFailed(String packageName) { events.add("clear failed " + packageName); }
		public void onRemoveCacheFilesFinished(String packageName) { events.add("cache removed " + packageName); }
		public void onRemoveCacheFilesFailed(String packageName) { events.add("cache failed " + packageName); }
		public void onError(Throwable throwable) { events.add("error " + throwable.getMessage()); }
		public void onInstallerDestroyed() { events.add("destroyed"); }
	};

	@Before
	public void setUp() throws Exception {
		// Registered before the manager is built, so the manager's bind finds the service.
		host = new RomHost().bindable(new Intent("com.garleza.action.INSTALLER_SERVICE").setPackage(app.getPackageName()));
		installer = new InstallerManager(app, listener);
	}

	/** The ROM's installer as this test plays it: keeps what it is asked, and says yes for the game only. */
	private final List<String> asked = new ArrayList<String>();
	/**
	 * asBinder returns the stub itself. Install calls do nothing, and only clear, cache and delete
	 * are scripted.
	 */
	private final IGarlezaInstaller.Stub rom = new IGarlezaInstaller.Stub() {
		public IBinder asBinder() { return this; }
		public PackageDescription obtainPackageDescription(String path) { return null; }
		public void installPackage(PackageDescription description, IGarlezaInstallerListener to) { }
		// Each request is recorded first and then answered at once on the given listener: success
		// for GAME, failure for any other name.
		public void clearUserData(String name, IGarlezaInstallerListener to) throws RemoteException {
			asked.add("clear " + name);
			if (GAME.equals(name)) to.clearUserDataSucceed(name); else to.clearUserDataFailed(name);
		}
		public void removeCacheFiles(String name, IGarlezaInstallerListener to) throws RemoteException {
			asked.add("cache " + name);
			if (GAME.equals(name)) to.removeCacheFilesSucceed(name); else to.removeCacheFilesFailed(name);
		}
		public void deletePackage(String name, boolean data, IGarlezaInstallerListener to) throws RemoteException {
			asked.add("delete " + name + " " + data);
			if (GAME.equals(name)) to.deletePackageSucceed(name); else to.deletePackageFailed(name);
		}
	};
	private static final String GAME = "com.example.game";

	@Test
	public void sendsWhatWasAskedBeforeTheBindOnceBoundAndReportsEachAnswer() throws Exception {
		final Intent bind = new Intent("com.garleza.action.INSTALLER_SERVICE").setPackage(app.getPackageName());
		// Replaces the binder from setUp for the same intent, so the new manager below gets the
		// stub; "rom" serves only as the class name in the ComponentName.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, "rom"), rom);
		installer = new InstallerManager(app, listener);
		// All four requests are made right after construction and before settle, so the manager
		// has to keep them until the bind connects. asked shows they reach the stub in the order
		// given, and events shows one answer for each, in the same order.
		installer.clearUserData(GAME);
		installer.removeCacheFiles("com.example.absent");
		installer.deletePackage(GAME, false);
		installer.deletePackage("com.example.absent", true);
		host.settle();
		assertEquals("[clear com.example.game, cache com.example.absent, delete com.example.game false, delete com.example.absent true]",
				asked.toString());
		assertEquals("[cleared com.example.game, cache failed com.example.absent, deleted com.example.game, delete failed com.example.absent]",
				events.toString());
	}

	@Test
	public void installsAnApkAndRefusesAFileThatIsNone() throws Exception {
		// One apk file is expected at target/res.apk under the working directory; the other file
		// holds three bytes and is no apk. The first is reported installed under its absolute
		// path, while the second ends in onError with the message "packageDescription musn't be
		// null !" and not in onInstallFailed.
		final File apk = new File("target/res.apk").getAbsoluteFile();
		final File notApk = new File(app.getCacheDir(), "broken.apk");
		java.nio.file.Files.write(notApk.toPath(), new byte[] { 1, 2, 3 });
		installer.installApk(apk.getPath());
		installer.installApk(notApk.getPath());
		host.settle();
		assertEquals("[installed " + apk.getPath() + ", error packageDescription musn't be null !]", events.toString());
	}

	@Test
	public void theOlderInstallerAsksTheRomThroughThisAppsPackage() throws Exception {
		// The older installer starts a service rather than binding one. The intent it starts is
		// addressed to this app's package, and nothing is reported because nothing answers it.
		new InstallerManagerCyanogenMod(app, listener).clearUserData(GAME);
		assertEquals(app.getPackageName(), shadowOf(app).getNextStartedService().getPackage());
		assertEquals("[]", events.toString());
	}

	@Test
	public void aBroadcastOfAnotherAppDoesNotFinishTheInstallThatTheServiceAnswers() throws Exception {
		final InstallerManagerCyanogenMod cyanogen = new InstallerManagerCyanogenMod(app, listener);
		cyanogen.installApk("/sdcard/game.apk");
		// A broadcast with the finish action but without the installer's PendingIntent leaves
		// events empty.
		app.sendBroadcast(new Intent("com.garleza.action.INSTALL_APP_FINISHED"));
		ShadowLooper.idleMainLooper();
		assertEquals("[]", events.toString());
		Intent started;
		// Takes started intents until the INSTALL_APP one, whose extra holds the PendingIntent the
		// installer waits on.
		while (!"com.garleza.action.INSTALL_APP".equals((started = shadowOf(app).getNextStartedService()).getAction())) { }
		((PendingIntent) started.getParcelableExtra("com.garleza.extra.PENDING_INTENT")).send();
		ShadowLooper.idleMainLooper();
		assertEquals("[installed /sdcard/game.apk]", events.toString());
	}
}
