/*
 * Builds the About screen as a fixed six-entry menu whose click handler dispatches by list
 * position. initMenu creates the MenuBean entries and attaches them to a RecyclerView with a
 * divider. Some entries carry trailing text, such as the app version or the ICP record number.
 * Each position maps to one action: the privacy settings screen, the app-market page, feedback, a
 * web page, the browser, or the login-device list. Feedback and the device list need a stored
 * token; without one the user is sent to LoginActivity instead. The case numbers in the switch
 * must match the order in which entries are added.
 */
package com.velretix.contacts.helper.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.config.AppConstants;

import test.liruimin.utils.activity.UserDeviceListActivity;
import test.liruimin.utils.adapter.MenuAdapter;
import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.MenuBean;
import test.liruimin.utils.utils.AppMarketUtils;
import test.liruimin.utils.utils.PrefsUtils;
import test.liruimin.utils.utils.StringDateUtils;
import test.liruimin.utils.utils.SystemUtils;

public class AboutAppActivity extends BaseActivity implements View.OnClickListener {

    private MenuAdapter menuAdapter;
    private RecyclerView recyclerView;

    private void initMenu() {
        // Installed version name with a "v" prefix, shown as the trailing text of the update
        // entry.
        String appVersion = "v" + SystemUtils.getVersionName(this);
        List<MenuBean> menuList = new ArrayList<>();
        // The list order here defines the positions 0 to 5 used by the click switch below;
        // inserting an entry shifts every later case.
        menuList.add(new MenuBean("权限与隐私设置", R.drawable.verified_user_24));

        menuList.add(new MenuBean("检查更新", R.drawable.download_24, appVersion));
        menuList.add(new MenuBean("意见反馈", R.drawable.edit_24));
        menuList.add(new MenuBean("优秀作品", R.drawable.apps_24));
        menuList.add(new MenuBean("ICP备案号", R.drawable.verified_24, "豫ICP备2021000568号-7A"));
        menuList.add(new MenuBean("历史登录设备", R.drawable.phone_iphone_24));

        recyclerView = findViewById(R.id.recyclerView);
        menuAdapter = new MenuAdapter(this, R.layout.item_menu_list, menuList);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // Fails immediately with a NullPointerException if the divider drawable cannot be loaded,
        // instead of adding a null decoration.
        mDividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_light)));
        recyclerView.addItemDecoration(mDividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Stops the list from taking part in nested scrolling with a parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(menuAdapter);

        menuAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                // The token is read on every click, so a login or logout since the screen opened
                // is reflected; a missing value becomes the empty string.
                String token = PrefsUtils.getString(AboutAppActivity.this, "token", "");
                switch (position) {
                    case 0:
                        startActivity(new Intent(AboutAppActivity.this, PrivacySettingsActivity.class));
                        break;

                    case 1:
                        // The "check update" entry delegates to AppMarketUtils with this package
                        // name; no version comparison happens here.
                        AppMarketUtils.openAppMarketComment(AboutAppActivity.this, getPackageName());
                        break;

                    case 2:
                        // Login gate: return and break have the same effect here, since nothing
                        // follows the switch.
                        if (StringDateUtils.isEmpty(token)) {
                            startActivity(new Intent(AboutAppActivity.this, LoginActivity.class));
                            return;
                        }
                        startActivity(new Intent(AboutAppActivity.this, FeedBackActivity.class));
                        break;

                    case 3:
                        SystemUtils.openWebView(AboutAppActivity.this, "优秀作品", AppConstants.articleUrl);
                        break;

                    case 4:
                        SystemUtils.openBrowser(AboutAppActivity.this, AppConstants.beianUrl);
                        break;

                    case 5:
                        if (StringDateUtils.isEmpty(token)) {
                            startActivity(new Intent(AboutAppActivity.this, LoginActivity.class));
                            return;
                        }
                        Intent intent = new Intent(AboutAppActivity.this, UserDeviceListActivity.class);
                        // The device-list screen receives both the endpoint and the token as
                        // extras, so it makes the request itself.
                        intent.putExtra("url", "https://www.app.example:8086/api/user/getUserDeviceList");
                        intent.putExtra("token", token);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        setActionBarTitle("关于APP", true);
        initViews();
        initMenu();
    }
}
