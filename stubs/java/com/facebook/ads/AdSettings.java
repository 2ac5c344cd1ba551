// Stand-in for Audience Network's AdSettings: the debug switch, which here only logs.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AdSettings {
    public static void turnOnSDKDebugger(Context context) {
        Log.d("AudienceNetworkAds", "SDK debugger on for " + context.getPackageName());
    }
}
