/* Stand-in for the Helpshift SDK (not available here): init and handlePush log what they get; the
   last pushed data is kept for a test to read. */
package com.helpshift;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Core {
    public static Map<String, String> lastPush;

    public static void init(Object provider) {
        Log.i("Helpshift", "init " + provider);
    }

    public static void handlePush(Context context, Map<String, String> data) {
        Log.i("Helpshift", "handlePush " + data);
        lastPush = data;
    }
}
