// Stand-in for volleyplus's com.android.volley.error.NoConnectionError: no HTTP reply at all (refused, unknown host, reset).
package com.android.volley.error;

public class NoConnectionError extends NetworkError {

    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
