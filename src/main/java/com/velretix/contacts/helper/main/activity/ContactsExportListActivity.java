/*
 * Shows the saved export records from the Room database and lets the user share or delete each
 * one. initViews creates the repository and asks for all records sorted by creation time. Each
 * repository callback moves to the UI thread with runOnUiThread before touching the shared records
 * list and the adapter. A delete goes from a confirmation dialog to the repository, and the row is
 * removed only when the repository reports that the delete is done.
 */
package com.velretix.contacts.helper.main.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.main.adapter.ExportFileAdapter;
import com.velretix.contacts.helper.main.room.AppDatabase;
import com.velretix.contacts.helper.main.room.ExportFileRecord;
import com.velretix.contacts.helper.main.room.ExportFileRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.utils.FileUtils;
import test.liruimin.utils.view.CustomView;

public class ContactsExportListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ExportFileAdapter exportRecordAdapter;
    private CustomView emptyView;
    private ExportFileRepository repository;
    /**
     * Shared with the adapter, so it is changed in place and followed by an adapter notify call.
     */
    private List<ExportFileRecord> records = new ArrayList<>();

    private void onRecordsLoaded(List<ExportFileRecord> exportFileRecords) {
        runOnUiThread(() -> updateRecords(exportFileRecords));
    }

    private void updateRecords(List<ExportFileRecord> exportFileRecords) {
        // The whole list is replaced and fully redrawn, since the result may differ anywhere.
        records.clear();
        records.addAll(exportFileRecords);
        exportRecordAdapter.notifyDataSetChanged();
    }


    /**
     * The position is the one tapped; deleteRecord turns it into a record before the asynchronous
     * delete starts.
     */
    private void confirmDelete(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确定要删除吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteRecord(position);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void deleteRecord(int position) {
        ExportFileRecord record = records.get(position);
        // The in-memory entry is removed only after the repository reports that the delete
        // finished, at the position the record has by then.
        repository.deleteRecord(record, unused -> onRecordDeleted(record, unused));
    }

    private void onRecordDeleted(ExportFileRecord record, Void unused) {
        // indexOf finds where the record is at completion time and gives -1 if it is no longer in
        // the list, which removeRecord ignores.
        runOnUiThread(() -> removeRecord(records.indexOf(record)));
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        exportRecordAdapter = new ExportFileAdapter(R.layout.item_export_file, records);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_light)));
        recyclerView.addItemDecoration(itemDecoration);
        // Shown by the adapter whenever records is empty, including before the first load returns.
        emptyView = new CustomView(this,"空空如也");
        exportRecordAdapter.setEmptyView(emptyView);
        recyclerView.setAdapter(exportRecordAdapter);
        exportRecordAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                int id = view.getId();
                // The delete and share icons are told apart by view id; delete goes through a
                // confirmation, share acts at once.
                if (id == R.id.iv_delete) {
                    confirmDelete(position);
                }
                if (id == R.id.iv_share) {
                    ExportFileRecord record = records.get(position);
                    String filePath = record.getFilePath();
                    // Shares the path stored in the record, which saveExportRecord set from the
                    // export result.
                    FileUtils.shareFile(ContactsExportListActivity.this,filePath,"com.velretix.contacts.helper");
                }
            }
        });
    }

    private void removeRecord(int position) {
        // A record already removed by an earlier delete of the same row is not there any more.
        if (position < 0) {
            return;
        }
        showToast("记录已经删除");
        // The same index is used for the list and for notifyItemRemoved, so the adapter drops only
        // that row.
        records.remove(position);
        exportRecordAdapter.notifyItemRemoved(position);
    }

    @Override
    public void initViews() {
        AppDatabase db = AppDatabase.getInstance(this);
        repository = new ExportFileRepository(db.exportFileRecordDao());
        // Records arrive sorted by createTime, which ContactsExportActivity sets to the time each
        // export was saved.
        repository.getAllRecordsSortedByCreateTime(this::onRecordsLoaded);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_list);
        setActionBarTitle("导出记录", true);
        initViews();
        initRecyclerView();
    }

}
