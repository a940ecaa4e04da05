// Stand-in for XXPermissions' com.hjq.permissions.permission.PermissionLists (see XXPermissions): the
// permissions that the app asks for.
package com.hjq.permissions.permission;

import android.Manifest;

import com.hjq.permissions.permission.base.IPermission;

public final class PermissionLists {

    private PermissionLists() {
    }

    public static IPermission getReadContactsPermission() {
        return new AndroidPermission(Manifest.permission.READ_CONTACTS);
    }

    public static IPermission getWriteContactsPermission() {
        return new AndroidPermission(Manifest.permission.WRITE_CONTACTS);
    }

    public static IPermission getCameraPermission() {
        return new AndroidPermission(Manifest.permission.CAMERA);
    }

    public static IPermission getReadExternalStoragePermission() {
        return new AndroidPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static IPermission getWriteExternalStoragePermission() {
        return new AndroidPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
