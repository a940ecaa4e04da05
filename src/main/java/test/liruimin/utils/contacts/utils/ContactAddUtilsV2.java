/*
 * Imports a list of contacts into the device address book in batches through the Android contacts
 * provider. batchAddContacts splits the list into chunks sized by the total count, retries each
 * chunk, and reports progress. addBatch turns each contact into one raw-contact insert plus
 * data-row inserts that point back to it. Group names are resolved to row ids through the
 * provider, and the ids are kept in the inherited groupCache, which batchAddContacts clears at the
 * start of each import.
 */
package test.liruimin.utils.contacts.utils;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.utils.StringDateUtils;

public class ContactAddUtilsV2 extends ContactAddUtils {
    private static final String TAG = "ContactAddUtilsV2";
    /**
     * Batch size for imports of at most 100 contacts; calculateBatchSize uses smaller chunks for
     * larger imports.
     */
    private static final int DEFAULT_BATCH_SIZE = 50;
    /**
     * Total number of attempts per batch, counting the first one, not the number of extra tries.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Pause in milliseconds passed to Thread.sleep between attempts on the same batch.
     */
    private static final int RETRY_DELAY = 1000;
    
    // 根据厂商判断华为设备
    private static final boolean IS_HUAWEI = Build.MANUFACTURER.toLowerCase().contains("huawei");

    /**
     * Called once per batch after its attempts end, whether or not the batch succeeded, with the
     * batch's start index, the list size and the running success total.
     */
    public interface ProgressListener {
        void onProgress(int current, int total, int successCount);
    }

    /**
     * Returns the number of contacts added across all batches; a batch that fails all its attempts
     * is skipped and the loop moves on, so the result can be lower than the list size.
     */
    public static int batchAddContacts(List<ContactInfo> contacts, Context context, 
                                     String prefix, int nameId, ProgressListener listener) {
        if (contacts == null || contacts.isEmpty()) {
            return 0;
        }
        // The group cache is cleared once per import, since a group may be deleted in between.
        groupCache.clear();

        int totalSuccess = 0;
        int batchSize = calculateBatchSize(contacts.size());

        Throwable lastError = null;
        
        for (int i = 0; i < contacts.size(); i += batchSize) {
            int end = Math.min(i + batchSize, contacts.size());
            // subList is a view of the caller's list, so the list must not change size while the
            // import runs.
            List<ContactInfo> batch = contacts.subList(i, end);

            int retryCount = 0;
            boolean batchSuccess = false;
            
            while (retryCount < MAX_RETRY_COUNT && !batchSuccess) {
                try {
                    // A positive count ends the retry loop; a zero count or a thrown exception
                    // uses up one attempt.
                    int addedCount = addBatch(batch, context, prefix, nameId);
                    if (addedCount > 0) {
                        totalSuccess += addedCount;
                        batchSuccess = true;
                    } else {
                        retryCount++;
                        if (retryCount < MAX_RETRY_COUNT) {
                            // An InterruptedException from this sleep is caught by the outer
                            // catch, recorded as lastError and counted as another failed attempt.
                            Thread.sleep(RETRY_DELAY);
                        }
                    }
                } catch (Exception e) {
                    lastError = e;
                    Log.e(TAG, "添加联系人失败: " + e.getMessage(), e);
                    retryCount++;
                    if (retryCount < MAX_RETRY_COUNT) {
                        try {
                            Thread.sleep(RETRY_DELAY);
                        } catch (InterruptedException ie) {
                            // Restores the interrupt flag instead of swallowing it, so code
                            // further up can still see the interruption.
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }

            if (listener != null) {
                // i is the batch start, not its end: with 120 contacts the size is 30, so the
                // listener receives 0, 30, 60 and 90, never 120.
                listener.onProgress(i, contacts.size(), totalSuccess);
            }

            // 华为设备上每批之后主动触发GC
            if (IS_HUAWEI) {
                System.gc();
            }
        }

        // 全部失败时抛出最后一次的异常
        if (totalSuccess == 0 && lastError != null) {
            // Only raised when nothing at all was added; partial failures are only logged and show
            // in a lower return value.
            throw new RuntimeException(lastError.getMessage(), lastError);
        }

        return totalSuccess;
    }

    /**
     * Sends every operation for the given contacts in one applyBatch call, so a provider error
     * fails the whole batch and nothing is counted for it.
     */
    static int addBatch(List<ContactInfo> contacts, Context context, 
                                       String prefix, int nameId) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        int successCount = 0;

        for (ContactInfo contact : contacts) {
            // The raw-contact insert sits at this index in ops, and each data row uses it as a
            // back reference to get the new raw contact id.
            int rawContactIndex = ops.size();
            // Counts contacts, not operations, so the return value is the number of contacts in
            // the batch once applyBatch succeeds.
            successCount++;
            
            ops.add(createContactOperation(rawContactIndex));

            // 处理姓名
            String displayName = buildContactName(contact, prefix, nameId);
            if (!StringDateUtils.isEmpty(displayName)) {
                ops.add(createNameOperation(rawContactIndex, displayName));
            }

            for (String phone : contact.getPhoneNumbers()) {
                if (!StringDateUtils.isEmpty(phone)) {
                    ops.add(createPhoneOperation(rawContactIndex, phone));
                }
            }

            if (!StringDateUtils.isEmpty(contact.getCompany()) || !StringDateUtils.isEmpty(contact.getJobTitle())) {
                ops.add(createOrganizationOperation(rawContactIndex, contact));
            }

            if (!StringDateUtils.isEmpty(contact.getAddress())) {
                ops.add(createAddressOperation(rawContactIndex, contact.getAddress()));
            }

            if (!StringDateUtils.isEmpty(contact.getRemarks())) {
                ops.add(createNoteOperation(rawContactIndex, contact.getRemarks()));
            }

            if (!StringDateUtils.isEmpty(contact.getBirthday())) {
                ops.add(createBirthdayOperation(rawContactIndex, contact.getBirthday()));
            }

            if (!StringDateUtils.isEmpty(contact.getGroup())) {
                // Group lookup and creation run immediately against the provider, outside the
                // batch, so a group can exist even when the later applyBatch fails.
                long groupId = getOrCreateGroupId(context, contact.getGroup());
                // A failed lookup returns -1, and the contact is then inserted without group
                // membership.
                if (groupId > 0) {
                    ops.add(createGroupOperation(rawContactIndex, groupId));
                }
            }
        }

        if (!ops.isEmpty()) {
            try {
                context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                return successCount;
            } catch (Exception e) {
                Log.e(TAG, "批量添加联系人失败: " + e.getMessage(), e);
                throw new RuntimeException("批量添加失败: " + e.getMessage(), e);
            }
        }
        // Only reached when no operation was built, which batchAddContacts treats as a failed
        // attempt.
        return 0;
    }

    /**
     * Example: prefix "A", name "Bob", nameId 1 and job title "Dev" give "A-Bob-Dev"; an empty
     * prefix gives "Bob-Dev", and nameId -1 gives "A-Bob".
     */
    private static String buildContactName(ContactInfo contact, String prefix, int nameId) {
        StringBuilder builder = new StringBuilder();
        if (!StringDateUtils.isEmpty(prefix)) {
            builder.append(prefix);
            builder.append("-");
        }
        builder.append(contact.getName());
        // nameId 决定名字后缀使用的字段，-1 表示不加后缀
        if (nameId != -1) {
            builder.append("-");
            // An id other than -1 and 0 to 4 falls through to default and leaves a trailing dash,
            // such as "Bob-".
            switch (nameId) {
                case 0:
                    builder.append(contact.getCompany());
                    break;
                case 1:
                    builder.append(contact.getJobTitle());
                    break;
                case 2:
                    builder.append(contact.getAddress());
                    break;
                case 3:
                    builder.append(contact.getGroup());
                    break;
                case 4:
                    builder.append(contact.getRemarks());
                    break;
                default:
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Example: 600 contacts fall into the third range, giving a size of 20 and 30 batches of 20
     * operations sets each.
     */
    private static int calculateBatchSize(int totalCount) {
        if (totalCount <= 100) {
            return DEFAULT_BATCH_SIZE;
        } else if (totalCount <= 500) {
            return 30;
        } else if (totalCount <= 1000) {
            return 20;
        } else {
            return 10;
        }
    }

    private static ContentProviderOperation createContactOperation(int rawContactIndex) {
        // A null account type and name create a local raw contact that is not linked to any sync
        // account.
        return ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .withYieldAllowed(true)
                .build();
    }

    private static ContentProviderOperation createNameOperation(int rawContactIndex, String name) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                .withYieldAllowed(true)
                .build();
    }

    private static ContentProviderOperation createPhoneOperation(int rawContactIndex, String phone) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .withYieldAllowed(true)
                .build();
    }

    private static ContentProviderOperation createGroupOperation(int rawContactIndex, long groupId) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, groupId)
                .withYieldAllowed(true)
                .build();
    }

    /**
     * Only called when company or job title is non-empty; each column is set only when its own
     * value is non-empty.
     */
    private static ContentProviderOperation createOrganizationOperation(int rawContactIndex, ContactInfo contact) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        
        if (!StringDateUtils.isEmpty(contact.getCompany())) {
            builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, contact.getCompany());
        }
        
        if (!StringDateUtils.isEmpty(contact.getJobTitle())) {
            builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, contact.getJobTitle());
        }
        
        return builder.withYieldAllowed(true).build();
    }

    private static ContentProviderOperation createAddressOperation(int rawContactIndex, String address) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, address)
                .withYieldAllowed(true)
                .build();
    }

    private static ContentProviderOperation createNoteOperation(int rawContactIndex, String note) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Note.NOTE, note)
                .withYieldAllowed(true)
                .build();
    }

    private static ContentProviderOperation createBirthdayOperation(int rawContactIndex, String birthday) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
                .withValue(ContactsContract.CommonDataKinds.Event.START_DATE, birthday)
                .withYieldAllowed(true)
                .build();
    }

    /**
     * Returns the group's row id, or -1 when it can neither be found nor created; only ids that
     * are not -1 are cached, so a failed name is looked up again for the next contact.
     */
    private static long getOrCreateGroupId(Context context, String groupName) {
        if (groupCache.containsKey(groupName)) {
            return groupCache.get(groupName);
        }

        String[] projection = {
                ContactsContract.Groups._ID,
                ContactsContract.Groups.DELETED
        };
        // Matches on the exact title, and only the first matching row is used when several groups
        // share the name.
        String selection = ContactsContract.Groups.TITLE + " = ?";
        String[] selectionArgs = {groupName};
        long groupId = -1;

        // Check for group
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Groups.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null
        );

        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(ContactsContract.Groups._ID);
            int deletedIndex = cursor.getColumnIndex(ContactsContract.Groups.DELETED);

            // If the _ID column is missing, groupId stays -1 and the group is not cached.
            if (idIndex != -1) {
                groupId = cursor.getLong(idIndex);
            }

            // 如果该分组被标记为删除
            if (deletedIndex != -1) {
                boolean isDeleted = cursor.getInt(deletedIndex) != 0;
                if (isDeleted) {
                    // 将分组复原
                    ContentValues values = new ContentValues();
                    // Clearing DELETED reuses the existing row, so the contact joins the same
                    // group id instead of a new group being made.
                    values.put(ContactsContract.Groups.DELETED, 0);
                    String updateSelection = ContactsContract.Groups._ID + " = ?";
                    String[] updateSelectionArgs = {String.valueOf(groupId)};

                    int updatedRows = context.getContentResolver().update(
                            ContactsContract.Groups.CONTENT_URI,
                            values,
                            updateSelection,
                            updateSelectionArgs
                    );
                    if (updatedRows > 0) {
                        Log.d("ContactGroup", "Deleted group restored: " + groupName);
                    }
                }
            }

            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // 如果分组不存在，创建新分组
            try {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.Groups.TITLE, groupName);
                Uri newGroupUri = context.getContentResolver().insert(
                        ContactsContract.Groups.CONTENT_URI,
                        values
                );
                // Any exception here, including one from a failed insert, leaves groupId at -1.
                groupId = ContentUris.parseId(newGroupUri);
                Log.e("test", "Group created: " + groupName);
            } catch (Exception e) {
                // 日志记录分组创建失败的异常信息
                Log.e("test", "Failed to create group: " + groupName, e);
            }
        }

        if (groupId != -1) {
            groupCache.put(groupName, groupId);
        }

        return groupId;
    }
}
