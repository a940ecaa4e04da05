/*
 * Shows a full-width dialog anchored to the top of the screen, with one text view for permission
 * explanations.
 */
package test.liruimin.utils.permission;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.TextView;

import app.config.AppResources;

public class TopPermissionDialog extends Dialog {
    private Context context;

    public TopPermissionDialog(Context context) {
        super(context, AppResources.StyleRes.TopDialogStyle);
        this.context = context;
        initView();

    }

    private void initView() {
        setContentView(LayoutInflater.from(context).inflate(AppResources.LayoutRes.dialog_top, null));
        // Places the window at the top, offset 120 pixels down and stretched to full width;
        // tapping outside it does not close it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.y = 120;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
    }

    public void close() {
        dismiss();
    }

    public void showMessage(String message) {
        // Relies on the content view set in the constructor; it sets the text and then shows the
        // dialog.
        TextView textView = this.findViewById(AppResources.IdRes.permissionNameTextView);
        textView.setText(message);
        show();
    }
}
