/*
 * Carries out the record DAO against a RoomDatabase. Two statement adapters, built once in the
 * constructor, hold the insert and delete SQL and bind a record's fields into it. The query method
 * maps cursor rows back into new ExportFileRecord objects. Insert and delete each run in their own
 * transaction on the shared database, and all three DAO methods block the calling thread.
 */
package com.velretix.contacts.helper.main.room;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ExportFileRecordDao_Impl implements ExportFileRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ExportFileRecord> __insertionAdapterOfExportFileRecord;

  private final EntityDeletionOrUpdateAdapter<ExportFileRecord> __deletionAdapterOfExportFileRecord;

  public ExportFileRecordDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExportFileRecord = new EntityInsertionAdapter<ExportFileRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns a bound id of 0 into NULL, so a record whose id is still 0 is inserted with
        // NULL for id, while any other id is written as given; OR ABORT makes a conflicting row
        // fail the statement with an exception.
        return "INSERT OR ABORT INTO `export_file_record` (`id`,`fileName`,`filePath`,`createTime`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ExportFileRecord entity) {
        statement.bindLong(1, entity.getId());
        // A null string is bound as SQL NULL instead of being passed to bindString.
        if (entity.getFileName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFileName());
        }
        if (entity.getFilePath() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFilePath());
        }
        statement.bindLong(4, entity.getCreateTime());
      }
    };
    this.__deletionAdapterOfExportFileRecord = new EntityDeletionOrUpdateAdapter<ExportFileRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Rows are matched by id alone: the passed record's other fields are ignored, and an id
        // with no matching row deletes nothing.
        return "DELETE FROM `export_file_record` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ExportFileRecord entity) {
        statement.bindLong(1, entity.getId());
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertRecord(final ExportFileRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfExportFileRecord.insert(record);
      // Reached only if the insert did not throw; otherwise endTransaction in the finally block
      // rolls back instead of committing.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecord(final ExportFileRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfExportFileRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ExportFileRecord> getAllRecordsSortedByCreateTime() {
    final String _sql = "SELECT * FROM export_file_record ORDER BY createTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once before the loop, and a missing column throws before
      // any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final List<ExportFileRecord> _result = new ArrayList<ExportFileRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ExportFileRecord _item;
        _item = new ExportFileRecord();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        // A NULL column yields a null field rather than a string.
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _item.setFileName(null);
        } else {
          _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
        }
        if (_cursor.isNull(_cursorIndexOfFilePath)) {
          _item.setFilePath(null);
        } else {
          _item.setFilePath(_cursor.getString(_cursorIndexOfFilePath));
        }
        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query object released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
