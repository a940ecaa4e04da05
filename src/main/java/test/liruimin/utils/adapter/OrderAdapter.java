/*
 * Quick adapter that fills order rows with title, price, order number, order time and payment
 * state.
 */
package test.liruimin.utils.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import app.config.AppResources;

import test.liruimin.utils.bean.OrderBean;
import test.liruimin.utils.utils.StringDateUtils;

/**
 * 订单
 */
public class OrderAdapter extends BaseQuickAdapter<OrderBean, BaseViewHolder> {
    private Context context;

    public OrderAdapter(Context context, int layoutResId, @Nullable List<OrderBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, OrderBean bean) {
        holder.setText(AppResources.IdRes.tv_title, bean.getTitle());
        // The price is shown as received, with a yuan sign in front.
        holder.setText(AppResources.IdRes.tv_price, "¥" + bean.getPayPrice());
        holder.setText(AppResources.IdRes.tv_order, "订单编号：" + bean.getOrderId());
        // The time goes through normalizeDateTime and gets a label in front.
        holder.setText(AppResources.IdRes.tv_time, "下单时间：" + StringDateUtils.normalizeDateTime(bean.getCreateTime()));
        // Status 1 shows as paid; any other value, including 0, shows as unpaid.
        holder.setText(AppResources.IdRes.tv_status, bean.getStatus() == 1 ? "已支付" : "未支付");
    }
}
