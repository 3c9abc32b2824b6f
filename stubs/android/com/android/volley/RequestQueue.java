// Stand-in for volleyplus's com.android.volley.RequestQueue (with its HurlStack and delivery):
// each request runs over HttpURLConnection on one of 4 threads, and exactly one of its listeners
// is then called on the main thread.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NetworkError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.ParseError;
import com.android.volley.error.ServerError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private static final int TIMEOUT_MS = 30000;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
    private final Handler mDelivery = new Handler(Looper.getMainLooper());

    /**
     * Unlike Volley, this stub has no response cache, so a request's shouldCache flag is ignored,
     * and it keeps no retry policy, so one failed or timed-out attempt ends the request.
     */
    public <T> Request<T> add(final Request<T> request) {
        mExecutor.execute(() -> perform(request));
        return request;
    }

    private <T> void perform(final Request<T> request) {
        T result = null;
        VolleyError error = null;
        int status = -1;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            c.setConnectTimeout(TIMEOUT_MS);
            c.setReadTimeout(TIMEOUT_MS);
            c.setUseCaches(false);
            for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                if (h.getValue() != null) c.setRequestProperty(h.getKey(), h.getValue());
            }
            byte[] body = request.getBody();
            if (body != null || request.getMethod() == Request.Method.POST) c.setRequestMethod("POST");
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = c.getOutputStream();
                out.write(body);
                out.close();
            }
            status = c.getResponseCode();
            if (status == 401 || status == 403) {
                error = new AuthFailureError("HTTP " + status);
            } else if (status < 200 || status > 299) {
                error = new ServerError("HTTP " + status);
            } else {
                byte[] data = readAll(c.getInputStream());
                try {
                    result = request.parseNetworkResponse(data, charsetOf(c.getContentType()));
                } catch (Exception e) {
                    error = new ParseError(e);
                }
            }
            c.disconnect();
        } catch (SocketTimeoutException e) {
            error = new TimeoutError(e);
        } catch (MalformedURLException | RuntimeException e) {
            error = new VolleyError(e);
        } catch (IOException e) {
            error = status < 0 ? new NoConnectionError(e) : new NetworkError(e);
        }
        final T response = result;
        final VolleyError failure = error;
        mDelivery.post(() -> {
            if (failure == null) request.deliverResponse(response);
            else request.deliverError(failure);
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** The charset named by the Content-Type header, UTF-8 when it names none. */
    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase().startsWith("charset=")) return p.substring(8).replace("\"", "");
            }
        }
        return "UTF-8";
    }
}
