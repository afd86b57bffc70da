/*
 * Receives calls from the AIR side and forwards game events to the TalkingData AppCpa SDK. The
 * first argument is an event code that selects login, role creation, payment or registration. The
 * remaining arguments are read by position for that event and passed to one static
 * TalkingDataAppCpa call through a small protected wrapper.
 */
package air.ane.talkingdata;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.tendcloud.appcpa.TalkingDataAppCpa;

/**
 * TalkingData 统计
 */

public class TalkingDataFunction implements FREFunction {

    /**
     * These are the event codes expected in args[0]; any other code matches no case and is ignored
     * silently.
     */
    private static final int ON_LOGIN = 1;
    private static final int ON_CREATE_ROLE = 2;
    private static final int ON_PAY = 3;
    private static final int ON_REGISTER = 4;

    @Override
    public FREObject call(FREContext ctx, FREObject[] args) {

        Log.e("MOS", "=============TalkingDataFunction=============");
        try {
            // A missing argument, or one of the wrong type, throws and is only logged below, so
            // that event is dropped without telling the caller.
            switch (args[0].getAsInt()) {
                case ON_LOGIN:
                    //params:String
                    String userId = args[1].getAsString();
                    Log.e("MOS", "ON_LOGIN " + userId);
                    this.onLogin(userId);
                    break;
                case ON_CREATE_ROLE:
                    //params:String
                    String roleName = args[1].getAsString();
                    Log.e("MOS", "ON_CREATE_ROLE " + roleName);
                    this.onCreateRole(roleName);
                    break;
                case ON_PAY:
                    //params:String, String, number
                    String orderId = args[1].getAsString();
                    String productName = args[2].getAsString();
                    int itemNumber = args[3].getAsInt();
                    // The logged amount already includes the multiplication by 100, so an
                    // itemNumber of 3 appears as 300.
                    Log.e("MOS", "ON_PAY " + orderId + "__" + productName + "__" +  itemNumber * 100 + "__CNY__Android");
                    // The last two strings are fixed here and are not taken from the call's
                    // arguments.
                    this.onPay(orderId, productName, itemNumber, "CNY", "Android");
                    break;
                case ON_REGISTER:
                    //params:String
                    String accountId = args[1].getAsString();
                    Log.e("MOS", "ON_REGISTER " + accountId);
                    this.onRegister(accountId);
                    break;
            }
        }
        catch (Exception e) {
            Log.e("ANE", "TalkingDataOnLogin:" + e.toString());
        }
        // Every path returns null, so the AIR side never receives a result value.
        return null;
    }

    // 注册时调用
    protected void onRegister(String accountId) {
        TalkingDataAppCpa.onRegister(accountId);
    }
    // 登陆时调用
    protected void onLogin(String accountId) {
        TalkingDataAppCpa.onLogin(accountId);
    }

    // 付款时调用，数量乘以100后上报
    protected void onPay(String orderId, String itemId, int itemNumber, String itemCategory, String currencyType) {
        TalkingDataAppCpa.onPay(orderId, itemId, itemNumber * 100, itemCategory, currencyType);
    }

    // 创建角色时调用
    protected void onCreateRole(String characterId) {
        TalkingDataAppCpa.onCreateRole(characterId);
    }
}
