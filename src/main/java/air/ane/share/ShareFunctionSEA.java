/*
 * Reads share parameters from ActionScript into static fields of ShareHelperSEA, then starts a
 * share. Any argument after a failed read keeps its default.
 */
package air.ane.share;

import air.ane.sdkbase.SDKData;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ShareFunctionSEA implements FREFunction {
	private String link;
	private String linkIconUrl;

	public FREObject call(FREContext _context, FREObject[] args) 
	{
		int snsID = 0;
		String shareContent = "";
		// The app name is the default title, replaced by args[2] when it can be read.
		String title = _context.getActivity().getString(SDKData.appNameID);
		
		
		String imageUrl = "";

		try 
		{
			snsID 	     		  = args[0].getAsInt();
			shareContent   = args[1].getAsString();
			title       = args[2].getAsString();
			imageUrl        = args[3].getAsString();
			SDKData.APP_URL = args[4].getAsString();
			link 					 = args[5].getAsString();
			linkIconUrl 	 = args[6].getAsString();	
		} 
		catch (Exception e) 
		{
			Log.e("ANE", e.toString());
		}

		ShareHelperSEA.snsID     	  = snsID;
		// The app URL follows the text on a new line, so it is shared even when the text is empty.
		ShareHelperSEA.shareContent = shareContent + "\r\n" + SDKData.APP_URL;
		ShareHelperSEA.imageUrl     = imageUrl;
		ShareHelperSEA.title       		= title;
		ShareHelperSEA.context      = _context;
		ShareHelperSEA.link      = link;
		ShareHelperSEA.linkIconUrl      = linkIconUrl;
		
		ShareHelperSEA shareHelperSEA = new ShareHelperSEA();
		shareHelperSEA.startShare();
		
		return null;
	}

}
