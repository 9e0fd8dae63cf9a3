/*
 * Runs the parent boot handling first, then starts SpeedMeterService when the showSpeed preference
 * is true or has never been set.
 */
package com.valdavex.internetspeed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valdavex.trafficdatamanager.receivers.OnBootReceiver;

public class OnExtendedBootReceiver extends OnBootReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context,intent);
        SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (myPref.getBoolean("showSpeed", true)) {
            context.startService(new Intent(context , SpeedMeterService.class));
        }
    }

}
