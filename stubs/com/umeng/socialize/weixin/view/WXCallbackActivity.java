/*
 * Stand-in for Umeng's WeChat callback screen, which WeChat opens after a sign-in. The sign-in is not rebuilt here,
 * so there is nothing to hand on: it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
