// Stand-in for the Umeng social SDK's SHARE_MEDIA: the share platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    DOUBAN, EMAIL, EVERNOTE, FACEBOOK, FLICKR, FOURSQUARE, GENERIC, QQ, QZONE, SINA, TENCENT, WEIXIN, WEIXIN_CIRCLE
}
