/*
 * Lists contact groups with their name and a member count followed by "位", and registers the row
 * and its rename and delete buttons as child-click targets. A long press on the row opens the
 * swipe menu, so rename and delete appear without a swipe.
 */
package com.velretix.contacts.helper.main.adapter;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.velretix.contacts.helper.R;

import java.util.List;

import test.liruimin.utils.bean.GroupInfo;

public class GroupListAdapter extends BaseQuickAdapter<GroupInfo, BaseViewHolder> {

    public GroupListAdapter(int layoutResId, @Nullable List<GroupInfo> data) {
        super(layoutResId, data);
        addChildClickViewIds(R.id.ll, R.id.bt_rename, R.id.bt_delete);
    }

    @Override
    protected void convert(BaseViewHolder holder, GroupInfo item) {
        holder.setText(R.id.tv_title, item.getName());
        holder.setText(R.id.tv_num, item.getContactsCount() + "位");
        LinearLayout layout = holder.getView(R.id.ll);
        SwipeMenuLayout swipeMenuLayout = holder.getView(R.id.sm);
        // The listener is set again on every bind and replaces the one left from the row's
        // previous item; returning true consumes the long press.
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                swipeMenuLayout.smoothExpand();
                return true;
            }
        });
    }
}
