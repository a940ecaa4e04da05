/*
 * Binds each membership benefit to a row with its title and an icon loaded from its resource id
 * through ImageLoader with a default placeholder. The row layout and the initial list come from
 * the constructor.
 */
package test.liruimin.utils.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import app.config.AppResources;
import test.liruimin.utils.bean.VipDescBean;
import test.liruimin.utils.utils.ImageLoader;

/**
 * 会员权益列表适配器
 */
public class VipDescAdapter extends BaseQuickAdapter<VipDescBean, BaseViewHolder> {

    private Context context;

    public VipDescAdapter(Context context, int layoutResId, @Nullable List<VipDescBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, VipDescBean item) {
        // 权益文字
        holder.setText(AppResources.IdRes.tv_title,    item.getTitle());
        // 权益图标
        ImageView iv = holder.getView(AppResources.IdRes.iv);
        ImageLoader.loadWithDefaultPlaceholder(context, item.getResId(), iv);

    }
}
