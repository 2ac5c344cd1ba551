// Stand-in for Google Mobile Ads' MobileAds: initialisation, which here has nothing to set up
// (ads load without it) and only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context) {
        Log.d("MobileAds", "initialized for " + context.getPackageName());
    }
}
