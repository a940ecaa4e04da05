/*
 * Cuts short permission names out of explanation texts and joins them into one line for failure
 * hints, falling back to a default string when no name can be cut out.
 */
package test.liruimin.utils.permission;

import android.content.Context;

import androidx.annotation.NonNull;

import app.config.AppResources;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

public final class PermissionDescriptionUtils {

    @NonNull
    public static String joinDescriptions(@NonNull Context context, @NonNull List<IPermission> permissions) {
        StringBuilder builder = new StringBuilder();
        // Separates entries with "、" but adds none after the last; an empty list yields an empty
        // string.
        for (int i = 0; i < permissions.size(); i++) {
            builder.append(describePermission(context, permissions.get(i).getPermissionName()));
            if (i < permissions.size() - 1) {
                builder.append("、");
            }
        }
        return builder.toString();
    }

    @NonNull
    private static String describePermission(@NonNull Context context, @NonNull String permissionName) {
        String explanation = PermissionExplanations.getExplanation(context, permissionName);
        // First tries the text before "，目的" with "需要" and "权限" removed, e.g. "需要相机权限，目的…" gives
        // "相机"; if that leaves nothing, the next rule uses the text before the first "权限", which
        // must not start the string.
        if (explanation.contains("，目的")) {
            String description = explanation.substring(0, explanation.indexOf("，目的")).replace("需要", "")
                    .replace("权限", "").trim();
            if (!description.isEmpty()) {
                return description;
            }
        }
        if (explanation.contains("权限")) {
            int suffixIndex = explanation.indexOf("权限");
            if (suffixIndex > 0) {
                String description = explanation.substring(0, suffixIndex).replace("需要", "").trim();
                if (!description.isEmpty()) {
                    return description;
                }
            }
        }
        return context.getString(AppResources.StringRes.default_permission_explanation);
    }
}
