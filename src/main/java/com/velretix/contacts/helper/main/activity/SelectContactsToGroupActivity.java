/*
 * Lets the user pick contacts and add them to the contact group whose id comes from the intent
 * extra "groupId". Once read-contacts permission is granted, loadContacts asks ContactsQueryTask
 * for ungrouped contacts that match the current search keyword. It sorts the result into the
 * contacts list, which the multi-select adapter also holds. Row taps, the preset radio buttons and
 * the side letter bar change the adapter's selection or scroll position, and updateAddButton keeps
 * the button's count and enabled state in step. The add button checks write permission, passes the
 * selection to ContactsGroupsTask, and finishes with RESULT_OK when the task reports back.
 */
package com.velretix.contacts.helper.main.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.material.button.MaterialButton;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.main.adapter.ContactsMultiSelectAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.contacts.ContactsGroupsTask;
import test.liruimin.utils.contacts.ContactsQueryTask;
import test.liruimin.utils.permission.PermissionExplanations;
import test.liruimin.utils.permission.PermissionInterceptor;
import test.liruimin.utils.view.CustomView;
import test.liruimin.utils.view.SideGameBar;

public class SelectContactsToGroupActivity extends BaseActivity {

    private TextView tvGame;

    private SideGameBar sideGameBar;

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    /**
     * The adapter is built on this same list object and keeps its own reference to it, so it is
     * cleared and refilled in place; assigning a new list here would leave the adapter bound to
     * the old one.
     */
    private List<ContactInfo> contacts = new ArrayList<>();

    private ContactsMultiSelectAdapter adapter;

    /**
     * The search filter, where empty means unfiltered; search submit sets it, search close resets
     * it, and loadContacts passes it to both the query and the adapter's highlighting.
     */
    private String keyword = "";

    private CustomView customView;

    private MaterialButton addButton;

    private ContactsQueryTask queryTask;

    private ContactsGroupsTask groupsTask;

    /**
     * Falls back to 0 when the intent carries no "groupId" extra.
     */
    private long groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contacts_to_group);
        groupId = getIntent().getLongExtra("groupId", 0L);
        queryTask = new ContactsQueryTask(this);
        groupsTask = new ContactsGroupsTask(this);
        setActionBarTitle("选择联系人", true);
        // initViews must run before loadContacts, because loadContacts uses the adapter,
        // customView and addButton that initViews creates.
        initViews();
        loadContacts();
    }

    @Override
    public void initViews() {
        // customView is the adapter's empty view; any click on it, whatever its current type,
        // requests read-contacts permission.
        customView = new CustomView(this);
        customView.setCustomViewClickListener(new CustomView.OnCustomViewClickListener() {
            @Override
            public void onViewTypeClick(CustomView.ViewType customViewType) {
                requestPermission(PermissionLists.getReadContactsPermission());
            }
        });
        sideGameBar = findViewById(R.id.sc_game);
        tvGame = findViewById(R.id.tv_game);
        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ContactsMultiSelectAdapter(R.layout.item_contacts_multi_select, contacts);
        adapter.setEmptyView(customView);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(
                Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_light)));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Only the tapped row's selection flips, so the button label is refreshed right
                // after to show the new count.
                SelectContactsToGroupActivity.this.adapter.toggleSelection(position);
                updateAddButton();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the side bar's highlighted letter matching the first visible row; the size
                // check skips positions beyond the current list, such as while it is being cleared
                // and refilled.
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                if (firstVisiblePosition < contacts.size()) {

                    String letter = contacts.get(firstVisiblePosition).getFirstLetter();
                    sideGameBar.setSelect(letter);
                    sideGameBar.invalidate();
                }
            }
        });
        sideGameBar.setTextView(tvGame);
        sideGameBar.setOnChangeLis(new SideGameBar.OnLetterChangeListener() {
            @Override
            public void onLetterChanged(String letter) {
                // findPositionByLetter returns -1 for a letter with no contacts, and the list then
                // stays where it is.
                int position = findPositionByLetter(letter);
                if (position != -1) {
                    recyclerView.scrollToPosition(position);
                }
            }

            @Override
            public void onTouchingChanged(boolean touching) {

            }
        });
        addButton = findViewById(R.id.mb_add);
        // The activity itself is the click listener, and onClick routes by view id to
        // addSelectedToGroup.
        addButton.setOnClickListener(this);
        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Presets select from the top of the sorted list, and a preset larger than the
                // list selects everything: with 30 contacts, the 50 button selects all 30.
                switch (checkedId) {
                    case R.id.radioButtonAll:
                        adapter.selectAll(true);
                        updateAddButton();
                        break;
                    case R.id.radioButton50:
                        adapter.select(50);
                        updateAddButton();
                        break;
                    case R.id.radioButton100:
                        adapter.select(100);
                        updateAddButton();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mb_add) {
            addSelectedToGroup();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The search field is looked up by the appcompat id search_src_text only to set its hint.
        SearchView.SearchAutoComplete searchTextView = searchView.findViewById(R.id.search_src_text);
        searchTextView.setHint("请输入姓名前缀或关键词");
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Clearing the keyword and reloading brings back the unfiltered list; returning
                // false leaves SearchView's default close behaviour in place.
                SelectContactsToGroupActivity.this.keyword = "";
                loadContacts();
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Filtering happens only on submit; onQueryTextChange returns false without
                // reloading, so typing alone does not query.
                SelectContactsToGroupActivity.this.keyword = s;
                loadContacts();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        return true;
    }

    /**
     * Without write permission it requests it, and the callback in requestPermission calls this
     * method again once the permission is granted, so the add goes ahead without a second tap.
     */
    private void addSelectedToGroup() {
        if (XXPermissions.isGrantedPermission(this, PermissionLists.getWriteContactsPermission())) {
            showProgress("正在添加，请稍等...");
            List<ContactInfo> selectedItems = adapter.getSelectedItems();
            // The progress dialog shown above stays up until onAddFinished receives the count from
            // this asynchronous call.
            groupsTask.addContactsToGroup(groupId, selectedItems, addedCount -> onAddFinished(addedCount));
        } else {
            requestPermission(PermissionLists.getWriteContactsPermission());
        }
    }

    /**
     * One path serves both the read and the write request. The callback checks the granted list
     * for each permission: a read grant reloads the list, and a write grant resumes the pending
     * add.
     */
    private void requestPermission(@NonNull IPermission permission) {
        XXPermissions.with(this)
                .permission(permission)
                .interceptor(new PermissionInterceptor())
                .request(new OnPermissionCallback() {

                    @Override
                    public void onResult(@NonNull List<IPermission> grantedList, @NonNull List<IPermission> deniedList) {
                        if (grantedList.contains(PermissionLists.getReadContactsPermission())) {
                            loadContacts();
                        }
                        if (grantedList.contains(PermissionLists.getWriteContactsPermission())) {
                            addSelectedToGroup();
                        }
                    }
                });
    }

    private void onAddFinished(Integer addedCount) {
        dismissProgress();
        showToast("成功添加 " + addedCount + " 个联系人到群组");
        // Reports RESULT_OK to the starting activity before closing.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Empties the list and shows the loading state before the query, so stale rows disappear while
     * it runs; the keyword is handed to the adapter first so name highlighting matches the new
     * results.
     */
    private void loadContacts() {
        if (XXPermissions.isGrantedPermission(this, PermissionLists.getReadContactsPermission())) {
            contacts.clear();
            adapter.updateData(this.keyword);
            adapter.notifyDataSetChanged();
            customView.setViewType(CustomView.ViewType.LOADING);
            queryTask.getUngroupedContacts(keyword, new ContactsQueryTask.ContactsFetchCallback() {

                @Override
                public void onContactsFetched(List<ContactInfo> contactInfoList) {
                    contacts.clear();
                    contacts.addAll(contactInfoList);
                    // Selections are keyed by position, so any selection left over from the
                    // previous contents would point at the wrong contacts after a refill.
                    adapter.clearSelections();
                    if (contacts.size() == 0) {
                        customView.setViewType(CustomView.ViewType.EMPTY_VIEW);
                    } else {
                        // Sorting uses ContactInfo's natural order; the letter headers, the scroll
                        // sync and findPositionByLetter all assume rows with the same first letter
                        // are adjacent.
                        Collections.sort(contacts);
                    }
                    adapter.notifyDataSetChanged();
                    // After a reload the selection is empty, so the button shows a count of 0 and
                    // is disabled.
                    updateAddButton();
                }
            });
        } else {
            // Without permission the empty view explains why and switches to its no-permission
            // state, and tapping it requests read permission.
            customView.setPermissionText(PermissionExplanations
                    .getExplanation(this, PermissionLists.getReadContactsPermission().getPermissionName()));
            customView.setViewType(CustomView.ViewType.NO_PERMISSION_VIEW);
        }
    }

    private void updateAddButton() {
        int selectedItemCount = adapter.getSelectedItemCount();
        // With 3 rows selected the label reads "添加（3人）"; at zero the button is disabled, so an
        // empty add cannot start.
        addButton.setText("添加（" + selectedItemCount + "人）");
        if (selectedItemCount == 0) {
            addButton.setEnabled(false);
        } else {
            addButton.setEnabled(true);
        }
    }

    /**
     * Linear scan that returns the first match, which in the sorted list is the top of that
     * letter's block, or -1 when the letter is absent.
     */
    private int findPositionByLetter(String letter) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getFirstLetter().equals(letter)) {
                return i;
            }
        }
        return -1;
    }
}
