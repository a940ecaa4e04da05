/*
 * Shows each export record's file name and formatted creation time, and registers the delete and
 * share icons as child-click targets so the host's child-click listener gets taps on them.
 */
package com.velretix.contacts.helper.main.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.main.room.ExportFileRecord;

import java.util.List;

import test.liruimin.utils.utils.DateFormatter;

public class ExportFileAdapter extends BaseQuickAdapter<ExportFileRecord, BaseViewHolder> {

    public ExportFileAdapter(int layoutResId, @Nullable List<ExportFileRecord> data) {
        super(layoutResId, data);
        addChildClickViewIds(R.id.iv_delete, R.id.iv_share);
    }

    @Override
    protected void convert(BaseViewHolder holder, ExportFileRecord item) {
        holder.setText(R.id.tv_title, item.getFileName());
        holder.setText(R.id.tv_time, DateFormatter.formatTime(item.getCreateTime()));
    }
}
