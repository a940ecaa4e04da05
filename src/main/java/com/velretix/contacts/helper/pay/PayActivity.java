/*
 * Runs the membership purchase screen: it loads the package list, lets the user pick a package and
 * a payment method, creates an order on the server, then pays it by WeChat in-app payment, Alipay
 * or a WeChat QR code. Every server call goes through httpHelper.post with a numeric tag, and
 * onSuccess2 switches on that same tag, so the flow is a chain. Tag 0 fills the price grid, the
 * pay button sends tag 1, the returned order id drives tag 2 or 3 depending on paymentType, and
 * tag 4 checks the order after a QR payment. The chosen package lives in price, title, days and
 * subjectId, and orderId carries the order through every later step.
 */
package com.velretix.contacts.helper.pay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.material.button.MaterialButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velretix.contacts.helper.MyApplication;
import com.velretix.contacts.helper.R;
import com.velretix.contacts.helper.login.User;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import test.liruimin.utils.adapter.EvaluationAdapter;
import test.liruimin.utils.adapter.PayAdapter;
import test.liruimin.utils.adapter.PaymentAdapter;
import test.liruimin.utils.adapter.VipDescAdapter;
import test.liruimin.utils.base.BaseActivity;
import test.liruimin.utils.bean.BaseResult;
import test.liruimin.utils.bean.Evaluation;
import test.liruimin.utils.bean.OrderBean;
import test.liruimin.utils.bean.PayBean;
import test.liruimin.utils.bean.PayResult;
import test.liruimin.utils.bean.PaymentBean;
import test.liruimin.utils.bean.VipDescBean;
import test.liruimin.utils.utils.GridSpacingDecoration;
import test.liruimin.utils.utils.NetworkUtils;
import test.liruimin.utils.utils.StringDateUtils;
import test.liruimin.utils.utils.SystemUtils;

/**
 * Acts as its own click listener for the agreement link, the service row and the pay button, and
 * receives all HTTP results through the onSuccess2 and onFailure overrides.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code the Alipay worker thread posts to payHandler; handleMessage acts only on this
     * value and ignores all others.
     */
    private static final int PAY_RESULT_WHAT = 1;

    private TextView agreementView, usernameView, dateView;
    private CheckBox vipCheckBox;
    private LinearLayout serviceLayout;
    private RecyclerView priceRecyclerView,vipDescRecyclerView,paymentRecyclerView,evaluationRecyclerView;
    /**
     * Shared list: priceAdapter wraps this same instance, so onSuccess2 must clear and refill it
     * in place rather than replace it, or the grid would keep showing the old list.
     */
    private List<PayBean> payBeans = new ArrayList<>();
    private MaterialButton payButton;
    private PayAdapter priceAdapter;
    private VipDescAdapter vipDescAdapter;
    private PaymentAdapter paymentAdapter;
    private EvaluationAdapter evaluationAdapter;
    /**
     * Amount of the selected package, in yuan; it stays null until selectPrice runs, and
     * createOrder uses that null to refuse to create an order.
     */
    private BigDecimal price;
    /**
     * orderId is set only when the save-order response succeeds, and is then reused for the status
     * query, the WeChat extData and the success screen.
     */
    private String title, orderId, expirationDate;
    /**
     * paymentType is the row index in the payment list (0 WeChat app, 1 Alipay, 2 WeChat QR), so
     * payByType depends on the order in which initPaymentMethods adds the rows.
     */
    private int vipStatus = 0, paymentType = 0, days, subjectId;

    private IWXAPI wxApi;  //微信支付api

    /**
     * Asks the server for the purchasable packages with an empty body; tag 0 routes the reply to
     * the branch of onSuccess2 that fills payBeans and preselects the first entry.
     */
    private void requestVipPackage() {
        Map<String, String> map = new HashMap<>();

        String token = MyApplication.getInstance().getToken();

        httpHelper.post(map, "https://www.app-server.example:8086/api/universal/getVipPackage", token, 0);
    }

    /**
     * Fills the reviews list from fixed local entries, so it needs no network reply.
     */
    private void initEvaluations() {
        List<Evaluation> evaluationList = new ArrayList<>();
        evaluationList.add(new Evaluation(R.drawable.avatar1, "晨风", "这个批量导入导出功能太实用了，让我能迅速整理客户资源，加微信沟通一气呵成，业绩提升有它一份功劳!"));
        evaluationList.add(new Evaluation(R.drawable.avatar2, "小橙子", "以前添加客户微信繁琐又耗时，有了这软件拓展客户变得轻而易举！"));
        evaluationList.add(new Evaluation(R.drawable.avatar3, "青山远", "导入导出顺滑无比，加微信沟通客户的速度大幅提升，业绩如同火箭般蹿升！”"));

        evaluationRecyclerView = findViewById(R.id.recyclerViewEvaluations);
        evaluationRecyclerView.setNestedScrollingEnabled(false);
        evaluationRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        evaluationRecyclerView.setNestedScrollingEnabled(true);
        evaluationAdapter = new EvaluationAdapter(this, R.layout.item_evaluation, evaluationList);
        evaluationRecyclerView.setAdapter(evaluationAdapter);

    }

    /**
     * Builds the three payment rows with WeChat app payment checked first, which matches the
     * default paymentType of 0.
     */
    private void initPaymentMethods() {
        List<PaymentBean> paymentBeans = new ArrayList<>();
        paymentBeans.add(new PaymentBean("微信支付", R.drawable.icon_pay_wechat, true));
        paymentBeans.add(new PaymentBean("支付宝支付", R.drawable.icon_pay_ali, false));
        paymentBeans.add(new PaymentBean("微信扫码支付", R.drawable.icon_pay_qr, false));

        paymentRecyclerView = findViewById(R.id.recyclerViewPayment);
        paymentRecyclerView.setNestedScrollingEnabled(false);
        paymentAdapter = new PaymentAdapter(this, R.layout.item_payment, paymentBeans);
        paymentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        paymentRecyclerView.setAdapter(paymentAdapter);

        paymentAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The tapped position becomes the payment type, and the loop clears every other
                // row's check so exactly one method is marked.
                paymentType = position;
                for (int i = 0; i < paymentBeans.size(); i++) {
                    PaymentBean bean = paymentBeans.get(i);
                    if (i==position) bean.setCheck(true);
                    else bean.setCheck(false);
                }
                paymentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the nine membership features as a three-column grid; like the reviews, this list is
     * static.
     */
    private void initVipDesc() {
        List<VipDescBean> descBeans = new ArrayList<>();
        descBeans.add(new VipDescBean("批量导入", R.drawable.vip_dr));
        descBeans.add(new VipDescBean("批量导出", R.drawable.vip_file));
        descBeans.add(new VipDescBean("批量删除", R.drawable.vip_delete));
        descBeans.add(new VipDescBean("支持姓名前缀", R.drawable.vip_tag));
        descBeans.add(new VipDescBean("支持多个电话", R.drawable.vip_txl));
        descBeans.add(new VipDescBean("支持设置群组", R.drawable.vip_group));
        descBeans.add(new VipDescBean("支持微信导入", R.drawable.vip_link));
        descBeans.add(new VipDescBean("通讯录备份", R.drawable.vip_bf));
        descBeans.add(new VipDescBean("品质保证", R.drawable.vip_zuan));

        vipDescRecyclerView = findViewById(R.id.recyclerViewVipDesc);
        vipDescRecyclerView.setNestedScrollingEnabled(false);
        vipDescRecyclerView.setLayoutManager(new GridLayoutManager(this,3));
        vipDescRecyclerView.setNestedScrollingEnabled(true);
        vipDescRecyclerView.addItemDecoration(new GridSpacingDecoration(10));
        vipDescAdapter = new VipDescAdapter(this, R.layout.item_vip_desc, descBeans);
        vipDescRecyclerView.setAdapter(vipDescAdapter);
    }

    /**
     * Sets up the two-column package grid over payBeans, which is still empty here; rows appear
     * once the tag 0 reply refills the list.
     */
    private void initPriceList() {
        priceRecyclerView = findViewById(R.id.recyclerView);
        priceRecyclerView.setNestedScrollingEnabled(false);
        priceAdapter = new PayAdapter(this, R.layout.item_pay, payBeans);
        priceRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        priceRecyclerView.addItemDecoration(new GridSpacingDecoration(10));
        priceRecyclerView.setAdapter(priceAdapter);

        priceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Every tap recomputes the selected amount, package and projected expiry, so the
                // pay button always uses the last tapped package.
                selectPrice(position);
            }
        });
    }

    /**
     * Creates and registers the WeChat API in onCreate, before any reply can reach
     * sendWxPayRequest or the version check in onSuccess2.
     */
    private void initWxApi() {
        //创建微信api
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        //注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Picks the payment call from paymentType; both WeChat cases share one request and differ only
     * in the trade type string, "APP" or "NATIVE".
     */
    private void payByType(String orderNumber) {
        switch (paymentType) {
            case 0: //微信支付
                requestWeixinPay(orderNumber, "APP");
                break;
            case 1: //支付宝
                requestOrderPay(orderNumber);
                break;
            case 2: //微信扫码
                requestWeixinPay(orderNumber, "NATIVE");
                break;
        }
    }

    /**
     * Asks the server for the current state of orderId under tag 4; the reply shows an unpaid
     * toast, or opens the success screen.
     */
    private void queryOrderStatus() {
        Map<String, String> map = new HashMap<>(3);
        map.put("orderId", orderId);

        String token = MyApplication.getInstance().getToken();

        httpHelper.post(map, "https://www.app-server.example:8086/api/order/selectOrderByOrderId", token, 4);
    }

    /**
     * Copies the server-signed fields from the tag 2 reply into a WeChat PayReq by key and hands
     * it to the WeChat app.
     */
    private void sendWxPayRequest(Map<String, String> map) {
        PayReq payRequest = new PayReq();
        payRequest.appId = map.get("appid");
        payRequest.partnerId = map.get("partnerid");
        payRequest.prepayId = map.get("prepayid");
        payRequest.packageValue = map.get("package");
        payRequest.nonceStr = map.get("noncestr");
        payRequest.timeStamp = String.valueOf(map.get("timestamp"));
        payRequest.sign = map.get("sign");
        // Attaches the order id, so the WeChat result callback can tell which order the payment
        // belongs to.
        payRequest.extData = orderId;
        wxApi.sendReq(payRequest);
    }

    /**
     * Marks only the package at position and copies its price, title, days and id into the
     * activity fields. It then shows the expiry date the purchase would give. For example, a
     * 30-day package for a member whose expiry is still ahead adds 30 days to that expiry, while
     * an expired or missing date counts 30 days from today.
     */
    private void selectPrice(int position) {
        for (int i = 0; i < payBeans.size(); i++) {
            if (i == position) {
                payBeans.get(i).setCheck(true);
                price = payBeans.get(i).getPriceDecimal();
                title = payBeans.get(i).getTitle();
                days = payBeans.get(i).getDays();
                subjectId = payBeans.get(i).getId();
            } else payBeans.get(i).setCheck(false);
        }
        priceAdapter.notifyDataSetChanged();

        String endTime;
        if (!StringDateUtils.isEmpty(expirationDate)) {
            // Compares the dates as plain strings, which only orders them correctly while both
            // share one format whose text order follows time order.
            if (StringDateUtils.format(StringDateUtils.now()).compareTo(expirationDate) < 0)
                endTime = StringDateUtils.extendExpiration(expirationDate, days);
            else
                endTime = StringDateUtils.dateAfterDays(days);
        } else
            endTime = StringDateUtils.dateAfterDays(days);
        dateView.setText("购买后会员至：" + endTime);
    }

    /**
     * Shows the QR code for WeChat QR payment in a dialog. Close checks the order on the server,
     * while the completion button opens the success screen without any check.
     */
    private void showQrCodeDialog(String codeUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_qr_pay, null, false);
        Dialog dialog = builder.setView(view).setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //查询订单状态
                queryOrderStatus();
            }
        }).setPositiveButton("支付完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                navigateToPaymentSuccess();
            }
        }).create();

        ImageView imageView = view.findViewById(R.id.iv_code);
        // Encodes the code URL at 800 by 800 pixels using UTF-8, the highest error correction
        // level and a one-module margin, black on white.
        Bitmap qr = createQrBitmap(codeUrl, 800, 800, "UTF-8", "H", "1", Color.BLACK,Color.WHITE);

        imageView.setImageBitmap(qr);

        dialog.show();
    }

    /**
     * Opens the success screen for orderId and finishes this activity, so going back skips the
     * purchase screen.
     */
    private void navigateToPaymentSuccess() {
        Intent intent = PaymentSuccessActivity.newIntent(this,orderId);
        startActivity(intent);
        finish();
    }

    /**
     * Requests a WeChat prepay order under tag 2; the reply holds either the fields for an in-app
     * payment or a code URL for QR payment.
     */
    private void requestWeixinPay(String orderNumber, String mode) {
        Map<String, String> map = new HashMap<>(11);
        map.put("body", getString(R.string.app_name));
        map.put("outTradeNo", orderNumber);
        // WeChat expects fen, so the yuan price is multiplied by 100; for example 19.90 becomes
        // 1990.00, which the pattern "0" then writes as "1990" with no decimals.
        BigDecimal total = price.multiply(new BigDecimal(100)); //元转换为分
        map.put("totalFee", new DecimalFormat("0").format(total));
        map.put("spbillCreateIp", NetworkUtils.getIpAddress(this));
        map.put("tradeType", mode);

        String token = MyApplication.getInstance().getToken();

        httpHelper.post(map, "https://www.app-server.example:8086/api/order/weixinPay", token, 2);
    }

    /**
     * Requests a signed Alipay order string under tag 3; the amount is sent in yuan, written the
     * way BigDecimal prints it, such as "19.90".
     */
    private void requestOrderPay(String orderNumber) {
        Map<String, String> map = new HashMap<>(11);
        map.put("payPrice", "" + price);
        map.put("orderId", orderNumber);

        String token = MyApplication.getInstance().getToken();

        httpHelper.post(map, "https://www.app-server.example:8086/api/orderPay", token, 3);
    }

    /**
     * Saves an order for the selected package under tag 1. The progress dialog shown here stays up
     * until the payment request's reply or any failure dismisses it.
     */
    private void createOrder() {
        // Without a selected package there is nothing to charge, for example when the package list
        // came back empty.
        if (price == null) return;

        showProgress("请稍候...");

        Map<String, String> map = new HashMap<>(10);
        map.put("subjectId", "" + subjectId);
        map.put("payPrice", "" + price);
        map.put("days", "" + days);
        map.put("title", title);

        String token = MyApplication.getInstance().getToken();

        httpHelper.post(map, "https://www.app-server.example:8086/api/order/saveOrder", token, 1);
    }

    /**
     * 生成二维码bitmap
     *
     * @param content                  二维码内容
     * @param widthPix                 二维码宽高
     * @param heightPix
     * @param character_set(UTF-8)     设置二维码的字符集
     * @param error_correction_level(H) 设置二维码的错误等级（有4个等级，"L(7%)"、"M(15%)"、"Q(25%)"、"H(30%)"）
     * @param margin(1)                设置二维码的图片边距（白色边框）
     * @param color_black              设置二维码图片的前景色(Color.BLACK)
     * @param color_white              设置二维码图片的背景色(Color.WHITE)
     * @return 二维码bitmap，失败时为null
     */
    public static Bitmap createQrBitmap(String content, int widthPix, int heightPix, String character_set, String
            error_correction_level, String margin, int color_black, int color_white) {
        //字符串内容判空
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        //宽和高>=0
        if (widthPix < 0 || heightPix < 0) {
            // A negative size cannot form a pixel array, so the method returns null before
            // encoding.
            return null;
        } else {
            try {
                /** 1.设置二维码相关配置 */
                Hashtable<EncodeHintType, String> hints = new Hashtable<>();
                //字符转码格式设置
                if (!TextUtils.isEmpty(character_set)) {
                    // Each hint is added only when its string is non-empty, so passing an empty
                    // string leaves that setting at the ZXing default.
                    hints.put(EncodeHintType.CHARACTER_SET, character_set);
                }
                //容错级别设置
                if (!TextUtils.isEmpty(error_correction_level)) {
                    hints.put(EncodeHintType.ERROR_CORRECTION, error_correction_level);
                }
                //空白边距设置
                if (!TextUtils.isEmpty(margin)) {
                    hints.put(EncodeHintType.MARGIN, margin);
                }
                /** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象 */
                QRCodeWriter writer = new QRCodeWriter();
                // The matrix has the requested width and height, so the loops below can read every
                // cell from 0 to widthPix minus 1 and heightPix minus 1.
                BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
                //开始画二维码
                //创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值
                int[] pixels = new int[widthPix * heightPix];
                for (int row = 0; row < heightPix; row++) {
                    for (int column = 0; column < widthPix; column++) {
                        if (bitMatrix.get(column, row)) {
                            pixels[row * widthPix + column] = color_black;//黑色色块像素设置
                        } else {
                            pixels[row * widthPix + column] = color_white;// 白色色块像素设置
                        }
                    }
                }
                /** 3.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
                Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
                // A stride of widthPix tells setPixels that each row in the array is exactly one
                // bitmap row wide.
                bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
                return bitmap;
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // Reached only when encoding throws, so callers get null for empty content, a negative
            // size or an encode failure.
            return null;
        }
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread and the result map goes
     * back to the UI thread through payHandler.
     */
    private void startAlipay(String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = PAY_RESULT_WHAT;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        new Thread(payRunnable).start();
    }

    /**
     * Built without a Looper argument, this Handler binds to the thread that creates the activity,
     * so handleMessage can open screens and show toasts.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_RESULT_WHAT: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only the status code decides the outcome here; any value other than the
                    // success code counts as a failure and shows the whole result in a toast.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        navigateToPaymentSuccess();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        showToast("支付失败 " + payResult);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    @Override
    public void onFailure(String data, int type) {
        super.onFailure(data, type);

        dismissProgress();
    }

    /**
     * Parses every reply into BaseResult first, then branches on the request tag. Branches 0 and 4
     * read code and data from that object, while 1, 2 and 3 re-read the raw text for a boolean
     * status and a string data field.
     */
    @Override
    public void onSuccess2(String data, int type) {
        super.onSuccess2(data, type);

        BaseResult result = JSON.parseObject(data, BaseResult.class);
        switch (type) {
            case 0: {
                if (result.getCode() == 0) {
                    List<PayBean> beans = JSON.parseArray(((JSONArray) result.getData()).toJSONString(), PayBean.class);

                    // Refills the shared list in place; when at least one package arrives, the
                    // first is preselected so price is set and the pay button works without a tap.
                    payBeans.clear();
                    payBeans.addAll(beans);
                    if (payBeans.size() > 0)
                        selectPrice(0);
                }
                break;
            }
            // Save-order reply: on success, the returned order id is stored and passed straight to
            // the chosen payment request. A missing field is caught as a JSONException and only
            // logged.
            case 1: {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        showToast("订单生成成功");
                        orderId = jsonObject.getString("data");
                        payByType(orderId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }
            // WeChat prepay reply: the progress dialog is dismissed first, so it closes even when
            // the status is false or parsing fails.
            case 2: {
                try {
                    dismissProgress();

                    JSONObject jsonObject = new JSONObject(data);
                    boolean status = jsonObject.getBoolean("status");

                    if (status) {
                        // The data field is itself a JSON string, so it is parsed a second time
                        // into a map of the payment fields.
                        Map<String, String> map = (Map<String, String>) JSON.parse(jsonObject.getString("data"));

                        // 判断是否支持微信支付
                        if (wxApi.getWXAppSupportAPI() >= 570425345) {

                            // An empty code URL means the server answered an in-app request, so
                            // the signed fields go to the WeChat app; otherwise the URL is shown
                            // as a QR code.
                            String codeUrl = map.get("codeUrl");
                            // 微信支付分为微信扫码支付和APP支付
                            if (StringDateUtils.isEmpty(codeUrl)) { //APP微信支付
                                sendWxPayRequest(map);
                            } else { //微信扫码支付
                                showQrCodeDialog(codeUrl);
                            }

                        } else {
                            Toast.makeText(this, "当前微信版本不支持支付", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Alipay order reply: on success, the signed order string starts the Alipay SDK on a
            // worker thread, then the progress dialog is dismissed.
            case 3: {
                try {
                    JSONObject jb = new JSONObject(data);
                    boolean status = jb.getBoolean("status");
                    if (status) {
                        startAlipay(jb.getString("data"));
                    }
                    dismissProgress();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }
            // Order status reply: a status of 0 means unpaid, any other status is treated as paid,
            // and a null order gets its own message.
            case 4: {
                if (result.getCode()==0) {
                    OrderBean order = JSON.parseObject(result.getData().toString(),OrderBean.class);
                    if (order!=null) {
                        if (order.getStatus()==0) {
                            showToast("未支付");
                        }else {
                            showToast("支付成功！");
                            navigateToPaymentSuccess();
                        }
                    }else showToast("未查询到此账单的相关信息");
                }
                break;
            }
        }
    }

    /**
     * Binds the views and fills the user name, VIP box and expirationDate from the logged-in user;
     * selectPrice needs both dateView and expirationDate set before the package reply arrives.
     */
    @Override
    public void initViews() {
        agreementView = findViewById(R.id.tv_xy);
        agreementView.setOnClickListener(this);

        usernameView = findViewById(R.id.tv_username);
        vipCheckBox = findViewById(R.id.cb_vip);
        dateView = findViewById(R.id.tv_date);
        serviceLayout = findViewById(R.id.ll_service);
        serviceLayout.setOnClickListener(this);

        User user = MyApplication.getInstance().getUser();
        String username = user.getNickName();
        vipStatus = user.getIsVip();
        expirationDate = user.getExpirationDate();
        usernameView.setText(username);
        // The box is checked only when the VIP flag equals 1; any other value leaves it unchecked.
        if (vipStatus == 1)
            vipCheckBox.setChecked(true);
        else
            vipCheckBox.setChecked(false);

        payButton = findViewById(R.id.mb);
        payButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_xy:
                SystemUtils.openWebView(this, "会员服务协议", "https://www.app-server.example/app/contacts_helper/vip.html");
                break;
            case R.id.ll_service:
                SystemUtils.openWebView(this, "联系客服", "https://www.app-server.example/app/service/service.html");
                break;
            case R.id.mb:
                createOrder();
                break;
        }
    }

    /**
     * The order matters: the WeChat API and all views and adapters must exist before
     * requestVipPackage, since its reply refills payBeans and calls selectPrice right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        setActionBarTitle("购买会员", true);

        initWxApi();
        initViews();
        initPriceList();
        initPaymentMethods();
        initVipDesc();
        initEvaluations();

        requestVipPackage();
    }
}
