/* Stand-in for the DataEye analytics SDK (not available here): getUID gives an id made once (random
   UUID) and kept in the app's SharedPreferences. */
package com.dataeye;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DCAgent {
    public static String getUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("dataeye", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
