// Stand-in for the XXPermissions library (com.hjq.permissions), which no registry here serves.
// Only the members that the app calls: checks go to the platform's permission check, requests to the
// platform's runtime request from the given activity, and the answer to the interceptor and the callback.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.hjq.permissions.fragment.factory.PermissionFragmentFactory;
import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class XXPermissions {
    private final Activity activity;
    private final List<IPermission> permissions = new ArrayList<>();
    private OnPermissionInterceptor interceptor;

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.requireActivity());
    }

    public XXPermissions permission(IPermission permission) {
        permissions.add(permission);
        return this;
    }

    public XXPermissions permissions(IPermission... permissions) {
        Collections.addAll(this.permissions, permissions);
        return this;
    }

    public XXPermissions interceptor(OnPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    /**
     * When everything is granted already, the request is skipped and the interceptor's end reports it;
     * otherwise the interceptor's start dispatches the platform request.
     */
    public void request(OnPermissionCallback callback) {
        // Makes no checks here, such as the manifest check that XXPermissions runs in debug builds
        // and that throws for an undeclared permission; an empty list counts as all granted and
        // goes straight to the end step with skipRequest true.
        OnPermissionInterceptor chosen = interceptor != null ? interceptor : new OnPermissionInterceptor() {
        };
        if (getDeniedPermissions(activity, permissions).isEmpty()) {
            chosen.onRequestPermissionEnd(activity, true, permissions, permissions, new ArrayList<>(), callback);
            return;
        }
        chosen.onRequestPermissionStart(activity, permissions, new PermissionFragmentFactory<>(activity, chosen),
                new OnPermissionDescription() {
                }, callback);
    }

    public static boolean isGrantedPermission(Context context, IPermission permission) {
        return permission.isGrantedPermission(context);
    }

    public static boolean isGrantedPermissions(Context context, IPermission... permissions) {
        return getDeniedPermissions(context, Arrays.asList(permissions)).isEmpty();
    }

    public static List<IPermission> getDeniedPermissions(Context context, List<IPermission> permissions) {
        List<IPermission> denied = new ArrayList<>();
        for (IPermission permission : permissions) {
            if (!permission.isGrantedPermission(context)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /** True when one of them is denied and the system would no longer show its prompt. */
    public static boolean isDoNotAskAgainPermissions(Activity activity, List<IPermission> permissions) {
        for (IPermission permission : permissions) {
            if (!permission.isGrantedPermission(activity)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.getPermissionName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean equalsPermission(IPermission permission, String permissionName) {
        return permission.getPermissionName().equals(permissionName);
    }

    public static boolean containsPermission(List<IPermission> permissions, String permissionName) {
        for (IPermission permission : permissions) {
            if (equalsPermission(permission, permissionName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHealthPermission(IPermission permission) {
        return permission.getPermissionName().startsWith("android.permission.health.");
    }

    /** Opens the app's page in the system settings. */
    public static void startPermissionActivity(Activity activity) {
        activity.startActivity(appSettingsIntent(activity));
    }

    /** Opens the app's settings page; on return, the callback gets the permissions checked again. */
    public static void startPermissionActivity(Activity activity, List<IPermission> permissions, OnPermissionCallback callback) {
        // Always opens the app-details page, whatever the permissions are, whereas XXPermissions
        // picks a settings page suited to the given permissions where one exists.
        PermissionFragmentFactory.launch(activity, new ActivityResultContracts.StartActivityForResult(),
                appSettingsIntent(activity), result -> {
                    List<IPermission> denied = getDeniedPermissions(activity, permissions);
                    List<IPermission> granted = new ArrayList<>(permissions);
                    granted.removeAll(denied);
                    callback.onResult(granted, denied);
                });
    }

    private static Intent appSettingsIntent(Activity activity) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
    }
}
