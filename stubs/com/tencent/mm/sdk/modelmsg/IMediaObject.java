/* Stand-in for the WeChat Android SDK (not available here): the content of a WeChat message. */
package com.tencent.mm.sdk.modelmsg;

public interface IMediaObject {
}
