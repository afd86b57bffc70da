/*
 * Serves as the native context of the AIR extension. It maps function names called from
 * ActionScript to FREFunction objects and reacts to activity lifecycle events. The constructor
 * registers it with the AIR activity wrapper for activity results and state changes, and dispose
 * removes both registrations. The string constants are of two kinds: event codes sent back through
 * SDKExtension.callback, and function names used as keys in getFunctions. Lifecycle states reach
 * onActivityStateChanged, which hands each to the matching onX method; only onResume, onStop and
 * onDestroy do any work.
 */
package air.ane.sdkbase;

import air.ane.area.GetRegionFunction;
import air.ane.log.LogConfigFunction;
import air.ane.log.LogFunction;
import air.ane.sdkbase.functions.AddNotificationFunction;
import air.ane.sdkbase.functions.GetIMEIFunction;
import air.ane.sdkbase.functions.GetMacFunction;
import air.ane.sdkbase.functions.GetUIDFunction;
import air.ane.sdkbase.functions.GetWriteExternalStoragePermissionFunction;
import air.ane.sdkbase.functions.HasLoginFunction;
import air.ane.sdkbase.functions.InitSDK;
import air.ane.sdkbase.functions.NotificationHunterFunction;
import air.ane.sdkbase.functions.SetBaseDataFunction;
import air.ane.sdkbase.functions.ShareFunction;
import air.ane.sdkbase.functions.UpdateFunction;
import air.ane.share.ShareHelperSEA;
import air.ane.talkingdata.TalkingDataFunction;
import air.ane.utils.RUtil;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;

import com.adobe.air.ActivityResultCallBack;
import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.StateChangeCallBack;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDKContext extends FREContext implements StateChangeCallBack, ActivityResultCallBack
{
    /**
     * Event codes are passed as the level argument of dispatchStatusEventAsync, under the code
     * "ANE".
     */
    public static final String ADS_COMPLETE = "ads_complete";
    public final static String ANTI_ADDICTION_DATA = "anti_addiction_data";
    public final static String APP_START_PARAMS = "app_start_params";
    public final static String ASP_CLEAN_NOTIFICATION = "app_start_params_clean_notification";
    public static final String AUTH_CODE = "code";
    public final static String CHAT_EVENT = "chat_event";
    public static final String EXIT_GAME = "exit_game";
    public static final String GET_DEVICEID_SUCCESS = "get_deviceid_success";
    public static final String INIT_COMPLETE = "init_complete";
    public static final String LOGIN_FAIL = "login_fail";
    public static final String LOGIN_SUCCESS = "login_success";
    public static final String LOGOUT = "logout";
    public static final String ON_GET_FACEBOOK_DATA = "on_get_facebook_data";
    public static final String PAY_CANCEL = "pay_cancel";
    public static final String PAY_FAIL = "pay_fail";
    public static final String PAY_SUCCESS = "pay_success";
    public static final String RETURN_FROM_PAY = "return_from_pay";
    public static final String SHARE_CANCEL = "share_cancel";
    public static final String SHARE_SUCCESS = "share_success";
    public static final String SHOT_SCREEN = "shot_screen";
    public static final String SHOW_EXIT_WINDOW = "show_exit_window";
    public static final String SWITCH_ACCOUNT = "switch_account";
    public static final String UPDATE_COMPLETE = "update_complete";
    public static final String UPDATE_STEP_EVENT = "update_step_event";
    public static final String FN_SHOW_ADS = "show_ads";
    public static final String FN_GET_MACDADDRESS= "get_macaddress";

    /**
     * Function names are the keys the AIR side calls by. They share strings with some event codes,
     * such as "logout" and "switch_account", but the two sets never meet in one map.
     */
    public static final String FN_GET_IMEI = "get_imei";
    public static final String FN_GET_REGION = "get_region";
    public static final String FN_INIT = "init";
    public static final String FN_NOTIFICATION_HUNTER = "notification_hunter";
    public static final String FN_NOTIFICATION_EURO = "notification_euro";
    public static final String FN_SET_DATA = "set_data";
    public static final String FN_GET_SDK_INFO = "get_sdk_info";
    public static final String FN_INVITE_FACEBOOK_FRIEND = "invite_facebook_friend";
    public static final String FN_SWITCH_ACCOUNT = "switch_account";
    public static final String FN_ANTI_ADDICTION = "anti_addiction";
    public static final String FN_REAL_NAME_REGISTER = "real_name_register";
    public static final String FN_LOG_CONFIG = "log_config";
    public static final String FN_INIT_UMENG_ANALYTICS = "init_umeng_analytics";
    public static final String FN_GET_DEVICETOKEN = "get_devicetoken";
    public static final String FN_GET_ADJUST_ATTRIBUTION = "get_AdjustAttribution";
    public static final String FN_UPDATE = "call_update";
    public static final String FN_CHAT = "chat";
    public static final String FN_ADD_NOTIFICATION = "add_notification";
    public static final String FN_GP_SERVICE = "gp_service";
    public static final String FN_NAVER_PAYMENT = "naver_payment";
    public static final String FN_GET_PRODUCT_INFO = "get_product_info";
    public static final String FN_TOOL_BAR = "tool_bar";
    public static final String FN_ANALYTICS = "umeng_game_analytics";
    public static final String FN_ANALYTICS_TALKING_DATA = "analytics_talking_data";
    public static final String FN_WCHAT_PAY = "wchat_pay";
    public static final String FN_MOLPOINT_QUERY = "molpoint_query";
    public static final String FN_MOLPOINT_PAY = "molpoint_pay";
    public static final String FN_GET_IDFA = "get_idfa";
    public static final String FN_GET_WRITE_EXTERNAL_STORAGE_PERMISSION = "get_write_external_storage_permission";
    public static final String FN_INVOKE = "invoke";

    public static final String FN_SHOW_NAVERCAFE = "show_navercafe";
    public static final String FN_CUSTOMER_SERVICE = "customer_service";
    public static final String FN_GET_FACEBOOK_DATA = "get_facebook_data";
    public static final String FN_LOGIN = "login";
    public static final String FN_LOGOUT = "logout";
    public static final String FN_PAY = "pay";
    public static final String FN_LOG = "log";
    public static final String FN_EXIT = "exit";
    public static final String FN_SHARE= "share";
    public static final String FN_SHOW_CENTER= "show_center";
    public static final String FN_TRACE_START_PAY= "trace_start_pay";
    public static final String FN_TRACE_FINISH_PAY= "trace_finish_pay";
    public static final String FN_HAS_LOGIN = "has_login";
    public static final String FN_SHOT_SCREEN_COMPLETE = "shot_screen_complete";
    public static final String FN_SHOW_HELPSHIFT = "show_helpshift";
    public static final String PAY_ASYN_SMS_SENT = "pay_asyn_sms_sent";
    public static final String PAY_REQUEST_SUBMITTED = "pay_request_submitted";

    /**
     * Static, so it holds the most recent dialog across all instances. It is assigned in
     * onActivityResult.
     */
    public static ProgressDialog progressDialog;
    /**
     * When false, returning from the video activity shows no checking dialog.
     */
    public static boolean needCallUpdate = true;
    /**
     * Set to false only in onStop; nothing in this class sets it back to true.
     */
    protected boolean isAppForeground = true;

    /**
     * Taken at construction and set to null in dispose, after the listeners are removed.
     */
    protected AndroidActivityWrapper aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();

    /**
     * Records SDKData.startTime, which SDKData.getDateKey formats as the session's date key.
     */
    public SDKContext() {
        aaw.addActivityResultListener(this);
        aaw.addActivityStateChangeListner(this);
        SDKExtension.log("SKDBase context init");
        SDKData.startTime = System.currentTimeMillis();
    }

    /**
     * Returns true only when a running process named like this package has IMPORTANCE_FOREGROUND.
     * A null process list counts as background.
     */
    private boolean isAppOnForeground() {
        ActivityManager am = (ActivityManager) getActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getActivity().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                return true;
        }
        return false;
    }

    @Override
    public void dispose() {
        // The null check and the reset to null make a second dispose call do nothing.
        if(aaw!=null){
            aaw.removeActivityResultListener(this);
            aaw.removeActivityStateChangeListner(this);
            aaw=null;}
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // Builds a fresh map on each call. Only the names put here can be called from
        // ActionScript.
        Map<String, FREFunction> functionMap = new HashMap<>();

        functionMap.put(FN_INIT, new InitSDK());
        functionMap.put(FN_GET_REGION, new GetRegionFunction());
        functionMap.put(FN_NOTIFICATION_HUNTER, new NotificationHunterFunction());
        functionMap.put(FN_SHARE, new ShareFunction());
        functionMap.put(FN_HAS_LOGIN, new HasLoginFunction());
        functionMap.put(FN_ADD_NOTIFICATION, new AddNotificationFunction());
        functionMap.put(FN_SET_DATA, new SetBaseDataFunction());
        functionMap.put(FN_UPDATE, new UpdateFunction());
        functionMap.put(FN_LOG, new LogFunction());
        functionMap.put(FN_LOG_CONFIG, new LogConfigFunction());

        functionMap.put(FN_GET_IDFA, new GetUIDFunction());
        functionMap.put(FN_GET_MACDADDRESS, new GetMacFunction());
        functionMap.put(FN_GET_WRITE_EXTERNAL_STORAGE_PERMISSION,new GetWriteExternalStoragePermissionFunction());
        functionMap.put(FN_GET_IMEI,new GetIMEIFunction());
        try {
            // Class.forName throws ClassNotFoundException when the analytics library is absent,
            // which skips the registration, so the function exists only in builds that include it.
            Class analyticsClass = Class.forName("com.tendcloud.appcpa.TalkingDataAppCpa");
            if(analyticsClass!= null) {
                functionMap.put(SDKContext.FN_ANALYTICS_TALKING_DATA,new TalkingDataFunction());
                Log.e("MOS","ADD FN_ANALYTICS_TALKING_DATA**********");
            }
        } catch (ClassNotFoundException e) {
            Log.e("ANE","FN_ANALYTICS_TALKING_DATA error");
        }
        return functionMap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to the video activity's request code, and only while needCallUpdate is true.
        // All other results are ignored.
        if(requestCode==SDKData.VIDEO_ACTIVITY_REQUEST_CODE&&needCallUpdate)
        {

            progressDialog = new ProgressDialog(getActivity());
            // The message text is looked up through RUtil, which SDKData.initData initializes.
            progressDialog.setMessage(RUtil.getRString(R.string.sdkcontext_checking));
            progressDialog.show();
            Log.e("MOS", "onActivityResult"+requestCode);
        }
    }

    @Override
    public void onActivityStateChanged(AndroidActivityWrapper.ActivityState activityState) {
        // STARTED, RESTARTED, PAUSED and CONFIGURATION states reach empty handlers. DESTROYED is
        // the last case, so it needs no break.
        switch (activityState)
        {
            case STARTED:
                onStart();
                break;
            case RESTARTED:
                onRestart();
                break;
            case RESUMED:
                onResume();
                break;
            case PAUSED:
                onPause();
                break;
            case STOPPED:
                onStop();
                break;
            case DESTROYED:
                onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
    }

    /**
     * Unbinds the update service only if a connection was stored, then always calls
     * UpdateFunction.onDestory.
     */
    public void onDestroy(){
        if(UpdateFunction.serviceConn !=null){
            getActivity().unbindService(UpdateFunction.serviceConn);

        }
        UpdateFunction.onDestory();}

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onResume() {
        // With two or more share-board openings counted, SHARE_SUCCESS is reported 5000 ms later.
        // The counter is reset at once, so later resumes do not report again.
        if(ShareHelperSEA.shareBoardCount>=2){
            // The Handler binds to the looper of the thread that calls onResume.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SDKExtension.callback(SHARE_SUCCESS);
                }
            }, 5000);
            ShareHelperSEA.shareBoardCount=0;
        }
    }

    public void onStart() {
    }

    public void onStop() {
        // Checks the process list after the stop; the flag is cleared only if the app has no
        // foreground process.
        if(!isAppOnForeground()){
            isAppForeground = false;
        }
    }
}
