/*
 * Cancels the account in two steps: the button opens a confirmation, and only 确定注销 posts the
 * cancel request with the stored token. On a success code onSuccess2 wipes the local login data,
 * posts a logout event and closes. A failure shows the server message and keeps everything as it
 * was.
 */
package com.velretix.contacts.helper.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.velretix.contacts.helper.MyApplication;
import com.velretix.contacts.helper.R;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.bean.EventBusMsgBean;

/**
 * 注销账号: after a confirmation the backend cancels the account, then the local login is cleared.
 */
public class LogoutActivity extends BaseActivity {

    private void showConfirmDialog() {
        new AlertDialog.Builder(this)
                .setMessage("注销后账号及会员权益将被删除且无法恢复，确定要注销吗？")
                .setPositiveButton("确定注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The token comes from MyApplication, so when no one is logged in the
                        // empty token is sent as is.
                        httpHelper.post(new HashMap<String, String>(), "https://www.app.example:8086/api/user/cancelAccount", MyApplication.getInstance().getToken(), 1);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void onSuccess2(String json, int tag) {
        super.onSuccess2(json, tag);
        BaseResult baseResult = JSON.parseObject(json, BaseResult.class);
        if (baseResult != null && baseResult.getCode() == 0) {
            // Local data is cleared before the event is posted, so handlers of the event run after
            // the clear.
            MyApplication.getInstance().clearLocalData();
            EventBus.getDefault().post(new EventBusMsgBean("logout"));
            finish();
        } else if (baseResult != null) {
            showToast(baseResult.getMsg());
        }
    }

    @Override
    public void initViews() {
        findViewById(R.id.mb).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mb) {
            showConfirmDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById would otherwise return null.
        setContentView(R.layout.activity_logout);
        setActionBarTitle("注销账号", true);
        initViews();
    }
}
