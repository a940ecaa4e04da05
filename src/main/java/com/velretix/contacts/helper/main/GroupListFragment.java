/*
 * Shows the device's contact groups in a list and lets the user create, rename, delete and open
 * them. Every read or write goes through groupsTask, and the callbacks passed to it
 * (onGroupsFetched, onGroupCreated, onGroupDeleted, onGroupRenamed) update the shared groups list
 * that the adapter shows. Create and rename reload the whole list, while delete removes one row in
 * place. Reads need the read-contacts permission and writes need the write-contacts permission.
 * When the read permission is missing, the empty view turns into a permission prompt whose click
 * requests it. onResume reloads every time the fragment comes back to the foreground.
 */
package com.velretix.contacts.helper.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.main.activity.ContactsByGroupActivity;
import com.velretix.contacts.helper.main.adapter.GroupListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import test.liruimin.utils.base.BaseFragment;
import test.liruimin.utils.bean.GroupInfo;
import test.liruimin.utils.contacts.ContactsGroupsTask;
import test.liruimin.utils.permission.PermissionExplanations;
import test.liruimin.utils.permission.PermissionInterceptor;
import test.liruimin.utils.utils.StringDateUtils;
import test.liruimin.utils.view.CustomView;

public class GroupListFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private RecyclerView recyclerView;
    private GroupListAdapter adapter;
    /**
     * The list given to the adapter; the code only changes it in place (clear, addAll, remove) and
     * then notifies the adapter, so the rows stay in step with its indices.
     */
    private List<GroupInfo> groups = new ArrayList<>();
    private ContactsGroupsTask groupsTask;
    private ExtendedFloatingActionButton fab;
    /**
     * Records whether the FAB is currently shrunk, so shrink and extend are called only when the
     * scroll direction changes and not on every scroll event.
     */
    private boolean fabShrunk = false;
    private CustomView customView;

    public GroupListFragment() {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so initViews and all its listener
        // setup run only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_group, container, false);
            initViews();
        }
        return rootView;
    }

    // 初始化视图
    private void initViews() {
        // Serves as the adapter's empty view; any click on it requests the read-contacts
        // permission, whatever view type it is showing.
        customView = new CustomView(getActivity(), "将通讯录联系人分组后可群发短信");
        customView.setCustomViewClickListener(new CustomView.OnCustomViewClickListener() {
            @Override
            public void onViewTypeClick(CustomView.ViewType viewType) {
                requestPermission(PermissionLists.getReadContactsPermission());
            }
        });
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // 初始化适配器，默认数据为空
        adapter = new GroupListAdapter(R.layout.item_group, groups);
        recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(getActivity()));
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL);
        // requireNonNull makes a missing divider drawable fail here, instead of passing null to
        // the decoration.
        mDividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(requireActivity(), R.drawable.divider_light)));
        recyclerView.addItemDecoration(mDividerItemDecoration);
        adapter.setEmptyView(customView);
        recyclerView.setAdapter(adapter);
        // One listener handles all child clicks; the clicked view's id picks delete, rename or
        // opening the group's contact list.
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                int id = view.getId();
                if (id == R.id.bt_delete) {
                    showDeleteDialog(position);
                } else if (id == R.id.bt_rename) {
                    // 重命名
                    showEditDialog(position);
                } else if (id == R.id.ll) {
                    // 导航到ContactsByGroupActivity，并传递当前分组的id值
                    Intent intent = new Intent(getActivity(), ContactsByGroupActivity.class);
                    // The group's id and name are passed as the "id" and "name" extras, read from
                    // the row at the clicked position.
                    intent.putExtra("id", groups.get(position).getId());
                    intent.putExtra("name", groups.get(position).getName());
                    startActivity(intent);
                }
            }
        });
        groupsTask = new ContactsGroupsTask(getActivity());
        fab = rootView.findViewById(R.id.extended_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A position of -1 puts showEditDialog in create mode: empty field, "new group"
                // title, and createGroup on save.
                showEditDialog(-1);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the list moved toward later items, which shrinks the FAB; a
                // negative dy extends it again. Each happens only when fabShrunk shows the
                // opposite state.
                if (dy > 0 && !fabShrunk) {
                    // 收缩FAB按钮
                    fab.shrink();
                    fabShrunk = true;
                } else if (dy < 0 && fabShrunk) {
                    // 展开FAB按钮
                    fab.extend();
                    fabShrunk = false;
                }
            }
        });
    }

    private void onGroupCreated(Long id) {
        // An id of -1 from groupsTask signals that creation failed; any other id triggers a full
        // reload so the new group shows up.
        if (id != -1) {
            loadGroups();
        } else {
            // 创建失败
            showToast("创建通讯录群组失败");
        }
    }

    private void onGroupDeleted(int position, Boolean isSuccess) {
        if (isSuccess) {
            // The row is removed in place instead of reloading; position is the index captured
            // when the delete dialog was opened.
            groups.remove(position);
            adapter.notifyItemRemoved(position);
            // Removing the last group switches the empty view to its EMPTY_VIEW state, because the
            // list is not refetched here.
            if (groups.size() == 0) {
                customView.setViewType(CustomView.ViewType.EMPTY_VIEW);
            }
        } else {
            // 删除失败
            showToast("删除失败");
        }
    }

    private void onGroupsFetched(List<GroupInfo> groupsList) {
        // Replaces the contents but keeps the same list object, then refreshes every row at once.
        groups.clear();
        groups.addAll(groupsList);
        if (groups.size() == 0) {
            customView.setViewType(CustomView.ViewType.EMPTY_VIEW);
        }
        adapter.notifyDataSetChanged();
    }

    private void onGroupRenamed(Boolean isSuccess) {
        if (isSuccess) {
            loadGroups();
        } else {
            // 重命名失败
            showToast("重命名失败");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 请求数据
        loadGroups();
    }

    private void loadGroups() {
        if (XXPermissions.isGrantedPermission(getActivity(), PermissionLists.getReadContactsPermission())) {
            // LOADING is shown first; onGroupsFetched later either keeps the rows or switches to
            // EMPTY_VIEW when none came back.
            customView.setViewType(CustomView.ViewType.LOADING);
            groupsTask.fetchGroups(groupsList -> onGroupsFetched(groupsList));
        } else {
            // Without the permission, the empty view shows the explanation text for the
            // read-contacts permission in NO_PERMISSION_VIEW mode.
            String explanation = PermissionExplanations.getExplanation(getActivity(), PermissionLists.getReadContactsPermission().getPermissionName());
            customView.setPermissionText(explanation);
            customView.setViewType(CustomView.ViewType.NO_PERMISSION_VIEW);
        }
    }

    public void createGroup(String groupName) {
        // If write permission is missing, this call only requests it; the group is not created,
        // and the user has to save again after granting.
        if (XXPermissions.isGrantedPermission(getActivity(), PermissionLists.getWriteContactsPermission())) {
            groupsTask.createGroup(groupName, id -> onGroupCreated(id));
        } else {
            requestPermission(PermissionLists.getWriteContactsPermission());
        }
    }

    public void deleteGroup(int position) {
        if (XXPermissions.isGrantedPermission(getActivity(), PermissionLists.getWriteContactsPermission())) {
            // The group id is read now, before the async delete; the same position is passed on to
            // onGroupDeleted to remove the row.
            long id = groups.get(position).getId();
            groupsTask.deleteGroup(id, isSuccess -> onGroupDeleted(position, isSuccess));
        } else {
            requestPermission(PermissionLists.getWriteContactsPermission());
        }
    }

    public void renameGroup(long id, String name) {
        if (XXPermissions.isGrantedPermission(getActivity(), PermissionLists.getWriteContactsPermission())) {
            groupsTask.renameGroup(id, name, isSuccess -> onGroupRenamed(isSuccess));
        } else {
            requestPermission(PermissionLists.getWriteContactsPermission());
        }
    }


    private void showDeleteDialog(int position) {
        GroupInfo group = groups.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("删除通讯录群组")
                .setMessage("只会删除通讯录群组'" + group.getName() + "'，不会删除联系人本身")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed after deleteGroup has been called; the result comes back
                // later through onGroupDeleted.
                deleteGroup(position);
                dialog.dismiss();
            }
        });

        builder.show();
    }

    private void requestPermission(IPermission permission) {
        XXPermissions.with(this)
                .permission(permission)
                .interceptor(new PermissionInterceptor())
                .request(new OnPermissionCallback() {
                    @Override
                    public void onResult(@NonNull List<IPermission> grantedList, @NonNull List<IPermission> deniedList) {
                        // Only a read-contacts grant leads to a reload; granting write permission
                        // causes no action here.
                        if (grantedList.contains(PermissionLists.getReadContactsPermission())) {
                            loadGroups();
                        } else if (grantedList.contains(PermissionLists.getWriteContactsPermission())) {

                        }
                    }
                });
    }

    private void showEditDialog(int position) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_edittext, null);
        // 获取dialogView中的布局元素并设置各控件的属性
        EditText input = dialogView.findViewById(R.id.et);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        GroupInfo group = null;
        // Any position from 0 up means edit mode, so the field starts with the group's current
        // name.
        if (position > -1) {
            group = groups.get(position);
            input.setText(group.getName()); // 设置EditText的初始值
        }
        input.setHint("通讯录群组名称");
        // 设置输入字符长度限制
        InputFilter[] filters = new InputFilter[1];
        // The name is limited to 16 characters while typing; longer pastes are cut off by the
        // filter.
        filters[0] = new InputFilter.LengthFilter(16);
        input.setFilters(filters);
        input.setSingleLine(true);
        input.setMaxLines(1);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView)
                .setTitle(position == -1 ? "新建通讯录群组" : "修改通讯录群组");

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The Java compiler requires a final or effectively final local here because group is
        // reassigned above and captured by the anonymous listener.
        GroupInfo finalGroup = group;
        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Surrounding spaces are trimmed before saving; a non-null finalGroup means
                // rename, null means create.
                String result = input.getText().toString().trim();
                if (finalGroup != null) {
                    renameGroup(finalGroup.getId(), result);
                } else {
                    createGroup(result);
                }
            }
        });

        // getButton is called after show(), because the dialog's buttons exist only once it is
        // shown.
        AlertDialog dialog = builder.show();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The watcher is attached after setText, so this first check sets the button for the
        // initial text: disabled in create mode, enabled when renaming.
        if (StringDateUtils.isEmpty(input.getText().toString().trim())) {
            positiveButton.setEnabled(false);
        }

        // 设置文本框观察者
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The save button is enabled only while the trimmed text is non-empty, so a blank
                // or spaces-only name can never be submitted.
                if (StringDateUtils.isEmpty(s.toString().trim())) {
                    positiveButton.setEnabled(false);
                } else {
                    positiveButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
