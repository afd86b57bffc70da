/*
 * Stores the message list from args[0] and the time string from args[1] in the default shared
 * preferences under PushNotification's keys, then has PushNotification set up today's push. Any
 * error is logged, and the call returns null.
 */
package air.ane.sdkbase.functions;

import air.ane.notification.PushNotification;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class AddNotificationFunction implements FREFunction {
	public FREObject call(FREContext context, FREObject[] args) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context.getActivity());
	
		try {
			String messsageList = args[0].getAsString();
			String timeString = args[1].getAsString();
			
			// Each value is committed synchronously, so both are written before setTodayPush runs.
			settings.edit()
					.putString(PushNotification.PUSH_DATA_LIST, messsageList).commit();
			settings.edit()
					.putString(PushNotification.TIME_DATA, timeString).commit();
	
			PushNotification.setTodayPush(context.getActivity(),PushNotification.PUSH_SERVICE_ACTION);
			
		} catch (Exception e) {
			Log.e("ANE", e.toString());
		}
		
		return null;
	}

}
