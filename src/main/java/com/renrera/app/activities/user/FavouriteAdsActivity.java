/*
 * Shows the current user's favourite ads in a two-column grid. onCreate wires up the views and
 * starts sendRequest when MainActivity.userID is non-zero. Swipe-to-refresh and the tap-to-retry
 * row start it again. sendRequest only builds and queues a Volley POST carrying the action and the
 * user id; its listeners run later, when the reply arrives. A reply goes to getResponse, which
 * rebuilds the shared myAdsModels list and hands off to populatePackageList, while a failed
 * request shows an error text and the retry row.
 */
package com.renrera.app.activities.user;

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
import android.widget.Toast;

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
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.adapters.MyFavouriteAdsAdapter;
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

public class FavouriteAdsActivity extends AppCompatActivity {
    /**
     * Tag used by the debug logs of each reply.
     */
    public static String TAG = "MyActiveAdsFragment";

    Toolbar toolbar;
    SwipeRefreshLayout refreshLayout;
    RecyclerView adsList;
    TextView errorFound;
    LinearLayout linearTapToRetry;
    ProgressBar progressBar;

    /**
     * Backing list passed to myAdsAdapter; it is cleared and refilled in place on each reply, so
     * the adapter always sees the same instance.
     */
    ArrayList<MyAdsModel> myAdsModels;
    /**
     * Scratch reference used while parsing; each loop step assigns a new instance, so ads already
     * added are not overwritten.
     */
    MyAdsModel myAdsModel;
    MyFavouriteAdsAdapter myAdsAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Helpers.mainDirections(this);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);


        setContentView(R.layout.activity_favourite_ads);

        // Initialises the mobile ads SDK and loads a banner into the layout's ad view before the
        // list is set up.
        MobileAds.initialize(this,
                "ca-app-pub-0000000000000000/0000000000");
        AdView mAdView = findViewById(R.id.publisherAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        //initialing view
        toolbar = findViewById(R.id.toolbarFavouriteAds);
        refreshLayout = findViewById(R.id.swl_refreshList);
        errorFound = findViewById(R.id.tv_errorFound);
        adsList = findViewById(R.id.rv_listAds);
        linearTapToRetry = findViewById(R.id.ll_tapToRetry);
        progressBar = findViewById(R.id.pb_loadingProgress);

        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Two columns, so each ad card takes half the screen width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getApplicationContext(), 2);

        adsList.setLayoutManager(gridLayoutManager);
        // The grid's own size does not depend on its contents, so item changes do not force a
        // relayout of the RecyclerView itself.
        adsList.setHasFixedSize(true);
        adsList.setItemAnimator(new DefaultItemAnimator());

        adsList.setItemViewCacheSize(20);
        adsList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


        // The adapter is only attached to the grid once a reply or an error arrives, in
        // populatePackageList or in the error listener.
        myAdsModels = new ArrayList<>();
        myAdsAdapter = new MyFavouriteAdsAdapter(this, myAdsModels);


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                new sendRequest().execute();
            }
        });

        linearTapToRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new sendRequest().execute();
            }
        });


        // A userID of 0 shows the login message and sends nothing. The list then stays empty until
        // a swipe or a retry tap, which send the request with that id anyway.
        if (MainActivity.userID == 0) {
            Dialogs.showMessage(this.getApplicationContext(), R.string.textErrorLoginMessage, Toast.LENGTH_SHORT);
        } else {
            new sendRequest().execute();
        }

    }


    /**
     * A new instance is created for every load, because an AsyncTask can be executed only once.
     */
    private class sendRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The null check covers all three view updates; the views are looked up in onCreate
            // before any task starts.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(true);
                adsList.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {


            // doInBackground returns as soon as the request is queued, so the end of the task says
            // nothing about the reply; the spinners are stopped in the listeners instead.
            SimpleMultiPartRequest simpleMultiPartRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "onResponse: Favourite " + response);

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

                    // Falls back to the no-connection text when the error matches none of the
                    // types below. NoConnectionError is tested before NetworkError because in
                    // Volley it is a NetworkError subclass; swapping the two would never select
                    // the no-connection text.
                    int message = R.string.noInternetConnection;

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
                    }


                    errorFound.setVisibility(View.VISIBLE);
                    errorFound.setText(message);
                    linearTapToRetry.setVisibility(View.VISIBLE);
                    // Clears earlier results so a failed refresh leaves no stale ads on screen,
                    // and attaches the adapter in case no reply has done so yet.
                    myAdsModels.clear();
                    myAdsAdapter.notifyDataSetChanged();
                    adsList.setAdapter(myAdsAdapter);
                    Dialogs.showMessage(getApplicationContext(), message, Toast.LENGTH_SHORT);

                }


            });
            // Caching is off, so each refresh fetches the current favourites rather than a stored
            // reply.
            simpleMultiPartRequest.setShouldCache(false);

            // Every call goes to the same endpoint; the action parameter picks the favourites
            // handler and user_id picks whose favourites are returned.
            simpleMultiPartRequest.addStringParam(Constant.action, Urls.favouriteads);
            simpleMultiPartRequest.addStringParam(Constant.user_id,MainActivity.userID + "");

            SingletonRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(simpleMultiPartRequest);
            return null;
        }
    }

    /**
     * Parses the server JSON. A success value of 1 turns each element of the package_order array
     * into a MyAdsModel; any other value branches on the msg text. Every field except img is read
     * with getString, so a missing key throws JSONException and ends in the catch after the list
     * was already cleared.
     */
    private void getResponse(String response) {
        try {
            // Cleared first, so a repeated refresh replaces the list instead of appending to it.
            myAdsModels.clear();

            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getInt(Constant.success) == 1) {
                JSONArray orderArray = jsonObject.getJSONArray(Constant.package_order);
                errorFound.setVisibility(View.GONE);
                linearTapToRetry.setVisibility(View.GONE);
                for (int i = 0; i < orderArray.length(); i++) {
                    JSONObject order = orderArray.getJSONObject(i);
                    myAdsModel = new MyAdsModel();
                    myAdsModel.setRecordId(order.getString(Constant.record_id));
                    myAdsModel.setSellerID(order.getString(Constant.seller_id));
                    myAdsModel.setAdID(order.getString(Constant.ad_id));
                    myAdsModel.setCategoryId(order.getString(Constant.category_id));
                    myAdsModel.setAdType(order.getString(Constant.ad_type));
                    myAdsModel.setAdTitle(order.getString(Constant.ad_title));
                    myAdsModel.setAdPrice(order.getString(Constant.price));
                    myAdsModel.setAdDescription(order.getString(Constant.description));
                    myAdsModel.setNotifyMe(order.getString(Constant.notify_me));
                    myAdsModel.setMarkFeatured(order.getString(Constant.mark_featured));
                    myAdsModel.setCreatedOn(order.getString(Constant.created_on));
                    myAdsModel.setModifyOn(order.getString(Constant.modify_on));
                    myAdsModel.setViews(order.getString(Constant.views));
                    myAdsModel.setStatues(order.getString(Constant.status));
                    myAdsModel.setLat(order.getString(Constant.lat));
                    myAdsModel.setLng(order.getString(Constant.lng));
                    // img is optional; an ad without it is stored with the value "0".
                    if (order.has(Constant.img)) {
                        myAdsModel.setImg(order.getString(Constant.img));
                    } else {
                        myAdsModel.setImg("0");
                    }
                    Log.d(TAG, "getResponse: ");
                    myAdsModels.add(myAdsModel);
                }
                populatePackageList();
            } else {
                String message = jsonObject.getString(Constant.msg);
                // The exact text "No record found." (in any case) hides the grid and shows the
                // no-ads text. Unlike other failure messages, it does not show the retry row.
                if (message.equalsIgnoreCase("No record found.")) {
                    adsList.setVisibility(View.GONE);
                    errorFound.setVisibility(View.VISIBLE);
                    errorFound.setText(getResources().getString(R.string.textNoAds));
                    Dialogs.showMessage(this, R.string.textNoAds, Toast.LENGTH_SHORT);
                } else {

                    errorFound.setVisibility(View.VISIBLE);
                    errorFound.setText(R.string.textErrorMessage);
                    linearTapToRetry.setVisibility(View.VISIBLE);
                    Dialogs.showMessage(this, R.string.textErrorMessage, Toast.LENGTH_SHORT);
                }
            }

        } catch (JSONException e) {
            // A malformed response shows the error text and the retry row, as a failed reply does.
            e.printStackTrace();
            errorFound.setVisibility(View.VISIBLE);
            errorFound.setText(R.string.textErrorMessage);
            linearTapToRetry.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the grid when at least one ad was parsed. Otherwise, for example with an empty
     * package_order array, it shows the no-ads text and a toast. Setting the adapter after
     * notifying attaches it on the first reply and rebinds it on later ones.
     */
    private void populatePackageList() {

        if (myAdsModels.size() > 0) {
            adsList.setVisibility(View.VISIBLE);
            linearTapToRetry.setVisibility(View.GONE);
            errorFound.setVisibility(View.GONE);
        } else {
            adsList.setVisibility(View.GONE);
            errorFound.setVisibility(View.VISIBLE);
            errorFound.setText(getResources().getString(R.string.textNoAds));
            Dialogs.showMessage(this, R.string.textNoAds, Toast.LENGTH_SHORT);
        }
        myAdsAdapter.notifyDataSetChanged();
        adsList.setAdapter(myAdsAdapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
