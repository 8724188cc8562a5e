package com.garleza.systemmanip.install;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.garleza.systemmanip.RomHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		host = new RomHost().bindable(new Intent("com.garleza.action.INSTALLER_SERVICE").setPackage(app.getPackageName()));
		installer = new InstallerManager(app, listener);
	}

	@Test
	public void clearsDataAndCacheOfInstalledAppsOnly() throws Exception {
		final File cached = new File(app.getCacheDir(), "page.html");
		cached.createNewFile();
		installer.clearUserData(app.getPackageName());
		installer.removeCacheFiles(app.getPackageName());
		installer.clearUserData("com.example.absent");
		host.settle();
		assertEquals("[cleared com.garleza.main, cache removed com.garleza.main, clear failed com.example.absent]",
				events.toString());
		assertEquals(false, cached.exists());
	}

	@Test
	public void uninstallsAnInstalledAppOnce() throws Exception {
		org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(
				new android.content.pm.PackageInfo() {{ packageName = "com.example.game"; }});
		installer.deletePackage("com.example.game", true);
		host.settle();
		installer.deletePackage("com.example.game", true);
		installer.clearUserData("com.example.game");
		host.settle();
		assertEquals("[deleted com.example.game, delete failed com.example.game, clear failed com.example.game]",
				events.toString());
	}

	@Test
	public void installsAnApkAndRefusesAFileThatIsNone() throws Exception {
		final File apk = new File("target/res.apk").getAbsoluteFile();
		final File notApk = new File(app.getCacheDir(), "broken.apk");
		java.nio.file.Files.write(notApk.toPath(), new byte[] { 1, 2, 3 });
		installer.installApk(apk.getPath());
		installer.installApk(notApk.getPath());
		host.settle();
		assertEquals("[installed " + apk.getPath() + ", error packageDescription musn't be null !]", events.toString());
	}
}
