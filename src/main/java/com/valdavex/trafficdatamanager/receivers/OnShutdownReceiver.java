/*
 * At shutdown, measures the bytes moved since the stored baseline and saves them through
 * DataBaseHelper, split by the last stored network type. It then resets the shared preferences. It
 * sets isShutdown so that the connectivity receiver ignores changes until the next boot clears the
 * flag.
 */
package com.valdavex.trafficdatamanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valdavex.trafficdatamanager.DataBaseHelper;
import com.valdavex.trafficdatamanager.FormatHelper;

public class OnShutdownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("traffic", "*** shutdown start ***");

            SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(context);



            long prevTotalTraffic = myPref.getLong("previousTotal", 0);
            int PreviousType = myPref.getInt("Type", 0);
            long currentTotalTraffic = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
            long dT = 0, dMobile = 0, dWiFi = 0;

            dT = currentTotalTraffic - prevTotalTraffic;
            // If the counter is below the baseline, the whole current count is used. For example,
            // a baseline of 5000 and a current count of 3000 give dT = -2000, which is replaced by
            // 3000.
            if (dT < 0) {
                dT = currentTotalTraffic;
            }

            // Type 0 (no connection) leaves both parts at zero while dT still counts toward the
            // total.
            if (PreviousType == 1) dMobile = dT;
            if (PreviousType == 2) dWiFi = dT;

            DataBaseHelper db = new DataBaseHelper (context);
            db.updateDB(System.currentTimeMillis(), dT, dMobile, dWiFi);

            Log.i("traffic","connectivity info: current type - " + PreviousType);
            Log.i("traffic", "connectivity info: prev total - " + FormatHelper.formatData(prevTotalTraffic) + " current total - " + FormatHelper.formatData(currentTotalTraffic));
            Log.i ("traffic", "saving to DB:");
            Log.i("traffic",  "total - " + FormatHelper.formatData(dT) );
            Log.i("traffic",  "mobile - " + FormatHelper.formatData(dMobile) );
            Log.i("traffic",  "wifi - " + FormatHelper.formatData(dWiFi) );

            // Zeroing the baseline and type, and setting isShutdown, must come after the database
            // write that uses the old values.
            myPref.edit().putLong("previousTotal", 0).putInt("Type", 0).putBoolean("isShutdown", true).commit();

        Log.i("traffic", "*** shutdown end ***");
        Log.i("traffic", "-");
    }
}
