/*
 * Reads all matching rows of the contacts Data table in one query and folds them into one
 * ContactInfo per contact ID. A first query of non-deleted groups lets membership rows resolve to
 * titles. The group filter and the at-least-one-number rule are applied after folding, because
 * both depend on every row of a contact. runAsync is the worker shared with ContactsGroupsTask for
 * moving provider work off the main thread and delivering results back on it.
 */
package test.liruimin.utils.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import test.liruimin.utils.utils.StringDateUtils;

/**
 * 在后台读取手机通讯录，结果在主线程回调。只返回至少有一个号码的联系人。
 */
public class ContactsQueryTask {

    public interface ContactsFetchCallback {
        void onContactsFetched(List<ContactInfo> contacts);
    }

    /**
     * query 的 groupId：不在任何群组中的联系人
     */
    static final long NO_GROUP = -1;

    /**
     * Shared by all instances; every callback from runAsync is posted here.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * DATA1 是号码、公司、地址、备注、生日或群组 ID（随 MIMETYPE 而定），DATA2 是事件类型，DATA4 是职位
     */
    private static final String[] PROJECTION = {Data.CONTACT_ID, Data.RAW_CONTACT_ID, Data.DISPLAY_NAME,
            Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA4};

    private final Context context;

    public ContactsQueryTask(Context context) {
        this.context = context;
    }

    /**
     * @param keyword 为空时返回全部联系人，否则返回姓名包含关键词的联系人
     */
    public void fetchContacts(String keyword, ContactsFetchCallback callback) {
        runAsync(() -> query(context, keyword, null), new ArrayList<>(), callback::onContactsFetched);
    }

    /**
     * 不在任何群组中的联系人（可添加到群组的候选）
     */
    public void getUngroupedContacts(String keyword, ContactsFetchCallback callback) {
        // With NO_GROUP, a contact is returned when it has no membership rows or when all of them
        // point at missing or deleted groups.
        runAsync(() -> query(context, keyword, NO_GROUP), new ArrayList<>(), callback::onContactsFetched);
    }

    /**
     * 在后台执行 work，在主线程把结果交给 callback；work 出错时交出 onFailure
     */
    static <T> void runAsync(Callable<T> work, T onFailure, ContactsGroupsTask.Callback<T> callback) {
        // Uses the shared AsyncTask thread pool, so several calls can run at once and their
        // callbacks may arrive in any order.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            T result;
            try {
                result = work.call();
            } catch (Exception e) {
                Log.e("ContactsQueryTask", "通讯录操作失败", e);
                // Every exception is logged and becomes the caller's fallback value, so the
                // callback is still posted exactly once.
                result = onFailure;
            }
            // Copied into an effectively final local because the lambda below cannot capture the
            // reassigned result.
            T finalResult = result;
            MAIN.post(() -> callback.onResult(finalResult));
        });
    }

    /**
     * 读取联系人及其号码、公司、职位、地址、备注、生日和群组（第一个未删除的群组）。
     *
     * @param groupId null 为不限群组，NO_GROUP 为不在任何群组中，其他为该群组的成员
     */
    static List<ContactInfo> query(Context context, String keyword, Long groupId) {
        ContentResolver resolver = context.getContentResolver();
        Map<Long, String> groupTitles = new HashMap<>();
        // Titles of non-deleted groups only. A membership row pointing at any other ID is ignored
        // further down.
        try (Cursor cursor = resolver.query(Groups.CONTENT_URI, new String[]{Groups._ID, Groups.TITLE},
                Groups.DELETED + "=0", null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                groupTitles.put(cursor.getLong(0), cursor.getString(1));
            }
        }
        String selection = null;
        String[] args = null;
        // With a keyword, it is matched anywhere in the display name by SQL LIKE. Without one,
        // every Data row is read.
        if (!StringDateUtils.isEmpty(keyword)) {
            selection = Data.DISPLAY_NAME + " LIKE ?";
            args = new String[]{"%" + keyword + "%"};
        }
        // Insertion order follows the cursor, so contacts are returned in the order their first
        // row appeared.
        Map<Long, ContactInfo> contacts = new LinkedHashMap<>();
        Map<Long, Set<Long>> groupIds = new HashMap<>();
        try (Cursor cursor = resolver.query(Data.CONTENT_URI, PROJECTION, selection, args, null)) {
            while (cursor != null && cursor.moveToNext()) {
                long contactId = cursor.getLong(0);
                ContactInfo contact = contacts.get(contactId);
                // The first row seen for a contact fixes its contact ID, raw contact ID and name,
                // and later rows only add data. A contact joined from several raw contacts
                // therefore keeps the raw contact ID of that first row.
                if (contact == null) {
                    contact = new ContactInfo();
                    contact.setContactId(contactId);
                    contact.setId(cursor.getLong(1));
                    contact.setName(cursor.getString(2));
                    contacts.put(contactId, contact);
                    groupIds.put(contactId, new HashSet<>());
                }
                String data1 = cursor.getString(4);
                switch (cursor.getString(3)) {
                    // Phone rows accumulate. The other kinds overwrite, so the last row of each
                    // kind wins.
                    case Phone.CONTENT_ITEM_TYPE:
                        contact.addPhoneNumber(data1);
                        break;
                    case Organization.CONTENT_ITEM_TYPE:
                        contact.setCompany(data1);
                        // The job title is DATA4 of the same organization row, at index 6 of
                        // PROJECTION.
                        contact.setJobTitle(cursor.getString(6));
                        break;
                    case StructuredPostal.CONTENT_ITEM_TYPE:
                        contact.setAddress(data1);
                        break;
                    case Note.CONTENT_ITEM_TYPE:
                        contact.setRemarks(data1);
                        break;
                    case Event.CONTENT_ITEM_TYPE:
                        // DATA2 holds the event type, so anniversaries and other events are
                        // skipped.
                        if (cursor.getInt(5) == Event.TYPE_BIRTHDAY) {
                            contact.setBirthday(data1);
                        }
                        break;
                    case GroupMembership.CONTENT_ITEM_TYPE:
                        // For membership rows DATA1 is the group row ID, read here as a long.
                        long id = cursor.getLong(4);
                        if (groupTitles.containsKey(id)) {
                            groupIds.get(contactId).add(id);
                            // The displayed group is the first known group in cursor order, while
                            // groupIds keeps all of them for filtering.
                            if (StringDateUtils.isEmpty(contact.getGroup())) {
                                contact.setGroup(groupTitles.get(id));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        List<ContactInfo> result = new ArrayList<>();
        for (ContactInfo contact : contacts.values()) {
            Set<Long> ids = groupIds.get(contact.getContactId());
            // Example: a contact in groups 3 and 7 passes for null and for 7, but not for 5 or
            // NO_GROUP. A contact with no known group passes only for null and NO_GROUP. Contacts
            // without a phone number are dropped in every case.
            boolean inGroup = groupId == null || (groupId == NO_GROUP ? ids.isEmpty() : ids.contains(groupId));
            if (inGroup && !contact.getPhoneNumbers().isEmpty()) {
                result.add(contact);
            }
        }
        return result;
    }
}
