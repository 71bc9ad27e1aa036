// Stand-in for the vendor's private Volley fork: the listener interfaces of com.android.volley.Response.
package com.android.volley;

public final class Response {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
