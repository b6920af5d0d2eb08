// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not served): a feature Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /** Called once by Fabric.with with the application context. */
    protected abstract void onStart(Context context);
}
