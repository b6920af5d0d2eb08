// Stands in for the Facebook SDK's com.facebook.CallbackManager. The real SDK returns the login
// result from its own activity through onActivityResult; the stand-in opens no activity and
// LoginManager hands the result straight to the registered callback, so onActivityResult never
// has anything to deliver.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
