/*
 * Returns a device identifier to ActionScript. Called with arguments, it delegates to
 * DeviceID.getID; called with none, it returns the DataEye UID from DCAgent. call stores the
 * context in a field first because DataEyeUID reads it from there.
 */
package air.ane.sdkbase.functions;

import air.ane.uid.DeviceID;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.dataeye.DCAgent;

public class GetUIDFunction implements FREFunction {

	private FREContext context;
	private FREObject DataEyeUID() {
		// DataEye
		String dataeyeuid = DCAgent.getUID(context.getActivity());
		Log.d("MOS", "DC$$$" + dataeyeuid);
		FREObject fre = null;
		try {
			fre = FREObject.newObject(dataeyeuid);
		} catch (FREWrongThreadException e) {
			Log.e("ANE", e.toString());
		}
		return fre;
	}

	public FREObject call(FREContext con, FREObject[] args) {
		context=con;
		// Only the presence of arguments decides the branch; their values are never read.
		if(args !=null && args.length > 0){
			return DeviceID.getID(con.getActivity());
		}else{
			return DataEyeUID();
		}
	}

}
