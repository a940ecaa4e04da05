/*
 * Shows a step-by-step picture for getting a file from WeChat and two buttons: one calls
 * SystemUtils.shareTemplate, the other SystemUtils.launchWeChat. The picture is loaded by Glide
 * into a custom target that sets the image and then sizes the ImageView to the screen width, with
 * a height that keeps the image's aspect ratio. A menu item opens BigImageActivity.
 */
package com.velretix.contacts.helper.main.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.button.MaterialButton;
import com.velretix.contacts.helper.R;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.utils.ScreenUtils;
import test.liruimin.utils.utils.SystemUtils;

public class FileForWechatActivity extends BaseActivity {


    private MaterialButton excelButton, selectButton;
    private ImageView imageView;

    @Override
    public void initViews() {
        excelButton = findViewById(R.id.mb_excel);
        selectButton = findViewById(R.id.mb_select);
        // The activity itself is the click listener; its onClick tells the two buttons apart by
        // id.
        excelButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        imageView = findViewById(R.id.iv);
        RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(R.drawable.s);
        // Passing false keeps Glide's memory cache in use for this drawable.
        requestBuilder = requestBuilder.skipMemoryCache(false);
        // Loading goes into mTarget rather than straight into the ImageView, so the layout size
        // can be set from the image's own dimensions.
        requestBuilder.into(mTarget);
    }

    /**
     * The field initializer runs when the activity is constructed, so the target already exists
     * when initViews uses it.
     */
    private final SimpleTarget<Drawable> mTarget = new SimpleTarget<Drawable>() {
        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            imageView.setImageDrawable(resource);

            ViewGroup.LayoutParams params = imageView.getLayoutParams();

            int intrinsicWidth = resource.getIntrinsicWidth(); // 原图的宽
            int intrinsicHeight = resource.getIntrinsicHeight(); // 原图的高
            // 1、宽固定, 让高根据比例自适应变化
            params.width = ScreenUtils.getScreenWidth(FileForWechatActivity.this);
            // Example: an image 1080 wide and 2160 high on a screen 720 wide gives 720 × 2.0 =
            // 1440 as the height.
            params.height = (int) (params.width * ((double) intrinsicHeight / intrinsicWidth));

            imageView.setLayoutParams(params);
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mb_excel) {
            SystemUtils.shareTemplate(this);
        } else if (id == R.id.mb_select) {
            SystemUtils.launchWeChat(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_for_wechat);
        setActionBarTitle("从微信中选择文件步骤", true);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.name_append, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Only the name menu item is handled here; every item is still passed to the superclass
        // afterwards.
        if (id == R.id.action_name) {
            startActivity(new Intent(this, BigImageActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
