// Stand-in for the vendor's private Volley fork: a timeout with a number of retries on timeout and a backoff.
package com.android.volley;

public class DefaultRetryPolicy implements RetryPolicy {

    private final int initialTimeoutMs;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.initialTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        // Always the initial timeout here; in Volley it grows with each retry().
        return initialTimeoutMs;
    }

    int getMaxNumRetries() {
        return maxNumRetries;
    }

    float getBackoffMultiplier() {
        return backoffMultiplier;
    }
}
