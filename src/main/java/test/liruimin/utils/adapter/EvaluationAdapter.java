/*
 * Quick adapter that shows one comment per row: nickname, comment text and a circular avatar
 * image.
 */
package test.liruimin.utils.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import app.config.AppResources;

import test.liruimin.utils.bean.Evaluation;
import test.liruimin.utils.utils.ImageLoader;

/**
 * 评论
 */
public class EvaluationAdapter extends BaseQuickAdapter<Evaluation, BaseViewHolder> {
    /**
     * Needed by ImageLoader to load avatars.
     */
    private Context context;

    public EvaluationAdapter(Context context, int layoutResId, @Nullable List<Evaluation> data) {
        super(layoutResId, data);
        this.context = context;
    }

    /**
     * Runs for each row being shown; sets both texts and loads the avatar as a circle, passing
     * ic_default as the drawable resource.
     */
    @Override
    protected void convert(BaseViewHolder holder, Evaluation bean) {
        holder.setText(AppResources.IdRes.tv_name, bean.getNickName());
        holder.setText(AppResources.IdRes.tv_comment, bean.getCommentText());
        ImageView imageView = holder.getView(AppResources.IdRes.iv_avatar);
        ImageLoader.loadCircleImage(context, bean.getAvatar(), imageView, AppResources.DrawableRes.ic_default);
    }
}
