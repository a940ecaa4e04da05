/*
 * Base activity that wraps every subclass layout in a shared frame with a toolbar, and supplies a
 * progress dialog, toasts, an HTTP helper and empty request callbacks. onCreate builds the frame
 * through setContentView and init. After that, a subclass's setContentView inflates into the
 * frame's container instead of replacing the window content. getResources pins the font scale to
 * 1.0, so text sizes ignore the system font setting.
 */
package test.liruimin.utils.base;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;

import app.config.AppResources;
import test.liruimin.utils.http.HttpRequester;
import test.liruimin.utils.utils.StringDateUtils;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, HttpRequester.RequestCallback {

    public String tag = "test";

    protected Toolbar toolbar;

    private FrameLayout container;

    /**
     * Created in init only while still null, so repeated init calls keep the same instance.
     */
    protected HttpRequester httpHelper;

    private ProgressDialog progressDialog;

    protected JSONObject jsonObject = new JSONObject();
    protected JSONArray jsonArray = new JSONArray();

    /**
     * Replaces the window content with the base frame and then finds container and toolbar again
     * in it; views inflated into the old container are gone afterwards. The base layout must
     * contain the toolbar, because setupToolbar uses it straight away.
     */
    private void init() {
        super.setContentView(AppResources.LayoutRes.baseactivity);

        if (httpHelper == null) {

            httpHelper = new HttpRequester(this, this);
        }

        container = findViewById(AppResources.IdRes.container);

        toolbar = findViewById(AppResources.IdRes.toolbar);

        setupToolbar();
    }

    /**
     * Declared for subclasses to set up their views; nothing here calls it.
     */
    public abstract void initViews();

    @Override
    public void onFailure(String msg, int requestCode) {

        Log.e("requestError", String.valueOf(msg));
    }

    @Override
    public void onStart2(int requestCode) {

    }

    public void dismissProgress() {

        if (progressDialog != null) progressDialog.dismiss();
    }

    @Override
    public Resources getResources() {
        //禁止App跟随系统字体大小调整UI
        Resources resources = super.getResources();
        // Any system font scale other than 1, e.g. 1.3, is replaced by a default Configuration
        // whose fontScale is 1, so sp sizes render as at scale 1.0. This check runs on every
        // getResources call.
        if (resources.getConfiguration().fontScale != 1.0f) {
            android.content.res.Configuration configuration = new android.content.res.Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void onSuccess2(String response, int requestCode) {

    }

    public void setupToolbar() {

        // The navigation arrow closes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before setActionBarTitle, which needs getSupportActionBar() to be non-null.
        setSupportActionBar(toolbar);

    }

    public void setProgressMax(int max) {

        // Takes effect only once the dialog exists, which onCreate ensures; it switches the dialog
        // to a horizontal bar with the given maximum.
        if (progressDialog != null) {

            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            progressDialog.setMax(max);

        }
    }

    public void setProgressValue(int progress) {

        if (progressDialog != null) {

            progressDialog.setProgress(progress);

        }

    }

    public void setToolbarSubtitle(String subHeading) {

        toolbar.setSubtitle(subHeading);

    }

    public void setActionBarTitle(String title, boolean showBackButton) {

        getSupportActionBar().setTitle(title);

        // 判断是否显示返回键
        getSupportActionBar().setDisplayHomeAsUpEnabled(showBackButton);

        getSupportActionBar().setDisplayShowHomeEnabled(showBackButton);

        // With the back button on, the toolbar shows ic_back, whose clicks finish the activity
        // through the listener set in setupToolbar.
        if (showBackButton) {
            toolbar.setNavigationIcon(AppResources.DrawableRes.ic_back);
        }
    }

    public void showProgress(String message) {

        // onCreate already creates the dialog, so after it this normally takes the else branch,
        // which sets the message and shows the dialog.
        if (progressDialog == null) {

            progressDialog = new ProgressDialog(BaseActivity.this);

            progressDialog.setCancelable(false);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.setMessage(message);

        } else {

            progressDialog.setMessage(message);

            progressDialog.show();
        }

    }

    protected void showToast(String msg) {

        // Null or empty messages are ignored.
        if (!StringDateUtils.isEmpty(msg)) {

            ToastUtils.showLong(msg);

        }

    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        //  禁止App跟随系统字体大小调整UI
        if (newConfig.fontScale != 1.0f) {

            // Called only for its side effect of resetting the font scale.
            getResources();

        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // This runs while container is still null, so it builds the base frame through init().
        // init() then runs again, rebuilding the frame and keeping the existing HTTP helper.
        setContentView(AppResources.LayoutRes.baseactivity);

        init();

        // The dialog is created here as a spinner that can't be cancelled, so setProgressMax and
        // setProgressValue find it after onCreate.
        if (progressDialog == null) {

            progressDialog = new ProgressDialog(BaseActivity.this);

            progressDialog.setCancelable(false);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

    }

    @Override
    protected void onDestroy() {

        // A dialog still showing would leak its window.
        dismissProgress();

        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home (up) item finishes the activity; the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void setContentView(int layoutResID) {

        // After onCreate, a subclass layout is inflated into the container and replaces whatever
        // was there. Before the frame exists, init() builds it and the given layout id is not
        // inflated.
        if (container != null) {

            container.removeAllViews();
            View.inflate(this, layoutResID, container);
            onContentChanged();

        } else {
            init();

        }
    }

    @Override
    public void setContentView(View view) {

        // Needs container, so this works only after onCreate has built the frame.
        container.removeAllViews();
        container.addView(view);
        onContentChanged();

    }

}
