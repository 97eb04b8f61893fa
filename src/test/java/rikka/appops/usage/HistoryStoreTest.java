/*
 * Drives the remote service's op history store from both ends: a ServerStandIn plays the
 * privileged server, and the tests report op use through it as the system's op service would. They
 * then read the stored rows back with AppOpsConnector.INSTANCE.queryRange over everything up to
 * now. setUp and tearDown set and clear the static preferences, connector and remote service, so
 * each test connects afresh. written() must follow each report, because it moves the shadow clock
 * and waits for the rows.
 */
package rikka.appops.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import moe.shizuku.server.ServerStandIn;
import rikka.appops.AppOpsConnector;
import rikka.appops.AppOpsRemoteHolder;
import rikka.appops.HistoricalOp;
import rikka.appops.OsSupport;
import rikka.appops.Prefs;

/**
 * The remote service's op history store, started as the app starts the remote service: what the
 * system's op service reports is written a second later, and read back by the remote service.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryStoreTest {

    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Prefs.store = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        server = new ServerStandIn(app, 13);
        OsSupport.onBinderReceived(server, 0, 13);
        // Reset before ensureConnected, the same static that tearDown clears, so no connector from
        // an earlier test is left in place when this one connects.
        AppOpsConnector.INSTANCE = null;
        AppOpsConnector.ensureConnected();
    }

    @After
    public void tearDown() {
        AppOpsConnector.INSTANCE = null;
        AppOpsRemoteHolder.service = null;
    }

    /**
     * Moves the shadow clock on a second so pending writes fall due, then queries up to 250 times,
     * 20 ms apart (about five seconds), stopping once at least count rows are back. The final
     * assertEquals also fails on more rows than expected, so written(0) proves nothing is stored
     * yet.
     */
    private static List<HistoricalOp> written(int count) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        List<HistoricalOp> rows = null;
        for (int i = 0; i < 250; i++) {
            rows = AppOpsConnector.INSTANCE.queryRange(0, System.currentTimeMillis() + 1).items;
            if (rows.size() >= count) {
                break;
            }
            Thread.sleep(20);
        }
        assertEquals(count, rows.size());
        return rows;
    }

    @Test
    public void anActiveUseIsWrittenWhenItEndsTimedFromItsLatestStart() throws Exception {
        server.opActiveChanged(AppOpsManager.OP_FINE_LOCATION, 10102, "com.example.maps", true);
        // Real time passes between the two starts, and the row written at the end must not include
        // it.
        Thread.sleep(600);
        // A second start without an end starts the time again.
        server.opActiveChanged(AppOpsManager.OP_FINE_LOCATION, 10102, "com.example.maps", true);
        assertEquals(0, written(0).size());
        server.opActiveChanged(AppOpsManager.OP_FINE_LOCATION, 10102, "com.example.maps", false);

        HistoricalOp use = written(1).get(0);
        assertEquals("com.example.maps", use.packageName);
        assertEquals(AppOpsManager.opToName(AppOpsManager.OP_FINE_LOCATION), use.op);
        assertEquals("allow", use.mode);
        // Under 600 ms shows the duration ran from the second start, not the first; on failure the
        // message prints the measured value.
        assertTrue(String.valueOf(use.duration), use.duration < 600);
    }

    @Test
    public void opsNotedJustBeforeTheOutdatedRecordsAreDeletedAreStillWritten() throws Exception {
        // The clean-up runs ten seconds after the store starts watching; this use comes half a
        // second before it and is written half a second after it.
        ShadowSystemClock.advanceBy(Duration.ofMillis(9500));
        server.opNoted(AppOpsManager.OP_CAMERA, 10101, "com.example.camera", AppOpsManager.MODE_IGNORED);
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        // MODE_IGNORED is stored as the string ignore, as MODE_ALLOWED is stored as allow in the
        // first test.
        assertEquals("ignore", written(1).get(0).mode);
    }

    @Test
    public void deferredWithoutPurchaseTheHistoryHidesItsOps() throws Exception {
        Bundle state = new Bundle();
        // The keys a9 and a8 are sent as they stand; with this state the written row keeps its
        // package name but its op is null.
        state.putIntArray("a9", new int[0]);
        state.putBoolean("a8", true);
        AppOpsConnector.INSTANCE.sendBundle(state);
        server.opNoted(AppOpsManager.OP_CAMERA, 10101, "com.example.camera", AppOpsManager.MODE_ALLOWED);

        HistoricalOp use = written(1).get(0);
        assertEquals("com.example.camera", use.packageName);
        assertNull(use.op);
    }
}
