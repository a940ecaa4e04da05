/*
 * Shows a help screen for the spreadsheet import format and hands a chosen file on to
 * ScreeningNumberActivity. onCreate sets the layout and then calls initViews, which wires both
 * buttons to onClick and loads an image that is stretched to the screen width. The template button
 * shares a template through SystemUtils. The select button opens a file picker, and
 * onActivityResult forwards the returned URI as the intent data of ScreeningNumberActivity. The
 * menu item opens BigImageActivity.
 */
package com.velretix.contacts.helper.main.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.button.MaterialButton;
import com.velretix.contacts.helper.R;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.utils.ScreenUtils;
import test.liruimin.utils.utils.SystemUtils;

public class FileFormatActivity extends BaseActivity {
    /**
     * View fields are assigned in initViews and stay null until onCreate has set the content view.
     */
    private MaterialButton excelButton;
    private ImageView imageView;
    private MaterialButton selectButton;

    @Override
    public void initViews() {
        this.excelButton = findViewById(R.id.mb_excel);
        this.selectButton = findViewById(R.id.mb_select);
        this.excelButton.setOnClickListener(this);
        this.selectButton.setOnClickListener(this);
        this.imageView = findViewById(R.id.iv);
        // A custom target receives the decoded drawable, so the view's size can be computed from
        // the drawable's own intrinsic dimensions rather than from the view's current bounds;
        // skipMemoryCache(false) keeps the memory cache in use.
        Glide.with(this).load(R.drawable.sss).skipMemoryCache(false).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                FileFormatActivity.this.imageView.setImageDrawable(resource);
                ViewGroup.LayoutParams layoutParams = FileFormatActivity.this.imageView.getLayoutParams();
                double intrinsicHeight = resource.getIntrinsicHeight();
                double intrinsicWidth = resource.getIntrinsicWidth();
                // Height over width, e.g. an 800×1200 drawable gives 1.5; on a 1080-pixel-wide
                // screen the view becomes 1080×1620.
                double ratio = intrinsicHeight / intrinsicWidth;
                // Stretch the image to the screen width and keep its aspect ratio
                layoutParams.width = ScreenUtils.getScreenWidth(FileFormatActivity.this);
                // The cast truncates any fractional pixel.
                layoutParams.height = (int) (ratio * layoutParams.width);
                FileFormatActivity.this.imageView.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker does nothing.
        if (resultCode == RESULT_OK) {
            // ScreeningNumberActivity.handleIntent reads this back with getIntent().getData() and
            // picks a parser from the file's type.
            Uri fileData = data.getData();
            Intent intent = new Intent(this, ScreeningNumberActivity.class);
            // setDataAndType sets the URI and the type string in one call, whereas setData alone
            // would clear the type.
            intent.setDataAndType(fileData, "android.intent.action.OPEN_DOCUMENT");
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; any view other than the two buttons is ignored.
        int id = view.getId();
        if (id == R.id.mb_excel) {
            SystemUtils.shareTemplate(this);
        } else if (id == R.id.mb_select) {
            SystemUtils.openFilePicker(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById returns null without it.
        setContentView(R.layout.activity_file_fromat);
        setActionBarTitle("Excel格式说明", true);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.name_append, menu);
        // Returning true is what makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_name) {
            startActivity(new Intent(this, BigImageActivity.class));
        }
        // The super call runs for every item, including the one handled above.
        return super.onOptionsItemSelected(item);
    }
}
