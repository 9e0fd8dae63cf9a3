/*
 * Records one traffic sample for each intent it receives. It subtracts the stored byte baseline
 * from the device's current received-plus-sent total and assigns the difference to mobile or wifi
 * by connection type. It inserts the result through DataBaseHelper and then saves the new total as
 * the baseline, so each write covers the bytes since the previous one.
 */
package com.valdavex.trafficdatamanager;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valdavex.trafficdatamanager.receivers.OnAlarmReceiver;

import java.util.Calendar;

public class WriteToDbService extends IntentService {

	public WriteToDbService() {
		super("MyIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i("debug", "*** db service start ***");
		SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(this);
		long previousTotal = myPref.getLong("previousTotal", 0);
		// An intent extra can supply the connection type to use. Without it, the type stored in
		// preferences is used.
		int type = intent.getIntExtra("PreviousType", -1);
		if(type == -1){
			type = myPref.getInt("Type", 0);
		}
		long total = (TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes());
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		if(intent.getBooleanExtra("roundTime", false)) 
			{
				Log.i("debug", "requested to round time");
				// Rounds to the nearest hour: 14:31 becomes 15:00 and 14:30 becomes 14:00. The
				// read queries include the interval end, so a row stamped 15:00 counts toward the
				// 14:00–15:00 hour.
				if(c.get(Calendar.MINUTE) > 30) {
					c.add(Calendar.HOUR, 1);
				}
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
			}
		DataBaseHelper db = new DataBaseHelper(this);
		long Dmobile = 0;
		long Dwifi = 0;
		long Dtotal = total - previousTotal;
		if(Dtotal < 0 )Dtotal = total; //counters went below the stored total: count from zero
		if(type == 1 )Dmobile = Dtotal;
		if(type == 2 )Dwifi = Dtotal;
		db.updateDB(c.getTimeInMillis(), Dtotal, Dmobile, Dwifi);
		// The baseline is saved only after the insert. It is saved with commit, so it is on disk
		// before the intent is finished.
		myPref.edit().putLong("previousTotal", total).commit();				
		
		Log.i("debug", "connectivity info: current type - " + type);		
		Log.i("debug", "connectivity info: prev total - " + FormatHelper.formatData(previousTotal) + " current total - " + FormatHelper.formatData(total));		
		Log.i("debug", "saving to DB:");
		Log.i("debug", "total - " + FormatHelper.formatData(Dtotal));
		Log.i("debug", "mobile - " + FormatHelper.formatData(Dmobile));
		Log.i("debug", "wifi - " + FormatHelper.formatData(Dwifi));

		Log.i("debug", "*** db service end ***");
		Log.i("debug", "-");
		// Release the wake lock provided by the BroadcastReceiver.
		OnAlarmReceiver.completeWakefulIntent(intent);
	}

}
