/* Stand-in for the Weibo Android SDK (not available here): makes the share API. There is no
   Weibo app here: it is not installed, cannot be registered with or sent to. An answer the
   Weibo app put into an intent ("_weibo_resp_errcode", "_weibo_resp_errstr") is still read. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class WeiboShareSDK {
    static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    static final String EXTRA_ERRSTR = "_weibo_resp_errstr";

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                if (!intent.hasExtra(EXTRA_ERRCODE)) {
                    return false;
                }
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
                baseResponse.errMsg = intent.getStringExtra(EXTRA_ERRSTR);
                response.onResponse(baseResponse);
                return true;
            }
        };
    }
}
