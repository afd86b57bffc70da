/* Stand-in for the WeChat Android SDK (not available here): a web page message. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements IMediaObject {
    public String webpageUrl;
}
