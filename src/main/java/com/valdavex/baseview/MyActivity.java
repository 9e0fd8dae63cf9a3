/*
 * Shows the device's live combined send-and-receive speed as a large number and a scrolling line
 * graph, and the current connection type in an animated text switcher. onCreate builds the views
 * and starts a SpeedMeter, which calls onSpeedCalculated once per second on its own thread. That
 * callback posts its view updates through myHandler to the UI thread, where they change the
 * number, the unit and the graph series. A connectivity receiver is registered in onResume and
 * removed in onPause; each broadcast makes setNetInfo compare the new network type with
 * currentState. The options menu saves a screenshot, opens store pages, shows an about dialog and
 * toggles the "showSpeed" preference.
 */
package com.valdavex.baseview;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewStyle;
import com.jjoe64.graphview.LineGraphView;
import com.valdavex.trafficdatamanager.DataBaseHelper;
import com.valdavex.trafficdatamanager.receivers.AlarmStarter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class MyActivity extends ActionBarActivity
implements SpeedMeter.SpeedSubscriber
{
    private ObjectAnimator fadeAppear;
    private ObjectAnimator fadeDisappear;
//Animators to switch on and off setings
    private ObjectAnimator settingsEnter;
    private ObjectAnimator settingsExit;
    private ObjectAnimator settingsFadeIn;
    private ObjectAnimator settingsFadeOut;

    private View fadeView;
    private View settingsWrapper;
    private View settingsView;
    private final int ANIM_DURATION = 500;
    private NumberPicker mypicker;
    private int screenHeight;
    private BroadcastReceiver networkReceiver;

    //for network state
    private ConnectivityManager conMgr;
    private NetworkInfo activeNetwork;
    private TextSwitcher switcher;
    private String[] texts;
    private GraphView graphView;
    private GraphViewSeries speedSeries ;
    /**
     * The graph setup loop leaves this at 100. Each speed sample then takes the next x value from
     * it with nextX++.
     */
    private int nextX;
    /**
     * Starting at -1, outside the 0 to 2 range that setNetInfo produces, makes sure its first call
     * always sets the switcher text.
     */
    private int currentState = -1;

    //speed measuring
    private SpeedMeter speedMeter;
    private TextView mCurrentDb;
    private double speed;

    /**
     * A Handler made with no arguments binds to the Looper of the thread that creates it. The
     * activity is built on the main thread, so runnables posted here run on the UI thread.
     */
    private Handler myHandler = new Handler();

    private TextView speedView;
    private TextView unitView;

    private int calibr;
    private int oldcalibr;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        //set Roboto font
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
        speedView = (TextView) findViewById(R.id.volumelevel);
        speedView.setTypeface(myTypeface);
        //set Roboto font
        unitView = (TextView) findViewById(R.id.db);
        unitView.setTypeface(myTypeface);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        speedMeter = new SpeedMeter(this);
        // Starts a background thread that measures once per second until onDestroy stops it.
        // onSpeedCalculated is then called on that thread, not the UI thread.
        speedMeter.start();

        // get preferences
        SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored value of 0, or no stored value, means the traffic baseline below has not been
        // saved yet.
        int firstTime = myPref.getInt("firstTime",0);
        long totalTraffic = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        long mobileTraffic = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
        // Wi-Fi traffic is taken as everything that is not mobile. For example, 500 MB in total
        // with 200 MB mobile gives 300 MB for Wi-Fi.
        long wifiTraffic = totalTraffic - mobileTraffic;
        if(firstTime == 0)
        {
            // The baseline is written only once, together with the flag, and commit writes it
            // synchronously. Later launches skip this block and keep the first values.
            myPref.edit().putLong("previousTotal",totalTraffic).putLong("previousMobile",mobileTraffic).putLong("previousWiFi",wifiTraffic).putInt("firstTime",1).commit();
        }

        //change network text
        //with broadcast receiver
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs for each connectivity broadcast while the receiver is registered, that is,
                // between onResume and onPause.
                setNetInfo();
            }
        };


        // alarm receiver starter
        AlarmStarter.setAlarm(this);

        // create db
        DataBaseHelper db = new DataBaseHelper(this);
        Log.i("SIZE","records number = " + db.getRecordsNumber());
        db.getall();

        //connection type switcher
        switcher = (TextSwitcher) findViewById(R.id.switcher);

        Animation in = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
        Animation out = AnimationUtils.loadAnimation(this,	R.anim.slide_out_bottom);

        switcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView txt = new TextView(MyActivity.this);
                txt.setGravity(Gravity.CENTER);
                txt.setTextSize(15);
                txt.setTextColor(Color.BLACK);
                return txt;
            }
        });

        switcher.setInAnimation(in);
        switcher.setOutAnimation(out);

        // The array index must match the states set in setNetInfo: 0 for no connection, 1 for
        // Wi-Fi and 2 for mobile.
        this.texts = new String[] { getString(R.string.zero), getString(R.string.ten), getString(R.string.twenty)};
        // Sets the first text now, because the receiver is not registered until onResume.
        setNetInfo();

        // Initialize data for graph
        GraphView.GraphViewData[] data = new GraphView.GraphViewData[100];
        // Fills x values 1 to 100 with zero speed, so the graph starts full width and the appended
        // samples scroll in from the right.
        for (nextX=0; nextX<100; ++nextX) {
            data[nextX] = new GraphView.GraphViewData(nextX+1, 0d);
        }
        speedSeries =  new GraphViewSeries(data);
        speedSeries.getStyle().color = Color.BLUE;


        graphView = new LineGraphView(this ,"") {
            @Override
            protected String formatLabel(double value, boolean isValueX) {

                NumberFormat format = NumberFormat.getNumberInstance();
                // Values are in Kb/s, because onSpeedCalculated scales its samples by 1024. 1536
                // gives "1.5 Mb/s" and 512 gives "512 Kb/s". isValueX is not checked, but the
                // horizontal labels are hidden.
                if((value/1024)>=1)
                {
                    format.setMinimumFractionDigits(0);
                    format.setMaximumFractionDigits(1);
                    return format.format(value/1024)+" Mb/s";
                }
                else
                {
                    format.setMinimumFractionDigits(0);
                    format.setMaximumFractionDigits(0);
                    return format.format(value)+" Kb/s";

                }
            }
        };
        float dpi = getResources().getDisplayMetrics().density;

        Log.i("dpi",dpi+"");

        graphView.addSeries(speedSeries); // data
        graphView.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.HORIZONTAL);
        // The text size is scaled by screen density, so a density of 2 gives 32-pixel labels.
        graphView.getGraphViewStyle().setTextSize(16*dpi);
        graphView.getGraphViewStyle().setNumVerticalLabels(5);
        // The cast applies after the multiply, so a density of 1.5 gives 135.
        graphView.getGraphViewStyle().setVerticalLabelsWidth((int)(dpi*90));

        graphView.setShowHorizontalLabels(false);

        FrameLayout graphLayout = (FrameLayout) findViewById(R.id.layout);
        graphLayout.addView(graphView);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenHeight = size.y;

        // Look up the AdView as a resource and load a request.
        AdView ad = (AdView) this.findViewById(R.id.adView);
        ad.loadAd(new AdRequest.Builder().build());
    }



    private void toggleSettings() {
        // Does nothing while either animation is running, so the enter and exit animations never
        // overlap.
        if (settingsEnter.isRunning() || settingsExit.isRunning()) return;

        if (settingsWrapper.getVisibility() == View.VISIBLE)
            settingsExit.start();
        else
            settingsEnter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // This must stay paired with the unregisterReceiver call in onPause. Unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }




    @Override
    public void onStop()
    {
        super.onStop();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Quits the meter's background looper. Without this, its thread would keep measuring and
        // posting updates for a destroyed activity.
        speedMeter.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.my, menu);
        MenuItem item = menu.findItem(R.id.pro);
        // The pro item is hidden, so its case in onOptionsItemSelected is reached only if
        // something makes it visible.
        item.setVisible(false);
        invalidateOptionsMenu();
        SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true when the preference has never been saved, so the item starts checked.
        if(myPref.getBoolean("showSpeed", true))
        {
            menu.findItem(R.id.showSpeed).setChecked(true);
        }
        else
        {
            menu.findItem(R.id.showSpeed).setChecked(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        if (item.getItemId() == R.id.screenshot)
        {

            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),	"InternetSpeed");
            // The time part uses hyphens instead of colons, so the timestamp can be used in a file
            // name.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss");
            String timeStamp = df.format(new Date());
            if (!mediaStorageDir.exists())
            {
                mediaStorageDir.mkdirs();
            }
            File mediaFile = new File(mediaStorageDir.getPath() + "/"+ timeStamp  + "IMG.jpg");

            View mainView = findViewById(R.id.mainlinear);
            // The drawing cache exists only while enabled. createBitmap copies it first, so the
            // cache can be released on the next line.
            mainView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(mainView.getDrawingCache());
            mainView.setDrawingCacheEnabled(false);


            OutputStream fout = null;
            try {
                fout = new FileOutputStream(mediaFile);
                // JPEG quality 90 of 100. The toast appears only if compress, flush and close all
                // finish without an exception.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                fout.flush();
                fout.close();
                Toast toast = Toast.makeText(getApplicationContext(),
                        R.string.toast_screenshot, Toast.LENGTH_LONG);
                toast.show();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fout != null) try { fout.close(); } catch (IOException e) { e.printStackTrace(); }
            }
            return true;
        }

        if (item.getItemId()==R.id.rate)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A market: URI opens the app's store listing. This throws ActivityNotFoundException
            // if no app handles it.
            intent.setData(Uri.parse("market://details?id=com.valdavex.internetspeed"));
            startActivity(intent);
            return true;
        }


        if (item.getItemId()==R.id.about)
        {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.about_text)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setIcon(R.drawable.ic_launcher)
                    .show();
            return true;
        }

        if (item.getItemId() == R.id.pro)
        {
            Intent in = new Intent(Intent.ACTION_VIEW);
            in.setData(Uri.parse("market://details?id=com.valdavex.internetspeedmeter_pro"));
            startActivity(in);
            return true;
        }

        if (item.getItemId() == R.id.showSpeed)
        {
            SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Android does not toggle checkable menu items by itself, so the check mark is flipped
            // here and then saved.
            item.setChecked(!item.isChecked());
            if(item.isChecked())
            {
                myPref.edit().putBoolean("showSpeed", true).commit();
            }
            else
            {
                myPref.edit().putBoolean("showSpeed", false).commit();

            }
        }

        // The showSpeed case has no return of its own, so it continues to the superclass handler,
        // as any other item does.
        return super.onOptionsItemSelected(item);
    }




    /**
     * Reads the active network and turns it into a state (0 none, 1 Wi-Fi, 2 mobile) that indexes
     * texts. The switcher is updated only when that state changes.
     */
    private void setNetInfo()
    {
        conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetwork = conMgr.getActiveNetworkInfo();
        int newState = 0;
        if(activeNetwork != null && activeNetwork.isConnected())
        {

            // A connected network that is neither Wi-Fi nor mobile leaves newState at 0, so it
            // shows the same text as having no connection.
            if(conMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI)
            {
                newState = 1;
            }
            if(conMgr.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE)
            {
                newState = 2;
            }

        }
        else
        {
            newState = 0;

        }

        // Skipping unchanged states stops repeated broadcasts from replaying the slide animation
        // with the same text.
        if(currentState != newState)
        {
            switcher.setText(texts[newState]);
            currentState = newState;
        }
    }

    @Override
    public void  onSpeedCalculated(final double speed)
    {
        //do UI stuff here

        Runnable textRunnable = new Runnable() {

            public void run() {
                NumberFormat format = NumberFormat.getNumberInstance();
                format.setMinimumFractionDigits(0);
                format.setMaximumFractionDigits(0);

                // Speeds below 1 Mb/s are shown in Kb/s. For example, 0.25 becomes 256 Kb/s, and
                // 2.6 shows as 3 Mb/s because no fraction digits are kept.
                if(speed>=1)
                {
                    speedView.setText(format.format(speed));
                    unitView.setText("Mb/s");
                }
                else
                {
                    speedView.setText(format.format(speed*1024));
                    unitView.setText("Kb/s");
                }

                // The y value is stored in Kb/s to match formatLabel. The false argument turns off
                // scrolling to the end, and 100 caps the series at 100 points, which keeps the
                // graph window fixed.
                speedSeries.appendData(new GraphView.GraphViewData(nextX++, speed*1024), false, 100);
                graphView.redrawAll();
            }
        };

        // Views may only be changed on the UI thread, so the work is posted to the main-thread
        // handler instead of being run here.
        myHandler.post(textRunnable);


    }
}
