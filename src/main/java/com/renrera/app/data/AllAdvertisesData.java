/*
 * Loads the advertisement list page by page into MainActivity's adapter and drives
 * AdvertisementFragment's views. The constructor stores the context, hooks a
 * PaginationScrollListener to the fragment's scroll view and builds the ApiService, so it must run
 * before either load method. loadFirstPage fetches MainActivity.currentPage and either fills the
 * list or shows an error. Scrolling raises the page, waits, then calls loadNextPage, which appends
 * results or shows a retry row. The static state is shared by every instance.
 */
package com.renrera.app.data;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.renrera.app.R;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.fragments.main.AdvertisementFragment;
import com.renrera.app.helpers.Helpers;
import com.renrera.app.models.AllAdvertisesModel;
import com.renrera.app.models.TopRatedMovies;
import com.renrera.app.pagination.PaginationScrollListener;
import com.renrera.app.retrofit.ApiService;
import com.renrera.app.retrofit.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class AllAdvertisesData  {

    static String TAG = "AllAdvertisesData";

    /**
     * Static, so each new instance replaces the context for all callers, the static load methods
     * included.
     */
    static Context context;
    private static boolean isLoading = false;
    private static boolean isLastPage = false;

    private static ApiService apiService;

    public AllAdvertisesData(final Context context, LinearLayoutManager linearLayoutManager) {
        AllAdvertisesData.context = context;
        // The listener goes on the fragment's nested scroll view, not on the list, so the fragment
        // must have built that view before this constructor runs.
        AdvertisementFragment.nestedScrollView.setOnScrollChangeListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // isLoading is set before the delay so the listener reports a load in progress for
                // the whole wait. currentPage is advanced first because callAllAdsApi
                // reads it.
                AllAdvertisesData.isLoading = true;
                MainActivity.currentPage += 1;

                // load the next page after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNextPage();
                    }
                }, 3000);
            }

            @Override
            public int getTotalPageCount() {
                // This is a post-increment. The listener gets the current
                // MainActivity.TOTAL_PAGES, and the field then rises by one on each call, so the
                // bound checked against currentPage grows every time it is asked.
                return MainActivity.TOTAL_PAGES++;
            }

            @Override
            public boolean isLastPage() {
                return AllAdvertisesData.isLastPage;
            }

            @Override
            public boolean isLoading() {
                return AllAdvertisesData.isLoading;
            }
        });

        // apiService is assigned only here. callAllAdsApi, and through it both load methods, need
        // a constructor to have run first.
        apiService = RetrofitClient.getClient().create(ApiService.class);
        AdvertisementFragment.adsList.setAdapter(MainActivity.adapter);
    }

    public void loadFirstPage() {

        Log.d(TAG, "loadFirstPage: ");
        // A new list pages again, though an earlier one reached its last page.
        isLastPage = false;

        hideErrorView();

        callAllAdsApi().enqueue(new Callback<TopRatedMovies>() {
            @Override
            public void onResponse(Call<TopRatedMovies> call, Response<TopRatedMovies> response) {
                // An HTTP error status or an empty body brings no results: it is shown as a failure.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Got data. Send it to adapter

                hideErrorView();
                List<AllAdvertisesModel> results = fetchResults(response);
                AdvertisementFragment.progressBar.setVisibility(View.GONE);
                MainActivity.adapter.addAll(results);
                AdvertisementFragment.progressBar.setVisibility(View.GONE);
                // An empty first page hides the list and shows the no-ads text, reusing the error
                // label that hideErrorView cleared.
                if (results.size() == 0) {
                    AdvertisementFragment.adsList.setVisibility(View.GONE);
                    AdvertisementFragment.errorFound.setVisibility(View.VISIBLE);
                    AdvertisementFragment.errorFound.setText(context.getString(R.string.textNoAds));
                    isLoading = false;
                } else {
                    // With currentPage 1 and TOTAL_PAGES 3, a loading footer is added for the next
                    // page. With currentPage 4, the list is marked as last and no footer shows.
                    if (MainActivity.currentPage <= MainActivity.TOTAL_PAGES) MainActivity.adapter.addLoadingFooter();
                    else isLastPage = true;

                }
            }

            @Override
            public void onFailure(Call<TopRatedMovies> call, Throwable t) {
                t.printStackTrace();
                showErrorView(t);
            }
        });
    }

    /**
     * Extracts the list of {@link AllAdvertisesModel} from the response.
     */
    public static ArrayList<AllAdvertisesModel> fetchResults(Response<TopRatedMovies> response) {
        // The body is read without a check, so callers test response.body() for null first.
        return response.body().getResults();
    }

    public static void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + MainActivity.currentPage);

        callAllAdsApi().enqueue(new Callback<TopRatedMovies>() {
            @Override
            public void onResponse(Call<TopRatedMovies> call, Response<TopRatedMovies> response) {
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }

                // The footer left by the previous page is removed before the new rows are added.
                // Any exception from the removal is ignored.
                try {
                    MainActivity.adapter.removeLoadingFooter();
                }catch (Exception e){}

                isLoading = false;
                hideErrorView();
                List<AllAdvertisesModel> results = fetchResults(response);
                MainActivity.adapter.addAll(results);
                // An empty page is the last one, so scrolling asks for no more.
                if (results.size() == 0) {
                    isLoading = false;
                    isLastPage = true;
                } else {
                    if (MainActivity.currentPage <= MainActivity.TOTAL_PAGES) MainActivity.adapter.addLoadingFooter();
                    else isLastPage = true;
                }
            }

            @Override
            public void onFailure(Call<TopRatedMovies> call, Throwable t) {
                t.printStackTrace();
                // Unlike a failed first page, this keeps the rows already loaded and lets the
                // adapter show a retry row with the message.
                MainActivity.adapter.showRetry(true, Helpers.fetchErrorMessage(context, t));
            }
        });
    }

    /**
     * Performs a Retrofit call to the all-ads API for {@link MainActivity#currentPage}.
     * The same call is used for pagination, the page being advanced
     * by {@link PaginationScrollListener}.
     */
    public static Call<TopRatedMovies> callAllAdsApi() {
        // MainActivity.currentPage is read when the Call is built, so a page change made after
        // this point does not affect the request.
        return apiService.getAllAds(
                MainActivity.currentPage
        );
    }

    public static void showErrorView(Throwable throwable) {

        // The error text comes from Helpers.fetchErrorMessage, and the progress bar is stopped so
        // the spinner and the error never show together.
        AdvertisementFragment.linearTapToRetry.setVisibility(View.VISIBLE);
        AdvertisementFragment.errorFound.setVisibility(View.VISIBLE);
        AdvertisementFragment.progressBar.setVisibility(View.GONE);
        AdvertisementFragment.errorFound.setText(Helpers.fetchErrorMessage(context, throwable));
    }

    public static void hideErrorView() {
        // All three views are hidden, including the progress bar, so the fragment shows neither
        // spinner nor error until results or a new error arrive.
        AdvertisementFragment.linearTapToRetry.setVisibility(View.GONE);
        AdvertisementFragment.errorFound.setVisibility(View.GONE);
        AdvertisementFragment.progressBar.setVisibility(View.GONE);
    }


}
