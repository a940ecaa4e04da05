/*
 * Shows the device's contacts in a sortable, searchable list where the user ticks entries and
 * deletes them in one of three modes. Loading goes through loadContacts, which checks read
 * permission, empties the shared contacts list, queries with the current search keyword, sorts the
 * result and reapplies the select-all state. Deleting starts at the button: it needs a login
 * token, then write permission, then a non-empty selection, then membership or the trial dialog,
 * then a confirmation. The delete task's completion reloads the list. Permission grants route back
 * into loading or deleting, so each flow resumes after the user allows access.
 */
package com.velretix.contacts.helper.main.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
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
import com.velretix.contacts.helper.pay.PayActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.contacts.ContactsDeleteTask;
import test.liruimin.utils.contacts.ContactsQueryTask;
import test.liruimin.utils.permission.PermissionExplanations;
import test.liruimin.utils.permission.PermissionInterceptor;
import test.liruimin.utils.utils.StringDateUtils;
import test.liruimin.utils.view.CustomView;
import test.liruimin.utils.view.SideGameBar;

/**
 * 批量删除联系人
 */
public class ContactsDeleteActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox selectAllBox;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ContactsMultiSelectAdapter adapter;
    private CustomView statusView;
    private SideGameBar sideGameBar;
    private TextView gameTextView;
    private RadioGroup radioGroup;
    private MaterialButton deleteButton;
    private ContactsQueryTask queryTask;
    /**
     * Handed to the adapter at creation and refilled in place by loadContacts rather than
     * reassigned; the scroll listener and indexOfLetter read it by the same positions the list
     * shows.
     */
    private List<ContactInfo> contacts = new ArrayList<>();
    /**
     * Sent to both the adapter and the query on every load; set on search submit and reset to
     * empty when the search view closes.
     */
    private String searchKeyword = "";

    /**
     * 删除选中的联系人
     */
    private void deleteSelectedContacts() {
        // Without write permission this only requests it; the permission callback calls this
        // method again once it is granted.
        if (XXPermissions.isGrantedPermission(this, PermissionLists.getWriteContactsPermission())) {
            List<ContactInfo> selected = adapter.getSelectedItems();
            if (selected.size() > 0) {
                // Only an isVip value of 1 skips the membership dialog; any other value goes
                // through the trial path.
                if (MyApplication.getInstance().getUser().getIsVip() == 1) {
                    showDeleteConfirmDialog(selected);
                } else {
                    showVipDialog(selected);
                }
            } else {
                ToastUtils.showLong("至少选择一个号码");
            }
        } else {
            requestPermission(PermissionLists.getWriteContactsPermission());
        }
    }

    /**
     * 获取字母的索引
     *
     * @param letter 字母
     * @return 索引
     */
    private int indexOfLetter(String letter) {
        // Returns the first match, which is the start of that letter's group because loaded
        // contacts are sorted; returns -1 when no contact has the letter, including on an empty
        // list.
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getFirstLetter().equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 请求权限
     *
     * @param permission 任意权限
     */
    private void requestPermission(IPermission permission) {
        XXPermissions.with(this)
                .permission(permission)
                .interceptor(new PermissionInterceptor())
                .request(new OnPermissionCallback() {

                    @Override
                    public void onResult(@NonNull List<IPermission> granted, @NonNull List<IPermission> denied) {
                        // Read is checked before write, so a read grant reloads the list and a
                        // write grant retries the delete; if neither was granted, nothing happens.
                        if (granted.contains(PermissionLists.getReadContactsPermission())) {
                            loadContacts();
                        } else if (granted.contains(PermissionLists.getWriteContactsPermission())) {
                            deleteSelectedContacts();
                        }
                    }
                });
    }

    /**
     * 加载联系人
     */
    private void loadContacts() {
        if (XXPermissions.isGrantedPermission(this, PermissionLists.getReadContactsPermission())) {
            // Clearing and notifying before the query removes stale rows while the loading view is
            // shown.
            contacts.clear();
            adapter.updateData(searchKeyword);
            adapter.notifyDataSetChanged();
            statusView.setViewType(CustomView.ViewType.LOADING);
            queryTask.fetchContacts(searchKeyword, new ContactsQueryTask.ContactsFetchCallback() {
                @Override
                public void onContactsFetched(List<ContactInfo> fetchedContacts) {
                    contacts.addAll(fetchedContacts);
                    // Old selections are dropped for the new list, then the select-all box state
                    // is reapplied, so a ticked box selects every freshly loaded row.
                    adapter.clearSelections();
                    if (contacts.size() == 0) {
                        statusView.setViewType(CustomView.ViewType.EMPTY_VIEW);
                    } else {
                        // Sorting relies on ContactInfo being Comparable; letter lookup and the
                        // side bar highlight assume this order.
                        Collections.sort(contacts);
                    }
                    adapter.selectAll(selectAllBox.isChecked());
                    adapter.notifyDataSetChanged();
                    updateDeleteButton();
                }
            });
        } else {
            // The status view's click listener turns a tap on this explanation into a read
            // permission request.
            statusView.setPermissionText(PermissionExplanations.getExplanation(this, PermissionLists.getReadContactsPermission().getPermissionName()));
            statusView.setViewType(CustomView.ViewType.NO_PERMISSION_VIEW);
        }
    }

    /**
     * 删除联系人对话框
     *
     * @param selected 选中的联系人
     */
    private void showDeleteConfirmDialog(List<ContactInfo> selected) {
        new AlertDialog.Builder(this)
                .setTitle("确定要删除吗？删除后无法恢复")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps the radio choice to a mode number: rb_2 gives 1, rb_3 gives 2, and
                        // any other checked id, or none, gives 0.
                        int deleteMode = 0;
                        switch (radioGroup.getCheckedRadioButtonId()) {
                            case R.id.rb_2:
                                deleteMode = 1;
                                break;
                            case R.id.rb_3:
                                deleteMode = 2;
                                break;
                            default:
                                break;
                        }
                        // Whether or not deletion succeeded, the completion reloads the list so it
                        // reflects what remains.
                        new ContactsDeleteTask(ContactsDeleteActivity.this, selected, deleteMode, new ContactsDeleteTask.OnContactsDeletedListener() {
                            @Override
                            public void onContactsDeleted(boolean success) {
                                loadContacts();
                            }
                        });
                    }
                })
                .create().show();
    }

    /**
     * 会员对话框
     *
     * @param selected 选中的联系人
     */
    private void showVipDialog(List<ContactInfo> selected) {
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("尊敬的用户，此功能需开通会员才能使用，开通后可方便管理自己的通讯录，帮助您节省大量的时间。")
                .setNegativeButton("试用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 试用时最多删除前两个
                        showDeleteConfirmDialog(selected.size() > 2 ? selected.subList(0, 2) : selected);
                    }
                })
                .setPositiveButton("了解会员特权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the payment screen without deleting anything or reloading on
                        // return.
                        startActivity(new Intent(ContactsDeleteActivity.this, PayActivity.class));
                    }
                })
                .create().show();
    }

    /**
     * 更新删除按钮
     */
    private void updateDeleteButton() {
        // With three selected the label reads 一键删除（3人）; a count of zero disables the button.
        int checkNum = adapter.getSelectedItemCount();
        deleteButton.setText("一键删除（" + checkNum + "人）");
        if (checkNum == 0) {
            deleteButton.setEnabled(false);
        } else {
            deleteButton.setEnabled(true);
        }
    }

    @Override
    public void initViews() {
        // This view is the adapter's empty view; a tap on it in any view type requests read
        // permission.
        statusView = new CustomView(this);
        statusView.setCustomViewClickListener(new CustomView.OnCustomViewClickListener() {
            @Override
            public void onViewTypeClick(CustomView.ViewType viewType) {
                requestPermission(PermissionLists.getReadContactsPermission());
            }
        });
        sideGameBar = findViewById(R.id.sc_game);
        gameTextView = findViewById(R.id.tv_game);
        recyclerView = findViewById(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(getApplicationContext());
        // 设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ContactsMultiSelectAdapter(R.layout.item_contacts_multi_select, contacts);
        adapter.setEmptyView(statusView);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(this, R.drawable.divider_light);
        // Throws if the divider drawable cannot be resolved, instead of adding a decoration with
        // no drawable.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // 设置适配器
        recyclerView.setAdapter(adapter);
        // 设置单击监听器
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Uses the activity's adapter field, since the listener parameter of the same name
                // shadows it.
                ContactsDeleteActivity.this.adapter.toggleSelection(position);
                updateDeleteButton();
            }
        });
        // 设置滚动监听器，以便更新选择栏
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Highlights the side bar letter of the top visible row; the size check skips
                // positions beyond the list.
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                if (firstVisiblePosition < contacts.size()) {
                    String letter = contacts.get(firstVisiblePosition).getFirstLetter();
                    sideGameBar.setSelect(letter);
                    sideGameBar.invalidate();
                }
            }
        });
        sideGameBar.setTextView(gameTextView);
        sideGameBar.setOnChangeLis(new SideGameBar.OnLetterChangeListener() {
            @Override
            public void onTouchingChanged(boolean isTouching) {

            }

            @Override
            public void onLetterChanged(String letter) {
                // Jumps to the first contact under the touched letter; letters with no contacts
                // leave the scroll position as it is.
                int pos = indexOfLetter(letter);
                if (pos != -1) {
                    recyclerView.scrollToPosition(pos);
                }
            }
        });
        deleteButton = findViewById(R.id.mb_delete);
        deleteButton.setOnClickListener(this);
        selectAllBox = findViewById(R.id.cb);
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Selects or clears every row and refreshes the count; the same checkbox state is
                // reapplied after each load.
                adapter.selectAll(isChecked);
                updateDeleteButton();
            }
        });
        radioGroup = findViewById(R.id.radio_group);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mb_delete) {
            // An empty token sends the user to the login screen and stops before any permission or
            // membership check.
            if (StringDateUtils.isEmpty(MyApplication.getInstance().getToken())) {
                startActivity(new Intent(this, LoginActivity.class));
                return;
            }
            deleteSelectedContacts();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_delete);
        setActionBarTitle("批量删除", true);
        // Created before initViews and loadContacts because loadContacts uses it, together with
        // the adapter and status view built in initViews.
        queryTask = new ContactsQueryTask(this);
        initViews();
        loadContacts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        // Hooks the menu's search item so that submitting or closing the search reloads the
        // contacts with the matching keyword.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchAutoComplete.setHint("请输入姓名前缀或关键词");
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing drops the filter and reloads the full list; returning false keeps
                // SearchView's default close handling.
                searchKeyword = "";
                loadContacts();
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // The filter applies only on submit; text changes return false and trigger no
                // reload, so typing alone does not requery.
                searchKeyword = newText;
                loadContacts();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Returning true keeps the inflated search menu visible.
        return true;
    }

}
