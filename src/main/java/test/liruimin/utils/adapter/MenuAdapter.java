/*
 * Quick adapter that fills menu rows with a title, an icon loaded from the item and an optional
 * description.
 */
package test.liruimin.utils.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import app.config.AppResources;

import test.liruimin.utils.bean.MenuBean;
import test.liruimin.utils.utils.ImageLoader;
import test.liruimin.utils.utils.StringDateUtils;

public class MenuAdapter extends BaseQuickAdapter<MenuBean, BaseViewHolder> {
    private Context context;

    public MenuAdapter(Context context, int layoutResId, @Nullable List<MenuBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, MenuBean menu) {
        holder.setText(AppResources.IdRes.tv_title, menu.getTitle());
        ImageView ivPic = holder.getView(AppResources.IdRes.iv);
        // Passes 0 as the drawable resource, so no resource image is supplied for this load.
        ImageLoader.loadWithPlaceholder(context, menu.getIcon(), ivPic, 0);

        // An empty description still sets the text to empty, so a recycled row does not keep the
        // previous item's text.
        if (!StringDateUtils.isEmpty(menu.getContent())) {
            holder.setText(AppResources.IdRes.tv_des, menu.getContent());
        } else {
            holder.setText(AppResources.IdRes.tv_des, "");
        }
    }
}
