// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not served): starts each kit once per
// process, as the real Fabric.with does.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Fabric {

    private static final Set<Class<?>> started = new HashSet<Class<?>>();
    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            // A kit class already running is not started again.
            if (started.add(kit.getClass())) {
                kit.onStart(context.getApplicationContext());
                Log.i("Fabric", "started " + kit.getClass().getSimpleName());
            }
        }
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
