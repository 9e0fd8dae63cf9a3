/*
 * Keeps the service in the foreground with a notification showing the current speed. A SpeedMeter
 * started in onCreate sends a reading each second, and each reading rebuilds the notification,
 * looking up an icon whose drawable name holds the rounded speed. The subclass passes the activity
 * class that opens when the notification is tapped, and stop in onDestroy ends the meter's thread.
 */
package com.valdavex.baseview;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.text.NumberFormat;

public abstract class SpeedStatusBar extends Service 
implements SpeedMeter.SpeedSubscriber

{
	private SpeedMeter speedMeter;
	private Class<?> startedActivity;

	 @Override
	  public IBinder onBind(Intent intent)
	 {
	    return null;
	  }

	    public SpeedStatusBar(Class<?> c) {
			super();
			startedActivity = c;
		}

		@Override
	    public void onCreate() 
	    {
	        super.onCreate();
	        speedMeter = new SpeedMeter(this);
	        speedMeter.start();
	        // Shows a 0 Kb/s notification at once, so the service is in the foreground before the
	        // first reading arrives about a second later.
	        onSpeedCalculated(0);
	    }
	 
	    @Override
	    public void onDestroy()
	    {
	        speedMeter.stop();
	        super.onDestroy();
	    }

	    @Override
	    public int onStartCommand(Intent intent, int flags, int startId) 
	    {
	        // START_STICKY asks the system to restart the service if it is killed.
	        return START_STICKY;
	    }
	 
	    @Override
	    public void  onSpeedCalculated(double speed) 
	    {
	        // Runs on the meter thread. Reusing the same id replaces the previous notification
	        // instead of adding a new one.
	        startForeground(19868, createNotification(speed));
	    }
	    private Notification createNotification(double speed) 
	    {
	        String text ;
	        int id;
	        NumberFormat format = NumberFormat.getNumberInstance();
	        format.setMinimumFractionDigits(0);
	        format.setMaximumFractionDigits(0); 
	        // Resource names take no grouping separator: 1000 Kb/s looks up "kb1000", not "kb1,000".
	        NumberFormat nameFormat = (NumberFormat) format.clone();
	        nameFormat.setGroupingUsed(false);
	        // 2.4 Mb/s gives the text "2 Mb/s" and icon "mb2". 0.5 Mb/s gives "512 Kb/s" and icon
	        // "kb512".
	        if(speed>=1)
            {
                text = format.format(speed)+" Mb/s";
                id = getImage("mb"+nameFormat.format(speed));
            }
            else
            {
                text = format.format(speed*1024)+" Kb/s";
                id = getImage("kb"+nameFormat.format(speed*1024));
            }
	        
	        NotificationCompat.Builder mBuilder =
	                new NotificationCompat.Builder(this)
	        .setSmallIcon(id)
	        .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, startedActivity), 0))
	        .setContentTitle(getString(R.string.app_name))
	        .setContentText(getString(R.string.status_bar,text));

	        return mBuilder.build();
	    }
	    
	    private int getImage(String imageName) 
	    {
            String path = "drawable/"+imageName;
	 	    // getIdentifier returns 0 when no drawable has this name in the app's package.
	 	    int imageResource = getResources().getIdentifier(path, null, getPackageName());
	 	    return imageResource;
	}
}
