/*
 * Copies an exported file from app-private storage into a per-app folder under the shared
 * Downloads directory, and hands a file to other apps through the system share sheet. The copy
 * streams in 8 KB chunks and reports failure as null. Sharing grants the receiver read access only
 * through a FileProvider URI.
 */
package test.liruimin.utils.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * 把应用私有目录中的导出文件复制到 Download/appName/displayName，用户可在文件管理中找到。
     *
     * @return 复制后的完整路径，失败时返回 null
     */
    public static String copyPrivateToDownload(Activity activity, String path, String displayName, String appName) {
        File dir = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS), appName);
        File target = new File(dir, displayName);
        // The result of mkdirs is not checked; if the folder is missing, opening the output stream
        // fails and the method returns null.
        dir.mkdirs();
        // A file with the same display name is overwritten, because FileOutputStream truncates an
        // existing file.
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 通过 FileProvider（authority 为 appId + ".fileprovider"）分享文件
     */
    public static void shareFile(Activity activity, String path, String appId) {
        File file = new File(path);
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在");
            return;
        }
        // The authority must match a provider declared for appId, otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, appId + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The type is chosen by extension alone: a .vcf path is shared as a vCard, and every other
        // path is labelled as xlsx.
        intent.setType(path.endsWith(".vcf") ? "text/x-vcard" : "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // This flag is what lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享文件"));
    }
}
