/*
 * Shows a list of contacts read from an imported file or recognised in images, then writes them
 * into the device address book. onCreate calls initViews first, which builds the list adapter over
 * the shared contacts list, and then handleIntent. A data URI is sent by its file type to the text
 * or Excel parser task. Without a URI, image paths from the extras go through a mode dialog to the
 * OCR processor. Every success callback refills the same contacts list in place and refreshes the
 * adapter and the save button. Saving requires a login token, then the VIP flag, then contacts
 * permissions, before ContactsAddTask runs with the stored name prefix and suffix index.
 */
package com.velretix.contacts.helper.main.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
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
import com.velretix.contacts.helper.pay.PayActivity;
import com.velretix.contacts.helper.utils.PaddleOcrImageProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.contacts.ContactInfo;
import test.liruimin.utils.contacts.ContactsAddTask;
import test.liruimin.utils.excel.BottomSheetParseException;
import test.liruimin.utils.excel.ExcelParserTask;
import test.liruimin.utils.excel.ScreeningNumberAdapter;
import test.liruimin.utils.permission.PermissionInterceptor;
import test.liruimin.utils.txt.TxtParserTask;
import test.liruimin.utils.utils.StringDateUtils;
import test.liruimin.utils.utils.SystemUtils;
import test.liruimin.utils.view.CustomView;

public class ScreeningNumberActivity extends BaseActivity implements BottomSheetParseException.BottomSheetListener {
    /**
     * Parse modes for image recognition; startImageRecognition turns them into the processor's
     * phone-only boolean.
     */
    private static final int MODE_NAME_PHONE = 1;
    private static final int MODE_PHONE_ONLY = 0;
    private ScreeningNumberAdapter adapter;
    /**
     * The adapter is constructed with this same instance, so every update uses clear/addAll in
     * place rather than assigning a new list.
     */
    private ArrayList<ContactInfo> contacts = new ArrayList<>();
    private CustomView emptyView;
    /**
     * Filled once in handleIntent; it is final and is never cleared afterwards.
     */
    private final ArrayList<String> imagePaths = new ArrayList<>();
    private MaterialButton leftButton;
    /**
     * Mirrors the "prefix" preference and is pushed to the adapter whenever it changes.
     */
    private String prefix;
    private RecyclerView recyclerView;
    private MaterialButton saveButton;
    /**
     * Index into the five suffix options of showSuffixDialog, or -1 for none; it is persisted as
     * "selectedIndex".
     */
    private int selectedIndex;

    private String buildProgressText(int current, int total) {
        // The counted form is used only for more than one image, e.g. (2, 3) shows "2/3"; a single
        // image gets the plain wait text.
        if (total > 1) {
            return "正在识别图片（" + current + "/" + total + "）...";
        }
        return "正在识别图片，请稍等...";
    }

    private void requestPermissions(IPermission... permission) {
        XXPermissions.with(this).permissions(permission).interceptor(new PermissionInterceptor()).request(new OnPermissionCallback() {
            @Override
            public void onResult(@NonNull List<IPermission> granted, @NonNull List<IPermission> denied) {
                // addContacts runs again only when both the read and the write permission are
                // granted; any denial ends the flow silently.
                if (granted.contains(PermissionLists.getWriteContactsPermission()) && granted.contains(PermissionLists.getReadContactsPermission())) {
                    ScreeningNumberActivity.this.addContacts();
                }
            }
        });
    }

    private void handleIntent() {
        Uri data = getIntent().getData();
        // A data URI means a file import, as sent by FileFormatActivity's picker.
        if (data != null) {
            String fileType = SystemUtils.getFileType(this, data);
            // An empty type opens an error sheet showing the URI. A type other than txt, xls or
            // xlsx reaches the default branch and leaves the list and the save button untouched.
            if (!StringDateUtils.isEmpty(fileType)) {
                switch (fileType) {
                    case "txt":
                        parseTxt(data);
                        break;
                    case "xls":
                    case "xlsx":
                        parseExcel(data, fileType);
                        break;
                    default:
                        break;
                }
            } else {
                showErrorSheet("请更换文件导入方式", "" + data);
            }
        } else {
            // The "imagePaths" list extra takes priority and empty entries are dropped, e.g. ["",
            // "a.jpg"] yields one path.
            ArrayList<String> paths = getIntent().getStringArrayListExtra("imagePaths");
            if (paths != null) {
                for (String path : paths) {
                    if (!StringDateUtils.isEmpty(path)) {
                        this.imagePaths.add(path);
                    }
                }
            }
            String imagePath = getIntent().getStringExtra("imagePath");
            // The single "imagePath" extra is used only when the list yielded no usable path.
            if (this.imagePaths.isEmpty() && !StringDateUtils.isEmpty(imagePath)) {
                this.imagePaths.add(imagePath);
            }
            // With no images the screen stays on the empty view and no dialog is shown.
            if (!this.imagePaths.isEmpty()) {
                Log.d("ImageRecognition", "selected image count=" + this.imagePaths.size());
                showImageModeDialog();
            }
        }
    }

    private void startImageRecognition(int parserMode) {
        // Shows "1 of total" straight away, before the processor reports its first progress.
        showProgress(buildProgressText(1, this.imagePaths.size()));
        new PaddleOcrImageProcessor().extractContactsFromImages(this, this.imagePaths, parserMode == MODE_PHONE_ONLY, new PaddleOcrImageProcessor.ExtractionCallback() {
            @Override
            public void onProgress(int current, int total) {
                ScreeningNumberActivity.this.showProgress(ScreeningNumberActivity.this.buildProgressText(current, total));
            }

            @Override
            public void onContactsExtracted(List<ContactInfo> contactList, String errorMessage) {
                // The list is cleared even when recognition fails, so an earlier result never
                // lingers next to an error. An empty error message falls back to a generic hint.
                ScreeningNumberActivity.this.dismissProgress();
                ScreeningNumberActivity.this.contacts.clear();
                if (contactList == null || contactList.isEmpty()) {
                    ScreeningNumberActivity.this.showErrorSheet("温馨提示", StringDateUtils.isEmpty(errorMessage) ? "请检查图片中是否有手机号" : errorMessage);
                } else {
                    ScreeningNumberActivity.this.contacts.addAll(contactList);
                }
                // Runs on both outcomes, so a failed recognition shows a count of 0 and the save
                // button is disabled.
                ScreeningNumberActivity.this.adapter.notifyDataSetChanged();
                ScreeningNumberActivity.this.updateSaveButton();
            }
        });
    }

    private void parseExcel(Uri uri, String type) {
        // On success a null or empty list leaves contacts empty. onError only shows the sheet and
        // leaves the list and the save button as they were.
        ExcelParserTask.parserTask(this, uri, type, new ExcelParserTask.SyncCallback() {
            @Override
            public void onSuccess(List<ContactInfo> contactInfos) {
                ScreeningNumberActivity.this.contacts.clear();
                if (contactInfos != null && contactInfos.size() > 0) {
                    ScreeningNumberActivity.this.contacts.addAll(contactInfos);
                }
                ScreeningNumberActivity.this.adapter.notifyDataSetChanged();
                ScreeningNumberActivity.this.updateSaveButton();
            }

            @Override
            public void onError(String tips) {
                ScreeningNumberActivity.this.showErrorSheet("温馨提示", tips);
            }
        });
    }

    private void parseTxt(Uri uri) {
        // Plain-text counterpart of parseExcel, with the same replace-and-refresh handling of
        // results.
        TxtParserTask.parserTask(this, uri, new TxtParserTask.SyncCallback() {
            @Override
            public void onSuccess(List<ContactInfo> contactInfos) {
                ScreeningNumberActivity.this.contacts.clear();
                if (contactInfos != null && contactInfos.size() > 0) {
                    ScreeningNumberActivity.this.contacts.addAll(contactInfos);
                }
                ScreeningNumberActivity.this.adapter.notifyDataSetChanged();
                ScreeningNumberActivity.this.updateSaveButton();
            }

            @Override
            public void onError(String tips) {
                ScreeningNumberActivity.this.showErrorSheet("温馨提示", tips);
            }
        });
    }

    private void addContacts() {
        // Runs the permission check first; the request callback calls back into this method, so
        // the add path is reached once both permissions are held.
        if (!XXPermissions.isGrantedPermissions(this, new IPermission[]{PermissionLists.getWriteContactsPermission(), PermissionLists.getReadContactsPermission()})) {
            requestPermissions(PermissionLists.getWriteContactsPermission(), PermissionLists.getReadContactsPermission());
        } else if (this.contacts.size() > 0) {
            // The prefix is read from preferences rather than the field; the dialog writes both,
            // so they hold the same value.
            new ContactsAddTask(this, this.contacts, SPUtils.getInstance().getString("prefix", ""), this.selectedIndex, new ContactsAddTask.OnContactsAddListener() {
                @Override
                public void onContactsAdd(boolean success) {
                    // Success closes the screen. Failure opens the customer-service web page
                    // instead.
                    if (success) {
                        ScreeningNumberActivity.this.finish();
                        return;
                    }
                    SystemUtils.openWebView(ScreeningNumberActivity.this, "联系客服", "https://app.example/app/service/service.html");
                }
            });
        } else {
            ToastUtils.showLong("请至少选择一个号码");
        }
    }

    private void showPrefixDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edittext, null);
        final EditText editText = dialogView.findViewById(R.id.et);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setText(this.prefix);
        editText.setHint("请输入姓名前缀");
        // Input is capped at 15 characters on a single line.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        editText.setSingleLine(true);
        editText.setMaxLines(1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView).setTitle("姓名前缀");
        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimmed before saving, so an entry of only spaces is stored as an empty prefix.
                // The value is saved, handed to the adapter and redrawn in one step.
                ScreeningNumberActivity.this.prefix = editText.getText().toString().trim();
                SPUtils.getInstance().put("prefix", ScreeningNumberActivity.this.prefix);
                ScreeningNumberActivity.this.adapter.setPrefix(ScreeningNumberActivity.this.prefix);
                ScreeningNumberActivity.this.adapter.notifyDataSetChanged();
            }
        });
        // Cancel discards the edit; the field and the preference keep their previous value.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("了解姓名前缀", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ScreeningNumberActivity.this.startActivity(new Intent(ScreeningNumberActivity.this, BigImageActivity.class));
            }
        });
        builder.show();
    }

    private void showErrorSheet(String title, String content) {
        BottomSheetParseException bottomSheetParseException = new BottomSheetParseException(title, content);
        // The sheet's option taps arrive in onOptionClicked. Every call builds a new sheet, so
        // repeated errors each open their own.
        bottomSheetParseException.show(getSupportFragmentManager(), bottomSheetParseException.getTag());
        bottomSheetParseException.setBottomSheetListener(this);
    }

    /**
     * The error sheet's tiles. The screen itself is the listener, so a sheet rebuilt after rotation
     * or a process restore gets it back when it attaches.
     */
    @Override
    public void onOptionClicked(int id) {
        // Tile ids map as follows: 0 shares the template, 1 opens the tutorial page, and 2 opens
        // customer service. Any other id does nothing.
        if (id == 0) {
            SystemUtils.shareTemplate(this);
        } else if (id == 1) {
            SystemUtils.openWebView(this, "使用教程", "https://mp.weixin.qq.com/s/M21cw3rjUxDa2wofERVjmA");
        } else if (id == 2) {
            SystemUtils.openWebView(this, "联系客服", "https://app.example/app/service/service.html");
        }
    }

    private void showImageModeDialog() {
        // Item 0 extracts phone numbers only and item 1 extracts names plus phone numbers.
        new AlertDialog.Builder(this).setTitle("请选择图片识别内容").setItems(new String[]{"提取手机号", "提取姓名+手机号"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ScreeningNumberActivity.this.onParseModeChosen(dialog, which);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Backing out of the mode choice closes the screen, since there would be nothing
                // to show.
                ScreeningNumberActivity.this.onDialogCancelled(dialog);
            }
        }).show();
    }

    private void onParseModeChosen(DialogInterface dialog, int which) {
        // Any index other than 0 maps to name-plus-phone mode.
        startImageRecognition(which == 0 ? MODE_PHONE_ONLY : MODE_NAME_PHONE);
    }

    private void onDialogCancelled(DialogInterface dialog) {
        finish();
    }

    private void updateSaveButton() {
        // For example, 3 contacts give the label "(3)", an enabled button and a toast reporting 3.
        // At 0 the button is disabled.
        int size = this.contacts.size();
        this.saveButton.setText("导入通讯录（" + size + "）");
        if (size == 0) {
            this.saveButton.setEnabled(false);
        } else {
            this.saveButton.setEnabled(true);
        }
        ToastUtils.showLong("识别到" + size + "个号码");
    }

    public void showSuffixDialog() {
        String[] suffix = {"公司", "职位", "地址", "群组", "备注"};
        // A one-element array holds the pending choice so the inner listener can change it.
        // Tapping OK without a new pick keeps the previous index, and Cancel discards the pick.
        int[] index = {this.selectedIndex};
        // A checked index of -1 shows no option selected.
        new AlertDialog.Builder(this).setTitle("选择姓名后缀").setSingleChoiceItems(suffix, this.selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                index[0] = which;
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ScreeningNumberActivity.this.selectedIndex = index[0];
                SPUtils.getInstance().put("selectedIndex", ScreeningNumberActivity.this.selectedIndex);
                ScreeningNumberActivity.this.adapter.setIndex(ScreeningNumberActivity.this.selectedIndex);
                ScreeningNumberActivity.this.adapter.notifyDataSetChanged();
            }
        }).setNegativeButton("取消", null).setNeutralButton("都不选", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "None" stores -1, so no suffix is applied.
                ScreeningNumberActivity.this.selectedIndex = -1;
                SPUtils.getInstance().put("selectedIndex", ScreeningNumberActivity.this.selectedIndex);
                ScreeningNumberActivity.this.adapter.setIndex(ScreeningNumberActivity.this.selectedIndex);
                ScreeningNumberActivity.this.adapter.notifyDataSetChanged();
            }
        }).show();
    }

    @Override
    public void initViews() {
        // Stored values are loaded before the adapter is built, so setIndex and setPrefix below
        // pass it the persisted choices.
        this.prefix = SPUtils.getInstance().getString("prefix", "");
        this.selectedIndex = SPUtils.getInstance().getInt("selectedIndex", -1);
        this.leftButton = findViewById(R.id.mb_left);
        this.saveButton = findViewById(R.id.mb_save);
        this.leftButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new ScreeningNumberAdapter(R.layout.item_phone_list, this.contacts);
        this.emptyView = new CustomView(this, "空空如也");
        // The empty view is shown whenever contacts holds no rows.
        this.adapter.setEmptyView(this.emptyView);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // requireNonNull throws at startup if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_light)));
        this.recyclerView.addItemDecoration(dividerItemDecoration);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setIndex(this.selectedIndex);
        this.adapter.setPrefix(this.prefix);
        // The listener body is empty, so tapping a row has no effect.
        this.adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mb_left) {
            showPrefixDialog();
        } else if (id == R.id.mb_save) {
            // No token opens login and a VIP flag of 1 proceeds to import; anything else opens the
            // pay screen. The user returns and taps again to continue.
            if (StringDateUtils.isEmpty(MyApplication.getInstance().getToken())) {
                startActivity(new Intent(this, LoginActivity.class));
            } else if (MyApplication.getInstance().getUser().getIsVip() == 1) {
                addContacts();
            } else {
                startActivity(new Intent(this, PayActivity.class));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screening_number);
        setActionBarTitle("读取结果", true);
        initViews();
        // handleIntent must follow initViews, because the parser callbacks use the adapter and the
        // save button it creates.
        handleIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.name, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_right) {
            showSuffixDialog();
        } else if (id == R.id.action_help) {
            // Help reuses the error sheet to show a format hint along with its option tiles.
            showErrorSheet("温馨提示", "请按照规定的格式，可以快速准确的导入");
        }
        // The super call runs for every item, including the handled ones.
        return super.onOptionsItemSelected(item);
    }
}
