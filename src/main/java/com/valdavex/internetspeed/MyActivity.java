/*
 * Launch screen for this app: it extends the shared base activity, triggers the rating prompt, and
 * keeps SpeedMeterService in step with the showSpeed preference. At start it starts the service
 * when the preference is true or unset, then registers a listener that starts or stops the service
 * whenever that key changes later.
 */
package com.valdavex.internetspeed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.valdavex.baseview.AppRater;

public class MyActivity extends com.valdavex.baseview.MyActivity {

    /**
     * Kept in a field because SharedPreferences does not hold a strong reference to registered
     * listeners, so a listener held only locally could be garbage-collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener myPrefListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppRater myAppRater = new AppRater(
                getString(R.string.app_name)
                , "com.valdavex.ism_app"
                , 3
                , 5
                ,this
        );
        myAppRater.app_launched();

        SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(this);
        if(myPref.getBoolean("showSpeed", true)) {
           startService(new Intent(getApplicationContext(), SpeedMeterService.class));
        }

        //listener to onSharedPreferenceChanged
        myPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Changes to other keys are ignored.
                if("showSpeed".equalsIgnoreCase(key)) {
                    if (sharedPreferences.getBoolean("showSpeed", true)) {
                        startService(new Intent(getApplicationContext(), SpeedMeterService.class));
                    } else {
                        stopService(new Intent(getApplicationContext(), SpeedMeterService.class));
                    }
                }
            }
        };
        myPref.registerOnSharedPreferenceChangeListener(myPrefListener);

    }
}
