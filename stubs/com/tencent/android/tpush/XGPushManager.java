/* Stand-in for the XGPush (Tencent push) SDK (not available here): registerPush answers later, on the
   main looper, with a device token made once and kept in the app's SharedPreferences. */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("xgpush", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            String hex = UUID.randomUUID().toString().replace("-", "")
                    + UUID.randomUUID().toString().replace("-", "");
            token = hex.substring(0, 40);
            prefs.edit().putString("token", token).apply();
        }
        Log.i("XGPush", "registerPush token " + token);
        final String deviceToken = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken, 0);
            }
        });
    }
}
