package air.ane.utils;

import air.ane.sdkbase.R;
import air.ane.sdkbase.SDKData;

import android.content.res.Resources;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * The AIR packager merges the extension's resources into the app and gives them new ids, so the
 * ids in air.ane.sdkbase.R are not the ones the running app uses. init() maps each R.string id to
 * the app's resource of the same name.
 */
public class RUtil {
	private static Map<Integer, Integer> stringIds;

	public static void init() {
		Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
		Resources res = SDKData.context.getActivity().getResources();
		for (Field field : R.string.class.getFields()) {
			try {
				int appId = res.getIdentifier(field.getName(), "string", SDKData.packageName);
				if (appId != 0) {
					ids.put(field.getInt(null), appId);
				}
			} catch (IllegalAccessException e) {
				Log.e("ANE", "RUtil.init->" + e.toString());
			}
		}
		stringIds = ids;
	}

	/**
	 * An id that is not in R.string (or not found in the app, or read before init) is the app's own
	 * and is read as it is.
	 */
	public static String getRString(int id) {
		Integer appId = stringIds == null ? null : stringIds.get(id);
		return SDKData.context.getActivity().getResources().getString(appId != null ? appId : id);
	}
}
