/* Stand-in for the Facebook Android SDK (not available here): SDK start-up. There is nothing
   to connect to, so it only logs. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
    }
}
