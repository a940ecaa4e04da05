/*
 * Checks four account screens against the backend kept by AppTestBase: feedback, account
 * cancellation, revoking privacy consent and editing personal details. Each test logs in with its
 * own number and acts through the screen's button or menu. It then compares the backend's record
 * with what MyApplication or SPUtils keeps locally.
 */
package com.velretix.contacts.helper.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.SPUtils;
import com.velretix.contacts.helper.AppTestBase;
import com.velretix.contacts.helper.MyApplication;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.login.LoginActivity;
import com.velretix.contacts.helper.login.LogoutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AccountScreensTest extends AppTestBase {

    @Test
    public void feedbackIsSentWithTheLogin() throws Exception {
        logIn("13800000004");
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ed_content)).setText("导出很好用");
        activity.findViewById(R.id.mb).performClick();
        waitFor(activity::isFinishing);
        // The screen finishing does not prove that the request arrived, so the backend's last
        // feedback is compared too.
        assertEquals("导出很好用", backend.lastFeedback());
        assertEquals("感谢您的反馈", latestToast());
    }

    @Test
    public void cancellingTheAccountRemovesItAndLogsOut() throws Exception {
        logIn("13800000005");
        LogoutActivity activity = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        activity.findViewById(R.id.mb).performClick();
        // The cancellation goes ahead only after its confirmation dialog is accepted.
        confirmLatestDialog();
        waitFor(activity::isFinishing);
        assertFalse(backend.hasUser("13800000005"));
        // An empty token is the logged-out state expected locally once the account is gone.
        assertEquals("", MyApplication.getInstance().getToken());
    }

    @Test
    public void revokingConsentLogsOutAndLeaves() throws Exception {
        logIn("13800000006");
        // Consent is stored first, so the check below shows that the screen cleared it.
        SPUtils.getInstance().put("privacyAgreed", true);
        PrivacyPolicyRevokeActivity activity = Robolectric.buildActivity(PrivacyPolicyRevokeActivity.class).setup().get();
        activity.findViewById(R.id.mb).performClick();
        confirmLatestDialog();
        // No wait is needed here: the screen has already finished by the time the confirmation
        // returns.
        assertTrue(activity.isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean("privacyAgreed"));
        assertEquals("", MyApplication.getInstance().getToken());
    }

    @Test
    public void savedDetailsReachTheBackendAndTheStoredUser() throws Exception {
        logIn("13800000007");
        ChangePersonalDetailsActivity activity = Robolectric.buildActivity(ChangePersonalDetailsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ed_nikeName)).setText("小王");
        activity.findViewById(R.id.rl_sex).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The menu item with id 1 saves the details and then finishes the screen with a toast.
        shadowOf(activity).clickMenuItem(1);
        waitFor(activity::isFinishing);
        assertEquals("修改成功", latestToast());
        assertEquals("小王", MyApplication.getInstance().getUser().getNickName());
        assertEquals("女", MyApplication.getInstance().getUser().getSex());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Fetching the user again with the same token replaces the stored user with the backend's
        // copy. The nickname surviving this shows that the change reached the backend and not only
        // local storage.
        login.fetchUserInfo(MyApplication.getInstance().getToken());
        waitFor(login::isFinishing);
        assertEquals("小王", MyApplication.getInstance().getUser().getNickName());
    }
}
