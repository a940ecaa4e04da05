/*
 * Covers buying membership: the package list and expiry date on PayActivity, each payment method
 * ending unpaid, an Alipay success, a QR payment the backend marks as paid, and WeChat's callback
 * activity. logIn and backend come from AppTestBase. The backend records the orders it creates, so
 * a test can read lastOrderId and mark that order paid before the app checks it.
 */
package com.velretix.contacts.helper.pay;

import static com.velretix.contacts.helper.ScreenText.tapRow;
import static com.velretix.contacts.helper.ScreenText.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velretix.contacts.helper.AppTestBase;
import com.velretix.contacts.helper.MyApplication;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.user.OrderActivity;
import com.velretix.contacts.helper.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 会员中心, payment confirmation, 我的订单 and WeChat's pay callback, against the backend stand-in. */
public class MembershipTest extends AppTestBase {

    private static String dayAfter(int days) {
        // The long literal keeps the product from overflowing: 30 days is 2,592,000,000 ms, which
        // is above the int maximum of 2,147,483,647.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    private PayActivity openPayPage(String mobile) throws Exception {
        logIn(mobile);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        // The packages load asynchronously; once "年度会员" is showing, the list is filled.
        waitFor(() -> text(pay).contains("年度会员"));
        return pay;
    }

    /**
     * The host's part: a WeChat whose OpenSDK supports pay, signed as the SDK expects, in the package manager.
     */
    private static void installWeChat() throws Exception {
        // Reads, by reflection, the signature string the OpenSDK checks against, so the installed
        // package passes that check whatever value the SDK holds.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        // The OpenSDK version is read from this meta-data key of the installed package.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 570425345);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    private static AlertDialog qrDialog() throws InterruptedException {
        // Waits for a dialog that holds R.id.iv_code, so an earlier alert without the QR image is
        // not taken.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.iv_code) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void membershipPageListsThePackagesAndTheExpiryFollowsTheChoice() throws Exception {
        PayActivity pay = openPayPage("13800000001");
        String screen = text(pay);
        assertTrue(screen, screen.contains("月度会员") && screen.contains("季度会员") && screen.contains("9.90元"));
        TextView date = pay.findViewById(R.id.tv_date);
        // The first package is selected on opening and gives 30 days; startsWith allows text after
        // the date.
        assertTrue(date.getText().toString(), date.getText().toString().startsWith("购买后会员至：" + dayAfter(30)));

        // Choosing row 1 moves the date to 90 days ahead.
        tapRow(pay, R.id.recyclerView, 1);
        assertTrue(date.getText().toString(), date.getText().toString().startsWith("购买后会员至：" + dayAfter(90)));
    }

    @Test
    public void payingByEachMethodLeavesTheOrderUnpaidAndSaysSo() throws Exception {
        PayActivity pay = openPayPage("13800000002");

        // 微信支付: WeChat is not installed here.
        pay.findViewById(R.id.mb).performClick();
        waitFor(() -> "当前微信版本不支持支付".equals(latestToast()));

        // 支付宝支付: the billing stand-in answers unpaid.
        tapRow(pay, R.id.recyclerViewPayment, 1);
        pay.findViewById(R.id.mb).performClick();
        // String.valueOf turns a missing toast into "null", so startsWith returns false and the
        // wait keeps polling instead of throwing.
        waitFor(() -> String.valueOf(latestToast()).startsWith("支付失败"));

        // 微信扫码支付, with a WeChat that supports pay: the QR dialog; 关闭 asks the backend, which has no payment.
        installWeChat();
        tapRow(pay, R.id.recyclerViewPayment, 2);
        pay.findViewById(R.id.mb).performClick();
        AlertDialog qr = qrDialog();
        // A non-null drawable shows that a code image was set on the dialog.
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_code)).getDrawable());
        qr.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "未支付".equals(latestToast()));

        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // OrderActivity loads through OkGo. Once its OkHttp dispatcher has no running calls, the
        // list is final, so the absence checked below is not an unfinished load.
        waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // With no 订单编号 on screen, none of the three unpaid orders is listed.
        assertFalse(text(orders), text(orders).contains("订单编号"));
    }

    @Test
    public void anAlipayPaymentOpensTheConfirmationForItsOrder() throws Exception {
        PayActivity pay = openPayPage("13800000004");
        tapRow(pay, R.id.recyclerViewPayment, 1);
        // The static test switch makes the Alipay call report success. It is reset in finally so
        // that later tests see unpaid even if this one fails.
        PayTask.setPaidForTest(true);
        try {
            pay.findViewById(R.id.mb).performClick();
            waitFor(pay::isFinishing);
        } finally {
            PayTask.setPaidForTest(false);
        }
        Intent confirmation = shadowOf(pay).getNextStartedActivity();
        assertEquals(PaymentSuccessActivity.class.getName(), confirmation.getComponent().getClassName());
        // The confirmation must carry the id of the order the backend has just created.
        assertEquals(backend.lastOrderId(), confirmation.getStringExtra("orderId"));
    }

    @Test
    public void aPaidOrderIsConfirmedMakesTheUserAMemberAndIsListed() throws Exception {
        PayActivity pay = openPayPage("13800000003");
        installWeChat();
        tapRow(pay, R.id.recyclerViewPayment, 2);
        pay.findViewById(R.id.mb).performClick();
        AlertDialog qr = qrDialog();
        String orderId = backend.lastOrderId();
        // The order is marked paid on the backend before the positive button is pressed, so the
        // app's check finds the payment.
        backend.markOrderPaid(orderId);

        qr.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the check's callback, which started the confirmation screen read next.
        shadowOf(Looper.getMainLooper()).idle();
        Intent confirmation = shadowOf(pay).getNextStartedActivity();
        PaymentSuccessActivity success = Robolectric.buildActivity(PaymentSuccessActivity.class, confirmation).setup().get();
        waitFor(() -> text(success).contains("会员已到账"));
        // Once the confirmation screen has loaded, the stored user's getIsVip reads 1.
        assertEquals(1, MyApplication.getInstance().getUser().getIsVip());

        success.findViewById(R.id.tv_order).performClick();
        Intent next = shadowOf(success).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, next).setup().get();
        // The order list is awaited until it shows this order id, and then it is checked for the
        // paid status and the package bought.
        waitFor(() -> text(orders).contains(orderId));
        assertTrue(text(orders), text(orders).contains("已支付") && text(orders).contains("月度会员"));
    }

    @Test
    public void weChatPayResultOpensTheConfirmationOrSaysWhyNot() {
        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp success = new PayResp();
        success.errCode = BaseResp.ErrCode.ERR_OK;
        // extData carries the order id; an ERR_OK response hands it on as the orderId extra of the
        // confirmation.
        success.extData = "202612150001";
        paid.onResp(success);
        Intent next = shadowOf(paid).getNextStartedActivity();
        assertEquals(PaymentSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("202612150001", next.getStringExtra("orderId"));

        WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp cancel = new PayResp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.onResp(cancel);
        // ERR_USER_CANCEL shows a toast, finishes the activity and starts nothing.
        assertEquals("用户取消了订单", latestToast());
        assertTrue(cancelled.isFinishing());
        assertEquals(null, shadowOf(cancelled).getNextStartedActivity());
    }
}
