package com.velretix.contacts.helper;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.Utils;
import com.lzy.okgo.OkGo;
import com.velretix.contacts.helper.login.User;

import test.liruimin.utils.utils.PrefsUtils;
import test.liruimin.utils.utils.StringDateUtils;

/**
 * The app: sets up the libraries and keeps the login (the token under "token" and the user as JSON under "user",
 * both in PrefsUtils' store).
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        OkGo.getInstance().init(this);
    }

    public String getToken() {
        return PrefsUtils.getString(this, "token", "");
    }

    /**
     * The logged-in user; a guest gets an empty user (not a member).
     */
    public User getUser() {
        String json = PrefsUtils.getString(this, "user", "");
        User user = StringDateUtils.isEmpty(json) ? null : JSON.parseObject(json, User.class);
        return user != null ? user : new User();
    }

    public void saveUser(User user) {
        PrefsUtils.putString(this, "user", JSON.toJSONString(user));
    }

    public void clearLocalData() {
        PrefsUtils.clearUserData(this);
    }
}
