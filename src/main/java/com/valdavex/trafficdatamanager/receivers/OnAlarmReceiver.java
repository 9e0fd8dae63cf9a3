/*
 * Turns each alarm broadcast into a start of WriteToDbService with roundTime set, so the row
 * written for that hour is stamped on the hour.
 */
package com.valdavex.trafficdatamanager.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.valdavex.trafficdatamanager.WriteToDbService;

/**
 * Receives the hourly alarm that AlarmStarter sets and starts WriteToDbService, holding a wake
 * lock until the service completes the wakeful intent.
 */
public class OnAlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An explicit intent naming the service class, so only WriteToDbService receives it.
        Intent service = new Intent(context, WriteToDbService.class);
        // The alarm fires on the hour, so the service rounds the row's time to it.
        service.putExtra("roundTime", true);
        startWakefulService(context, service);
    }
}
