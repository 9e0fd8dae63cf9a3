// Stand-in for the ad library's interstitial ad: ad services are not rebuilt here. The statistics
// screen only declares a field of this type.
package com.google.android.gms.ads;

public class InterstitialAd {
}
