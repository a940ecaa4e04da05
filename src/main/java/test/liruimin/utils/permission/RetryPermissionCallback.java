/*
 * Handles the return from the permission settings page by re-checking the original permissions and
 * repeating the settings dialog while any remain denied.
 */
package test.liruimin.utils.permission;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

class RetryPermissionCallback implements OnPermissionCallback {
    final PermissionInterceptor interceptor;
    final Activity activity;
    final List permissions;
    final OnPermissionCallback callback;

     RetryPermissionCallback(
            PermissionInterceptor interceptor,
             Activity activity,
             List permissions,
             OnPermissionCallback callback
    ) {
        this.interceptor = interceptor;
        this.activity = activity;
        this.permissions = permissions;
        this.callback = callback;
    }

    @Override
    public void onResult(@NonNull List<IPermission> grantedPermissions, @NonNull List<IPermission> deniedPermissions) {
        // Ignores the lists passed in and recomputes the denied set from the full original list.
        // Still-denied permissions get a new settings dialog with the permanent-denial hint,
        // repeating until all are granted or the dialog is dismissed; once all are granted, the
        // whole list is reported with no denials.
        List<IPermission> stillDeniedPermissions = XXPermissions.getDeniedPermissions(activity, permissions);
        if (!stillDeniedPermissions.isEmpty()) {
            interceptor.showSettingsDialog(activity, permissions, stillDeniedPermissions, callback, interceptor.buildFailHint(activity, stillDeniedPermissions, true));
        } else if (callback == null) {
            return;
        } else {
            callback.onResult(permissions, stillDeniedPermissions);
        }
    }
}
