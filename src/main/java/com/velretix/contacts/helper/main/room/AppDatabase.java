/*
 * Declares the Room database holding the ExportFileRecord table at schema version 1 and hands out
 * one shared instance, built on first request, from which callers get the export-record DAO.
 */
package com.velretix.contacts.helper.main.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * 数据库配置
 */
@Database(entities = {ExportFileRecord.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract ExportFileRecordDao exportFileRecordDao();

    // 单例实例（volatile确保多线程可见性）
    private static volatile AppDatabase INSTANCE;

    // 获取数据库实例（双重检查锁保证线程安全）
    public static AppDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                // Checked again inside the lock because another thread may have built the instance
                // while this one waited.
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(
                            context.getApplicationContext(), // 用应用上下文避免内存泄漏
                            AppDatabase.class,
                            "youruanqiang_contacts" // 数据库名称
                    ).build();
                }
            }
        }
        return INSTANCE;
    }
}
