// Stand-in for the old WeChat SDK's WXWebpageObject: a web page to share, by its URL.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
