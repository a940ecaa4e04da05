// Stand-in for XXPermissions' com.hjq.permissions.OnPermissionInterceptor (see XXPermissions): the steps of a
// request, each of which an app's interceptor may wrap.
package com.hjq.permissions;

import android.app.Activity;

import com.hjq.permissions.fragment.factory.PermissionFragmentFactory;
import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

public interface OnPermissionInterceptor {

    default void onRequestPermissionStart(Activity activity, List<IPermission> permissions,
                                          PermissionFragmentFactory<?, ?> factory, OnPermissionDescription description,
                                          OnPermissionCallback callback) {
        dispatchPermissionRequest(activity, permissions, factory, description, callback);
    }

    /** Asks the system; its answer comes to onRequestPermissionEnd. */
    default void dispatchPermissionRequest(Activity activity, List<IPermission> permissions,
                                           PermissionFragmentFactory<?, ?> factory, OnPermissionDescription description,
                                           OnPermissionCallback callback) {
        factory.request(permissions, callback);
    }

    default void onRequestPermissionEnd(Activity activity, boolean skipRequest, List<IPermission> allPermissions,
                                        List<IPermission> grantedPermissions, List<IPermission> deniedPermissions,
                                        OnPermissionCallback callback) {
        if (callback != null) {
            callback.onResult(grantedPermissions, deniedPermissions);
        }
    }
}
