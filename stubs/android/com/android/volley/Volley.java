// Stand-in for volleyplus's com.android.volley.Volley: makes a started RequestQueue.
package com.android.volley;

import android.content.Context;

public final class Volley {

    private Volley() {
    }

    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
