/* Stand-in for the TalkingData ad tracking SDK (not available here): logs each call and records it
   in a list a test can read. */
package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TalkingDataAppCpa {
    private static final List<String> EVENTS = new ArrayList<>();

    public static List<String> events() {
        return EVENTS;
    }

    private static void record(String event) {
        Log.i("TalkingData", event);
        EVENTS.add(event);
    }

    public static void init(Context context, String appId, String channel) {
        record("init:" + appId + ":" + channel);
    }

    public static void onRegister(String accountId) {
        record("register:" + accountId);
    }

    public static void onLogin(String accountId) {
        record("login:" + accountId);
    }

    public static void onPay(String orderId, String itemId, int amount, String category, String currency) {
        record("pay:" + orderId + ":" + itemId + ":" + amount + ":" + category + ":" + currency);
    }

    public static void onCreateRole(String roleId) {
        record("create_role:" + roleId);
    }
}
