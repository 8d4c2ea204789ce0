// Stand-in for Google Mobile Ads' MobileAds (the ad service is not rebuilt here): initializing
// connects to nothing, since no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static float appVolume = 1.0f;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }
}
