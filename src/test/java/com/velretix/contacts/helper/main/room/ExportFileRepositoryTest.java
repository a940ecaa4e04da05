package com.velretix.contacts.helper.main.room;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExportFileRepositoryTest {

    private static ExportFileRecord record(String name, long createTime) {
        ExportFileRecord record = new ExportFileRecord();
        record.setFileName(name);
        record.setFilePath("/exports/" + name);
        record.setCreateTime(createTime);
        return record;
    }

    private static <T> T await(CompletableFuture<T> future) throws Exception {
        return future.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void recordsComeBackNewestFirstAndDeleteById() throws Exception {
        ExportFileRepository repository = new ExportFileRepository(
                AppDatabase.getInstance(RuntimeEnvironment.getApplication()).exportFileRecordDao());

        CompletableFuture<Void> inserted = new CompletableFuture<>();
        repository.insertRecord(record("old.xlsx", 1000L), r -> { });
        repository.insertRecord(record("new.vcf", 2000L), inserted::complete);
        await(inserted);

        CompletableFuture<List<ExportFileRecord>> all = new CompletableFuture<>();
        repository.getAllRecordsSortedByCreateTime(all::complete);
        List<ExportFileRecord> records = await(all);
        assertEquals(2, records.size());
        assertEquals("new.vcf", records.get(0).getFileName());
        assertEquals("old.xlsx", records.get(1).getFileName());

        ExportFileRecord byId = new ExportFileRecord();
        byId.setId(records.get(0).getId());
        CompletableFuture<Void> deleted = new CompletableFuture<>();
        repository.deleteRecord(byId, deleted::complete);
        await(deleted);

        CompletableFuture<List<ExportFileRecord>> left = new CompletableFuture<>();
        repository.getAllRecordsSortedByCreateTime(left::complete);
        List<ExportFileRecord> rest = await(left);
        assertEquals(1, rest.size());
        assertEquals("old.xlsx", rest.get(0).getFileName());
    }
}
