/* Stand-in for the Weibo Android SDK (not available here): receiver of the Weibo app's answers. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse baseResponse);
    }
}
