/*
 * Imports a contact list into the address book on a background thread behind a non-cancelable
 * progress dialog that shows a processed count, a success count and a title updated each second.
 * Construction only prepares the dialog and keeps the screen on; nothing runs until start(), which
 * ignores calls while an import is running. ContactAddUtilsV2.batchAddContacts does the work and
 * reports progress through a callback, which publishProgress forwards to the main thread.
 * Exceptions are caught and turned into a readable message, and after the user confirms the result
 * dialog, the listener receives the success count, the elapsed seconds and a flag that is true for
 * any positive count.
 */
package test.liruimin.utils.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import test.liruimin.utils.contacts.utils.ContactAddUtilsV2;

/**
 * 通讯录导入任务，在后台批量添加联系人并显示进度
 */
public class ContactsAddTaskV2 {
    private static final String TAG = "ContactsAddTaskV2";
    
    private Activity activity;
    private List<ContactInfo> contacts;
    private String prefix;  // 统一前缀
    private int selectedIndex;
    private OnContactsAddListener listener;
    private ProgressDialog progressDialog;
    private long startTime;
    private Handler handler;
    /**
     * Guards start() against launching a second AsyncTask before the first finishes; onPostExecute
     * clears it, so the same instance can be started again afterwards.
     */
    private boolean isRunning = false;

    public interface OnContactsAddListener {
        void onContactsAdd(boolean isSuccess, int successCount, long elapsedTime);
    }

    /**
     * 构造函数
     * @param activity 活动对象
     * @param contacts 联系人列表
     * @param prefix 统一前缀（适用于所有联系人）
     * @param selectedIndex 传给导入工具的选项索引
     * @param listener 回调监听器
     */
    public ContactsAddTaskV2(Activity activity,
                           List<ContactInfo> contacts,
                           String prefix,
                           int selectedIndex,
                           OnContactsAddListener listener) {
        this.activity = activity;
        this.contacts = contacts;
        this.prefix = prefix;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
        // The no-argument Handler binds to the calling thread's looper, so the object must be
        // built on the main thread for the timer posts to update the dialog.
        this.handler = new Handler();
        
        initProgressDialog();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在创建联系人，请耐心等待");
        // The max is the list size read at construction, and onProgressUpdate sets the processed
        // count against it, so 30 processed out of 120 fills a quarter of the bar.
        progressDialog.setMax(contacts.size());
    }

    /**
     * 显示结果对话框
     * @param isSuccess 是否成功
     * @param successCount 成功导入的数量
     * @param elapsedTime 耗时（秒）
     * @param errorMessage 错误信息（失败时显示）
     */
    private void showResultDialog(boolean isSuccess, int successCount, long elapsedTime, String errorMessage) {
        String message;
        if (isSuccess) {
            message = String.format("同步成功！\n成功添加 %d 个联系人\n用时：%d 秒", successCount, elapsedTime);
        } else {
            message = "同步失败！请联系软件客服";
            // This applies only to failures that carry a non-blank message; a 250-character
            // message is cut to its first 200 characters plus "...".
            if (errorMessage != null && !errorMessage.trim().isEmpty()) {
                // 限制错误消息长度为200字符
                String truncatedError = errorMessage.length() > 200 
                    ? errorMessage.substring(0, 200) + "..." 
                    : errorMessage;
                message += "\n\n失败原因：" + truncatedError;
            }
        }
        
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            // The listener's flag comes from successCount > 0, the same test
                            // onPostExecute uses to pick isSuccess, so the two agree.
                            listener.onContactsAdd(successCount > 0, successCount, elapsedTime);
                        }
                    }
                })
                .show();
    }

    private void startElapsedTimeUpdater() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable reposts itself each second only while the dialog is showing;
                // onPostExecute also clears all pending posts.
                if (progressDialog.isShowing()) {
                    long currentTime = System.currentTimeMillis();
                    long elapsedTime = (currentTime - startTime) / 1000;
                    progressDialog.setTitle("正在创建联系人，\n用时" + elapsedTime + "秒");
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * 开始导入
     */
    public void start() {
        if (isRunning) {
            return;
        }
        
        isRunning = true;
        // The timer and the final elapsed time are both measured from this start() call, so they
        // include any wait before doInBackground begins.
        startTime = System.currentTimeMillis();
        
        // 使用AsyncTask在后台执行导入操作
        new ContactAddAsyncTask().execute();
    }

    private class ContactAddAsyncTask extends AsyncTask<Void, Integer, AddResult> {
        
        @Override
        protected void onPreExecute() {
            progressDialog.show();
            startElapsedTimeUpdater();
        }

        @Override
        protected AddResult doInBackground(Void... params) {
            try {
                // 使用统一前缀的批量导入API
                int successCount = ContactAddUtilsV2.batchAddContacts(
                    contacts,
                    activity,
                    prefix,
                    selectedIndex,
                    new ContactAddUtilsV2.ProgressListener() {
                        @Override
                        public void onProgress(int processed, int total, int success) {
                            // The callback runs on the background thread; publishProgress passes
                            // processed and success to onProgressUpdate on the main thread as
                            // values[0] and values[1]. total is not forwarded because the max was
                            // set at construction.
                            publishProgress(processed, success);
                        }
                    }
                );
                
                // A null error message marks a normal return; successCount can still be 0 here,
                // and the dialog then shows failure without a reason.
                return new AddResult(successCount, null);
            } catch (Exception e) {
                Log.e(TAG, "添加联系人失败", e);
                String errorMessage = buildErrorMessage(e);
                return new AddResult(0, errorMessage);
            }
        }
        
        /**
         * 构建错误消息
         */
        private String buildErrorMessage(Exception e) {
            String message = e.getMessage();
            // The exception's message and its cause's message are joined with a space, e.g.
            // "insert failed" and "Permission Denial" give "insert failed Permission Denial"; when
            // the outer message is null, only the cause's message is kept.
            if (e.getCause() != null) {
                message = (message != null ? message + " " : "") + e.getCause().getMessage();
            }
            if (message == null) {
                message = "";
            }
            
            // 检查是否是权限问题
            String lowerMessage = message.toLowerCase();
            // The text is lowercased before matching, so these phrases match in any case and
            // replace the raw text with a fixed prompt asking for contact read and write
            // permissions.
            if (lowerMessage.contains("permission denial") 
                || lowerMessage.contains("requires android.permission")
                || lowerMessage.contains("read_contacts")
                || lowerMessage.contains("write_contacts")) {
                return "请到系统设置中授予本应用「读取联系人」和「写入联系人」权限";
            }
            
            return message;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            int processed = values[0];
            int success = values[1];
            progressDialog.setProgress(processed);
            // The bar shows contacts processed while this line shows only the successful ones, so
            // the two numbers can differ.
            progressDialog.setMessage("已添加 " + success + " 个联系人");
        }

        @Override
        protected void onPostExecute(AddResult result) {
            // The flag is cleared first so start() can run again, and the screen-on flag set in
            // the constructor is released below before the result dialog appears.
            isRunning = false;
            progressDialog.dismiss();
            handler.removeCallbacksAndMessages(null);
            
            long currentTime = System.currentTimeMillis();
            long elapsedTime = (currentTime - startTime) / 1000;
            
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            showResultDialog(result.successCount > 0, result.successCount, elapsedTime, result.errorMessage);
        }
    }
    
    /**
     * 添加结果封装类
     */
    static class AddResult {
        final int successCount;
        final String errorMessage;
        
        AddResult(int successCount, String errorMessage) {
            this.successCount = successCount;
            this.errorMessage = errorMessage;
        }
    }
}
