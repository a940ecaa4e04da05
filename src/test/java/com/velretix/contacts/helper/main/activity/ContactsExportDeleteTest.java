/*
 * Tests contact export through ContactsExportActivity and batch delete through
 * ContactsDeleteActivity, using ContactsScreenTestBase's helpers for seeding contacts, granting
 * the permission and reading the list. An export counts as finished when its success dialog
 * appears, and the file is then read back from the user's download folder: Excel with POI, VCF as
 * text. Delete is run once for each mode, chosen by radio button, and each run checks which names
 * the list still shows.
 */
package com.velretix.contacts.helper.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.velretix.contacts.helper.R;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsExportDeleteTest extends ContactsScreenTestBase {

    private static String title() {
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** The file of the export that has just ended, in the folder where the user finds it. */
    private static File exported(String extension) throws InterruptedException {
        // The instanceof check comes first, so title() only ever reads an AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && title().equals("导出成功"));
        File dir = new File(Environment.getExternalStorageDirectory(), "Download/联系人导出");
        // Takes the first file with that extension in the order listFiles returns; a missing
        // folder makes listFiles return null and this line throw.
        return dir.listFiles((d, name) -> name.endsWith(extension))[0];
    }

    private static List<String> excelRows(File file) throws Exception {
        List<String> rows = new ArrayList<>();
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(file))) {
            Sheet sheet = workbook.getSheetAt(0);
            // Row 0 is the header, so data starts at row 1; each row becomes cell 0 and cell 1
            // joined by a space, and one contact's numbers share cell 1, separated by semicolons,
            // as the expectations show.
            for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                rows.add(sheet.getRow(i).getCell(0).getStringCellValue() + " " + sheet.getRow(i).getCell(1).getStringCellValue());
            }
        }
        return rows;
    }

    private ContactsExportActivity openExport() throws Exception {
        seed(contact("张三", "13800000001", "13900000001"), contact("李四", "13800000002"), contact("王五", "13800000003"));
        grantContacts();
        ContactsExportActivity activity = Robolectric.buildActivity(ContactsExportActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list shows the names in an order other than seeding: 李四, 王五, 张三.
        waitFor(() -> shownNames(list).equals(Arrays.asList("李四", "王五", "张三")));
        return activity;
    }

    @Test
    public void memberExportsTheSelectedContactsToExcelAndVcf() throws Exception {
        logInAsMember("13800000021");
        ContactsExportActivity activity = openExport();
        // Rows 0 and 2 are 李四 and 张三, so 王五 is left out of both exports.
        clickRows(activity.findViewById(R.id.recyclerView), 0, 2);
        activity.findViewById(R.id.mb_export).performClick();
        // Item 0 of the format choice exports Excel and item 1 exports VCF.
        chooseItem(0);
        assertEquals(Arrays.asList("李四 13800000002", "张三 13800000001;13900000001"), excelRows(exported(".xlsx")));

        activity.findViewById(R.id.mb_export).performClick();
        chooseItem(1);
        String vcf = new String(Files.readAllBytes(exported(".vcf").toPath()), StandardCharsets.UTF_8);
        // Splitting on BEGIN:VCARD yields one more piece than there are cards, so two cards give
        // three pieces.
        assertEquals(2, vcf.split("BEGIN:VCARD").length - 1);
        // 张三's two numbers become two TEL lines in one card, with CRLF line ends.
        assertTrue(vcf.contains("FN:张三\r\nN:张三;;;;\r\nTEL;TYPE=CELL:13800000001\r\nTEL;TYPE=CELL:13900000001\r\n"));

        // 分享 on the success dialog hands the file to other apps through the FileProvider
        confirmLatestDialog();
        // The share goes through a chooser, and its wrapped send intent carries a content URI that
        // the test opens as another app would.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/x-vcard", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = activity.getContentResolver().openInputStream(shared)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("BEGIN:VCARD"));
        }
    }

    @Test
    public void nonMemberTrialExportStopsAtTwoContacts() throws Exception {
        logIn("13800000022");
        ContactsExportActivity activity = openExport();
        // Selects through the cb box instead of single rows, yet the trial export ends with only
        // the first two listed names.
        activity.findViewById(R.id.cb).performClick();
        activity.findViewById(R.id.mb_export).performClick();
        assertEquals("温馨提示", title());
        // The negative button of the 温馨提示 notice goes on with the trial export rather than
        // stopping it, as the format choice that follows shows.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        chooseItem(0);
        assertEquals(Arrays.asList("李四 13800000002", "王五 13800000003"), excelRows(exported(".xlsx")));
    }

    @Test
    public void batchDeleteInItsThreeModes() throws Exception {
        // Two identical 张三 entries give the duplicate mode something to remove.
        seed(contact("张三", "13800000001"), contact("张三", "13800000001"), contact("李四", "13800000002"),
                contact("王五", "13800000003"), contact("赵六", "13800000004"));
        logInAsMember("13800000023");
        grantContacts();
        ContactsDeleteActivity activity = Robolectric.buildActivity(ContactsDeleteActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> shownNames(list).size() == 5);
        assertEquals(Arrays.asList("李四", "王五", "张三", "张三", "赵六"), shownNames(list));
        // the search keeps the contacts whose name holds the keyword; closing it shows all again
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Submitting 张 narrows the list; the query is then cleared without submitting, and the
        // close button brings all five back.
        search.setQuery("张", true);
        waitFor(() -> shownNames(list).equals(Arrays.asList("张三", "张三")));
        search.setQuery("", false);
        search.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        waitFor(() -> shownNames(list).size() == 5);

        // 删除重复: of the selected, the second 张三 goes; 李四 repeats nothing and stays
        ((RadioButton) activity.findViewById(R.id.rb_3)).setChecked(true);
        // Rows 0, 2 and 3 of the five-name list are 李四 and both 张三 entries, and the expected
        // result keeps four names.
        delete(activity, list, Arrays.asList("李四", "王五", "张三", "赵六"), 0, 2, 3);
        // 仅删除号码: 李四 leaves the list of contacts with numbers but stays a contact
        ((RadioButton) activity.findViewById(R.id.rb_2)).setChecked(true);
        // Row 0 of the four-name list is 李四; storedNames then shows the contact itself is still
        // stored.
        delete(activity, list, Arrays.asList("王五", "张三", "赵六"), 0);
        assertTrue(storedNames().contains("李四"));
        // 删除联系人: the selected go, the rest stay
        ((RadioButton) activity.findViewById(R.id.rb_1)).setChecked(true);
        // Rows 0 and 1 are 王五 and 张三; afterwards the stored contacts are 李四, now without numbers,
        // and 赵六.
        delete(activity, list, Arrays.asList("赵六"), 0, 1);
        assertEquals(Arrays.asList("李四", "赵六"), storedNames());
    }

    /**
     * Every delete runs the same way: select the rows, tap delete, confirm the dialog, then wait
     * until the list shows exactly left.
     */
    private static void delete(ContactsDeleteActivity activity, RecyclerView list, List<String> left, int... rows) throws Exception {
        clickRows(list, rows);
        activity.findViewById(R.id.mb_delete).performClick();
        confirmLatestDialog();
        waitFor(() -> shownNames(list).equals(left));
    }
}
