/*
 * Fetches the featured ads from the server and keeps them in a shared list that a
 * FeaturedAdsAdapter displays. Constructing an instance creates a fresh static list and a fresh
 * adapter bound to it, so views must take the adapter after construction. Running
 * sendFeaturedAdsRequest only enqueues a POST on the shared Volley queue. The reply later reaches
 * getFeaturedResponse, which rebuilds the list in place and tells the adapter to redraw.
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
import com.renrera.app.adapters.FeaturedAdsAdapter;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.models.AllFeaturedModel;
import com.renrera.app.volley.SingletonRequestQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedAdsData {
    /**
     * Holds the most recently parsed ad. After a parse it is the last entry of allFeaturedModels,
     * or it keeps its earlier value if the array was empty.
     */
    public static AllFeaturedModel featuredModel;
    public static FeaturedAdsAdapter featuredAdsAdapter;
    /**
     * Static, so every instance and the adapter share one list. getFeaturedResponse changes this
     * same object rather than replacing it, which keeps the adapter pointing at current data.
     */
    public static ArrayList<AllFeaturedModel> allFeaturedModels;
    String TAG = "FeaturedAdsData";
    Context context;

    /**
     * Each construction replaces both static fields, so an adapter taken from an earlier instance
     * keeps the old list and no longer sees updates.
     */
    public FeaturedAdsData(Context context) {
        this.context = context;
        allFeaturedModels = new ArrayList<>();
        featuredAdsAdapter = new FeaturedAdsAdapter(context, allFeaturedModels);
    }

    /**
     * Rebuilds the shared list only when the reply has the all_ads key and success equals 1;
     * otherwise the list is left as it was. For example, {success:0, all_ads:[]} changes nothing,
     * while {success:1, all_ads:[]} empties the list and refreshes the adapter.
     */
    private void getFeaturedResponse(String response) {
        // getting featured data
        try {
            JSONObject responseJson = new JSONObject(response);
            if (responseJson.has(Constant.all_ads)) {
                // The array is read before success is checked, so an all_ads value that is not an
                // array throws here and is only printed.
                JSONArray jsonArray = responseJson.getJSONArray(Constant.all_ads);
                if (responseJson.getInt(Constant.success) == 1) {
                    // Cleared before refilling so that a repeated request replaces the entries
                    // rather than appending duplicates.
                    allFeaturedModels.clear();
                    for (int x = 0; x < jsonArray.length(); x++) {
                        JSONObject object = jsonArray.getJSONObject(x);
                        featuredModel = new AllFeaturedModel();
                        // The fields read with getString from here through lng are required. A
                        // missing key throws JSONException, which ends the loop with the entries
                        // added so far left in the list and skips the adapter refresh.
                        featuredModel.setRecordId(object.getString(Constant.record_id));
                        featuredModel.setSellerID(object.getString(Constant.seller_id));
                        featuredModel.setCategoryId(object.getString(Constant.category_id));
                        featuredModel.setAdType(object.getString(Constant.ad_type));
                        featuredModel.setAdTitle(object.getString(Constant.ad_title));
                        featuredModel.setAdPrice(object.getString(Constant.price));
                        featuredModel.setAdDescription(object.getString(Constant.description));
                        featuredModel.setNotifyMe(object.getString(Constant.notify_me));
                        featuredModel.setMarkFeatured(object.getString(Constant.mark_featured));
                        featuredModel.setCreatedOn(object.getString(Constant.created_on));
                        featuredModel.setModifyOn(object.getString(Constant.modify_on));
                        featuredModel.setViews(object.getString(Constant.views));
                        featuredModel.setLat(object.getString(Constant.lat));
                        featuredModel.setLng(object.getString(Constant.lng));

                        // The remaining fields are optional. An absent key stores the string "0",
                        // so code reading these fields sees "0" when the server sent nothing.
                        if (object.has(Constant.main_category)) {
                            featuredModel.setMainCategory(object.getString(Constant.main_category));
                        } else {
                            featuredModel.setMainCategory("0");
                        }
                        if (object.has(Constant.status)) {
                            featuredModel.setStatues(object.getString(Constant.status));
                        } else {
                            featuredModel.setStatues("0");
                        }
                        if (object.has(Constant.category_name)) {
                            featuredModel.setCategoryName(object.getString(Constant.category_name));
                        } else {
                            featuredModel.setCategoryName("0");
                        }
                        if (object.has(Constant.main_category_name)) {
                            featuredModel.setMainCategoryName(object.getString(Constant.main_category_name));
                        } else {
                            featuredModel.setMainCategoryName("0");
                        }
                        if (object.has(Constant.city)) {
                            featuredModel.setCity(object.getString(Constant.city));
                        } else {
                            featuredModel.setCity("0");
                        }
                        if (object.has(Constant.img)) {
                            featuredModel.setImg(object.getString(Constant.img));
                        } else {
                            featuredModel.setImg("0");
                        }
                        if (object.has(Constant.seller_name)) {
                            featuredModel.setSellerName(object.getString(Constant.seller_name));
                        } else {
                            featuredModel.setSellerName("0");
                        }
                        if (object.has(Constant.seller_phone)) {
                            featuredModel.setSellerPhone(object.getString(Constant.seller_phone));
                        } else {
                            featuredModel.setSellerPhone("0");
                        }
                        if (object.has(Constant.usertype_is_approved)) {
                            featuredModel.setUserTypeApproved(object.getString(Constant.usertype_is_approved));
                        } else {
                            featuredModel.setUserTypeApproved("0");
                        }
                        allFeaturedModels.add(featuredModel);
                    }
                    // Runs once after the whole array is parsed, so the adapter redraws a complete
                    // list.
                    populateFeaturedAdsList();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void populateFeaturedAdsList() {
        featuredAdsAdapter.notifyDataSetChanged();
    }

    /**
     * A non-static inner class, so it is created through an instance, as in data.new
     * sendFeaturedAdsRequest().execute(), and it uses that instance's context.
     */
    public class sendFeaturedAdsRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

          // Every endpoint shares Urls.mainUrl. The action string parameter added below selects
          // which data the server returns.
          SimpleMultiPartRequest multiPartRequest=new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl, new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                  Log.d(TAG, "onResponse: FeaturedData"+response);
                  // doInBackground has already returned by the time this runs, because it only
                  // enqueues the request.
                  getFeaturedResponse(response);
              }
          }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                  // Every branch is empty, so a failed request logs nothing and leaves the list
                  // unchanged.
                  if (error instanceof TimeoutError) {
                      // Failure case for timeout
                  } else if (error instanceof AuthFailureError) {
                      //Failure case for AuthFailureError
                  } else if (error instanceof ServerError) {
                      //Failure case for Server Error
                  } else if (error instanceof NoConnectionError) {
                      //failure case not connected to internet
                  } else if (error instanceof NetworkError) {
                      // Failure case for network error
                  } else if (error instanceof ParseError) {
                      //response error
                  }
              }
          });
            // Caching is off, so each run reaches the server instead of replaying an earlier
            // cached reply.
            multiPartRequest.setShouldCache(false);
            multiPartRequest.addStringParam(Constant.action, Urls.getallfeaturedads);
            // Queued on the app-wide request queue. The result arrives later through the listeners
            // above.
            SingletonRequestQueue.getInstance(context).addToRequestQueue(multiPartRequest);



            return null;
        }




    }
}
