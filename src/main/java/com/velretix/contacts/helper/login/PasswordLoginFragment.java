/*
 * Password sign-in screen: it inflates its layout and wires input watchers, a hold-to-reveal
 * password toggle and an agreement line with two tappable phrases. On the login button it
 * validates the fields and posts them as request id 1. The reply comes back through onSuccess2,
 * which on code 0 hands the returned token to the host LoginActivity. Login only proceeds once the
 * agreement box is checked, either directly or after the agreement dialog reports an option. All
 * view fields are looked up in initViews, so it must run before anything else touches them.
 */
package com.velretix.contacts.helper.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.android.material.button.MaterialButton;
import com.velretix.contacts.helper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.base.BaseFragment;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.utils.LinkTextUtils;
import test.liruimin.utils.utils.StringDateUtils;
import test.liruimin.utils.utils.SystemUtils;

/**
 * 密码登录
 */
public class PasswordLoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Both fields are looked up in initViews; their text is read, trimmed, only when login runs.
     */
    private EditText phoneEdit,pswEdit;
    private ImageView eyeIcon,clearPhoneIcon;
    private CheckBox agreeCheck;
    private MaterialButton loginButton;
    private TextView agreementText;
    private View rootView;
    /**
     * Cast from getActivity in onCreateView, so this fragment must be hosted by a LoginActivity; a
     * successful login forwards its token there.
     */
    private LoginActivity loginActivity;
    private List<String> agreements;

    /**
     * Looks up every view from rootView, so it needs the inflated layout. It also attaches the
     * click, text and touch listeners that drive icon visibility and the password reveal.
     */
    private void initViews() {
        agreements = new ArrayList<>();
        agreements.add("《用户协议》");
        agreements.add("《隐私政策》");
        phoneEdit = rootView.findViewById(R.id.ed_phone);
        pswEdit = rootView.findViewById(R.id.ed_psw);
        eyeIcon = rootView.findViewById(R.id.iv_eye);
        clearPhoneIcon = rootView.findViewById(R.id.iv_clear);
        clearPhoneIcon.setOnClickListener(this);
        agreeCheck=rootView.findViewById(R.id.check);
        loginButton=rootView.findViewById(R.id.mb);
        loginButton.setOnClickListener(this);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 根据输入内容的变化来控制ImageView的可见性
                if (StringDateUtils.isEmpty(s.toString())) {
                    // Empty text, including the "" written by the clear icon's click, hides the
                    // clear icon; any character shows it again.
                    clearPhoneIcon.setVisibility(View.GONE);
                } else {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        pswEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 根据输入内容的变化来控制ImageView的可见性
                if (StringDateUtils.isEmpty(s.toString())) {
                    // Same rule for the eye icon: after any edit it is visible only while the
                    // password field holds text, so there is nothing to reveal on an empty field.
                    eyeIcon.setVisibility(View.GONE);
                } else {
                    eyeIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // A touch listener rather than a click listener, because the reveal depends on both press
        // and release.
        eyeIcon.setOnTouchListener(new PasswordToggleListener());
    }

    /**
     * Builds the consent sentence; the keys of listeners are the same phrase strings passed as the
     * list, which ties each phrase to its own listener.
     */
    private void setupAgreement() {
        agreementText = rootView.findViewById(R.id.tv_xy);
        List<String> agreements = new ArrayList<>();
        agreements.add("《用户协议》");
        agreements.add("《隐私政策》");
        Map<String, View.OnClickListener> listeners = new HashMap<>();
        // Each phrase opens its matching document in an in-app web view, titled with the same
        // phrase.
        listeners.put(agreements.get(0), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.openWebView(getActivity(), "用户协议", "https://www.app-vendor.example/app/contacts_helper/yhxy.html");
            }
        });
        listeners.put(agreements.get(1), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.openWebView(getActivity(), "隐私政策", "https://www.app-vendor.example/app/contacts_helper/yszc.html");
            }
        });
        CharSequence message = LinkTextUtils.buildLinkText("登录即表明同意《用户协议》和《隐私政策》", agreements, getResources().getColor(R.color.textColorSecondary), listeners);
        // Without LinkMovementMethod the TextView does not pass taps to the clickable parts of the
        // built text, so the phrases would show but do nothing.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(message);
    }

    /**
     * Stops at the first failing check with a toast: empty account, then a length other than 11 (a
     * ten-character entry fails here), then an empty password. Inputs are trimmed first, so a
     * field of only spaces counts as empty.
     */
    private void login() {
        String phone = phoneEdit.getText().toString().trim();
        String psw = pswEdit.getText().toString().trim();
        if(StringDateUtils.isEmpty(phone)){
            showToast("请输入手机号或账号");
            return;
        }
        else if(phone.length()!=11){
            showToast("手机号或账号格式不正确");
            return;
        }
        if(StringDateUtils.isEmpty(psw)){
            showToast("请输入密码");
            return;
        }
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("mobileNumber",phone);
        hashMap.put("password",psw);
        hashMap.put("deviceId",SystemUtils.getDeviceId(requireActivity()));
        hashMap.put("platform","1");
        hashMap.put("deviceName",SystemUtils.getDeviceName());
        // Request id 1 is the value onSuccess2 checks to recognise this login reply.
        httpHelper.post(hashMap,"https://www.app-vendor.example:8086/api/user/login", "", 1);
    }

    /**
     * Parses every reply as BaseResult and only acts on id 1. Code 0 means success and the data
     * field, turned into a string, is the token passed to fetchUserInfo; any other code shows the
     * server message, and a null parse result is ignored.
     */
    @Override
    public void onSuccess2(String json, int id) {
        super.onSuccess2(json, id);
        BaseResult baseResult = JSON.parseObject(json, BaseResult.class);
            if(id==1) {
            if(baseResult!=null&& baseResult.getCode()==0){
                //返回的登录凭证
                String token = baseResult.getData().toString();
                loginActivity.fetchUserInfo(token);
            }else if(baseResult!=null){
                showToast(baseResult.getMsg());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The clear icon empties the phone field; the login button runs login only when the
        // agreement box is checked.
        int id = v.getId();
        if (id == R.id.iv_clear) {
            phoneEdit.setText("");
        } else if (id == R.id.mb) {
            if (agreeCheck.isChecked()) {
                login();
            } else {
                // With the box unchecked the dialog is shown, and whatever option value it
                // reports, the box gets checked and login runs, so a later tap skips the dialog.
                AgreementDialogFragment dialog = new AgreementDialogFragment();
                dialog.show(getChildFragmentManager(), dialog.getTag());
                dialog.setOptionListener(new AgreementDialogFragment.OnOptionClickListener() {
                    @Override
                    public void onOptionClicked(int which) {
                        agreeCheck.setChecked(true);
                        login();
                    }
                });
            }
        }
    }

    /**
     * Hold-to-reveal: press shows the password as plain text, release masks it again.
     */
    private class PasswordToggleListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (v.getId() == R.id.iv_eye) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // 按住时显示密码
                        pswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        break;
                    case MotionEvent.ACTION_UP:
                        // 松开时隐藏密码
                        pswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        break;
                }
                // Keeps the cursor at the end of the text after the transformation is swapped.
                pswEdit.setSelection(pswEdit.getText().length());
                // Returning true consumes ACTION_DOWN, which is what lets this view receive the
                // matching ACTION_UP that masks the password again.
                return true;
            }
            return true;
        }
    }

    /**
     * Inflates a fresh layout each call and redoes all wiring; rootView must be assigned before
     * initViews and setupAgreement read it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_password, container, false);
        loginActivity = (LoginActivity) getActivity();
        initViews();
        setupAgreement();
        return rootView;
    }

}
