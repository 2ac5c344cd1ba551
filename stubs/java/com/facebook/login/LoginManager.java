// Stand-in for the Facebook SDK's login: logIn starts the sign-in screen (standin.SignInActivity)
// for a result; the app hands it to its CallbackManager, which answers the callback registered
// here. The session lasts until logOut.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;

import com.facebook.CallbackManager;

import standin.SignInActivity;

public final class LoginManager {
    /** The request code the login page is started with. */
    public static final int REQUEST_CODE = 64206;
    private static final LoginManager s_Inst = new LoginManager();

    public interface Callback {
        void onSuccess(String userId, String accessToken);

        void onCancel();
    }

    public static LoginManager getInstance() {
        return s_Inst;
    }

    public void registerCallback(CallbackManager manager, final Callback callback) {
        manager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String[] user = SignInActivity.user(data);
            if (user == null)
                callback.onCancel();
            else
                callback.onSuccess(user[0], user[1]);
        });
    }

    public void logIn(Activity activity) {
        activity.startActivityForResult(SignInActivity.intent(activity, "facebook"), REQUEST_CODE);
    }

    public void logOut(Context context) {
        SignInActivity.signOut(context, "facebook");
    }

    /** The signed-in user's access token, or null when no one is signed in. */
    public String getAccessToken(Context context) {
        String[] user = SignInActivity.session(context, "facebook");
        return user == null ? null : user[1];
    }
}
