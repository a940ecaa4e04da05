/*
 * Shows the members of one contact group, whose id and name come from the launching intent, as a
 * sorted multi-select list with an alphabet side bar. loadContacts checks read-contacts
 * permission, clears the shared list and asks the groups task to fetch the members;
 * onContactsLoaded then refills, sorts and retitles. Selected contacts can be texted through an
 * SMS composer, removed from the group after a confirmation, or exported to Excel or VCF. Removal
 * and export first check their permission, and export also needs a login token and VIP status. A
 * successful export is recorded in the Room database, and the list reloads after contacts are
 * added or removed.
 */
package com.velretix.contacts.helper.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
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
import test.liruimin.utils.contacts.ContactsGroupsTask;
import test.liruimin.utils.permission.PermissionExplanations;
import test.liruimin.utils.permission.PermissionInterceptor;
import test.liruimin.utils.utils.FileUtils;
import test.liruimin.utils.utils.StringDateUtils;
import test.liruimin.utils.view.CustomView;
import test.liruimin.utils.view.SideGameBar;

public class ContactsByGroupActivity extends BaseActivity {

    private SideGameBar sideBar;
    private TextView sideLetterView;
    private RecyclerView recyclerView;
    private ContactsMultiSelectAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list for the rows, handed to the adapter. Reloads clear and refill this same list in
     * place rather than reassigning the field, then notify the adapter.
     */
    private List<ContactInfo> contacts = new ArrayList<>();
    private MaterialButton deleteButton, addButton,exportButton;
    private ExtendedFloatingActionButton smsButton;
    private CheckBox selectAllBox;
    private CustomView customView;
    /**
     * Created in initViews, so loadContacts must not run before initViews; onCreate keeps that
     * order.
     */
    private ContactsGroupsTask groupsTask;
    /**
     * Defaults to 0 when the launching intent has no "id" extra.
     */
    private long groupId;
    private String groupName;
    /**
     * Tags the add-contacts screen so onActivityResult can tell its answer apart from other
     * results.
     */
    private int addContactRequestCode = 2024;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when this request code comes back with RESULT_OK, so cancelling the picker
        // keeps the current list and selection.
        if (requestCode == addContactRequestCode && resultCode == RESULT_OK) {
            loadContacts();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_by_group);
        groupId = getIntent().getLongExtra("id", 0);
        groupName = getIntent().getStringExtra("name");
        // At first the title is only the group name; onContactsLoaded later appends the member
        // count.
        setActionBarTitle(groupName, true);
        initViews();
        // Must follow initViews, because loading uses the adapter, empty view and groups task
        // created there.
        loadContacts();
    }

    /**
     * Linear scan for the first contact whose first letter matches. Contacts are sorted after
     * loading, so this is the top of that letter's block. Example: with letters A, A, B, D, "B"
     * gives 1 and "C" gives -1.
     */
    private int findPositionByLetter(String letter) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getFirstLetter().equals(letter)) {
                return i; // 返回首次匹配的位置索引
            }
        }
        return -1; // 未找到返回-1
    }

    @Override
    public void initViews() {
        groupsTask = new ContactsGroupsTask(this);
        // Serves as the adapter's empty view and switches between loading, empty and no-permission
        // states. A tap in any state re-requests read-contacts permission.
        customView = new CustomView(this,"本群组空空如也");
        customView.setCustomViewClickListener(new CustomView.OnCustomViewClickListener() {
            @Override
            public void onViewTypeClick(CustomView.ViewType viewType) {
                // 如果权限被拒绝，则再请求一次权限
                requestPermission(PermissionLists.getReadContactsPermission());
            }
        });
        sideBar = findViewById(R.id.sc_game);
        sideLetterView = findViewById(R.id.tv_game);
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ContactsMultiSelectAdapter(R.layout.item_contacts_multi_select, contacts);
        adapter.setEmptyView(customView);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // requireNonNull makes a missing divider drawable fail here instead of passing null on to
        // the decoration.
        divider.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_light)));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);
        // 设置条目点击事件
        adapter.setOnItemClickListener(new OnItemClickListener() {
            // A tap toggles the row's selection rather than opening the contact. The outer field
            // is named explicitly because the callback parameter shadows it.
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // 点击时切换选中状态
                ContactsByGroupActivity.this.adapter.toggleSelection(position);
            }
        });

        // Keeps the side bar's highlighted letter in step with the topmost visible row while
        // scrolling; invalidate makes the bar redraw with the new selection.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 获取当前可视区域顶部的item索引
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // 确保索引在有效范围内
                if (firstVisibleItemPosition < contacts.size()) {
                    String currentLetter = contacts.get(firstVisibleItemPosition).getFirstLetter();
                    sideBar.setSelect(currentLetter);
                    sideBar.invalidate();
                }
            }
        });

        // The side bar writes the letter being touched into this text view.
        sideBar.setTextView(sideLetterView);
        sideBar.setOnChangeLis(new SideGameBar.OnLetterChangeListener() {
            @Override
            public void onLetterChanged(String letter) {
                int position = findPositionByLetter(letter);
                // -1 means no contact starts with that letter, so the list does not move.
                if (position != -1) { // 找到有效位置
                    recyclerView.scrollToPosition(position);
                }
            }

            @Override
            public void onTouchingChanged(boolean isTouching) {
            }
        });
        smsButton = findViewById(R.id.fab_sms);
        exportButton = findViewById(R.id.mb_export);
        addButton = findViewById(R.id.mb_add);
        deleteButton = findViewById(R.id.mb_delete);
        // All four buttons share the activity's onClick, which dispatches on the view id.
        deleteButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        selectAllBox = findViewById(R.id.cb);
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Selects or clears every row. onContactsLoaded reapplies this box's state after
                // each reload.
                adapter.selectAll(isChecked);
            }
        });
    }

    public void sendSms() {
        // 分号分隔的多个电话号码
        StringBuilder recipientPhoneNumbers = new StringBuilder();
        // Joins the first phone number of each selected contact, each followed by a semicolon.
        // Example: numbers 123 and 456 give the URI smsto:123;456; with the trailing separator
        // kept.
        for (ContactInfo contact : adapter.getSelectedItems()) {
            String phoneNumber = contact.getPhoneNumbers().get(0);
            recipientPhoneNumbers.append(phoneNumber).append(";");
        }

        // Left empty so the user writes the text in the SMS app.
        String messageBody = "";
        startSmsIntent(recipientPhoneNumbers, messageBody);
    }

    public void startSmsIntent(StringBuilder recipientPhoneNumbers, String messageBody) {
        // ACTION_SENDTO with the smsto scheme opens an SMS composer with the recipients filled in,
        // and sms_body prefills the message.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:" + recipientPhoneNumbers));
        intent.putExtra("sms_body", messageBody);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Read once per click. Texting, exporting and removing need at least one selected contact;
        // adding does not.
        List<ContactInfo> selectedItems = adapter.getSelectedItems();
        switch (v.getId()) {
            case R.id.fab_sms:
                if (selectedItems.size() > 0) sendSms();
                else showToast("至少选择一个号码");
                break;
            case R.id.mb_export:
                if (selectedItems.size() > 0) exportSelected();
                else showToast("至少选择一个号码");
                break;
            case R.id.mb_delete:
                if (selectedItems.size() > 0) showRemoveDialog();
                else showToast("至少选择一个号码");
                break;
            case R.id.mb_add:
                // The picker gets the group id under "groupId" and answers through
                // onActivityResult.
                Intent intent = new Intent(this, SelectContactsToGroupActivity.class);
                intent.putExtra("groupId", groupId);
                startActivityForResult(intent, addContactRequestCode);
                break;
        }
    }

    /**
     * Asks for one permission at a time through the interceptor. The result callback then resumes
     * the action that needed it.
     */
    private void requestPermission(IPermission permission) {
        // 申请权限
        XXPermissions.with(this)
                .permission(permission)
                // 设置权限请求拦截器
                 .interceptor(new PermissionInterceptor())
                // 设置权限结果回调
                .request(new OnPermissionCallback() {

                    @Override
                    public void onResult(@NonNull List<IPermission> grantedList, @NonNull List<IPermission> deniedList) {
                        // A read-contacts grant reloads the list, and a write-contacts grant
                        // reopens the remove confirmation. A storage grant matches neither branch,
                        // so the user taps export again.
                        if (grantedList.contains(PermissionLists.getReadContactsPermission())) {
                            loadContacts();
                        } else if (grantedList.contains(PermissionLists.getWriteContactsPermission())) {
                            showRemoveDialog();
                        }
                    }
                });
    }

    /**
     * 将选中的联系人移出群组
     */
    private void removeSelectedFromGroup() {
        // The progress indicator is dismissed in onRemoveResult whatever the outcome.
        showProgress("正在移出，请稍等...");
        List<ContactInfo> list = adapter.getSelectedItems();

        // Passes the selection as it stands when the user confirms.
        groupsTask.removeContactsFromGroup(groupId, list, this::onRemoveResult);
    }

    private void onRemoveResult(Boolean success) {
        dismissProgress();
        if (success) {
            showToast("联系人已移出群组");
            // The reload also drops the old selection, because onContactsLoaded clears it.
            loadContacts();
        } else {
            showToast("移除联系人失败");
        }
    }

    /**
     * Checks run in order: login token, storage permission, then VIP status. A logged-out user
     * goes to login before any permission prompt, and a non-VIP user goes to the payment screen
     * instead of the format dialog.
     */
    private void exportSelected() {
        String token = MyApplication.getInstance().getToken();
        if (StringDateUtils.isEmpty(token)) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (XXPermissions.isGrantedPermission(getApplicationContext(), PermissionLists.getWriteExternalStoragePermission())) {
            // An isVip value of 1 marks a VIP; any other value counts as non-VIP.
            boolean isVip = MyApplication.getInstance().getUser().getIsVip() == 1;
            if (isVip) {
                showExportDialog();
            } else {
                startActivity(new Intent(this, PayActivity.class));
            }
        } else {
            requestPermission(PermissionLists.getWriteExternalStoragePermission());
        }
    }

    private void loadContacts() {
        // 判断权限是否获取到
        if (XXPermissions.isGrantedPermission(this, PermissionLists.getReadContactsPermission())) {
            // Cleared before fetching because onContactsLoaded appends, so skipping this would
            // duplicate earlier rows.
            contacts.clear();
            adapter.notifyDataSetChanged();
            // The loading state stays until onContactsLoaded sets the empty state or fills the
            // list.
            customView.setViewType(CustomView.ViewType.LOADING);
            // 加载群组内的联系人
            groupsTask.fetchContactsByGroupId(groupId, this::onContactsLoaded);
        } else {
            // Without read permission the list is left as it is, and the empty view explains why
            // the permission is needed.
            customView.setPermissionText(PermissionExplanations.getExplanation(this, PermissionLists.getReadContactsPermission().getPermissionName()));
            customView.setViewType(CustomView.ViewType.NO_PERMISSION_VIEW);
        }
    }

    private void onContactsLoaded(List<ContactInfo> contactInfos) {
        // Appends to the list cleared in loadContacts.
        this.contacts.addAll(contactInfos);
        // Old selections are dropped because their positions no longer match the new rows.
        adapter.clearSelections();
        if (contacts.size() == 0) {
            customView.setViewType(CustomView.ViewType.EMPTY_VIEW);
        } else {
            // The sort puts contacts with the same first letter next to each other, which the side
            // bar jump and the scroll highlight both rely on.
            Collections.sort(contacts);
        }
        // 刷新data
        adapter.selectAll(selectAllBox.isChecked());
        adapter.notifyDataSetChanged();
        // Example: a group named Friends with 3 members gets the title Friends（3人).
        setActionBarTitle(groupName + "（" + contacts.size() + "人)", true);
    }

    /**
     * Static, with a Void parameter, so it fits the repository's insert callback; it only shows a
     * toast.
     */
    private static void showRecordSaved(Void unused) {
        // 创建记录成功，提示用户
        ToastUtils.showShort("导出记录已保存");
    }

    private void saveExportRecord(String filePath, String fileName) {
        // 创建新的导出文件记录
        ExportFileRecord record = new ExportFileRecord();
        record.setFileName(fileName);
        record.setFilePath(filePath);
        // Creation time in epoch milliseconds.
        record.setCreateTime(System.currentTimeMillis());

        // 获取数据库实例和DAO
        AppDatabase db = AppDatabase.getInstance(this);
        // Builds a new repository over the app database's DAO for each saved record; insertRecord
        // reports back through showRecordSaved.
        ExportFileRepository repository = new ExportFileRepository(db.exportFileRecordDao());

        // 插入新记录
        repository.insertRecord(record, ContactsByGroupActivity::showRecordSaved);
    }

    /**
     * Shows the confirmation only when write-contacts permission is granted. Otherwise it asks for
     * permission, and a grant reopens this dialog through the permission callback.
     */
    private void showRemoveDialog() {
        // 判断权限是否获取到
        if (XXPermissions.isGrantedPermission(this, PermissionLists.getWriteContactsPermission())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("确定要将选中的联系人移出群组吗？")
                    .setMessage("只会移出群组，不会删除联系人本身")
                    .setNegativeButton("取消", (dialog, which) -> {
                        dialog.dismiss();
                    });
            builder.setPositiveButton("确定", (dialog, which) -> {
                removeSelectedFromGroup();
                dialog.dismiss();
            });
            builder.show();
        } else {
            requestPermission(PermissionLists.getWriteContactsPermission());
        }
    }


    private void showExportDialog() {
        // The VIP flag is read once when the dialog opens and passed to the export task.
        int isVip = MyApplication.getInstance().getUser().getIsVip();
        String[] items = {
                "EXCEL",
                "VCF"
        };
        new AlertDialog.Builder(this)
                .setTitle("导出为")
                .setItems(items, (dialog, which) -> {
                    List<ContactInfo> selectedItems = adapter.getSelectedItems();
                    ContactsExportTask.Type type = null;
                    // which is the tapped item's index: 0 selects Excel and 1 selects Vcf,
                    // matching the order of items.
                    switch (which) {
                        case 0:
                            type = ContactsExportTask.Type.Excel;
                            break;
                        case 1:
                            type = ContactsExportTask.Type.Vcf;
                            break;
                    }
                    // The output name starts with a fixed prefix plus the group name. The listener
                    // receives the file path and file name, and an empty path means the export
                    // failed.
                    new ContactsExportTask(this, "联系人导出_" + groupName, selectedItems, isVip, type, new ContactsExportTask.OnContactsExportListener() {
                        @Override
                        public void onContactsExport(String exportFile, String fileName) {
                            // 如果文件路径不为空，则证明导出成功
                            if (!StringDateUtils.isEmpty(exportFile)) {
                                // On success, shows the path dialog and also stores an export
                                // record.
                                showExportSuccess(exportFile);
                                // 实现导出记录保存
                                saveExportRecord(exportFile, fileName);
                            } else {
                                ToastUtils.showLong("导出失败啦 请联系客服");
                            }
                        }
                    });
                })
                .create().show();
    }

    private void showExportSuccess(String exportFile) {
        // Not cancelable, so the user must pick one of its buttons: close, share the file, or open
        // the export history.
        new AlertDialog.Builder(this)
                .setTitle("导出成功")
                .setMessage("文件路径：" + exportFile)
                .setCancelable(false)
                .setNegativeButton("关闭", (dialogInterface, which) -> dialogInterface.dismiss())
                .setPositiveButton("分享", (dialogInterface, which) -> {
                    FileUtils.shareFile(ContactsByGroupActivity.this, exportFile, "com.velretix.contacts.helper");
                })
                .setNeutralButton("导出记录", (dialog, which) -> {
                    startActivity(new Intent(ContactsByGroupActivity.this, ContactsExportListActivity.class));
                    // Finishes this screen, so going back from the history list does not return
                    // here.
                    finish();
                })
                .create()
                .show();
    }
}
