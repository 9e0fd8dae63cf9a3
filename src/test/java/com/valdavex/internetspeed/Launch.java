/*
 * Renders a screen for inspection rather than asserting anything. It picks MyActivity or
 * StatisticsActivity from the screen property and brings it up. It then advances both real time
 * and the main looper's clock so readings happen. Finally it walks the view tree to print the
 * visible texts and draws the window into a PNG.
 */
package com.valdavex.internetspeed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: opens the launcher activity as Android would, lets the speed meter take its first
 * readings, prints the texts on screen and draws the window into a PNG under target/.
 * Run with mvn -q test -Dtest=Launch, and -Dscreen=statistics for the statistics screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        boolean statistics = "statistics".equals(System.getProperty("screen"));
        Class<? extends Activity> screen = statistics ? StatisticsActivity.class : MyActivity.class;
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Each pass sleeps a real second and then moves Robolectric's clock a second, because the
        // meter schedules its readings on the looper but measures speed over real time; three
        // passes give three readings.
        for (int second = 0; second < 3; second++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Thread.sleep(100);
        // Runs whatever the last reading posted, so the printed texts and the picture include it.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File picture = new File("target", (statistics ? "statistics" : "speed") + "-screen.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + picture.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so the hidden view of a
        // switcher is not printed.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int k = 0; k < group.getChildCount(); k++) {
                printTexts(group.getChildAt(k));
            }
        }
    }
}
