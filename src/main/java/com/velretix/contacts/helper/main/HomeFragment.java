/*
 * Hosts the home screen's feature tiles. Most tiles just start an activity, while the camera tile
 * needs a stored token and then offers a choice of camera or gallery. Images picked either way are
 * turned into file paths by extractPaths and passed as the "imagePaths" extra to
 * ScreeningNumberActivity. Camera and storage permissions are checked first and requested through
 * XXPermissions when missing, and the grant callback opens the matching picker. On first view
 * creation it also posts a user-info request with request code 2; the JSON answer arrives in
 * onSuccess2, which either stores the user or clears local data and opens login.
 */
package com.velretix.contacts.helper.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.velretix.contacts.helper.MyApplication;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.login.LoginActivity;
import com.velretix.contacts.helper.login.User;
import com.velretix.contacts.helper.main.activity.ContactsDeleteActivity;
import com.velretix.contacts.helper.main.activity.ContactsExportActivity;
import com.velretix.contacts.helper.main.activity.ContactsExportListActivity;
import com.velretix.contacts.helper.main.activity.FileForWechatActivity;
import com.velretix.contacts.helper.main.activity.FileFormatActivity;
import com.velretix.contacts.helper.main.activity.ScreeningNumberActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import test.liruimin.utils.base.BaseFragment;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.permission.PermissionInterceptor;
import test.liruimin.utils.utils.StringDateUtils;
import test.liruimin.utils.utils.SystemUtils;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept across view re-creation so that inflation, listener setup and the user-info request
     * happen only once.
     */
    private View rootView;
    // 相机图标
    private LinearLayout cameraLayout;
    // 微信聊天图标
    private LinearLayout weChatLayout;
    // 批量删除
    private LinearLayout deleteLayout;
    private LinearLayout exportLayout;
    private LinearLayout importLayout;
    private LinearLayout downloadExcelLayout;
    private LinearLayout exportListLayout;

    public HomeFragment() {
    }

    private void openCamera() {
        // Opens the camera for a single image. The result goes through the same path extraction
        // and hand-off as the gallery picker.
        PictureSelector.create(this)
                .openCamera(SelectMimeType.ofImage())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // 解析路径，优先取 RealPath，其次取 AvailablePath
                        ArrayList<String> paths = extractPaths(result);
                        // If no usable path is found, for example when every item has empty paths,
                        // no activity is started.
                        if (paths.isEmpty()) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), ScreeningNumberActivity.class);
                        intent.putStringArrayListExtra("imagePaths", paths);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                        // 用户取消时不进行任何操作
                    }
                });
    }

    /**
     * Uses the real path when present and falls back to the available path. Example: an item with
     * an empty real path and available path "a.jpg" adds "a.jpg", while an item with both paths
     * empty is skipped. A null list gives an empty list.
     */
    private ArrayList<String> extractPaths(List<LocalMedia> result) {
        ArrayList<String> paths = new ArrayList<>();
        if (result == null) return paths;
        for (LocalMedia media : result) {
            String path = media.getRealPath();
            if (TextUtils.isEmpty(path)) {
                path = media.getAvailablePath();
            }
            if (!TextUtils.isEmpty(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * The grant callback checks camera before storage, so when both are granted only the camera
     * opens.
     */
    private void requestPermissions(IPermission... permissions) {
        XXPermissions.with(this)
                .permissions(permissions)
                .interceptor(new PermissionInterceptor())
                .request(new OnPermissionCallback() {
                    @Override
                    public void onResult(@NonNull List<IPermission> grantedList, @NonNull List<IPermission> deniedList) {
                        if (grantedList.contains(PermissionLists.getCameraPermission())) {
                            openCamera();
                        } else if (grantedList.contains(PermissionLists.getReadExternalStoragePermission())) {
                            openGallery();
                        }
                    }
                });
    }

    // 获取用户信息
    private void fetchUserInfo() {
        // Without a stored token there is nothing to send, so no request is made and onSuccess2
        // never sees request code 2.
        String token = MyApplication.getInstance().getToken();
        if (StringDateUtils.isEmpty(token)) {
            return;
        }
        // The request has no body parameters; the token is passed separately, and request code 2
        // is how onSuccess2 recognises the reply.
        HashMap<String, String> params = new HashMap<>(0);
        httpHelper.post(params, "https://www.service.example:8086/api/user/userInfo", token, 2);
    }

    private void initViews() {
        cameraLayout = rootView.findViewById(R.id.ll_camera);
        weChatLayout = rootView.findViewById(R.id.ll_we_chat);
        deleteLayout = rootView.findViewById(R.id.ll_delete);
        exportLayout = rootView.findViewById(R.id.ll_export);
        importLayout = rootView.findViewById(R.id.ll_import);
        downloadExcelLayout = rootView.findViewById(R.id.ll_download_excel);
        exportListLayout = rootView.findViewById(R.id.ll_export_list);

        // All seven tiles share this fragment's onClick, which picks the action by view id.
        importLayout.setOnClickListener(this);
        exportLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        downloadExcelLayout.setOnClickListener(this);
        exportListLayout.setOnClickListener(this);
        weChatLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
    }

    private void showPickDialog() {
        // The item index picks the action in showPickDialog's listener: 0 is the camera and 1 is
        // the gallery.
        String[] items = new String[2];
        items[0] = "相机";
        items[1] = "相册";
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    // Opens the picker straight away when the permission is already granted;
                    // otherwise the request callback opens it after a grant.
                    if (XXPermissions.isGrantedPermission(getActivity(), PermissionLists.getCameraPermission())) {
                        openCamera();
                    } else {
                        requestPermissions(PermissionLists.getCameraPermission());
                    }
                } else if (i == 1) {
                    if (XXPermissions.isGrantedPermission(getActivity(), PermissionLists.getReadExternalStoragePermission())) {
                        openGallery();
                    } else {
                        requestPermissions(PermissionLists.getReadExternalStoragePermission());
                    }
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onSuccess2(String json, int requestCode) {
        super.onSuccess2(json, requestCode);
        // The reply is parsed into BaseResult before the request code is checked, so every reply
        // handled here must be valid JSON for that type.
        BaseResult baseResult = JSON.parseObject(json, BaseResult.class);
        if (requestCode == 2) {
            if (baseResult.getCode() == 0) {
                // The data field comes back as a fastjson JSONObject; it is turned back into a
                // string and parsed again to build a User.
                JSONObject jsonObject = (JSONObject) baseResult.getData();
                User user = JSON.parseObject(jsonObject.toJSONString(), User.class);
                MyApplication.getInstance().saveUser(user);
            } else if (baseResult.getCode() == -3) {
                MyApplication.getInstance().clearLocalData();
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_export:
                startActivity(new Intent(getActivity(), ContactsExportActivity.class));
                break;
            case R.id.ll_delete:
                startActivity(new Intent(getActivity(), ContactsDeleteActivity.class));
                break;
            case R.id.ll_import:
                startActivity(new Intent(getActivity(), FileFormatActivity.class));
                break;
            case R.id.ll_download_excel:
                // The template tile starts no activity of its own; it hands the work to
                // SystemUtils.shareTemplate.
                SystemUtils.shareTemplate(getActivity());
                break;
            case R.id.ll_export_list:
                startActivity(new Intent(getActivity(), ContactsExportListActivity.class));
                break;
            case R.id.ll_we_chat:
                startActivity(new Intent(getActivity(), FileForWechatActivity.class));
                break;
            case R.id.ll_camera:
                // The image-screening feature needs a token, so the camera tile opens login
                // instead of the picker when no token is stored.
                if (StringDateUtils.isEmpty(MyApplication.getInstance().getToken())) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    showPickDialog();
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The user-info request is sent only when the view is first inflated, not every time the
        // fragment's view is re-created.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            initViews();

            // 获取用户信息
            fetchUserInfo();
        }
        return rootView;
    }

    public void openGallery() {
        // Uses the system gallery in multiple-selection mode, so several images can be passed to
        // ScreeningNumberActivity at once.
        PictureSelector.create(this)
                .openSystemGallery(SelectMimeType.ofImage())
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .forSystemResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // 解析路径，优先取 RealPath，其次取 AvailablePath
                        ArrayList<String> paths = extractPaths(result);
                        if (paths.isEmpty()) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), ScreeningNumberActivity.class);
                        intent.putStringArrayListExtra("imagePaths", paths);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel() {
                        // 用户取消时不进行任何操作
                    }
                });
    }
}
