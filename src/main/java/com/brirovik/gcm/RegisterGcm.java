package com.brirovik.gcm;

import android.app.Activity;

import com.brirovik.config.Config;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Asks GCM for this device's push token on a background thread and hands it to the callback on
 * the main thread. On failure nothing is handed over and the old token stays.
 */
public class RegisterGcm {

    /**
     * The work starts in the constructor; the object itself keeps nothing.
     */
    public RegisterGcm(final Activity activity, final InterFaceToUpdateDeviceToken callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // register() blocks until GCM answers.
                    final String token = GoogleCloudMessaging.getInstance(activity)
                            .register(Config.getGCMProjectNumber());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread, so the callback may touch views.
                            callback.ongetDeviceId(token);
                        }
                    });
                } catch (IOException e) {
                    // On failure the callback is never called.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
