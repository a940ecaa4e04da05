/*
 * Wraps Glide requests for ImageViews: each public loader builds one request from a model,
 * placeholder resources and optional transformations, then hands it to into(). Most loaders first
 * return silently when the context, the view or the view's context is null. loadImageFitWidth also
 * listens for the decoded drawable and resizes the view's height to keep the image's aspect ratio,
 * while loadResImage and loadUrlImage only forward to the placeholder and rounded-corner loaders.
 */
package test.liruimin.utils.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import res.R;

public class ImageLoader {


    /**
     * 加载图片，加载完成后按图片宽高比调整ImageView的高度
     */
    public static void loadImageFitWidth(Context applicationContext,String url,int resError,int resLoading, ImageView imageView){
        // The memory cache is skipped, so each load is fetched again from the disk cache or the
        // network.
        Glide.with(applicationContext)
                .load(url)
                .skipMemoryCache(true)
                .listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide show the error drawable as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        if (imageView == null) {
                            return false;
                        }
                        // FIT_XY stretches the drawable to the resized bounds, so the computed
                        // height decides the displayed ratio.
                        if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        // Example: a view 300 px wide with 10 px side padding gives vw 280; a 560
                        // by 400 drawable gives scale 0.5 and vh 200, so the height becomes 200
                        // plus top and bottom padding. If the view has not been laid out its width
                        // is 0, and the height becomes only the vertical padding.
                        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                        float scale = (float) vw / resource.getIntrinsicWidth();
                        int vh = Math.round(resource.getIntrinsicHeight() * scale);
                        params.height = vh + imageView.getPaddingTop() + imageView.getPaddingBottom();
                        imageView.setLayoutParams(params);
                        // Returning false still lets Glide set the drawable into the view after
                        // the resize.
                        return false;
                    }
                })
                .placeholder(resLoading)
                .error(resError)
                .into(imageView);
    }

    /**
     * 加载圆型图片
     *
     * @param context       调用Activity
     * @param model         图片url
     * @param view          显示图片的ImageView
     * @param placeResource 占位图资源
     */
    public static void loadCircleImage(Context context, Object model, ImageView view, int placeResource) {
        // Returns without loading when the context or view is missing, so such a call does
        // nothing.
        if (context == null || view == null || view.getContext() == null) return;
        // One resource serves as error, placeholder and fallback, so a failed load, a pending load
        // and a null model look the same; circleCrop crops the result to a circle.
        Glide.with(context)
                .load(model)
                .error(placeResource)
                .placeholder(placeResource)
                .fallback(placeResource)
                .circleCrop()
                .into(view);
    }

    /**
     * 加载本地Bitmap
     *
     * @param context 调用Activity
     * @param bitmap  本地图片的Bitmap
     * @param view    显示图片的ImageView
     */
    public static void loadBitmapWithPlaceholder(Context context, Bitmap bitmap, ImageView view) {
        if (context == null || view == null || view.getContext() == null) return;
        // The bitmap itself is the model, and a null bitmap shows the fallback drawable.
        Glide.with(context)
                .load(bitmap)
                .error(R.drawable.placeholder_rec)
                .placeholder(R.drawable.placeholder_rec)
                .fallback(R.drawable.placeholder_rec)
                .into(view);
    }

    /**
     * 加载网络图片，默认占位图
     *
     * @param context 调用Activity
     * @param model   图片url
     * @param view    显示图片的ImageView
     */
    public static void loadWithDefaultPlaceholder(Context context, Object model, ImageView view) {
        if (context == null || view == null || view.getContext() == null) return;
        Glide.with(context)
                .load(model)
                .error(R.drawable.placeholder_rec)
                .placeholder(R.drawable.placeholder_rec)
                .fallback(R.drawable.placeholder_rec)
                .into(view);
    }

    /**
     * 加载网络图片
     *
     * @param context       调用Activity
     * @param model         图片url
     * @param view          显示图片的ImageView
     * @param placeResource 占位图资源
     */
    public static void loadWithPlaceholder(Context context, Object model, ImageView view, int placeResource) {
        if (context == null || view == null || view.getContext() == null) return;
        Glide.with(context)
                .load(model)
                .error(placeResource)
                .placeholder(placeResource)
                .fallback(placeResource)
                .into(view);
    }


    /**
     * 加载四角圆角图片
     *
     * @param context       调用context
     * @param model         图片url
     * @param view          显示图片的ImageView
     * @param rounding      圆角弧度
     * @param placeResource 占位图资源
     */
    public static void loadRoundedCorners(Context context, Object model, ImageView view, int rounding, int placeResource) {

        if (context == null || view == null || view.getContext() == null) return;
        // Only the rounded-corner transform is applied, with rounding as the corner radius in
        // pixels.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(rounding));
        Glide.with(context)
                .load(model)
                .error(placeResource)
                .placeholder(placeResource)
                .fallback(placeResource)
                .apply(options)
                .into(view);
    }

    /**
     * 设置四个角都有圆角
     * <p>
     * view
     * the target view
     * round
     * the radius of the corners
     */
    public static void loadFourCornerRounded(Context context,
                                             Object model,
                                             ImageView view,
                                             int round,
                                             int placeResource) {
        if (context == null || view == null || view.getContext() == null) return;
        // Each transformation rounds a single corner with radius round and margin 0.
        RoundedCornersTransformation topLeft = new RoundedCornersTransformation(round, 0, RoundedCornersTransformation.CornerType.TOP_LEFT);
        RoundedCornersTransformation topRight = new RoundedCornersTransformation(round, 0, RoundedCornersTransformation.CornerType.TOP_RIGHT);
        RoundedCornersTransformation bottomLeft = new RoundedCornersTransformation(round, 0, RoundedCornersTransformation.CornerType.BOTTOM_LEFT);
        RoundedCornersTransformation bottomRight = new RoundedCornersTransformation(round, 0, RoundedCornersTransformation.CornerType.BOTTOM_RIGHT);
        // CenterCrop runs first so the corners are cut from the cropped bitmap, then the four
        // corner passes run in list order.
        MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(new CenterCrop(), topLeft, topRight, bottomLeft, bottomRight);
        RequestOptions options = RequestOptions.bitmapTransform(multiTransformation);
        // Unlike the other loaders, no error or fallback drawable is set here.
        Glide.with(context)
                .load(model)
                .apply(options)
                .placeholder(placeResource).into(view);
    }

    /**
     * 加载本地图片资源
     */
    public static void loadResImage(Context context, int resId, ImageView view) {
        // The resource id is both the model and the placeholder, so the same image shows while it
        // decodes.
        loadWithPlaceholder(context, resId, view, resId);
    }

    /**
     * 加载网络图片，四角圆角
     */
    public static void loadUrlImage(Context context, String url, ImageView view, int rounding, int placeResource) {
        // Same as loadRoundedCorners with a String model.
        loadRoundedCorners(context, url, view, rounding, placeResource);
    }
}
