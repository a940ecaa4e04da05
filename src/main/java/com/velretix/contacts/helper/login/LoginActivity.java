/*
 * Hosts three login tabs and completes the login once any of them has a token. fetchUserInfo keeps
 * the token and posts it to the user-info endpoint; onSuccess2 then stores the token and the
 * returned user in the shared login state, posts a login event and closes. The token is written
 * only after the server accepts it, so a failed lookup leaves any earlier login untouched.
 */
package com.velretix.contacts.helper.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.umeng.socialize.UMShareAPI;
import com.velretix.contacts.helper.MyApplication;
import com.velretix.contacts.helper.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import test.liruimin.utils.adapter.TabPagerAdapter;
import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.bean.EventBusMsgBean;
import test.liruimin.utils.utils.PrefsUtils;

/**
 * 登录：密码登录、短信登录、微信登录 as tabs. A login fragment hands its token to fetchUserInfo.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Holds the token between fetchUserInfo and its reply. A second call before the reply
     * overwrites it, so the token saved is the last one passed in.
     */
    private String token;

    public void fetchUserInfo(String token) {
        this.token = token;
        // The token travels with the request rather than being read from storage, because it is
        // stored only after the reply succeeds.
        httpHelper.post(new HashMap<String, String>(), "https://www.app-vendor.example:8086/api/user/userInfo", token, 0);
    }

    @Override
    public void onSuccess2(String json, int tag) {
        super.onSuccess2(json, tag);
        BaseResult baseResult = JSON.parseObject(json, BaseResult.class);
        if (baseResult != null && baseResult.getCode() == 0) {
            PrefsUtils.putString(this, "token", token);
            // Requires data to be a JSON object. It is re-serialised and parsed into User, which
            // fastjson fills by setter names.
            User user = JSON.parseObject(((JSONObject) baseResult.getData()).toJSONString(), User.class);
            MyApplication.getInstance().saveUser(user);
            EventBus.getDefault().post(new EventBusMsgBean("login"));
            finish();
        } else if (baseResult != null) {
            // A non-zero code shows the server's message and keeps the screen open; a null parse
            // result does nothing at all.
            showToast(baseResult.getMsg());
        }
    }

    @Override
    public void initViews() {
        ViewPager viewPager = findViewById(R.id.view_pager);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        List<String> titles = Arrays.asList("密码登录", "短信登录", "微信登录");
        List<Fragment> fragments = Arrays.<Fragment>asList(new PasswordLoginFragment(), new SmsLoginFragment(), new WeChatLoginFragment());
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), titles, fragments));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI must receive activity results to finish a third-party authorisation started
        // from the login tabs.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setActionBarTitle("登录", true);
        initViews();
    }
}
