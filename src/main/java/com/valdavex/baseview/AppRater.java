/*
 * Decides on each launch whether to ask for a store rating, keeping a launch count, the first
 * launch's time and a stop flag in a private preferences file apart from the default one.
 * app_launched is meant to run once per launch: it bumps and stores the counters, then calls
 * showRateDialog when both thresholds are met. The rate and never buttons set the stop flag, after
 * which app_launched returns at once without counting; the later button changes nothing, so the
 * prompt returns on the next launch.
 */
package com.valdavex.baseview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days. It keeps
 * its own state in a preferences file of its own.
 */
public class AppRater {

    private static final String PREFS_NAME = "apprater";

    private String appTitle;
    private String appPackage;
    private int daysUntilPrompt;
    private int launchesUntilPrompt;
    private Context context;

    public AppRater(String appTitle, String appPackage, int daysUntilPrompt, int launchesUntilPrompt, Context context) {
        this.appTitle = appTitle;
        this.appPackage = appPackage;
        this.daysUntilPrompt = daysUntilPrompt;
        this.launchesUntilPrompt = launchesUntilPrompt;
        this.context = context;
    }

    /**
     * Counts this launch and stores the first launch's date. Once both thresholds are reached it
     * shows the rate dialog, unless the user has rated or declined before.
     */
    public void app_launched() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        // The count includes this call: with launchesUntilPrompt 5, the fifth launch is the first
        // that can prompt.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // 0 means nothing is stored yet, so only the first call sets the date and later calls keep
        // it.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", firstLaunch).commit();

        // Both conditions must hold; DAY_IN_MILLIS is a long, so with daysUntilPrompt 3 the
        // product, 259,200,000 ms, is computed in long arithmetic.
        if (launchCount >= launchesUntilPrompt
                && System.currentTimeMillis() >= firstLaunch + daysUntilPrompt * DateUtils.DAY_IN_MILLIS) {
            showRateDialog(prefs);
        }
    }

    private void showRateDialog(final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle(appTitle)
                .setMessage(context.getString(R.string.rate_message, appTitle))
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // No preference changes here, so every later launch past both thresholds
                        // shows the dialog again.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                    }
                })
                .show();
    }
}
