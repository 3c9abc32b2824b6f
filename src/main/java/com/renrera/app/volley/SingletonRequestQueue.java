package com.renrera.app.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Volley;

/**
 * The process's one Volley queue. It keeps only the application context, so callers may pass an
 * Activity, and a null context once the queue exists.
 */
public class SingletonRequestQueue {
    private static SingletonRequestQueue mInstance;
    private final RequestQueue requestQueue;

    private SingletonRequestQueue(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized SingletonRequestQueue getInstance(Context context) {
        if (mInstance == null) mInstance = new SingletonRequestQueue(context);
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
