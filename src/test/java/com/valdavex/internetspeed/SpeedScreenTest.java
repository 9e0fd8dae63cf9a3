/*
 * Robolectric tests for the speed screen and SpeedMeterService. Every test starts from fixed
 * traffic counters. Readings are driven by trafficDuringOneReading and nextReading, which mix real
 * sleeps with steps of the main looper's clock and wait for the shown value to change. Results are
 * read back from views, default shared preferences, the shadow alarm manager and the shadows'
 * records of started services, activities, toasts and dialogs; the rate test also writes
 * AppRater's own preferences file directly.
 */
package com.valdavex.internetspeed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Supplier;

/** The live speed screen, its menu, the status-bar service and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeedScreenTest {

    /**
     * Robolectric gives each test a fresh application, so its preferences and recorded starts do
     * not carry over between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Total 2000 bytes with 400 on mobile; the baselines checked later are these numbers, with
     * Wi-Fi as 2000 minus 400, or 1600.
     */
    @Before
    public void counters() {
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(1000);
        ShadowTrafficStats.setMobileRxBytes(300);
        ShadowTrafficStats.setMobileTxBytes(100);
    }

    /**
     * Setup runs the activity through create, start, resume and visible; each call also counts as
     * one launch for the rate prompt.
     */
    private MyActivity open() {
        return Robolectric.buildActivity(MyActivity.class).setup().get();
    }

    /**
     * The speed meter reads the counters at once, then again after a second of Robolectric's
     * clock, and divides by the real time between: moves both counters by bytesEachWay in between.
     */
    private static void trafficDuringOneReading(int bytesEachWay, Supplier<Object> shown) throws InterruptedException {
        // The first reading ends the cycle that began while the screen or service was created;
        // the next one begins at once.
        nextReading(shown);
        // The counters move 100 ms into the cycle, so the change falls well inside it rather than
        // at an edge where it could land in the wrong reading.
        Thread.sleep(100);
        ShadowTrafficStats.setTotalRxBytes(1000 + bytesEachWay);
        ShadowTrafficStats.setTotalTxBytes(1000 + bytesEachWay);
        // 100 ms plus 900 ms keeps the real time between the two readings at about one second.
        Thread.sleep(900);
        nextReading(shown);
    }

    /**
     * Steps the looper's clock a second, then idles in 20 ms real-time steps until the supplier
     * returns a different object. It gives up after 100 tries, about 2 s, so a stopped meter ends
     * the wait instead of hanging. The check is by reference, so a new object with equal text
     * still counts as a change.
     */
    private static void nextReading(Supplier<Object> shown) throws InterruptedException {
        Object before = shown.get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int wait = 0; wait < 100 && shown.get() == before; wait++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void showsTheReadingAndGraphsItStoresTheBaselineAndSetsTheAlarm() throws Exception {
        ActivityController<MyActivity> screen = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity activity = screen.get();
        final TextView number = (TextView) activity.findViewById(R.id.volumelevel);
        // 16384 bytes each way is 32768 bytes in all.
        trafficDuringOneReading(16384, () -> number.getText());

        assertEquals("Kb/s", ((TextView) activity.findViewById(R.id.db)).getText().toString());
        int kbs = Integer.parseInt(number.getText().toString());
        assertAboutAQuarterMbPerSecond(kbs);
        GraphView.GraphViewData[] points = graphPoints(activity);
        assertEquals(100, points.length);
        // The graph holds 100 points and its newest, at index 99, is the shown reading within
        // rounding.
        assertEquals(kbs, points[99].valueY, 0.5);
        assertNotEquals(android.graphics.Typeface.DEFAULT, number.getTypeface());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The baselines match the counters from the Before method, not the moved ones, so they are
        // stored when the screen is created.
        assertEquals(2000, prefs.getLong("previousTotal", 0));
        assertEquals(400, prefs.getLong("previousMobile", 0));
        assertEquals(1600, prefs.getLong("previousWiFi", 0));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(3600000, alarm.interval);
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(alarm.triggerAtTime);
        // None of the three fields is negative, so the sum is 0 only when the first trigger falls
        // exactly on an hour.
        assertEquals(0, first.get(Calendar.MINUTE) + first.get(Calendar.SECOND) + first.get(Calendar.MILLISECOND));

        screen.pause().stop().destroy();
        CharSequence last = number.getText();
        // nextReading runs to its 100-try limit here, and the text must still be the very same
        // object.
        nextReading(() -> number.getText());
        assertSame("no reading after the screen is destroyed", last, number.getText());
    }

    /** 32768 bytes in a little over a second: 0.25 Mb/s is 256 Kb/s. */
    private static void assertAboutAQuarterMbPerSecond(int kbs) {
        // The sleeps make the interval at least one second, so the reading can pass 256 by no more
        // than rounding; 150 lets the interval stretch to about 1.7 s on a slow machine.
        assertTrue("reading " + kbs, kbs >= 150 && kbs <= 260);
    }

    private static GraphView.GraphViewData[] graphPoints(MyActivity activity) throws Exception {
        // speedSeries is private in the base MyActivity and getValues is private on its class, so
        // both are reached by reflection and renaming either breaks this helper.
        Field series = com.valdavex.baseview.MyActivity.class.getDeclaredField("speedSeries");
        series.setAccessible(true);
        Object graph = series.get(activity);
        Method values = graph.getClass().getDeclaredMethod("getValues");
        values.setAccessible(true);
        return (GraphView.GraphViewData[]) values.invoke(graph);
    }

    @Test
    public void switcherTextFollowsConnectivityChanges() {
        MyActivity activity = open();
        TextSwitcher switcher = (TextSwitcher) activity.findViewById(R.id.switcher);
        assertTrue(texts(switcher).contains(app.getString(R.string.twenty)));

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        connect(wifi);
        assertTrue(texts(switcher).contains(app.getString(R.string.ten)));
        ((TextView) switcher.getChildAt(0)).setText("");
        ((TextView) switcher.getChildAt(1)).setText("");
        // Both views are blanked first, so texts that stay blank after a second Wi-Fi broadcast
        // show that the screen ignores an unchanged connection.
        connect(wifi);
        assertEquals("the same state sets no text", Arrays.asList("", ""), texts(switcher));

        // A null active network means no connection at all.
        connect(null);
        assertTrue(texts(switcher).contains(app.getString(R.string.zero)));
    }

    /** The texts of the switcher's two views: Robolectric's shadow does not track which one shows. */
    private static List<String> texts(TextSwitcher switcher) {
        return Arrays.asList(((TextView) switcher.getChildAt(0)).getText().toString(), ((TextView) switcher.getChildAt(1)).getText().toString());
    }

    private void connect(NetworkInfo network) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so idling runs the receiver before the
        // texts are read.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void screenshotWritesAJpegAndToasts() throws IOException {
        MyActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.screenshot);
        assertScreenshot(activity, "InternetSpeed");
    }

    /**
     * Shared with StatisticsScreenTest. It expects exactly one file in the folder, with a name
     * ending in IMG.jpg and a JPEG width equal to the mainlinear view's, and the screenshot toast
     * as the latest toast.
     */
    static void assertScreenshot(android.app.Activity activity, String folder) throws IOException {
        File[] files = new File(Environment.getExternalStorageDirectory(), folder).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith("IMG.jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, which fills outMimeType and outWidth without building the
        // bitmap.
        options.inJustDecodeBounds = true;
        byte[] jpeg = Files.readAllBytes(files[0].toPath());
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(activity.findViewById(R.id.mainlinear).getWidth(), options.outWidth);
        assertEquals(activity.getString(R.string.toast_screenshot), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateOpensTheStoreLink() {
        MyActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.rate);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.valdavex.internetspeed", intent.getDataString());
    }

    @Test
    public void aboutShowsTheDialog() {
        MyActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.about);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.about_text), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void showSpeedItemStopsAndStartsTheService() {
        MyActivity activity = open();
        // Opening the screen already started the meter, with showSpeed not yet stored.
        assertEquals(SpeedMeterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.showSpeed).isChecked());
        assertTrue(!menu.findItem(R.id.pro).isVisible());

        activity.onOptionsItemSelected(menu.findItem(R.id.showSpeed));
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("showSpeed", true));
        assertEquals(SpeedMeterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The started-service record was consumed above, so null means the toggle started nothing.
        assertNull(shadowOf(app).getNextStartedService());

        activity.onOptionsItemSelected(menu.findItem(R.id.showSpeed));
        assertEquals(SpeedMeterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serviceShowsTheReadingInAForegroundNotification() throws Exception {
        // create alone runs onCreate, which already puts the service in the foreground with id
        // 19868 and a reading of 0 Kb/s.
        ServiceController<SpeedMeterService> running = Robolectric.buildService(SpeedMeterService.class).create();
        SpeedMeterService service = running.get();
        assertEquals(19868, shadowOf(service).getLastForegroundNotificationId());
        android.app.Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.status_bar, "0 Kb/s"), notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
        assertEquals(MyActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        trafficDuringOneReading(16384, () -> shadowOf(service).getLastForegroundNotification());
        String text = shadowOf(service).getLastForegroundNotification().extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString();
        // Removing every non-digit leaves just the number for the range check.
        assertTrue(text, text.matches("Speed: \\d+ Kb/s"));
        assertAboutAQuarterMbPerSecond(Integer.parseInt(text.replaceAll("\\D", "")));

        running.destroy();
        android.app.Notification last = shadowOf(service).getLastForegroundNotification();
        nextReading(() -> shadowOf(service).getLastForegroundNotification());
        assertSame("no reading after the service is destroyed", last, shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void ratePromptAfterEnoughDaysAndLaunches() {
        // Four launches are not enough; the fifth reaches the count but fails on days, since the
        // first launch was just now.
        for (int launch = 1; launch <= 4; launch++) {
            open();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        SharedPreferences rater = app.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        open();
        assertNull("not before the days have passed", ShadowAlertDialog.getLatestAlertDialog());
        // Moving the first launch back 4 days, 345,600,000 ms, meets the days threshold without
        // waiting.
        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();

        MyActivity sixth = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(sixth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The prompt links to the package given to AppRater, which differs from the menu's rate
        // link.
        assertEquals("market://details?id=com.valdavex.ism_app", intent.getDataString());

        // Clearing the latest dialog makes the null below mean the seventh launch showed none,
        // since the rate button set the stop flag.
        ShadowAlertDialog.reset();
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
