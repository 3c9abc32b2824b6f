// Stand-in for volleyplus's com.android.volley.error.VolleyError: the base of every request error.
package com.android.volley.error;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
