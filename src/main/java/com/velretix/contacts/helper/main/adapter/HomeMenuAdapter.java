/*
 * Binds home menu entries, showing the title, the content text and an image loaded through
 * ImageLoader with its default placeholder.
 */
package com.velretix.contacts.helper.main.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velretix.contacts.helper.R;

import java.util.List;

import test.liruimin.utils.bean.HomeMenuBean;
import test.liruimin.utils.utils.ImageLoader;

public class HomeMenuAdapter extends BaseQuickAdapter<HomeMenuBean, BaseViewHolder> {

    public HomeMenuAdapter(int layoutResId, @Nullable List<HomeMenuBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, HomeMenuBean item) {
        holder.setText(R.id.tv_title, item.getTitle());
        holder.setText(R.id.tv_content, item.getContent());
        ImageView iv_image = holder.getView(R.id.iv_image);
        ImageLoader.loadWithDefaultPlaceholder(getContext(), item.getImage(), iv_image);
    }
}
