/*
 * Receives push messages on an IntentService worker thread, takes a JSON payload from the
 * "message" extra, and shows it as a system notification that opens MainActivity. onHandleIntent
 * acts only on regular GCM messages with non-empty extras and passes the payload string to
 * showNotification. showNotification moves to the main looper, where makenNoty parses the JSON and
 * builds one of two notification variants depending on the platform level. All notifications share
 * id 100, so a newer message replaces the one still showing.
 */
package com.brirovik.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.brirovik.MainActivity;
import com.brirovik.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class GCMIntentService extends IntentService {

    public GCMIntentService() {
        // IntentService uses this name to label its worker thread.
        super("GcmIntentService");
    }

    /**
     * Called when a new message is received by GCM.
     *
     * @param intent Intent delivered by the GCM broadcast receiver
     */

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // getMessageType tells ordinary payload messages apart from deleted-message and send-error
        // notices; only the ordinary type leads to a notification below.
        String messageType = gcm.getMessageType(intent);
        // An intent with no extras or an empty bundle is ignored, but it still falls through to
        // the completion call below.
        if (extras != null && !extras.isEmpty()) {

            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                Logger.getLogger("GCM_RECEIVED").log(Level.INFO, extras.toString());
                // The "message" extra must hold a JSON object as text; makenNoty lists the keys it
                // reads.
                String message = extras.getString("message");
                showNotification(message);
            }

        }


        // Called on every path, whatever the message type or extras, so the wakeful delivery
        // started by the receiver is always completed.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * The notification is built on the main looper via a posted Runnable.
     */
    protected void showNotification(final String message) {
        // onHandleIntent runs on a background thread, so the work is posted to a Handler on the
        // main looper; the Runnable runs later, possibly after onHandleIntent has returned.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The application context is used because the IntentService stops itself once
                // onHandleIntent returns, which may happen before this runs.
                makenNoty(getApplicationContext(), message);
            }
        });
    }
    /**
     * Expects a payload such as {"title":"Booked","Message":"On the way","flag":2,"cart_id":"15"}:
     * title and Message become the notification text, and flag and cart_id go to MainActivity as
     * extras. A missing title, Message or flag, or text that is not JSON, throws into the outer
     * catch, which prints the stack trace and shows nothing.
     */
    protected void makenNoty(Context con,String message) {
        try {
            JSONObject joj = new JSONObject(message);
            String title = joj.getString("title");
            // The body key is "Message" with a capital M, unlike the "message" extra that carried
            // the whole payload.
            String body = joj.getString("Message");

            // getInt also accepts a numeric string such as "2", because org.json coerces it.
            int flag_toMOve = joj.getInt("flag");
            String cartId="";
            // cart_id is optional: when it is missing, the inner catch keeps the empty-string
            // default and the notification is still built.
            try {
                cartId = joj.getString("cart_id");
            }catch (Exception e){}
            // API 21 and above get the noti_l icon, auto-cancel on tap and a booking_id extra;
            // older levels get the noti icon, a pink accent colour and only the flag extra.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // BigTextStyle lets the full body show when the notification is expanded, while
                // setContentText supplies the collapsed single line.
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(body);
                Intent dismissIntent = new Intent(con, MainActivity.class);
                dismissIntent.putExtra("flag", flag_toMOve);
                dismissIntent.putExtra("booking_id", cartId);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot and
                // overwrites its extras with the latest flag and booking_id.
                PendingIntent piDismiss = PendingIntent.getActivity(con, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationManager mNotificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder noty1 = new NotificationCompat.Builder(con)
                        .setSmallIcon(R.drawable.noti_l)
                        .setContentTitle(title)
                        .setContentText("" + body)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setStyle(bigTextStyle);

                noty1.setContentIntent(piDismiss);
                mNotificationManager.notify(100, noty1.build());

            } else {

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle = bigTextStyle.bigText(body);
                Intent dismissIntent = new Intent(con, MainActivity.class);
                dismissIntent.putExtra("flag",flag_toMOve);
                // Uses the same request code and flag as the other branch, so both branches share
                // and overwrite one PendingIntent.
                PendingIntent piDismiss = PendingIntent.getActivity(con, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationManager mNotificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder noty1 = new NotificationCompat.Builder(con)
                        .setSmallIcon(R.drawable.noti)
                        .setContentTitle(title)
                        .setContentText("" + body)
                        .setColor(Color.rgb(255, 153, 255))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setStyle(bigTextStyle);

                noty1.setContentIntent(piDismiss);
                mNotificationManager.notify(100, noty1.build());


            }
        }catch(Exception e){e.printStackTrace();}

    }


}
