/*
 * Wraps OkGo to send GET, form POST and multipart upload requests, and reports each outcome to the
 * one RequestCallback given at construction. Each method builds a request from the URL and an
 * optional string map, then runs it asynchronously. GET and POST also add a "token" header when an
 * authorization value is given. OkGo's start, success and error events are passed on with the
 * caller's integer tag, so a single callback can tell the requests apart. The stored Context is
 * used only by POST, to show a toast on failure.
 */
package test.liruimin.utils.http;

import android.content.Context;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.Map;

import test.liruimin.utils.utils.StringDateUtils;

public class HttpRequester {
    private Context context;
    private RequestCallback callback;

    /**
     * Receives the results of every request made through this requester; the tag is the value
     * passed to the request method, echoed back unchanged.
     */
    public interface RequestCallback {
        void onSuccess2(String response, int tag);

        void onStart2(int tag);

        void onFailure(String error, int tag);
    }


    public HttpRequester(RequestCallback callback, Context context) {

        this.callback = callback;
        this.context = context;
    }


    public void get(final Map<String, String> hashMap, String url,
                    final String authorization, final int tag) {

        GetRequest<String> request = OkGo.<String>get(url);
        // Keys OkGo's cache entry by URL alone, so requests to the same URL with different params
        // share one key; only GET sets a cache key.
        request.cacheKey(url);
        // The token header is sent only when StringDateUtils.isEmpty rejects the value; otherwise
        // the request goes out without it.
        if (!StringDateUtils.isEmpty(authorization)) {
            request.headers("token", authorization);

        }
        if (hashMap != null)
            request.params(hashMap);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                callback.onSuccess2(response.body(), tag);
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                callback.onStart2(tag);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On error the body of the error response is passed on; unlike post, no toast is
                // shown here.
                callback.onFailure(response.body(),tag);

            }
        });


    }


    public void post(final Map<String, String> hashMap, String url,
                     final String authorization, final int tag) {
        PostRequest<String> request = OkGo.<String>post(url);
        if (hashMap != null)
            request.params(hashMap);
        if (!StringDateUtils.isEmpty(authorization)) {
            request.headers("token", authorization);

        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                callback.onSuccess2(response.body(), tag);

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callback.onFailure(response.body(), tag);

                // Only POST failures show a short toast asking the user to check the network
                // connection, using the stored context.
                Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                callback.onStart2(tag);
            }
        });
    }

    public void upload(Map<String, String> hashMap, String url, File file, String fileKey, final int tag) {
        PostRequest<String> request = OkGo.<String>post(url);
        if (file != null) {
            // fileKey is the form field name for the file. With no file, only the hashMap fields
            // are sent.
            request.params(fileKey, file);
        }
        // Forces a multipart body even when no file was added.
        request.isMultipart(true);
        request.params(hashMap);
        request.execute(new StringCallback() {
            // Only upload passes on OkGo cache hits, reporting them through onSuccess2 as if they
            // were fresh responses.
            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                callback.onSuccess2(response.body(), tag);
            }

            @Override
            public void onSuccess(Response<String> response) {
                callback.onSuccess2(response.body(), tag);

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callback.onFailure(response.body(), tag);
            }

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                super.onStart(request);
                callback.onStart2(tag);
            }
        });

    }

}
