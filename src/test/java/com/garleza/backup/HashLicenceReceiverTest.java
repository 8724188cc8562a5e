/*
 * Tests whether HashLicenceReceiver.saveHashAll keeps a licence hash backup in the
 * "app_shared_parameter" preferences. A test sets UtilityBox's cached Play Store flag by
 * reflection and reads the stored value after the main looper has run. After each test the flag is
 * reset to null.
 */
package com.garleza.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.garleza.utilities.UtilityBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The licence hash backup shared between the suite's apps (manifest receiver). */
@RunWith(RobolectricTestRunner.class)
public class HashLicenceReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String backup() {
        // Null when no backup was written.
        return app.getSharedPreferences("app_shared_parameter", Context.MODE_PRIVATE).getString("hash_backup", null);
    }

    /** The build variant: null lets UtilityBox decide from the package. */
    private static void playstoreBuild(Boolean value) throws Exception {
        // The field is static, so set(null, value) changes it for the whole class.
        Field cache = UtilityBox.class.getDeclaredField("clariaZoomPlayStoreCache");
        cache.setAccessible(true);
        cache.set(null, value);
    }

    @After
    public void reset() throws Exception {
        // The cache is static, so a value left here would carry into the next test.
        playstoreBuild(null);
    }

    @Test
    public void playstoreBuildKeepsNoBackup() {
        HashLicenceReceiver.saveHashAll(app, "SIGNED-HASH");
        // Runs the main looper's pending tasks, so any save posted there is done before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(backup());
    }

    @Test
    public void otherBuildsKeepTheHashTheLicenceManagerSends() throws Exception {
        playstoreBuild(false);
        HashLicenceReceiver.saveHashAll(app, "SIGNED-HASH");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SIGNED-HASH", backup());
    }
}
