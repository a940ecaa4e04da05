/*
 * Shows one bundled drawable stretched to the full screen width, with its height scaled to keep
 * the image's aspect ratio. onCreate sets the layout and title and then calls initViews, which
 * loads the image through Glide into a custom target that sets both the drawable and the view
 * size.
 */
package com.velretix.contacts.helper.main.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velretix.contacts.helper.R;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.utils.ScreenUtils;

public class BigImageActivity extends BaseActivity {

    @Override
    public void initViews() {
        final ImageView imageView = findViewById(R.id.iv);

        final RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                .load(R.drawable.qianzhui)
                .skipMemoryCache(false);

        // A custom target is used instead of loading straight into the view, because the image's
        // own size is needed to set the layout params.
        requestBuilder.into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                imageView.setImageDrawable(resource);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // Height over width of the decoded drawable, for example 2000 over 1000 gives 2.0.
                double ratio = (double) resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
                // 宽度铺满屏幕，高度按图片比例缩放
                params.width = ScreenUtils.getScreenWidth(BigImageActivity.this);
                // With a 1080-pixel-wide screen and a ratio of 2.0 this sets the height to 2160;
                // the cast truncates any fraction.
                params.height = (int) (params.width * ratio);
                imageView.setLayoutParams(params);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        setActionBarTitle("什么是姓名前缀", true);
        initViews();
    }

    @Override
    public void onClick(View view) {

    }
}
