// Stand-in for OkGo's com.lzy.okgo.request.base.Request (see com.lzy.okgo.OkGo): collects headers and params,
// runs the call on OkGo's OkHttpClient and reports to the callback on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    private final Headers.Builder headers = new Headers.Builder();

    protected Request(String url) {
        this.url = url;
    }

    /** Would name the cache entry; no request here sets a cache mode, so nothing is cached. */
    public R cacheKey(String key) {
        return (R) this;
    }

    public R headers(String name, String value) {
        headers.set(name, value);
        return (R) this;
    }

    public R params(Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> param : map.entrySet()) {
                // a null key or value is left out, as a form field cannot carry it
                if (param.getKey() != null && param.getValue() != null) {
                    params.put(param.getKey(), param.getValue());
                }
            }
        }
        return (R) this;
    }

    protected abstract okhttp3.Request buildRequest(okhttp3.Request.Builder builder);

    public void execute(StringCallback callback) {
        onMain(() -> callback.onStart((Request<String, ? extends Request>) this));
        okhttp3.Request request = buildRequest(new okhttp3.Request.Builder().headers(headers.build()));
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkGo itself puts the failure's exception into the Response; here onError sees
                // only a null body.
                onMain(() -> callback.onError(new Response<>(null)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                String text;
                try {
                    text = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                // Any status outside 200–299 goes to onError here, whereas OkGo itself counts only
                // 404 and codes of 500 and above as errors and passes other responses on towards
                // onSuccess.
                if (response.isSuccessful()) {
                    onMain(() -> callback.onSuccess(new Response<>(text)));
                } else {
                    onMain(() -> callback.onError(new Response<>(text)));
                }
            }
        });
    }

    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
