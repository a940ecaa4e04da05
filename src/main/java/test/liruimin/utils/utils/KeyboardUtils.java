/*
 * Shows, hides and checks the soft keyboard through InputMethodManager, taking the EditText or
 * Activity each call needs.
 */
package test.liruimin.utils.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

//键盘操作工具类
public class KeyboardUtils {
    public static boolean isKeyboardShowing(Activity activity) {
        // peekDecorView returns null before the window's views exist, and the method then reports
        // false.
        View decorView = activity.getWindow().peekDecorView();

        if (decorView != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            // Reports true whenever the input method manager is active and the window has any
            // focused view; no keyboard size is measured.
            if (inputMethodManager.isActive() &&
                    activity.getWindow().getCurrentFocus() != null) {
                return true;
            }
        }
        return false;
    }

    public static void hideKeyboard(EditText edit, Context mContext) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token identifies the window whose keyboard should close; flags 0 put no condition on
        // hiding it.
        IBinder iBinder = edit.getWindowToken();
        inputMethodManager.hideSoftInputFromWindow(iBinder, 0);
    }

    public static void showKeyboard(EditText edit, Context mContext) {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
