/*
 * Tests two adapters on their own, without the app's screens: GroupListAdapter's row menu, which
 * slides open on a long press inside a bare AppCompatActivity, and how
 * ContactsMultiSelectAdapter's selection follows its items when rows are removed.
 */
package com.velretix.contacts.helper.main.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velretix.contacts.helper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import test.liruimin.utils.bean.GroupInfo;
import test.liruimin.utils.contacts.ContactInfo;

@RunWith(RobolectricTestRunner.class)
public class GroupListAdapterTest {

    @Test
    public void longPressOnARowSlidesOpenItsRenameAndDeleteMenu() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        List<GroupInfo> groups = new ArrayList<>();
        groups.add(new GroupInfo(1, "同事", 12));
        recyclerView.setAdapter(new GroupListAdapter(R.layout.item_group, groups));
        activity.setContentView(recyclerView);
        // Idling the main looper lets the RecyclerView lay out and bind its single row before
        // getChildAt(0) reads it.
        shadowOf(Looper.getMainLooper()).idle();

        View row = recyclerView.getChildAt(0);
        assertEquals(0, row.getScrollX());
        row.findViewById(R.id.ll).performLongClick();
        // Advancing the clock by one second lets the opening animation finish, so the scroll
        // offset read below is the final one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The row counts as open when it has scrolled left by exactly the combined width of both
        // buttons.
        int menuWidth = row.findViewById(R.id.bt_rename).getWidth() + row.findViewById(R.id.bt_delete).getWidth();
        assertEquals(menuWidth, row.getScrollX());
    }

    @Test
    public void selectedContactsFollowTheirRowsWhenARowIsRemoved() {
        List<ContactInfo> contacts = new ArrayList<>();
        for (String name : new String[]{"安娜", "白雪", "包青", "陈晨"}) {
            ContactInfo contact = new ContactInfo();
            contact.setName(name);
            contacts.add(contact);
        }
        ContactsMultiSelectAdapter adapter = new ContactsMultiSelectAdapter(R.layout.item_contacts_multi_select, contacts);
        // Selects 白雪 at position 1 and 陈晨 at position 3.
        adapter.toggleSelection(1);
        adapter.toggleSelection(3);
        // After 安娜 is removed from position 0, the two selected names sit at positions 0 and 2.
        // The selection must still name them, not whatever now holds positions 1 and 3.
        adapter.removeData(0);
        List<String> names = new ArrayList<>();
        for (ContactInfo contact : adapter.getSelectedItems()) names.add(contact.getName());
        assertEquals(Arrays.asList("白雪", "陈晨"), names);
        // Removing 白雪, which is selected and now at position 0, leaves one selected item, 陈晨.
        adapter.removeData(0);
        assertEquals(1, adapter.getSelectedItemCount());
    }
}
