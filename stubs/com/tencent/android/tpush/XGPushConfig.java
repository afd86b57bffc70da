/* Stand-in for the XGPush (Tencent push) SDK (not available here): debug switch, only logged. */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushConfig {
    public static void enableDebug(Context context, boolean debug) {
        Log.i("XGPush", "enableDebug " + debug);
    }
}
