// Stand-in for the vendor's private Volley fork: the error handed to a request's ErrorListener.
package com.android.volley;

public class VolleyError extends Exception {

    private final int statusCode;

    public VolleyError(String message) {
        this(message, null, -1);
    }

    public VolleyError(String message, Throwable cause) {
        this(message, cause, -1);
    }

    public VolleyError(String message, int statusCode) {
        this(message, null, statusCode);
    }

    private VolleyError(String message, Throwable cause, int statusCode) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    /** The HTTP status code of the answer, or -1 when no answer came. */
    public int getStatusCode() {
        return statusCode;
    }
}
