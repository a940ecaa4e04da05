/*
 * Runs QR login as a chain of asynchronous requests. Each HTTP reply goes through get, which
 * parses the JSON and either hands it to the next Step on the main thread or ends the chain with
 * one error. The app token leads to the SDK ticket, the ticket signs the auth call, and the code
 * from the scan leads to a user token and then the profile. The callback stored by startQrLogin is
 * the only shared state; it receives the QR image, the final profile or the error message.
 */
package com.velretix.contacts.helper.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import test.liruimin.utils.utils.Sha1Utils;

/**
 * WeChat scan-QR login through the WeChat OpenSDK's "diffdev" OAuth: WeChat's servers give the SDK ticket that signs
 * the request, the SDK shows the QR code, and the code that the scan returns is exchanged for the user's profile.
 * Callbacks arrive on the main thread.
 */
public class WxQUtils {

    /**
     * Used in the signed string, the auth call and both token requests.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Sent as a query parameter in both token requests.
     */
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    private static final String API = "https://api.weixin.qq.com";

    /**
     * Bound to the main looper; get and error post through it, so Step code and onError never run
     * on OkHttp's worker thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by startQrLogin and read by every later step, so it must be set before any request
     * starts. A second startQrLogin replaces it for steps still pending.
     */
    private WxQCallback callback;

    public interface WxQCallback {
        void onQrImage(Bitmap bm);

        void onLoginResult(WxQBean wxUser);

        void onError(String msg);
    }

    /**
     * fastjson fills this from the userinfo reply by matching its keys unionid, openid, nickname,
     * headimgurl and sex to the setters. Keys it does not know are ignored.
     */
    public static class WxQBean {
        private String unionid;
        private String openid;
        private String nickname;
        private String headimgurl;
        private int sex;

        public String getUnionid() {
            return unionid;
        }

        public void setUnionid(String unionid) {
            this.unionid = unionid;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public void setHeadimgurl(String headimgurl) {
            this.headimgurl = headimgurl;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }
    }

    /**
     * One link in the request chain. next receives a reply that get has already checked for
     * errcode 0.
     */
    private interface Step {
        void next(JSONObject json);
    }

    /**
     * First requests a client-credential token. Its access_token goes into the type=2 ticket
     * request, and the ticket from that reply starts auth. A failure at any step ends the chain
     * with a single onError.
     */
    public void startQrLogin(WxQCallback callback) {
        this.callback = callback;
        get(API + "/cgi-bin/token?grant_type=client_credential&appid=" + APP_ID + "&secret=" + APP_SECRET, new Step() {
            @Override
            public void next(JSONObject json) {
                get(API + "/cgi-bin/ticket/getticket?type=2&access_token=" + json.getString("access_token"), new Step() {
                    @Override
                    public void next(JSONObject json) {
                        auth(json.getString("ticket"));
                    }
                });
            }
        });
    }

    private void auth(String ticket) {
        // The nonce is a random UUID with its dashes removed, which gives 32 hex characters. The
        // same nonce and timestamp must go into both the signature and the auth call.
        String nonce = UUID.randomUUID().toString().replace("-", "");
        // The timestamp is in whole seconds, not milliseconds.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The signed string lists its keys in alphabetical order (appid, noncestr, sdk_ticket,
        // timestamp), joined with & and hashed by Sha1Utils.sha1.
        String signature = Sha1Utils.sha1("appid=" + APP_ID + "&noncestr=" + nonce + "&sdk_ticket=" + ticket + "&timestamp=" + timestamp);
        DiffDevOAuthFactory.getDiffDevOAuth().auth(APP_ID, "snsapi_userinfo", nonce, timestamp, signature, new OAuthListener() {
            @Override
            public void onAuthGotQrcode(String path, byte[] data) {
                // The SDK supplies the QR code as encoded image bytes, which are decoded into a
                // Bitmap for the caller to show.
                callback.onQrImage(BitmapFactory.decodeByteArray(data, 0, data.length));
            }

            @Override
            public void onQrcodeScanned() {
            }

            @Override
            public void onAuthFinish(OAuthErrCode errCode, String code) {
                // Any result other than OK ends the flow here, and no code is exchanged.
                if (errCode != OAuthErrCode.WechatAuth_Err_OK) {
                    callback.onError("微信授权失败：" + errCode);
                    return;
                }
                fetchUser(code);
            }
        });
    }

    /**
     * Trades the one-time code for a user access_token and openid, then uses both to request the
     * profile. The profile is converted to WxQBean and delivered.
     */
    private void fetchUser(String code) {
        get(API + "/sns/oauth2/access_token?grant_type=authorization_code&appid=" + APP_ID + "&secret=" + APP_SECRET + "&code=" + code, new Step() {
            @Override
            public void next(JSONObject json) {
                get(API + "/sns/userinfo?access_token=" + json.getString("access_token") + "&openid=" + json.getString("openid"), new Step() {
                    @Override
                    public void next(JSONObject json) {
                        callback.onLoginResult(json.toJavaObject(WxQBean.class));
                    }
                });
            }
        });
    }

    /**
     * GETs a WeChat API; a reply with a non-zero errcode is an error.
     */
    private void get(String url, final Step step) {
        // Uses the OkHttpClient held by OkGo. enqueue runs this callback on a background thread,
        // which is why results are posted back.
        OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                error("无法连接微信服务器：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A body that fastjson cannot parse becomes null here. It is then reported like
                // any failed reply instead of throwing out of onResponse.
                JSONObject parsed;
                try {
                    parsed = JSON.parseObject(response.body().string());
                } catch (RuntimeException e) {
                    parsed = null;
                }
                final JSONObject json = parsed;
                // A reply without errcode reads as 0 through getIntValue and counts as success.
                // With no JSON, the HTTP status is shown instead of errmsg; for example, a 502
                // page that is not JSON ends the message in 502.
                if (json == null || json.getIntValue("errcode") != 0) {
                    error("微信登录失败：" + (json == null ? response.code() : json.getString("errmsg")));
                    return;
                }
                // Posted to the main thread, so every Step, including the final onLoginResult,
                // runs there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        step.next(json);
                    }
                });
            }
        });
    }

    /**
     * Shared by connection and reply failures. It posts to the handler, so onError always reaches
     * the caller on the main thread.
     */
    private void error(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(msg);
            }
        });
    }
}
