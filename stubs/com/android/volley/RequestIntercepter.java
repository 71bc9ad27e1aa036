// Stand-in for the vendor's private Volley fork: the hook told about the network requests the queue sends.
package com.android.volley;

public interface RequestIntercepter {

    void networkOnTimeoutFail(String requestId, String type, String params, int timeout, String dns);

    void networkOnSuccess(String requestId, String type, int resultCode, String dns);

    void networkOnStart(String requestId, String type, String dns);

    void networkOnFail(String requestId, String type, String params, int errorCode, String dns);

    void networkOnCodeFail(String requestId, String type, String params, String result, int code, String dns);

    boolean isRequestOnIntercept(String url, String type);

    boolean isNetworkReachable();
}
