/*
 * Gathers share parameters from ActionScript into ShareHelper's static fields and starts a share.
 * An argument that is not read keeps its default: empty text and image URL, the app name as title,
 * network 0 and a null link.
 */
package air.ane.sdkbase.functions;

import air.ane.sdkbase.SDKData;
import air.ane.umeng.share.ShareHelper;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ShareFunction implements FREFunction {
	private String linkIconUrl;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String textString = "";
		String title = context.getActivity().getString(SDKData.appNameID);
		String imageUrl = "";
		int snsID = 0;
		String link = null;
		// All arguments are read in one try, so the first missing or bad one stops the rest. With
		// only five arguments, everything up to APP_URL is set, link stays null, and linkIconUrl
		// keeps the value from an earlier call.
		try {
			snsID = args[0].getAsInt();
			textString = args[1].getAsString();
			title = args[2].getAsString();
			imageUrl = args[3].getAsString();
			SDKData.APP_URL = args[4].getAsString();

			link = args[5].getAsString();
			linkIconUrl = args[6].getAsString();
		} catch (Exception e) {
			Log.e("ANE", e.toString());
		}

		ShareHelper.snsID = snsID;
		// The text is the message, a CRLF, then SDKData.APP_URL, which still holds the previous
		// call's value if args[4] was not read.
		ShareHelper.shareContent = textString + "\r\n" + SDKData.APP_URL;
		ShareHelper.imageUrl = imageUrl;
		ShareHelper.title = title;
		ShareHelper.context = context;
		ShareHelper.link = link;
		ShareHelper.linkIconUrl = linkIconUrl;


		new ShareHelper().startShare();
		return null;
	}
}
