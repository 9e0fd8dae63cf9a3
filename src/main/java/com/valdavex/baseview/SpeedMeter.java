package com.valdavex.baseview;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

public class SpeedMeter 
	{
	/**********
     Measures the total traffic speed of the device once per second
     on a background thread
     **********/
    public interface SpeedSubscriber
    {
        public void onSpeedCalculated(double speed);
    }
 
    private static final int POLL_INTERVAL = 1000;
    private Runnable timeStartRunnable;
    private Runnable timeFinishRunnable ;
    long TotalRxBeforeTest;
    long TotalTxBeforeTest;
    long BeforeTime;
    volatile Handler threadHandler; 
    private volatile boolean stopped;
    private double speed;

    /*****
     Subscriber notified of each measured speed
     *********************/
    SpeedMeter.SpeedSubscriber speedSubscriber;
 
    public SpeedMeter(
            SpeedMeter.SpeedSubscriber speedSubscriber)
    {
        this.speedSubscriber = speedSubscriber;
    }
 
    /**
     * Each call starts a new thread that measures until stop is called. Each cycle reads the
     * counters, waits POLL_INTERVAL, reads them again and reports the result, all on that thread.
     */
    public void start() 
    {
         timeStartRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                BeforeTime=System.currentTimeMillis();
                TotalTxBeforeTest = TrafficStats.getTotalTxBytes();
                TotalRxBeforeTest = TrafficStats.getTotalRxBytes();
                threadHandler.postDelayed(timeFinishRunnable, POLL_INTERVAL);
            }
        } ;
        
        timeFinishRunnable = new Runnable()
        {

			@Override
			public void run() {
				 long TotalTxAfterTest = TrafficStats.getTotalTxBytes();
	             long TotalRxAfterTest = TrafficStats.getTotalRxBytes();
	             long AfterTime=System.currentTimeMillis();
	             double TimeDifference=AfterTime-BeforeTime;
	             double TotalRxDifference=TotalRxAfterTest-TotalRxBeforeTest;
	             double TotalTxDifference=TotalTxAfterTest-TotalTxBeforeTest;
	             // Bytes per second times 8, divided by 1048576, gives Mbit/s. For example, 131072
	             // bytes in 1000 ms gives 1.0. The two counter directions are summed into one
	             // speed.
	             speed = (TotalRxDifference / (TimeDifference/1000))*8;
	             speed = speed/1048576;
	             
	             double speed2 = (TotalTxDifference / (TimeDifference/1000))*8;
	             speed2 = speed2/1048576;
	             speed = speed+speed2;     
	             speedSubscriber.onSpeedCalculated(speed);         
	             // The next cycle is queued only after the subscriber returns, so a slow callback
	             // stretches the interval.
	             threadHandler.post(timeStartRunnable);
	             
			}
        	
        } ;
        
        
        Thread backgroundThread = new Thread(new Runnable() 
        {
 
            @Override
            public void run() 
            {
                // A Handler needs a Looper on its thread. Looper.loop() blocks until stop quits
                // the looper, which ends this thread.
                Looper.prepare();
                threadHandler = new Handler();
                threadHandler.post(timeStartRunnable);
                if (!stopped) Looper.loop();
            }
        });
 
		backgroundThread.start();
    }

    /** Ends the thread that start() began; no reading is reported after the current one. */
    public void stop()
    {
        stopped = true;
        if (threadHandler != null) threadHandler.getLooper().quit();
    }
    
    
}
