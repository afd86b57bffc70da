/*
 * Runs only when Google Play services are available. With no arguments, it creates a GPService,
 * which starts binding, and stores it in GPBaseContext.gpService. With an argument, it consumes
 * that purchase token at once through the stored service.
 */
package air.ane.galasports.google;

import air.ane.gpbase.GPBaseContext;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GPServiceFunction implements FREFunction {
	////////////////////////////////////////
	//*用於清除舊訂單流程，或者是服務初始化時呼叫。(GPBaseContext.gpService)
	///////////////////////////////////////
	@Override
	public FREObject call(FREContext context, FREObject[] objects) {
		int response = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context.getActivity());
		if(response == ConnectionResult.SUCCESS) {
			try {
				if(objects.length == 0) {
					GPBaseContext.gpService = new GPService(context.getActivity());
				}else{
					// Passing -1 skips the delay before the consume. Any exception, including one
					// from an unset gpService, is printed, and the call still returns null.
					GPBaseContext.gpService.finishPayment(objects[0].getAsString(),-1);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
