// Stand-in for volleyplus's com.android.volley.error.ParseError: the reply body could not be decoded.
package com.android.volley.error;

public class ParseError extends VolleyError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
