/*
 * Quick adapter that fills message rows with title, content and a creation time formatted by
 * StringDateUtils.normalizeDateTime.
 */
package test.liruimin.utils.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import app.config.AppResources;

import test.liruimin.utils.bean.MessageBean;
import test.liruimin.utils.utils.StringDateUtils;

/**
 * 消息
 */
public class MessageAdapter extends BaseQuickAdapter<MessageBean, BaseViewHolder> {
    private Context context;

    public MessageAdapter(Context context, int layoutResId, @Nullable List<MessageBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, MessageBean bean) {
        holder.setText(AppResources.IdRes.tv_title, bean.getTitle());
        holder.setText(AppResources.IdRes.tv_content, bean.getContent());
        // The raw creation time is normalized before display rather than shown as received.
        holder.setText(AppResources.IdRes.tv_time, StringDateUtils.normalizeDateTime(bean.getCreateTime()));
    }
}
