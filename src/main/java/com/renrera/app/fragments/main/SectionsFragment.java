/*
 * Shows the sections list as a collapsible category list backed by the shared
 * SectionsData.categoryAdapter, with a swipe-to-refresh wrapper, an error text and a tap-to-retry
 * row. onCreateView binds the views, attaches the adapter, and starts a load through
 * MainActivity.sectionsData's sendRequest task whenever SectionsData.categoryModels is empty. The
 * tap-to-retry row starts that load unconditionally. The refresh gesture starts it only while the
 * list is empty. populateCategoryList switches between the list and the no-data message by the
 * model count, then refreshes the adapter.
 */
package com.renrera.app.fragments.main;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrera.app.R;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.data.SectionsData;

public class SectionsFragment extends Fragment {
    View view;
    /**
     * Static and public so code outside this fragment can reach the list; it is reassigned on
     * every onCreateView, so it points at the newest inflated view.
     */
    public static ExpandableListView categoryList;
    TextView errorFound;
    SwipeRefreshLayout refreshLayout;
    LinearLayout linearTapToRetry;
    ProgressBar progressBar;
    public static String TAG = "SectionsFragment";

    public SectionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_sections, container, false);
        if (view != null && getActivity() != null) {
            refreshLayout = view.findViewById(R.id.swl_refreshList);
            errorFound = view.findViewById(R.id.tv_errorFound);
            categoryList = view.findViewById(R.id.rv_listCategories);
            linearTapToRetry = view.findViewById(R.id.ll_tapToRetry);
            progressBar = view.findViewById(R.id.pb_loadingProgress);
            categoryList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            progressBar.setVisibility(View.GONE);
            // The adapter is a static held by SectionsData, so rows loaded before this view
            // existed appear at once, and later loads reach this list through the same adapter.
            categoryList.setAdapter(SectionsData.categoryAdapter);
            // Keep only one group expanded at a time
            categoryList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                // -1 means no group has been expanded yet. Example: expanding group 2 stores 2;
                // expanding group 5 then collapses 2 and stores 5; re-expanding 5 collapses
                // nothing.
                int previousGroup = -1;

                @Override
                public void onGroupExpand(int groupPosition) {
                    if ((previousGroup != -1) && (groupPosition != previousGroup)) {
                        categoryList.collapseGroup(previousGroup);
                    }
                    previousGroup = groupPosition;
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                categoryList.setNestedScrollingEnabled(true);
            } else {
                // Reads and re-applies the refresh layout's own params; the cast requires its
                // parent to be a CoordinatorLayout, otherwise it throws ClassCastException.
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) refreshLayout.getLayoutParams();
                refreshLayout.setLayoutParams(params);
            }
            Log.d(TAG, "onCreateView: " + SectionsData.categoryModels.size());
            linearTapToRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Creates a fresh instance of SectionsData's inner sendRequest class, bound to
                    // the shared MainActivity.sectionsData, on every tap, regardless of what is
                    // already loaded.
                    MainActivity.sectionsData.new sendRequest().execute();
                }
            });
            // Loads only on the first view with no data; with cached models (say 4 categories) it
            // just stops the spinner instead of requesting again.
            if (SectionsData.categoryModels.size() == 0) {
                MainActivity.sectionsData.new sendRequest().execute();
            } else {
                refreshLayout.setRefreshing(false);
            }
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh never reloads a non-empty list; it only dismisses the
                    // spinner, so new data arrives only while categoryModels is empty.
                    if (SectionsData.categoryModels.size() == 0) {
                        MainActivity.sectionsData.new sendRequest().execute();
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Stops the refresh spinner first in both branches. With one or more categories it shows the
     * list and hides the error and retry views; with zero it hides the list and retry row and
     * shows the no-data text.
     */
    private void populateCategoryList() {
        refreshLayout.setRefreshing(false);
        if (SectionsData.categoryModels.size() > 0) {
            categoryList.setVisibility(View.VISIBLE);
            linearTapToRetry.setVisibility(View.GONE);
            errorFound.setVisibility(View.GONE);
            for (int i = 0; i < SectionsData.categoryModels.size(); i++) {
                Log.d(TAG, "populateCategoryList: " + SectionsData.subCategoryModels.size());
            }
        } else {
            linearTapToRetry.setVisibility(View.GONE);
            categoryList.setVisibility(View.GONE);
            errorFound.setVisibility(View.VISIBLE);
            errorFound.setText(getResources().getString(R.string.textNoData));
        }
        // Notifies and then re-sets the same shared adapter so the list redraws from the current
        // SectionsData contents.
        SectionsData.categoryAdapter.notifyDataSetChanged();
        categoryList.setAdapter(SectionsData.categoryAdapter);
    }
}
