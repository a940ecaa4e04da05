// Stand-in for XXPermissions' permission classes (see com.hjq.permissions.XXPermissions): one platform runtime
// permission, equal to another of the same name.
package com.hjq.permissions.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;

import androidx.core.content.ContextCompat;

import com.hjq.permissions.permission.base.IPermission;

public final class AndroidPermission implements IPermission {
    public static final Creator<AndroidPermission> CREATOR = new Creator<AndroidPermission>() {
        @Override
        public AndroidPermission createFromParcel(Parcel source) {
            return new AndroidPermission(source.readString());
        }

        @Override
        public AndroidPermission[] newArray(int size) {
            return new AndroidPermission[size];
        }
    };
    private final String name;

    public AndroidPermission(String name) {
        this.name = name;
    }

    @Override
    public String getPermissionName() {
        return name;
    }

    @Override
    public String getPermissionGroup(Context context) {
        if (name.endsWith("_LOCATION")) {
            return "location_group";
        }
        return name.startsWith("android.permission.BODY_SENSORS") ? "sensors_group" : null;
    }

    @Override
    public boolean isGrantedPermission(Context context) {
        // This is only the platform check, with no allowance for the Android version, whereas
        // XXPermissions adjusts for versions where a permission was replaced or is not needed,
        // such as storage on newer releases.
        return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AndroidPermission && name.equals(((AndroidPermission) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }
}
