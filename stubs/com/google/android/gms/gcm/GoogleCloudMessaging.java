// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm, not served): a
// push service that hands this app a device token, made once and kept in SharedPreferences so the
// same device keeps it, and reads the type of a received push intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String PREFS = "gcm_stand_in";
    private static final String KEY_TOKEN = "registration_id";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    // Not cached: the token lives in the context's preferences, not in this object.
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /** Blocking; returns this app's token, making and storing it on the first call. */
    public String register(String... senderIds) throws IOException {
        // One lock for all instances, so two first calls cannot make two tokens.
        synchronized (GoogleCloudMessaging.class) {
            // senderIds are ignored here; the real register throws IllegalArgumentException when
            // none are given, but this stub returns a token anyway.
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                byte[] bytes = new byte[105];
                new SecureRandom().nextBytes(bytes);
                token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                if (!prefs.edit().putString(KEY_TOKEN, token).commit()) {
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }
            }
            return token;
        }
    }

    /** The intent's "message_type" extra; a plain push message carries none and is "gcm". */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
