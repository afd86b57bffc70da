/*
 * Receives WeChat's replies for shares and payments and turns them into extension callbacks. The
 * SDK delivers each reply through handleIntent, both on first launch and when a new intent reaches
 * an existing instance. onResp maps the reply's type and error code to one callback and then
 * finishes the activity.
 */
package air.ane.share.tencent;

import air.ane.sdkbase.SDKContext;
import air.ane.sdkbase.SDKData;
import air.ane.sdkbase.SDKExtension;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler
{
	private IWXAPI api; 

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
    	api = WXAPIFactory.createWXAPI(this, SDKData.WECHAT_APPKEY, false);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// Without this, a reply arriving while the activity is still alive would be missed,
		// because getIntent keeps returning the first intent.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req)
	{
		
	}
	
	/**
	 * Callbacks are posted to the UI thread, and onResp calls finish right after without waiting
	 * for the posted callback to run.
	 */
	private void shareCancel()
	{
		runOnUiThread(new Runnable() {
			public void run() {
				SDKExtension.callback(SDKContext.SHARE_CANCEL);
			}
		});
	}
	
	private void shareSuccess()
	{
		runOnUiThread(new Runnable() {
			public void run() {
				SDKExtension.callback(SDKContext.SHARE_SUCCESS);
			}
		});
	}

	@Override
	public void onResp(BaseResp resp) 
	{
		// 类型5为支付结果，其余按分享结果处理
		if (resp.getType() == 5) {
			// Any nonzero code, including a user cancel, is reported as PAY_FAIL.
			if(resp.errCode == 0){
				wchatPaySuccess();
			}else{
				wchatPayCancel();
			}
			finish();
			return;
		}
		
		switch (resp.errCode) 
		{
			case BaseResp.ErrCode.ERR_OK:
				shareSuccess();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				shareCancel();
				break;
			// Codes other than success and user cancel show the code and message in a toast and
			// are still reported as SHARE_CANCEL.
			default:
				Toast.makeText(this, "Error:" + resp.errCode + " msg:" + resp.errStr, Toast.LENGTH_LONG).show();
				shareCancel();
				break;
		}
		finish();
		Log.i("WXCallbackActivity", "onResp weixin share");
	}
	
	private void wchatPaySuccess(){
		runOnUiThread(new Runnable() {
			public void run() {
				SDKExtension.callback(SDKContext.PAY_SUCCESS);
			}
		});
	}
	private void wchatPayCancel(){
		runOnUiThread(new Runnable() {
			public void run() {
				SDKExtension.callback(SDKContext.PAY_FAIL);
			}
		});
	}
}
