/* Stand-in for the Weibo Android SDK (not available here): a Weibo message (text and image). */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
