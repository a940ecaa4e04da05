/*
 * Stand-in for Umeng's social sign-in API. A sign-in service is not rebuilt here, and there is no WeChat app:
 * getPlatformInfo reports onStart and then onError that WeChat is not installed, unless a test has handed it the
 * WeChat profile that a sign-in delivers (setProfileForTest), and then onStart and onComplete with that profile.
 * No start, setting or built-in profile signs anybody in.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static volatile Map<String, String> profileForTest;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Tests only: the profile the next sign-ins deliver (openid, unionid, screen_name, iconurl, gender, city); null for none. */
    public static void setProfileForTest(Map<String, String> profile) {
        profileForTest = profile;
    }

    /**
     * The config is dropped here, whereas Umeng's API keeps it for later sign-ins.
     */
    public void setShareConfig(UMShareConfig config) {
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Map<String, String> profile = profileForTest;
        if (profile != null) {
            listener.onComplete(platform, 0, profile);
        } else {
            listener.onError(platform, 0, new IllegalStateException(platform + ": WeChat not installed"));
        }
    }

    /**
     * Empty here, whereas Umeng's API hands the result on to the platform sign-in that waits for
     * it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
