/*
 * Ties a dialog to its activity's lifecycle so that it is dismissed when the activity is
 * destroyed.
 */
package test.liruimin.utils.permission;

import android.app.Activity;
import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

public final class WindowLifecycleManager {

    public static void bindDialogToLifecycle(@NonNull Activity activity, @NonNull Dialog dialog) {
        // Activities that are not a LifecycleOwner get no observer, so their dialogs stay up until
        // dismissed elsewhere.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(new DialogLifecycleObserver(dialog));
        }
    }

    private static class DialogLifecycleObserver implements LifecycleObserver {

        private final Dialog dialog;

        DialogLifecycleObserver(@NonNull Dialog dialog) {
            this.dialog = dialog;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onDestroy() {
            // Dismisses only a dialog that is still showing; ON_PAUSE is observed but does
            // nothing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        void onPause() {
        }
    }
}
