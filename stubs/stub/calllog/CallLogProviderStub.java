// Stand-in for the phone's call log provider (authority call_log), which Robolectric does not have.
// One in-memory SQLite table that reads the limit and offset query parameters. Tests register it:
// Robolectric.setupContentProvider(CallLogProviderStub.class, CallLog.AUTHORITY).
package stub.calllog;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CallLogProviderStub extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
                + " date INTEGER, duration INTEGER, type INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String limit = uri.getQueryParameter("limit");
        return db.query("calls", projection, selection, args, null, null, sortOrder,
                limit == null ? null : uri.getQueryParameter("offset") + "," + limit);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("calls", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // update changes no row and always returns 0 in this stub, unlike the platform call log
        // provider, which updates the calls that the selection matches.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // getType gives null for every Uri in this stub, unlike the platform call log provider,
        // which returns the MIME type of the calls directory or of one call.
        return null;
    }

    @Override
    public void shutdown() {
        db.close();
    }
}
