/*
 * Lists permissions with a display name and a purpose, both looked up from the permission's name
 * through PermissionUtils. It also shows whether each permission is currently granted, as "允许" in
 * green or "未允许" in red.
 */
package test.liruimin.utils.adapter;

import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

import app.config.AppResources;
import test.liruimin.utils.utils.PermissionUtils;

/**
 * 权限列表适配器
 */
public class PermissionAdapter extends BaseQuickAdapter<IPermission, BaseViewHolder> {

    public PermissionAdapter(int layoutResId, @Nullable List<IPermission> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, IPermission item) {
        // 权限名称
        String permissionName = item.getPermissionName();
        holder.setText(AppResources.IdRes.tv_name,    PermissionUtils.getDisplayName(permissionName));


        // 权限用途
        String purpose = PermissionUtils.getPurpose(permissionName);
        holder.setText(AppResources.IdRes.tv_purpose, purpose);

        // 权限状态
        boolean isGranted = item.isGrantedPermission(getContext());
        TextView tvAllow = holder.getView(AppResources.IdRes.tv_allow);
        tvAllow.setText(isGranted ? "允许" : "未允许");
        tvAllow.setTextColor(ContextCompat.getColor(
                getContext(),
                isGranted ?AppResources.ColorRes.import_green : AppResources.ColorRes.import_red
        ));
    }
}
