// Stand-in for the sign-in screens of Facebook, Google (also Play Games), Twitter and LINE. Each
// service has one stand-in user per device, its id, token and secret made at the first sign-in and
// kept in the app's preferences (a Twitter token starts with the user id, as Twitter's do). Started
// for a result with the service's name, it signs that user in a moment after it opens (RESULT_OK,
// the user in the Intent), or ends RESULT_CANCELED on back first. The sign-in lasts until signOut.
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

public class SignInActivity extends Activity {
    private static final String EXTRA_SERVICE = "service";

    /** The sign-in screen of the service ("facebook", "google", "twitter", "line"). */
    public static Intent intent(Context context, String service) {
        return new Intent(context, SignInActivity.class).putExtra(EXTRA_SERVICE, service);
    }

    /** The signed-in user of a result Intent as {id, token, secret}, or null when the sign-in was canceled. */
    public static String[] user(Intent data) {
        if (data == null || data.getStringExtra("id") == null)
            return null;
        return new String[]{data.getStringExtra("id"), data.getStringExtra("token"), data.getStringExtra("secret")};
    }

    /** The service's signed-in user as {id, token, secret}, or null when no one is signed in. */
    public static String[] session(Context context, String service) {
        SharedPreferences prefs = prefs(context, service);
        if (!prefs.getBoolean("signed_in", false))
            return null;
        return new String[]{prefs.getString("id", null), prefs.getString("token", null), prefs.getString("secret", null)};
    }

    public static void signOut(Context context, String service) {
        prefs(context, service).edit().putBoolean("signed_in", false).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String service = getIntent().getStringExtra(EXTRA_SERVICE);
        TextView view = new TextView(this);
        view.setText(service);
        setContentView(view);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isFinishing())
                signIn(service);
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void signIn(String service) {
        SharedPreferences prefs = prefs(this, service);
        if (!prefs.contains("id")) {
            String key = UUID.randomUUID().toString().replace("-", ""), id, token;
            if (service.equals("line")) {
                byte[] raw = new byte[32];
                new SecureRandom().nextBytes(raw);
                id = "U" + key;
                token = Base64.encodeToString(raw, Base64.NO_WRAP);
            } else {
                id = String.valueOf(1000000000L + new Random().nextInt(Integer.MAX_VALUE));
                token = service.equals("twitter") ? id + "-" + key : key;
            }
            prefs.edit().putString("id", id).putString("token", token)
                    .putString("secret", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        prefs.edit().putBoolean("signed_in", true).apply();
        String[] user = session(this, service);
        setResult(RESULT_OK, new Intent().putExtra("id", user[0]).putExtra("token", user[1]).putExtra("secret", user[2]));
        finish();
    }

    private static SharedPreferences prefs(Context context, String service) {
        return context.getSharedPreferences("standin.signin." + service, Context.MODE_PRIVATE);
    }
}
