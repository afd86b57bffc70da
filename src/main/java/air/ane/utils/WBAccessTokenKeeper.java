/*
 * Saves, loads and clears the Weibo Oauth2AccessToken in a private SharedPreferences file, with
 * one key per token field. readAccessToken always builds a new token from those keys. clear
 * empties the whole file.
 */
package air.ane.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in the app's SharedPreferences between shares.
 */
public class WBAccessTokenKeeper {
	private static final String PREFERENCES_NAME = "air_ane_weibo_token";

	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	private static final String KEY_EXPIRES_IN = "expires_in";
	private static final String KEY_PHONE_NUM = "phone_num";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
		// The value stored under expires_in comes from getExpiresTime and is restored through
		// setExpiresTime, so the same quantity goes out and comes back.
		editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
		editor.putString(KEY_PHONE_NUM, token.getPhoneNum());
		// commit writes synchronously, so a read right after this call sees the new token.
		editor.commit();
	}

	/**
	 * With nothing stored, the token is empty (and so not a valid session).
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		// Every missing key falls back to an empty string or 0, never null, so the setters always
		// get a value.
		token.setUid(prefs.getString(KEY_UID, ""));
		token.setToken(prefs.getString(KEY_ACCESS_TOKEN, ""));
		token.setRefreshToken(prefs.getString(KEY_REFRESH_TOKEN, ""));
		token.setExpiresTime(prefs.getLong(KEY_EXPIRES_IN, 0));
		token.setPhoneNum(prefs.getString(KEY_PHONE_NUM, ""));
		return token;
	}

	public static void clear(Context context) {
		// Clearing removes every key in this preferences file, so a later read gives only the
		// defaults.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear()
				.commit();
	}
}
