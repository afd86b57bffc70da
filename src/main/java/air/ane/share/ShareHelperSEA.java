package air.ane.share;

import air.ane.sdkbase.SDKData;
import air.ane.share.oversea.OverseaShareActivity;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.facebook.CallbackManager;

/**
 * Overseas share: ShareFunctionSEA fills the statics, startShare hands them to
 * OverseaShareActivity.
 */
public class ShareHelperSEA {
	public static FREContext context = null;
	public static String title;
	public static String shareContent;
	public static String link;
	public static String linkIconUrl;
	public static String imageUrl;
	public static int snsID;
	/**
	 * Set to 2 when a share board opens; SDKContext.onResume then reports success and resets it.
	 */
	public static int shareBoardCount = 0;
	/**
	 * Shared by the Facebook login (GetFacebookTokenFunction) and OverseaShareActivity's results.
	 */
	public static CallbackManager callbackManager;

	public void startShare() {
		Intent intent = new Intent(context.getActivity(), OverseaShareActivity.class);
		intent.putExtra("app_url", SDKData.APP_URL);
		intent.putExtra("title", title);
		intent.putExtra("shareContent", shareContent);
		intent.putExtra("imageUrl", imageUrl);
		intent.putExtra("snsID", snsID);
		intent.putExtra("link", link);
		intent.putExtra("linkIconUrl", linkIconUrl);
		context.getActivity().startActivity(intent);
	}
}
