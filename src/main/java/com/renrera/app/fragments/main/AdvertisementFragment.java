/*
 * Shows the main advertisement screen as three two-column grids (all ads, featured ads and search
 * results) and switches between them. onCreateView binds every view into static fields, sets up
 * the lists and retry taps, and starts the all-ads first page and the featured fetch only when
 * their shared caches are empty. Featured and search data each come from a POST to Urls.mainUrl
 * that an AsyncTask adds to the singleton Volley queue. The success listener parses the array
 * under Constant.all_ads into models and calls the matching populate method, which toggles the
 * container, retry and error views. The static search methods touch the static views and so depend
 * on onCreateView having set them.
 */
package com.renrera.app.fragments.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.renrera.app.R;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.adapters.SearchAdapter;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.data.AllAdvertisesData;
import com.renrera.app.data.FeaturedAdsData;
import com.renrera.app.models.AllFeaturedModel;
import com.renrera.app.models.MyAdsModel;
import com.renrera.app.volley.SingletonRequestQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds its views and search data in static fields so the static GetSearchResult task and
 * getSearchResponse can reach them without a fragment instance; every onCreateView call reassigns
 * them to the newest view hierarchy.
 */
public class AdvertisementFragment extends Fragment {

    View view;

    public static String TAG = "AdvertisementFragment";

    /**
     * Error text views for the all-ads, search and featured sections; the request callbacks fill
     * them with a string resource when a section has no data or a request fails.
     */
    public static TextView errorFound, errorFoundSearch, errorFoundFeatured;
    /**
     * Tap-to-retry rows for the same three sections; onCreateView gives each a click listener that
     * repeats that section's request.
     */
    public static LinearLayout linearTapToRetry, linearTapToRetrySearch, linearTapToRetryFeatured;

    public static LinearLayoutManager linearLayoutManager;
    public static GridLayoutManager layoutManagerFeatured, layoutManagerSearch;

    public static RecyclerView adsList, featuredList, searchResultList;
    /**
     * Page loader for the all-ads grid; it is given the grid's layout manager, and the retry row
     * calls loadFirstPage or loadNextPage on it.
     */
    public static AllAdvertisesData allAdvertisesData;

    public static ArrayList<AllFeaturedModel> allFeaturedModels;
    /**
     * Scratch slot for the model being built; getSearchResponse assigns a new MyAdsModel to it for
     * each array element before adding it to searchDataModels.
     */
    public static MyAdsModel searchDataModel;
    /**
     * Backing list of searchAdapter, which is built around this exact instance, so results are
     * updated in place with clear and add and never by assigning a new list.
     */
    public static ArrayList<MyAdsModel> searchDataModels;

    public static SearchAdapter searchAdapter;
    public static ProgressBar progressBar, progressBarFeatured, progressBarSearch;

    /**
     * Outer sections for all ads, featured ads and search results; GetSearchResult hides the first
     * two and shows the third to switch the screen into search mode.
     */
    public static LinearLayout linearAllAdsContainer, linearFeaturedContainer, linearSearchContainer;

    public static NestedScrollView nestedScrollView;

    public static SwipeRefreshLayout refreshLayout;

    public AdvertisementFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment framework attaches the returned view
        // to the container itself.
        view = inflater.inflate(R.layout.fragment_advertisement, container, false);

        if (view != null) {

            // Views are bound and requests started only while an activity is attached; otherwise
            // the inflated layout is returned with no listeners or data.
            if (getActivity() != null) {

                //Initialize Views
                refreshLayout = view.findViewById(R.id.swl_refreshList);
                nestedScrollView = view.findViewById(R.id.nestedScrollViewAds);
                errorFound = view.findViewById(R.id.tv_errorFound);
                errorFoundFeatured = view.findViewById(R.id.tv_errorFoundFeatured);
                errorFoundSearch = view.findViewById(R.id.tv_errorSearchFound);
                adsList = view.findViewById(R.id.rv_listAds);
                featuredList = view.findViewById(R.id.rv_listFeatured);
                searchResultList = view.findViewById(R.id.rv_listSearchAds);
                linearTapToRetry = view.findViewById(R.id.ll_tapToRetry);
                linearTapToRetryFeatured = view.findViewById(R.id.ll_tapToRetryFeatured);
                linearAllAdsContainer = view.findViewById(R.id.ll_linearAllAdsContainer);
                linearFeaturedContainer = view.findViewById(R.id.ll_linearFeaturedContainer);
                linearSearchContainer = view.findViewById(R.id.ll_linearAllSearchContainer);
                linearTapToRetrySearch = view.findViewById(R.id.ll_tapToRetrySearch);
                progressBar = view.findViewById(R.id.pb_loadingProgress);
                progressBarFeatured = view.findViewById(R.id.pb_loadingProgressFeatured);
                progressBarSearch = view.findViewById(R.id.pb_loadingSearchProgress);

                //List for All Advertises
                linearLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
                adsList.setLayoutManager(linearLayoutManager);
                adsList.setItemAnimator(new DefaultItemAnimator());
                // Keeps up to 20 off-screen item views bound before they go back to the recycled
                // pool, so short scrolls back and forth do not rebind them.
                adsList.setItemViewCacheSize(20);
                adsList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                allAdvertisesData = new AllAdvertisesData(getActivity(), linearLayoutManager);

                // The all-ads adapter lives in MainActivity and outlives this fragment, so a
                // non-empty adapter means pages are already loaded and recreating the view must
                // not start again from page one.
                if (MainActivity.adapter.getItemCount() == 0) {
                    Log.d(TAG, "OnLoadMore: AllAdvertisesData: == 0 " + MainActivity.adapter.getItemCount());
                    allAdvertisesData.loadFirstPage();
                } else {
                    Log.d(TAG, "OnLoadMore: AllAdvertisesData: >0 " + MainActivity.adapter.getItemCount());

                }

                //List for Featured Advertises
                allFeaturedModels = new ArrayList<>();
                layoutManagerFeatured = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
                featuredList.setLayoutManager(layoutManagerFeatured);
                // Tells RecyclerView that its own size does not depend on the adapter's contents,
                // so changes to the data do not trigger a full relayout of the list.
                featuredList.setHasFixedSize(true);
                featuredList.setItemAnimator(new DefaultItemAnimator());
                featuredList.setItemViewCacheSize(20);
                featuredList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                // Uses the shared adapter from FeaturedAdsData, so featured ads already loaded
                // appear at once when the view is recreated, with no new request.
                featuredList.setAdapter(FeaturedAdsData.featuredAdsAdapter);
                progressBarFeatured.setVisibility(View.GONE);

                //List for Search Advertises
                layoutManagerSearch = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
                searchResultList.setLayoutManager(layoutManagerSearch);
                searchResultList.setHasFixedSize(true);
                searchResultList.setItemAnimator(new DefaultItemAnimator());
                searchResultList.setItemViewCacheSize(20);
                searchResultList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                // Starts empty each time the view is created; the search grid stays empty until
                // getSearchResponse fills this list.
                searchDataModels = new ArrayList<MyAdsModel>();
                searchAdapter = new SearchAdapter(getActivity(), searchDataModels);
                searchResultList.setAdapter(searchAdapter);

                // Pull-to-refresh only re-fetches featured ads, and only when the shared featured
                // cache is empty. For example, with six cached featured ads a pull just stops the
                // spinner and sends no request.
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.d(TAG, "onRefresh:allFeaturedModels.size() " + allFeaturedModels.size());
                        if (FeaturedAdsData.allFeaturedModels.size() > 0) {
                            refreshLayout.setRefreshing(false);
                        } else {
                            new sendFeaturedAdsRequest().execute();
                        }
                    }
                });

                linearTapToRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // An empty adapter means the first page never loaded, so the retry starts
                        // over from page one; otherwise the failure happened on a later page, so
                        // the retry asks for the next page.
                        if (MainActivity.adapter.getItemCount() == 0) {
                            allAdvertisesData.loadFirstPage();
                            Log.d(TAG, "onClick: 1 ");
                        } else {
                            Log.d(TAG, "onClick: 2 ");
                            AllAdvertisesData.loadNextPage();
                        }
                    }
                });

                // Retries the featured request without checking the cache, unlike the refresh
                // listener and the startup check below.
                linearTapToRetryFeatured.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new sendFeaturedAdsRequest().execute();

                    }
                });

                // Repeats the search with whatever MainActivity.searchKey holds when the retry is
                // tapped.
                linearTapToRetrySearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new GetSearchResult().execute();
                    }
                });

                // Featured ads are fetched only when the shared cache is empty, so returning to
                // this fragment reuses ads that were already loaded.
                if (FeaturedAdsData.allFeaturedModels.size() == 0) {
                    new sendFeaturedAdsRequest().execute();
                }

            }

        }

        return view;
    }


    /**
     * Runs on the main thread from the Volley success listener. It rebuilds the shared featured
     * list from the response and shows it through populateFeaturedAdsList, or shows the error row
     * when success is not 1.
     */
    private void getFeaturedResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A response without the all_ads key changes nothing on screen: no list, no error and
            // no retry row.
            if (jsonObject.has(Constant.all_ads)) {
                JSONArray jsonArray = jsonObject.getJSONArray(Constant.all_ads);
                // getInt throws JSONException when the success key is absent, which ends parsing
                // in the catch block below with the UI unchanged.
                int success = jsonObject.getInt(Constant.success);

                if (success == 1) {
                    // The old entries are cleared only after success is confirmed, so a failed
                    // response leaves the earlier featured ads in the cache.
                    FeaturedAdsData.allFeaturedModels.clear();
                    errorFoundFeatured.setVisibility(View.GONE);
                    linearTapToRetryFeatured.setVisibility(View.GONE);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each required field is read with getString, which throws JSONException
                        // when the key is absent. That ends the loop in the catch block, and
                        // populateFeaturedAdsList is not called, so only the entries added before
                        // the bad element stay in the list.
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        FeaturedAdsData.featuredModel = new AllFeaturedModel();
                        FeaturedAdsData.featuredModel.setRecordId(jsonObject1.getString(Constant.record_id));
                        FeaturedAdsData.featuredModel.setSellerID(jsonObject1.getString(Constant.seller_id));
                        FeaturedAdsData.featuredModel.setCategoryId(jsonObject1.getString(Constant.category_id));
                        FeaturedAdsData.featuredModel.setAdType(jsonObject1.getString(Constant.ad_type));
                        FeaturedAdsData.featuredModel.setAdTitle(jsonObject1.getString(Constant.ad_title));
                        FeaturedAdsData.featuredModel.setAdPrice(jsonObject1.getString(Constant.price));
                        FeaturedAdsData.featuredModel.setAdDescription(jsonObject1.getString(Constant.description));
                        FeaturedAdsData.featuredModel.setNotifyMe(jsonObject1.getString(Constant.notify_me));
                        FeaturedAdsData.featuredModel.setMarkFeatured(jsonObject1.getString(Constant.mark_featured));
                        FeaturedAdsData.featuredModel.setCreatedOn(jsonObject1.getString(Constant.created_on));
                        FeaturedAdsData.featuredModel.setModifyOn(jsonObject1.getString(Constant.modify_on));
                        FeaturedAdsData.featuredModel.setViews(jsonObject1.getString(Constant.views));
                        FeaturedAdsData.featuredModel.setLat(jsonObject1.getString(Constant.lat));
                        FeaturedAdsData.featuredModel.setLng(jsonObject1.getString(Constant.lng));
                        FeaturedAdsData.featuredModel.setSellerName(jsonObject1.getString(Constant.seller_name));
                        FeaturedAdsData.featuredModel.setCity(jsonObject1.getString(Constant.city));

                        // Optional fields fall back to the string "0" when their key is missing
                        // instead of throwing.
                        if (jsonObject1.has(Constant.main_category)) {
                            FeaturedAdsData.featuredModel.setMainCategory(jsonObject1.getString(Constant.main_category));
                        } else {
                            FeaturedAdsData.featuredModel.setMainCategory("0");
                        }
                        if (jsonObject1.has(Constant.status)) {
                            FeaturedAdsData.featuredModel.setStatues(jsonObject1.getString(Constant.status));
                        } else {
                            FeaturedAdsData.featuredModel.setStatues("0");
                        }
                        if (jsonObject1.has(Constant.category_name)) {
                            FeaturedAdsData.featuredModel.setCategoryName(jsonObject1.getString(Constant.category_name));
                        } else {
                            FeaturedAdsData.featuredModel.setCategoryName("0");
                        }
                        if (jsonObject1.has(Constant.main_category_name)) {
                            FeaturedAdsData.featuredModel.setMainCategoryName(jsonObject1.getString(Constant.main_category_name));
                        } else {
                            FeaturedAdsData.featuredModel.setMainCategoryName("0");
                        }
                        if (jsonObject1.has(Constant.city)) {
                            FeaturedAdsData.featuredModel.setCity(jsonObject1.getString(Constant.city));
                        } else {
                            FeaturedAdsData.featuredModel.setCity("0");
                        }
                        if (jsonObject1.has(Constant.img)) {
                            FeaturedAdsData.featuredModel.setImg(jsonObject1.getString(Constant.img));
                        } else {
                            FeaturedAdsData.featuredModel.setImg("0");
                        }
                        if (jsonObject1.has(Constant.seller_name)) {
                            FeaturedAdsData.featuredModel.setSellerName(jsonObject1.getString(Constant.seller_name));
                        } else {
                            FeaturedAdsData.featuredModel.setSellerName("0");
                        }
                        if (jsonObject1.has(Constant.seller_phone)) {
                            FeaturedAdsData.featuredModel.setSellerPhone(jsonObject1.getString(Constant.seller_phone));
                        } else {
                            FeaturedAdsData.featuredModel.setSellerPhone("0");
                        }
                        if (jsonObject1.has(Constant.usertype_is_approved)) {
                            FeaturedAdsData.featuredModel.setUserTypeApproved(jsonObject1.getString(Constant.usertype_is_approved));
                        } else {
                            FeaturedAdsData.featuredModel.setUserTypeApproved("0");
                        }

                        // Adds to the list that FeaturedAdsData.featuredAdsAdapter displays; the
                        // adapter is not refreshed until populateFeaturedAdsList runs after the
                        // loop.
                        FeaturedAdsData.allFeaturedModels.add(FeaturedAdsData.featuredModel);
                    }
                    populateFeaturedAdsList();
                } else {
                    linearFeaturedContainer.setVisibility(View.GONE);
                    linearTapToRetryFeatured.setVisibility(View.VISIBLE);
                    errorFoundFeatured.setVisibility(View.VISIBLE);
                    errorFoundFeatured.setText(R.string.textErrorMessage);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Chooses between the featured grid and the "no data" error with retry, depending on whether
     * the shared list has any entries. It then refreshes the adapter in both cases so the grid
     * matches the list.
     */
    private void populateFeaturedAdsList() {
        if (FeaturedAdsData.allFeaturedModels.size() > 0) {
            linearFeaturedContainer.setVisibility(View.VISIBLE);
            linearTapToRetryFeatured.setVisibility(View.GONE);
            errorFoundFeatured.setVisibility(View.GONE);
        } else {
            linearFeaturedContainer.setVisibility(View.GONE);
            linearTapToRetryFeatured.setVisibility(View.VISIBLE);
            errorFoundFeatured.setVisibility(View.VISIBLE);
            errorFoundFeatured.setText(R.string.textNoData);
        }

        FeaturedAdsData.featuredAdsAdapter.notifyDataSetChanged();
    }

    /**
     * Static so it can be called without a fragment instance; it reaches the views through the
     * static fields and gets strings through MainActivity.mainContext.
     */
    public static void getSearchResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has(Constant.all_ads)) {
                JSONArray jsonArray = jsonObject.getJSONArray(Constant.all_ads);
                int success = jsonObject.getInt(Constant.success);
                if (success == 1) {
                    errorFoundSearch.setVisibility(View.GONE);
                    linearTapToRetrySearch.setVisibility(View.GONE);

                    // With success 1 the list is either replaced by the new results or emptied.
                    // For example, a search returning three ads leaves three models, and one
                    // returning an empty array leaves none, which populateSearchAdsList then shows
                    // as "no data".
                    if (jsonArray.length() > 0) {
                        // Cleared only once at least one result arrived. If a required key is
                        // missing, getString throws partway through the loop and the list keeps
                        // the results added before the bad element.
                        searchDataModels.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            searchDataModel = new MyAdsModel();
                            searchDataModel.setRecordId(jsonObject1.getString(Constant.record_id));
                            searchDataModel.setSellerID(jsonObject1.getString(Constant.seller_id));
                            searchDataModel.setCategoryId(jsonObject1.getString(Constant.category_id));
                            searchDataModel.setAdType(jsonObject1.getString(Constant.ad_type));
                            searchDataModel.setAdTitle(jsonObject1.getString(Constant.ad_title));
                            searchDataModel.setAdPrice(jsonObject1.getString(Constant.price));
                            searchDataModel.setAdDescription(jsonObject1.getString(Constant.description));
                            searchDataModel.setNotifyMe(jsonObject1.getString(Constant.notify_me));
                            searchDataModel.setMarkFeatured(jsonObject1.getString(Constant.mark_featured));
                            searchDataModel.setCreatedOn(jsonObject1.getString(Constant.created_on));
                            searchDataModel.setModifyOn(jsonObject1.getString(Constant.modify_on));
                            searchDataModel.setViews(jsonObject1.getString(Constant.views));
                            searchDataModel.setLat(jsonObject1.getString(Constant.lat));
                            searchDataModel.setLng(jsonObject1.getString(Constant.lng));
                            if (jsonObject1.has(Constant.status)){
                                searchDataModel.setStatues(jsonObject1.getString(Constant.status));
                            }else {
                                searchDataModel.setStatues("0");
                            }
                            if (jsonObject1.has(Constant.img)){
                                searchDataModel.setImg(jsonObject1.getString(Constant.img));
                            }else {
                                searchDataModel.setImg("0");
                            }

                            searchDataModels.add(searchDataModel);
                        }

                    } else {
                        searchDataModels.clear();
                        searchAdapter.notifyDataSetChanged();
                    }
                    // Runs for both a filled and an empty result, so the no-data message and the
                    // retry row are shown from one place.
                    populateSearchAdsList();
                } else {
                    // When success is not 1, the old results stay in searchDataModels but the grid
                    // is hidden behind the error text and the retry row.
                    searchResultList.setVisibility(View.GONE);
                    linearTapToRetrySearch.setVisibility(View.VISIBLE);
                    errorFoundSearch.setVisibility(View.VISIBLE);
                    errorFoundSearch.setText(MainActivity.mainContext.getString(R.string.textErrorMessage));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the search grid when results exist; otherwise it hides the grid and shows the no-data
     * text with a retry row. Both branches notify searchAdapter and set it on the grid again, so
     * the grid shows the current list contents.
     */
    public static void populateSearchAdsList() {
        if (searchDataModels.size() > 0) {
            linearSearchContainer.setVisibility(View.VISIBLE);
            searchResultList.setVisibility(View.VISIBLE);
            linearTapToRetrySearch.setVisibility(View.GONE);
            errorFoundSearch.setVisibility(View.GONE);
            searchAdapter.notifyDataSetChanged();
            searchResultList.setAdapter(searchAdapter);
        } else {
            searchResultList.setVisibility(View.GONE);
            linearTapToRetrySearch.setVisibility(View.VISIBLE);
            errorFoundSearch.setVisibility(View.VISIBLE);
            errorFoundSearch.setText(MainActivity.mainContext.getString(R.string.textNoData));
            searchDataModels.clear();
            searchAdapter.notifyDataSetChanged();
            searchResultList.setAdapter(searchAdapter);
        }
    }


    //GetSearchResult
    public static class GetSearchResult extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on the main thread before the request is queued. It moves the screen into search
         * mode by hiding the all-ads and featured sections, showing the search section and
         * starting the refresh spinner. The null check skips all of this when no view has been
         * created yet.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressBarSearch != null) {
                progressBarSearch.setVisibility(View.GONE);
                refreshLayout.setRefreshing(true);
                linearAllAdsContainer.setVisibility(View.GONE);
                linearFeaturedContainer.setVisibility(View.GONE);
                linearSearchContainer.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Only builds and queues the request and returns at once; Volley does the network work on
         * its own threads and delivers the callbacks below on the main thread.
         */
        @Override
        protected Void doInBackground(Void... params) {

            SimpleMultiPartRequest multiPartRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // Stops the spinner started in onPreExecute before the response is parsed.
                    if (progressBarSearch != null) {
                        progressBarSearch.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                    Log.d(TAG, "onResponse: Search List " + response);

                    // Hands the raw body to the shared static parser, which updates
                    // searchDataModels and the search views.
                    getSearchResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (progressBarSearch != null) {
                        progressBarSearch.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }

                    // Maps the Volley error type to a message, with no-internet as the default.
                    // The NoConnectionError branch sits before NetworkError because
                    // NoConnectionError is a subclass of NetworkError, so a lost connection keeps
                    // the no-internet text instead of becoming networkError.
                    int messageTextId = R.string.noInternetConnection;
                    if (error instanceof TimeoutError) {
                        messageTextId = R.string.timeOutConnection;
                    } else if (error instanceof AuthFailureError) {
                        messageTextId = R.string.authFailureError;
                    } else if (error instanceof ServerError) {
                        messageTextId = R.string.serverError;
                    } else if (error instanceof NoConnectionError) {
                        // Do nothing  Same message text defined and set up above
                    } else if (error instanceof NetworkError) {
                        messageTextId = R.string.networkError;
                    } else if (error instanceof ParseError) {
                        messageTextId = R.string.parseError;
                    }

                    // Any failure hides the search grid and shows the mapped message with a retry
                    // row; the previous results stay in the list.
                    searchResultList.setVisibility(View.GONE);
                    linearTapToRetrySearch.setVisibility(View.VISIBLE);
                    errorFoundSearch.setVisibility(View.VISIBLE);
                    errorFoundSearch.setText(messageTextId);
                }
            });

            // Caching is off so that every search and every retry reaches the server instead of a
            // stored Volley response.
            multiPartRequest.setShouldCache(false);
            multiPartRequest.addStringParam(Constant.action, Urls.search_result);
            // The search term is read when the request is built, so MainActivity.searchKey must be
            // set before execute is called.
            multiPartRequest.addStringParam(Constant.term, MainActivity.searchKey);

            // Uses MainActivity.mainContext because this static nested class has no fragment and
            // no getActivity.
            SingletonRequestQueue.getInstance(MainActivity.mainContext).addToRequestQueue(multiPartRequest);

            return null;
        }
    }


    //Featured Data Request
    private class sendFeaturedAdsRequest extends AsyncTask<Void, Void, Void> {

        /**
         * Defined as an inner class so its listener can call the instance method
         * getFeaturedResponse and use getActivity for the request queue.
         */
        @Override
        protected Void doInBackground(Void... params) {

            SimpleMultiPartRequest multiPartRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: " + response);
                    if (progressBarFeatured != null) {
                        progressBarFeatured.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                    // The spinner is stopped before parsing, so it stops even when
                    // getFeaturedResponse fails on bad JSON.
                    getFeaturedResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressBarFeatured != null) {
                        progressBarFeatured.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }

                    // Same error-to-message mapping as the search request, again checking
                    // NoConnectionError before its superclass NetworkError.
                    int messageTextId = R.string.noInternetConnection;
                    if (error instanceof TimeoutError) {
                        messageTextId = R.string.timeOutConnection;
                    } else if (error instanceof AuthFailureError) {
                        messageTextId = R.string.authFailureError;
                    } else if (error instanceof ServerError) {
                        messageTextId = R.string.serverError;
                    } else if (error instanceof NoConnectionError) {
                        // Do nothing  Same message text defined and set up above
                    } else if (error instanceof NetworkError) {
                        messageTextId = R.string.networkError;
                    } else if (error instanceof ParseError) {
                        messageTextId = R.string.parseError;
                    }

                    // A failed request hides the featured section and shows the retry row, while
                    // the cached featured list stays as it was.
                    linearFeaturedContainer.setVisibility(View.GONE);
                    linearTapToRetryFeatured.setVisibility(View.VISIBLE);
                    errorFoundFeatured.setVisibility(View.VISIBLE);
                    errorFoundFeatured.setText(messageTextId);


                }
            });

            multiPartRequest.setShouldCache(false);
            // Only the action parameter is sent; the featured list takes no search term or paging
            // value.
            multiPartRequest.addStringParam(Constant.action, Urls.getallfeaturedads);

            // Queued through the singleton Volley queue with the fragment's activity as context,
            // so it relies on the fragment still being attached when doInBackground runs.
            SingletonRequestQueue.getInstance(getActivity()).addToRequestQueue(multiPartRequest);


            return null;
        }
    }
}
