package com.brirovik.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.brirovik.retrofit.RestClient;
import com.brirovik.sharedpreferences.Prefs;
import com.brirovik.sharedpreferences.SharedPreferencesName;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * <h>ServiceMyBooking</h>
 * <p>
 * This is the service class for getting my booking of users
 */
public class ServiceMyBooking extends Service {
    /**
     * The broadcast is limited to this app's package in onCreate, so only this app receives the
     * booking data.
     */
    public static final String BROADCAST_ACTION = "com.brirovik.MyBooking";
    Intent intent;
    int counter = 0;
    private volatile boolean isRunning = true;
    private double latitude = 0;
    private double longitude = 0;
    HttpClient client;
    HttpPost httpPost;
    JSONObject jObject;
    Context context = this;
    public String messagesend;
    public JSONObject chat;
    public JSONArray chatmessages;
    private JSONArray chatData;
    public JSONArray time;
    public ArrayList<NameValuePair> nameValuePairList;
    public int previouscount;
    public boolean novalue;
    public int currentvalue;
    private int flag;
    private SharedPreferences prefs;


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * <h>onCreate</h>
     * <p>
     * on calling Service for first time
     */
    @Override
    public void onCreate() {
        super.onCreate();
        intent = new Intent(BROADCAST_ACTION);
        intent.setPackage(getPackageName());
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    /**
     * <h>onStartCommand</h>
     * <p>
     * on calling Service intent, starts the polling thread
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Each start command starts another polling thread. All threads share this flag, so
        // onDestroy stops all of them.
        isRunning = true;

        Thread backgroundThread = new Thread(new BackgroundThread());
        backgroundThread.start();

        // START_STICKY asks the system to restart the service after it is killed. The restart runs
        // onStartCommand and starts polling again.
        return START_STICKY;
    }

    /**
     * <h>onDestroy</h>
     * <p>
     * on calling Service end
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
    }

    /**
     * Each loop sends one request and then sleeps 6000 ms. The loop ends at most one sleep after
     * isRunning becomes false.
     */
    private class BackgroundThread implements Runnable {
        /**
         * <h>run</h>
         * <p>
         * background thread that polls the server every six seconds while the service runs
         */
        @Override
        public void run() {
            try {
                counter = 0;

                while (isRunning) {
                    try {
                        serverCall(Prefs.with(context).getString("bookingId", "none"));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    Thread.sleep(6000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * <h>serverCall</h>
     * <p>
     * requests the user's booking cart from the server and broadcasts it on success
     *
     * @param bookingId not used by the request
     */
    void serverCall(String bookingId) {
        // Requests are asynchronous, so a slow reply can overlap the next poll.
        RestClient.getApiService().my_booking_cart(Prefs.with(context).
                getString(SharedPreferencesName.ACCESSTOKEN, ""), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                try {
                    JSONObject data = new JSONObject(s);
                    // Only replies with status true are broadcast. Failures and false statuses are
                    // dropped without notice.
                    if (data.getBoolean("status")) {
                        try {
                            sendResponseToUI(s);
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * <h>sendResponseToUI</h>
     * <p>
     * send the data to the UI
     *
     * @param responseServer it contains the responseData to send to UI
     */
    public void sendResponseToUI(String responseServer) {
        // The same Intent is reused, so each broadcast replaces the previous responseServer extra.
        intent.putExtra("responseServer", responseServer);
        sendBroadcast(intent);
    }
}
