// Stand-in for the vendor's private Volley fork: the error a request may throw while building its parameters.
package com.android.volley;

public class AuthFailureError extends VolleyError {

    public AuthFailureError(String message) {
        super(message);
    }

    public AuthFailureError(String message, Throwable cause) {
        super(message, cause);
    }
}
