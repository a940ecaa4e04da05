/*
 * Declares the record operations Room carries out: insert one record, delete one record, and read
 * the whole table newest first by createTime.
 */
package com.velretix.contacts.helper.main.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * 表操作
 */
@Dao
public interface ExportFileRecordDao {
    @Insert
    void insertRecord(ExportFileRecord record);

    @Delete
    void deleteRecord(ExportFileRecord record);

    // 按创建时间倒序查询所有记录
    @Query("SELECT * FROM export_file_record ORDER BY createTime DESC")
    List<ExportFileRecord> getAllRecordsSortedByCreateTime();
}
