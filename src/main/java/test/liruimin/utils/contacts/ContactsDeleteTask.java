/*
 * Deletes a list of contacts on an AsyncTask while a non-cancelable progress dialog blocks the
 * screen. It then shows a toast and tells the listener whether every batch applied. The list is
 * copied before the task starts, so later changes by the caller do not affect the delete.
 * deleteOperation picks what is removed for each contact, and the operations go through
 * ContactsGroupsTask.applyInBatches.
 */
package test.liruimin.utils.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The constructor starts the delete at once. mode 0 deletes the contacts, 1 deletes only their
 * phone numbers, 2 deletes those whose name and numbers repeat an earlier one in the list.
 */
public class ContactsDeleteTask {
    public interface OnContactsDeletedListener {
        void onContactsDeleted(boolean success);
    }

    private ProgressDialog pd;
    private Activity activity;
    /**
     * Read on the background thread. Values other than 1 and 2 behave exactly like 0.
     */
    private int mode;
    private OnContactsDeletedListener listener;

    public ContactsDeleteTask(Activity activity, List<ContactInfo> list, int mode, OnContactsDeletedListener listener) {
        this.activity = activity;
        this.mode = mode;
        this.listener = listener;
        pd = new ProgressDialog(activity);
        pd.setCancelable(false);
        pd.setMessage("正在删除，请稍候...");
        new DeleteAsyncTask().execute(new ArrayList<>(list));
    }

    /**
     * Mode 1 deletes the contact's phone data rows, matched by contact ID and MIME type, and keeps
     * the contact and its other data. Every other mode deletes the aggregate contact through its
     * Contacts URI.
     */
    private ContentProviderOperation deleteOperation(ContactInfo contact) {
        if (mode == 1) {
            // 仅删除号码，联系人保留
            return ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                            new String[]{String.valueOf(contact.getContactId()), Phone.CONTENT_ITEM_TYPE})
                    .build();
        }
        return ContentProviderOperation.newDelete(ContentUris.withAppendedId(Contacts.CONTENT_URI, contact.getContactId())).build();
    }

    private class DeleteAsyncTask extends AsyncTask<List<ContactInfo>, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            pd.show();
        }

        @Override
        protected Boolean doInBackground(List<ContactInfo>... params) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            // 删除重复时，每组姓名和号码相同的联系人保留第一个
            Set<String> seen = new HashSet<>();
            for (ContactInfo contact : params[0]) {
                // Modes 0 and 1 delete every contact. In mode 2 the key is the name plus the
                // sorted set of numbers, so number order and repeats inside one contact do not
                // matter. add returns false for a key already seen, and only those later contacts
                // are deleted. Example: A with numbers 2 and 1, then B, then A with 1 and 2
                // deletes only the third.
                if (mode != 2 || !seen.add(contact.getName() + new TreeSet<>(contact.getPhoneNumbers()))) {
                    ops.add(deleteOperation(contact));
                }
            }
            try {
                ContactsGroupsTask.applyInBatches(activity.getContentResolver(), ops);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            pd.dismiss();
            ToastUtils.showShort(success ? "删除成功" : "删除失败");
            if (listener != null) {
                listener.onContactsDeleted(success);
            }
        }
    }
}
