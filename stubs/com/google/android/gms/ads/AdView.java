// Stand-in for the ad library's banner view: ad services are not rebuilt here, so this is a plain
// View that takes its place in the layout and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends View, not ViewGroup as the ad library's banner does.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The stand-in has no ad server to ask, so the request is dropped. */
    public void loadAd(AdRequest request) {
    }
}
