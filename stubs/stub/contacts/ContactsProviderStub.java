/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric does not have.
 * In-memory SQLite with raw_contacts, data and groups tables; each raw contact is its own contact (Contacts._ID is the
 * raw contact's _ID). It serves raw_contacts, data, data/phones (Phone.CONTENT_URI), contacts, groups (each also with
 * /#) and groups_summary (SUMMARY_COUNT). Deleting a raw contact, contact or group marks it DELETED unless the caller is
 * a sync adapter, which deletes it for good. applyBatch, back references included, is ContentProvider's own.
 * Tests and the start register it: Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY).
 */
package stub.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsProviderStub extends ContentProvider {
    // the UriMatcher code is the index; VIEWS are read, TABLES written
    private static final String[] PATHS = {"raw_contacts", "raw_contacts/#", "data", "data/#", "data/phones",
            "data/phones/#", "contacts", "contacts/#", "groups", "groups/#", "groups_summary"};
    private static final String[] VIEWS = {"v_raw_contacts", "v_raw_contacts", "v_data", "v_data", "v_data",
            "v_data", "v_contacts", "v_contacts", "groups", "groups", "v_groups_summary"};
    /**
     * contacts and contacts/# write to raw_contacts here, so an insert into Contacts.CONTENT_URI
     * adds a raw contact, whereas the platform contacts provider refuses inserts into contacts and
     * creates them itself.
     */
    private static final String[] TABLES = {"raw_contacts", "raw_contacts", "data", "data", "data",
            "data", "raw_contacts", "raw_contacts", "groups", "groups", null};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < PATHS.length; i++) {
            MATCHER.addURI(ContactsContract.AUTHORITY, PATHS[i], i);
        }
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT,"
                + " account_name TEXT, aggregation_mode INTEGER, deleted INTEGER NOT NULL DEFAULT 0)");
        StringBuilder dataColumns = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            dataColumns.append(", data").append(i).append(" TEXT");
        }
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                + " mimetype TEXT NOT NULL, is_primary INTEGER, is_super_primary INTEGER" + dataColumns + ")");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_type TEXT,"
                + " account_name TEXT, system_id TEXT, notes TEXT, group_visible INTEGER,"
                + " deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE VIEW v_raw_contacts AS SELECT r.*, r._id AS contact_id, (SELECT n.data1 FROM data n"
                + " WHERE n.raw_contact_id = r._id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
                + "') AS display_name FROM raw_contacts r");
        db.execSQL("CREATE VIEW v_data AS SELECT d.*, r.contact_id, r.display_name FROM data d"
                + " JOIN v_raw_contacts r ON r._id = d.raw_contact_id WHERE r.deleted = 0");
        db.execSQL("CREATE VIEW v_contacts AS SELECT r._id, r.display_name, EXISTS (SELECT 1 FROM data p"
                + " WHERE p.raw_contact_id = r._id AND p.mimetype = '" + Phone.CONTENT_ITEM_TYPE
                + "') AS has_phone_number FROM v_raw_contacts r WHERE r.deleted = 0");
        db.execSQL("CREATE VIEW v_groups_summary AS SELECT g.*, (SELECT COUNT(DISTINCT m.raw_contact_id) FROM v_data m"
                + " WHERE m.mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE + "' AND m.data1 = g._id) AS summ_count"
                + " FROM groups g");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        int code = match(uri);
        return db.query(VIEWS[code], projection, selection(code, selection), args(uri, code, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(match(uri)), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int code = match(uri);
        return db.update(table(code), values, rows(code, selection), args(uri, code, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int code = match(uri);
        String table = table(code);
        if (table.equals("data") || uri.getBooleanQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, false)) {
            int count = db.delete(table, rows(code, selection), args(uri, code, args));
            db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
            return count;
        }
        ContentValues deleted = new ContentValues();
        deleted.put("deleted", 1);
        return db.update(table, deleted, "deleted = 0 AND " + rows(code, selection), args(uri, code, args));
    }

    @Override
    public String getType(Uri uri) {
        // getType gives null for every Uri in this stub, unlike the platform contacts provider,
        // which returns the MIME type of the matched directory or item.
        return null;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    private static int match(Uri uri) {
        int code = MATCHER.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    private static String table(int code) {
        if (TABLES[code] == null) {
            throw new UnsupportedOperationException(PATHS[code] + " is read only");
        }
        return TABLES[code];
    }

    /** The caller's selection, narrowed to the row of a /# Uri and, on data/phones, to phone rows. */
    private static String selection(int code, String selection) {
        String where = selection == null || selection.isEmpty() ? "1" : "(" + selection + ")";
        if (PATHS[code].startsWith("data/phones")) {
            where = "mimetype = ? AND " + where;
        }
        return PATHS[code].endsWith("#") ? "_id = ? AND " + where : where;
    }

    private static String[] args(Uri uri, int code, String[] args) {
        List<String> all = new ArrayList<>();
        if (PATHS[code].endsWith("#")) {
            all.add(uri.getLastPathSegment());
        }
        if (PATHS[code].startsWith("data/phones")) {
            all.add(Phone.CONTENT_ITEM_TYPE);
        }
        if (args != null) {
            all.addAll(Arrays.asList(args));
        }
        return all.toArray(new String[0]);
    }

    /** Writes go to the table's rows that the same selection finds in the Uri's view (which has the joined columns). */
    private static String rows(int code, String selection) {
        return "_id IN (SELECT _id FROM " + VIEWS[code] + " WHERE " + selection(code, selection) + ")";
    }
}
