/*
 * Checks MainActivity at startup: its three tabs, the consent dialog that appears only on first
 * start, a stored token the server rejects, and the Excel template the home tab shares. Each test
 * builds its own activity and reads app state from MyApplication and PrefsUtils.
 */
package com.velretix.contacts.helper.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velretix.contacts.helper.AppTestBase;
import com.velretix.contacts.helper.MyApplication;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.login.LoginActivity;
import com.velretix.contacts.helper.login.User;

import java.io.InputStream;

import test.liruimin.utils.utils.PrefsUtils;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsOnThreeTabsAndAsksForConsentOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, tabs.getTabCount());
        assertEquals("首页", tabs.getTabAt(0).getText());
        assertEquals("群组", tabs.getTabAt(1).getText());
        assertEquals("我的", tabs.getTabAt(2).getText());
        assertEquals(0, pager.getCurrentItem());

        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("未登录", ((TextView) viewOf(activity, MineFragment.class).findViewById(R.id.tv_username)).getText().toString());

        // Confirming the consent dialog records the answer; after ShadowDialog.reset forgets that
        // dialog, a second MainActivity must open none.
        confirmLatestDialog();
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLogsOutAndOpensLogin() throws Exception {
        // Writes an unknown token straight into prefs, together with a saved user, so the app
        // starts as if logged in.
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "token", "stale-token");
        User user = new User();
        user.setMobileNumber("13800000009");
        MyApplication.getInstance().saveUser(user);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The server rejects the token and the app clears it; after that, LoginActivity must be
        // the next screen started.
        waitFor(() -> MyApplication.getInstance().getToken().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theExcelTemplateIsSharedAsAReadableWorkbook() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        viewOf(activity, HomeFragment.class).findViewById(R.id.ll_download_excel).performClick();

        // The template goes out through a chooser that wraps a send intent, and the test opens
        // that intent's stream URI the way a receiving app would.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // Row 0, cell 0 of the first sheet holds the 姓名 header, which shows the file parses as
            // a workbook.
            assertEquals("姓名", new XSSFWorkbook(in).getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
        }
    }
}
