/*
 * Builds WeChat share requests aimed at the Moments timeline: either an image read from a local
 * file, or a web page link with an icon thumbnail. Each instance creates its own IWXAPI with the
 * configured app key and registers the app before any request is sent. Link sharing uses the link,
 * title and content that only the five-argument constructor sets.
 */
package air.ane.share.tencent;

import air.ane.sdkbase.SDKData;
import air.ane.utils.WXUtil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinShare {
	private static final String TAG = "WeixinShare";
	private final IWXAPI api;
	private String imageUrl;
	private Activity activity;

	private String link;
	private String title;
	private String shareContent;
	
	public WeixinShare(Activity target_, String imageUrl_)
	{
		this.activity = target_;
		this.imageUrl = imageUrl_;
    	String _appKey = SDKData.WECHAT_APPKEY;
		this.api = WXAPIFactory.createWXAPI(this.activity, _appKey, true);
		api.registerApp(_appKey);
	}
	
	public WeixinShare(Activity target_, String imageUrl_, String link_, String title, String shareContent)
	{
		this.activity = target_;
		this.imageUrl = imageUrl_;
		this.link = link_;
		this.title = title;
		this.shareContent = shareContent;
    	String _appKey = SDKData.WECHAT_APPKEY;
		this.api = WXAPIFactory.createWXAPI(this.activity, _appKey, true);
		api.registerApp(_appKey);
	}
		
	private  String buildTransaction(final String type) 
	{
		// The transaction id is the prefix followed by the current time in milliseconds, so two
		// requests with the same prefix in the same millisecond get the same id; a null prefix
		// leaves only the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type+ System.currentTimeMillis();
	}
	
	public void share()
	{
		Bitmap bmp = BitmapFactory.decodeFile(this.imageUrl);
    	WXImageObject imgObj = new WXImageObject(bmp);
    	
    	WXMediaMessage msg = new WXMediaMessage();
    	msg.mediaObject = imgObj;
    	
    	//设置缩略图
    	// Both sides shrink by zoom, so the area shrinks by zoom squared: about 16 KB of pixels.
    	int zoom = (int) Math.sqrt((bmp.getByteCount()/1024)/16);
    	// For a 1000x1000 ARGB_8888 bitmap of 4,000,000 bytes, 3906 KB divided by 16 is 244, and
    	// its square root truncates to 15, giving a 66x66 thumbnail of about 17 KB. Images under
    	// 16 KB yield zero, which is raised to 1 so the division below cannot throw and the image
    	// keeps its full size.
    	if (zoom < 1) {
    		zoom = 1;
    	}
    	Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth()/zoom, bmp.getHeight()/zoom, true);
    	msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);
    	Log.i(TAG,"Size--->"+msg.thumbData.length / 1024);

    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.transaction = this.buildTransaction("galashare");
    	req.message = msg;
    	req.scene= SendMessageToWX.Req.WXSceneTimeline;
    	
    	// A false return means the request was not handed to WeChat; here the user sees a toast,
    	// while shareLink only logs the failure.
    	if(!api.sendReq(req))
    	{
    		Log.e(TAG,"weixin Error");
    		Toast.makeText(activity, "微信分享失败", Toast.LENGTH_LONG).show();
    	}
	}
	
	public void shareLink(Bitmap iconImage) 
	{
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = this.link;		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = this.title;
		msg.description = shareContent;
		
		// Halving each side keeps a quarter of the icon's pixels, so a 200x200 icon becomes a
		// 100x100 thumbnail.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(iconImage, (int)(iconImage.getWidth() * 0.5f), (int)(iconImage.getHeight() * 0.5f), true);
		Log.e("ANE","thumbBmp size=======> "+thumbBmp.getByteCount() / 1024);
		msg.setThumbImage(thumbBmp);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.transaction = this.buildTransaction("image");
    	req.message = msg;
    	req.scene= SendMessageToWX.Req.WXSceneTimeline;
    	
    	if(!api.sendReq(req))
    	{
    		Log.e(TAG,"weixin Error");
    	}
	}
}
