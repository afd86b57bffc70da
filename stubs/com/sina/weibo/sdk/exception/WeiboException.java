/* Stand-in for the Weibo Android SDK (not available here): a failed Weibo operation. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
