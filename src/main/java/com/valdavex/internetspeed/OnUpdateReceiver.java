/*
 * Starts SpeedMeterService on any broadcast it receives when showSpeed is true or unset, without
 * the parent boot handling.
 */
package com.valdavex.internetspeed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class OnUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (myPref.getBoolean("showSpeed", true)) {
            context.startService(new Intent(context , SpeedMeterService.class));
        }
    }
}
