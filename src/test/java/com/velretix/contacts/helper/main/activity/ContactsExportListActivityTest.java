/*
 * Checks the export history screen against the Room table behind ExportFileRepository. Two records
 * are inserted directly, the screen must list them newest first, and deleting one through its row
 * must remove it from both the list and the table. The repository answers by callback, so each
 * call is bridged to a CompletableFuture and awaited for up to ten seconds.
 */
package com.velretix.contacts.helper.main.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velretix.contacts.helper.AppTestBase;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.main.room.AppDatabase;
import com.velretix.contacts.helper.main.room.ExportFileRecord;
import com.velretix.contacts.helper.main.room.ExportFileRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class ContactsExportListActivityTest extends AppTestBase {

    private static void insert(ExportFileRepository repository, String name, long createTime) throws Exception {
        ExportFileRecord record = new ExportFileRecord();
        record.setFileName(name);
        record.setFilePath("/exports/" + name);
        record.setCreateTime(createTime);
        CompletableFuture<Void> inserted = new CompletableFuture<>();
        repository.insertRecord(record, inserted::complete);
        // Blocks until the insert callback runs, so the screen opened next can already see the
        // record.
        inserted.get(10, TimeUnit.SECONDS);
    }

    private static String title(RecyclerView list, int position) {
        // Zero specs measure the list at no size, and the fixed layout then makes it bind rows, so
        // a view holder exists at the position.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void recordsAreListedNewestFirstAndDeletedAfterConfirming() throws Exception {
        ExportFileRepository repository = new ExportFileRepository(
                AppDatabase.getInstance(RuntimeEnvironment.getApplication()).exportFileRecordDao());
        // far-future times put them first, above any record an earlier test of this run left
        long later = System.currentTimeMillis() + 1_000_000_000L;
        insert(repository, "old.xlsx", later);
        insert(repository, "new.vcf", later + 1000);

        ContactsExportListActivity activity = Robolectric.buildActivity(ContactsExportListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The table may hold other tests' records, so the count is taken as before rather than
        // assumed to be two.
        waitFor(() -> list.getAdapter().getItemCount() >= 2);
        int before = list.getAdapter().getItemCount();
        assertEquals("new.vcf", title(list, 0));
        assertEquals("old.xlsx", title(list, 1));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        confirmLatestDialog();
        // Confirming removes the first row, new.vcf, so old.xlsx moves up to position 0.
        waitFor(() -> list.getAdapter().getItemCount() == before - 1);
        assertEquals("old.xlsx", title(list, 0));

        CompletableFuture<Integer> stored = new CompletableFuture<>();
        // Reads the table back to prove the record left storage, not only the adapter.
        repository.getAllRecordsSortedByCreateTime(records -> stored.complete(records.size()));
        assertEquals(before - 1, (int) stored.get(10, TimeUnit.SECONDS));
    }
}
