/*
 * Wraps the record DAO so its blocking calls run on one background thread and report each result
 * through a Callback. Tasks queue on a single-thread executor, so operations finish in the order
 * they were submitted. onComplete runs on that worker thread, not on the caller's thread.
 */
package com.velretix.contacts.helper.main.room;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExportFileRepository {
    private final ExportFileRecordDao exportFileRecordDao;
    private final ExecutorService executorService;

    // 回调接口（处理异步结果）
    public interface Callback<T> {
        void onComplete(T result);
    }

    public ExportFileRepository(ExportFileRecordDao exportFileRecordDao) {
        this.exportFileRecordDao = exportFileRecordDao;
        // 使用单线程池（数据库操作需顺序执行，避免竞态条件）
        this.executorService = Executors.newSingleThreadExecutor();
    }

    // 插入记录（异步）
    public void insertRecord(ExportFileRecord record, Callback<Void> callback) {
        executorService.execute(() -> {
            exportFileRecordDao.insertRecord(record);
            // Reached only after the DAO call returns, so if that call throws, the callback is
            // never invoked.
            callback.onComplete(null);
        });
    }

    // 删除记录（异步）
    public void deleteRecord(ExportFileRecord record, Callback<Void> callback) {
        executorService.execute(() -> {
            exportFileRecordDao.deleteRecord(record);
            callback.onComplete(null);
        });
    }

    // 按创建时间倒序查询所有记录（异步）
    public void getAllRecordsSortedByCreateTime(Callback<List<ExportFileRecord>> callback) {
        executorService.execute(() -> {
            List<ExportFileRecord> records = exportFileRecordDao.getAllRecordsSortedByCreateTime();
            callback.onComplete(records);
        });
    }
}
