/*
 * Reacts to connectivity changes by recording the new network type and, outside a short window
 * after boot, handing measurement to WriteToDbService. It encodes the type as 0 for none, 1 for
 * mobile and 2 for wifi, stores it under "Type" in shared preferences, and passes the old type to
 * the service as an extra. It does nothing while the shutdown receiver's isShutdown flag is set.
 */
package com.valdavex.trafficdatamanager.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.valdavex.trafficdatamanager.FormatHelper;
import com.valdavex.trafficdatamanager.WriteToDbService;

public class OnConnectivityChangeReceiver extends WakefulBroadcastReceiver {

    private ConnectivityManager conMgr;
    private NetworkInfo activeNetwork;
    private int currentState = -1;


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("traffic", "*** connectivity change start ***");

        // CurrentType stays 0 when there is no connection, and also when the connected network is
        // neither wifi nor mobile.
        int PreviousType, CurrentType = 0;
        SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(context);

// Get last connectivity type and update to the current
        PreviousType = myPref.getInt("Type", 0);
       // After shutdown has saved its totals, later changes are ignored until the boot receiver
       // clears this flag.
       if (!myPref.getBoolean("isShutdown", false)) {
            Log.i("traffic", "isShutdown = false");
            conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetwork = conMgr.getActiveNetworkInfo();

// Get current connectivity type
            if (activeNetwork != null && activeNetwork.isConnected()) {
                if (conMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                    CurrentType = 2;
                } else if (conMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
                    CurrentType = 1;
                }
            }
            Log.i("traffic","connectivity info: prev type - " + PreviousType + " current type - " + CurrentType);
            Log.i("traffic", "connectivity info: prev total - " + FormatHelper.formatData(myPref.getLong("previousTotal", 0)) + " current total - " + FormatHelper.formatData(TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()));

            // The new type is saved before the service starts, so the old type reaches the service
            // only through the intent extra.
            myPref.edit().putInt("Type", CurrentType).commit();

           // For example, if boot stored time T, a change at T+3000 ms gives 3000 < 5000 and only
           // re-takes the baseline, while one at T+6000 starts the service. A missing time reads
           // as 0, so the service starts.
           if (System.currentTimeMillis() - myPref.getLong("time", 0) >= 5000) {
               Log.i("traffic", "more than 5 sec after boot, starting service");
               Intent service = new Intent(context, WriteToDbService.class);
               service.putExtra("PreviousType", PreviousType);
               // The wakeful start holds a wake lock until completeWakefulIntent is called for
               // this intent.
               startWakefulService(context, service);
           }
           else myPref.edit().putLong("previousTotal", TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()).commit();
       }

        Log.i("traffic", "*** connectivity change end ***");
        Log.i("traffic", "-");
    }
}
