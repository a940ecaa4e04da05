/*
 * Empty subclass of WXCallbackActivity, so all its behaviour comes from that base.
 */
package com.velretix.contacts.helper.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
