/*
 * Shows the engineer list held in EngineersData's static model list and adapter, loading it
 * through an EngineersData request when that list is empty, and again on a swipe refresh or a tap
 * on the retry row. Each load builds a new EngineersData whose requestSuccess and requestError
 * overrides switch the screen between the list and the error-with-retry state, and stop both the
 * progress bar and the refresh spinner. Because the list and adapter are static, they outlive this
 * fragment, so a recreated view reuses loaded data instead of fetching it again.
 */
package com.renrera.app.fragments.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrera.app.R;
import com.renrera.app.data.EngineersData;

public class EngineersFragment extends Fragment {
    String TAG = "EngineersFragment";
    View view;
    TextView errorFound;
    RecyclerView engineersList;
    LinearLayout linearTapToRetry;
    /**
     * Holds only the EngineersData made by the latest load; each trigger replaces it with a new
     * instance, while the callbacks of an earlier instance still act on this fragment's widgets.
     */
    EngineersData engineersData;
    SwipeRefreshLayout refreshLayout;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // get Current View && initView && listeners
        view = inflater.inflate(R.layout.fragment_engineers, container, false);

        // if view and activity is not null then execute commands
        if (view != null && getActivity() != null) {

            // initialize widgets
            refreshLayout = view.findViewById(R.id.swl_refreshList);
            errorFound = view.findViewById(R.id.tv_errorFound);
            engineersList = view.findViewById(R.id.rv_listCategories);
            linearTapToRetry = view.findViewById(R.id.ll_tapToRetry);
            progressBar = view.findViewById(R.id.pb_loadingProgress);
            // create gridLayoutManager
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);

            // engineersList recyclerView
            engineersList.setLayoutManager(manager);
            // Declares that adapter changes do not alter the RecyclerView's own size, so item
            // updates need not relayout the whole view.
            engineersList.setHasFixedSize(true);
            engineersList.setItemAnimator(new DefaultItemAnimator());
            // Keeps up to 20 off-screen item views ready for reuse before they go back to the
            // shared pool.
            engineersList.setItemViewCacheSize(20);
            engineersList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // The static adapter is bound before any load, so data kept from an earlier visit
            // shows at once.
            engineersList.setAdapter(EngineersData.engineersAdapter);

            // setVisibility to progressBar
            progressBar.setVisibility(View.VISIBLE);

            // OnRefreshListener to swipeRefresh
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The pull gesture turns the spinner on by itself, so both callbacks below
                    // turn it off with setRefreshing(false) whatever the outcome.
                    engineersData = new EngineersData(getActivity()) {
                        @Override
                        public void requestSuccess(String message) {
                            progressBar.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                            engineersList.setVisibility(View.VISIBLE);
                            linearTapToRetry.setVisibility(View.GONE);
                            errorFound.setVisibility(View.GONE);
                        }

                        // message is a string resource id, since TextView.setText(int) looks it
                        // up; the list is hidden and the retry row shown so the user can tap to
                        // load again.
                        @Override
                        public void requestError(int message) {
                            progressBar.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                            engineersList.setVisibility(View.GONE);
                            linearTapToRetry.setVisibility(View.VISIBLE);
                            errorFound.setVisibility(View.VISIBLE);
                            errorFound.setText(message);
                        }
                    };
                    // sendEngineerRequest is an inner class, so it is created on this instance and
                    // reports to the overrides just defined.
                    engineersData.new sendEngineerRequest().execute();
                    // Rebinds the static adapter right after starting the request; the callbacks
                    // above only change visibility and never touch the adapter.
                    engineersList.setAdapter(EngineersData.engineersAdapter);
                }
            });
            // OnClickListener to linear tap to refresh && reload data from url
            linearTapToRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    engineersData = new EngineersData(getActivity()) {
                        @Override
                        public void requestSuccess(String message) {
                            progressBar.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                            engineersList.setVisibility(View.VISIBLE);
                            linearTapToRetry.setVisibility(View.GONE);
                            errorFound.setVisibility(View.GONE);
                        }

                        @Override
                        public void requestError(int message) {
                            progressBar.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                            engineersList.setVisibility(View.GONE);
                            linearTapToRetry.setVisibility(View.VISIBLE);
                            errorFound.setVisibility(View.VISIBLE);
                            errorFound.setText(message);
                        }
                    };
                    engineersData.new sendEngineerRequest().execute();
                    engineersList.setAdapter(EngineersData.engineersAdapter);
                }
            });
            // check if we already have data from url we will not reload data from url
            if (EngineersData.engineerModels.size() == 0) {
                engineersData = new EngineersData(getActivity()) {
                    @Override
                    public void requestSuccess(String message) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        engineersList.setVisibility(View.VISIBLE);
                        linearTapToRetry.setVisibility(View.GONE);
                        errorFound.setVisibility(View.GONE);
                    }

                    @Override
                    public void requestError(int message) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        engineersList.setVisibility(View.GONE);
                        linearTapToRetry.setVisibility(View.VISIBLE);
                        errorFound.setVisibility(View.VISIBLE);
                        errorFound.setText(message);
                    }
                };
                engineersData.new sendEngineerRequest().execute();
                engineersList.setAdapter(EngineersData.engineersAdapter);
            } else {
                // No request runs in this case, so no callback will hide the progress bar shown
                // above.
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        }
        // Returns the inflated view even when getActivity() was null, in which case no widgets,
        // adapter or listeners were set up.
        return view;
    }
}
