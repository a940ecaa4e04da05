/*
 * Stand-in for Umeng's social sign-in API. A sign-in service is not rebuilt here, and there is no WeChat app:
 * getPlatformInfo reports onStart and then onError that WeChat is not installed.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void setShareConfig(UMShareConfig config) {
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(platform, 0, new IllegalStateException(platform + ": WeChat not installed"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
