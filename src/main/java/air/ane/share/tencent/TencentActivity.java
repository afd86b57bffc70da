/*
 * Shares one item to QQ through the Tencent SDK and reports the outcome to the AIR extension. The
 * launching intent carries the share fields as extras, and onCreate copies them and calls share
 * once. share builds either an image request or a link request and passes it to shareToQQ with a
 * listener that reports success or cancel through SDKExtension and then finishes the activity.
 * onActivityResult hands the QQ screen's result back to the SDK.
 */
package air.ane.share.tencent;

import air.ane.sdkbase.SDKContext;
import air.ane.sdkbase.SDKExtension;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class TencentActivity extends Activity
{
	protected static final String TAG = "TencentActivity";
	private static final String APP_ID = "YOUR_QQ_APP_ID";
    private Tencent mTencent;

	private String app_url;
	private String title;
	private String shareContent;
	private String imageUrl;
	private String link;
	private String iconImageUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);        
        // Only a fresh launch shares; when the activity is recreated from saved state, the extras
        // are not reread and no second request is sent.
        if (savedInstanceState == null)
        {
        	mTencent = Tencent.createInstance(APP_ID, this.getApplicationContext());
            Bundle bundle = getIntent().getExtras();
            this.app_url = bundle.getString("app_url");
            this.title = bundle.getString("title");
            this.shareContent = bundle.getString("shareContent");
            this.imageUrl = bundle.getString("imageUrl");
            this.link = bundle.getString("link");
            this.iconImageUrl = bundle.getString("iconImageUrl");
            this.share();
        }
	}
	
	/**
	 * This is the listener given to onActivityResultData, and it only logs each outcome; callbacks
	 * to the extension come from the listener passed to shareToQQ.
	 */
	private class BaseUiListener implements IUiListener
	{
		@Override
		public void onCancel() {
			Log.e(TAG, "BaseUiListener-> onCancel");
		}

		@Override
		public void onComplete(Object response) {
			Log.e(TAG, "BaseUiListener-> onComplete");
		}

		@Override
		public void onError(UiError error) {
			Log.e(TAG, "BaseUiListener-> onError");
		}
	}

	private void share()
	{
    			Bundle param = new Bundle();
        		// Without a link the request is a plain image share that reads imageUrl as a local
        		// file path and sends title as the app name; with a link it is a text-and-image
        		// link share that uses the icon URL.
        		if(link == null){
        			param.putString("imageLocalUrl", imageUrl);  
        			param.putString("appName", this.title);
        			param.putInt("req_type", 5);//分享图片 
        		}else{
        			param.putInt("req_type", 1);//分享图文链接
                    
                    param.putString("title", this.title); //分享的标题
                    param.putString("summary", this.shareContent);  //分享的摘要
                    param.putString("targetUrl",this.link);  //这条分享消息被好友点击后的跳转URL。
                    param.putString("imageUrl", this.iconImageUrl);  //分享图片的URL或者本地路径
        		}
                mTencent.shareToQQ(this, param, new IUiListener(){

					@Override
					public void onCancel() {
						runOnUiThread(new Runnable() {
	            			public void run() {
	            				SDKExtension.callback(SDKContext.SHARE_CANCEL);
	            			}
	            		});
						finish();
					}


					@Override
					public void onComplete(Object response) {
						runOnUiThread(new Runnable() {
	            			public void run() {
	            				SDKExtension.callback(SDKContext.SHARE_SUCCESS);
	            			}
	            		});
						finish();
					}

					// Errors show the SDK message in a toast and report SHARE_CANCEL directly on
					// the calling thread, so the extension receives the same code for a failure as
					// for a cancel.
					@Override
					public void onError(UiError error) {
						Log.e(TAG, "uiError-> "+ error.errorMessage);
						Toast.makeText(TencentActivity.this, error.errorMessage, Toast.LENGTH_LONG).show();
						SDKExtension.callback(SDKContext.SHARE_CANCEL);
						finish();
					}
                	
                }) ;

	}
	

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Forwards the result of the QQ screen to the Tencent SDK before the superclass sees it.
        Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
        super.onActivityResult(requestCode, resultCode, data);
    }
}
