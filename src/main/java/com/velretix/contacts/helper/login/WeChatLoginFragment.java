/*
 * WeChat sign-in screen with two routes into the same backend call: app authorization through the
 * share SDK, and a QR code flow run by WxQUtils. Both require the agreement box first, then
 * collect the WeChat identity (openid, unionid, nickname, avatar, gender) and pass it to
 * thirdPartyLogin. That method posts the identity with channel and device data as request id 1,
 * and onSuccess2 turns a successful reply into a token for the host LoginActivity. The SDK route
 * relies on onActivityResult forwarding results so authListener gets called. The view is built
 * once and reused across onCreateView calls.
 */
package com.velretix.contacts.helper.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.wxapi.WxQUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.base.BaseFragment;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.utils.ImageLoader;
import test.liruimin.utils.utils.LinkTextUtils;
import test.liruimin.utils.utils.SystemUtils;

public class WeChatLoginFragment extends BaseFragment implements View.OnClickListener {
    private TextView agreementText;
    private ImageView logoView;
    private CheckBox agreeCheck;
    private MaterialButton loginButton;
    private MaterialButton qrButton;
    private View rootView;
    /**
     * Cast from the host activity on the first view creation; it receives the token after a
     * successful login.
     */
    private LoginActivity loginActivity;
    private List<String> agreements;

    private void initViews() {
        agreements = new ArrayList<>();
        agreements.add("《用户协议》");
        agreements.add("《隐私政策》");
        logoView = rootView.findViewById(R.id.iv_logo);
        // Shows the logo drawable through the shared image loader with its default placeholder.
        ImageLoader.loadWithDefaultPlaceholder(getActivity(), R.drawable.logo_r, logoView);
        agreeCheck = rootView.findViewById(R.id.check);
        loginButton = rootView.findViewById(R.id.mb);
        qrButton=rootView.findViewById(R.id.mb_qr);

        loginButton.setOnClickListener(this);
        qrButton.setOnClickListener(this);
    }

    /**
     * Builds the consent line; the keys of listeners are the same phrase strings passed as the
     * list, and LinkMovementMethod lets the TextView deliver taps to them.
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
     * Shows a dialog with a spinner, then starts the QR login. The callbacks swap the spinner for
     * the code image, or close the dialog on success or error. The dialog is shown before the flow
     * starts, so the callbacks always find it already created.
     */
    private void showQrDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_qr, null, false);
        AlertDialog dialog = builder.setView(dialogView)
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    // The close button needs no code of its own because an AlertDialog button
                    // dismisses the dialog after its listener runs.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        ImageView imageView = dialogView.findViewById(R.id.iv_code);
        ProgressBar progressBar = dialogView.findViewById(R.id.pb);
        //默认显示加载圈
        progressBar.setVisibility(View.VISIBLE);
        //展示
        dialog.show();
        WxQUtils wxQUtils = new WxQUtils();
        wxQUtils.startQrLogin(new WxQUtils.WxQCallback() {
            @Override
            public void onQrImage(Bitmap bm) {
                // The spinner hides once the bitmap arrives, and Glide draws the bitmap into the
                // dialog's image view.
                progressBar.setVisibility(View.GONE);
                Glide.with(getActivity())
                        .load(bm)
                        .into(imageView);
            }

            @Override
            public void onLoginResult(WxQUtils.WxQBean wxUser) {
                // Closes the dialog if it is still open, then logs in with the returned identity.
                // Gender is mapped here: 0 gives the first label and any other value the second.
                if(dialog!=null&&dialog.isShowing())
                {
                    dialog.dismiss();
                }
                thirdPartyLogin("weChat", wxUser.getUnionid(), wxUser.getOpenid(), wxUser.getNickname(), wxUser.getHeadimgurl(), wxUser.getSex() == 0 ? "男" : "女");
            }

            @Override
            public void onError(String msg) {
                // On failure the dialog closes and the message from the QR flow is shown as a
                // toast.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                showToast(msg);
            }
        });
    }

    /**
     * Backend call shared by both WeChat routes: type fills loginType and uid is sent as unionId.
     * No local validation happens here, and request id 1 ties the reply to onSuccess2.
     */
    private void thirdPartyLogin(String type,String uid,String openId,String nickName,String faceUrl,String sex){
        //获取渠道
        String channel = AnalyticsConfig.getChannel(getActivity());
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("openId",openId);
        hashMap.put("unionId",uid);
        hashMap.put("loginType",type);
        hashMap.put("avatar",faceUrl);
        hashMap.put("nickName",nickName);
        hashMap.put("sex",sex);
        hashMap.put("channel",channel);
        hashMap.put("deviceId",SystemUtils.getDeviceId(requireActivity()));
        hashMap.put("platform","1");
        hashMap.put("deviceName",SystemUtils.getDeviceName());
        httpHelper.post(hashMap,"https://www.app-vendor.example:8086/api/user/thirdLogin", "", 1);
    }

    /**
     * Only request id 1 is handled: code 0 turns the data field into the token for fetchUserInfo,
     * other codes show the server message, and a null parse result is ignored.
     */
    @Override
    public void onSuccess2(String json, int requestCode) {
        super.onSuccess2(json, requestCode);
        BaseResult baseResult = JSON.parseObject(json, BaseResult.class);
        if(requestCode==1) {
            if(baseResult!=null&& baseResult.getCode()==0){
                //返回的登录凭证
                String token = baseResult.getData().toString();
                loginActivity.fetchUserInfo(token);
            }else if(baseResult!=null){
                showToast(baseResult.getMsg());
            }
        }
    }

    //微信授权
    private void startWeChatAuth() {
        // Makes the SDK authorize when it fetches user info, then asks for the WeChat profile; the
        // outcome arrives in authListener.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(getActivity()).setShareConfig(config);
        UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authListener);
    }

    /**
     * Receives the SDK's authorization and profile result. The progress shown in onStart is
     * dismissed on every ending path except the null-data retry.
     */
    UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            showProgress("正在登录，请稍候...");
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // A null profile triggers another fetch with the same listener and returns early, so
            // the progress stays up until a later callback dismisses it.
            if (data == null) {
                UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authListener);
                return;
            }
            // platform.name() is the enum constant name, so this matches WEIXIN exactly. The SDK's
            // keys are mapped to the backend fields, and gender is passed through unmapped, unlike
            // on the QR route.
            if (platform.name().equals("WEIXIN")) {
                String openId = data.get("openid");
                String uid = data.get("unionid");
                String nickName = data.get("screen_name");
                String faceUrl = data.get("iconurl");
                String sex = data.get("gender");
                thirdPartyLogin("weChat",uid,openId,nickName,faceUrl,sex);
            }
            // Progress is dismissed right after the post is issued, before the backend reply
            // arrives.
            dismissProgress();
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            dismissProgress();
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            dismissProgress();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK needs the activity result to finish the WeChat authorization and call
        // authListener.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Both buttons use the same gate: with the box checked the route starts at once; otherwise
        // the agreement dialog is shown, and any option it reports checks the box and starts that
        // route.
        int id = v.getId();
        if (id == R.id.mb) {
            if (agreeCheck.isChecked()) {
                startWeChatAuth();
            } else {
                AgreementDialogFragment dialog = new AgreementDialogFragment();
                dialog.show(getChildFragmentManager(), dialog.getTag());
                dialog.setOptionListener(new AgreementDialogFragment.OnOptionClickListener() {
                    @Override
                    public void onOptionClicked(int which) {
                        agreeCheck.setChecked(true);
                        startWeChatAuth();
                    }
                });
            }
        }else if (id == R.id.mb_qr) {
            if (agreeCheck.isChecked()) {
                showQrDialog();
            } else {
                AgreementDialogFragment dialog = new AgreementDialogFragment();
                dialog.show(getChildFragmentManager(), dialog.getTag());
                dialog.setOptionListener(new AgreementDialogFragment.OnOptionClickListener() {
                    @Override
                    public void onOptionClicked(int which) {
                        agreeCheck.setChecked(true);
                        showQrDialog();
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is built only once, so initViews and setupAgreement run once per fragment
        // instance, and later calls return the same view with its listeners already attached.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_we_chat, container, false);
            loginActivity = (LoginActivity) getActivity();
            initViews();
            setupAgreement();
        }
        return rootView;
    }

}
