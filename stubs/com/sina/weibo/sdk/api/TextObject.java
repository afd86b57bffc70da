/* Stand-in for the Weibo Android SDK (not available here): the text of a Weibo message. */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
