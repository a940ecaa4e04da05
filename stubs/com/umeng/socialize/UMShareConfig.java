/* Stand-in for Umeng's sign-in settings: the sign-in stand-in (UMShareAPI) has nothing to configure. */
package com.umeng.socialize;

public class UMShareConfig {

    public void isNeedAuthOnGetUserInfo(boolean needAuth) {
    }
}
