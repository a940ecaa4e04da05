/*
 * Opens PermissionManagerActivity with two permissions passed in the "permissions_list" extra and
 * checks the tv_allow text of each row. The test plays the system's part: after a row tap it reads
 * the request the shadow recorded, grants the permission in the shadow application when the answer
 * is yes, and hands the same request code back to onRequestPermissionsResult. The denied case then
 * follows the dialog to the app-details settings page and back.
 */
package test.liruimin.utils.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.config.AppResources;

/** A row tap asks the system for that permission; the answer is shown on the row. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerActivityTest {
    private PermissionManagerActivity activity;
    private RecyclerView rows;

    /**
     * Drains the main looper first so that posted row updates are applied before the text is read.
     */
    private String allowText(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) rows.getChildAt(position).findViewById(AppResources.IdRes.tv_allow)).getText().toString();
    }

    /** Taps the row and answers the system prompt that it raised. */
    private void tapAndAnswer(int position, String permission, int answer) {
        rows.getChildAt(position).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request must be for this row's permission alone, at index 0.
        assertEquals(permission, request.requestedPermissions[0]);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // The grant is applied before the result is delivered, so a later permission check by
            // the activity agrees with the answer.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
    }

    @Test
    public void grantedAndDeniedAnswersAndTheWayBackFromSettings() {
        ArrayList<IPermission> permissions = new ArrayList<>();
        permissions.add(PermissionLists.getReadContactsPermission());
        permissions.add(PermissionLists.getCameraPermission());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionManagerActivity.class)
                .putExtra("permissions_list", permissions);
        activity = Robolectric.buildActivity(PermissionManagerActivity.class, intent).setup().get();
        rows = activity.findViewById(AppResources.IdRes.recyclerView);
        assertEquals("未允许", allowText(0));

        tapAndAnswer(0, Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
        assertEquals("允许", allowText(0));

        // Denied without a rationale to show is a permanent denial: a dialog leads to the settings page.
        tapAndAnswer(1, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        assertEquals("未允许", allowText(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Earlier started activities are cleared so that the next one read is the intent launched
        // by the dialog's button.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // Granted there, the row shows it on return.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A cancelled result, as when the user comes back from settings, must still show 允许. This
        // means the row follows the permission check rather than the result code, and the dialog
        // is closed by then.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("允许", allowText(1));
        assertFalse(dialog.isShowing());
    }
}
