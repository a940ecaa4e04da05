/*
 * Exercises the library helpers against Robolectric: call-log queries, merging and deletion
 * through a stub call-log provider; the V2 contact import through a stub contacts provider; the
 * search and contact list adapters; the pasted-text contact parser; the codecs; the date helpers;
 * and the first-visible hook of SimpleFragment. The provider tests register their stub before any
 * resolver call and shut it down at the end. The call-log rows are dated relative to a fixed NOW,
 * so day offsets come out exact.
 */
package test.liruimin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.ScreenText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.entity.ItemEntity;
import stub.calllog.CallLogProviderStub;
import stub.contacts.ContactsProviderStub;
import test.liruimin.utils.adapter.CallSearchAdapter;
import test.liruimin.utils.base.SimpleFragment;
import test.liruimin.utils.calllog.CallLogEntry;
import test.liruimin.utils.calllog.CallLogManager;
import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.contacts.ContactsAddTaskV2;
import test.liruimin.utils.contacts.adapter.ContactsShowAdapter;
import test.liruimin.utils.utils.CodecUtils;
import test.liruimin.utils.utils.ContactParser;
import test.liruimin.utils.utils.DateUtils2;
import test.liruimin.utils.utils.Md5Utils;
import test.liruimin.utils.utils.Sha1Utils;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /**
     * NOW is a fixed clock for the inserted call rows, and DAY is 24 hours in milliseconds.
     */
    private static final long NOW = 1_800_000_000_000L, DAY = 86_400_000L;

    /**
     * Inserts one call row through the content resolver, which the stub registered under
     * CallLog.AUTHORITY serves. It returns the new row id parsed from the returned URI. Every row
     * gets the same 45-second duration.
     */
    private static long call(Context context, String number, String name, long date, int type) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, 45);
        values.put(CallLog.Calls.TYPE, type);
        return ContentUris.parseId(context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values));
    }

    /**
     * Renders each entry as number@daysAgo x mergeCount, with days counted back from NOW by
     * integer division. For example, a call at NOW - 5 * DAY with no merges gives
     * "13800001111@5x0".
     */
    private static List<String> numbersAndDays(List<CallLogEntry> logs) {
        List<String> out = new ArrayList<>();
        for (CallLogEntry log : logs) out.add(log.getNumber() + "@" + (NOW - log.getDate()) / DAY + "x" + log.getMergeCount());
        return out;
    }

    @Test
    public void callLogIsReadByDateTypeNumberAndPageThenMergedAndDeleted() {
        CallLogProviderStub provider = Robolectric.setupContentProvider(CallLogProviderStub.class, CallLog.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        long latest = call(context, "13800001111", "张三", NOW, CallLog.Calls.INCOMING_TYPE);
        call(context, "13800001111", "张三", NOW - DAY, CallLog.Calls.MISSED_TYPE);
        call(context, "13800001111", "张三", NOW - 5 * DAY, CallLog.Calls.INCOMING_TYPE);
        call(context, "13900002222", null, NOW - 10 * DAY, CallLog.Calls.OUTGOING_TYPE);

        // Only the calls at NOW and NOW - DAY fall between NOW - 2 * DAY and NOW.
        assertEquals(2, CallLogManager.getCallLogsInDateRange(context, NOW - 2 * DAY, NOW).size());
        assertEquals(1, CallLogManager.getCallLogsInDateRangeByType(context, 0, NOW, CallLog.Calls.MISSED_TYPE).size());
        assertEquals(2, CallLogManager.countCallLogsByType(context, CallLog.Calls.INCOMING_TYPE));
        // Type 0 is treated as "any type", so all four calls are counted.
        assertEquals(4, CallLogManager.countCallLogsByType(context, 0));
        assertEquals("13900002222", CallLogManager.getCallLogsByNumber(context, "13900002222").get(0).getNumber());
        assertEquals(latest, CallLogManager.getLatestCallLog(context).getCallId());
        // With the arguments 0, 2, 2, the page holds the third and fourth newest calls (5 and 10
        // days old), and their merge counts stay at 0.
        assertEquals(Arrays.asList("13800001111@5x0", "13900002222@10x0"),
                numbersAndDays(CallLogManager.getCallLogPage(context, 0, 2, 2)));
        // 张 matches the three calls cached under 张三, and the call with a null name does not.
        assertEquals(3, CallLogManager.searchCallLogs(context, "张").size());

        List<CallLogEntry> all = CallLogManager.getAllCallLogs(context);
        // mergeRecentDuplicates folds the calls at 0 and 1 day into one entry with count 2 but
        // keeps the 5-day-old call from the same number apart. mergeConsecutiveDuplicates folds
        // all three adjacent calls into count 3.
        assertEquals(Arrays.asList("13800001111@0x2", "13800001111@5x1", "13900002222@10x1"),
                numbersAndDays(CallLogManager.mergeRecentDuplicates(all)));
        assertEquals(Arrays.asList("13800001111@0x3", "13900002222@10x1"),
                numbersAndDays(CallLogManager.mergeConsecutiveDuplicates(all)));
        CallLogEntry sixDaysAgo = new CallLogEntry();
        sixDaysAgo.setNumber("13800001111");
        sixDaysAgo.setDate(NOW - 6 * DAY);
        // A hand-built entry 6 days old is placed after the 5-day-old call and before the 10-day
        // call. The recent merge joins it with the 5-day call, one day apart, giving count 2.
        all.add(3, sixDaysAgo);
        assertEquals(Arrays.asList("13800001111@0x2", "13800001111@5x2", "13900002222@10x1"),
                numbersAndDays(CallLogManager.mergeRecentDuplicates(all)));

        // Deleting the latest row leaves two rows for 13800001111, which the number delete
        // removes, so only the 10-day call remains.
        assertTrue(CallLogManager.deleteCallLogById(context, latest));
        assertEquals(2, CallLogManager.deleteCallLogsByNumber(context, "13800001111"));
        assertEquals(1, CallLogManager.countCallLogsByType(context, 0));
        provider.shutdown();
    }

    @Test
    public void importV2AddsTheContactsWithPrefixAndSuffixAndReportsTheCount() throws Exception {
        ContactsProviderStub provider = Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ContactInfo first = new ContactInfo();
        first.setName("张三");
        first.addPhoneNumber("13812345678");
        first.setCompany("星河公司");
        ContactInfo second = new ContactInfo();
        second.setName("李四");
        second.addPhoneNumber("13987654321");
        second.setGroup("客户");
        int[] reported = new int[1];
        // The lambda stores the count on success and -1 otherwise. A one-element array is used
        // because the lambda cannot assign a local variable.
        new ContactsAddTaskV2(activity, Arrays.asList(first, second), "展会", 0,
                (success, count, seconds) -> reported[0] = success ? count : -1).start();

        // Polls at most 500 times, 10 ms apart, draining the main looper each time so the task's
        // posted UI work runs. It stops once the latest dialog is an AlertDialog, which skips any
        // other kind of dialog shown along the way.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) result.findViewById(android.R.id.message)).getText().toString().contains("成功添加 2 个联系人"));
        // The reported count is checked only after the positive button is clicked and the looper
        // drained.
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, reported[0]);

        List<String> phones = new ArrayList<>();
        try (Cursor cursor = activity.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.NUMBER)) {
            while (cursor.moveToNext()) phones.add(cursor.getString(0) + " " + cursor.getString(1));
        }
        // Each name is the prefix, the name and the company joined by hyphens. A contact without a
        // company keeps the trailing hyphen, and the group does not appear in the name. Sorting by
        // number makes the order fixed.
        assertEquals(Arrays.asList("展会-张三-星河公司 13812345678", "展会-李四- 13987654321"), phones);
        provider.shutdown();
    }

    @Test
    public void searchResultsShowCallLogsContactsAndActionsWithTheKeywordMarked() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        CallSearchAdapter adapter = new CallSearchAdapter(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        CallLogEntry missed = new CallLogEntry();
        missed.setNumber("13800001111");
        missed.setType(CallLog.Calls.MISSED_TYPE);
        missed.setDate(System.currentTimeMillis());
        ContactInfo contact = new ContactInfo();
        contact.setName("张三");
        contact.addPhoneNumber("13812345678");
        // One list mixes all three row kinds the adapter handles: a call-log entry, a contact and
        // an ItemEntity action, searched with the keyword 1380.
        adapter.setSearchItems(Arrays.asList(missed, contact, new ItemEntity(ItemEntity.TYPE_ITEM, "新建联系人", "添加到通讯录")), "1380");

        String shown = ScreenText.text(list);
        // The action row shows its second string before its first.
        assertTrue(shown, shown.contains("13800001111\n") && shown.contains("未接来电") && shown.contains("张三\n13812345678\n")
                && shown.contains("添加到通讯录\n新建联系人"));
        // The first row's title is a Spanned text whose ForegroundColorSpan marks the keyword.
        // Here 1380 starts "13800001111", so the span runs from 0 to 4.
        Spanned number = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText();
        ForegroundColorSpan mark = number.getSpans(0, number.length(), ForegroundColorSpan.class)[0];
        assertEquals(0, number.getSpanStart(mark));
        assertEquals(4, number.getSpanEnd(mark));
    }

    @Test
    public void aRecycledCallRowDropsTheMissedRedTitleAndTheEarlierDuration() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CallSearchAdapter adapter = new CallSearchAdapter(activity);
        CallLogEntry missed = new CallLogEntry();
        missed.setNumber("13800001111");
        missed.setType(CallLog.Calls.MISSED_TYPE);
        CallLogEntry answered = new CallLogEntry();
        answered.setNumber("13900002222");
        answered.setType(CallLog.Calls.INCOMING_TYPE);
        answered.setDuration(45);
        adapter.setSearchItems(Arrays.asList(missed, answered), "");
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The holder is created and bound by hand so that one holder is rebound missed, then
        // answered, then missed, as recycling would do. After the answered call the title must be
        // back in textColorPrimary, and rebinding the missed call, which has no duration set, must
        // hide the duration again.
        BaseViewHolder row = adapter.createViewHolder(list, CallSearchAdapter.TYPE_CALL_LOG);
        TextView title = row.getView(R.id.tv_title), duration = row.getView(R.id.tv_duration);

        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals(ContextCompat.getColor(activity, R.color.textColorPrimary), title.getCurrentTextColor());
        assertEquals(View.VISIBLE, duration.getVisibility());
        adapter.bindViewHolder(row, 0);
        assertEquals(View.GONE, duration.getVisibility());
    }

    @Test
    public void contactListShowsALetterHeaderWhereTheLetterChanges() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<ContactInfo> contacts = new ArrayList<>();
        // 安娜 falls under A, and 白雪 and 包青 both fall under B. So only one B header may appear,
        // before 白雪.
        for (String name : new String[]{"安娜", "白雪", "包青"}) {
            ContactInfo contact = new ContactInfo();
            contact.setName(name);
            contact.addPhoneNumber("13700000000");
            contacts.add(contact);
        }
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new ContactsShowAdapter(contacts));
        activity.setContentView(list);
        assertTrue(ScreenText.text(list), ScreenText.text(list).startsWith("A\n安娜\n13700000000\nB\n白雪\n13700000000\n包青\n"));
        // An adapter built with null and filled later by setList must produce the same headers as
        // one built with the list.
        ContactsShowAdapter filledLater = new ContactsShowAdapter(null);
        filledLater.setList(contacts);
        list.setAdapter(filledLater);
        assertTrue(ScreenText.text(list), ScreenText.text(list).startsWith("A\n安娜\n13700000000\nB\n白雪\n13700000000\n包青\n"));
    }

    @Test
    public void contactParserPairsNamesWithNumbersFromPastedText() {
        // Each item of words_result carries one line of text. A name line followed by a number
        // line forms a pair, a line holding both a name and a number forms a pair, and a lone
        // number gets an empty name.
        List<ContactInfo> contacts = ContactParser.parseContacts("{\"words_result\":[{\"words\":\"王五\"},"
                + "{\"words\":\"13711112222\"},{\"words\":\"赵六 13633334444\"},{\"words\":\"13555556666\"}]}");
        List<String> parsed = new ArrayList<>();
        for (ContactInfo contact : contacts) parsed.add(contact.getName() + ":" + contact.getPhoneNumbers());
        assertEquals(Arrays.asList("王五:[13711112222]", "赵六:[13633334444]", ":[13555556666]"), parsed);
    }

    @Test
    public void codecsGiveTheKnownValues() {
        // The two digests of "abc" differ in case: Md5Utils returns uppercase hex and Sha1Utils
        // returns lowercase.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Utils.md5String("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Sha1Utils.sha1("abc"));
        assertEquals("YWJjZA==", CodecUtils.base64EncodeToString("abcd".getBytes()));
        assertEquals("abcd", new String(CodecUtils.base64DecodeString("YWJjZA==")));
        // Form encoding is used: the space becomes +, & and = are escaped, and 中 becomes its three
        // UTF-8 bytes, each percent-escaped.
        assertEquals("a+b%26c%3D%E4%B8%AD", CodecUtils.urlEncode("a b&c=中"));
        assertEquals("a b&c=中", CodecUtils.urlDecode("a+b%26c%3D%E4%B8%AD"));
        assertEquals("&lt;b&gt;", CodecUtils.escapeHtml("<b>"));
        // The URL-safe output matches the plain output here because "abcd" encodes without + or /,
        // and the padding is kept.
        assertEquals("YWJjZA==", new String(CodecUtils.base64EncodeUrlSafe("abcd")));
    }

    @Test
    public void base64IsSavedToItsFileWhenTheFolderIsNew() throws Exception {
        // saveBase64ToFile chooses the file location itself, so only the decoded content is
        // checked.
        File saved = CodecUtils.saveBase64ToFile("YWJjZA==");
        assertEquals("abcd", new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void dateHelpersTakeTheYearTheCalendarDayAndTheWholeText() {
        // The same day of the year a year ago is neither some thousand hours ago nor, a day earlier, yesterday.
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Goes back one year to the same day of the year, capped at 365 so that a day 366 cannot
        // roll over into the next year. Both this time and the time one day earlier must come back
        // in the full date-and-time form.
        Calendar yearAgo = Calendar.getInstance();
        int day = yearAgo.get(Calendar.DAY_OF_YEAR);
        yearAgo.add(Calendar.YEAR, -1);
        yearAgo.set(Calendar.DAY_OF_YEAR, Math.min(day, 365));
        assertEquals(full.format(yearAgo.getTime()), DateUtils2.formatRelativeTime(yearAgo.getTimeInMillis()));
        yearAgo.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals(full.format(yearAgo.getTime()), DateUtils2.formatRelativeTime(yearAgo.getTimeInMillis()));

        // An eight-digit date is accepted, while trailing letters or a seventh-digit-only string
        // are rejected.
        assertTrue(DateUtils2.isValidDateString("20240131"));
        assertFalse(DateUtils2.isValidDateString("20240131abc"));
        assertFalse(DateUtils2.isValidDateString("2024013"));
        assertEquals("2024-01-31", DateUtils2.formatCompactDate("20240131"));
        // Text that is not in the compact form comes back unchanged.
        assertEquals("2024年1月31日", DateUtils2.formatCompactDate("2024年1月31日"));

        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone where it is 18:xx now: less than half a day is left until tomorrow.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (30 - System.currentTimeMillis() / 3_600_000L % 24) % 24 - 12)));
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            assertEquals(1, DateUtils2.getDaysUntil(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime())));
        } finally {
            // Restores the default zone so that later tests run in the zone they started with.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Counts the onFirstVisible calls, so the test can see when and how often the fragment loads.
     */
    public static class LoadingFragment extends SimpleFragment {
        int loads;

        @Override
        protected void onFirstVisible() {
            loads++;
        }
    }

    @Test
    public void aFragmentHiddenWhileResumedLoadsWhenShown() {
        FragmentManager fragments = Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager();
        LoadingFragment fragment = new LoadingFragment();
        // The fragment is added and hidden in one commit, so it reaches resumed while hidden and
        // must not load yet. Showing it must then load it exactly once.
        fragments.beginTransaction().add(fragment, "tab").hide(fragment).commitNow();
        assertEquals(0, fragment.loads);
        fragments.beginTransaction().show(fragment).commitNow();
        assertEquals(1, fragment.loads);
    }
}
