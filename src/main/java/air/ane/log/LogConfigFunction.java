package air.ane.log;

import air.ane.sdkbase.SDKData;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class LogConfigFunction implements FREFunction {

	/**
	 * args[0] turns logging on or off, args[1] the FTP upload. A bad or missing argument is
	 * logged; a flag set before it keeps its new value.
	 */
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			SDKData.isLogEnable = args[0].getAsBool();
			SDKData.isFTPEnable = args[1].getAsBool();
		} catch (Exception e) {
			Log.e("ANE", "LogConfigFunction->" + e.toString());
		}
		return null;
	}
}
