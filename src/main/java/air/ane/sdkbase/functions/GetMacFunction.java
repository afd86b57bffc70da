/*
 * Gets the MAC address from MacAddressUtil and returns it as an ActionScript string. It returns
 * null when the helper yields null or wrapping fails.
 */
package air.ane.sdkbase.functions;

import air.ane.uid.MacAddressUtil;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetMacFunction implements FREFunction {

	public FREObject call(FREContext fContext, FREObject[] args) {
		
		String str = MacAddressUtil.getMacAddress(fContext.getActivity());
		FREObject fre = null;

		// A null address returns null at once instead of wrapping a null string.
		if (str == null) return fre;
		try {
			fre = FREObject.newObject(str);
		} catch (FREWrongThreadException e) {
			Log.e("ANE", e.toString());
		}
		return fre;
	}

}
