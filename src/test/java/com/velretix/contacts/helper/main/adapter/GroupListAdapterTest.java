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
import java.util.List;

import test.liruimin.utils.bean.GroupInfo;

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
        shadowOf(Looper.getMainLooper()).idle();

        View row = recyclerView.getChildAt(0);
        assertEquals(0, row.getScrollX());
        row.findViewById(R.id.ll).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int menuWidth = row.findViewById(R.id.bt_rename).getWidth() + row.findViewById(R.id.bt_delete).getWidth();
        assertEquals(menuWidth, row.getScrollX());
    }
}
