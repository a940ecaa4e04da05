/*
 * Helpers that start other screens and apps, read device and package details, format phone numbers
 * and work with files the user picks. openFilePicker asks for xls, xlsx or txt with
 * REQUEST_PICK_FILE, and the caller's onActivityResult can pass the returned URI to getFileType
 * and getFileSize. Both of those read the display name or size through queryString, which only
 * queries content URIs. shareTemplate first copies the bundled asset into the cache directory,
 * because an asset is not a file that FileProvider can serve.
 */
package test.liruimin.utils.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import test.liruimin.utils.activity.WebViewActivity;

/**
 * 系统相关工具：页面跳转、设备信息、文件选择与分享
 */
public class SystemUtils {

    // 随应用发布的 Excel 导入模板（assets 中的文件名）
    public static final String TEMPLATE_ASSET = "contacts_template.xlsx";
    /**
     * These MIME constants also drive picker filtering and the fallback in getFileType.
     */
    public static final String XLS_MIME = "application/vnd.ms-excel";
    public static final String XLSX_MIME = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    /**
     * Request code the calling activity must match in onActivityResult.
     */
    public static final int REQUEST_PICK_FILE = 1001;

    // 应用内打开网页
    public static void openWebView(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // The keys "title" and "url" must match the ones the target activity reads.
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    // 系统浏览器打开网页
    public static void openBrowser(Context context, String url) {
        // startActivity throws ActivityNotFoundException when no app can handle the URL.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // 号码显示：11位手机号按 3-4-4 分隔，无号码显示"未知号码"
    public static String formatPhoneNumber(String number) {
        if (StringDateUtils.isEmpty(number)) {
            return "未知号码";
        }
        // Only 11-digit numbers starting with 1 are split, so "13812345678" becomes "138 1234
        // 5678"; anything else, including numbers with spaces or a country code, is returned as it
        // is.
        if (number.matches("1\\d{10}")) {
            return number.substring(0, 3) + " " + number.substring(3, 7) + " " + number.substring(7);
        }
        return number;
    }

    // 分享 Excel 导入模板：复制到缓存目录后通过 FileProvider 分享
    public static void shareTemplate(Activity activity) {
        // The cache file name is fixed, so each share overwrites the previous copy.
        File file = new File(activity.getCacheDir(), "通讯录导入模板.xlsx");
        try (InputStream in = activity.getAssets().open(TEMPLATE_ASSET); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // When the copy fails, nothing is shared.
            Toast.makeText(activity, "模板获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The authority is the package name plus ".fileprovider", and the cache directory must be
        // among that provider's shared paths.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(XLSX_MIME);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享模板"));
    }

    // 打开微信，在微信中选择文件用本应用打开
    public static void launchWeChat(Activity activity) {
        // A null result means the app is not installed or has no launcher activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent == null) {
            Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.startActivity(intent);
    }

    // 选择 xls、xlsx、txt 文件，结果回到调用页面的 onActivityResult
    public static void openFilePicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{XLS_MIME, XLSX_MIME, "text/plain"});
        activity.startActivityForResult(intent, REQUEST_PICK_FILE);
    }

    // 文件类型 "txt"、"xls"、"xlsx"：先看文件名后缀，再看 MIME 类型；都不是时返回 ""
    public static String getFileType(Context context, Uri uri) {
        String name = queryString(context, uri, OpenableColumns.DISPLAY_NAME);
        // The display name is checked first, then the URI's last path segment, which covers file
        // URIs and providers that give no display name.
        for (String candidate : new String[]{name, uri.getLastPathSegment()}) {
            if (candidate != null) {
                // Lowercasing makes the suffix check case-insensitive, so "Contacts.XLSX" gives
                // "xlsx".
                String lower = candidate.toLowerCase();
                for (String type : new String[]{"xlsx", "xls", "txt"}) {
                    if (lower.endsWith("." + type)) {
                        return type;
                    }
                }
            }
        }
        // The MIME type is only a fallback, used when no name ends with a known suffix.
        String mime = context.getContentResolver().getType(uri);
        if (XLSX_MIME.equals(mime)) {
            return "xlsx";
        } else if (XLS_MIME.equals(mime)) {
            return "xls";
        } else if ("text/plain".equals(mime)) {
            return "txt";
        }
        return "";
    }

    // 文件大小（字节），未知时为 0
    public static long getFileSize(Context context, Uri uri) {
        // File URIs are measured directly on disk; every other URI goes through the provider's
        // SIZE column.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).length();
        }
        String size = queryString(context, uri, OpenableColumns.SIZE);
        // When the size cannot be read, the result is 0.
        return size == null ? 0 : Long.parseLong(size);
    }

    private static String queryString(Context context, Uri uri, String column) {
        // Other schemes get null, so callers move on to their next source.
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        // Query may return null; try-with-resources skips closing a null resource, and the null
        // check below handles it.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            // Only the first row is read, and a null column value counts as absent.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}
