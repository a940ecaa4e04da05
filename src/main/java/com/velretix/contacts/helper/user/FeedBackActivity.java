/*
 * Collects feedback text from one input and posts it with the login token from MyApplication when
 * the view with id mb is tapped. The reply is parsed as a BaseResult. Its message is always shown,
 * and the screen closes only on code 0, so a failed send leaves the typed text in place for
 * another try.
 */
package com.velretix.contacts.helper.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.velretix.contacts.helper.MyApplication;
import com.velretix.contacts.helper.R;

import java.util.HashMap;
import java.util.Map;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.utils.StringDateUtils;

/**
 * 意见反馈: sends the text with the token.
 */
public class FeedBackActivity extends BaseActivity {

    private EditText contentInput;

    private void sendFeedback() {
        // Leading and trailing whitespace is trimmed before the emptiness check and before the
        // text is sent.
        String content = contentInput.getText().toString().trim();
        if (StringDateUtils.isEmpty(content)) {
            showToast("请输入反馈内容");
            return;
        }
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("content", content);
        // The last argument 1 is the request tag that comes back in onSuccess2. onSuccess2 does
        // not check it, because this screen sends only this one request.
        httpHelper.post(hashMap, "https://www.app.example:8086/api/user/feedback", MyApplication.getInstance().getToken(), 1);
    }

    @Override
    public void onSuccess2(String json, int tag) {
        super.onSuccess2(json, tag);
        BaseResult baseResult = JSON.parseObject(json, BaseResult.class);
        if (baseResult != null) {
            showToast(baseResult.getMsg());
            // Any other code keeps the screen open with the message shown, so the user can edit
            // and send again.
            if (baseResult.getCode() == 0) {
                finish();
            }
        }
    }

    @Override
    public void initViews() {
        contentInput = findViewById(R.id.ed_content);
        findViewById(R.id.mb).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mb) {
            sendFeedback();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        setActionBarTitle("意见反馈", true);
        initViews();
    }
}
