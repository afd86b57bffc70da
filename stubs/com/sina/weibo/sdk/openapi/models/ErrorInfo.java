/* Stand-in for the Weibo Android SDK (not available here): a Weibo API error, read from its
   JSON text. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {
    public String error;
    public String error_code;

    /** Returns null when the text is not JSON. */
    public static ErrorInfo parse(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            ErrorInfo info = new ErrorInfo();
            info.error = json.optString("error");
            info.error_code = json.optString("error_code");
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "error: " + error + ", error_code: " + error_code;
    }
}
