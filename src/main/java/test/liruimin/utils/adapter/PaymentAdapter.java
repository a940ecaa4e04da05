/*
 * Binds each payment method to a row with its name and an icon loaded from its resource id through
 * ImageLoader with a default placeholder. A check mark shows only for items whose isCheck is true.
 * The selection lives in the beans, and the adapter reflects it only when rows are bound.
 */
package test.liruimin.utils.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import app.config.AppResources;
import test.liruimin.utils.bean.PaymentBean;
import test.liruimin.utils.utils.ImageLoader;

/**
 * 支付方式列表适配器
 */
public class PaymentAdapter extends BaseQuickAdapter<PaymentBean, BaseViewHolder> {

    private Context context;

    public PaymentAdapter(Context context, int layoutResId, @Nullable List<PaymentBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, PaymentBean item) {
        // 支付方式名称
        holder.setText(AppResources.IdRes.tv_name, item.getName());
        // 支付方式图标
        ImageView iv = holder.getView(AppResources.IdRes.iv);
        ImageLoader.loadWithDefaultPlaceholder(context, item.getResId(), iv);

        // 选中状态
        ImageView ivCheck = holder.getView(AppResources.IdRes.iv_check);
        // Both branches set the visibility, so a recycled row never keeps another item's check
        // mark.
        if (item.isCheck()) {
            ivCheck.setVisibility(View.VISIBLE);
        } else {
            ivCheck.setVisibility(View.GONE);
        }
    }
}
