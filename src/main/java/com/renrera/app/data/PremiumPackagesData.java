/*
 * Loads the premium packages from the server into a shared list shown by a PremiumPackagesAdapter,
 * and reports the outcome to a subclass. Callers subclass it to supply requestSuccess and
 * requestError, construct it to get a fresh static list and adapter, and then execute sendRequest.
 * The request only enqueues a POST. The reply goes to getResponse, which notifies the subclass and
 * rebuilds the list, while transport failures are mapped to a string resource id for requestError.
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
import com.renrera.app.adapters.PremiumPackagesAdapter;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.models.PremiumPackageModel;
import com.renrera.app.volley.SingletonRequestQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

 abstract public  class PremiumPackagesData {

    Context context;
    String TAG = "PremiumPackagesData";
    /**
     * Static and replaced by each construction, so only the adapter of the latest instance follows
     * the list that getResponse refills.
     */
    public static PremiumPackagesAdapter premiumPackagesAdapter;
    public static ArrayList<PremiumPackageModel> premiumPackageModels;
    public static PremiumPackageModel premiumPackageModel;

    public PremiumPackagesData(Context context) {
        this.context = context;
        // Starts as an empty model. getResponse replaces it with each parsed package, so
        // afterwards it holds the last one.
        premiumPackageModel = new PremiumPackageModel();
        premiumPackageModels = new ArrayList<>();
        premiumPackagesAdapter = new PremiumPackagesAdapter(context, premiumPackageModels);
    }

    public class sendRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            SimpleMultiPartRequest multiPartRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: Requests Packages " + response);
                    getResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Defaults to the no-connection message, which is also what any error type not
                    // tested below reports.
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
                    // Request failures reach requestError here, and a reply that cannot be read
                    // reaches it from getResponse. One with success other than 1 calls neither.
                    requestError(errorMsg);
                }
            });
            // Caching is off, so each execution fetches from the server. The action parameter
            // picks the packages endpoint behind the shared Urls.mainUrl.
            multiPartRequest.setShouldCache(false);
            multiPartRequest.addStringParam(Constant.action, Urls.makepremiumads);
            SingletonRequestQueue.getInstance(context).addToRequestQueue(multiPartRequest);


            return null;
        }


    }

    /**
     * Acts only when the reply has the make_premium key and success equals 1; a reply without the
     * key does nothing. requestSuccess runs before the list is cleared and refilled, so code
     * inside it still sees the previous packages in premiumPackageModels and the adapter.
     */
    private void getResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.has(Constant.make_premium)) {
                JSONArray jsonArray = responseJson.getJSONArray(Constant.make_premium);
                if (responseJson.getInt(Constant.success) == 1) {
                    requestSuccess(response);
                    premiumPackageModels.clear();
                    for (int x = 0; x < jsonArray.length(); x++) {
                        JSONObject object = jsonArray.getJSONObject(x);
                        premiumPackageModel = new PremiumPackageModel();
                        // record_id, ads_validity and is_package are read as ints and the rest as
                        // strings. Any missing key throws, which stops the loop part way and
                        // reaches requestError with the parse message after requestSuccess has
                        // already been called.
                        premiumPackageModel.setRecordId(object.getInt(Constant.record_id));
                        premiumPackageModel.setAds_validity(object.getInt(Constant.ads_validity));
                        premiumPackageModel.setIs_package(object.getInt(Constant.is_package));
                        premiumPackageModel.setTitle(object.getString(Constant.title));
                        premiumPackageModel.setResponces(object.getString(Constant.responces));
                        premiumPackageModel.setPrice(object.getString(Constant.price));
                        premiumPackageModel.setDiscount_price(object.getString(Constant.discount_price));

                        premiumPackageModels.add(premiumPackageModel);
                    }
                    // The adapter is told once, after all packages are in place.
                    populateList();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            requestError(R.string.parseError);
        }

    }

    private void populateList() {
        premiumPackagesAdapter.notifyDataSetChanged();
    }


    /**
     * Receives the raw reply text for a success reply, before the list is rebuilt.
     */
    abstract public void requestSuccess(String response);


    /**
     * Receives a string resource id such as R.string.timeOutConnection, not text, so it must be
     * resolved through a context before it is shown.
     */
    abstract public void requestError(int errorMsg);


}
