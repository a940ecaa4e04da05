/*
 * Shared helpers for the contact screen tests. They seed and read contacts through the
 * application's ContentResolver, read the data a BaseQuickAdapter list holds, and click list rows
 * and dialog items. The dialog helpers idle the main looper before they look, so a dialog posted
 * by the last click is already showing.
 */
package com.velretix.contacts.helper.main.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.velretix.contacts.helper.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.contacts.utils.ContactAddUtils;

/**
 * Contacts in the provider stand-in, and clicks on rows and dialogs.
 */
public abstract class ContactsScreenTestBase extends AppTestBase {

    /**
     * FileProvider keeps the folders it shares from in a static cache, and each test has its own temporary
     * folders: emptied around these tests, the export's share and other tests' shares each see their own.
     */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // Reaches the private static field by reflection; if FileProvider has no such field,
        // getDeclaredField throws and every test in the class fails before it starts.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static ContactInfo contact(String name, String... numbers) {
        ContactInfo contact = new ContactInfo();
        contact.setName(name);
        contact.setPhoneNumbers(new ArrayList<>(Arrays.asList(numbers)));
        return contact;
    }

    /**
     * Writes the contacts into the application's contacts provider; call it before any screen is
     * built so that the first load already sees them.
     */
    static void seed(ContactInfo... contacts) throws Exception {
        ContactAddUtils.batchAddContact(Arrays.asList(contacts), RuntimeEnvironment.getApplication(), "", -1);
    }

    static void grantContacts() {
        // Grants all three permissions at once on the shadow application; tests that need a screen
        // past its permission check call this before building the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The contacts' display names in the provider, sorted. */
    static List<String> storedNames() {
        List<String> names = new ArrayList<>();
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        // A null comparator sorts by natural String order, so assertions do not depend on the
        // provider's row order; duplicate names are kept.
        names.sort(null);
        return names;
    }

    /** The names a contacts list shows, in its order. */
    static List<String> shownNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's data rather than bound views, so rows off screen count too; an item
        // that is not a ContactInfo throws ClassCastException.
        for (Object item : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) names.add(((ContactInfo) item).getName());
        return names;
    }

    static void clickRows(RecyclerView list, int... positions) {
        for (int position : positions) {
            // The list is measured and laid out at 1000 by 5000 pixels before every click so that
            // view holders are bound for rows the previous click may have changed.
            // findViewHolderForAdapterPosition returns null for an unbound row, and the click
            // would then throw.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 5000);
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
    }

    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is cast to the androidx AlertDialog, so a dialog of another type
        // throws ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void chooseItem(int index) {
        ListView items = dialog().getListView();
        // Builds the item view from the list's adapter and passes the index as both position and
        // id to the dialog's listener. Idling afterwards runs whatever the choice posts.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
