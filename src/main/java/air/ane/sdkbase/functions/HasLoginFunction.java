/*
 * Reports SDKData.hasLogin to ActionScript as a wrapped value, returning null if FREObject
 * creation throws FREWrongThreadException.
 */
package air.ane.sdkbase.functions;

import air.ane.sdkbase.SDKData;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class HasLoginFunction implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) {
		FREObject fre = null;
		try {
			fre = FREObject.newObject(SDKData.hasLogin);
		} catch (FREWrongThreadException e) {
			Log.e("ANE", e.toString());
		}
		return fre;
	}

}
