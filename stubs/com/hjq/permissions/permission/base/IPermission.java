// Stand-in for XXPermissions' com.hjq.permissions.permission.base.IPermission (see XXPermissions).
// Parcelable, as a list of them travels in an Intent extra.
package com.hjq.permissions.permission.base;

import android.content.Context;
import android.os.Parcelable;

public interface IPermission extends Parcelable {

    /** The Android permission string, such as android.permission.CAMERA. */
    String getPermissionName();

    /** "location_group" or "sensors_group" for those families, else null. */
    String getPermissionGroup(Context context);

    boolean isGrantedPermission(Context context);
}
