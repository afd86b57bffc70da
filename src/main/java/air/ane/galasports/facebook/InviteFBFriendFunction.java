/*
 * Opens the Facebook app invite dialog with the app link and preview image URLs from SDKData. If
 * either URL is null, a toast shows both values instead. If the dialog can't be shown, nothing
 * happens.
 */
package air.ane.galasports.facebook;

import air.ane.sdkbase.SDKData;

import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

public class InviteFBFriendFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] objects) {
		if (SDKData.appLinkUrl != null && SDKData.fbPreviewImageUrl != null) {
			if (AppInviteDialog.canShow()) {
				AppInviteContent content = new AppInviteContent.Builder()
						.setApplinkUrl(SDKData.appLinkUrl)
						.setPreviewImageUrl(SDKData.fbPreviewImageUrl)
						.build();
				AppInviteDialog.show(context.getActivity(), content);
			}
		} else {
			// String concatenation turns a null URL into the text "null", so the toast shows which
			// value is missing.
			String messgae = SDKData.appLinkUrl + "" + SDKData.fbPreviewImageUrl;
			Toast.makeText(context.getActivity(), "facebook url error " + messgae, Toast.LENGTH_LONG).show();
		}
		return null;
	}
}
