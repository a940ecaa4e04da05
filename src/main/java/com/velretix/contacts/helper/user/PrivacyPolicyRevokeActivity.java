/*
 * Confirms before withdrawing consent. Tapping the view with id mb opens a dialog. Confirming
 * deletes the saved privacyAgreed flag, clears local data through MyApplication and finishes the
 * activities of the task. Cancelling passes a null listener, so it only dismisses the dialog.
 */
package com.velretix.contacts.helper.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.SPUtils;
import com.velretix.contacts.helper.MyApplication;
import com.velretix.contacts.helper.R;

import test.liruimin.utils.base.BaseActivity;

/**
 * 撤回隐私政策同意: withdraws the consent that the main screen asked for, logs out and leaves the app, so the next
 * start asks again.
 */
public class PrivacyPolicyRevokeActivity extends BaseActivity {

    private void showConfirmDialog() {
        new AlertDialog.Builder(this)
                .setMessage("撤回同意后将退出登录并关闭应用，确定撤回吗？")
                .setPositiveButton("确定撤回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is removed from SPUtils' default preferences before any
                        // activity is finished, so it is gone even though the screens close right
                        // after.
                        SPUtils.getInstance().remove("privacyAgreed");
                        MyApplication.getInstance().clearLocalData();
                        // finishAffinity finishes this activity and those below it in the task
                        // with the same affinity, not just this screen.
                        finishAffinity();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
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
        setContentView(R.layout.activity_privacy_policy_revoke);
        setActionBarTitle("撤回隐私政策同意", true);
        initViews();
    }
}
