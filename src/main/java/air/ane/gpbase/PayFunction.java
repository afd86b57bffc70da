package air.ane.gpbase;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class PayFunction implements FREFunction {
	/**
	 * The serial of the order being paid; GPService reports it with pay_cancel and pay_fail.
	 */
	public static String orderSerial;

	/**
	 * args[0] is the product id and args[1] the order serial.
	 */
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			String productID = args[0].getAsString();
			orderSerial = args[1].getAsString();
			GPBaseContext.gpService.startGooglePayment(productID, orderSerial);
		} catch (Exception e) {
			Log.e("ANE", "PayFunction->" + e.toString());
		}
		return null;
	}
}
