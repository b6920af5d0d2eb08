// Stands in for the Facebook SDK's com.facebook.login.LoginManager. It holds no real accounts and
// shows no Facebook screen: the account that signs in is whatever a test hands to
// setSignedInAccount(accessToken, profileJson), e.g.
//   LoginManager.setSignedInAccount("fb-token-1",
//       "{\"id\":\"10\",\"first_name\":\"Asha\",\"last_name\":\"Rao\",\"email\":\"asha@example.com\",\"gender\":\"female\"}");
// With no account set (or after setSignedInAccount(null, null)) every sign-in reports cancel.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;
    private static String accountToken;
    private static String accountProfile;

    private FacebookCallback<LoginResult> callback;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The one test hook: the account signed in from now on (null token: none). */
    public static synchronized void setSignedInAccount(String accessToken, String profileJson) {
        accountToken = accessToken;
        accountProfile = profileJson;
    }

    /** The Graph "me" profile of the account this token belongs to, or null (for GraphRequest). */
    public static synchronized JSONObject profileFor(String accessToken) {
        if (accountToken == null || !accountToken.equals(accessToken) || accountProfile == null) {
            return null;
        }
        try {
            return new JSONObject(accountProfile);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The stand-in keeps the callback itself (see CallbackManager). */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Signs in the account set by the test, answering on the main thread as the real SDK does
     * once its login screen closes: success with its token, or cancel when there is none.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        // The fragment and permissions are ignored, whereas the real SDK opens its login screen
        // from that fragment and asks for those permissions.
        final FacebookCallback<LoginResult> target = callback;
        final String token;
        synchronized (LoginManager.class) {
            token = accountToken;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if (token == null) {
                    target.onCancel();
                } else {
                    target.onSuccess(new LoginResult(new AccessToken(token)));
                }
            }
        });
    }

    /** Nothing to clear: the stand-in keeps no session of its own. */
    public void logOut() {
    }
}
