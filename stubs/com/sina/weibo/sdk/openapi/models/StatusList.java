/* Stand-in for the Weibo Android SDK (not available here): a list of Weibo posts, read from
   its JSON text. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StatusList {
    public int total_number;
    public List<JSONObject> statusList = new ArrayList<JSONObject>();

    /** Returns null when the text is not JSON. */
    public static StatusList parse(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            StatusList list = new StatusList();
            list.total_number = json.optInt("total_number");
            JSONArray statuses = json.optJSONArray("statuses");
            if (statuses != null) {
                for (int i = 0; i < statuses.length(); i++) {
                    list.statusList.add(statuses.getJSONObject(i));
                }
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
