/*
 * Shows a list of permissions passed in by the launching intent and lets the user act on each one.
 * onCreate builds the list view and adapter first, then fills the shared permissions list, which
 * the adapter reads directly. Tapping a row opens the permission settings page if the permission
 * is already granted, or requests it through XXPermissions otherwise. After a request returns, or
 * when the activity restarts from the background, the adapter is redrawn so each row shows the
 * current grant state.
 */
package test.liruimin.utils.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.config.AppResources;

import test.liruimin.utils.adapter.PermissionAdapter;
import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.permission.PermissionInterceptor;
import test.liruimin.utils.view.CustomView;

/**
 * 权限管理
 */
public class PermissionManagerActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private PermissionAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so adding to it and then calling
     * notifyDataSetChanged is how rows change.
     */
    private List<IPermission> permissions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle("权限管理", true);
        setContentView(AppResources.LayoutRes.activity_permission_manager);
        // initViews must run before loadPermissions, because loadPermissions calls
        // notifyDataSetChanged on the adapter created in initViews.
        initViews();
        loadPermissions();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws rows on return, since a grant may have changed while the user was in the
        // settings page.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initViews() {
        recyclerView = this.findViewById(AppResources.IdRes.recyclerView);
        adapter = new PermissionAdapter(AppResources.LayoutRes.item_permission, permissions);
        CustomView customView=new CustomView(this);
        // Shown while the list is empty, for example when the intent carried no permissions.
        adapter.setEmptyView(customView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, AppResources.DrawableRes.divider_light)));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // position indexes the same list the adapter displays.
                IPermission permission = permissions.get(position);
                if (XXPermissions.isGrantedPermission(PermissionManagerActivity.this, permission)) {
                    XXPermissions.startPermissionActivity(PermissionManagerActivity.this);
                } else {
                    requestPermission(permission, position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 权限申请
     */
    private void requestPermission(IPermission permission, int position) {
        // The callback redraws every row whether the permission ended up granted or denied.
        XXPermissions.with(this)
                .permission(permission)
                .interceptor(new PermissionInterceptor())
                .request(new OnPermissionCallback() {
                    @Override
                    public void onResult(@NonNull List<IPermission> granted, @NonNull List<IPermission> denied) {
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void loadPermissions() {
        // A missing extra returns null; null or an empty list leaves permissions empty, so only
        // the empty view shows.
        ArrayList<IPermission> permissionList = getIntent().getParcelableArrayListExtra("permissions_list");
        if (null != permissionList && !permissionList.isEmpty()) {
            permissions.addAll(permissionList);
        }
        // Refreshes even when nothing was added.
        adapter.notifyDataSetChanged();
    }
}
