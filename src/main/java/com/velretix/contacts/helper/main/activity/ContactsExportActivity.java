/*
 * Lets the user pick contacts from a searchable, letter-indexed list and export the picked ones to
 * a file. loadContacts fills the shared contacts list, which the multi-select adapter shows, but
 * only once read-contacts permission is held. Row taps, the select-all box and each finished load
 * all end in updateExportButton, so the button's count and enabled state follow the selection. The
 * export button runs startExport, which checks login, then storage permission, then the VIP flag,
 * before showExportTypeDialog hands the selection to ContactsExportTask. A successful export opens
 * a result dialog and saves a record through the Room repository.
 */
package com.velretix.contacts.helper.main.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.material.button.MaterialButton;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.velretix.contacts.helper.MyApplication;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.login.LoginActivity;
import com.velretix.contacts.helper.main.adapter.ContactsMultiSelectAdapter;
import com.velretix.contacts.helper.main.room.AppDatabase;
import com.velretix.contacts.helper.main.room.ExportFileRecord;
import com.velretix.contacts.helper.main.room.ExportFileRepository;
import com.velretix.contacts.helper.pay.PayActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.contacts.ContactsExportTask;
import test.liruimin.utils.contacts.ContactsQueryTask;
import test.liruimin.utils.permission.PermissionExplanations;
import test.liruimin.utils.permission.PermissionInterceptor;
import test.liruimin.utils.utils.FileUtils;
import test.liruimin.utils.utils.StringDateUtils;
import test.liruimin.utils.view.CustomView;
import test.liruimin.utils.view.SideGameBar;

public class ContactsExportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The same list instance is handed to the adapter in initViews, so it is cleared and refilled
     * in place and never reassigned; both sides then always see the same entries.
     */
    private List<ContactInfo> contacts = new ArrayList<>();
    private MaterialButton exportButton;
    private CheckBox selectAllCheckBox;
    private ContactsMultiSelectAdapter contactSelectAdapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private TextView gameTextView;
    private SideGameBar sideGameBar;
    private CustomView emptyView;
    /**
     * Current search text, empty for no filter; kept in a field so a permission grant or a reload
     * after closing the search uses the right filter.
     */
    private String keyword = "";


    /**
     * 开始导出联系人。
     * 检查用户的VIP状态、权限，并根据需要请求必要的权限或提示用户登录或升级会员。
     */
    private void startExport() {
        // 检查用户是否已登录
        if (StringDateUtils.isEmpty(MyApplication.getInstance().getToken())) {
            // 如果未登录，跳转到登录界面
            startActivity(new Intent(this, LoginActivity.class));
            // Without a token nothing below runs: neither the permission request nor the export
            // dialog.
            return;
        }

        // 检查是否已授予写入外部存储的权限
        boolean granted = XXPermissions.isGrantedPermission(getApplicationContext(), PermissionLists.getWriteExternalStoragePermission());
        // A missing storage permission sends the request first; its callback calls startExport
        // again, which then passes this check.
        if (granted) {
            // 如果已授予权限，检查用户是否是VIP
            int vip = MyApplication.getInstance().getUser().getIsVip();
            // Only the value 1 counts as a member; any other value leads to the membership dialog
            // instead.
            if (vip == 1) {
                // 是VIP，显示导出类型选择对话框
                showExportTypeDialog();
            } else {
                // 不是VIP，显示提升VIP的对话框
                showVipDialog();
            }
        } else {
            // 如果未授予权限，请求写入外部存储的权限
            requestPermission(PermissionLists.getWriteExternalStoragePermission());
        }
    }

    /**
     * 根据字母查找联系人列表中对应首字母的联系人索引。
     *
     * @param letter 需要查找的联系人首字母。该字符用于匹配联系人的首字母。
     * @return int - 找到的联系人索引。如果没有找到匹配的联系人，则返回-1。
     * <p>
     * 此方法遍历联系人列表，通过比较每个联系人的首字母与传入的字母来查找匹配项。
     * 当找到匹配项时，返回该联系人的索引；如果没有找到匹配项，则返回-1。
     */
    private int findPositionByLetter(String letter) {
        // 遍历联系人列表，寻找与传入字母匹配的联系人
        for (int i = 0; i < contacts.size(); i++) {
            // 比较联系人的首字母与传入字母
            if (contacts.get(i).getFirstLetter().equals(letter)) {
                // 找到匹配项，返回联系人索引
                return i;
            }
        }
        // 没有找到匹配项，返回-1
        return -1;
    }

    /**
     * One callback serves both permissions used here: a read-contacts grant reloads the list with
     * the current keyword, and a storage grant re-enters startExport. Denied permissions trigger
     * nothing in this callback.
     */
    private void requestPermission(IPermission permission) {
        XXPermissions.with(this)
                .permission(permission)
                //设置权限请求拦截器
                .interceptor(new PermissionInterceptor())
                //设置回调监听
                .request(new OnPermissionCallback() {
                    @Override
                    public void onResult(@NonNull List<IPermission> grantedList,
                                         @NonNull List<IPermission> deniedList) {
                        if (grantedList.contains(PermissionLists.getReadContactsPermission())) {
                            loadContacts(keyword);
                        }
                        if (grantedList.contains(PermissionLists.getWriteExternalStoragePermission())) {
                            startExport();
                        }
                    }

                });
    }

    /**
     * The Void parameter makes the signature fit insertRecord's completion callback, so it can be
     * passed as a method reference in saveExportRecord; the argument is ignored.
     */
    private static void showSavedToast(Void unused) {
        ToastUtils.showShort("导出记录已保存");
    }

    // 私有方法：加载联系人
    private void loadContacts(String keyword) {
        // The list is emptied and the adapter refreshed before the query, so old rows vanish and
        // the empty view can show the loading state while the fetch runs.
        if (XXPermissions.isGrantedPermission(this, PermissionLists.getReadContactsPermission())) {
            contacts.clear();
            contactSelectAdapter.updateData(keyword);
            contactSelectAdapter.notifyDataSetChanged();
            emptyView.setViewType(CustomView.ViewType.LOADING);
            ContactsQueryTask contactsQueryTask = new ContactsQueryTask(this);
            // The keyword goes to the query task, so filtering happens in the fetch and not in
            // this activity.
            contactsQueryTask.fetchContacts(keyword, new ContactsQueryTask.ContactsFetchCallback() {
                @Override
                public void onContactsFetched(List<ContactInfo> curContacts) {
                    // Cleared again so the list holds only this result, not anything added since
                    // the first clear.
                    contacts.clear();
                    contacts.addAll(curContacts);
                    // Old selections are dropped because they refer to the previous rows; the
                    // select-all box state is then applied to the new rows.
                    contactSelectAdapter.clearSelections();
                    // An empty result switches to the empty view. Otherwise sorting keeps
                    // same-letter contacts together, which findPositionByLetter and the scroll
                    // listener rely on.
                    if (contacts.size() == 0) {
                        // 空数据
                        emptyView.setViewType(CustomView.ViewType.EMPTY_VIEW);
                    } else {
                        // 有数据
                        Collections.sort(contacts);
                    }
                    contactSelectAdapter.selectAll(selectAllCheckBox.isChecked());
                    contactSelectAdapter.notifyDataSetChanged();
                    updateExportButton();
                }
            });
        } else {
            // Without permission the empty view explains why; a tap on it, handled in initViews,
            // requests the permission.
            emptyView.setPermissionText(
                    PermissionExplanations.getExplanation(
                            this, PermissionLists.getReadContactsPermission().getPermissionName()));
            emptyView.setViewType(CustomView.ViewType.NO_PERMISSION_VIEW);
        }
    }

    // 私有方法：保存导出记录
    private void saveExportRecord(String filePath, String fileName) {
        // createTime is milliseconds since the epoch; the record list screen sorts records by this
        // value.
        ExportFileRecord record = new ExportFileRecord();
        record.setFileName(fileName);
        record.setFilePath(filePath);
        record.setCreateTime(System.currentTimeMillis());
        AppDatabase appDatabase = AppDatabase.getInstance(this);
        ExportFileRepository exportFileRepository = new ExportFileRepository(appDatabase.exportFileRecordDao());
        exportFileRepository.insertRecord(record, ContactsExportActivity::showSavedToast);
    }

    // 显示导出类型选择对话框
    private void showExportTypeDialog() {
        // The VIP flag is read again here because the trial path from the membership dialog also
        // arrives here; it is passed on to the export task.
        int vip = MyApplication.getInstance().getUser().getIsVip();
        new AlertDialog.Builder(this)
                .setTitle("导出为")
                .setItems(getResources().getStringArray(R.array.export_type), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selection is taken when the user picks a type, not when the dialog
                        // opens.
                        List<ContactInfo> list = contactSelectAdapter.getSelectedItems();
                        ContactsExportTask.Type type = null;
                        // The index follows the order of the export_type string array: 0 means
                        // Excel, 1 means Vcf.
                        switch (which) {
                            case 0:
                                type = ContactsExportTask.Type.Excel;
                                break;
                            case 1:
                                type = ContactsExportTask.Type.Vcf;
                                break;
                        }
                         // The task object is not stored; its listener is the only way the result
                         // comes back to this activity.
                         new ContactsExportTask(
                                ContactsExportActivity.this,
                                "联系人导出",
                                list,
                                 vip,
                                type,
                                new ContactsExportTask.OnContactsExportListener() {
                                    @Override
                                    public void onContactsExport(String result, String name) {
                                        // A non-empty result is the file path, used both for the
                                        // dialog and as the saved record's path; an empty one
                                        // counts as a failed export.
                                        if (!StringDateUtils.isEmpty(result)) {
                                            showExportSuccessDialog(result);
                                            saveExportRecord(result, name);
                                        } else {
                                            ToastUtils.showLong("导出失败啦 请联系客服");
                                        }
                                    }
                                });
                    }
                })
                .create()
                .show();
    }

    // 显示导出成功对话框
    private void showExportSuccessDialog(String result) {
        // Not cancelable, so the user must pick close, share or the record list to leave the
        // dialog.
        new AlertDialog.Builder(this)
                .setTitle("导出成功")
                .setMessage("文件路径：" + result)
                .setCancelable(false)
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("分享", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileUtils.shareFile(ContactsExportActivity.this, result, "com.velretix.contacts.helper");
                    }

                })
                .setNeutralButton("导出记录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity finishes after opening the record list, so Back from that
                        // list does not return to this screen.
                        startActivity(new Intent(ContactsExportActivity.this, ContactsExportListActivity.class));
                        finish();
                    }
                })
                .create()
                .show();
    }

    // 显示VIP提升对话框
    private void showVipDialog() {
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("尊敬的用户，此功能需开通会员才能使用，开通后可方便管理自己的通讯录，帮助您节省大量的时间。")
                .setNegativeButton("试用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The trial button opens the same type dialog, which passes the non-VIP
                        // flag on to ContactsExportTask.
                        showExportTypeDialog();
                    }
                })
                .setPositiveButton("了解会员特权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(getApplicationContext(), PayActivity.class));
                    }
                })
                .create()
                .show();
    }

    // 更新导出按钮文本和状态
    private void updateExportButton() {
        // For example, 3 selected rows give the text 一键导出（3人） and an enabled button; 0 disables
        // it, so startExport cannot be reached with nothing selected.
        int selectedItemCount = contactSelectAdapter.getSelectedItemCount();
        exportButton.setText("一键导出（" + selectedItemCount + "人）");
        if (selectedItemCount == 0) {
            exportButton.setEnabled(false);
        } else {
            exportButton.setEnabled(true);
        }
    }

    @Override
    public void initViews() {
        // The empty view is built before the adapter because it is attached to the adapter below
        // and its state is changed by loadContacts.
        emptyView = new CustomView(this);
        emptyView.setCustomViewClickListener(new CustomView.OnCustomViewClickListener() {
            @Override
            public void onViewTypeClick(CustomView.ViewType viewType) {
                // Every view type on the empty view leads here, so any tap on it requests
                // read-contacts permission.
                requestPermission(PermissionLists.getReadContactsPermission());
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        contactSelectAdapter = new ContactsMultiSelectAdapter(R.layout.item_contacts_multi_select, contacts);
        contactSelectAdapter.setEmptyView(emptyView);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_light)));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(contactSelectAdapter);
        // 设置列表项的点击事件
        contactSelectAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                // The selection changes first, so the button reads the new count.
                contactSelectAdapter.toggleSelection(position);
                updateExportButton();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tracks the topmost visible row so the side bar highlights that contact's first
                // letter while scrolling.
                int topPosition = layoutManager.findFirstVisibleItemPosition();
                // Skips positions at or past the end of contacts.
                if (topPosition < contacts.size()) {
                    ContactInfo info = contacts.get(topPosition);
                    String firstLetter = info.getFirstLetter();
                    sideGameBar.setSelect(firstLetter);
                    sideGameBar.invalidate();
                }
            }
        });
        gameTextView = findViewById(R.id.tv_game);
        sideGameBar = findViewById(R.id.sc_game);
        sideGameBar.setTextView(gameTextView);
        sideGameBar.setOnChangeLis(new SideGameBar.OnLetterChangeListener() {
            @Override
            public void onLetterChanged(String letter) {
                // A letter with no contacts returns -1 and leaves the list where it is; otherwise
                // the list jumps to the first contact under that letter.
                int position = findPositionByLetter(letter);
                if (position != -1) {
                    recyclerView.scrollToPosition(position);
                }
            }

            @Override
            public void onTouchingChanged(boolean isTouching) {

            }
        });
        exportButton = findViewById(R.id.mb_export);
        exportButton.setOnClickListener(this);
        selectAllCheckBox = findViewById(R.id.cb);
        selectAllCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Checking or unchecking the box selects or clears every row, and
                        // loadContacts applies the same state to newly loaded rows.
                        contactSelectAdapter.selectAll(isChecked);
                        updateExportButton();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mb_export) {
            // 导出数据
            startExport();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_export);
        setActionBarTitle("通讯录", true);
        // initViews must run before loadContacts, which uses the adapter and the empty view that
        // initViews creates.
        initViews();
        // 加载联系人
        loadContacts(keyword);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        //动作视图 -->搜索框
        // 获取搜索项的动作视图
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // 获取搜索框的文本输入控件
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        // 设置搜索框的提示文本
        searchAutoComplete.setHint("请输入姓名前缀或关键词");

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search resets the keyword and reloads the full, unfiltered list.
                keyword = "";
                loadContacts(keyword);
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only a submitted query triggers a reload; the text-change handler below reloads
                // nothing while the user types.
                keyword = query;
                loadContacts(keyword);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Returning true makes the inflated search menu show.
        return true;
    }


}
