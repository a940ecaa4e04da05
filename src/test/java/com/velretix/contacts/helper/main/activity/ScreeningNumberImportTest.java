/*
 * Checks how ScreeningNumberActivity reads contacts from files and photos and then saves them. The
 * inputs are spreadsheets built with Apache POI, a GBK text file, a text file misnamed .xls and a
 * rendered PNG. Files are written to the app's files folder and opened with an ACTION_VIEW file
 * Uri, as another app would hand them over. openFile waits for the parsed row, and importFile
 * walks through the naming dialogs and the save confirmation. Other tests cover the screens that
 * pick the file, and a provider that throws on applyBatch covers the failure dialog.
 */
package com.velretix.contacts.helper.main.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.ScreenText;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stub.contacts.ContactsProviderStub;
import test.liruimin.utils.activity.WebViewActivity;
import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.excel.BottomSheetParseException;

public class ScreeningNumberImportTest extends ContactsScreenTestBase {

    /**
     * Builds one sheet named 联系人 with a header row and exactly one contact row. The same builder
     * serves .xlsx through XSSFWorkbook and .xls through HSSFWorkbook. The row argument needs at
     * least three values, because the loop reads three columns from every row.
     */
    private static File excel(Workbook workbook, String fileName, String... row) throws Exception {
        Sheet sheet = workbook.createSheet("联系人");
        String[][] rows = {{"姓名", "电话", "公司"}, row};
        for (int i = 0; i < rows.length; i++) {
            Row cells = sheet.createRow(i);
            for (int j = 0; j < 3; j++) cells.createCell(j).setCellValue(rows[i][j]);
        }
        // FileOutputStream overwrites any file of the same name in the files folder.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        }
        return file;
    }

    @Test
    public void aFilePickedOnTheFormatScreenOpensTheImport() {
        FileFormatActivity activity = Robolectric.buildActivity(FileFormatActivity.class).setup().get();
        activity.findViewById(R.id.mb_select).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals(3, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES).length);

        Uri picked = Uri.parse("content://com.example.files/contacts.xlsx");
        // The picked content Uri is passed on unchanged as the data of the started
        // ScreeningNumberActivity intent; nothing here opens it.
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreeningNumberActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(picked, open.getData());
    }

    @Test
    public void theWeChatImportScreenOpensWeChatOrSaysItIsMissingAndShowsTheExample() {
        FileForWechatActivity activity = Robolectric.buildActivity(FileForWechatActivity.class).setup().get();
        activity.findViewById(R.id.mb_select).performClick();
        // No WeChat package is installed in this test, so the select button only shows a toast.
        assertEquals("未安装微信", latestToast());
        shadowOf(activity).clickMenuItem(R.id.action_name);
        assertEquals(BigImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the file as another app hands it over and waits for the parsed row. */
    private static ScreeningNumberActivity openFile(File file, String parsedName) throws Exception {
        ScreeningNumberActivity activity = Robolectric.buildActivity(ScreeningNumberActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // This passes only when the list holds exactly the one parsed name, so the header row must
        // not be read as a contact.
        waitFor(() -> shownNames(list).equals(Arrays.asList(parsedName)));
        return activity;
    }

    /** Opens the file, checks the parsed row and imports it. */
    private static void importFile(File file, String parsedName, boolean setNameParts) throws Exception {
        ScreeningNumberActivity activity = openFile(file, parsedName);
        if (setNameParts) {
            // mb_left asks for a text, which is entered as 客户. Then the action_right menu opens a
            // list whose first item is chosen. The stored names in the member test, such as
            // 客户-张三-甲公司, show the entered text becoming a prefix and the company column becoming a
            // suffix.
            activity.findViewById(R.id.mb_left).performClick();
            ((EditText) dialog().findViewById(R.id.et)).setText("客户");
            confirmLatestDialog();
            shadowOf(activity).clickMenuItem(R.id.action_right);
            chooseItem(0);
            confirmLatestDialog();
        }
        activity.findViewById(R.id.mb_save).performClick();
        // The save confirmation appears asynchronously, so the test waits until the latest dialog
        // is an AlertDialog before confirming it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        confirmLatestDialog();
        // The screen finishing marks the end of the save.
        waitFor(activity::isFinishing);
    }

    @Test
    public void memberImportsXlsxXlsAndTxtWithPrefixAndSuffix() throws Exception {
        logInAsMember("13800000031");
        grantContacts();
        importFile(excel(new XSSFWorkbook(), "a.xlsx", "张三", "13800000001", "甲公司"), "张三", true);
        importFile(excel(new HSSFWorkbook(), "b.xls", "李四", "13800000002", "乙公司"), "李四", false);
        File txt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "c.txt");
        // The input uses GBK bytes, a fullwidth comma between the two numbers, and a second line
        // with no digits; the parsed list must still hold only 王五.
        Files.write(txt.toPath(), "王五 13800000003，13900000003\n没有号码的一行\n".getBytes(Charset.forName("GBK")));
        importFile(txt, "王五", false);
        // Only the first import set the name parts, yet all three stored names carry 客户 and the
        // company, so the chosen prefix and suffix persist between imports. The text file has no
        // company, which leaves 客户-王五- with an empty suffix.
        assertEquals(Arrays.asList("客户-张三-甲公司", "客户-李四-乙公司", "客户-王五-"), storedNames());
    }

    @Test
    public void aContactBelowBlankRowsIsStillRead() throws Exception {
        Workbook book = new XSSFWorkbook();
        File file = excel(book, "e.xlsx", "周七", "13800000005", "丁公司");
        // shiftRows moves the data row from index 1 to index 3, leaving rows 1 and 2 blank between
        // the header and the contact; the workbook is then written again over the same file.
        book.getSheetAt(0).shiftRows(1, 1, 2);
        try (FileOutputStream out = new FileOutputStream(file)) {
            book.write(out);
        }
        openFile(file, "周七");
    }

    @Test
    public void aTextFileNamedXlsAsksForAnXlsxCopyAndTheSheetKeepsItAcrossRotation() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "f.xls");
        Files.write(file.toPath(), "姓名,电话\n周七,13800000005\n".getBytes(Charset.forName("UTF-8")));
        ActivityController<ScreeningNumberActivity> screen = Robolectric.buildActivity(ScreeningNumberActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup();
        // The error sheet is a fragment added after parsing fails asynchronously, so the loop
        // starts only once a fragment exists.
        waitFor(() -> !screen.get().getSupportFragmentManager().getFragments().isEmpty());
        for (int turn = 0; turn < 2; turn++) {
            // The second pass recreates the activity and checks that the restored sheet keeps its
            // text and its working rows.
            if (turn == 1) screen.recreate();
            View sheet = viewOf(screen.get(), BottomSheetParseException.class);
            // The reason appears on the second line of the sheet's text, after its title line.
            assertEquals("文件格式有误，请使用电脑将文件另存为 xlsx 格式", ScreenText.text(sheet).split("\n")[1]);
            ((RecyclerView) sheet.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // start caused by its own click.
            assertEquals(WebViewActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** A contacts provider that refuses every batch. */
    public static class RefusingContactsProvider extends ContactsProviderStub {
        @Override
        public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
            // Every batch fails with OperationApplicationException, so a save through this
            // provider never writes a row.
            throw new OperationApplicationException("refused");
        }
    }

    @Test
    public void aRefusedBatchEndsTheImportInItsFailureDialog() throws Exception {
        logInAsMember("13800000032");
        grantContacts();
        // Registers the refusing provider under the contacts authority for the rest of this test,
        // in place of the provider that answered before.
        Robolectric.setupContentProvider(RefusingContactsProvider.class, ContactsContract.AUTHORITY);
        ScreeningNumberActivity activity = openFile(excel(new XSSFWorkbook(), "d.xlsx", "赵六", "13800000004", "丙公司"), "赵六");
        activity.findViewById(R.id.mb_save).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The refused save ends in this dialog message instead of the screen finishing.
        assertEquals("同步失败！请联系软件客服", message.getText().toString());
    }

    private static List<String> readFromPhoto(String image, int mode) throws Exception {
        // The imagePaths list extra starts the screen on photos instead of a file, and the screen
        // first asks for a mode, which chooseItem answers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreeningNumberActivity.class)
                .putStringArrayListExtra("imagePaths", new ArrayList<>(Arrays.asList(image)));
        ScreeningNumberActivity activity = Robolectric.buildActivity(ScreeningNumberActivity.class, intent).setup().get();
        // Clearing the toasts first makes the loop below wait for this run's toast and not one
        // left from an earlier run.
        ShadowToast.reset();
        chooseItem(mode);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // the OCR stand-in runs tesseract, which can take longer than waitFor's five seconds; a toast ends each run
        for (int i = 0; i < 3000 && ShadowToast.getLatestToast() == null; i++) {
            // 3000 passes of at least 10 ms each allow at least 30 seconds, and idling on every
            // pass lets the posted results reach the adapter.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> rows = new ArrayList<>();
        for (ContactInfo contact : ((BaseQuickAdapter<ContactInfo, ?>) list.getAdapter()).getData()) {
            // Each row is the name, a space and the number list's toString, trimmed; with an empty
            // name a row reads "[13812345678]".
            rows.add((contact.getName() + " " + contact.getPhoneNumbers()).trim());
        }
        return rows;
    }

    @Test
    public void photoNumbersAreListedInBothModes() throws Exception {
        // A 760 by 240 white canvas gets two black lines of text at baselines 90 and 190, one name
        // and number per line.
        BufferedImage image = new BufferedImage(760, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 760, 240);
        g.setColor(Color.BLACK);
        // The font is requested by name; if it is not present, AWT substitutes another font, which
        // may not draw the Chinese names.
        g.setFont(new Font("WenQuanYi Micro Hei", Font.PLAIN, 48));
        g.drawString("张三 13812345678", 30, 90);
        g.drawString("李四 13987654321", 30, 190);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        ImageIO.write(image, "png", file);
        // Mode 0 lists only the numbers, and mode 1 pairs each number with the name read on the
        // same line.
        assertEquals(Arrays.asList("[13812345678]", "[13987654321]"), readFromPhoto(file.getPath(), 0));
        assertEquals(Arrays.asList("张三 [13812345678]", "李四 [13987654321]"), readFromPhoto(file.getPath(), 1));
    }
}
