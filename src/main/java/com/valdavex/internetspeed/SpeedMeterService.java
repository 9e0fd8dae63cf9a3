/*
 * Passes this app's MyActivity class to the shared SpeedStatusBar service.
 */
package com.valdavex.internetspeed;

import com.valdavex.baseview.SpeedStatusBar;

public class SpeedMeterService extends SpeedStatusBar {
    public SpeedMeterService() {
        super(MyActivity.class);
    }
}
