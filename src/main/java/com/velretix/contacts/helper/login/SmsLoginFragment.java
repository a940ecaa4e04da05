/*
 * SMS-code sign-in screen with two network calls that share onSuccess2: sending a code as request
 * id 0 and logging in with it as request id 1. A successful send starts a 60-second countdown on
 * the get-code text and makes it unclickable until the timer finishes. A successful login hands
 * the returned token to the host LoginActivity. Login is gated on the agreement box the same way
 * as on the password screen, and the timer is cancelled when the fragment is destroyed.
 */
package com.velretix.contacts.helper.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.android.material.button.MaterialButton;
import com.umeng.analytics.AnalyticsConfig;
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
 * 短信登录
 */
public class SmsLoginFragment extends BaseFragment implements View.OnClickListener {
    private EditText phoneEdit,smsCodeEdit;
    private ImageView clearPhoneIcon;
    private CheckBox agreeCheck;
    private TextView agreementText;
    /**
     * Acts as the send-code button and also shows the remaining seconds while the countdown runs.
     */
    private TextView getCodeButton;
    private MaterialButton loginButton;

    private View rootView;
    private LoginActivity loginActivity;
    private List<String> agreements;
    //倒计时
    CountDownTimer timer = new CountDownTimer(60*1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, so 42700 ms shows "42s"; ticks come once
            // per second over the 60-second span.
            getCodeButton.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            //倒计时结束
            getCodeButton.setClickable(true);
            // Re-enables sending and restores the label only when the full countdown runs out;
            // CountDownTimer.cancel does not call onFinish.
            getCodeButton.setText("获取验证码");
        }
    };

    private void initViews() {
        agreements = new ArrayList<>();
        agreements.add("《用户协议》");
        agreements.add("《隐私政策》");
        phoneEdit = rootView.findViewById(R.id.ed_phone);
        phoneEdit.setOnClickListener(this);
        clearPhoneIcon = rootView.findViewById(R.id.iv_clear);
        clearPhoneIcon.setOnClickListener(this);
        smsCodeEdit = rootView.findViewById(R.id.ed_sms_code);
        getCodeButton = rootView.findViewById(R.id.tv_getCode);
        getCodeButton.setOnClickListener(this);
        agreeCheck = rootView.findViewById(R.id.check);
        loginButton = rootView.findViewById(R.id.mb);
        loginButton.setOnClickListener(this);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 根据输入内容的变化来控制ImageView的可见性
                if (StringDateUtils.isEmpty(s.toString())) {
                    // The clear icon shows only while the phone field has text; the clear action
                    // empties the field, which hides the icon again.
                    clearPhoneIcon.setVisibility(View.GONE);
                } else {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Same consent line as the password screen: each phrase opens its document in a web view, and
     * LinkMovementMethod is what routes taps to those phrases.
     */
    private void setupAgreement() {
        agreementText = rootView.findViewById(R.id.tv_xy);
        List<String> agreements = new ArrayList<>();
        agreements.add("《用户协议》");
        agreements.add("《隐私政策》");
        Map<String, View.OnClickListener> listeners = new HashMap<>();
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
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(message);
    }

    /**
     * Checks the phone the same way login does, then requests a code as id 0. The countdown is not
     * started here but only when the reply reports success.
     */
    private void sendSmsCode() {
        String phone = phoneEdit.getText().toString().trim();
        if(StringDateUtils.isEmpty(phone)){
            showToast("请输入手机号");
            return;
        }
        else if(phone.length()!=11){
            showToast("手机号格式不正确");
            return;
        }
        Map<String, String> hashMap = new HashMap<>(2);
        hashMap.put("mobileNumber",phone);
        hashMap.put("type","0");
        httpHelper.post(hashMap,"https://www.app-vendor.example:8086/api/user/send", "", 0);
    }

    /**
     * Stops at the first failing check with a toast: empty phone, length other than 11, then an
     * empty code; inputs are trimmed first.
     */
    private void login() {
        String phone = phoneEdit.getText().toString().trim();
        String smsCode = smsCodeEdit.getText().toString().trim();
        if(StringDateUtils.isEmpty(phone)){
            showToast("请输入手机号");
            return;
        }
        else if(phone.length()!=11){
            showToast("手机号格式不正确");
            return;
        }
        if(StringDateUtils.isEmpty(smsCode)){
            showToast("请输入验证码");
            return;
        }
        //获取渠道
        String channel = AnalyticsConfig.getChannel(getActivity());
        // Besides phone and code, the request carries the install channel from the analytics SDK
        // and the device identity; id 1 routes the reply to the login branch of onSuccess2.
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("mobileNumber",phone);
        hashMap.put("msgCode",smsCode);
        hashMap.put("loginType","mobile");
        hashMap.put("channel",channel);
        hashMap.put("deviceId",SystemUtils.getDeviceId(requireActivity()));
        hashMap.put("platform","1");
        hashMap.put("deviceName",SystemUtils.getDeviceName());
        httpHelper.post(hashMap,"https://www.app-vendor.example:8086/api/user/smsLogin", "", 1);
    }

    /**
     * Dispatches on the id given to httpHelper.post. For a send (0), code 0 starts the countdown,
     * disables the button and moves focus to the code field, while any other code resets the
     * button; the server message is shown either way. For a login (1), code 0 passes the data as a
     * string token to fetchUserInfo, otherwise the message is shown.
     */
    @Override
    public void onSuccess2(String json, int requestCode) {
        super.onSuccess2(json, requestCode);
        BaseResult baseResult = JSON.parseObject(json, BaseResult.class);
        switch(requestCode){
        case 0:
            if (baseResult.getCode() == 0) {
                timer.start();
                // Making the view unclickable blocks further sends until onFinish makes it
                // clickable again.
                getCodeButton.setClickable(false);
                smsCodeEdit.requestFocus();
            } else {
                getCodeButton.setClickable(true);
                getCodeButton.setText("获取验证码");
            }
            showToast(baseResult.getMsg());
            break;
        case 1:
            if(baseResult!=null&& baseResult.getCode()==0){
                //返回的登录凭证
                String token = baseResult.getData().toString();
                loginActivity.fetchUserInfo(token);
            }else if(baseResult!=null){
                showToast(baseResult.getMsg());
            }
            break;
         }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_clear) {
            phoneEdit.setText("");
        } else if (id == R.id.mb) {
            // Login goes ahead only with the agreement box checked; otherwise the dialog's option
            // callback checks the box and then logs in, whatever option value it passes.
            if (agreeCheck.isChecked()) {
                login();
            } else {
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
        } else if (id == R.id.tv_getCode) {
            // Sends a code; during a countdown the view is unclickable, so this only runs between
            // countdowns.
            sendSmsCode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilds the view and its wiring on each call; rootView must be set before initViews and
        // setupAgreement read it.
        rootView = inflater.inflate(R.layout.fragment_sms, container, false);
        loginActivity = (LoginActivity) getActivity();
        initViews();
        setupAgreement();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks that would otherwise keep writing to getCodeButton after
        // the fragment is destroyed.
        timer.cancel();
    }
}
