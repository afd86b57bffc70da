/* Stand-in for the Helpshift SDK (not available here): its logger, passed on to android.util.Log. */
package com.helpshift.support;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
