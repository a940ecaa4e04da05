/*
 * Lets the user edit the nickname and sex of the User cached in MyApplication, with the expiry
 * date and phone number shown read-only. onCreate binds the views, then loadUserInfo fills them
 * from the cached User. The sex dialog records a choice in sexValue. The Save menu item posts the
 * nickname, plus sexValue only when one was chosen, as request 1. On code 0, onSuccess2 applies
 * the same fields to the cached User, saves it, posts "userInfoChange" and closes; the server
 * message is toasted either way.
 */
package com.velretix.contacts.helper.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.velretix.contacts.helper.MyApplication;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.login.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.bean.EventBusMsgBean;
import test.liruimin.utils.utils.StringDateUtils;

public class ChangePersonalDetailsActivity extends BaseActivity implements View.OnClickListener {

    private TextView expirationView;
    private TextView sexView;
    private RelativeLayout startTimeLayout;
    private RelativeLayout sexLayout;
    /**
     * Serves both as the dialog items and as the values sent, so the dialog index maps directly to
     * the stored value.
     */
    private String[] sexOptions = new String[]{"男", "女"};
    /**
     * Stays null until a choice is made; null means the request omits sex and the cached User
     * keeps its current value.
     */
    private String sexValue;
    private EditText nickNameInput;
    private TextView phoneView;

    /*
     * 点击性别，显示对话框
     * */
    private void showSexDialog() {
        new AlertDialog.Builder(this).setItems(sexOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // which indexes sexOptions: picking the first row shows and stores "男".
                sexView.setText(sexOptions[which]);
                sexValue = sexOptions[which];
            }
        }).create().show();
    }

    private void loadUserInfo() {
        // Requires a cached User; it is dereferenced without a null check.
        User user = MyApplication.getInstance().getUser();
        String sex = user.getSex();
        String phone = user.getMobileNumber();
        String nickName = user.getNickName();
        String expirationDate = user.getExpirationDate();
        /*
         *  设置昵称
         */
        nickNameInput.setText(nickName);

        /*
         *  设置性别
         */
        if ("0".equals(sex)) {
            sex = "未知";
        }
        sexView.setText(sex);

        /*
         *  设置有效期
         */
        if (!StringDateUtils.isEmpty(expirationDate)) {
            expirationView.setText("有效期至" + expirationDate);
        } else {
            expirationView.setText("-");
        }

        /*
         *  设置手机号码
         */
        if (!StringDateUtils.isEmpty(phone)) {
            phoneView.setText(phone);
        } else {
            phoneView.setText("-");
        }
    }

    private void saveUserInfo() {
        Map<String, String> hashMap = new HashMap<>();
        // The trimmed nickname is always sent, even when empty; no length or blank check happens
        // here.
        hashMap.put("nickName", nickNameInput.getText().toString().trim());
        if (sexValue != null) {
            hashMap.put("sex", sexValue);
        }
        // Request code 1 is matched by the case in onSuccess2.
        httpHelper.post(hashMap, "https://www.app.example:8086/api/user/updateUserInfo", MyApplication.getInstance().getToken(), 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu item id 1 is matched in onOptionsItemSelected; it is unrelated to the request code
        // of the same value.
        menu.add(Menu.NONE, 1, Menu.NONE, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            saveUserInfo();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess2(String s, int requestNum) {
        super.onSuccess2(s, requestNum);
        BaseResult result = JSON.parseObject(s, BaseResult.class);
        switch (requestNum) {
            case 1:
                if (result.getCode() == 0) {
                    // Applies the same fields to the cached User and persists it via saveUser, so
                    // the cache matches what the server accepted.
                    User user = MyApplication.getInstance().getUser();
                    user.setNickName(nickNameInput.getText().toString().trim());
                    if (sexValue != null) {
                        user.setSex(sexValue);
                    }
                    MyApplication.getInstance().saveUser(user);
                    // Broadcasts the change with the request number as the value, then closes the
                    // screen.
                    EventBus.getDefault().post(new EventBusMsgBean("userInfoChange", requestNum));
                    finish();
                }
                showToast(result.getMsg());
                break;
        }
    }

    @Override
    public void initViews() {
        startTimeLayout = findViewById(R.id.rl_startTime);
        nickNameInput = findViewById(R.id.ed_nikeName);
        expirationView = findViewById(R.id.tv_startTime);
        sexView = findViewById(R.id.tv_sex);
        sexLayout = findViewById(R.id.rl_sex);
        phoneView = findViewById(R.id.tv_phone);

        startTimeLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_sex:
                showSexDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering works because of the empty @Subscribe method at the end; it must be paired
        // with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_change_personal_details);
        initViews();
        setActionBarTitle("账号信息", true);
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMsgBean msg) {
    }
}
