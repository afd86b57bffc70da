/*
 * Sends one ActionScript string to the Android log under the tag ANE, but only while
 * SDKData.isLogEnable, the flag LogConfigFunction sets, is on.
 */
package air.ane.log;

import air.ane.sdkbase.SDKData;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class LogFunction implements FREFunction {

	/**
	 * Logs args[0] while logging is enabled.
	 */
	public FREObject call(FREContext context, FREObject[] args) {
		if (SDKData.isLogEnable) {
			try {
				Log.i("ANE", args[0].getAsString());
			} catch (Exception e) {
				Log.e("ANE", "LogFunction->" + e.toString());
			}
		}
		return null;
	}
}
