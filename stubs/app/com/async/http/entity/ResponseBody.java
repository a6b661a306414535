/* Stand-in for the async-http download library's response: the request's URL, HTTP status and result. */
package com.async.http.entity;

public class ResponseBody<T> {
    private final String url;
    private final int code;
    private final T result;

    public ResponseBody(String url, int code, T result) {
        this.url = url;
        this.code = code;
        this.result = result;
    }

    public T getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ResponseBody{url=" + url + ", code=" + code + ", result=" + result + "}";
    }
}
