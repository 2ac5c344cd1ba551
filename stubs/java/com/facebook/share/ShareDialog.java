// Stand-in for the Facebook SDK's share and game-request dialogs: there is no Facebook here, so
// each link share and each game request is recorded (shares, requests) as the user had sent it,
// and answered on the main thread with a new post or request id.
package com.facebook.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class ShareDialog {
    /** Each share as {link, image url, quote, hashtag}; each request as {title, message}. */
    public static final List<String[]> shares = Collections.synchronizedList(new ArrayList<String[]>());
    public static final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());

    public interface Callback {
        void onSuccess(String id);
    }

    public static void share(Activity activity, String link, String imageUrl, String quote, String hashtag, Callback callback) {
        shares.add(new String[]{link, imageUrl, quote, hashtag});
        answer(callback);
    }

    public static void sendGameRequest(Activity activity, String title, String message, Callback callback) {
        requests.add(new String[]{title, message});
        answer(callback);
    }

    private static void answer(final Callback callback) {
        final String id = String.valueOf(1000000000L + new Random().nextInt(Integer.MAX_VALUE));
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(id));
    }
}
