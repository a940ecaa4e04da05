/*
 * Runs HttpRequester.post against an HttpServer bound to a free local port and records each
 * callback as "kind tag [body]". Every callback must arrive on the main looper's thread, and the
 * test pumps that looper while it waits. /echo returns the token header and the form body, and
 * /broken answers 500 with no body, so a test can check both the success path and the failure path
 * with its toast.
 */
package test.liruimin.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** HttpRequester against a local server: what the screens' callbacks receive, and on which thread. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {
    private HttpServer server;
    private final List<String> events = new ArrayList<>();
    /**
     * The tag given to post comes back in every callback, which is what the recorded strings
     * check.
     */
    private final HttpRequester.RequestCallback callback = new HttpRequester.RequestCallback() {
        @Override
        public void onSuccess2(String response, int tag) {
            record("success " + tag + " " + response);
        }

        @Override
        public void onStart2(int tag) {
            record("start " + tag);
        }

        @Override
        public void onFailure(String error, int tag) {
            record("failure " + tag);
        }
    };

    private void record(String event) {
        // Screens touch views in these callbacks, so each must come on the main thread.
        assertTrue(Looper.getMainLooper().isCurrentThread());
        events.add(event);
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which url reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the token header and the form body.
        server.createContext("/echo", exchange -> {
            byte[] reply = (exchange.getRequestHeaders().getFirst("token") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.createContext("/broken", exchange -> {
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void awaitEvents(int count) throws InterruptedException {
        // Polls at most 250 times, 20 ms apart, draining the main looper so posted callbacks run,
        // and stops as soon as enough events have been recorded.
        for (int i = 0; i < 250 && events.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void postSendsTokenAndParamsAndReportsTheReplyOnTheMainThread() throws Exception {
        new HttpRequester(callback, RuntimeEnvironment.getApplication())
                .post(Collections.singletonMap("mobile", "13800000000"), url("/echo"), "abc", 7);
        awaitEvents(2);
        assertEquals(List.of("start 7", "success 7 abc mobile=13800000000"), events);
    }

    @Test
    public void failedPostReachesOnFailureAndShowsTheNetworkToast() throws Exception {
        new HttpRequester(callback, RuntimeEnvironment.getApplication())
                .post(Collections.singletonMap("a", "b"), url("/broken"), "", 3);
        awaitEvents(2);
        assertEquals(List.of("start 3", "failure 3"), events);
        // Besides calling onFailure, a failed request shows the network toast.
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
    }
}
