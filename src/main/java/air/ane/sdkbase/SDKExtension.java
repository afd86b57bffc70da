/*
 * Entry point of the AIR extension: createContext stores the new context in SDKData.context, and
 * callback sends status events through that shared context.
 */
package air.ane.sdkbase;

import air.ane.gpbase.GPBaseContext;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class SDKExtension implements FREExtension
{
    public static void callback(String code) {
        try {
            // Before any context is created, SDKData.context is null, so the call throws and the
            // error is only logged.
            SDKData.context.dispatchStatusEventAsync("ANE", code);
            log("SDKExtension",code);
        }
        catch (Exception e)
        {
            log("SDKExtension","callback->" + e.toString());
        }
    }

    public static void log(String message)
    {
        log("SDKExtension",message);
    }

    public static void log(String from, String str)
    {
        Log.d(from, str);
    }

    @Override
    public FREContext createContext(String id) {
        // The id "gpbase" gives a GPBaseContext, and any other id, including null, gives an
        // SDKContext.
        SDKData.context = "gpbase".equals(id) ? new GPBaseContext() : new SDKContext();
        return SDKData.context;
    }

    @Override
    public void dispose() {

    }

    @Override
    public void initialize() {

    }
}
