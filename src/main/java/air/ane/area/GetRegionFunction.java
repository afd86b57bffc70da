/*
 * Returns the default locale's country code to the AIR side as a string object, or null if the
 * object can't be created on the calling thread.
 */
package air.ane.area;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.util.Locale;

public class GetRegionFunction implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] objects) {
		FREObject result = null;
		try {
			result = FREObject.newObject(Locale.getDefault().getCountry());
		} catch (FREWrongThreadException e) {
		}
		return result;
	}
}
