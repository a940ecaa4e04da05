/*
 * Drives the about and privacy settings screens under Robolectric, taps their list rows through
 * tapRow, and checks where each returned intent leads: either a component class or a data URI.
 * Each test calls logIn before it builds a screen. The device-list test logs the same number in
 * twice, with different build fields and a changed ANDROID_ID between the logins, so that the
 * history screen has two devices to show.
 */
package com.velretix.contacts.helper.user;

import static com.velretix.contacts.helper.ScreenText.tapRow;
import static com.velretix.contacts.helper.ScreenText.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import com.velretix.contacts.helper.AppTestBase;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.login.LogoutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import test.liruimin.utils.activity.PermissionManagerActivity;
import test.liruimin.utils.activity.UserDeviceListActivity;
import test.liruimin.utils.activity.WebViewActivity;

/** 关于APP and 权限与隐私设置: each row opens its screen or page; 历史登录设备 lists the devices that logged in. */
public class SettingsScreensTest extends AppTestBase {

    /**
     * Returns the intent's explicit component class name when it has one, and its data string
     * otherwise. This lets screen intents and market or web URIs be compared by the same
     * assertEquals.
     */
    private static String target(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void aboutRowsOpenTheirScreensAndPages() throws Exception {
        logIn("13900000001");
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        assertEquals(PrivacySettingsActivity.class.getName(), target(tapRow(about, R.id.recyclerView, 0)));
        // Row 1 opens the store page for this app's own package, so the expected URI is built from
        // getPackageName rather than written out.
        assertEquals("market://details?id=" + about.getPackageName(), target(tapRow(about, R.id.recyclerView, 1)));
        assertEquals(FeedBackActivity.class.getName(), target(tapRow(about, R.id.recyclerView, 2)));
        Intent works = tapRow(about, R.id.recyclerView, 3);
        assertEquals(WebViewActivity.class.getName(), target(works));
        // Several rows share WebViewActivity, so the "title" extra is what tells those rows apart.
        assertEquals("优秀作品", works.getStringExtra("title"));
        assertEquals("https://beian.miit.gov.cn/", target(tapRow(about, R.id.recyclerView, 4)));
    }

    @Test
    public void deviceListShowsTheDevicesThatLoggedIn() throws Exception {
        // The first login runs with one manufacturer and model. The second runs with another
        // manufacturer and model and a different ANDROID_ID, so the two logins differ in every
        // device field the screen might show.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowBuild.setModel("Redmi K70");
        logIn("13900000002");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "f0e1d2c3b4a59687");
        ShadowBuild.setManufacturer("HUAWEI");
        ShadowBuild.setModel("Mate 60");
        logIn("13900000002");

        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        // The intent from row 5 is passed straight to buildActivity, so the device list receives
        // whatever extras the about screen put on it.
        Intent history = tapRow(about, R.id.recyclerView, 5);
        UserDeviceListActivity devices = Robolectric.buildActivity(UserDeviceListActivity.class, history).setup().get();
        // The list fills in later, so the test waits for the newer device before it asserts on
        // both devices and on the last-login label.
        waitFor(() -> text(devices).contains("HUAWEI Mate 60"));
        assertTrue(text(devices), text(devices).contains("Xiaomi Redmi K70") && text(devices).contains("上次登录时间："));
    }

    @Test
    public void privacyRowsOpenTheirScreensAndPages() throws Exception {
        logIn("13900000003");
        PrivacySettingsActivity privacy = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();

        PermissionManagerActivity permissions = Robolectric.buildActivity(PermissionManagerActivity.class,
                tapRow(privacy, R.id.recyclerView, 0)).setup().get();
        String rows = text(permissions);
        // Counts the occurrences of 允许 in the screen text. Splitting with limit -1 keeps trailing
        // empty pieces, so the number of pieces minus one equals the number of matches; for
        // example, "a允许b允许" gives 3 pieces and therefore 2 matches. 未允许 also contains 允许, so every
        // permission row counts once, granted or not.
        assertEquals(rows, 5, rows.split("允许", -1).length - 1);

        Intent agreement = tapRow(privacy, R.id.recyclerView, 1);
        assertEquals(WebViewActivity.class.getName(), target(agreement));
        assertEquals("用户协议", agreement.getStringExtra("title"));
        assertEquals("隐私政策", tapRow(privacy, R.id.recyclerView, 2).getStringExtra("title"));
        assertEquals(PrivacyPolicyRevokeActivity.class.getName(), target(tapRow(privacy, R.id.recyclerView, 3)));
        assertEquals(LogoutActivity.class.getName(), target(tapRow(privacy, R.id.recyclerView, 4)));
    }
}
