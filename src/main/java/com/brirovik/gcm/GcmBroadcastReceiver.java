package com.brirovik.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives GCM messages (com.google.android.c2dm.intent.RECEIVE) and passes each to
 * GCMIntentService, holding a partial wake lock until the service calls completeWakefulIntent.
 * support-v4 r7 has no WakefulBroadcastReceiver, so the same is done here.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    /**
     * The extra carries the key of the wake lock in activeWakeLocks, so the service can hand its
     * intent back to completeWakefulIntent.
     */
    private static final String EXTRA_WAKE_LOCK_ID = "com.brirovik.gcm.wakelockid";

    /**
     * Shared by every receiver instance; it is read and changed only while holding its own lock.
     */
    private static final SparseArray<PowerManager.WakeLock> activeWakeLocks = new SparseArray<PowerManager.WakeLock>();
    private static int nextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Same action and extras, sent to the service.
        Intent service = new Intent(intent).setClass(context, GCMIntentService.class);
        synchronized (activeWakeLocks) {
            int id = nextId++;
            // After Integer.MAX_VALUE the counter wraps back to 1, so 0, which
            // completeWakefulIntent takes as "no id", is never handed out.
            if (nextId <= 0) {
                nextId = 1;
            }
            service.putExtra(EXTRA_WAKE_LOCK_ID, id);
            // If the service can't be started no lock is taken, so none is left waiting for a
            // release.
            if (context.startService(service) == null) {
                return;
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "brirovik:gcm");
            // One release() undoes the acquire, even after the one-minute timeout has run out.
            wakeLock.setReferenceCounted(false);
            // Released by completeWakefulIntent, or after a minute if the service never calls it.
            wakeLock.acquire(60 * 1000);
            activeWakeLocks.put(id, wakeLock);
        }
    }

    /**
     * Releases the wake lock taken for this intent. Intents that did not come through the
     * receiver carry no id and are ignored.
     */
    public static void completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return;
        }
        synchronized (activeWakeLocks) {
            PowerManager.WakeLock wakeLock = activeWakeLocks.get(id);
            if (wakeLock != null) {
                wakeLock.release();
                activeWakeLocks.remove(id);
            }
        }
    }
}
