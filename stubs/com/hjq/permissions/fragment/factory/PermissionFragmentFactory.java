// Stand-in for XXPermissions' com.hjq.permissions.fragment.factory.PermissionFragmentFactory (see XXPermissions).
// Instead of a fragment, the request goes through the activity's ActivityResultRegistry, which hands it to the
// platform's runtime request and hears the answer; so the activity must be a ComponentActivity (AppCompat is).
package com.hjq.permissions.fragment.factory;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionInterceptor;
import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class PermissionFragmentFactory<A extends Activity, I extends OnPermissionInterceptor> {
    private static final AtomicInteger KEYS = new AtomicInteger();
    private final A activity;
    private final I interceptor;

    public PermissionFragmentFactory(A activity, I interceptor) {
        this.activity = activity;
        this.interceptor = interceptor;
    }

    /** Asks the system for the permissions and hands its answer to the interceptor's end. */
    public void request(List<IPermission> permissions, OnPermissionCallback callback) {
        String[] names = new String[permissions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = permissions.get(i).getPermissionName();
        }
        launch(activity, new ActivityResultContracts.RequestMultiplePermissions(), names, result -> {
            List<IPermission> granted = new ArrayList<>();
            List<IPermission> denied = new ArrayList<>();
            for (IPermission permission : permissions) {
                (Boolean.TRUE.equals(result.get(permission.getPermissionName())) ? granted : denied).add(permission);
            }
            interceptor.onRequestPermissionEnd(activity, false, permissions, granted, denied, callback);
        });
    }

    /** Launches one request through the activity's registry and forgets it once answered. */
    @SuppressWarnings("unchecked")
    public static <I, O> void launch(Activity activity, ActivityResultContract<I, O> contract, I input,
                                     ActivityResultCallback<O> callback) {
        // Unlike XXPermissions, which adds a fragment, each call registers a fresh key on the
        // registry, so no two requests in flight share one; the one-element array lets the
        // callback reach and unregister the launcher that register returns.
        ActivityResultLauncher<I>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "permissions#" + KEYS.incrementAndGet(), contract, result -> {
                    launcher[0].unregister();
                    callback.onActivityResult(result);
                });
        launcher[0].launch(input);
    }
}
