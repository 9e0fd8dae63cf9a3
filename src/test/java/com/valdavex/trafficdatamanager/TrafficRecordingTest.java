/*
 * Sends the same broadcasts Android would and checks what the receivers and WriteToDbService leave
 * behind: the default preference keys, recorded service starts, the alarm and the rows of the
 * inetInfo table. Receivers only ask for WriteToDbService, so each test runs the recorded start by
 * hand. The Before method leaves 4000 bytes since the baseline, so every written row shows 4000
 * unless a test moves the baseline; Type 1 books them to mobile, 2 to Wi-Fi and 0 to neither.
 */
package com.valdavex.trafficdatamanager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.valdavex.internetspeed.SpeedMeterService;
import com.valdavex.trafficdatamanager.receivers.AlarmStarter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The receivers and WriteToDbService as Android delivers their broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class TrafficRecordingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void counters() {
        // 5000 bytes counted so far, 1000 of them before the stored baseline.
        ShadowTrafficStats.setTotalRxBytes(3000);
        ShadowTrafficStats.setTotalTxBytes(2000);
        prefs.edit().putLong("previousTotal", 1000).commit();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Broadcasts are delivered on the main looper; idling runs the receivers before any check.
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the WriteToDbService start that a receiver asked for, as Android would. */
    private Intent runStartedWriteService() {
        // Robolectric records service starts without running them; the class check keeps the test
        // from running some other service's start.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WriteToDbService.class.getName(), service.getComponent().getClassName());
        // Building the service from the recorded intent keeps its extras, and handleIntent does
        // the work at once on the test thread.
        Robolectric.buildIntentService(WriteToDbService.class, service).create().handleIntent();
        return service;
    }

    /** Each row as {date, total, mobile, wifi}. */
    private List<long[]> rows() {
        List<long[]> rows = new ArrayList<long[]>();
        // Reads the table directly, bypassing the bucket queries, so the stored date is the exact
        // stamp.
        Cursor cursor = new DataBaseHelper(app).getReadableDatabase().rawQuery("select date, total, mobile, wifi from inetInfo", null);
        while (cursor.moveToNext()) {
            rows.add(new long[] {cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3)});
        }
        cursor.close();
        return rows;
    }

    private void assertRow(long total, long mobile, long wifi, long[] row) {
        assertEquals(total, row[1]);
        assertEquals(mobile, row[2]);
        assertEquals(wifi, row[3]);
    }

    private void connect(NetworkInfo network) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    private static NetworkInfo wifi() {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void hourlyAlarmWritesARoundedRowOfTheBytesSinceTheBaseline() throws Exception {
        prefs.edit().putInt("Type", 1).commit();
        AlarmStarter.setAlarm(app);
        // Sending the alarm's PendingIntent by hand delivers the broadcast that leads to a service
        // start with roundTime set.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        shadowOf(getMainLooper()).idle();

        assertTrue(runStartedWriteService().getBooleanExtra("roundTime", false));
        List<long[]> rows = rows();
        assertEquals(1, rows.size());
        assertRow(4000, 4000, 0, rows.get(0));
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(rows.get(0)[0]);
        assertEquals(0, time.get(Calendar.MINUTE) + time.get(Calendar.SECOND) + time.get(Calendar.MILLISECOND));
        // Rounding may go either way, so the stamp only has to be within half an hour of now.
        assertTrue(Math.abs(rows.get(0)[0] - System.currentTimeMillis()) <= 30 * 60 * 1000);
        // The baseline moves to the current 5000, so the next row counts only newer bytes.
        assertEquals(5000, prefs.getLong("previousTotal", 0));
    }

    @Test
    public void connectivityChangeStoresTheTypeAndRecordsThePreviousOne() {
        prefs.edit().putInt("Type", 1).commit();
        connect(wifi());
        assertEquals(2, prefs.getInt("Type", 0));
        // The bytes since the baseline are booked to the type that carried them, passed as
        // PreviousType 1, so they go to mobile even though Wi-Fi is now stored.
        assertEquals(1, runStartedWriteService().getIntExtra("PreviousType", -1));
        assertRow(4000, 4000, 0, rows().get(0));

        // Within 5 s of a boot only the baseline moves.
        prefs.edit().putLong("time", System.currentTimeMillis()).putLong("previousTotal", 1000).commit();
        connect(null);
        assertEquals(0, prefs.getInt("Type", -1));
        assertNull(shadowOf(app).getNextStartedService());
        // No row is written, yet the baseline still moves to the current counters.
        assertEquals(5000, prefs.getLong("previousTotal", 0));
    }

    @Test
    public void bootSetsTheBaselineClearsShutdownSetsTheAlarmAndStartsTheMeter() {
        prefs.edit().putBoolean("isShutdown", true).commit();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(5000, prefs.getLong("previousTotal", 0));
        assertFalse(prefs.getBoolean("isShutdown", true));
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertEquals(SpeedMeterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        prefs.edit().putBoolean("showSpeed", false).commit();
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        // With showSpeed false the boot is still handled, but the meter is not started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void shutdownWritesTheLastRowAndLaterChangesWaitForTheBoot() {
        prefs.edit().putInt("Type", 2).commit();
        // The shutdown receiver writes the row itself; no service start is run before the rows are
        // read.
        broadcast(Intent.ACTION_SHUTDOWN);
        assertRow(4000, 0, 4000, rows().get(0));
        assertTrue(prefs.getBoolean("isShutdown", false));

        connect(wifi());
        // While isShutdown is set, a connection change starts nothing, stores Type 0 rather than
        // Wi-Fi and adds no row.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, prefs.getInt("Type", -1));
        assertEquals(1, rows().size());
    }

    @Test
    public void packageReplacedStartsTheMeter() {
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertEquals(SpeedMeterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void countersBelowTheBaselineCountFromZeroAndTypeZeroCountsOnlyTowardTheTotal() {
        prefs.edit().putLong("previousTotal", 9000).putInt("Type", 0).commit();
        Robolectric.buildIntentService(WriteToDbService.class, new Intent(app, WriteToDbService.class)).create().handleIntent();
        // A baseline of 9000 above the 5000 counted is treated as counters starting over, so the
        // whole 5000 counts; Type 0 puts it in the total only.
        assertRow(5000, 0, 0, rows().get(0));
    }
}
