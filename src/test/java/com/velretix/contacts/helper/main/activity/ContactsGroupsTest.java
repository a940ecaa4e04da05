/*
 * Drives the groups tab end to end: three contacts are seeded, a group is created and renamed
 * through the name dialog, two members are added from the picker, one is texted and removed, and
 * the group is deleted. Each screen the app starts is built by hand from the Intent it recorded,
 * so the test chains MainActivity, ContactsByGroupActivity and SelectContactsToGroupActivity
 * itself. The picker's result is fed back with receiveResult. Each asynchronous load is awaited
 * with waitFor on what the lists show. The final check shows that deleting a group leaves every
 * contact in the provider.
 */
package com.velretix.contacts.helper.main.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.main.GroupListFragment;
import com.velretix.contacts.helper.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class ContactsGroupsTest extends ContactsScreenTestBase {

    /**
     * Reads the first group row as its title plus its count, for example "客户 1位". It returns an
     * empty string while that row is not bound yet, so waitFor keeps polling instead of failing on
     * a null view holder.
     */
    private static String groupRow(RecyclerView groups) {
        RecyclerView.ViewHolder row = groups.findViewHolderForAdapterPosition(0);
        TextView title = row == null ? null : row.itemView.findViewById(R.id.tv_title);
        return title == null ? "" : title.getText() + " " + ((TextView) row.itemView.findViewById(R.id.tv_num)).getText();
    }

    /**
     * dialog() idles the main looper first, so the dialog opened by the preceding click already
     * exists before its R.id.et field is typed into and confirmed.
     */
    private static void saveName(String name) {
        ((EditText) dialog().findViewById(R.id.et)).setText(name);
        confirmLatestDialog();
    }

    @Test
    public void groupCreateRenameMembersTextAndDeleteKeepsTheContacts() throws Exception {
        seed(contact("张三", "13800000001"), contact("李四", "13800000002"), contact("王五", "13800000003"));
        grantContacts();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        View page = viewOf(main, GroupListFragment.class);
        RecyclerView groups = page.findViewById(R.id.recyclerView);
        page.findViewById(R.id.extended_fab).performClick();
        saveName("同事");
        // A group that was just created has no members, so its count reads 0.
        waitFor(() -> groupRow(groups).equals("同事 0位"));
        groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bt_rename).performClick();
        saveName("客户");
        waitFor(() -> groupRow(groups).equals("客户 0位"));

        groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        ContactsByGroupActivity group = Robolectric.buildActivity(ContactsByGroupActivity.class, open).setup().get();
        RecyclerView members = group.findViewById(R.id.recyclerView);
        group.findViewById(R.id.mb_add).performClick();
        Intent pick = shadowOf(group).getNextStartedActivityForResult().intent;
        SelectContactsToGroupActivity select = Robolectric.buildActivity(SelectContactsToGroupActivity.class, pick).setup().get();
        RecyclerView candidates = select.findViewById(R.id.recyclerView);
        // The picker lists the contacts in its own order, 李四, 王五, 张三, so rows 0 and 2 clicked
        // below are 李四 and 张三.
        waitFor(() -> shownNames(candidates).equals(Arrays.asList("李四", "王五", "张三")));
        clickRows(candidates, 0, 2);
        select.findViewById(R.id.mb_add).performClick();
        waitFor(select::isFinishing);
        assertEquals("成功添加 2 个联系人到群组", latestToast());
        // The two activities are built separately and nothing else carries the picker's RESULT_OK
        // back, so it is delivered by hand here.
        shadowOf(group).receiveResult(pick, Activity.RESULT_OK, null);
        waitFor(() -> shownNames(members).equals(Arrays.asList("李四", "张三")));

        // Row 1 of the member list is 张三, so the only recipient in the smsto URI is 13800000001.
        clickRows(members, 1);
        group.findViewById(R.id.fab_sms).performClick();
        assertEquals("smsto:13800000001;", shadowOf(group).getNextStartedActivity().getDataString());
        // Deleting the selected member after confirmation leaves only 李四 in the group.
        group.findViewById(R.id.mb_delete).performClick();
        confirmLatestDialog();
        waitFor(() -> shownNames(members).equals(Arrays.asList("李四")));

        // The new count is awaited after a pause and resume of the main screen, so the groups list
        // is expected to refresh on resume and show one member.
        controller.pause().resume();
        waitFor(() -> groupRow(groups).equals("客户 1位"));
        groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bt_delete).performClick();
        confirmLatestDialog();
        waitFor(() -> ((BaseQuickAdapter<?, ?>) groups.getAdapter()).getData().isEmpty());
        // storedNames sorts by natural String order, so the expected list follows code point order
        // and not seeding order.
        assertEquals(Arrays.asList("张三", "李四", "王五"), storedNames());
    }
}
