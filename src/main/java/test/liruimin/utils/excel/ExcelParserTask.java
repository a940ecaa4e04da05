/*
 * Parses contact spreadsheets by size: files over 2 MB go to ExcelStreamParserUtil and smaller
 * ones to ExcelParserUtil. The synchronous parseExcel overloads let ExcelParseException through
 * unchanged and wrap every other exception in one with a prefixed message. Three AsyncTask
 * wrappers show a non-cancelable progress dialog, run the parse in the background, then dismiss
 * the dialog and call back on the main thread. They differ on failure: SyncExcelTask calls
 * onError, SheetSwitchExcelTask gives an empty list with the message, and LoadSheetsExcelTask
 * always gives sheet names and a contact list alongside any message.
 */
package test.liruimin.utils.excel;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.utils.SystemUtils;

/**
 * Excel 解析任务类，根据文件大小自动选择普通模式或流式模式
 */
public class ExcelParserTask {

    // 2MB 阈值，超过则使用流式解析
    private static final int MAX_FILE_SIZE = 2 * 1024 * 1024;

    /**
     * 获取全部 sheet 名称（大文件 xlsx 用 SAX 流式方式，低内存）。
     */
    public static List<String> listAllSheetNames(Context mContext, Uri uri, String fileType) throws Exception {
        // Only xlsx switches to streaming here; a 3 MB xls still goes to ExcelParserUtil, while a
        // 3 MB xlsx goes to the SAX reader.
        long fileSize = SystemUtils.getFileSize(mContext, uri);
        if (fileSize > MAX_FILE_SIZE && "xlsx".equals(fileType)) {
            return ExcelStreamParserUtil.listSheetNamesXlsx(mContext, uri);
        }
        return ExcelParserUtil.listSheetNames(mContext, uri, fileType);
    }

    // ============ 普通模式任务（同步方式） ============

    /**
     * 解析 Excel 文件为 ContactInfo 列表
     * @param mContext 上下文
     * @param uri 文件Uri
     * @param fileType 文件类型 ("xls" 或 "xlsx")
     * @return 联系人信息列表
     * @throws ExcelParseException 解析异常
     */
    public static List<ContactInfo> parseExcel(Context mContext, Uri uri, String fileType) throws ExcelParseException {
        try {
            long fileSize = SystemUtils.getFileSize(mContext, uri);

            // Unlike sheet listing, this streams any file type over the limit; a file of exactly
            // 2,097,152 bytes still takes the regular path.
            if (fileSize > MAX_FILE_SIZE) {
                // 大文件使用流式解析
                return ExcelStreamParserUtil.parseExcelStream(mContext, uri, fileType);
            } else {
                // 普通文件使用常规解析
                return ExcelParserUtil.parser(mContext, uri, fileType);
            }
        } catch (ExcelParseException e) {
            // Rethrown as is, so its message does not get the prefix twice.
            throw e;
        } catch (Exception e) {
            // Covers I/O and parser failures alike; an exception with no message yields a text
            // ending in "null".
            throw new ExcelParseException("文件解析失败：" + e.getMessage());
        }
    }

    /**
     * 异步解析 Excel 文件的回调接口
     */
    public interface SyncCallback {
        void onSuccess(List<ContactInfo> contactInfoList);
        void onError(String message);
    }

    /**
     * 异步解析 Excel 文件（用于普通模式）
     * @param mContext 上下文
     * @param uri 文件Uri
     * @param fileType 文件类型
     * @param callback 回调
     */
    public static void parserTask(Context mContext, Uri uri, String fileType, SyncCallback callback) {
        // AsyncTask.execute must be called on the main thread; onPreExecute and the callback then
        // run there.
        new SyncExcelTask(mContext, uri, fileType, callback).execute();
    }

    /**
     * 异步解析指定 sheet 下标
     *
     * @param mContext   上下文
     * @param uri        文件 Uri
     * @param fileType   "xls" 或 "xlsx"
     * @param sheetIndex sheet 下标（0-based）
     * @param callback   回调，在主线程调用：结果 + 可选错误信息
     */
    public static void parserTaskForSheet(Context mContext, Uri uri, String fileType, int sheetIndex, SheetParseCallback callback) {
        new SheetSwitchExcelTask(mContext, uri, fileType, sheetIndex, callback).execute();
    }

    /**
     * 同步解析指定 Sheet
     * 与 parseExcel() 类似，但支持指定 sheetIndex
     * 内部根据文件大小自动选择普通模式或流式模式
     *
     * @param mContext 上下文
     * @param uri 文件Uri
     * @param fileType 文件类型 ("xls" 或 "xlsx")
     * @param sheetIndex sheet 下标（0-based）
     * @return 解析结果
     * @throws ExcelParseException 解析异常
     */
    public static List<ContactInfo> parseExcel(Context mContext, Uri uri, String fileType, int sheetIndex) throws ExcelParseException {
        try {
            long fileSize = SystemUtils.getFileSize(mContext, uri);

            // Same size rule as the single-sheet overload, with sheetIndex passed to whichever
            // parser is chosen.
            if (fileSize > MAX_FILE_SIZE) {
                // 大文件使用流式解析
                return ExcelStreamParserUtil.parseExcelStream(mContext, uri, fileType, sheetIndex);
            } else {
                // 普通文件使用常规解析
                return ExcelParserUtil.parser(mContext, uri, fileType, sheetIndex);
            }
        } catch (ExcelParseException e) {
            throw e;
        } catch (Exception e) {
            throw new ExcelParseException("文件解析失败：" + e.getMessage());
        }
    }

    /**
     * 加载 Excel 文件的回调：全部 sheet 名、第 0 个 sheet 的联系人及可选错误信息。
     */
    public interface LoadSheetsCallback {
        void onResult(List<String> sheetNames, List<ContactInfo> firstSheetContacts, String error);
    }

    /**
     * 异步加载：先解析 sheet 名列表，再解析第 0 个 sheet 的联系人数据。
     * 在主线程回调。
     */
    public static void parserTaskLoadSheets(Context mContext, Uri uri, String fileType, LoadSheetsCallback callback) {
        new LoadSheetsExcelTask(mContext, uri, fileType, callback).execute();
    }

    /**
     * Load-sheets 异步任务：仅拉取全部 sheet 名 + 第 0 个 sheet 的联系人
     */
    private static class LoadSheetsExcelTask extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final Uri uri;
        private final String fileType;
        private final LoadSheetsCallback callback;
        /**
         * These three are written in doInBackground and read in onPostExecute; AsyncTask makes the
         * background writes visible on the main thread.
         */
        private List<String> sheetNames;
        private List<ContactInfo> contacts;
        private String errorMessage;
        private ProgressDialog progressDialog;

        LoadSheetsExcelTask(Context context, Uri uri, String fileType, LoadSheetsCallback callback) {
            this.context = context;
            this.uri = uri;
            this.fileType = fileType;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            // The context must be able to show a dialog, such as an Activity.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在读取文件，请稍候...");
            // Not cancelable, so the dialog stays until onPostExecute dismisses it after the parse
            // ends.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                sheetNames = listAllSheetNames(context, uri, fileType);
                // A single placeholder name keeps the sheet list non-empty even when no names were
                // found.
                if (sheetNames == null || sheetNames.isEmpty()) {
                    sheetNames = new ArrayList<>();
                    sheetNames.add("Sheet1");
                }
                // Always sheet 0, whatever the sheet names list contains.
                contacts = parseExcel(context, uri, fileType, 0);
            } catch (Exception e) {
                // Names found before a failure are kept; for example, names [A, B] with a failing
                // sheet-0 parse give [A, B], an empty contact list and the message.
                errorMessage = e.getMessage();
                if (sheetNames == null) {
                    sheetNames = new ArrayList<>();
                    sheetNames.add("Sheet1");
                }
                contacts = new ArrayList<>();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // errorMessage stays null when both steps succeed, which is how the caller tells
            // success from failure.
            callback.onResult(sheetNames, contacts != null ? contacts : new ArrayList<>(), errorMessage);
        }
    }

    /**
     * 普通模式的异步解析任务
     */
    private static class SyncExcelTask extends AsyncTask<Void, Void, List<ContactInfo>> {
        private Context context;
        private Uri uri;
        private String fileType;
        private SyncCallback callback;
        private String errorMessage;
        private ProgressDialog progressDialog;

        public SyncExcelTask(Context context, Uri uri, String fileType, SyncCallback callback) {
            this.context = context;
            this.uri = uri;
            this.fileType = fileType;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在读取文件，请稍候...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected List<ContactInfo> doInBackground(Void... voids) {
            try {
                // parseExcel wraps every other exception, so this catch sees every failure from
                // it.
                return parseExcel(context, uri, fileType);
            } catch (ExcelParseException e) {
                errorMessage = e.getMessage();
                // Null tells onPostExecute to report an error instead of success.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<ContactInfo> contactInfos) {
            super.onPostExecute(contactInfos);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (contactInfos != null) {
                callback.onSuccess(contactInfos);
            } else {
                // Fallback text for an exception that carried no message.
                callback.onError(errorMessage != null ? errorMessage : "文件读取失败！");
            }
        }
    }

    /**
     * 指定 sheet 异步解析任务
     */
    private static class SheetSwitchExcelTask extends AsyncTask<Void, Void, List<ContactInfo>> {
        private final Context context;
        private final Uri uri;
        private final String fileType;
        private final int sheetIndex;
        private final SheetParseCallback callback;
        private String errorMessage;
        private ProgressDialog progressDialog;

        SheetSwitchExcelTask(Context context, Uri uri, String fileType, int sheetIndex, SheetParseCallback callback) {
            this.context = context;
            this.uri = uri;
            this.fileType = fileType;
            this.sheetIndex = sheetIndex;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在读取文件，请稍候...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected List<ContactInfo> doInBackground(Void... voids) {
            try {
                // 根据文件大小自动选择普通模式或流式模式
                return parseExcel(context, uri, fileType, sheetIndex);
            } catch (ExcelParseException e) {
                errorMessage = e.getMessage();
                // An empty list instead of null, so the callback always gets a list and a non-null
                // error marks the failure.
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<ContactInfo> result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            callback.onResult(result != null ? result : new ArrayList<>(), errorMessage);
        }
    }

    /**
     * 按 sheet 下标解析的回调，在主线程调用。
     */
    public interface SheetParseCallback {
        /**
         * error is null when parsing succeeded; on failure contacts is an empty list.
         */
        void onResult(List<ContactInfo> contacts, String error);
    }
}
