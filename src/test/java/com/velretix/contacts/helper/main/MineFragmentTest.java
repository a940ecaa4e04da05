/*
 * Logs in as a member, opens MainActivity on the mine tab, and checks the masked phone, the member
 * badge and the expiry line. It then logs out through the toolbar menu and checks that the same,
 * already built view switches back to its logged-out state.
 */
package com.velretix.contacts.helper.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.velretix.contacts.helper.AppTestBase;
import com.velretix.contacts.helper.MyApplication;
import com.velretix.contacts.helper.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MineFragmentTest extends AppTestBase {

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheLoggedInMemberAndLogsOut() throws Exception {
        logInAsMember("13800000003");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).select();
        View mine = viewOf(activity, MineFragment.class);
        // The middle four digits of 13800000003 are masked, giving 138****0003.
        assertEquals("138****0003", text(mine, R.id.tv_phone));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.cb_vip).getVisibility());
        // The date is read from the stored user, so the test follows whatever expiry the backend
        // gave.
        assertEquals("有效期至" + MyApplication.getInstance().getUser().getExpirationDate(), text(mine, R.id.tv_date));

        ((Toolbar) mine.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_exit, 0);
        confirmLatestDialog();
        assertEquals("", MyApplication.getInstance().getToken());
        assertEquals("未登录", text(mine, R.id.tv_username));
        assertEquals(View.GONE, mine.findViewById(R.id.cb_vip).getVisibility());
        assertEquals("已退出账号", latestToast());
    }
}
