// Stand-in for volleyplus's com.android.volley.error.NetworkError: the reply broke off after its status line.
package com.android.volley.error;

public class NetworkError extends VolleyError {

    public NetworkError(Throwable cause) {
        super(cause);
    }
}
