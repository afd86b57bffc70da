/*
 * Shares text and an image to Weibo and reports SHARE_SUCCESS or SHARE_CANCEL through
 * SDKExtension.callback. onCreate reads the extras, appends any link to the text, and takes the
 * bitmap either from the extras or by decoding the file at imageUrl. When the Weibo app is
 * installed, shareToApp hands it a WeiboMultiMessage, and the reply comes back through
 * handleWeiboResponse to onResponse. Otherwise a stored OAuth token is used, or web authorization
 * through AuthListener obtains and saves one. shareToWeb then uploads the post with StatusesAPI,
 * and the outcome arrives in mListener.
 */
package air.ane.share.sina;

import air.ane.sdkbase.SDKContext;
import air.ane.sdkbase.SDKExtension;
import air.ane.utils.WBAccessTokenKeeper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.sina.weibo.sdk.utils.LogUtil;

public class WBShareActivity extends Activity implements IWeiboHandler.Response{
    private static final String TAG = "WBShareActivity";

    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * Passed, together with APP_KEY and SCOPE, to AuthInfo for web authorization.
     */
    public static final String REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
    /**
     * Comma-separated permissions requested during web authorization.
     */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";

    /** 微博微博分享接口实例 */
    private IWeiboShareAPI  mWeiboShareAPI;

    private String shareContent;
    private String imageUrl;
    private String app_url;
    private String title;

    /**
     * Image sent by both paths: the bitmap extra for link shares, otherwise the file decoded from
     * imageUrl.
     */
    private Bitmap bitmap;
    private String link;


    /** 授权认证所需要的信息 */
    private AuthInfo mAuthInfo;

    /** 用于获取微博信息流等操作的API */
    private StatusesAPI statusesAPI;

    /** 显示认证后的信息，如AccessToken */
    private Oauth2AccessToken mAccessToken;

    /** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
    private SsoHandler mSsoHandler;
    /**
     * Shown only while the web upload runs; onStop dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * @see {@link Activity#onCreate}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, APP_KEY);



        // Requires extras on the launching intent; each field is read from them on every creation,
        // including recreation.
        Bundle extras =  getIntent().getExtras();
        app_url = extras.getString("app_url");
        title = extras.getString("title");
        shareContent = extras.getString("shareContent");
        imageUrl = extras.getString("imageUrl");
        link = extras.getString("link");

        if(link != null){
            bitmap = extras.getParcelable("bitmap");

            shareContent = shareContent+"  "+link;
        } else{
            // BitmapFactory.decodeFile returns null when the file cannot be read or decoded.
            bitmap = BitmapFactory.decodeFile(imageUrl);
        }

        if (mWeiboShareAPI.isWeiboAppInstalled()) {
            mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端

            // A recreated instance only collects Weibo's reply from its intent and does not send
            // the request again.
            if (savedInstanceState != null) {
                mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
            } else {
                shareToApp();
            }

        } else{
            // On recreation, an upload that the earlier instance started (a valid token is stored
            // before it) reports through that instance's listener and is not sent again; an
            // authorization, whose page went with the earlier instance, starts again.
            if (savedInstanceState != null && WBAccessTokenKeeper.readAccessToken(this).isSessionValid()) {
                finish();
                return;
            }

            mAccessToken = WBAccessTokenKeeper.readAccessToken(this);
            // A stored, unexpired token skips authorization and uploads straight away.
            if (mAccessToken != null && mAccessToken.isSessionValid()) {
                shareToWeb();
            }
            else {
                mAuthInfo = new AuthInfo(this, APP_KEY, REDIRECT_URL, SCOPE);
                mSsoHandler = new SsoHandler(this, mAuthInfo);
                // authorizeWeb opens the web login, and AuthListener continues the share once it
                // returns.
                mSsoHandler.authorizeWeb(new AuthListener());
            }
        }
    }

    /**
     * @see {@link Activity#onNewIntent}
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
        // {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }


    /**
     * 接收微客户端博请求的数据。
     * 当微博客户端唤起当前应用并进行分享时，该方法被调用。
     *
     * @see {@link IWeiboHandler.Response}
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        // errCode 0 is success, 1 is cancel and 2 is failure, as the toasts show. Only success is
        // reported to the SDK, and any code, as well as a null response, ends the activity.
        if (baseResponse!= null) {
            switch (baseResponse.errCode) {
                case 0:
                    Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
                    shareSuccess();
                    break;
                case 1:
                    Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(this, "Error Message: " + baseResponse.errMsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Only the dialog is closed here; the upload started by shareToWeb is not stopped.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * runOnUiThread runs the callback at once when already on the UI thread, and otherwise posts
     * it there.
     */
    private void shareCancel(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKExtension.callback(SDKContext.SHARE_CANCEL);
            }
        });
    }

    /**
     * Same thread handling as shareCancel, for the success callback.
     */
    private void shareSuccess(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKExtension.callback(SDKContext.SHARE_SUCCESS);
            }
        });
    }

    /**
     * Needs the Weibo app. Its reply returns through onNewIntent, or through onCreate after
     * recreation, and ends in onResponse.
     */
    private void shareToApp(){
        // 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        TextObject textObject = new TextObject();
        textObject.text = shareContent;
        weiboMessage.textObject = textObject;

        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        weiboMessage.imageObject = imageObject;

        // 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(this, request);
    }

    private void shareToWeb(){
        // The dialog shows a title only. Only the key-down of Back closes the activity, so one
        // press finishes once, and returning false leaves the key to the dialog's default handling
        // as well.
        progressDialog = ProgressDialog.show(WBShareActivity.this, "分享中...", "");
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK  && event.getAction() == KeyEvent.ACTION_DOWN) {
                    WBShareActivity.this.finish();
                }
                return false;
            }
        });
        statusesAPI = new StatusesAPI(this, APP_KEY, mAccessToken);
        // The server reply for this post, success or error, goes to mListener, which closes the
        // activity.
        statusesAPI.upload(shareContent, bitmap, null, null, mListener);
    }

    /**
     * 微博认证授权回调类。
     * 授权结束后，该回调就会被执行。
     * 当授权成功后，保存该 access_token 等信息到 SharedPreferences 中。
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            mAccessToken.getPhoneNum();
            // Only a valid session is saved to storage and used for the upload; shareToWeb reads
            // mAccessToken set just above.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                WBAccessTokenKeeper.writeAccessToken(WBShareActivity.this, mAccessToken);
                shareToWeb();
            } else {
                // 以下几种情况，您会收到 Code：
                // 1. 当您未在平台上注册的应用程序的包名与签名时；
                // 2. 当您注册的应用程序包名与签名不正确时；
                // 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
                String code = values.getString("code");
                String message = "Obtained the code: " + code;
                // 显示错误信息
                Toast.makeText(WBShareActivity.this, message, Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(WBShareActivity.this,
                    "取消授权", Toast.LENGTH_LONG).show();
            // A user cancel is the only auth outcome that reports SHARE_CANCEL.
            shareCancel();
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(WBShareActivity.this,
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
            // An auth exception closes the activity without any callback to the SDK.
            finish();
        }
    }

    /**
     * 微博 OpenAPI 回调接口。
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            // An empty response skips every branch and only closes the activity.
            if (!TextUtils.isEmpty(response)) {
                LogUtil.i(TAG, response);
                // The reply is told apart by its leading JSON key. A statuses list is only counted
                // in a toast, a created post counts as success, and anything else is shown and
                // reported as a cancel.
                if (response.startsWith("{\"statuses\"")) {
                    // 调用 StatusList#parse 解析字符串成微博列表对象
                    StatusList statuses = StatusList.parse(response);
                    if (statuses != null && statuses.total_number > 0) {
                        Toast.makeText(WBShareActivity.this,
                                "获取微博信息流成功, 条数: " + statuses.statusList.size(),
                                Toast.LENGTH_LONG).show();
                    }
                } else if (response.startsWith("{\"created_at\"")) {
                    shareSuccess();
                    Toast.makeText(WBShareActivity.this,
                            "微博分享成功", Toast.LENGTH_LONG).show();
                }
                else{
                    shareCancel();
                    Toast.makeText(WBShareActivity.this, response, Toast.LENGTH_LONG).show();
                }
            }
            finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            LogUtil.e(TAG, e.getMessage());
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            Toast.makeText(WBShareActivity.this, info.toString(), Toast.LENGTH_LONG).show();
            // The stored token is cleared on any upload error, so the next share without the Weibo
            // app goes through authorization again.
            WBAccessTokenKeeper.clear(WBShareActivity.this);
            finish();
        }
    };
}
