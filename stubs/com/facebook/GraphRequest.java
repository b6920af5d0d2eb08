// Stands in for the Facebook SDK's com.facebook.GraphRequest, for the "me" request only. The
// profile comes from the account a test signed in (login/LoginManager.setSignedInAccount); a token
// that is not that account's gets a null object, as a failed Graph call does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers on the main thread, as the real SDK does. Only the "fields" asked for (the Graph
     * default is "id,name") that the profile has are returned.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                JSONObject profile = LoginManager.profileFor(accessToken == null ? null : accessToken.getToken());
                if (profile != null) {
                    String fields = parameters.getString("fields");
                    me = new JSONObject();
                    try {
                        for (String field : (fields == null ? "id,name" : fields).split(",")) {
                            field = field.trim();
                            if (profile.has(field)) {
                                me.put(field, profile.get(field));
                            }
                        }
                    } catch (JSONException e) {
                        me = null;
                    }
                }
                // Unlike the real SDK, the response carries no error details, even when the object
                // is null.
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
