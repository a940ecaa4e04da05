// Stand-in for the app's own HTTP backend (not in this repository); the class comment below says what it serves.
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for the app's own HTTP backend (not in this repository): a small working server on the
 * JDK's HttpsServer with in-memory users, tokens, SMS codes, devices, membership packages and orders.
 * The SMS gateway and the payment providers are not rebuilt: SMS codes go to the log, payment
 * requests get the data the screens read and leave the order unpaid; only a test's own call
 * ({@link #markOrderPaid}) pays an order.
 * Replies: {"code":0,"msg":"...","data":...}; code -3 when the "token" header is missing or unknown.
 * It speaks HTTPS with the self-signed certificate in backend.p12 beside this file (for the four API
 * host names), which the client that {@link LocalDns#client()} builds trusts.
 * Run alone: main() listens on https://127.0.0.1:8086.
 */
public class BackendServer {
    public static final int PORT = 8086;
    private static final long SMS_CODE_VALID_MS = 5 * 60 * 1000L;
    private static BackendServer running;

    private static final String KEY_STORE = "stubs/stub/backend/backend.p12";
    private static final char[] KEY_STORE_PASSWORD = "backend".toCharArray();

    private final HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accountsByMobile = new HashMap<>();
    private final Map<String, Account> accountsByUnionId = new HashMap<>();
    private final Map<String, Account> accountsByToken = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsCodeExpiry = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<JSONObject> packages = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();
    private int orderSequence;

    static class Account {
        String mobileNumber = "", unionId, openId, avatar = "", sex = "0", nickName, loginType;
        String expirationDate = "";
        final Map<String, JSONObject> devices = new LinkedHashMap<>();
    }

    static class Order {
        String orderId, title, createTime;
        BigDecimal payPrice;
        int status, days;
        Account account;
    }

    private BackendServer(InetAddress address, int port) throws IOException {
        server = HttpsServer.create(new InetSocketAddress(address, port), 0);
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore(), KEY_STORE_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server.createContext("/api/", this::handle);
        addPackage(1, "月度会员", "30天会员特权", "9.90", 30);
        addPackage(2, "季度会员", "90天会员特权", "25.00", 90);
        addPackage(3, "年度会员", "365天会员特权", "68.00", 365);
        server.start();
    }

    private void addPackage(int id, String title, String content, String price, int days) {
        JSONObject vipPackage = new JSONObject(true);
        vipPackage.put("id", id);
        vipPackage.put("title", title);
        vipPackage.put("content", content);
        vipPackage.put("price", new BigDecimal(price));
        vipPackage.put("days", days);
        packages.add(vipPackage);
    }

    /**
     * Starts the server in this process on 127.0.0.1:port, or returns the one already running. When
     * another process holds that port (tests running side by side), it listens on the next free
     * loopback address, 127.0.0.2 and on; {@link LocalDns} points the API host names at it.
     */
    public static synchronized BackendServer start(int port) throws IOException {
        if (running != null) return running;
        for (int last = 1; ; last++) {
            try {
                running = new BackendServer(InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) last}), port);
                return running;
            } catch (BindException e) {
                if (last == 20) throw e;
            }
        }
    }

    private static KeyStore keyStore() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        return keyStore;
    }

    /** Trusts the stand-in's own certificate (and no other). */
    static X509TrustManager trustManager() throws IOException, GeneralSecurityException {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore());
        return (X509TrustManager) trust.getTrustManagers()[0];
    }

    static synchronized InetAddress runningAddress() {
        return running == null ? null : running.server.getAddress().getAddress();
    }

    public void stop() {
        server.stop(0);
        synchronized (BackendServer.class) {
            if (running == this) running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(PORT);
        System.out.println("[backend] listening on " + backend.server.getAddress());
    }

    // ---- test calls ----

    /** The code that /api/user/send last issued for this number (the SMS that is not sent). */
    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Creates (or updates) a user who can log in with this password. */
    public synchronized void addPasswordUser(String mobile, String password) {
        accountFor(mobile);
        passwords.put(mobile, password);
    }

    /** Pays an order: the user becomes a member for the package's days more. */
    public synchronized void markOrderPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order.status == 1) return;
        order.status = 1;
        Account account = order.account;
        Calendar calendar = Calendar.getInstance();
        if (account.expirationDate.compareTo(now()) > 0) {
            try {
                calendar.setTime(dateFormat().parse(account.expirationDate));
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
        }
        calendar.add(Calendar.DAY_OF_MONTH, order.days);
        account.expirationDate = dateFormat().format(calendar.getTime());
    }

    /** The id of the order that /api/order/saveOrder last created. */
    public synchronized String lastOrderId() {
        String last = null;
        for (String orderId : orders.keySet()) last = orderId;
        return last;
    }

    /** The text that /api/user/feedback last received. */
    public synchronized String lastFeedback() {
        return feedback.isEmpty() ? null : feedback.get(feedback.size() - 1);
    }

    /** Whether an account with this number exists (false after /api/user/cancelAccount). */
    public synchronized boolean hasUser(String mobile) {
        return accountsByMobile.containsKey(mobile);
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        readParams(exchange.getRequestURI().getRawQuery(), params);
        readParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        Object reply;
        try {
            reply = dispatch(path, params, accountsByToken.get(exchange.getRequestHeaders().getFirst("token")));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = result(-1, "服务器错误", null);
        }
        byte[] body = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object dispatch(String path, Map<String, String> params, Account account) {
        switch (path) {
            case "/api/user/send":
                return sendSmsCode(params.get("mobileNumber"));
            case "/api/user/smsLogin":
                return smsLogin(params);
            case "/api/user/login":
                return passwordLogin(params);
            case "/api/user/thirdLogin":
                return thirdLogin(params);
            case "/api/universal/getVipPackage":
                return result(0, "成功", packages);
        }
        if (account == null) return result(-3, "登录已失效，请重新登录", null);
        switch (path) {
            case "/api/user/userInfo":
                return result(0, "成功", userInfo(account));
            case "/api/user/getUserDeviceList":
                List<JSONObject> devices = new ArrayList<>(account.devices.values());
                devices.sort((a, b) -> b.getString("lastLoginTime").compareTo(a.getString("lastLoginTime")));
                return result(0, "成功", devices);
            case "/api/user/updateUserInfo":
                if (params.containsKey("nickName")) account.nickName = params.get("nickName");
                if (params.containsKey("sex")) account.sex = params.get("sex");
                return result(0, "修改成功", null);
            case "/api/user/feedback":
                feedback.add(params.get("content"));
                return result(0, "感谢您的反馈", null);
            case "/api/user/cancelAccount":
                cancelAccount(account);
                return result(0, "账号已注销", null);
            case "/api/order/saveOrder":
                return saveOrder(params, account);
            case "/api/order/weixinPay":
                return weixinPay(params, account);
            case "/api/orderPay":
                return alipay(params, account);
            case "/api/order/selectOrderByOrderId":
                Order order = orders.get(params.get("orderId"));
                if (order == null || order.account != account) return result(1, "未查询到此订单", null);
                return result(0, "成功", orderJson(order));
            case "/api/order/orderList":
                return orderList(params, account);
        }
        return null;
    }

    private Object sendSmsCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        smsCodeExpiry.put(mobile, System.currentTimeMillis() + SMS_CODE_VALID_MS);
        System.out.println("[backend] SMS code for " + mobile + ": " + code);
        return result(0, "验证码已发送", null);
    }

    private Object smsLogin(Map<String, String> params) {
        String mobile = params.get("mobileNumber");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(params.get("msgCode")) || System.currentTimeMillis() > smsCodeExpiry.get(mobile))
            return result(1, "验证码错误或已过期", null);
        smsCodes.remove(mobile);
        Account account = accountFor(mobile);
        account.loginType = params.get("loginType");
        return result(0, "登录成功", login(account, params));
    }

    private Object passwordLogin(Map<String, String> params) {
        String mobile = params.get("mobileNumber");
        String password = passwords.get(mobile);
        if (password == null || !password.equals(params.get("password")))
            return result(1, "账号或密码错误", null);
        Account account = accountsByMobile.get(mobile);
        account.loginType = "mobile";
        return result(0, "登录成功", login(account, params));
    }

    private Object thirdLogin(Map<String, String> params) {
        Account account = accountsByUnionId.get(params.get("unionId"));
        if (account == null) {
            account = new Account();
            account.unionId = params.get("unionId");
            account.openId = params.get("openId");
            account.nickName = params.get("nickName");
            account.avatar = params.get("avatar");
            account.sex = params.get("sex");
            accountsByUnionId.put(account.unionId, account);
        }
        account.loginType = params.get("loginType");
        return result(0, "登录成功", login(account, params));
    }

    private Account accountFor(String mobile) {
        Account account = accountsByMobile.get(mobile);
        if (account == null) {
            account = new Account();
            account.mobileNumber = mobile;
            account.nickName = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
            account.loginType = "mobile";
            accountsByMobile.put(mobile, account);
        }
        return account;
    }

    /** Records the device that logs in and hands out a new token. */
    private String login(Account account, Map<String, String> params) {
        JSONObject device = new JSONObject(true);
        device.put("deviceId", params.get("deviceId"));
        device.put("deviceName", params.get("deviceName"));
        device.put("platform", params.get("platform") == null ? 0 : Integer.parseInt(params.get("platform")));
        device.put("lastLoginTime", now());
        account.devices.put(params.get("deviceId"), device);
        String token = UUID.randomUUID().toString().replace("-", "");
        accountsByToken.put(token, account);
        return token;
    }

    private void cancelAccount(Account account) {
        accountsByMobile.values().remove(account);
        accountsByUnionId.values().remove(account);
        accountsByToken.values().removeIf(a -> a == account);
        passwords.remove(account.mobileNumber);
    }

    private JSONObject userInfo(Account account) {
        JSONObject user = new JSONObject(true);
        user.put("avatar", account.avatar);
        user.put("sex", account.sex);
        user.put("mobileNumber", account.mobileNumber);
        user.put("nickName", account.nickName);
        user.put("expirationDate", account.expirationDate);
        user.put("loginType", account.loginType);
        user.put("isVip", account.expirationDate.compareTo(now()) > 0 ? 1 : 0);
        return user;
    }

    private Object saveOrder(Map<String, String> params, Account account) {
        JSONObject vipPackage = null;
        for (JSONObject p : packages) {
            if (p.getString("id").equals(params.get("subjectId"))) vipPackage = p;
        }
        if (vipPackage == null) return status(false, "套餐不存在", null);
        Order order = new Order();
        order.orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSequence);
        order.title = vipPackage.getString("title");
        order.payPrice = vipPackage.getBigDecimal("price");
        order.days = vipPackage.getIntValue("days");
        order.createTime = now();
        order.account = account;
        orders.put(order.orderId, order);
        return status(true, "订单生成成功", order.orderId);
    }

    private Object weixinPay(Map<String, String> params, Account account) {
        Order order = orders.get(params.get("outTradeNo"));
        if (order == null || order.account != account) return status(false, "订单不存在", null);
        String nonce = UUID.randomUUID().toString().replace("-", "");
        Map<String, String> data = new TreeMap<>();
        if ("NATIVE".equals(params.get("tradeType"))) {
            // The code URL carries a random value rather than a prepay id that WeChat issued, so
            // scanning it starts no payment.
            data.put("codeUrl", "weixin://wxpay/bizpayurl?pr=" + nonce.substring(0, 12));
        } else {
            data.put("appid", "YOUR_WECHAT_APP_ID");
            data.put("partnerid", "backend-stand-in");
            data.put("prepayid", "wx" + nonce);
            data.put("package", "Sign=WXPay");
            data.put("noncestr", nonce);
            data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign is an MD5 of the TreeMap's printed form ("{appid=..., ...}") with no
            // merchant key. It is not WeChat Pay's signature over sorted key=value pairs, and
            // appid and partnerid are fixed strings, so no WeChat payment can start from these
            // fields.
            data.put("sign", md5(data.toString()));
        }
        return status(true, "成功", data);
    }

    private Object alipay(Map<String, String> params, Account account) {
        Order order = orders.get(params.get("orderId"));
        if (order == null || order.account != account) return status(false, "订单不存在", null);
        // Alipay's app payment expects an order string with app_id and biz_content, signed with
        // RSA or RSA2. This MD5-signed string holds only the order's own fields, so Alipay cannot
        // start a payment from it.
        String orderInfo = "out_trade_no=" + order.orderId + "&total_amount=" + order.payPrice.toPlainString()
                + "&subject=" + order.title + "&timestamp=" + now();
        return status(true, "成功", orderInfo + "&sign=" + md5(orderInfo));
    }

    private Object orderList(Map<String, String> params, Account account) {
        int pageSize = Integer.parseInt(params.getOrDefault("pageSize", "10"));
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        String status = params.get("status");
        List<JSONObject> matching = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.account == account && (status == null || status.equals(String.valueOf(order.status))))
                matching.add(0, orderJson(order));
        }
        int from = Math.min(matching.size(), Math.max(0, (page - 1) * pageSize));
        return result(0, "成功", matching.subList(from, Math.min(matching.size(), from + pageSize)));
    }

    private static JSONObject orderJson(Order order) {
        JSONObject json = new JSONObject(true);
        json.put("orderId", order.orderId);
        json.put("title", order.title);
        json.put("payPrice", order.payPrice);
        json.put("createTime", order.createTime);
        json.put("status", order.status);
        return json;
    }

    private static JSONObject result(int code, String msg, Object data) {
        JSONObject json = new JSONObject(true);
        json.put("code", code);
        json.put("msg", msg);
        json.put("data", data);
        return json;
    }

    /** The reply shape of saveOrder, weixinPay and orderPay, which PayActivity reads as status/data. */
    private static JSONObject status(boolean ok, String msg, Object data) {
        JSONObject json = result(ok ? 0 : 1, msg, data);
        json.put("status", ok);
        return json;
    }

    private static SimpleDateFormat dateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    private static String now() {
        return dateFormat().format(new Date());
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void readParams(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
