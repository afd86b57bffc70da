/* Stand-in for the Play Store's billing service (not available here): answers as a store where the
   player has not paid. The catalogue and owned purchases start empty; the catalogue is filled by a test or by
   the example host's @product lines, owned purchases only by a test's own call. */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class PlayStoreService extends Service {
    private static final ArrayList<String> products = new ArrayList<>();
    private static final ArrayList<String> purchases = new ArrayList<>();
    private static final ArrayList<String> signatures = new ArrayList<>();

    public static synchronized void addProduct(String skuDetailsJson) {
        products.add(skuDetailsJson);
    }

    public static synchronized void addPurchase(String purchaseDataJson, String signature) {
        purchases.add(purchaseDataJson);
        signatures.add(signature);
    }

    public static synchronized void reset() {
        products.clear();
        purchases.clear();
        signatures.clear();
    }

    private static String field(String json, String name) {
        try {
            return new JSONObject(json).optString(name);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            // Every catalogue entry whose productId is in ITEM_ID_LIST comes back whatever the
            // type argument, while the Play Store also checks the item type ("inapp" or "subs").
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
                ArrayList<String> details = new ArrayList<>();
                synchronized (PlayStoreService.class) {
                    for (String product : products) {
                        if (wanted.contains(field(product, "productId"))) {
                            details.add(product);
                        }
                    }
                }
                Log.i("PlayStore", "getSkuDetails " + wanted + " -> " + details.size());
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", 0);
                result.putStringArrayList("DETAILS_LIST", details);
                return result;
            }

            // Always answers code 1 (user cancelled) with no BUY_INTENT. The Play Store answers 0
            // with a PendingIntent for its purchase screen.
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                    String developerPayload) {
                Log.i("PlayStore", "getBuyIntent " + sku + ": user cancelled");
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", 1);
                return result;
            }

            // Returns every owned purchase whatever the type. It leaves out the
            // INAPP_PURCHASE_ITEM_LIST of product ids that the Play Store also puts in.
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle result = new Bundle();
                synchronized (PlayStoreService.class) {
                    result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchases));
                    result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
                }
                result.putInt("RESPONSE_CODE", 0);
                return result;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                synchronized (PlayStoreService.class) {
                    for (int i = 0; i < purchases.size(); i++) {
                        String data = purchases.get(i);
                        if (data.equals(purchaseToken) || purchaseToken.equals(field(data, "purchaseToken"))) {
                            purchases.remove(i);
                            signatures.remove(i);
                            Log.i("PlayStore", "consumePurchase: consumed");
                            return 0;
                        }
                    }
                }
                Log.i("PlayStore", "consumePurchase: not owned");
                return 8;
            }
        };
    }
}
