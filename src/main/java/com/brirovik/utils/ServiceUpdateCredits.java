package com.brirovik.utils;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.brirovik.retrofit.RestClient;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * <h>ServiceUpdateCredits</h>
 * <p>
 * Fetches the user's cart, with the credits it carries, and sends it to BookCart
 */
public class ServiceUpdateCredits extends Service {
    /**
     * BookCart listens for this action and reads the "cart" extra. The broadcast is limited to
     * this app's package.
     */
    public static final String BROADCAST_ACTION = "com.brirovik.MyCredits";
    /**
     * Built once in onCreate and sent again on each reply, with its "cart" extra overwritten.
     */
    Intent intent;

    @Override
    public IBinder onBind(Intent arg0) {
        // Started only, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        intent = new Intent(BROADCAST_ACTION);
        intent.setPackage(getPackageName());
    }

    /**
     * <h>onStartCommand</h>
     * <p>
     * Each start asks the server once; BookCart starts the service when it opens and comes back,
     * and stops it when it leaves.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        serverCall();
        // The service is not restarted if the process is killed; the next start from BookCart asks
        // again.
        return START_NOT_STICKY;
    }

    /**
     * <h>serverCall</h>
     * <p>
     * The initial call answers with the current cart (data.cart); only a status true reply is
     * broadcast.
     */
    void serverCall() {
        String version = "";
        try {
            // If the version code cannot be read, the call goes out with an empty version.
            version = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        RestClient.getApiService().login(Prefs.with(this).getString(SharedPreferencesName.ACCESSTOKEN, ""),
                Prefs.with(this).getString(SharedPreferencesName.DEVICE_TOKEN, ""), "1", version,
                Data1.get_imei(this), new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        try {
                            JSONObject data = new JSONObject(s);
                            // A missing status, data or cart throws and is only printed, so
                            // nothing is broadcast, the same as with status false.
                            if (data.getBoolean("status")) {
                                JSONObject jsonData = new JSONObject(data.getString("data"));
                                intent.putExtra("cart", jsonData.getString("cart"));
                                sendBroadcast(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed call sends no broadcast.
                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }
}
