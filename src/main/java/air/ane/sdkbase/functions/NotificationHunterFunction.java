/*
 * Parses args[0] as JSON and checks that advanceTime and superTime can be read as longs. A parse
 * error or missing key is logged, and the call returns null.
 */
package air.ane.sdkbase.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONObject;

public class NotificationHunterFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {		
		try {
			JSONObject json = new JSONObject(args[0].getAsString());
			json.getLong("advanceTime");
			json.getLong("superTime");
		} catch (Exception e) {
			Log.e("ANE", e.toString());
		}		
		return null;
	}
}
