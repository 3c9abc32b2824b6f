/*
 * Shows the ads of one category, taken from the intent extras, in a two-column grid and pages
 * through them with Retrofit. getExtraIntents reads the category and loads page one; further pages
 * load when the scroll listener calls loadMoreItems, which raises currentPage and calls
 * loadNextPage after a delay. currentPage, TOTAL_PAGES, isLoading and isLastPage are shared
 * between the scroll listener and the response handlers. A failure on page one fills the screen
 * with a tap-to-retry view, while a later failure shows a retry inside the adapter. Both retry
 * paths pick the first or the next page by whether the adapter is still empty.
 */
package com.renrera.app.activities.data;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.renrera.app.R;
import com.renrera.app.adapters.AllAdsPaginationAdapter;
import com.renrera.app.constants.Constant;
import com.renrera.app.helpers.Helpers;
import com.renrera.app.models.AllAdvertisesModel;
import com.renrera.app.models.TopRatedMovies;
import com.renrera.app.pagination.PaginationAdapterCallback;
import com.renrera.app.pagination.PaginationScrollListener;
import com.renrera.app.retrofit.ApiService;
import com.renrera.app.retrofit.RetrofitClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class SpecificCategoryAdsActivity extends AppCompatActivity {

    ApiService apiService;
    Toolbar toolbar;
    AllAdsPaginationAdapter adapter;
    TextView toolbarTitle, errorFound;
    NestedScrollView nestedScrollView;
    RecyclerView adsList;
    LinearLayout linearTapToRetry;
    ProgressBar progressBar;
    PaginationAdapterCallback paginationAdapterCallback;

    /**
     * getTotalPageCount below returns TOTAL_PAGES and then raises it by one, so the bound used in
     * the footer checks grows with each call.
     */
    int TOTAL_PAGES = 2, currentPage = 1;
    String categoryTitle;
    int categoryID;
    String TAG = "SpecificCategoryAdsActivity";

    /**
     * isLoading is set in loadMoreItems and cleared when a later page succeeds or page one comes
     * back empty. isLastPage is set once currentPage passes TOTAL_PAGES.
     */
    boolean isLoading = false;
    boolean isLastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        Helpers.mainDirections(this);
        setContentView(R.layout.activity_specific_category_ads);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000/0000000000");
        AdView mAdView = findViewById(R.id.publisherAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        toolbar = findViewById(R.id.toolbarSpecificCategoryAds);
        errorFound = findViewById(R.id.tv_errorFound);
        toolbarTitle = findViewById(R.id.tv_categoryAdsTitle);
        nestedScrollView = findViewById(R.id.nestedScrollViewAds);
        adsList = findViewById(R.id.rv_listAds);
        linearTapToRetry = findViewById(R.id.ll_tapToRetry);
        progressBar = findViewById(R.id.pb_loadingProgress);

        // The spinner stays up until a response or failure hides it; if the intent has no extras,
        // nothing loads and it stays visible.
        progressBar.setVisibility(View.VISIBLE);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);

        adsList.setLayoutManager(gridLayoutManager);
        adsList.setHasFixedSize(true);
        adsList.setItemAnimator(new DefaultItemAnimator());
        adsList.setItemViewCacheSize(20);
        adsList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        apiService = RetrofitClient.getClient().create(ApiService.class);

        // The adapter's retry calls loadNextPage without raising currentPage, so it asks for the
        // same page that failed.
        paginationAdapterCallback = new PaginationAdapterCallback() {
            @Override
            public void retryPageLoad() {
                loadNextPage();
            }
        };
        // The adapter is created empty here and is only attached to the list in the response
        // handlers.
        adapter = new AllAdsPaginationAdapter(this, paginationAdapterCallback);

        // Must follow the creation of apiService and the adapter, because loadFirstPage uses both
        // when its reply arrives.
        getExtraIntents();

        nestedScrollView.setOnScrollChangeListener(new PaginationScrollListener(gridLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // isLoading is set and the page is raised at once, before the delay. For example,
                // after page 1, a scroll makes currentPage 2, and 3000 ms later loadNextPage asks
                // for page 2.
                isLoading = true;
                currentPage++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNextPage();
                    }
                }, 3000);
            }

            @Override
            public int getTotalPageCount() {
                // Post-increment: returns 2 on the first call, then 3, and so on.
                return TOTAL_PAGES++;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        linearTapToRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty adapter means page one never loaded, so it is requested again;
                // otherwise the current page is retried.
                if (adapter.getItemCount() == 0) {
                    loadFirstPage();
                } else {
                    loadNextPage();
                }
            }
        });
        errorFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter.getItemCount() == 0) {
                    loadFirstPage();
                } else {
                    loadNextPage();
                }
            }
        });
    }


    private void getExtraIntents() {

        if (getIntent().getExtras() != null) {

            // Missing keys fall back to category 0 and an empty title.
            categoryID = getIntent().getExtras().getInt(Constant.category, 0);
            categoryTitle = getIntent().getExtras().getString(Constant.category_name, "");
            toolbarTitle.setText(categoryTitle);

            Log.d(TAG, "getExtraIntents: categoryTitle " + categoryTitle);
            Log.d(TAG, "getExtraIntents: categoryID " + categoryID);
            loadFirstPage();

        }
    }

    public void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: In");
        progressBar.setVisibility(View.VISIBLE);
        callCategoryAdsApi().enqueue(new Callback<TopRatedMovies>() {
            @Override
            public void onResponse(Call<TopRatedMovies> call, Response<TopRatedMovies> response) {
                // An HTTP error status or an empty body brings no results: it is shown as a failure.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                hideErrorView();
                // The body was checked for null just above, so fetchResults can read it.
                List<AllAdvertisesModel> results = fetchResults(response);
                progressBar.setVisibility(View.GONE);
                adapter.addAll(results);
                adsList.setAdapter(adapter);

                // An empty first page hides the list and shows the no-ads text instead; no loading
                // footer is added.
                if (results.size() == 0) {
                    adsList.setVisibility(View.GONE);
                    errorFound.setVisibility(View.VISIBLE);
                    errorFound.setText(R.string.textNoAds);
                    isLoading = false;
                } else {
                    // The footer is re-added only while currentPage is within TOTAL_PAGES. With
                    // currentPage 1 and TOTAL_PAGES 2, the footer appears; once currentPage goes
                    // past the bound, the list is marked as ended.
                    adapter.removeLoadingFooter();
                    if (currentPage <= TOTAL_PAGES) adapter.addLoadingFooter();
                    else isLastPage = true;

                    for (int x = 0; x < results.size(); x++)
                        Log.d(TAG, "loadFirstPage: " + results.get(x).getRecordID());
                }
            }

            @Override
            public void onFailure(Call<TopRatedMovies> call, Throwable t) {
                t.printStackTrace();
                showErrorView(t);
                Log.d(TAG, "onFailure: loadFirstPage " + t);
            }
        });
    }

    /**
     * Assumes a non-null body; both callers return early on a null body before calling it.
     */
    public ArrayList<AllAdvertisesModel> fetchResults(Response<TopRatedMovies> response) {
        return response.body().getResults();
    }

    /**
     * Unlike loadFirstPage, this does not show the spinner; it requests whatever currentPage
     * holds.
     */
    public void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + currentPage);

        callCategoryAdsApi().enqueue(new Callback<TopRatedMovies>() {
            @Override
            public void onResponse(Call<TopRatedMovies> call, Response<TopRatedMovies> response) {
                // An HTTP error status or an empty body brings no results: it is shown as a failure.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                hideErrorView();
                // Any exception from removing the footer is swallowed, so the new results are
                // still added.
                try {
                    adapter.removeLoadingFooter();
                } catch (Exception e) {
                }
                isLoading = false;
                List<AllAdvertisesModel> results = fetchResults(response);
                adapter.addAll(results);
                adsList.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
                // An empty later page adds no footer and leaves isLastPage unchanged.
                if (results.size() == 0) {
                    isLoading = false;
                } else if (currentPage <= TOTAL_PAGES) adapter.addLoadingFooter();
                else isLastPage = true;
            }

            @Override
            public void onFailure(Call<TopRatedMovies> call, Throwable t) {
                t.printStackTrace();
                Log.d(TAG, "onFailure: loadNextPage " + t);
                // Items already loaded stay in place and isLoading is not cleared here; the retry
                // goes through the adapter callback.
                adapter.showRetry(true, Helpers.fetchErrorMessage(getApplicationContext(), t));
            }
        });
    }

    /**
     * Builds a new Call each time from the current page and category, since a Retrofit Call can be
     * enqueued only once.
     */
    public Call<TopRatedMovies> callCategoryAdsApi() {
        return apiService.getAllAdsWithCategory(currentPage, categoryID);
    }

    /**
     * Leaves the list's visibility as it is and replaces the spinner with the retry row and the
     * error text.
     */
    public void showErrorView(Throwable throwable) {
        linearTapToRetry.setVisibility(View.VISIBLE);
        errorFound.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorFound.setText(Helpers.fetchErrorMessage(getApplicationContext(), throwable));
    }

    public void hideErrorView() {
        adsList.setVisibility(View.VISIBLE);
        linearTapToRetry.setVisibility(View.GONE);
        errorFound.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


}
