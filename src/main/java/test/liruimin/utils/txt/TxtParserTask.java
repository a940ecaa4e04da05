/*
 * Reads a text file picked by URI off the main thread and turns each line into a contact. Every
 * mobile number on a line is collected, and the text that remains becomes the name. parserTask
 * starts a SyncTxtTask, which shows a blocking progress dialog, reads all bytes, picks UTF-8 or
 * GBK in decode and runs parse. It then reports back through SyncCallback on the main thread,
 * calling either onSuccess or onError, and onSuccess never receives an empty list.
 */
package test.liruimin.utils.txt;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import test.liruimin.utils.contacts.ContactInfo;

/**
 * txt 解析任务：每行一个联系人，姓名加一个或多个手机号，文件编码为 UTF-8 或 GBK
 */
public class TxtParserTask {

    /**
     * Matches a 1, then a digit from 3 to 9, then nine more digits, and the lookarounds reject a
     * match inside a longer digit run, so "13812345678" matches but "013812345678" and
     * "138123456789" do not.
     */
    private static final Pattern MOBILE = Pattern.compile("(?<!\\d)1[3-9]\\d{9}(?!\\d)");

    /**
     * 异步解析 txt 文件的回调接口
     */
    public interface SyncCallback {
        void onSuccess(List<ContactInfo> contactInfoList);
        void onError(String message);
    }

    public static void parserTask(Context mContext, Uri uri, SyncCallback callback) {
        // AsyncTask requires execute() to be called from the main thread, and the task holds the
        // context until it finishes.
        new SyncTxtTask(mContext, uri, callback).execute();
    }

    /**
     * 解析文件内容；没有手机号的行被跳过
     */
    private static List<ContactInfo> parse(String text) {
        List<ContactInfo> contacts = new ArrayList<>();
        // Splits on CRLF, LF or a lone CR, so files with any of these line endings give one entry
        // per line.
        for (String line : text.split("\r?\n|\r")) {
            ContactInfo contact = new ContactInfo();
            Matcher matcher = MOBILE.matcher(line);
            // All numbers on the line go into the same contact, in the order they appear.
            while (matcher.find()) {
                contact.addPhoneNumber(matcher.group());
            }
            if (contact.getPhoneNumbers().isEmpty()) {
                continue;
            }
            // 去掉号码和分隔符后剩下的就是姓名
            String name = MOBILE.matcher(line).replaceAll(" ").replace('\uFEFF', ' ')
                    .replaceAll("[;，；、/,:：\\s]+", " ").trim();
            // For "张三 13812345678,13900001111" the numbers become spaces, the separators collapse
            // and the name is "张三"; a BOM at the start of the first line is also removed, and a
            // line holding only numbers gets an empty name.
            contact.setName(name);
            contacts.add(contact);
        }
        return contacts;
    }

    /**
     * 先按 UTF-8 解码，不是合法的 UTF-8 时按 GBK（Windows 记事本的 ANSI）解码
     */
    private static String decode(byte[] bytes) {
        try {
            // A fresh decoder reports malformed input as an exception instead of replacing it,
            // which is what makes this UTF-8 check strict.
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            // Any byte sequence that is not valid UTF-8 ends up here, so GBK is assumed rather
            // than detected.
            return new String(bytes, Charset.forName("GBK"));
        }
    }

    /**
     * Per-run state: errorMessage is written in doInBackground and read in onPostExecute, which
     * AsyncTask runs after the background work has finished.
     */
    private static class SyncTxtTask extends AsyncTask<Void, Void, List<ContactInfo>> {
        private Context context;
        private Uri uri;
        private SyncCallback callback;
        private String errorMessage;
        private ProgressDialog progressDialog;

        public SyncTxtTask(Context context, Uri uri, SyncCallback callback) {
            this.context = context;
            this.uri = uri;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在读取文件，请稍候...");
            // Back cannot close the dialog, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected List<ContactInfo> doInBackground(Void... voids) {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                // The whole file is buffered in memory because decode needs all the bytes to
                // choose the charset.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                List<ContactInfo> contacts = parse(decode(out.toByteArray()));
                // A readable file with no matching numbers is reported as an error with its own
                // message, not as an empty success.
                if (contacts.isEmpty()) {
                    errorMessage = "文件中没有手机号，请确保每行是姓名和手机号";
                    return null;
                }
                return contacts;
            } catch (FileNotFoundException e) {
                errorMessage = "文件路径有误，试试从微信中或手机文件管理中选择文件";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<ContactInfo> contactInfos) {
            super.onPostExecute(contactInfos);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A null result is the only error signal, and the message shown comes from
            // errorMessage when one was set.
            if (contactInfos != null) {
                callback.onSuccess(contactInfos);
            } else {
                callback.onError(errorMessage != null ? errorMessage : "文件读取失败！");
            }
        }
    }
}
