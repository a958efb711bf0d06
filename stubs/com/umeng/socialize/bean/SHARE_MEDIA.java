// Stand-in for the Umeng share/login SDK (not rebuilt here): only what this app calls.
package com.umeng.socialize.bean;

/** The platforms a share or login can go to. */
public enum SHARE_MEDIA {
    QQ,
    QZONE,
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA,
    SMS
}
