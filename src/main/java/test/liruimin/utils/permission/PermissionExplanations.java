/*
 * Maps Android permission names to localized explanation strings from the app's resources, and
 * stacks several explanations into one block of text. getExplanation resolves one name through a
 * fixed switch, and buildExplanationList calls it for each permission in order.
 * PermissionInterceptor uses the list as the message of its top dialog, and
 * PermissionDescriptionUtils cuts short names out of single explanations.
 */
package test.liruimin.utils.permission;

import android.content.Context;

import app.config.AppResources;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

public final class PermissionExplanations {

    public static String buildExplanationList(Context context, List<IPermission> permissions) {
        // Writes one explanation per line in list order; the final trim drops the last newline, so
        // an empty list gives an empty string and a single permission gives its explanation with
        // no line break. Duplicates in the list repeat their line.
        StringBuilder builder = new StringBuilder();
        for (IPermission permission : permissions) {
            builder.append(getExplanation(context, permission.getPermissionName()));
            builder.append("\n");
        }
        return builder.toString().trim();
    }

    public static String getExplanation(Context context, String permissionName) {
        // Matches the exact permission string, so any name not listed, such as background location
        // or health permissions, falls to the default explanation. A null name makes the String
        // switch throw NullPointerException.
        switch (permissionName) {
            case "android.permission.READ_PHONE_STATE":
                return context.getString(AppResources.StringRes.permission_read_phone_state_explanation);
            case "android.permission.ACCESS_COARSE_LOCATION":
                return context.getString(AppResources.StringRes.permission_access_coarse_location_explanation);
            case "android.permission.ACCESS_FINE_LOCATION":
                return context.getString(AppResources.StringRes.permission_access_fine_location_explanation);
            case "android.permission.BLUETOOTH":
                return context.getString(AppResources.StringRes.permission_bluetooth_explanation);
            case "android.permission.BLUETOOTH_ADMIN":
                return context.getString(AppResources.StringRes.permission_bluetooth_admin_explanation);
            case "android.permission.RECEIVE_SMS":
                return context.getString(AppResources.StringRes.permission_receive_sms_explanation);
            case "android.permission.READ_SMS":
                return context.getString(AppResources.StringRes.permission_read_sms_explanation);
            case "android.permission.READ_CALL_LOG":
                return context.getString(AppResources.StringRes.permission_read_call_log_explanation);
            case "android.permission.WRITE_CALL_LOG":
                return context.getString(AppResources.StringRes.permission_write_call_log_explanation);
            case "android.permission.CALL_PHONE":
                return context.getString(AppResources.StringRes.permission_call_phone_explanation);
            case "android.permission.RECORD_AUDIO":
                return context.getString(AppResources.StringRes.permission_record_audio_explanation);
            case "android.permission.SEND_SMS":
                return context.getString(AppResources.StringRes.permission_send_sms_explanation);
            case "android.permission.CAMERA":
                return context.getString(AppResources.StringRes.permission_camera_explanation);
            case "android.permission.READ_CONTACTS":
                return context.getString(AppResources.StringRes.permission_read_contacts_explanation);
            case "android.permission.WRITE_CONTACTS":
                return context.getString(AppResources.StringRes.permission_write_contacts_explanation);
            case "android.permission.GET_ACCOUNTS":
                return context.getString(AppResources.StringRes.permission_get_accounts_explanation);
            case "android.permission.READ_EXTERNAL_STORAGE":
                return context.getString(AppResources.StringRes.permission_read_external_storage_explanation);
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                return context.getString(AppResources.StringRes.permission_write_external_storage_explanation);
            // Also reached for names that are not permissions at all; PermissionDescriptionUtils
            // uses this same default string as its last fallback.
            default:
                return context.getString(AppResources.StringRes.default_permission_explanation);
        }
    }
}
