// Stand-in for OkGo's com.lzy.okgo.callback.StringCallback (see com.lzy.okgo.OkGo).
// Every method is called on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class StringCallback {

    /** Before the request is sent. */
    public void onStart(Request<String, ? extends Request> request) {
    }

    /** A 2xx response, with its text. */
    public abstract void onSuccess(Response<String> response);

    /** No response (body null) or a response outside 2xx (body is its text). */
    public void onError(Response<String> response) {
    }

    /** A cached response; no request here sets a cache mode, so none is ever delivered. */
    public void onCacheSuccess(Response<String> response) {
    }
}
