/*
 * Abstract base screen that shows stored traffic statistics as a list and a bar graph, with menu
 * actions for a screenshot, rating, an about dialog, a pro link and a speed display toggle. The
 * two constructor flags decide whether the table and graph areas stay visible. onCreate builds the
 * graph with byte-size axis labels and wires a time-range spinner; each selection reloads records
 * from DataBaseHelper into both the list adapter and two bar series on the shared graphView field.
 * Subclasses supply the about text, links and screenshot folder, and a null pro link hides the pro
 * menu item and the dialog's pro button. The showSpeed preference sets the menu item's check mark
 * and is rewritten when that item is toggled.
 */
package com.valdavex.baseview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.jjoe64.graphview.BarGraphView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewStyle;
import com.valdavex.trafficdatamanager.DataBaseHelper;
import com.valdavex.trafficdatamanager.InetStat;
import com.valdavex.trafficdatamanager.receivers.AlarmStarter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

abstract public class StatisticsActivity extends ActionBarActivity {

    private boolean isTable;
    private boolean isGraph;
    private GraphView graphView;
    private int i;
    private InterstitialAd interstitial;

    /**
     * Subclasses pass their layout choice here; the flags are read only in onCreate, so they take
     * effect when the screen is created.
     */
    public StatisticsActivity(boolean isTable, boolean isGraph) {
        this.isTable = isTable;
        this.isGraph = isGraph;
    }

    //init method
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // GONE removes the area from the layout, but the graph is still built and added to it
        // below.
        if (!isGraph)
            findViewById(R.id.graph_layout).setVisibility(View.GONE);

        if (!isTable)
            findViewById(R.id.table_layout).setVisibility(View.GONE);

        final ListView statView = (ListView) findViewById(R.id.statView);
        AlarmStarter.setAlarm(this);
        //graphStat
        graphView = new BarGraphView(
                StatisticsActivity.this
                , ""
        ) {
            @Override
            protected String formatLabel(double value, boolean isValueX) {

                // Values are byte counts and pick the largest unit that gives at least 1, using
                // the default locale's number format. For example, 1572864 gives "1.5 Mb", 3000
                // gives "3 Kb" (2.93 rounded to no fraction digits), and 500 gives "0 Kb".
                NumberFormat formatter = NumberFormat.getNumberInstance();
                String s;
                // 1024 * 1024 * 1024 is 1073741824, which still fits in an int, and dividing the
                // double value by it keeps the fraction, so 2684354560 becomes "2.5 Gb".
                if (value / (1024 * 1024 * 1024) >= 1) {
                    formatter.setMinimumFractionDigits(0);
                    formatter.setMaximumFractionDigits(1);
                    s = formatter.format(value / (1024 * 1024 * 1024)) + " Gb";
                } else if (value / (1024 * 1024) >= 1) {
                    formatter.setMinimumFractionDigits(0);
                    formatter.setMaximumFractionDigits(1);
                    s = formatter.format(value / (1024 * 1024)) + " Mb";
                } else {
                    formatter.setMinimumFractionDigits(0);
                    formatter.setMaximumFractionDigits(0);
                    // Everything under 1 Mb lands here, including 0, which prints as "0 Kb".
                    s = formatter.format(value / (1024)) + " Kb";
                }
                return s;
            }
        };


        //formating graphs
        graphView.getGraphViewStyle().setGridStyle(GraphViewStyle.GridStyle.BOTH);
        graphView.setShowLegend(true);
        graphView.setLegendAlign(GraphView.LegendAlign.TOP);
        graphView.setLegendWidth(350);
        graphView.getGraphViewStyle().setNumVerticalLabels(9);
        graphView.getGraphViewStyle().setVerticalLabelsWidth(130);
        graphView.getGraphViewStyle().setGridColor(Color.LTGRAY);
        // X values are bar slot indices rather than times, so horizontal labels would not carry a
        // meaning.
        graphView.setShowHorizontalLabels(false);

        final float scale = getResources().getDisplayMetrics().density;
        // Text size is scaled by screen density, so 12 becomes 24 pixels at density 2.0.
        graphView.getGraphViewStyle().setTextSize(12 * scale);
        // The (int) cast applies after multiplying. At density 1.5 the width is 105, and at 2.0
        // it is 140. This call replaces the width of 130 set above.
        graphView.getGraphViewStyle().setVerticalLabelsWidth((int) (70 * scale));
        graphView.setScalable(false);

        FrameLayout graphLayout = (FrameLayout) findViewById(R.id.graph_layout);
        graphLayout.addView(graphView);

        //spinner

        Spinner spinner = (Spinner) findViewById(R.id.time_spinner);

        // The selected position picks the query in the listener below (0 is the last 24 entries, 1
        // is a week, any other is a month), so the order of time_array must match that mapping.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.time_array)
        );

        Log.i("ADAPTOR", "records number = " + adapter.getCount());
        //здесь, соответственно, последний аргумент - массив данных
        // третий аргумент все тот же, "простое для спиннера"

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //этот же ресурс теперь и для выпадающих данных

        spinner.setAdapter(adapter);
        //привязка данных

        // Set the listener, to perform actions based on item selection
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            //аналог listView.AdapterView.OnItemClickListener
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A new helper is created on every selection, and the list and the graph are both
                // rebuilt from the same array.
                DataBaseHelper db = new DataBaseHelper(StatisticsActivity.this);
                InetStat[] myList;
                // Any position above 1 falls to the month query.
                if (i == 0) {
                    myList = db.get24();
                    graphView.getGraphViewStyle().setNumHorizontalLabels(24);
                } else if (i == 1) {
                    myList = db.getWeek();
                    graphView.getGraphViewStyle().setNumHorizontalLabels(7);
                } else {
                    myList = db.getMonth();
                    graphView.getGraphViewStyle().setNumHorizontalLabels(30);
                }

                statView.setAdapter(new MyListViewAdapter(StatisticsActivity.this, myList));

                // Each record takes two X slots so that its mobile and WiFi bars sit side by side
                // instead of overlapping. Three records give six slots, and an empty result gives
                // empty arrays and no bars.
                GraphView.GraphViewData[] arrayMobile = new GraphView.GraphViewData[myList.length * 2];
                GraphView.GraphViewData[] arrayWiFi = new GraphView.GraphViewData[myList.length * 2];

                // even slots hold mobile bars, odd slots hold WiFi bars
                for (int j = 0; j < myList.length * 2; j++) {
                    if (j % 2 == 0) {
                        // Each series also gets a zero at the other series' slots, so both have a
                        // point at every X. For example, j = 5 is odd, so it holds myList[2]'s
                        // WiFi value while mobile is 0 there.
                        arrayMobile[j] = new GraphView.GraphViewData(j, myList[j / 2].getMobile());
                        arrayWiFi[j] = new GraphView.GraphViewData(j, 0);
                    } else {
                        arrayWiFi[j] = new GraphView.GraphViewData(j, myList[j / 2].getWifi());
                        arrayMobile[j] = new GraphView.GraphViewData(j, 0);
                    }
                }

                GraphViewSeries seriesMobile = new GraphViewSeries(
                        "Mobile"
                        , new GraphViewSeries.GraphViewSeriesStyle(
                        Color.parseColor("#599ad3")
                        , 3
                )
                        , arrayMobile
                );

                GraphViewSeries seriesWiFi = new GraphViewSeries(
                        "WiFi"
                        , new GraphViewSeries.GraphViewSeriesStyle(
                        Color.parseColor("#f9a65a")
                        , 3
                )
                        , arrayWiFi
                );


                // Old series must be removed first; otherwise each spinner change would stack
                // another pair of bars onto the graph.
                graphView.removeAllSeries();
                graphView.addSeries(seriesMobile);
                graphView.addSeries(seriesWiFi);
                // These colours are the same values given in the series styles above.
                seriesMobile.getStyle().color = Color.parseColor("#599ad3");
                seriesWiFi.getStyle().color = Color.parseColor("#f9a65a");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.my, menu);
        // With no pro link the pro item is hidden, and the menu is invalidated so the change is
        // redrawn.
        if (getProLink() == null) {
            MenuItem item = menu.findItem(R.id.pro);
            item.setVisible(false);
            invalidateOptionsMenu();
        }

        SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The default of true matches the default used by MyActivity and the receivers that start
        // the speed service.
        boolean showSpeed = myPref.getBoolean("showSpeed", true);
        if (showSpeed) {
            menu.findItem(R.id.showSpeed).setChecked(true);
        } else {
            menu.findItem(R.id.showSpeed).setChecked(false);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        if (item.getItemId() == R.id.screenshot) {

            // The folder is relative to the external storage root. The timestamp uses hyphens in
            // the time part, and "IMG.jpg" is appended directly to it.
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), getScreenshotFolder());
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss");
            String timeStamp = df.format(new Date());

            if (!mediaStorageDir.exists()) {
                // mkdirs also creates any missing parent folders.
                mediaStorageDir.mkdirs();
            }

            File mediaFile = new File(mediaStorageDir.getPath() + "/" + timeStamp + "IMG.jpg");

            View mainView = findViewById(R.id.mainlinear);
            // create bitmap screen capture
            mainView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(mainView.getDrawingCache());
            mainView.setDrawingCacheEnabled(false);

            OutputStream fout = null;
            try {
                fout = new FileOutputStream(mediaFile);
                // JPEG at quality 90. The toast appears only after a successful write; on an
                // exception only the stack trace is printed.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                fout.flush();
                fout.close();
                Toast toast = Toast.makeText(getApplicationContext(), R.string.toast_screenshot, Toast.LENGTH_LONG);
                toast.show();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the stream when an exception skipped the close inside the try block.
                if (fout != null) try { fout.close(); } catch (IOException e) { e.printStackTrace(); }
            }

            return true;
        } else if (item.getItemId() == R.id.rate) {
            Intent gotoMarket = new Intent(Intent.ACTION_VIEW);
            gotoMarket.setData(Uri.parse(getRateLink()));
            startActivity(gotoMarket);
            return true;
        } else if (item.getItemId() == R.id.about) {

            AlertDialog.Builder myDialog = new AlertDialog.Builder(this);
            myDialog
                    .setTitle(R.string.app_name)
                    .setMessage(getAboutText())
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    })
                    .setIcon(R.drawable.ic_launcher);
            // The pro button is added only when a pro link exists, matching the menu item's
            // visibility.
            if (getProLink() != null)
                myDialog.setNegativeButton(R.string.pro, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(getProLink()));
                        startActivity(i);
                    }
                });
            myDialog.show();

            return true;
        } else if (item.getItemId() == R.id.pro) {
            if (getProLink() != null) {
                Intent gotoMarket = new Intent(Intent.ACTION_VIEW);
                gotoMarket.setData(Uri.parse(getProLink()));
                startActivity(gotoMarket);
            }
            return true;
        } else if (item.getItemId() == R.id.showSpeed) {

            SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Checkable menu items do not toggle themselves, so the state is flipped here before
            // it is stored. MyActivity's preference listener reacts to the stored value by
            // starting or stopping SpeedMeterService.
            item.setChecked(!item.isChecked());
            if (item.isChecked()) {
                myPref.edit().putBoolean("showSpeed", true).commit();
            } else {
                myPref.edit().putBoolean("showSpeed", false).commit();
            }

        }

        // The showSpeed branch has no return of its own and ends here, as do unrecognised items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    abstract protected String getAboutText();

    abstract protected String getRateLink();

    /**
     * May return null, which hides every pro option.
     */
    abstract protected String getProLink();

    /**
     * Folder name is resolved under the external storage root.
     */
    abstract protected String getScreenshotFolder();
}
