/*
 * Returns the telephony device ID to ActionScript as a string after logging it. The result is null
 * if wrapping throws FREWrongThreadException.
 */
package air.ane.sdkbase.functions;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetIMEIFunction implements FREFunction {

	public FREObject call(FREContext fContext, FREObject[] args) {
		
		
		TelephonyManager tm = (TelephonyManager) fContext.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId requires the phone-state permission and may return null; a null value is
		// still passed to newObject.
		String str = tm.getDeviceId();
		Log.e("MOS","IMEI--------"+str);
		
		FREObject fre = null;
		try {
			fre = FREObject.newObject(str);
		} catch (FREWrongThreadException e) {
			
		}
		return fre;
	}

}
