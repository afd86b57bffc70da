/*
 * Holds the Play product details as a static JSON array. handleResponse rebuilds the array from
 * the raw SKU detail strings, keeping for each configured SKU its id, its price, an empty currency
 * and a gem value. getProductInfo returns the array as text, or an empty string when the array is
 * null or empty.
 */
package air.ane.galasports.google;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPData {
	private static JSONArray list = null;

	public static String getProductInfo() {
		if (list == null || list.length() == 0) {
			return "";
		}

		return list.toString();
	}

	public static void handleResponse(ArrayList<String> detailsList, ArrayList<String> skuList) {
		// The array is replaced before parsing, so entries from an earlier response are dropped
		// even if this response yields none.
		list = new JSONArray();
		for (int i = 0; i < skuList.size(); i++) {
			String sku = skuList.get(i);
			for (String thisResponse : detailsList) {
				// The substring test only narrows the search; the product id must equal the SKU.
				if (thisResponse.indexOf(sku) != -1) {
					try {
						JSONObject item = new JSONObject(thisResponse);
						String productId = item.getString("productId");
						if (!productId.equals(sku)) {
							continue;
						}
						String price = item.getString("price");
						String description = item.getString("description");
						// The gem value is the description after its first three characters; for
						// example, "abc500" gives "500". A description shorter than three
						// characters throws and is caught below.
						String productGem = description.substring(3);
						JSONObject thisJson = new JSONObject();
						thisJson.put("productID", productId);
						thisJson.put("price", price);
						thisJson.put("currency", "");
						thisJson.put("gem", productGem);
						list.put(thisJson);
					} catch (Exception e) {
						// Only the entry that can't be read is left out.
						Log.e("MOS", "GPData handleResponse->" + e.toString());
					}
				}
			}
		}
		Log.i("MOS", "GPData productInfo->" + getProductInfo());
	}
}
