// Stand-in for the vendor's private Volley fork: a network request that a RequestQueue sends and answers.
package com.android.volley;

import java.util.Map;
import java.util.UUID;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private final String requestUUID = UUID.randomUUID().toString();
    /**
     * Only stored; RequestQueue never reads it, while Volley's cancelAll(tag) matches on it.
     */
    private Object tag;
    /**
     * Never read by RequestQueue, which always goes to the network, while Volley serves cacheable
     * requests from its cache when it can.
     */
    private boolean shouldCache = true;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public Request<T> setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Request<T> setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
        return this;
    }

    public Request<T> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public String getRequestUUID() {
        return requestUUID;
    }

    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    protected boolean useFrameworkEncryption() {
        return false;
    }

    public String getBizName() {
        return "";
    }

    /** Turns the body of a 2xx answer into the response. */
    protected abstract T parseResponse(String body);

    protected abstract void deliverResponse(T response);

    void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    int getMethod() {
        return method;
    }

    String getUrl() {
        return url;
    }

    RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }
}
