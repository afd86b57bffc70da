/*
 * Sends the Facebook user id and access token to the AIR side through SDKExtension.callback. The
 * message is ON_GET_FACEBOOK_DATA, then "{|}", then a JSON object with fbUserId and fbToken. When
 * a current token exists, it is sent at once. Otherwise a login callback is registered on the
 * shared ShareHelperSEA.callbackManager and a read-permission login is started, so the data
 * arrives later from onSuccess. The call itself always returns null.
 */
package air.ane.galasports.facebook;

import air.ane.sdkbase.SDKContext;
import air.ane.sdkbase.SDKExtension;
import air.ane.share.ShareHelperSEA;

import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.helpshift.support.Log;

import java.util.Arrays;

import twitter4j.JSONException;
import twitter4j.JSONObject;

public class GetFacebookTokenFunction implements FREFunction {
	/**
	 * Kept because the error callback runs after call has returned and still needs the activity
	 * for its toast.
	 */
	private FREContext context;

	@Override
	public FREObject call(FREContext context, FREObject[] objects) {
		this.context = context;
		AccessToken at = AccessToken.getCurrentAccessToken();
		if (at != null) {
			JSONObject data = new JSONObject();
			try {
				data.put("fbUserId", at.getUserId());
				data.put("fbToken", at.getToken());
			} catch (JSONException e) {
				Log.e("ANE", "GetFacebookToken1====" + e.toString());
			}
			SDKExtension.callback(SDKContext.ON_GET_FACEBOOK_DATA + "{|}" + data.toString());
		} else {
			// Created lazily and stored on ShareHelperSEA, so later calls reuse the same manager
			// instead of creating another one.
			if (ShareHelperSEA.callbackManager == null) {
				ShareHelperSEA.callbackManager = CallbackManager.Factory.create();
			}
			LoginManager.getInstance().registerCallback(ShareHelperSEA.callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					JSONObject data = new JSONObject();
					try {
						data.put("fbUserId", loginResult.getAccessToken().getUserId());
						data.put("fbToken", loginResult.getAccessToken().getToken());
					} catch (JSONException e) {
						Log.e("ANE", "GetFacebookToken2====" + e.toString());
					}
					SDKExtension.callback(SDKContext.ON_GET_FACEBOOK_DATA + "{|}" + data.toString());
				}

				// A cancelled login sends nothing back, so the AIR side gets no callback in that
				// case.
				@Override
				public void onCancel() {

				}

				@Override
				public void onError(FacebookException exception) {
					// Logging out clears the current token, so the next call takes the login path
					// again instead of reusing a token.
					LoginManager.getInstance().logOut();
					Toast.makeText(GetFacebookTokenFunction.this.context.getActivity(), exception.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
			LoginManager.getInstance().logInWithReadPermissions(context.getActivity(), Arrays.asList("public_profile", "user_friends"));
		}
		return null;
	}
}
