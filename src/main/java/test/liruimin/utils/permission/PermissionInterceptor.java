/*
 * Intercepts XXPermissions requests to show a top banner explaining the pending permissions and,
 * once the request ends, to explain any refusal. At the start it sets requestInProgress, builds
 * deniedMessage and posts a delayed check on the shared main-thread handler; the banner appears
 * only if the request is still running when that check runs. At the end it reports the result to
 * the caller's callback, clears the flag and hides the banner. For denials it then builds a hint
 * with buildFailHint and shows a toast if the user can still be asked, or a dialog that opens the
 * settings page, whose return RetryPermissionCallback handles.
 */
package test.liruimin.utils.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.config.AppResources;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionDescription;
import com.hjq.permissions.OnPermissionInterceptor;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.fragment.factory.PermissionFragmentFactory;
import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

public final class PermissionInterceptor implements OnPermissionInterceptor {
    /**
     * Shared by every instance; delayed runnables posted here run on the main thread, where the
     * dialogs are shown.
     */
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 是否正在请求权限
     */
    private boolean requestInProgress;
    /**
     * Created once by showTopDialog and never cleared, so after its first use this instance shows
     * no banner again; dismissDialog only hides it.
     */
    private TopPermissionDialog dialog;
    /**
     * 拒绝权限的说明
     */
    @Nullable
    private String deniedMessage;

    /**
     * Does nothing when the banner was never created or is already hidden.
     */
    private void dismissDialog() {
        if (dialog == null) {
            return;
        }
        if (!dialog.isShowing()) {
            return;
        }
        dialog.dismiss();
    }


    @NonNull
    final String buildFailHint(@NonNull Activity activity, @NonNull List<IPermission> deniedPermissions,
                                         boolean doNotAskAgain) {
        // Counts the denied permissions by group, so a tailored hint can be picked when all of
        // them are location, all body sensors or all health permissions; mixed lists get the
        // generic hint at the end. A permission with an empty group counts in no bucket.
        int permissionNum = deniedPermissions.size();
        int locationNum = 0;
        int bodySensorsNum = 0;
        int healthDataNum = 0;
        // 拒绝授权列表中是否包含部分特殊权限
        for (IPermission permission : deniedPermissions) {
            String permissionGroup = permission.getPermissionGroup(activity);
            if (TextUtils.isEmpty(permissionGroup)) {
                continue;
            }
            if ("location_group".equals(permissionGroup)) {
                locationNum += 1;
                continue;
            }
            if ("sensors_group".equals(permissionGroup)) {
                bodySensorsNum += 1;
                continue;
            }
            // Health is checked only for permissions whose group is neither empty, location nor
            // sensors, because the earlier checks continue past those.
            if ((XXPermissions.isHealthPermission(permission))) {
                healthDataNum += 1;
            }
        }

        // Precondition: the list is non-empty, as both callers ensure. With an empty list on Q and
        // later, 0 equals 0 here, no inner rule matches, and the generic hint with an empty name
        // list comes back. A single location permission that is neither background nor (on S and
        // later) fine also ends at the generic hint.
        if (((locationNum == permissionNum)) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            if (locationNum == 1) {
                // 如果失败的权限是一个定位权限
                if (XXPermissions.equalsPermission(deniedPermissions.get(0), "android.permission.ACCESS_BACKGROUND_LOCATION")) {
                    // 如果这个权限是后台定位权限
                    return activity.getString(AppResources.StringRes.common_permission_fail_hint_1, activity.getString(AppResources.StringRes.common_permission_location_background), getBackgroundOptionLabel(activity));
                } else if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) && XXPermissions.equalsPermission(deniedPermissions.get(0), "android.permission.ACCESS_FINE_LOCATION")) {
                    // 如果这个权限是精确定位
                    return activity.getString(AppResources.StringRes.common_permission_fail_hint_3, activity.getString(AppResources.StringRes.common_permission_location_fine), activity.getString(AppResources.StringRes.common_permission_location_fine_option));
                }
            } else {
                // 如果失败的权限包含后台定位权限
                if (XXPermissions.containsPermission(deniedPermissions, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
                    // On S and later, a denial that includes both background and fine location
                    // names both settings options in one hint.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S && XXPermissions.containsPermission(deniedPermissions, "android.permission.ACCESS_FINE_LOCATION")) {
                        return activity.getString(AppResources.StringRes.common_permission_fail_hint_2, activity.getString(AppResources.StringRes.common_permission_location), getBackgroundOptionLabel(activity), activity.getString(AppResources.StringRes.common_permission_location_fine_option));

                    }
                    return activity.getString(AppResources.StringRes.common_permission_fail_hint_1, activity.getString(AppResources.StringRes.common_permission_location), getBackgroundOptionLabel(activity));
                }
            }
        } else if ((bodySensorsNum == permissionNum) && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)) {
            // 如果失败的权限是身体传感器权限组
            if (permissionNum == 1) {
                // 如果失败的权限是一个身体传感器权限
                if (XXPermissions.equalsPermission(deniedPermissions.get(0), "android.permission.BODY_SENSORS_BACKGROUND")) {
                    // 如果这个权限是后台传感器权限
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                        // On VANILLA_ICE_CREAM and later, background body sensor access uses the
                        // health data wording; older versions use the body sensors label with the
                        // system's background option label.
                        return activity.getString(AppResources.StringRes.common_permission_fail_hint_1, activity.getString(AppResources.StringRes.common_permission_health_data_background), activity.getString(AppResources.StringRes.common_permission_health_data_background_option));
                    }
                    return activity.getString(AppResources.StringRes.common_permission_fail_hint_1, activity.getString(AppResources.StringRes.common_permission_body_sensors_background), getBackgroundOptionLabel(activity));
                }
            } else {
                // 如果权限被永久拒绝
                if (doNotAskAgain) {
                    // Several sensor denials get a tailored hint only when permanently denied;
                    // otherwise they fall through to the generic hint, as does a single sensor
                    // permission other than the background one.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                        return activity.getString(AppResources.StringRes.common_permission_fail_hint_1, activity.getString(AppResources.StringRes.common_permission_health_data), activity.getString(AppResources.StringRes.common_permission_allow_all_option));
                    }
                    return activity.getString(AppResources.StringRes.common_permission_fail_hint_1, activity.getString(AppResources.StringRes.common_permission_body_sensors), getBackgroundOptionLabel(activity));
                }
            }
        } else if (healthDataNum == permissionNum && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // 如果失败权限都是健康权限组
            boolean containsHealthDataHistory;
            boolean containsHealthDataInBackground;
            // Every case that matches no special set breaks out to the common health hint below,
            // so an all-health denial on VANILLA_ICE_CREAM and later always returns from this
            // branch. Example: two denials that include only the history permission give hint 2
            // listing health data and past data; three that include both special ones give hint 2
            // listing all three.
            switch (permissionNum) {
                case 1:
                    if (XXPermissions.equalsPermission(deniedPermissions.get(0), "android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND")) {
                        // 如果这个权限是后台读取健康数据权限
                        return activity.getString(AppResources.StringRes.common_permission_fail_hint_3, activity.getString(AppResources.StringRes.common_permission_health_data_background), activity.getString(AppResources.StringRes.common_permission_health_data_background_option));
                    } else if((XXPermissions.equalsPermission(deniedPermissions.get(0), "android.permission.health.READ_HEALTH_DATA_HISTORY"))){
                        // 如果这个权限是读取历史数据权限
                        return activity.getString(AppResources.StringRes.common_permission_fail_hint_3, activity.getString(AppResources.StringRes.common_permission_health_data_past), activity.getString(AppResources.StringRes.common_permission_health_data_past_option));
                    }
                    break;
                case 2:
                    // 如果失败的权限同时包含后台读取和读取历史数据权限
                    containsHealthDataHistory = XXPermissions.containsPermission(deniedPermissions, "android.permission.health.READ_HEALTH_DATA_HISTORY");
                    containsHealthDataInBackground = XXPermissions.containsPermission(deniedPermissions, "android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND");
                    if (containsHealthDataHistory && containsHealthDataInBackground) {
                        // The two special permissions alone produce hint 3, with their labels and
                        // their options each joined by the "and" string.
                        return activity.getString(AppResources.StringRes.common_permission_fail_hint_3, activity.getString(AppResources.StringRes.common_permission_health_data_past) + activity.getString(AppResources.StringRes.common_permission_and) + activity.getString(AppResources.StringRes.common_permission_health_data_background), activity.getString(AppResources.StringRes.common_permission_health_data_past_option) + activity.getString(AppResources.StringRes.common_permission_and) + activity.getString(AppResources.StringRes.common_permission_health_data_background_option));
                    } else if (containsHealthDataHistory) {
                        return activity.getString(AppResources.StringRes.common_permission_fail_hint_2, activity.getString(AppResources.StringRes.common_permission_health_data) + activity.getString(AppResources.StringRes.common_permission_and) + activity.getString(AppResources.StringRes.common_permission_health_data_past), activity.getString(AppResources.StringRes.common_permission_allow_all_option), activity.getString(AppResources.StringRes.common_permission_health_data_past_option));
                    } else if (containsHealthDataInBackground) {
                        return activity.getString(AppResources.StringRes.common_permission_fail_hint_2, activity.getString(AppResources.StringRes.common_permission_health_data) + activity.getString(AppResources.StringRes.common_permission_and) + activity.getString(AppResources.StringRes.common_permission_health_data_background), activity.getString(AppResources.StringRes.common_permission_allow_all_option), activity.getString(AppResources.StringRes.common_permission_health_data_background_option));
                    }
                    break;
                default:
                    // 如果失败的权限同时包含后台读取和读取历史数据权限
                    containsHealthDataHistory = XXPermissions.containsPermission(deniedPermissions, "android.permission.health.READ_HEALTH_DATA_HISTORY");
                    containsHealthDataInBackground = XXPermissions.containsPermission(deniedPermissions, "android.permission.health.READ_HEALTH_DATA_IN_BACKGROUND");
                    if (containsHealthDataHistory && containsHealthDataInBackground) {
                        return activity.getString(AppResources.StringRes.common_permission_fail_hint_2,
                                activity.getString(AppResources.StringRes.common_permission_health_data)
                                        + activity.getString(AppResources.StringRes.common_permission_and)
                                        + activity.getString(AppResources.StringRes.common_permission_health_data_past)
                                        + activity.getString(AppResources.StringRes.common_permission_and)
                                        + activity.getString(AppResources.StringRes.common_permission_health_data_background),
                                activity.getString(AppResources.StringRes.common_permission_allow_all_option),
                                activity.getString(AppResources.StringRes.common_permission_health_data_past_option)
                                        + activity.getString(AppResources.StringRes.common_permission_and)
                                        + activity.getString(AppResources.StringRes.common_permission_health_data_background_option));
                    }
                    break;
            }
            // Reached when no special health combination matched, e.g. a single ordinary health
            // read permission.
            return activity.getString(AppResources.StringRes.common_permission_fail_hint_1,
                    activity.getString(AppResources.StringRes.common_permission_health_data),
                    activity.getString(AppResources.StringRes.common_permission_allow_all_option));
        }

        // Generic hint: variant 1 when the permissions can no longer be requested, variant 2
        // otherwise, listing the short names from PermissionDescriptionUtils.
        return activity.getString(doNotAskAgain ? AppResources.StringRes.common_permission_fail_assign_hint_1 : AppResources.StringRes.common_permission_fail_assign_hint_2, PermissionDescriptionUtils.joinDescriptions(activity, deniedPermissions));
    }

    @NonNull
    private String getBackgroundOptionLabel(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // On R and later, uses the system's own label for the always-allow background option, so
        // the hint matches the settings wording; earlier versions, or an empty label, use the app
        // string.
        if (packageManager != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            CharSequence backgroundPermissionOptionLabel = packageManager.getBackgroundPermissionOptionLabel();
            if (!TextUtils.isEmpty(backgroundPermissionOptionLabel)) {
                return backgroundPermissionOptionLabel.toString();
            }
        }
        return context.getString(AppResources.StringRes.common_permission_allow_all_the_time_option);
    }

    /**
     * 显示顶部提示框
     */
    private void showPendingDialog(Activity activity) {
        // Runs 300 ms after the request starts; if the result has already arrived, or the activity
        // is finishing or destroyed, no banner is shown.
        if (!requestInProgress || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        showTopDialog(activity, deniedMessage);
    }

    private void goToSettings(Activity activity, List deniedPermissions, List allPermissions, OnPermissionCallback callback, DialogInterface di, int which) {
        // The settings dialog is closed first; on return, RetryPermissionCallback re-checks the
        // whole original list, not only the denied part.
        di.dismiss();
        XXPermissions.startPermissionActivity(activity, deniedPermissions,
                new RetryPermissionCallback(this, activity, allPermissions, callback));
    }

    final void showSettingsDialog(@NonNull Activity activity, @NonNull List<IPermission> allPermissions,
                                            @NonNull List<IPermission> deniedPermissions, @Nullable OnPermissionCallback callback,
                                            @NonNull String deniedMessage) {
        // Skips the dialog for a finishing or destroyed activity, which also ends the retry loop.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        String title = activity.getString(AppResources.StringRes.common_permission_alert);
        String authorization = activity.getString(AppResources.StringRes.common_permission_go_to_authorization);
        DialogInterface.OnClickListener listener = (di, which) -> goToSettings(activity, deniedPermissions, allPermissions, callback, di, which);
        Dialog dialog;
        // The AndroidX dialog is used only for AppCompatActivity, whose AppCompat theme it needs;
        // other activities get the platform dialog with the same title, message and button.
        if (activity instanceof AppCompatActivity) {
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(deniedMessage)
                    .setCancelable(true)
                    .setPositiveButton(authorization, listener)
                    .create();

        } else {
            dialog = new android.app.AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(deniedMessage)
                    .setCancelable(true)
                    .setPositiveButton(authorization, listener)
                    .create();
        }
        dialog.show();
        // Binding after show lets the dialog be dismissed when the activity is destroyed, if that
        // activity is a LifecycleOwner.
        WindowLifecycleManager.bindDialogToLifecycle(activity, dialog);
    }

    private void showTopDialog(Activity activity, String deniedMessage) {
        // 如果这个对话框已经创建过，则不再弹出该权限解释窗口
        if (dialog == null) {
            // Only the first request that gets here creates and shows the banner; later calls find
            // the field set and do nothing, even from another activity.
            dialog = new TopPermissionDialog(activity);
            dialog.showMessage(deniedMessage);
            dialog.show();
        }
    }


    @Override
    public void dispatchPermissionRequest(Activity activity, List list, PermissionFragmentFactory factory, OnPermissionDescription description, OnPermissionCallback callback) {
        // Keeps the interface's default dispatch unchanged.
        OnPermissionInterceptor.super.dispatchPermissionRequest(activity, list, factory, description, callback);
    }


    /**
     * {@link OnPermissionInterceptor}
     */
    @Override
    public void onRequestPermissionEnd(@NonNull Activity activity, boolean skipRequest, @NonNull List<IPermission> allPermissions, @NonNull List<IPermission> grantedPermissions, @NonNull List<IPermission> deniedPermissions, @Nullable OnPermissionCallback callback) {
        // The caller gets the result first, before any toast or dialog; if the user later grants
        // everything from settings, RetryPermissionCallback reports a second result to the same
        // callback.
        if (callback != null) {
            callback.onResult(grantedPermissions, deniedPermissions);
        }
        // Clearing the flag before the delayed check runs stops the banner from appearing for a
        // request that finished within 300 ms.
        requestInProgress = false;
        dismissDialog();
        if (deniedPermissions.isEmpty()) {
            return;
        }
        // Permanent denials get the settings dialog because the system will not ask again; other
        // denials get only a long toast with the same hint.
        boolean doNotAskAgain = XXPermissions.isDoNotAskAgainPermissions(activity, deniedPermissions);
        String failHint = buildFailHint(activity, deniedPermissions, doNotAskAgain);
        if (!doNotAskAgain) {
            Toast.makeText(activity, failHint, Toast.LENGTH_LONG).show();
            return;
        }
        showSettingsDialog(activity, allPermissions, deniedPermissions, callback, failHint);
    }

    /**
     * {@link OnPermissionInterceptor}
     */
    @Override
    public void onRequestPermissionStart(@NonNull Activity activity, @NonNull List<IPermission> permissions, @NonNull PermissionFragmentFactory<?, ?> factory, @NonNull OnPermissionDescription description, @Nullable OnPermissionCallback callback) {
        // The flag is set after the default start handling and before the delayed check that reads
        // it is posted.
        OnPermissionInterceptor.super.onRequestPermissionStart(activity, permissions, factory, description, callback);
        requestInProgress = true;
        // Only permissions not yet granted are explained; deniedMessage is built only while it is
        // empty and then kept, so later requests through this instance reuse the first text.
        List<IPermission> deniedPermissions = XXPermissions.getDeniedPermissions(activity, permissions);
        if (TextUtils.isEmpty(deniedMessage)) {
            deniedMessage = PermissionExplanations.buildExplanationList(activity, deniedPermissions);
        }
        // 延迟 300 毫秒后显示
        mainHandler.postDelayed(() -> showPendingDialog(activity), 300);

    }
}
