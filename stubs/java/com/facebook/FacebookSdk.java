// Stand-in for the Facebook SDK's FacebookSdk: the SDK starts itself with the app (its start-up
// provider), so its application context is the running Application.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
