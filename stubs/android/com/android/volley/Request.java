// Stand-in for volleyplus's com.android.volley.Request: the members the app calls, and the
// hooks RequestQueue uses to send a request and deliver its result.
package com.android.volley;

import android.net.Uri;

import com.android.volley.error.VolleyError;

import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    private boolean mShouldCache = true;
    private Map<String, String> mHeaders = Collections.emptyMap();
    private Map<String, String> mParams = Collections.emptyMap();

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    /** For GET, the params given to setParams are appended as the query (no '?' added after one). */
    public String getUrl() {
        if (mMethod != Method.GET || mParams.isEmpty()) return mUrl;
        StringBuilder url = new StringBuilder(mUrl);
        if (!mUrl.endsWith("?")) url.append('?');
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            if (e.getValue() != null) url.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue())).append('&');
        }
        return url.toString();
    }

    public final Request<?> setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
        return this;
    }

    public final boolean shouldCache() {
        return mShouldCache;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    /** The body to POST, or null to send none. */
    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return null;
    }

    protected abstract T parseNetworkResponse(byte[] data, String charset) throws Exception;

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        if (mErrorListener != null) mErrorListener.onErrorResponse(error);
    }
}
