// Stand-in for volleyplus's com.android.volley.request.SimpleMultiPartRequest: a String request
// whose addStringParam values are always POSTed as a UTF-8 multipart/form-data body, whatever
// method it was given (null values go as the text "null"). The reply is decoded with the charset
// of its Content-Type, UTF-8 when it names none.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleMultiPartRequest extends Request<String> {

    private final Response.Listener<String> mListener;
    private final Map<String, String> mStringParams = new LinkedHashMap<>();
    private final String mBoundary = "volley" + System.currentTimeMillis();

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public SimpleMultiPartRequest addStringParam(String name, String value) {
        mStringParams.put(name, value);
        return this;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; charset=utf-8; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : mStringParams.entrySet()) {
            body.append("--").append(mBoundary).append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey())
                    .append("\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n").append(e.getValue()).append("\r\n");
        }
        return body.append("--").append(mBoundary).append("--\r\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected String parseNetworkResponse(byte[] data, String charset) throws Exception {
        return new String(data, charset);
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
