// Stand-in for volleyplus's com.android.volley.error.ServerError: any other HTTP status outside 2xx.
package com.android.volley.error;

public class ServerError extends VolleyError {

    public ServerError(String message) {
        super(message);
    }
}
