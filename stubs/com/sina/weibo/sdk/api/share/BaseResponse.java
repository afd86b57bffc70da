/* Stand-in for the Weibo Android SDK (not available here): the Weibo app's answer to a share. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
