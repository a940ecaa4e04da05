package test.liruimin.utils.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.ContactsContract;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ContentProviderController;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stub.contacts.ContactsProviderStub;
import test.liruimin.utils.bean.GroupInfo;
import test.liruimin.utils.contacts.utils.ContactAddUtils;

@RunWith(RobolectricTestRunner.class)
public class ContactsTasksTest {
    private ContentProviderController<ContactsProviderStub> provider;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        provider = Robolectric.buildContentProvider(ContactsProviderStub.class).create(ContactsContract.AUTHORITY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        provider.shutdown();
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static ContactInfo contact(String name, String... numbers) {
        ContactInfo contact = new ContactInfo();
        contact.setName(name);
        contact.setPhoneNumbers(new ArrayList<>(Arrays.asList(numbers)));
        return contact;
    }

    private List<ContactInfo> fetch(String keyword) throws InterruptedException {
        AtomicReference<List<ContactInfo>> result = new AtomicReference<>();
        new ContactsQueryTask(activity).fetchContacts(keyword, result::set);
        waitUntil(() -> result.get() != null);
        return result.get();
    }

    private <T> T await(java.util.function.Consumer<ContactsGroupsTask.Callback<T>> call) throws InterruptedException {
        AtomicReference<T> result = new AtomicReference<>();
        call.accept(result::set);
        waitUntil(() -> result.get() != null);
        return result.get();
    }

    private static List<String> names(List<ContactInfo> contacts) {
        List<String> names = new ArrayList<>();
        for (ContactInfo c : contacts) {
            names.add(c.getName());
        }
        names.sort(null);
        return names;
    }

    @Test
    public void groupsCreateRenameMembersAndDeleteKeepsContacts() throws Exception {
        ContactAddUtils.BatchAddContact2(Arrays.asList(contact("张三", "13800000001"), contact("李四", "13800000002"),
                contact("王五", "13800000003")), activity, "", -1);
        ContactsGroupsTask task = new ContactsGroupsTask(activity);
        long id = this.<Long>await(cb -> task.createGroup("同事", cb));
        assertTrue(id > 0);
        assertTrue(this.<Boolean>await(cb -> task.renameGroup(id, "客户", cb)));

        List<ContactInfo> all = fetch("");
        List<ContactInfo> two = new ArrayList<>();
        for (ContactInfo c : all) {
            if (!c.getName().equals("王五")) two.add(c);
        }
        assertEquals(2, (int) this.<Integer>await(cb -> task.addContactsToGroup(id, two, cb)));
        List<GroupInfo> groups = this.<List<GroupInfo>>await(task::fetchGroups);
        assertEquals(1, groups.size());
        assertEquals("客户", groups.get(0).getName());
        assertEquals(2, groups.get(0).getContactsCount());
        List<ContactInfo> members = this.<List<ContactInfo>>await(cb -> task.fetchContactsByGroupId(id, cb));
        assertEquals(Arrays.asList("张三", "李四"), names(members));
        assertEquals("客户", members.get(0).getGroup());
        AtomicReference<List<ContactInfo>> ungrouped = new AtomicReference<>();
        new ContactsQueryTask(activity).getUngroupedContacts("", ungrouped::set);
        waitUntil(() -> ungrouped.get() != null);
        assertEquals(Arrays.asList("王五"), names(ungrouped.get()));

        List<ContactInfo> zhang = new ArrayList<>();
        for (ContactInfo c : members) {
            if (c.getName().equals("张三")) zhang.add(c);
        }
        assertTrue(this.<Boolean>await(cb -> task.removeContactsFromGroup(id, zhang, cb)));
        assertEquals(Arrays.asList("李四"), names(this.<List<ContactInfo>>await(cb -> task.fetchContactsByGroupId(id, cb))));

        assertTrue(this.<Boolean>await(cb -> task.deleteGroup(id, cb)));
        assertTrue(this.<List<GroupInfo>>await(task::fetchGroups).isEmpty());
        assertEquals(3, fetch("").size());
    }

    private void delete(int mode, String... names) throws InterruptedException {
        List<ContactInfo> selected = new ArrayList<>();
        for (ContactInfo c : fetch("")) {
            if (Arrays.asList(names).contains(c.getName())) selected.add(c);
        }
        AtomicReference<Boolean> done = new AtomicReference<>();
        new ContactsDeleteTask(activity, selected, mode, done::set);
        waitUntil(() -> done.get() != null);
        assertTrue(done.get());
    }

    @Test
    public void deleteModesRemoveContactsNumbersOrRepeats() throws Exception {
        ContactAddUtils.BatchAddContact2(Arrays.asList(contact("张三", "13800000001"), contact("张三", "13800000001"),
                contact("李四", "13800000002"), contact("王五", "13800000003"), contact("赵六", "13800000004")), activity, "", -1);
        // 删除重复：两个张三删掉后一个，李四不重复
        delete(2, "张三", "李四");
        assertEquals(Arrays.asList("张三", "李四", "王五", "赵六"), names(fetch("")));
        // 仅删除号码：李四不再出现在有号码的联系人中，但联系人本身还在
        delete(1, "李四");
        assertEquals(Arrays.asList("张三", "王五", "赵六"), names(fetch("")));
        assertEquals(1, activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[]{"李四"}, null).getCount());
        // 删除联系人：选中的删除，其余保留
        delete(0, "张三", "王五");
        assertEquals(Arrays.asList("赵六"), names(fetch("")));
    }

    private String export(int isVip, ContactsExportTask.Type type) throws Exception {
        AtomicReference<String> path = new AtomicReference<>();
        new ContactsExportTask(activity, "联系人导出", fetch(""), isVip, type, (result, name) -> path.set(result));
        waitUntil(() -> path.get() != null);
        return path.get();
    }

    @Test
    public void exportWritesExcelAndVcfAndStopsAtTwoForNonMembers() throws Exception {
        ContactInfo zhang = contact("张三", "13800000001", "13900000001");
        zhang.setCompany("甲公司");
        ContactAddUtils.BatchAddContact2(Arrays.asList(zhang, contact("李四", "13800000002"), contact("王五", "13800000003")),
                activity, "", -1);
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(export(1, ContactsExportTask.Type.Excel)))) {
            Sheet sheet = workbook.getSheetAt(0);
            assertEquals(3, sheet.getLastRowNum());
            List<String> rows = new ArrayList<>();
            for (int i = 1; i <= 3; i++) {
                rows.add(sheet.getRow(i).getCell(0).getStringCellValue() + "," + sheet.getRow(i).getCell(1).getStringCellValue());
            }
            assertTrue(rows.contains("张三,13800000001;13900000001"));
            assertTrue(rows.contains("李四,13800000002"));
        }
        String vcf = new String(Files.readAllBytes(Paths.get(export(1, ContactsExportTask.Type.Vcf))), StandardCharsets.UTF_8);
        assertEquals(3, vcf.split("BEGIN:VCARD").length - 1);
        assertTrue(vcf.contains("FN:张三\r\nN:张三;;;;\r\nTEL;TYPE=CELL:13800000001\r\nTEL;TYPE=CELL:13900000001\r\nORG:甲公司\r\n"));

        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(export(0, ContactsExportTask.Type.Excel)))) {
            assertEquals(2, workbook.getSheetAt(0).getLastRowNum());
        }
    }
}
