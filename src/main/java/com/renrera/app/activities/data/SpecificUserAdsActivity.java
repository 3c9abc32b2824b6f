/*
 * Lists every ad of one seller in a two-column grid, with a banner ad at the top. getExtraIntents
 * reads the seller id and name from the intent and starts SendRequest. SendRequest posts a
 * userallads request through the shared Volley queue. Its listener hands the reply to getResponse,
 * which refills adsModels with MyAdsModel entries, and populatePackageList then updates the
 * visibility of the grid, error text and retry row. The adapter is built once over adsModels, and
 * the list is afterwards only cleared and refilled in place. Pull-to-refresh and the retry row
 * both run SendRequest again.
 */
package com.renrera.app.activities.data;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.renrera.app.R;
import com.renrera.app.adapters.SpecificUserAdsAdapter;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.helpers.Helpers;
import com.renrera.app.models.MyAdsModel;
import com.renrera.app.volley.SingletonRequestQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecificUserAdsActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView errorFound, toolbarTitle;
    LinearLayout linearTapToRetry;
    ProgressBar progressBar;
    RecyclerView adsList;
    String TAG = "SpecificUserAdsActivity";
    int sellerID;
    MyAdsModel myAdsModel;
    /**
     * Handed to the adapter in onCreate and never reassigned. getResponse and the error listener
     * clear and refill this same instance.
     */
    ArrayList<MyAdsModel> adsModels;
    SwipeRefreshLayout refreshLayout;
    SpecificUserAdsAdapter specificUserAdsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        Helpers.mainDirections(this);
        setContentView(R.layout.activity_specific_user_ads);

        // Initialises the Mobile Ads SDK with the app id string, then loads the banner with a
        // default request.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        AdView mAdView = findViewById(R.id.publisherAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        toolbar = findViewById(R.id.toolbarSpecificUserAds);
        refreshLayout = findViewById(R.id.swl_refreshList);
        errorFound = findViewById(R.id.tv_errorFound);
        toolbarTitle = findViewById(R.id.tv_specificUserAdsTitle);
        adsList = findViewById(R.id.rv_listChats);
        linearTapToRetry = findViewById(R.id.ll_tapToRetry);
        progressBar = findViewById(R.id.pb_loadingProgress);
        progressBar.setVisibility(View.VISIBLE);

        // The span count of 2 gives the two-column grid. Fixed size lets RecyclerView skip
        // re-measuring itself when items change, and up to 20 off-screen item views are kept
        // before being recycled.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        adsList.setLayoutManager(gridLayoutManager);
        adsList.setHasFixedSize(true);
        adsList.setItemAnimator(new DefaultItemAnimator());
        adsList.setItemViewCacheSize(20);
        adsList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        adsModels = new ArrayList<>();
        // Created before any data arrives, so the first populatePackageList only needs to notify
        // the adapter and attach it.
        specificUserAdsAdapter = new SpecificUserAdsAdapter(getApplicationContext(), adsModels);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Runs after all views and the adapter exist, because it may start SendRequest straight
        // away.
        getExtraIntents();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new SendRequest().execute();
            }
        });

        linearTapToRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SendRequest().execute();
            }
        });

    }

    private void getExtraIntents() {

        if (getIntent().getExtras() != null) {
            // A missing user_id key becomes seller id 0, and that is still sent. With no extras
            // bundle nothing is requested and the screen stays on its progress bar.
            sellerID = getIntent().getExtras().getInt(Constant.user_id, 0);
            toolbarTitle.setText(getIntent().getExtras().getString(Constant.seller_name, ""));
            Log.d(TAG, "getExtraIntents: sellerID " + sellerID);
            new SendRequest().execute();
        } else {
            //here is an error
            Log.d(TAG, "getExtraIntents: empty ");
        }
    }

    private void getResponse(String response) {

        try {
            // Cleared before parsing, so a failed or unsuccessful reply leaves the list empty
            // rather than holding the previous seller's ads.
            adsModels.clear();
            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.getInt(Constant.success) == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray(Constant.all_ads);

                errorFound.setVisibility(View.GONE);
                linearTapToRetry.setVisibility(View.GONE);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject adObject = jsonArray.getJSONObject(i);

                    myAdsModel = new MyAdsModel();

                    // Every value is read as a string. A single missing key throws, skips
                    // populatePackageList for the whole response and shows the error and retry row.
                    myAdsModel.setRecordId(adObject.getString(Constant.record_id));
                    myAdsModel.setSellerID(adObject.getString(Constant.seller_id));
                    myAdsModel.setCategoryId(adObject.getString(Constant.category_id));
                    myAdsModel.setAdType(adObject.getString(Constant.ad_type));
                    myAdsModel.setAdTitle(adObject.getString(Constant.ad_title));
                    myAdsModel.setAdPrice(adObject.getString(Constant.price));
                    myAdsModel.setAdDescription(adObject.getString(Constant.description));
                    myAdsModel.setNotifyMe(adObject.getString(Constant.notify_me));
                    myAdsModel.setMarkFeatured(adObject.getString(Constant.mark_featured));
                    myAdsModel.setCreatedOn(adObject.getString(Constant.created_on));
                    myAdsModel.setModifyOn(adObject.getString(Constant.modify_on));
                    myAdsModel.setViews(adObject.getString(Constant.views));
                    myAdsModel.setStatues(adObject.getString(Constant.status));
                    myAdsModel.setLat(adObject.getString(Constant.lat));
                    myAdsModel.setLng(adObject.getString(Constant.lng));

                    // The image key is optional; "0" is stored when it is absent so every model
                    // has a value.
                    if(adObject.has(Constant.img)){
                        myAdsModel.setImg(adObject.getString(Constant.img));
                    }else {
                        myAdsModel.setImg("0");
                    }

                    Log.d(TAG, "getResponse: ");


                    adsModels.add(myAdsModel);

                }

                populatePackageList();

            } else {
                // A msg containing "No ads" shows the no-active-ads text. Any other failure shows
                // the generic error. Both show the retry row, and a missing msg key falls into the
                // catch below with the same generic error.
                if (jsonObject.getString(Constant.msg).contains("No ads")) {
                    errorFound.setVisibility(View.VISIBLE);
                    errorFound.setText(R.string.textNoActiveAds);
                    linearTapToRetry.setVisibility(View.VISIBLE);
                }else{
                    errorFound.setVisibility(View.VISIBLE);
                    errorFound.setText(R.string.textErrorMessage);
                    linearTapToRetry.setVisibility(View.VISIBLE);
                }

            }

        } catch (JSONException e) {
            // Any parse failure shows the generic error and retry row; the grid stays hidden from
            // onPreExecute.
            e.printStackTrace();
            errorFound.setVisibility(View.VISIBLE);
            errorFound.setText(R.string.textErrorMessage);
            linearTapToRetry.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called only after a successful parse. With a successful but empty array it hides the grid
     * and shows the no-ads text, but leaves the retry row hidden, so pull-to-refresh is the way to
     * try again.
     */
    private void populatePackageList() {
        if (adsModels.size() > 0) {
            adsList.setVisibility(View.VISIBLE);
            linearTapToRetry.setVisibility(View.GONE);
            errorFound.setVisibility(View.GONE);
        } else {
            adsList.setVisibility(View.GONE);
            errorFound.setVisibility(View.VISIBLE);
            errorFound.setText(getResources().getString(R.string.textNoAds));
        }

        // The adapter is notified and then attached again on each call, so this works even before
        // the adapter has first been set on the list.
        specificUserAdsAdapter.notifyDataSetChanged();
        adsList.setAdapter(specificUserAdsAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    //send request for all ads of the seller
    private class SendRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the grid and shows both spinners until one of the listeners replies; the grid
            // only becomes visible again in populatePackageList.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(true);
                adsList.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The request is only enqueued here, so doInBackground returns immediately. The
            // spinners are reset by the listeners below, not by onPostExecute.
            final SimpleMultiPartRequest simpleRequest = new SimpleMultiPartRequest(Request.Method.POST,
                    Urls.mainUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: SendRequest: " + response);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                    getResponse(response);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }

                    int message;

                    // NoConnectionError is checked before NetworkError because in Volley it is a
                    // subclass of NetworkError. Unmatched errors fall back to the no-connection
                    // text.
                    if (error instanceof TimeoutError) {
                        message = R.string.timeOutConnection;
                    } else if (error instanceof AuthFailureError) {
                        message = R.string.authFailureError;
                    } else if (error instanceof ServerError) {
                        message = R.string.serverError;
                    } else if (error instanceof NoConnectionError) {
                        message = R.string.noInternetConnection;
                    } else if (error instanceof NetworkError) {
                        message = R.string.networkError;
                    } else if (error instanceof ParseError) {
                        message = R.string.parseError;
                    } else {
                        message = R.string.noInternetConnection;
                    }

                    // On failure the error text and retry row are shown, and the list is emptied
                    // and pushed to the adapter, so no ads from an earlier load stay on screen.
                    errorFound.setVisibility(View.VISIBLE);
                    errorFound.setText(message);
                    linearTapToRetry.setVisibility(View.VISIBLE);
                    adsModels.clear();
                    specificUserAdsAdapter.notifyDataSetChanged();
                    adsList.setAdapter(specificUserAdsAdapter);

                    // The same message resource is also shown as a dialog on top of the inline
                    // error text.
                    Dialogs.showMessage(SpecificUserAdsActivity.this, message, 0);

                }
            });

            // Caching is off so a refresh always asks the server again instead of reusing the last
            // reply.
            simpleRequest.setShouldCache(false);
            simpleRequest.addStringParam(Constant.action, Urls.userallads);
            simpleRequest.addStringParam(Constant.user_id, "" + sellerID);

            SingletonRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(simpleRequest);

            return null;
        }


    }
}
