/*
 * Generic over the parsed result type; failures carry a string code, not a number.
 */
package com.common.common.net;

/**
 * Result of a request: the parsed data, or a code and message.
 */
public interface NetCallback<T> {
    void onSuccess(T data);

    void onFailed(String code, String message);
}
