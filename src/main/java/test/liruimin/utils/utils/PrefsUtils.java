/*
 * Reads and writes string values in one private SharedPreferences file, which is always opened
 * through the application context.
 */
package test.liruimin.utils.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储：登录 token（"token"）与用户信息（"user"）都在这一个 SharedPreferences 中。
 */
public class PrefsUtils {

    public static final String PREFS_NAME = "user_prefs";

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means that passing an Activity never ties the
        // preferences to that Activity.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() writes to disk asynchronously; the new value can be read from memory at once.
        prefs(context).edit().putString(key, value).apply();
    }

    // 退出登录：清除 token 与用户信息
    public static void clearUserData(Context context) {
        prefs(context).edit().remove("token").remove("user").apply();
    }
}
