/*
 * Static helpers over the system call log. Reads, counts and deletes go through the
 * ContentResolver on CallLog.Calls.CONTENT_URI, so callers need the platform's call-log read or
 * write permission. Every read path turns each cursor row into a CallLogEntry with fromCursor and,
 * apart from the count, asks for DATE DESC order, newest first. The two merge methods then work on
 * such a list in memory, setting the mergeCount that CallLogAdapter turns into a title suffix. The
 * consecutive merge relies on that order, and which record absorbs which in the three-day merge
 * also depends on it.
 */
package test.liruimin.utils.calllog;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CallLogManager {

    /**
     * Columns read with getColumnIndexOrThrow must exist, or an IllegalArgumentException is
     * thrown. CACHED_NAME is probed first and becomes null when absent. Going through setType
     * applies the answered-elsewhere to missed remap, and selected keeps its default true.
     */
    private static CallLogEntry fromCursor(Cursor cursor) {
        CallLogEntry entry = new CallLogEntry();
        entry.setCallId(cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls._ID)));
        entry.setName(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME) != -1 ? cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME)) : null);
        entry.setNumber(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER)));
        entry.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE)));
        entry.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION)));
        entry.setType(cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE)));
        return entry;
    }

    /**
     * 删除指定ID的通话记录
     * @param context 上下文
     * @param callId 通话记录ID
     * @return 是否删除成功
     */
    public static boolean deleteCallLogById(Context context, long callId) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = CallLog.Calls.CONTENT_URI;

        int deletedRows = contentResolver.delete(
                uri,
                CallLog.Calls._ID + " = ?",
                new String[]{String.valueOf(callId)}
        );

        // True if at least one row matched the _ID. An unknown ID deletes 0 rows and gives false.
        return deletedRows > 0;
    }

    /**
     * 根据电话号码删除匹配的通话记录
     * @param context 上下文
     * @param phoneNumber 手机号码
     * @return 删除的记录数量
     */
    public static int deleteCallLogsByNumber(Context context, String phoneNumber) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = CallLog.Calls.CONTENT_URI;

        // Matches the stored NUMBER text exactly, so a number saved in another format, for example
        // with spaces or a country prefix, is not deleted. Returns the row count, which is 0 when
        // nothing matches.
        return contentResolver.delete(
                uri,
                CallLog.Calls.NUMBER + " = ?",
                new String[]{phoneNumber}
        );
    }
    /**
     * 获取所有通话日志
     * @param context 上下文环境
     * @return 通话日志列表（按时间倒序）
     */
    public static List<CallLogEntry> getAllCallLogs(Context context) {
        // No selection, so every row is read into memory at once.
        return queryCallLogs(context, null, null);
    }

    /**
     * 按时间范围查询通话日志
     * @param context 上下文环境
     * @param startTime 开始时间（毫秒时间戳）
     * @param endTime 结束时间（毫秒时间戳）
     * @return 符合条件的通话日志
     */
    public static List<CallLogEntry> getCallLogsInDateRange(Context context, long startTime, long endTime) {
        // BETWEEN includes both ends, so a call at exactly startTime or endTime is returned.
        String selection = CallLog.Calls.DATE + " BETWEEN ? AND ?";
        String[] selectionArgs = {
                String.valueOf(startTime),
                String.valueOf(endTime)
        };
        return queryCallLogs(context, selection, selectionArgs);
    }

    /**
     * 按时间范围和通话类型查询
     * @param context 上下文环境
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param callType 通话类型 (见CallLog.Calls的TYPE常量)
     * @return 符合条件的通话记录
     */
    public static List<CallLogEntry> getCallLogsInDateRangeByType(Context context,
                                                                  long startTime,
                                                                  long endTime,
                                                                  int callType) {
        String selection = CallLog.Calls.DATE + " BETWEEN ? AND ? AND " +
                CallLog.Calls.TYPE + " = ?";
        String[] selectionArgs = {
                String.valueOf(startTime),
                String.valueOf(endTime),
                String.valueOf(callType)
        };
        return queryCallLogs(context, selection, selectionArgs);
    }

    /**
     * 按通话类型查询
     * @param context 上下文环境
     * @param callType 通话类型
     * @return 符合条件的通话记录
     */
    public static List<CallLogEntry> getCallLogsByType(Context context, int callType) {
        // The filter sees the raw TYPE column. With MISSED_TYPE it therefore leaves out calls
        // answered on another device, even though fromCursor turns those into missed entries.
        String selection = CallLog.Calls.TYPE + " = ?";
        String[] selectionArgs = {String.valueOf(callType)};
        return queryCallLogs(context, selection, selectionArgs);
    }

    /**
     * 计数指定类型的通话记录
     * @param context 上下文环境
     * @param callType 通话类型 (0表示所有)
     * @return 记录数量
     */
    public static int countCallLogsByType(Context context, int callType) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = CallLog.Calls.CONTENT_URI;

        // callType 0 means no filter. Otherwise the int is concatenated into the clause, which
        // then needs no selection arguments.
        String selection = callType == 0 ? null : CallLog.Calls.TYPE + " = " + callType;

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, null, selection, null, null);
            // The result is the cursor's row count, and a null cursor counts as 0.
            return cursor != null ? cursor.getCount() : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 根据电话号码查询通话记录
     * @param context 上下文环境
     * @param phoneNumber 电话号码
     * @return 该号码的通话记录
     */
    public static List<CallLogEntry> getCallLogsByNumber(Context context, String phoneNumber) {
        List<CallLogEntry> callLogs = new ArrayList<>();
        String selection = CallLog.Calls.NUMBER + " = ?";
        String[] selectionArgs = {phoneNumber};

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = CallLog.Calls.CONTENT_URI;

        Cursor cursor = null;
        // Unlike the other queries, any exception here is caught and printed, and the rows read
        // before it are still returned, so a failure looks like a short or empty list.
        try {
            cursor = contentResolver.query(uri, null, selection, selectionArgs,
                    CallLog.Calls.DATE + " DESC");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    callLogs.add(fromCursor(cursor));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return callLogs;
    }

    /**
     * 获取最新通话记录
     * @param context 上下文环境
     * @return 最新的一条通话记录（若无则返回null）
     */
    public static CallLogEntry getLatestCallLog(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = CallLog.Calls.CONTENT_URI;

        String sortOrder = CallLog.Calls.DATE + " DESC";
        // The query runs before the try, so an exception from it leaves nothing to close and goes
        // to the caller.
        Cursor cursor = contentResolver.query(uri, null, null, null, sortOrder);

        CallLogEntry entry = null;
        try {
            // DESC order puts the newest row first. An empty log or a null cursor returns null.
            if (cursor != null && cursor.moveToFirst()) {
                entry = fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return entry;
    }



    /**
     * 处理通话记录的合并逻辑，将相同电话号码的通话记录合并
     * 同一号码在3天内的通话记录会被合并为一条
     * 
     * @param callLogs 原始通话记录列表
     * @return 合并后的通话记录列表
     */
    public static List<CallLogEntry> mergeRecentDuplicates(List<CallLogEntry> callLogs) {
        // The input entries' mergeCount fields are changed in place, and the result holds those
        // same objects. Null or empty input gives a new empty list.
        List<CallLogEntry> mergedLogs = new ArrayList<>();
        if (callLogs == null || callLogs.isEmpty()) {
            return mergedLogs;
        }
        
        // 使用Map来存储按电话号码分组的通话记录
        // Key: 电话号码，Value: 该号码最先遇到的一条通话记录
        Map<String, CallLogEntry> latestCallsByNumber = new LinkedHashMap<>();
        // Key: 电话号码，Value: 该号码最近保留的一条通话记录，下一条记录与它比较
        Map<String, CallLogEntry> keptByNumber = new HashMap<>();
        
        // 3天的毫秒数
        final long THREE_DAYS_MILLIS = 3L * 24 * 60 * 60 * 1000;
        
        // 遍历所有通话记录
        for (CallLogEntry log : callLogs) {
            // Example with newest-first input A at day 10, A at day 9, B at day 8, A at day 2: A
            // day 10 absorbs day 9 and ends with count 2, and B has 1. A day 2 is 8 days from day
            // 10, more than the 259,200,000 ms limit, so it starts a new group with count 1. A gap
            // of exactly that limit still merges because the test is <=.
            String number = log.getNumber();
            
            // 如果这个号码已经在Map中
            if (latestCallsByNumber.containsKey(number)) {
                // Compares against the record last kept for this number, so with records at days
                // 0, 5 and 6, day 6 merges into day 5. Math.abs makes the check independent of
                // sort direction.
                CallLogEntry existingLog = keptByNumber.get(number);
                // 计算两次通话之间的时间差
                long timeDiff = Math.abs(existingLog.getDate() - log.getDate());
                
                // 如果时间差不超过3天，则视为需要合并的记录
                if (timeDiff <= THREE_DAYS_MILLIS) {
                    // 增加合并计数
                    existingLog.setMergeCount(existingLog.getMergeCount() + 1);
                } else {
                    // 如果时间差大于3天，视为单独的记录
                    String uniqueKey = number + "_" + log.getDate();
                    // The composite number_date key gives each later group its own map slot, so
                    // one number can appear several times in the output. containsKey(number) never
                    // matches these keys.
                    latestCallsByNumber.put(uniqueKey, log);
                    // Later records of this number now compare against this new group, not the
                    // first one.
                    keptByNumber.put(number, log);
                    log.setMergeCount(1); // 设置初始合并计数为1
                }
            } else {
                // 如果号码不在Map中，添加到Map并设置初始合并计数为1
                latestCallsByNumber.put(number, log);
                keptByNumber.put(number, log);
                log.setMergeCount(1);
            }
        }
        
        // 将Map中的所有值添加到结果列表中
        mergedLogs.addAll(latestCallsByNumber.values());
        
        // values() follows insertion order, so groups appear in the order their first record was
        // seen: in the example above, A day 10, then B, then A day 2.
        return mergedLogs;
    }
    
    /**
     * 处理通话记录的合并逻辑，只合并相邻的相同电话号码记录
     * 
     * @param callLogs 原始通话记录列表
     * @return 合并后的通话记录列表
     */
    public static List<CallLogEntry> mergeConsecutiveDuplicates(List<CallLogEntry> callLogs) {
        // Only adjacent records with equal numbers merge, so the result depends on input order.
        // mergeCount on the input objects is changed in place.
        List<CallLogEntry> mergedLogs = new ArrayList<>();
        if (callLogs == null || callLogs.isEmpty()) {
            return mergedLogs;
        }

        // 用于存储上一条记录，初始为null
        CallLogEntry previousLog = null;

        // Example: numbers A, A, B, A give A with count 2, B with 1, then A with 1, because the
        // last A is not next to the first two.
        for (CallLogEntry currentLog : callLogs) {
            // From the second record on, equals is called on the current record's number, so every
            // record after the first needs a non-null number.
            if (previousLog == null) {
                // 第一条记录，设置初始合并计数为1
                currentLog.setMergeCount(1);
                previousLog = currentLog;
            } else {
                // 检查当前号码是否与上一条记录相同
                if (currentLog.getNumber().equals(previousLog.getNumber())) {
                    // 如果相同，只保存第一条
                    // 增加合并计数
                    previousLog.setMergeCount(previousLog.getMergeCount() + 1);
                    // 不更新previousLog，继续使用原来的第一条记录
                } else {
                    // 如果不同，设置当前记录的合并计数为1，然后保存上一条记录到结果列表
                    mergedLogs.add(previousLog);
                    currentLog.setMergeCount(1);
                    previousLog = currentLog;
                }
            }
        }

        // 确保最后一条记录也被添加
        if (previousLog != null) {
            // The last open group is never added inside the loop, so it is added here. previousLog
            // is only null when the list is empty, and that case returned earlier.
            mergedLogs.add(previousLog);
        }

        return mergedLogs;
    }

    /**
     * 底层查询方法
     */
    private static List<CallLogEntry> queryCallLogs(Context context,
                                               String selection,
                                               String[] selectionArgs) {
        // Shared by the all-rows, date-range and type queries. A null projection reads all columns
        // and rows come newest first. Exceptions from the query or from fromCursor reach the
        // caller after the cursor is closed.
        List<CallLogEntry> callLogs = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = CallLog.Calls.CONTENT_URI;

        String sortOrder = CallLog.Calls.DATE + " DESC";
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(uri, null, selection, selectionArgs, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    callLogs.add(fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return callLogs;
    }

    /**
     * 分页获取通话记录
     * @param context 上下文环境
     * @param callType 通话类型，0表示所有类型
     * @param pageSize 每页大小（仅 Android 11+ 生效）
     * @param offset 起始偏移量（仅 Android 11+ 生效）
     * @return 分页后的通话记录列表
     */
    public static List<CallLogEntry> getCallLogPage(Context context, int callType, int pageSize, int offset) {
        List<CallLogEntry> callLogs = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = CallLog.Calls.CONTENT_URI;

        String selection = null;
        String[] selectionArgs = null;

        // 如果指定了通话类型，则添加选择条件
        if (callType != 0) {
            // callType 0 adds no filter, so every type is returned.
            selection = CallLog.Calls.TYPE + " = ?";
            selectionArgs = new String[]{String.valueOf(callType)};
        }

        String sortOrder = CallLog.Calls.DATE + " DESC";
        Cursor cursor = null;

        try {
            // From Android 11 (R) the page size and offset go in as limit and offset query
            // parameters on the URI. Below R they are not used and the whole matching list comes
            // back, so on older devices every call returns the same list whatever the offset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+ 通过查询参数传递limit和offset
                Uri queryUri = uri.buildUpon()
                        .appendQueryParameter("limit", String.valueOf(pageSize))
                        .appendQueryParameter("offset", String.valueOf(offset))
                        .build();
                        
                cursor = contentResolver.query(queryUri, null, selection, selectionArgs, sortOrder);
                
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        callLogs.add(fromCursor(cursor));
                    }
                }
            } else {
                // 旧版本直接取全部记录
                cursor = contentResolver.query(uri, null, selection, selectionArgs, sortOrder);
                
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        callLogs.add(fromCursor(cursor));
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return callLogs;
    }

    /**
     * 按号码或名字搜索通话记录
     * @param context 上下文环境
     * @param keyword 搜索关键词，可以是号码或名字的一部分
     * @return 匹配的通话记录列表
     */
    public static List<CallLogEntry> searchCallLogs(Context context, String keyword) {
        List<CallLogEntry> callLogs = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = CallLog.Calls.CONTENT_URI;

        String selection = CallLog.Calls.CACHED_NAME + " LIKE ? OR " +
                CallLog.Calls.NUMBER + " LIKE ?";
        // The keyword sits between % wildcards, so any % or _ inside it also acts as a LIKE
        // wildcard. An empty keyword matches every row whose name or number is not null.
        String[] selectionArgs = {"%" + keyword + "%", "%" + keyword + "%"};
        String sortOrder = CallLog.Calls.DATE + " DESC";
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(uri, null, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    callLogs.add(fromCursor(cursor));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return callLogs;
    }

}
