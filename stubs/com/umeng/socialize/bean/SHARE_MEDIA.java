/* Stand-in for Umeng's platform names: the app signs in with WeChat only. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
