// Stands in for the Facebook SDK (com.facebook:facebook-android-sdk 4.x), which no registry here
// serves. Only the members the app calls are present; see login/LoginManager for how a test picks
// the account that "signs in".
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * The real SDK reads its app id and starts its services here. The stand-in talks to no
     * server, so there is nothing to set up.
     */
    public static synchronized void sdkInitialize(Context applicationContext) {
    }
}
