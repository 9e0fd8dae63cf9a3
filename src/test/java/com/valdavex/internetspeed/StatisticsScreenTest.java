/*
 * Tests the statistics screen and the helpers behind it. Rows go in through
 * DataBaseHelper.updateDB as time, total, mobile and Wi-Fi bytes. The list then shows them in
 * hourly, daily or monthly buckets chosen by the spinner, with the traffic counted since the
 * stored baseline added to the newest bucket under the stored connection type. The bucket arrays
 * run oldest first, while the list puts the newest row at position 0.
 */
package com.valdavex.internetspeed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valdavex.baseview.MyListViewAdapter;
import com.valdavex.trafficdatamanager.DataBaseHelper;
import com.valdavex.trafficdatamanager.FormatHelper;
import com.valdavex.trafficdatamanager.InetStat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowTrafficStats;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The statistics screen: its traffic per bucket and its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsScreenTest {

    private static final long HOUR = 3600000;
    private static final long DAY = 24 * HOUR;
    private final Application app = RuntimeEnvironment.getApplication();

    private StatisticsActivity open() {
        return Robolectric.buildActivity(StatisticsActivity.class).setup().get();
    }

    /**
     * Returns the start of the current local hour, or of today when given DAY_OF_MONTH; any other
     * field gives the hour.
     */
    private static long startOf(int field) {
        Calendar c = Calendar.getInstance();
        if (field == Calendar.DAY_OF_MONTH) {
            c.set(Calendar.HOUR_OF_DAY, 0);
        }
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The date, mobile and Wi-Fi texts of a row of the list. */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.date)).getText() + " | " + ((TextView) row.findViewById(R.id.mobile)).getText()
                + " | " + ((TextView) row.findViewById(R.id.wifi)).getText();
    }

    @Test
    public void listsTheRecordedTrafficPerBucketWithTheLiveTrafficInTheCurrentOne() {
        DataBaseHelper db = new DataBaseHelper(app);
        // One millisecond past the hour keeps the row in the current hour; a row stamped exactly
        // on the hour belongs to the one before.
        long thisHour = startOf(Calendar.HOUR_OF_DAY) + 1;
        long today = startOf(Calendar.DAY_OF_MONTH);
        db.updateDB(thisHour, 1048576, 1048576, 0);
        // 1:00 yesterday closes an hour that is still yesterday, so it shows in week row 1.
        db.updateDB(today - DAY + HOUR, 3072, 0, 3072);
        // 5 times 1073741824 exceeds the int range, hence the long literal; ten days back is month
        // row 10 and outside the week.
        db.updateDB(today - 10 * DAY + HOUR, 5 * 1073741824L, 5 * 1073741824L, 0);
        // 2 Kb counted since the baseline, on Wi-Fi.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("previousTotal", 1000).putInt("Type", 2).commit();
        ShadowTrafficStats.setTotalRxBytes(2048);
        ShadowTrafficStats.setTotalTxBytes(1000);

        StatisticsActivity activity = open();
        Spinner spinner = (Spinner) activity.findViewById(R.id.time_spinner);
        ListView list = (ListView) activity.findViewById(R.id.statView);
        // Row 0 adds the live 2 Kb of Wi-Fi to the recorded 1 Mb of mobile in the current hour.
        assertEquals(24, list.getAdapter().getCount());
        assertEquals("now | 1 Mb | 2 Kb", row(list, 0));
        assertTrue(row(list, 1), row(list, 1).endsWith(" | 0 Kb | 0 Kb"));

        spinner.setSelection(1);
        // The selection is handled on the main looper, hence the idle; today's bucket then sums
        // the hour row and the live traffic.
        shadowOf(getMainLooper()).idle();
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("today | 1 Mb | 2 Kb", row(list, 0));
        assertTrue(row(list, 1), row(list, 1).endsWith(" | 0 Kb | 3 Kb"));

        spinner.setSelection(2);
        shadowOf(getMainLooper()).idle();
        assertEquals(30, list.getAdapter().getCount());
        assertEquals("today | 1 Mb | 2 Kb", row(list, 0));
        assertTrue(row(list, 10), row(list, 10).endsWith(" | 5 Gb | 0 Kb"));
        // The empty row 9 shows the ten-day-old row did not spill into its neighbour.
        assertTrue(row(list, 9), row(list, 9).endsWith(" | 0 Kb | 0 Kb"));
        // Fails on any leak report from Robolectric's close guard whose message mentions a cursor
        // left open.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(Log.getStackTraceString(open), open.getMessage().contains("Cursor"));
        }
    }

    @Test
    public void weekAndMonthDaysStartAtLocalMidnightAcrossADaylightSavingChange() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -3);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 20);
        // The default zone is saved here and restored in finally, so later tests keep theirs.
        TimeZone given = TimeZone.getDefault();
        // Clocks went forward an hour at 2:00 three days ago.
        TimeZone.setDefault(new SimpleTimeZone(0, "Daylight", start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0,
                (int) (2 * HOUR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, (int) (2 * HOUR)));
        try {
            // Today's local midnight is in daylight time and five days back is not. Subtracting
            // five fixed 24-hour days from it would land at 23:00, so a bucket built that way
            // would put this 23:30 row in the following day.
            Calendar lateEvening = Calendar.getInstance();
            lateEvening.setTimeInMillis(startOf(Calendar.DAY_OF_MONTH));
            lateEvening.add(Calendar.DAY_OF_MONTH, -5);
            String date = DateFormat.getDateInstance().format(lateEvening.getTime());
            lateEvening.set(Calendar.HOUR_OF_DAY, 23);
            lateEvening.set(Calendar.MINUTE, 30);
            DataBaseHelper db = new DataBaseHelper(app);
            db.updateDB(lateEvening.getTimeInMillis(), 3072, 0, 3072);

            // Arrays run oldest first: week index 1 of 7 and month index 24 of 30 are both five
            // days back.
            assertEquals(3072, db.getWeek()[1].getWifi());
            InetStat day = db.getMonth()[24];
            assertEquals(3072, day.getWifi());
            assertEquals(date, day.getDate());
        } finally {
            TimeZone.setDefault(given);
        }
    }

    @Test
    public void aRowStampedOnTheHourBelongsToTheHourThatEndsThen() {
        DataBaseHelper db = new DataBaseHelper(app);
        db.updateDB(startOf(Calendar.HOUR_OF_DAY), 7168, 7168, 0);
        // Index 23 is the current hour and 22 the one before; the row stamped at the current
        // hour's start lands in 22.
        assertEquals(0, db.get24()[23].getMobile());
        assertEquals(7168, db.get24()[22].getMobile());
    }

    @Test
    public void unitsSwitchAt1024Steps() {
        MyListViewAdapter adapter = new MyListViewAdapter(app, null);
        // The adapter shows a fraction of a Kb below 1024 where FormatHelper shows bytes. Both
        // move up a unit only at exactly 1024 times the last, so 1048575 still reads 1,024 Kb.
        assertEquals("0.5 Kb", adapter.format(512));
        assertEquals("1,024 Kb", adapter.format(1048575));
        assertEquals("1 Mb", adapter.format(1048576));
        assertEquals("1,024 Mb", adapter.format(1073741823));
        assertEquals("1 Gb", adapter.format(1073741824));
        assertEquals("1023 b", FormatHelper.formatData(1023));
        assertEquals("1 Kb", FormatHelper.formatData(1024));
        assertEquals("1,024 Kb", FormatHelper.formatData(1048575));
        assertEquals("1 Mb", FormatHelper.formatData(1048576));
        assertEquals("1,024 Mb", FormatHelper.formatData(1073741823));
        assertEquals("1 Gb", FormatHelper.formatData(1073741824));
    }

    @Test
    public void menuOnTheStatisticsScreen() throws Exception {
        StatisticsActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.screenshot);
        SpeedScreenTest.assertScreenshot(activity, "InternetSpeed");

        shadowOf(activity).clickMenuItem(R.id.rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.valdavex.internetspeed", rate.getDataString());

        shadowOf(activity).clickMenuItem(R.id.about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals(app.getString(R.string.about_text), shadowOf(about).getMessage().toString());
        assertEquals(View.GONE, about.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Hidden here as on the speed screen; this app's getProLink returns null.
        assertFalse(menu.findItem(R.id.pro).isVisible());
        activity.onOptionsItemSelected(menu.findItem(R.id.showSpeed));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The statistics screen toggles the same showSpeed preference as the speed screen, here
        // from unset to false.
        assertFalse(prefs.getBoolean("showSpeed", true));
    }
}
