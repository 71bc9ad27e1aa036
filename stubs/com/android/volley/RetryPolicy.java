// Stand-in for the vendor's private Volley fork: the timeout policy of a request.
package com.android.volley;

public interface RetryPolicy {

    int getCurrentTimeout();
}
