/*
 * Drives the three login tabs (password, SMS and WeChat) against the backend server, with each
 * test opening a fresh LoginActivity at one ViewPager page. A login succeeds when the activity
 * finishes and MyApplication holds a non-empty token. It fails when a toast appears, the activity
 * stays open and the token stays empty. The WeChat tests use UMShareAPI.setProfileForTest to
 * supply or withhold a WeChat profile.
 */
package com.velretix.contacts.helper.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.umeng.socialize.UMShareAPI;

import com.velretix.contacts.helper.AppTestBase;
import com.velretix.contacts.helper.MyApplication;
import com.velretix.contacts.helper.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class LoginActivityTest extends AppTestBase {

    /**
     * Page 0 is paired with the password fragment, 1 with SMS and 2 with WeChat; idling lets the
     * pager attach the chosen page.
     */
    private LoginActivity openTab(int tab) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void passwordLoginRefusesAnEmptyPhoneAndAWrongPassword() throws Exception {
        backend.addPasswordUser("13800000001", "right123");
        LoginActivity activity = openTab(0);
        View page = viewOf(activity, PasswordLoginFragment.class);
        ((CheckBox) page.findViewById(R.id.check)).setChecked(true);
        page.findViewById(R.id.mb).performClick();
        // No waitFor here: the empty phone is refused on the tap itself, before any request goes
        // out.
        assertEquals("请输入手机号或账号", latestToast());

        type(page, R.id.ed_phone, "13800000001");
        type(page, R.id.ed_psw, "wrong123");
        page.findViewById(R.id.mb).performClick();
        waitFor(() -> "账号或密码错误".equals(latestToast()));
        assertFalse(activity.isFinishing());
        // A refused login stores no token, so the token reads as the empty string.
        assertEquals("", MyApplication.getInstance().getToken());
    }

    @Test
    public void smsLoginRefusesAWrongCodeAndLogsInWithTheIssuedOne() throws Exception {
        LoginActivity activity = openTab(1);
        View page = viewOf(activity, SmsLoginFragment.class);
        type(page, R.id.ed_phone, "13800000002");
        page.findViewById(R.id.tv_getCode).performClick();
        waitFor(() -> backend.lastSmsCode("13800000002") != null);
        ((CheckBox) page.findViewById(R.id.check)).setChecked(true);
        // Types a code sure to differ from the issued one: 111111 if the server issued 000000,
        // else 000000.
        type(page, R.id.ed_sms_code, "000000".equals(backend.lastSmsCode("13800000002")) ? "111111" : "000000");
        page.findViewById(R.id.mb).performClick();
        waitFor(() -> "验证码错误或已过期".equals(latestToast()));
        assertFalse(activity.isFinishing());

        ((CheckBox) page.findViewById(R.id.check)).setChecked(false);
        type(page, R.id.ed_sms_code, backend.lastSmsCode("13800000002"));
        page.findViewById(R.id.mb).performClick();
        confirmLatestDialog();

        waitFor(activity::isFinishing);
        assertTrue(((CheckBox) page.findViewById(R.id.check)).isChecked());
        assertFalse(MyApplication.getInstance().getToken().isEmpty());
        assertEquals("13800000002", MyApplication.getInstance().getUser().getMobileNumber());
    }

    @Test
    public void weChatQrLoginReportsThatWeChatCannotBeReached() throws Exception {
        LoginActivity activity = openTab(2);
        View page = viewOf(activity, WeChatLoginFragment.class);
        ((CheckBox) page.findViewById(R.id.check)).setChecked(true);
        page.findViewById(R.id.mb_qr).performClick();
        // Fetched right after the tap, so it is the QR dialog that must be closed once WeChat
        // fails.
        android.app.Dialog qrDialog = ShadowDialog.getLatestDialog();

        // Waits for any toast at all; whether it mentions WeChat is checked afterwards.
        waitFor(() -> latestToast() != null);
        assertTrue(latestToast().contains("微信"));
        assertFalse(qrDialog.isShowing());
        assertEquals("", MyApplication.getInstance().getToken());
    }

    @Test
    public void weChatSignInEndsWhenWeChatIsNotInstalled() throws Exception {
        LoginActivity activity = openTab(2);
        View page = viewOf(activity, WeChatLoginFragment.class);
        ((CheckBox) page.findViewById(R.id.check)).setChecked(true);
        page.findViewById(R.id.mb).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With no profile set, the sign-in opens a progress dialog and closes it again, leaving
        // the screen open and no token stored.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof android.app.ProgressDialog);
        assertFalse(progress.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals("", MyApplication.getInstance().getToken());
    }

    @Test
    public void weChatSignInWithAProfileLogsInAWeChatUser() throws Exception {
        Map<String, String> profile = new HashMap<>();
        profile.put("openid", "openid-1");
        profile.put("unionid", "unionid-1");
        profile.put("screen_name", "微信小王");
        profile.put("gender", "男");
        // The profile is held by UMShareAPI across tests, so the finally block clears it for later
        // ones.
        UMShareAPI.setProfileForTest(profile);
        try {
            LoginActivity activity = openTab(2);
            View page = viewOf(activity, WeChatLoginFragment.class);
            ((CheckBox) page.findViewById(R.id.check)).setChecked(true);
            page.findViewById(R.id.mb).performClick();

            waitFor(activity::isFinishing);
            assertFalse(MyApplication.getInstance().getToken().isEmpty());
            User user = MyApplication.getInstance().getUser();
            assertEquals("weChat", user.getLoginType());
            assertEquals("微信小王", user.getNickName());
            assertEquals("男", user.getSex());
            // A WeChat user has no mobile number, which is stored as the empty string.
            assertEquals("", user.getMobileNumber());
        } finally {
            UMShareAPI.setProfileForTest(null);
        }
    }
}
