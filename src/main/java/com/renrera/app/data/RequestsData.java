/*
 * Loads the list selected by the getallwantedads action into a shared list shown by a
 * RequestsAdapter, and reports the outcome to a subclass. Subclasses provide requestSuccess and
 * requestError. Constructing one replaces the static list and adapter, and executing
 * sendRequestsRequest enqueues a POST. The reply goes to getResponse, which calls requestSuccess,
 * rebuilds the list and refreshes the adapter, while request failures reach requestError as a
 * string resource id.
 */
package com.renrera.app.data;

import android.content.Context;
import android.os.AsyncTask;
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
import com.renrera.app.adapters.RequestsAdapter;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.models.RequestModel;
import com.renrera.app.volley.SingletonRequestQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class RequestsData {
    public static RequestsAdapter requestsAdapter;
    public static RequestModel requestModel;
    /**
     * A shared static list. getResponse clears and refills this same object, so the adapter built
     * over it stays current.
     */
    public static ArrayList<RequestModel> requestModels;
    String TAG = "FeaturedAdsData";
    Context context;

    /**
     * Replaces the static list and adapter on each construction, so views should take
     * requestsAdapter after the latest instance is built.
     */
    public RequestsData(Context context) {
        this.context = context;
        requestModels = new ArrayList<>();
        requestsAdapter = new RequestsAdapter(context, requestModels);
    }

    public class sendRequestsRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            SimpleMultiPartRequest multiPartRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: Requests " + response);
                    getResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Falls back to the no-connection message for any error type not matched
                    // below.
                    int errorMsg = R.string.noInternetConnection;
                    if (error instanceof TimeoutError) {
                        // Failure case for timeout
                        errorMsg = R.string.timeOutConnection;
                    } else if (error instanceof AuthFailureError) {
                        //Failure case for AuthFailureError
                        errorMsg = R.string.authFailureError;
                    } else if (error instanceof ServerError) {
                        //Failure case for Server Error
                        errorMsg = R.string.serverError;
                    } else if (error instanceof NoConnectionError) {
                        //failure case not connected to internet
                        errorMsg = R.string.noInternetConnection;
                    } else if (error instanceof NetworkError) {
                        // Failure case for network error
                        errorMsg = R.string.networkError;
                    } else if (error instanceof ParseError) {
                        //response error
                        errorMsg = R.string.parseError;
                    }
                    // Request failures are passed on here, whereas a parse failure in getResponse
                    // is only printed.
                    requestError(errorMsg);
                }
            });
            // Caching is off, so each run fetches afresh. The action parameter selects the
            // endpoint.
            multiPartRequest.setShouldCache(false);
            multiPartRequest.addStringParam(Constant.action, Urls.getallwantedads);
            SingletonRequestQueue.getInstance(context).addToRequestQueue(multiPartRequest);


            return null;
        }


    }

    /**
     * Needs both the all_ads key and success equal to 1; otherwise neither callback runs and the
     * list stays as it was. requestSuccess fires before the list is cleared, so it sees the old
     * entries.
     */
    private void getResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.has(Constant.all_ads)) {
                JSONArray jsonArray = responseJson.getJSONArray(Constant.all_ads);
                if (responseJson.getInt(Constant.success) == 1) {
                    requestSuccess(response);
                    requestModels.clear();
                    for (int x = 0; x < jsonArray.length(); x++) {
                        JSONObject object = jsonArray.getJSONObject(x);
                        requestModel = new RequestModel();
                        // These six keys are required, and record_id, user_id and status are read
                        // as ints. A missing key throws, which leaves a partly rebuilt list, no
                        // adapter refresh and no requestError call.
                        requestModel.setRecordID(object.getInt(Constant.record_id));
                        requestModel.setUserID(object.getInt(Constant.user_id));
                        requestModel.setTitle(object.getString(Constant.title));
                        requestModel.setCreatedOn(object.getString(Constant.created_on));
                        requestModel.setModifyOn(object.getString(Constant.modified_on));
                        requestModel.setStatus(object.getInt(Constant.status));

                        // isNull is true both for an absent key and for a JSON null, so either
                        // case gets the localized unknown text. For example, seller_contact: null
                        // becomes the text of R.string.textUnknown.
                        if (object.isNull(Constant.seller_contact)) {
                            requestModel.setSellerPhone(context.getResources().getString(R.string.textUnknown));
                        } else {
                            requestModel.setSellerPhone(object.getString(Constant.seller_contact));
                        }
                        if (object.isNull(Constant.offered_by)) {
                            requestModel.setOfferdBy(context.getResources().getString(R.string.textUnknown));
                        } else {
                            requestModel.setOfferdBy(object.getString(Constant.offered_by));
                        }
                        // A missing or null usertype becomes 0 rather than failing the parse.
                        if (object.isNull(Constant.usertype)) {
                            requestModel.setUserType(0);
                        } else {
                            requestModel.setUserType(object.getInt(Constant.usertype));
                        }


                        requestModels.add(requestModel);
                    }
                    populateList();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    abstract public void requestSuccess(String response);

    private void populateList() {
        requestsAdapter.notifyDataSetChanged();
    }


    /**
     * Receives a string resource id, not message text.
     */
    abstract public void requestError(int errorMsg);

}
