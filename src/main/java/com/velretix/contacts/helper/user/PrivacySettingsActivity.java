/*
 * Builds the privacy settings menu: four fixed entries, plus an account-deletion entry only when a
 * token is stored. Clicks dispatch by position to the permission manager (given five permissions),
 * two web pages, the consent-revocation screen and LogoutActivity. Position 4 exists only when the
 * fifth entry was added, so the LogoutActivity branch cannot fire for a signed-out user. The token
 * is read once while the menu is built, so the menu reflects the login state at creation.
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
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.login.LogoutActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import test.liruimin.utils.activity.PermissionManagerActivity;
import test.liruimin.utils.adapter.MenuAdapter;
import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.MenuBean;
import test.liruimin.utils.utils.PrefsUtils;
import test.liruimin.utils.utils.StringDateUtils;
import test.liruimin.utils.utils.SystemUtils;

public class PrivacySettingsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private MenuAdapter menuAdapter;

    /**
     * Builds a new list on each click; it holds the five permissions the permission manager screen
     * lists: contacts read and write, external storage read and write, and camera.
     */
    private ArrayList<IPermission> buildPermissionList() {
        ArrayList<IPermission> permissions = new ArrayList<>();
        permissions.add(PermissionLists.getReadContactsPermission());
        permissions.add(PermissionLists.getWriteContactsPermission());
        permissions.add(PermissionLists.getReadExternalStoragePermission());
        permissions.add(PermissionLists.getWriteExternalStoragePermission());
        permissions.add(PermissionLists.getCameraPermission());
        return permissions;
    }

    private void initMenu() {
        List<MenuBean> menuList = new ArrayList<>();
        // Insertion order defines the click positions: 0 permissions, 1 user agreement, 2 privacy
        // policy, 3 revoke consent, 4 account deletion.
        menuList.add(new MenuBean("权限管理", R.drawable.mobile_24));
        menuList.add(new MenuBean("用户协议", R.drawable.text_24));
        menuList.add(new MenuBean("隐私政策", R.drawable.text_24));
        menuList.add(new MenuBean("撤回隐私政策同意", R.drawable.restore_24));
        // Read once here, so logging in or out while this screen is open does not add or remove
        // the deletion entry until it is rebuilt.
        String token = PrefsUtils.getString(this, "token", "");
        if (!StringDateUtils.isEmpty(token)) {
            menuList.add(new MenuBean("注销账号", R.drawable.restore_24));
        }
        recyclerView = findViewById(R.id.recyclerView);
        menuAdapter = new MenuAdapter(this, R.layout.item_menu_list, menuList);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_light)));
        recyclerView.addItemDecoration(mDividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(menuAdapter);

        menuAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(PrivacySettingsActivity.this, PermissionManagerActivity.class);
                        ArrayList<IPermission> permissionList = buildPermissionList();
                        // An ArrayList passes through the Serializable overload of putExtra under
                        // the key "permissions_list".
                        intent.putExtra("permissions_list", permissionList);
                        startActivity(intent);
                        break;

                    case 1:
                        SystemUtils.openWebView(PrivacySettingsActivity.this, "用户协议", "https://www.app.example/app/contacts_helper/yhxy.html");
                        break;

                    case 2:
                        SystemUtils.openWebView(PrivacySettingsActivity.this, "隐私政策", "https://www.app.example/app/contacts_helper/yszc.html");
                        break;

                    case 3:
                        startActivity(new Intent(PrivacySettingsActivity.this, PrivacyPolicyRevokeActivity.class));
                        break;

                    // Reachable only when the deletion entry was added, because the adapter then
                    // has five items.
                    case 4:
                        startActivity(new Intent(PrivacySettingsActivity.this, LogoutActivity.class));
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
        setContentView(R.layout.activity_privacy_settings);
        setActionBarTitle("权限与隐私设置", true);
        initViews();
        initMenu();
    }
}
