/*
 * Shows the request list kept in RequestsData's static model list and adapter, fetching it with a
 * new RequestsData when that list is empty, on a swipe refresh and on a tap of the retry row. The
 * anonymous requestSuccess and requestError overrides of each instance move the screen between the
 * visible list and the error message with retry, and stop the progress bar and refresh spinner in
 * both cases. Only the retry tap also pops a dialog on failure. Since the data and adapter are
 * static, a recreated fragment reuses rows already loaded.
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
import com.renrera.app.data.RequestsData;
import com.renrera.app.helpers.Dialogs;

public class RequestFragment extends Fragment {
    String TAG = "RequestFragment";
    View view;
    TextView errorFound;
    RecyclerView requestsList;
    LinearLayout linearTapToRetry;
    /**
     * Replaced by every load; it keeps only the newest RequestsData, while earlier instances still
     * update this fragment's widgets through their callbacks.
     */
    RequestsData requestsData;
    SwipeRefreshLayout refreshLayout;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // get Current View && initView && listeners
        view = inflater.inflate(R.layout.fragment_requests, container, false);

        // if view and activity is not null then execute commands
        if (view != null && getActivity() != null) {

            // initialize widgets
            refreshLayout = view.findViewById(R.id.swl_refreshList);
            errorFound = view.findViewById(R.id.tv_errorFound);
            requestsList = view.findViewById(R.id.rv_listCategories);
            linearTapToRetry = view.findViewById(R.id.ll_tapToRetry);
            progressBar = view.findViewById(R.id.pb_loadingProgress);
            // create gridLayoutManager
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);

            // requestsList recyclerView
            requestsList.setLayoutManager(manager);
            // Declares that adapter updates do not change the RecyclerView's own size, so item
            // changes need not relayout the whole view.
            requestsList.setHasFixedSize(true);
            requestsList.setItemAnimator(new DefaultItemAnimator());
            // Up to 20 off-screen rows are kept for direct reuse before they go back to the shared
            // pool.
            requestsList.setItemViewCacheSize(20);
            requestsList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            // Binding the static adapter up front lets rows loaded during an earlier visit appear
            // without a new request.
            requestsList.setAdapter(RequestsData.requestsAdapter);

            // setVisibility to progressBar
            progressBar.setVisibility(View.VISIBLE);

            // OnRefreshListener to swipeRefresh
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A fresh RequestsData per refresh; the swipe itself turned the spinner on, so
                    // both overrides must turn it off.
                    requestsData = new RequestsData(getActivity()) {
                        @Override
                        public void requestSuccess(String message) {
                            progressBar.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                            requestsList.setVisibility(View.VISIBLE);
                            linearTapToRetry.setVisibility(View.GONE);
                            errorFound.setVisibility(View.GONE);
                        }

                        // message is a string resource id passed to setText(int); failure hides
                        // the list and shows the retry row for another attempt.
                        @Override
                        public void requestError(int message) {
                            progressBar.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                            requestsList.setVisibility(View.GONE);
                            linearTapToRetry.setVisibility(View.VISIBLE);
                            errorFound.setVisibility(View.VISIBLE);
                            errorFound.setText(message);
                        }
                    };
                    requestsData.new sendRequestsRequest().execute();
                    requestsList.setAdapter(RequestsData.requestsAdapter);
                }
            });
            // OnClickListener to linear tap to refresh && reload data from url
            linearTapToRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestsData = new RequestsData(getActivity()) {
                        @Override
                        public void requestSuccess(String message) {
                            progressBar.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                            requestsList.setVisibility(View.VISIBLE);
                            linearTapToRetry.setVisibility(View.GONE);
                            errorFound.setVisibility(View.GONE);
                        }

                        // Unlike the refresh and first-load handlers, a failed retry also shows
                        // the same message in a dialog through Dialogs.showMessage.
                        @Override
                        public void requestError(int message) {
                            progressBar.setVisibility(View.GONE);
                            refreshLayout.setRefreshing(false);
                            requestsList.setVisibility(View.GONE);
                            linearTapToRetry.setVisibility(View.VISIBLE);
                            errorFound.setVisibility(View.VISIBLE);
                            errorFound.setText(message);
                            Dialogs.showMessage(getActivity(), message, 0);
                        }
                    };
                    // sendRequestsRequest is an inner class of RequestsData, so it is built on
                    // this instance and reports to the overrides just above.
                    requestsData.new sendRequestsRequest().execute();
                    // Rebinds the adapter right after starting the request; the callbacks above
                    // only change visibility and never touch the adapter.
                    requestsList.setAdapter(RequestsData.requestsAdapter);
                }
            });
            // check if we already have data from url we will not reload data from url
            if (RequestsData.requestModels.size() == 0) {
                requestsData = new RequestsData(getActivity()) {
                    @Override
                    public void requestSuccess(String message) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        requestsList.setVisibility(View.VISIBLE);
                        linearTapToRetry.setVisibility(View.GONE);
                        errorFound.setVisibility(View.GONE);
                    }

                    @Override
                    public void requestError(int message) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        requestsList.setVisibility(View.GONE);
                        linearTapToRetry.setVisibility(View.VISIBLE);
                        errorFound.setVisibility(View.VISIBLE);
                        errorFound.setText(message);
                    }
                };
                requestsData.new sendRequestsRequest().execute();
                requestsList.setAdapter(RequestsData.requestsAdapter);
            } else {
                // Without a request no callback runs, so this is the only place the progress bar
                // shown above is hidden.
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        }
        // If getActivity() was null, the inflated view is returned with no adapter or listeners
        // attached.
        return view;
    }
}
