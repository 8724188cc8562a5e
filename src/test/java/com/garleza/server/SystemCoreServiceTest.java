/*
 * Starts SystemCoreService directly and reads the refresh result it leaves in the parameters
 * shared preferences. When the server answers with a refusal, the current time must still be
 * recorded. When the server is stopped, zero must be recorded. Each test gets the device bindings
 * and a running server, and both the server and its URL property are cleaned up afterwards.
 */
package com.garleza.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.appspot.garleza_server.standin.GarlezaServerStandIn;
import com.garleza.server.utils.CloudEndpointUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The weekly licence refresh against the product's server stand-in, which refuses every licence. */
@RunWith(RobolectricTestRunner.class)
public class SystemCoreServiceTest {

    private GarlezaServerStandIn server;
    /**
     * The application returned by LicenceHost.device, used to open the preference file that the
     * service writes.
     */
    private Application app;

    @Before
    public void device() throws Exception {
        app = LicenceHost.device();
        server = LicenceHost.server();
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(CloudEndpointUtils.SERVER_URL_PROPERTY);
    }

    /** Runs the service as the weekly check starts it; returns what it recorded in the parameters store. */
    private long runRefresh() throws InterruptedException {
        SharedPreferences store = app.getSharedPreferences("PARAMETERS_SHARED_PREFERENCES_NAME", Context.MODE_PRIVATE);
        Intent start = new Intent(app, SystemCoreService.class);
        // onStartCommand is called by hand with no flags and start id 1, because building and
        // creating the service only runs onCreate.
        Robolectric.buildService(SystemCoreService.class, start).create().get().onStartCommand(start, 0, 1);
        assertTrue(LicenceHost.waitFor(() -> store.contains("system.core.time")));
        // Once the time key exists, the progress flag must be false; the default true makes a
        // missing flag fail as well.
        assertFalse(store.getBoolean("system.core.time.progress", true));
        // Returns -1 only if the key is gone again after the wait.
        return store.getLong("system.core.time", -1L);
    }

    @Test
    public void refusedRefreshIsRecordedAsDone() throws Exception {
        long before = System.currentTimeMillis();
        assertTrue(runRefresh() >= before);
    }

    @Test
    public void unreachableServerRecordsZeroSoTheNextStartRetries() throws Exception {
        // Stopping the server before the run leaves its URL set, so the refresh fails to connect.
        server.stop();
        assertEquals(0L, runRefresh());
    }
}
