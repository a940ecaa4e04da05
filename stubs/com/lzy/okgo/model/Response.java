// Stand-in for OkGo's com.lzy.okgo.model.Response (see com.lzy.okgo.OkGo): the result handed to a callback.
package com.lzy.okgo.model;

public final class Response<T> {
    private final T body;

    /**
     * Unlike OkGo's Response, this one carries only the body: no status code, headers or exception
     * reach the callback.
     */
    public Response(T body) {
        this.body = body;
    }

    /** The response text; null when no response came. */
    public T body() {
        return body;
    }
}
