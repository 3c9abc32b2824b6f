/*
 * Sends ad-related POST requests for the current user through a shared Volley queue and reports
 * each outcome through three abstract callbacks that a subclass supplies. Each public request
 * method first calls onPreExecute, then builds an uncached multipart request carrying an action
 * name, MainActivity.userID and the ad id. A reply goes to getResponse, which parses it as JSON
 * and passes its success field to onSuccess. A Volley failure is mapped to a string resource id
 * and passed to onError. Both callbacks arrive later through Volley's listeners, not during the
 * request call.
 */
package com.renrera.app.data.user_data;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NetworkError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.ParseError;
import com.android.volley.error.ServerError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.renrera.app.R;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.volley.SingletonRequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserControl {
    Context context;
    String TAG;

    public UserControl(Context context) {
        this.context = context;
    }

    public abstract void onPreExecute();

    /**
     * status is the server's integer success field as sent, not a boolean.
     */
    public abstract void onSuccess(int status);

    /**
     * errorMessage is a string resource id such as R.string.timeOutConnection, not message text.
     */
    public abstract void onError(int errorMessage);

    /**
     * action is sent as the action parameter, so the server decides which ad action runs.
     */
    public void activeMyAd(String action, final int ad_id) {
        onPreExecute();
        Log.d(TAG, "onResponse: Activate ID: " + ad_id);
        SimpleMultiPartRequest multiPartRequest = new SimpleMultiPartRequest(Request.Method.POST,
                Urls.mainUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                getResponse(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The no-internet message is the default, so it stays for
                        // NoConnectionError and for any error type not matched below.
                        // NoConnectionError is a subclass of NetworkError in Volley, so it must be
                        // tested before NetworkError or it would be reported as networkError.
                        int error_status = R.string.noInternetConnection;
                        if (error instanceof TimeoutError) {
                            error_status = R.string.timeOutConnection;
                        } else if (error instanceof AuthFailureError) {
                            error_status = R.string.authFailureError;
                        } else if (error instanceof ServerError) {
                            error_status = R.string.serverError;
                        } else if (error instanceof NoConnectionError) {
                            // keeps the default message
                        } else if (error instanceof NetworkError) {
                            error_status = R.string.networkError;
                        } else if (error instanceof ParseError) {
                            error_status = R.string.parseError;
                        }
                        onError(error_status);
                    }
                });
        // Caching is off so a repeated call is never answered from a stored reply.
        multiPartRequest.setShouldCache(false);
        multiPartRequest.addStringParam(Constant.action, action);
        // The user id is read from the static MainActivity.userID when the request is built, not
        // when it is sent.
        multiPartRequest.addStringParam(Constant.user_id, MainActivity.userID + "");
        multiPartRequest.addStringParam(Constant.ad_id, ad_id + "");
        SingletonRequestQueue.getInstance(context).addToRequestQueue(multiPartRequest);

    }

    private void getResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // onSuccess runs before msg is read, so a missing or non-integer msg throws only after
            // the callback has fired. If the reply is not JSON or lacks success, neither onSuccess
            // nor onError is called, and a caller that reacted to onPreExecute gets no further
            // callback.
            onSuccess(object.getInt(Constant.success));
            Log.d(TAG, "onResponse: Activate jsonResponse.getInt(Constant.msg): " + object.getInt(Constant.msg));
        } catch (
                JSONException e)

        {
            e.printStackTrace();
        }

    }

    /**
     * Follows the same flow as activeMyAd, but the action is fixed to Urls.markfavourite and
     * markFav is sent as the mark_status parameter.
     */
    public void markFavourite(final int ad_id, final String markFav) {
        onPreExecute();
        Log.d(TAG, "onResponse: Activate ID: " + ad_id);
        SimpleMultiPartRequest multiPartRequest = new SimpleMultiPartRequest(Request.Method.POST,
                Urls.mainUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                getResponse(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        int error_status = R.string.noInternetConnection;
                        if (error instanceof TimeoutError) {
                            error_status = R.string.timeOutConnection;
                        } else if (error instanceof AuthFailureError) {
                            error_status = R.string.authFailureError;
                        } else if (error instanceof ServerError) {
                            error_status = R.string.serverError;
                        } else if (error instanceof NoConnectionError) {
                            // keeps the default message
                        } else if (error instanceof NetworkError) {
                            error_status = R.string.networkError;
                        } else if (error instanceof ParseError) {
                            error_status = R.string.parseError;
                        }
                        onError(error_status);
                    }
                });
        multiPartRequest.setShouldCache(false);
        multiPartRequest.addStringParam(Constant.action, Urls.markfavourite);
        multiPartRequest.addStringParam(Constant.user_id, MainActivity.userID + "");
        // String concatenation turns a null markFav into the text "null" rather than omitting the
        // parameter.
        multiPartRequest.addStringParam(Constant.mark_status, markFav + "");
        multiPartRequest.addStringParam(Constant.ad_id, ad_id + "");
        SingletonRequestQueue.getInstance(context).addToRequestQueue(multiPartRequest);

    }
}
