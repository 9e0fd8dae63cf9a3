/*
 * Fills in the shared statistics screen for this app: both base-class flags set, the about text
 * from resources, a fixed store link for this package, no pro link, and the folder name used for
 * screenshots.
 */
package com.valdavex.internetspeed;

/**
 * The app's traffic statistics screen: the base screen with both the graph and the list. The
 * no-argument constructor lets Android create the activity.
 */
public class StatisticsActivity extends com.valdavex.baseview.StatisticsActivity {

    public StatisticsActivity() {
        super(true, true);
    }

    @Override
    protected String getAboutText() {
        return getString(R.string.about_text);
    }

    @Override
    protected String getRateLink() {
        return "market://details?id=com.valdavex.internetspeed";
    }

    @Override
    protected String getProLink() {
        return null;
    }

    @Override
    protected String getScreenshotFolder() {
        return "InternetSpeed";
    }
}
