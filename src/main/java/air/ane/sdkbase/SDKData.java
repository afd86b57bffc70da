/*
 * Holds static configuration and session values shared across the extension.
 * SDKExtension.createContext sets context, which initData then needs in order to read the package
 * name, resource ids and manifest meta-data. The session fields start at fixed default strings
 * until other code assigns them.
 */
package air.ane.sdkbase;

import air.ane.utils.RUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SDKData {
	public  final static String MOS_FOLDER = "MOSDATA";
	public final static String  UMENG_SHARE_DESCRIPTOR = "com.umeng.share";
	/**
	 * InitSDK starts VideoActivity with it; SDKContext.onActivityResult matches on it.
	 */
	public final static int  VIDEO_ACTIVITY_REQUEST_CODE = 0xf778;
	public static FREContext context;
	public static String CHANNEL;
	public static String WECHAT_APPKEY;
	public static String GOOGLE_CLIENT_ID;
	public static String QZONE_APPKEY;
	public static String APP_URL;
	public static String packageName;
	public static int appNameID;
	public static int appIconID;
	public static String appLinkUrl;
	public static String fbPreviewImageUrl;

	/**
	 * Read by HasLoginFunction; set by other code.
	 */
	public static boolean hasLogin=false;

	public static  String token="none";
	public static  String serverName="svrname";
	public static  String serverID="svr900";
	public static  String level;
	public static  String gem;
	public static  String notifyUrl;
	public static  String userID="none";
	public static  String teamID="tinft";
	public static  String teamName="ifnt";
	public static  String userName;
	public static  String accountID;
	public static  long createTime;
	public static boolean isFTPEnable = true;
	public static boolean isLogEnable = true;
	/**
	 * Zero until an SDKContext is constructed.
	 */
	public static long startTime=0;
	@SuppressLint("SimpleDateFormat") public static SimpleDateFormat mdateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public static boolean isLogined = false;
	public static boolean isChina = false;
	public static boolean isDebug = false;
	public static String testData ="";

	public static boolean isMute = false;

	/**
	 * Formats startTime as yyyy-MM-dd. Before any SDKContext exists it gives the local calendar
	 * day of the epoch.
	 */
	public static String getDateKey()
	{
		return mdateFormat.format(new Date(startTime));
	}

	/**
	 * context must be set first, or getActivity throws outside the try. getIdentifier yields 0 for
	 * a missing icon or name.
	 */
	public static void initData() {
		Activity activity = context.getActivity();
		packageName = activity.getPackageName();
		appIconID = activity.getResources().getIdentifier("icon", "drawable", packageName);
		appNameID = activity.getResources().getIdentifier("app_name", "string", packageName);
		try {
			// If the manifest has no meta-data, data is null and the first getString throws. The
			// exception is logged and the keys are left as they were.
			Bundle data = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
			WECHAT_APPKEY = data.getString("WECHAT_ID");
			GOOGLE_CLIENT_ID = data.getString("GOOGLE_CLIENT_ID");
			appLinkUrl = data.getString("FB_APP_LINK_URL");
			fbPreviewImageUrl =  data.getString("FB_PREVIEW_IMAGE_URL");
			// isChina becomes true only when this class loads. Otherwise the
			// ClassNotFoundException is caught here, and the keys read above are kept.
			Class weiboClass = Class.forName("com.sina.weibo.sdk.openapi.StatusesAPI");
			if (weiboClass != null) {
				isChina = true;
			}

		} catch (Exception e) {
			Log.w("MOS", "initData: SocializeConstants "+ e.toString());
		}
		// Runs outside the try, so RUtil is initialized even when meta-data reading fails.
		RUtil.init();

	}
	/**
	 * Builds a debugging dump of the session fields.
	 */
	public static String toStaticString() {
		return "hasLogin"+hasLogin+" \n"
				+"token:"+token+""
				+"userID:"+userID+" \n"
				+"notifyUrl:"+notifyUrl+" \n"
				+"userName:"+userName+" \n"
				+"teamName:"+teamName+" \n"
				+"packageName:"+packageName+" \n"
				+"WECHAT_APPKEY:"+WECHAT_APPKEY+" \n"
				+"QZONE_APPKEY:"+QZONE_APPKEY+" \n"
				+"APP_URL:"+APP_URL+" \n"
				+"teamID:"+teamID+" \n"
				+"level:"+level+" \n"
				+"serverName:"+serverName+" \n"
				+"serverID:"+serverID+" \n"
				+"gem:"+gem;
	}
}
