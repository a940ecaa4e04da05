package stub.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.BeforeClass;
import org.junit.Test;

/** The backend rules that the screens' own tests do not reach: wrong SMS code, unknown token, order paging. */
public class BackendServerTest {
    private static final OkHttpClient client = new OkHttpClient.Builder().dns(new LocalDns()).build();
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = BackendServer.start(8086);
    }

    private static JSONObject post(String path, String token, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        Request.Builder request = new Request.Builder().url("http://www.app-vendor.example:8086" + path).post(form.build());
        if (token != null) request.header("token", token);
        try (Response response = client.newCall(request.build()).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    private static JSONObject smsLogin(String mobile, String code) throws IOException {
        return post("/api/user/smsLogin", null, "mobileNumber", mobile, "msgCode", code, "loginType", "mobile",
                "channel", "test", "deviceId", "device-1", "platform", "1", "deviceName", "Test phone");
    }

    @Test
    public void smsLoginTakesOnlyTheIssuedCodeAndOnlyOnce() throws IOException {
        String mobile = "13700000001";
        assertEquals(0, post("/api/user/send", null, "mobileNumber", mobile, "type", "0").getIntValue("code"));
        String code = backend.lastSmsCode(mobile);

        JSONObject wrong = smsLogin(mobile, code.equals("000000") ? "111111" : "000000");
        assertNotEquals(0, wrong.getIntValue("code"));
        assertEquals("验证码错误或已过期", wrong.getString("msg"));
        assertEquals(0, smsLogin(mobile, code).getIntValue("code"));
        assertNotEquals(0, smsLogin(mobile, code).getIntValue("code"));
    }

    @Test
    public void missingOrUnknownTokenGivesMinusThree() throws IOException {
        assertEquals(-3, post("/api/user/userInfo", null).getIntValue("code"));
        assertEquals(-3, post("/api/order/orderList", "no-such-token", "pageSize", "10", "page", "1", "status", "1")
                .getIntValue("code"));
    }

    @Test
    public void orderListGivesTheStatusAskedForNewestFirstByPage() throws IOException {
        backend.addPasswordUser("13700000002", "secret");
        String token = post("/api/user/login", null, "mobileNumber", "13700000002", "password", "secret",
                "deviceId", "device-2", "platform", "1", "deviceName", "Test phone").getString("data");
        List<String> paid = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            String orderId = post("/api/order/saveOrder", token, "subjectId", "1", "payPrice", "9.90", "days", "30",
                    "title", "月度会员").getString("data");
            if (i < 3) paid.add(orderId);
        }
        for (String orderId : paid) backend.markOrderPaid(orderId);

        assertEquals(Arrays.asList(paid.get(2), paid.get(1)), orderIds(token, 1));
        assertEquals(Arrays.asList(paid.get(0)), orderIds(token, 2));
        assertEquals(Arrays.asList(), orderIds(token, 3));
    }

    private static List<String> orderIds(String token, int page) throws IOException {
        JSONArray orders = post("/api/order/orderList", token, "pageSize", "2", "page", "" + page, "status", "1")
                .getJSONArray("data");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) ids.add(orders.getJSONObject(i).getString("orderId"));
        return ids;
    }
}
