/*
 * Keeps the login state for the whole process. The nested App builds the single MyApplication when
 * the process starts, before any activity runs, and callers then use getInstance() to read or
 * write the token and user. Both values live in PrefsUtils' store, keyed on the wrapped
 * Application, so they survive restarts.
 */
package com.velretix.contacts.helper;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.Utils;
import com.lzy.okgo.OkGo;
import com.velretix.contacts.helper.login.User;

import test.liruimin.utils.utils.PrefsUtils;
import test.liruimin.utils.utils.StringDateUtils;

/**
 * The app's login: the token under "token" and the user as JSON under "user", both in PrefsUtils' store.
 * The Application itself (the manifest's android:name) is the nested App: Android's Context has a hidden
 * getUser() returning a UserHandle, which the API this build compiles against shows, so a Context subclass
 * cannot have the getUser() that returns the app's User.
 */
public class MyApplication {

    private static MyApplication instance;

    private final Application application;

    /**
     * Sets up the libraries and MyApplication.
     */
    public static class App extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            // getInstance() returns null until this line has run, so it is set before the
            // libraries start.
            instance = new MyApplication(this);
            Utils.init(this);
            OkGo.getInstance().init(this);
        }
    }

    private MyApplication(Application application) {
        this.application = application;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public String getToken() {
        // An empty string means no login: it is the default when no token has been stored.
        return PrefsUtils.getString(application, "token", "");
    }

    /**
     * The logged-in user; a guest gets an empty user (not a member).
     */
    public User getUser() {
        String json = PrefsUtils.getString(application, "user", "");
        // An empty string skips parsing, and fastjson returns null for the text null. Both cases
        // fall through to a new User, so getUser never returns null and a guest has isVip 0.
        User user = StringDateUtils.isEmpty(json) ? null : JSON.parseObject(json, User.class);
        return user != null ? user : new User();
    }

    public void saveUser(User user) {
        PrefsUtils.putString(application, "user", JSON.toJSONString(user));
    }

    public void clearLocalData() {
        PrefsUtils.clearUserData(application);
    }
}
