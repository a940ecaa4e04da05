/*
 * Passes each group operation to ContactsQueryTask.runAsync, so provider work runs on the
 * AsyncTask pool. The callback gets the result on the main thread, or a fixed fallback (empty
 * list, -1, false or 0) if anything throws. Groups are addressed by their row ID. Membership
 * changes are GroupMembership data rows keyed by raw contact ID and written through
 * applyInBatches, which ContactsDeleteTask also uses.
 */
package test.liruimin.utils.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;

import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.bean.GroupInfo;

/**
 * 通讯录群组的增删改查和成员管理，都在后台执行，结果在主线程回调。
 */
public class ContactsGroupsTask {

    public interface Callback<T> {
        void onResult(T result);
    }

    private final Context context;

    public ContactsGroupsTask(Context context) {
        this.context = context;
    }

    /**
     * 未删除的群组及其成员数
     */
    public void fetchGroups(Callback<List<GroupInfo>> callback) {
        // SUMMARY_COUNT is only available from the summary URI. Rows marked deleted but not yet
        // purged are skipped by the DELETED=0 filter.
        ContactsQueryTask.runAsync(() -> {
            List<GroupInfo> groups = new ArrayList<>();
            try (Cursor cursor = context.getContentResolver().query(Groups.CONTENT_SUMMARY_URI,
                    new String[]{Groups._ID, Groups.TITLE, Groups.SUMMARY_COUNT}, Groups.DELETED + "=0", null, null)) {
                // A null cursor leaves the list empty instead of failing.
                while (cursor != null && cursor.moveToNext()) {
                    groups.add(new GroupInfo(cursor.getLong(0), cursor.getString(1), cursor.getInt(2)));
                }
            }
            return groups;
        }, new ArrayList<>(), callback);
    }

    /**
     * 回调新群组的 ID，失败时为 -1
     */
    public void createGroup(String title, Callback<Long> callback) {
        ContactsQueryTask.runAsync(() -> {
            ContentValues values = new ContentValues();
            values.put(Groups.TITLE, title);
            // The new ID is parsed from the URI that insert returns. Any exception on the way
            // turns into -1 through runAsync.
            return ContentUris.parseId(context.getContentResolver().insert(Groups.CONTENT_URI, values));
        }, -1L, callback);
    }

    public void renameGroup(long id, String title, Callback<Boolean> callback) {
        ContactsQueryTask.runAsync(() -> {
            ContentValues values = new ContentValues();
            values.put(Groups.TITLE, title);
            // True only if at least one row changed, so an unknown ID gives false.
            return context.getContentResolver().update(groupUri(id), values, null, null) > 0;
        }, false, callback);
    }

    /**
     * 只删除群组，不删除其中的联系人
     */
    public void deleteGroup(long id, Callback<Boolean> callback) {
        // Deletes through the group's own URI and gives false when no row matched.
        ContactsQueryTask.runAsync(() -> context.getContentResolver().delete(groupUri(id), null, null) > 0,
                false, callback);
    }

    public void fetchContactsByGroupId(long groupId, Callback<List<ContactInfo>> callback) {
        // Reuses the contact query filtered to this group's members, so the at-least-one-number
        // rule and the field mapping apply here too.
        ContactsQueryTask.runAsync(() -> ContactsQueryTask.query(context, "", groupId), new ArrayList<>(), callback);
    }

    /**
     * 回调加入群组的联系人个数，失败时为 0
     */
    public void addContactsToGroup(long groupId, List<ContactInfo> contacts, Callback<Integer> callback) {
        ContactsQueryTask.runAsync(() -> {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            for (ContactInfo contact : contacts) {
                // contact.getId() holds the raw contact ID set by ContactsQueryTask.query, which
                // is what a membership row must point to.
                ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValue(Data.RAW_CONTACT_ID, contact.getId())
                        .withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
                        .withValue(GroupMembership.GROUP_ROW_ID, groupId)
                        .build());
            }
            applyInBatches(context.getContentResolver(), ops);
            // Reports the number of contacts requested once all batches apply. An empty list makes
            // no provider call and reports 0.
            return contacts.size();
        }, 0, callback);
    }

    /**
     * 只移出群组，不删除联系人本身
     */
    public void removeContactsFromGroup(long groupId, List<ContactInfo> contacts, Callback<Boolean> callback) {
        ContactsQueryTask.runAsync(() -> {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            for (ContactInfo contact : contacts) {
                // Matches only this raw contact's membership row in this group, so its other
                // groups and its data stay.
                ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                        .withSelection(Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID + "=? AND " + Data.RAW_CONTACT_ID + "=?",
                                new String[]{GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groupId), String.valueOf(contact.getId())})
                        .build());
            }
            applyInBatches(context.getContentResolver(), ops);
            return true;
        }, false, callback);
    }

    private static Uri groupUri(long id) {
        return ContentUris.withAppendedId(Groups.CONTENT_URI, id);
    }

    /**
     * 每 100 个操作提交一次 applyBatch，避免单批过大
     */
    static void applyInBatches(ContentResolver resolver, ArrayList<ContentProviderOperation> ops) throws Exception {
        // Applies at most 100 operations per applyBatch call, each on its own copy of the slice.
        // Example: 250 operations run as 0–99, 100–199 and 200–249, and an empty list runs
        // nothing. An exception stops the loop after earlier batches are already committed.
        for (int i = 0; i < ops.size(); i += 100) {
            resolver.applyBatch(ContactsContract.AUTHORITY, new ArrayList<>(ops.subList(i, Math.min(i + 100, ops.size()))));
        }
    }
}
