/*
 * Derives a device id as the MD5 of the first hardware or system identifier it can read. Each
 * source adds its own suffix: _8 for the build serial, _0 for IMEI, _1 for IMSI, _2 for the serial
 * system property and _3 for the Android ID. A null result means no source was usable.
 */
package air.ane.uid;

import air.ane.utils.MD5;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class SerialID {
	public static String getAndroidUniqueDeviceId(final Context context) {
		// 如果build.serial不为空，使用其md5
		// Recent devices report the placeholder Build.UNKNOWN, which is no serial.
		final String serial = Build.SERIAL;
		if (serial != null && !Build.UNKNOWN.equals(serial)) {
			return MD5.getString(serial)+"_8";
		}else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			// This is reached on API levels above 23 when no serial is present, and it skips the
			// phone and settings lookups below.
			return null;
		}						

		//只有在build.serial为空才会执行往下代码
		final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Get DeviceId: 目的获取IMEI值
		String tmpid = telephonyManager.getDeviceId();
		if (tmpid != null) return MD5.getString(tmpid) +"_0";

		// Get SubscriberID: 目的获取 IMSI 值 ,@param 需要READ_PHONE_STATE权限
		tmpid = telephonyManager.getSubscriberId();
		if (tmpid != null) return MD5.getString(tmpid) +"_1";
		//注意以下调用系统方法为获取SERIAL值，目的是getDeviceId和getSubscriberId如果取不到，尝试去的序列号。
		
				try {
					// The SystemProperties get method is reached through reflection, and any
					// failure falls through to the next attempt.
					Class<?> c = Class.forName("android.os.SystemProperties");
					Method get = c.getMethod("get", String.class, String.class);
					tmpid = (String) get.invoke(c, "ro.serialno", "unknown");
					if (tmpid != null && !Build.UNKNOWN.equalsIgnoreCase(tmpid)) return MD5.getString(tmpid) + "_2";
				} catch (final Exception e) {}
				
				try {
					Class<?> c = Class.forName("android.os.SystemProperties");
					Method[] ms = c.getMethods();
					Object[] param = new Object[] { "ro.serialno", "Unknown" };
					// The second attempt picks a method by its position in the getMethods array
					// rather than by its name.
					tmpid = (String) ms[2].invoke(c, param);
					if (tmpid != null && !Build.UNKNOWN.equalsIgnoreCase(tmpid)) return MD5.getString(tmpid) + "_2";
				} catch (final Exception e) {}
		
		// 如果以上无法取出值尝试获取secure来做md5
		tmpid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An Android ID equal to this fixed value is treated as unusable and skipped.
		if (tmpid != null && !"9774d56d682e549c".equals(tmpid)) {
			return MD5.getString(tmpid) +"_3";
		}
		
		return null;
	}
	
}
