// Stand-in for the vendor's private Volley fork: the app-wide request queue, interceptor and APISIX data.
package com.android.volley;

import android.content.Context;

public class VolleySingleton {

    private static VolleySingleton instance;
    private static volatile RequestIntercepter intercepter;
    private static volatile String[] encryptionData;

    private final RequestQueue requestQueue = new RequestQueue(new RequestQueueConfig());

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static void registerIntercepter(RequestIntercepter requestIntercepter) {
        intercepter = requestIntercepter;
    }

    public static void initEncryptionData(String appId, String key, String publicKey) {
        encryptionData = new String[] {appId, key, publicKey};
    }

    /** The appId, key and publicKey given to initEncryptionData, or null when it was never called. */
    public static String[] getEncryptionData() {
        String[] data = encryptionData;
        return data == null ? null : data.clone();
    }

    static RequestIntercepter getIntercepter() {
        return intercepter;
    }
}
