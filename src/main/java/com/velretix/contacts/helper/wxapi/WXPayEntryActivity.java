/*
 * Receives WeChat payment results: onCreate and onNewIntent pass each incoming intent to the
 * IWXAPI, which calls back onResp. A pay response with ERR_OK opens PaymentSuccessActivity with
 * the response's extData; cancel and common errors show a toast, and every pay response then
 * closes the activity. Requests through onReq are ignored.
 */
package com.velretix.contacts.helper.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velretix.contacts.helper.pay.PaymentSuccessActivity;

/**
 * 微信支付结果回调。成功后跳转到支付完成页；失败或取消时提示并关闭本页。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    /**
     * 跳转到支付完成页；details 为支付结果回传的 extData。
     */
    private void startSuccessPage(String details) {
        startActivity(PaymentSuccessActivity.newIntent(this, details));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates the API object that parses intents and dispatches them to onReq and onResp on
        // this activity.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the new one, not the one that
        // started the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        PayResp payResp = (PayResp) resp;
        String details = payResp.extData;

        // Responses of other types leave the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // 支付成功 -> 展示支付完成页
                    startSuccessPage(details);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(this, "用户取消了订单", Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    Toast.makeText(this, "支付错误", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // 无论支付结果如何都关闭本页
            finish();
        }
    }
}
