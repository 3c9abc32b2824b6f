// Stand-in for volleyplus's com.android.volley.error.TimeoutError: the connection or the reply timed out.
package com.android.volley.error;

public class TimeoutError extends VolleyError {

    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
