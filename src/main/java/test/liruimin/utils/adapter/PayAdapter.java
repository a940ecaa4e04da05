/*
 * Quick adapter for payment choices that shows title, content and price, and marks the checked
 * choice with a selected background.
 */
package test.liruimin.utils.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import app.config.AppResources;

import test.liruimin.utils.bean.PayBean;

public class PayAdapter extends BaseQuickAdapter<PayBean, BaseViewHolder> {
    private Context context;

    public PayAdapter(Context context, int layoutResId, @Nullable List<PayBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, PayBean bean) {
        holder.setText(AppResources.IdRes.tv_title, bean.getTitle());
        holder.setText(AppResources.IdRes.tv_content, bean.getContent());
        // toPlainString avoids exponent form: a value of 1E+2 prints as 100, not 1E+2, before the
        // yuan suffix is added.
        holder.setText(AppResources.IdRes.tv_money, bean.getPriceDecimal().toPlainString() + "元");
        LinearLayout linearLayout = holder.getView(AppResources.IdRes.root);
        // Both branches set a background, so a recycled row always reflects its own checked state.
        if (bean.isCheck()) {
            linearLayout.setBackground(context.getResources().getDrawable(AppResources.DrawableRes.shape_pay_item_sel));
        } else {
            linearLayout.setBackground(context.getResources().getDrawable(AppResources.DrawableRes.shape_pay_item_nor));
        }
    }
}
