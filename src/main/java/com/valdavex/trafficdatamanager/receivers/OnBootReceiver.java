/*
 * Records the network byte counters at boot and re-arms the hourly measurement alarm. The combined
 * received and transmitted byte count becomes the new "previousTotal" baseline in default shared
 * preferences, and "isShutdown" and "time" are updated there too. These keys are shared with the
 * connectivity and shutdown receivers.
 */
package com.valdavex.trafficdatamanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valdavex.trafficdatamanager.FormatHelper;

public class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("traffic", "*** boot start ***");

            long prevTotalTraffic;
            // TrafficStats totals count from device boot, so this sum is the fresh starting point;
            // the stored pre-shutdown total is only logged.
            long currentTotalTraffic = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
            int PreviousType;
            SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(context);

// Get last connectivity type
            PreviousType = myPref.getInt("Type", 0);
            Log.i("traffic","connectivity info: current type - " + PreviousType);

            prevTotalTraffic = myPref.getLong("previousTotal", 0);
            Log.i("traffic", "connectivity info: prev total - " + FormatHelper.formatData(prevTotalTraffic) + " current total - " + FormatHelper.formatData(currentTotalTraffic));

            // Clearing isShutdown lets the connectivity receiver work again, and time gives it the
            // boot moment for its 5 second check.
            myPref.edit().putLong("previousTotal", currentTotalTraffic).putBoolean("isShutdown", false).putLong("time", System.currentTimeMillis()).commit();


            AlarmStarter.setAlarm(context);

        Log.i("traffic", "*** boot end ***");
        Log.i("traffic", "-");
    }
}
