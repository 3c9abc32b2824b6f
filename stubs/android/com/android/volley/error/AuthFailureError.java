// Stand-in for volleyplus's com.android.volley.error.AuthFailureError: HTTP 401 or 403.
package com.android.volley.error;

public class AuthFailureError extends VolleyError {

    public AuthFailureError(String message) {
        super(message);
    }
}
