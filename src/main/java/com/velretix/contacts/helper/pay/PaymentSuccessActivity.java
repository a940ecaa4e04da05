/*
 * Confirms a payment by asking the order endpoint about one order id, repeating the query two
 * seconds after each unpaid or failed answer, for up to a minute. Once the order shows paid, it
 * refreshes the stored user. onCreate reads the order id and calls startConfirmation, which
 * records startTime and sends the first query. onSuccess2 and onFailure route each response by
 * request number, either to handleOrderResult or to the user-info branch. Polling continues
 * through schedulePoll re-posting pollRunnable on the main-thread handler. The paid flag and
 * removeCallbacks stop it after confirmation, after the timeout, or when the screen is destroyed.
 */
package com.velretix.contacts.helper.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velretix.contacts.helper.MyApplication;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.login.User;
import com.velretix.contacts.helper.user.OrderActivity;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.bean.EventBusMsgBean;
import test.liruimin.utils.bean.OrderBean;

public class PaymentSuccessActivity extends BaseActivity {

    private static final String ORDER_ID_KEY = "orderId";
    /**
     * Request codes passed to httpHelper and matched in onSuccess2 and onFailure to tell the two
     * responses apart.
     */
    private static final int REQUEST_USER_INFO = 1;
    private static final int REQUEST_ORDER_QUERY = 2;
    /**
     * The next delay starts only after a response arrives, so the count is about 60000 / (2000 +
     * latency): with 500 ms responses, about 24 queries run before the pending message appears.
     */
    private static final long POLL_INTERVAL_MS = 2000L;
    private static final long POLL_TIMEOUT_MS = 60000L;

    private TextView statusView;
    private TextView descView;
    private TextView orderButton;

    private String orderId;
    private long startTime;
    /**
     * Set once an order query reports a non-zero status; both schedulePoll and queryOrderStatus
     * check it so no further order query goes out.
     */
    private boolean paid;

    /**
     * Bound to the main looper, so the delayed query and every text update it triggers run on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            queryOrderStatus();
        }
    };

    public static Intent newIntent(Context context, String orderId) {
        Intent intent = new Intent(context, PaymentSuccessActivity.class);
        intent.putExtra(ORDER_ID_KEY, orderId);
        return intent;
    }

    private void requestUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        String token = MyApplication.getInstance().getToken();
        httpHelper.get(params, "https://www.app.example:8086/api/user/userInfo", token, REQUEST_USER_INFO);
    }

    private void handleOrderResult(BaseResult result) {
        // Only a code 0 response with data is parsed; any other result counts as "not yet paid"
        // and falls through to another poll.
        if (result.getCode() == 0 && result.getData() != null) {
            OrderBean order = JSON.parseObject(result.getData().toString(), OrderBean.class);
            // 订单状态非 0 视为已支付
            if (order != null && order.getStatus() != 0) {
                paid = true;
                // Drops any pending poll before the user-info request, so a queued runnable cannot
                // send another order query after confirmation.
                handler.removeCallbacks(pollRunnable);
                setStatusText("支付已确认", "正在同步会员信息...");
                showProgress("正在同步会员信息...");
                requestUserInfo();
                return;
            }
        }

        schedulePoll();
    }

    private boolean isPollTimedOut() {
        // Uses wall-clock time against startTime: a check made 60000 ms or more after
        // startConfirmation counts as timed out.
        return System.currentTimeMillis() - startTime >= POLL_TIMEOUT_MS;
    }

    private void schedulePoll() {
        if (paid) {
            return;
        }
        // At the timeout the screen switches to the pending message instead of re-posting; this is
        // the only way polling ends without a paid order.
        if (isPollTimedOut()) {
            showPendingResult();
        } else {
            handler.postDelayed(pollRunnable, POLL_INTERVAL_MS);
        }
    }

    private void queryOrderStatus() {
        // Guard for a runnable that fires after the timeout has passed; it shows the pending
        // message instead of sending a query.
        if (paid || isPollTimedOut()) {
            showPendingResult();
            return;
        }

        Map<String, String> params = new HashMap<>(3);
        params.put("orderId", orderId);
        httpHelper.post(params, "https://www.app.example:8086/api/order/selectOrderByOrderId", MyApplication.getInstance().getToken(), REQUEST_ORDER_QUERY);
    }

    private void showPendingResult() {
        // Removes callbacks and hides progress, so this state is final and can be reached safely
        // from either timeout check.
        handler.removeCallbacks(pollRunnable);
        dismissProgress();
        setStatusText("支付结果确认中", "支付已提交，会员到账可能稍有延迟，请稍后在“我的”页面查看。");
    }

    private void startConfirmation() {
        setStatusText("正在确认支付结果", "请稍候，确认到账后将自动同步会员信息。");
        // Without an order id there is nothing to poll: no progress dialog is shown, startTime
        // stays 0 and no request is sent.
        if (TextUtils.isEmpty(orderId)) {
            setStatusText("支付结果确认中", "未获取到订单号，会员到账可能稍有延迟，请稍后在“我的”页面查看。");
            return;
        }

        startTime = System.currentTimeMillis();
        showProgress("正在确认支付结果...");
        queryOrderStatus();
    }

    /**
     * Null checks let this run even if the layout lacks either text view.
     */
    private void setStatusText(String status, String desc) {
        if (statusView != null) {
            statusView.setText(status);
        }
        if (descView != null) {
            descView.setText(desc);
        }
    }

    @Override
    public void onFailure(String message, int requestNum) {
        super.onFailure(message, requestNum);
        // A failed order query counts as one more unpaid attempt and stays under the same timeout;
        // a failed user refresh ends with the "paid but sync delayed" message.
        if (requestNum == REQUEST_ORDER_QUERY) {
            schedulePoll();
        } else if (requestNum == REQUEST_USER_INFO) {
            dismissProgress();
            setStatusText("支付已确认", "会员信息同步稍有延迟，请稍后在“我的”页面查看。");
        }
    }

    @Override
    public void onSuccess2(String s, int requestNum) {
        super.onSuccess2(s, requestNum);
        BaseResult result = JSON.parseObject(s, BaseResult.class);
        switch (requestNum) {
            case REQUEST_USER_INFO:
                dismissProgress();
                if (result.getCode() == 0) {
                    User user;
                    // Expects data to be a JSON object when the code is 0; it is re-serialized and
                    // parsed as User, then saved on MyApplication.
                    user = JSON.parseObject(((JSONObject) result.getData()).toJSONString(), User.class);
                    MyApplication.getInstance().saveUser(user);
                    // Posts an EventBus message tagged "vip" with value 2 after the stored user is
                    // replaced.
                    EventBus.getDefault().post(new EventBusMsgBean("vip", 2));
                    setStatusText("会员已到账", "支付已确认，会员信息已同步。");
                } else {
                    setStatusText("支付已确认", "会员信息同步稍有延迟，请稍后在“我的”页面查看。");
                }
                break;
            case REQUEST_ORDER_QUERY:
                handleOrderResult(result);
                break;
        }
    }

    @Override
    public void initViews() {
        statusView = findViewById(R.id.tv_payment_status);
        descView = findViewById(R.id.tv_payment_desc);
        orderButton = findViewById(R.id.tv_order);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves for the order list and finishes; onDestroy then cancels any pending poll.
                startActivity(new Intent(PaymentSuccessActivity.this, OrderActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_success);
        // Registration works because the class declares the @Subscribe method below; EventBus
        // rejects registering a class with no such method.
        EventBus.getDefault().register(this);
        setActionBarTitle("支付确认", true);
        initViews();
        // Read after initViews, so startConfirmation can write its status text into views that
        // already exist.
        orderId = getIntent().getStringExtra(ORDER_ID_KEY);
        startConfirmation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, a queued pollRunnable could still fire and send a request after the
        // activity is gone.
        handler.removeCallbacks(pollRunnable);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMsgBean msg) {
    }
}
