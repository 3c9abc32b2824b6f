package com.renrera.app.fragments.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.data.ProblemData;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.models.ProblemModel;
import com.renrera.app.volley.SingletonRequestQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows problems held in ProblemData's static list and adapter, loaded with a Volley request to
 * Urls.mainUrl. It fetches only while the list is empty; swipe-to-refresh and tap-to-retry reload.
 */
public class ProblemsAndSolutionsFragment extends Fragment {
    View view;
    public static String TAG = "ProblemsAndSolutionsFragment";
    TextView errorFound;
    LinearLayout linearTapToRetry;
    SwipeRefreshLayout refreshLayout;
    RecyclerView problemList;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // get Current View && initView && listeners
        view = inflater.inflate(R.layout.fragment_problems_and_solutions, container, false);

        // if view and activity is not null then execute commands
        if (view != null && getActivity() != null) {

            // initialize widgets
            refreshLayout = view.findViewById(R.id.swl_refreshList);
            errorFound = view.findViewById(R.id.tv_errorFound);
            problemList = view.findViewById(R.id.rv_listProblems);
            linearTapToRetry = view.findViewById(R.id.ll_tapToRetry);
            progressBar = view.findViewById(R.id.pb_loadingProgress);
            // create gridLayoutManager && set to problemList
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);

            problemList.setLayoutManager(manager);
            problemList.setHasFixedSize(true);
            problemList.setItemAnimator(new DefaultItemAnimator());
            problemList.setItemViewCacheSize(20);
            problemList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            // setVisibility to progressBar
            progressBar.setVisibility(View.GONE);
            // The progress bar above starts hidden and onPreExecute shows it when a request
            // begins. The adapter is static, so a recreated view shows earlier items at once.
            problemList.setAdapter(ProblemData.problemsAdapter);
            // OnRefreshListener to swipeRefresh
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new sendRequest().execute();
                }
            });
            // OnClickListener to linear tap to refresh && reload data from url
            linearTapToRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new sendRequest().execute();
                }
            });
            // check if we already have data from url we will not reload data from url
            if (ProblemData.problemModels.size() == 0) {
                // Runs only while the static list is empty, including after a failed load cleared
                // it; a filled list is shown without a request.
                new sendRequest().execute();
            }
        }
        return view;
    }

    /**
     * AsyncTask that only queues a Volley request. Every view update happens later in the Volley
     * listeners, which run on the main thread.
     */
    private class sendRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // setVisibility to progressBar
            if (progressBar != null) {
                // progressBar is null only when onCreateView skipped widget setup for lack of an
                // activity; refreshLayout and problemList are assigned with it, so this one check
                // covers all three.
                progressBar.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(true);
                // Hidden while loading; only populateProblemList shows it again, and only when
                // items arrived.
                problemList.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // send request to get problems
            SimpleMultiPartRequest multiPartRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl,
                    // onSuccess
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // print response message
                            Log.d(TAG, "onResponse: " + response);

                            // setVisibility to progressBar
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                                refreshLayout.setRefreshing(false);
                            }
                            // get response with json array
                            getResponse(response);
                        }
                    },
                    // on Failed
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // setVisibility to progressBar
                            if (progressBar != null) {

                                progressBar.setVisibility(View.GONE);
                                refreshLayout.setRefreshing(false);
                            }

                            // message string resource
                            int errorMessage;

                            // check error reason
                            if (error instanceof TimeoutError) {

                                errorMessage = R.string.timeOutConnection;
                            } else if (error instanceof AuthFailureError) {

                                errorMessage = R.string.authFailureError;
                            } else if (error instanceof ServerError) {

                                errorMessage = R.string.serverError;
                            } else if (error instanceof NoConnectionError) {

                                errorMessage = R.string.noInternetConnection;
                            } else if (error instanceof NetworkError) {

                                errorMessage = R.string.networkError;
                            } else if (error instanceof ParseError) {

                                errorMessage = R.string.parseError;
                            } else {

                                errorMessage = R.string.noInternetConnection;
                            }
                            // error occur
                            errorFound.setVisibility(View.VISIBLE);
                            // The message comes from the first matching type in the chain above;
                            // any other error type falls back to noInternetConnection.
                            errorFound.setText(errorMessage);
                            linearTapToRetry.setVisibility(View.VISIBLE);

                            // Clearing the static list means the next onCreateView sees it empty
                            // and fetches again.
                            ProblemData.problemModels.clear();
                            ProblemData.problemsAdapter.notifyDataSetChanged();
                            problemList.setAdapter(ProblemData.problemsAdapter);
                        }
                    });

            // set should cache
            multiPartRequest.setShouldCache(false);
            // add params to send them
            multiPartRequest.addStringParam(Constant.action, Urls.getproblems);
            // add request to queue
            SingletonRequestQueue.getInstance(getActivity()).addToRequestQueue(multiPartRequest);
            // Returns right after queueing, with response caching off so each call goes to the
            // network. There is no onPostExecute; results arrive through the listeners above.
            return null;
        }
    }

    /**
     * parses the api response and fills the problem list or shows the error message
     *
     * @param response
     */
    private void getResponse(String response) {

        // Expects an object with an array under all_ads and an int under success. The array is
        // read first, so it must be present even when success is not 1, and only success == 1
        // counts as a result.
        try {

            // create a jsonObject
            JSONObject mainObject = new JSONObject(response);
            // get json array ads to get all json object inside this array
            JSONArray allAds = mainObject.getJSONArray(Constant.all_ads);
            // success flag of the request
            int success = mainObject.getInt(Constant.success);

            // check result
            if (success == 1) {
                // clear old data before adding the new one
                ProblemData.problemModels.clear();

                // setVisibility to linearLayout && errorText message
                errorFound.setVisibility(View.GONE);
                // The list is already cleared here; if an item fails to parse midway, the catch
                // below empties it again and populateProblemList is not reached.
                linearTapToRetry.setVisibility(View.GONE);

                // create a loop to get all objects while json array length
                for (int i = 0; i < allAds.length(); i++) {

                    // get jsonObject from jsonArray
                    JSONObject object = allAds.getJSONObject(i);

                    // create problem model
                    ProblemData.problemModel = new ProblemModel();
                    // Each item gets its own new model, so list entries never share one object.
                    // getInt also accepts numeric strings, and any missing key throws and aborts
                    // the parse.
                    ProblemData.problemModel.setId(object.getInt(Constant.id));
                    ProblemData.problemModel.setUserId(object.getInt(Constant.user_id));
                    ProblemData.problemModel.setTitle(object.getString(Constant.title));
                    ProblemData.problemModel.setDescription(object.getString(Constant.description));
                    ProblemData.problemModel.setCreatedAt(object.getString(Constant.created_at));
                    ProblemData.problemModel.setUserName(object.getString(Constant.user_name));

                    // add to list of problemModels
                    ProblemData.problemModels.add(ProblemData.problemModel);
                }

                // call populateProblemList method to create view
                populateProblemList();
            } else {

                // no result found
                errorFound.setVisibility(View.VISIBLE);
                // The previous list content is kept, and problemList stays hidden as onPreExecute
                // left it.
                errorFound.setText(R.string.textErrorMessage);
                linearTapToRetry.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            // Any JSONException, including a body that is not an object, shows the parse error
            // with retry, and the shared list is emptied as after a failed request.
            e.printStackTrace();
            errorFound.setVisibility(View.VISIBLE);
            errorFound.setText(R.string.parseError);
            linearTapToRetry.setVisibility(View.VISIBLE);
            ProblemData.problemModels.clear();
            ProblemData.problemsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * method to populate problem list after creating the array list of problems
     */
    private void populateProblemList() {

        // A successful response with an empty array lands in the else branch. Tap-to-retry was
        // hidden in getResponse, so swiping is then the only way to reload.
        if (ProblemData.problemModels.size() > 0) {
            // setVisibility to recyclerView
            problemList.setVisibility(View.VISIBLE);
            linearTapToRetry.setVisibility(View.GONE);
            errorFound.setVisibility(View.GONE);
        } else {
            // setVisibility to linearLayout && errorText message
            problemList.setVisibility(View.GONE);

            errorFound.setVisibility(View.VISIBLE);
            errorFound.setText(R.string.textNoActiveAds);
            Dialogs.showMessage(getActivity(), R.string.textNoActiveAds, 0);
        }

        //notify changes in problemsAdapter to recreate recyclerView again
        ProblemData.problemsAdapter.notifyDataSetChanged();
        // Must come after the list is refilled or cleared, so the adapter rebinds the current
        // items.
        problemList.setAdapter(ProblemData.problemsAdapter); // set adapter to recyclerview to create list
    }

}
