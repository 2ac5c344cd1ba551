// Stand-in for the Facebook SDK's share and game-request dialogs: there is no Facebook here, so
// each link share and each game request is taken as the user had sent it, and answered on the
// main thread with a new post or request id.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;

public final class ShareDialog {
    public interface Callback {
        void onSuccess(String id);
    }

    public static void share(Activity activity, String link, String imageUrl, String quote, String hashtag, Callback callback) {
        answer(callback);
    }

    public static void sendGameRequest(Activity activity, String title, String message, Callback callback) {
        answer(callback);
    }

    private static void answer(final Callback callback) {
        final String id = String.valueOf(1000000000L + new Random().nextInt(Integer.MAX_VALUE));
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(id));
    }
}
