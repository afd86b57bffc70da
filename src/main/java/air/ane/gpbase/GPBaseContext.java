/*
 * Extends SDKContext's function table with Google Play billing, the overseas share and the
 * Facebook entries, and passes activity results on to the Facebook callback manager and to the
 * static gpService. getFunctions runs after the parent has filled the map, so any name put here
 * replaces the parent's entry for it. Billing results come back as activity results.
 * onActivityResult lets the parent and the Facebook manager see every result, then acts only on
 * PAY_REQUEST_CODE. onActivityResult and onDestroy both use the same static gpService.
 */
package air.ane.gpbase;

import air.ane.galasports.facebook.GetFacebookTokenFunction;
import air.ane.galasports.facebook.InviteFBFriendFunction;
import air.ane.galasports.google.GPData;
import air.ane.galasports.google.GPService;
import air.ane.galasports.google.GPServiceFunction;
import air.ane.sdkbase.SDKContext;
import air.ane.share.ShareFunctionSEA;
import air.ane.share.ShareHelperSEA;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.util.Map;

/**
 * Context of the Google Play build: SDKContext's functions plus Google Play billing, the overseas share and
 * Facebook. Purchase results come back through onActivityResult under GPService.PAY_REQUEST_CODE.
 */
public class GPBaseContext extends SDKContext
{
    public static GPService gpService;

    @Override
    public Map<String, FREFunction> getFunctions() {
        // Starting from the parent's map keeps every base function; each put below either adds a
        // name or overwrites the parent's entry under it.
        Map<String, FREFunction> functionMap = super.getFunctions();

        functionMap.put(FN_GP_SERVICE, new GPServiceFunction());
        functionMap.put(FN_PAY, new PayFunction());
        functionMap.put(FN_GET_PRODUCT_INFO, new FREFunction() {
            @Override
            public FREObject call(FREContext context, FREObject[] args) {
                try {
                    // The product list goes back to ActionScript as one string; a wrong-thread
                    // error is only logged, and the caller then gets null.
                    return FREObject.newObject(GPData.getProductInfo());
                } catch (FREWrongThreadException e) {
                    Log.e("ANE", e.toString());
                }
                return null;
            }
        });
        // The overseas share replaces the China share of SDKContext.
        functionMap.put(FN_SHARE, new ShareFunctionSEA());
        functionMap.put(FN_GET_FACEBOOK_DATA, new GetFacebookTokenFunction());
        functionMap.put(FN_INVITE_FACEBOOK_FRIEND, new InviteFBFriendFunction());
        return functionMap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent handles its own request codes first; the Facebook manager and the pay check
        // below still see every result, whatever its code.
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login started by GetFacebookTokenFunction answers here.
        if (ShareHelperSEA.callbackManager != null) {
            ShareHelperSEA.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == GPService.PAY_REQUEST_CODE) {
            // A null intent yields no purchase data, so it takes the failure branch instead of
            // dereferencing data.
            String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
            // Success needs both RESULT_OK and purchase data, so RESULT_OK with an empty intent
            // still goes to payFail, as does any other result code.
            if (resultCode == Activity.RESULT_OK && purchaseData != null) {
                gpService.paySuccess(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
            } else {
                gpService.payFail();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Play Store binding that gp_service made.
        if (gpService != null) {
            gpService.disconnect();
        }
    }
}
