/*
 * Lists the ads returned for MainActivity.userID under the action Urls.userdeactiveads in a
 * two-column grid. It uses the same flow as MyActiveAdsFragment but has no reload driven by intent
 * extras. onCreateView sets every view field and one adapter over myAdsModels, then queues a load
 * unless userID is 0; swipe-to-refresh and the retry row queue further loads. Each load runs a
 * fresh sendRequest, whose Volley listeners stop the spinners and pass the body to getResponse or
 * turn the error into a message. getResponse fills the shared list and populateAdsList chooses
 * between the grid and the message.
 */
package com.renrera.app.fragments.user;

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
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.adapters.MyAdsAdapter;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.models.MyAdsModel;
import com.renrera.app.volley.SingletonRequestQueue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDeactivateAdsFragment extends Fragment {

    View view;
    ProgressBar progressBar;
    MyAdsAdapter myAdsAdapter;
    RecyclerView adsList;
    TextView errorFound;
    LinearLayout linearTapToRetry;
    SwipeRefreshLayout refreshLayout;
    /**
     * Only the entry under construction; a new object is assigned for each array element before it
     * is added.
     */
    MyAdsModel myAdsModel;
    /**
     * Created once in onCreateView and handed to the adapter, then cleared and refilled in place
     * on each reply.
     */
    ArrayList<MyAdsModel> myAdsModels;
    /**
     * Log lines from this fragment carry MyActiveAdsFragment's simple name as their tag.
     */
    public static String TAG = MyActiveAdsFragment.class.getSimpleName();

    public MyDeactivateAdsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my_deactivate_ads, container, false);
        // All view fields are set only here; the later null checks on progressBar rely on this
        // block having run.
        if (view != null && getActivity() != null) {
            refreshLayout = view.findViewById(R.id.swl_refreshList);
            errorFound = view.findViewById(R.id.tv_errorFound);
            adsList = view.findViewById(R.id.rv_listAds);
            linearTapToRetry = view.findViewById(R.id.ll_tapToRetry);
            progressBar = view.findViewById(R.id.pb_loadingProgress);
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
            adsList.setLayoutManager(manager);
            adsList.setHasFixedSize(true);
            adsList.setItemAnimator(new DefaultItemAnimator());
            adsList.setItemViewCacheSize(20);
            adsList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            myAdsModels = new ArrayList<>();
            // Not attached to the grid yet; populateAdsList or the error listener calls setAdapter
            // once a reply comes back.
            myAdsAdapter = new MyAdsAdapter(getActivity(), myAdsModels);

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new sendRequest().execute();
                }
            });

            linearTapToRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new sendRequest().execute();
                }
            });

            // userID 0 means no signed-in user: the login message is shown and nothing is
            // requested until refresh or retry.
            if (MainActivity.userID == 0) {
                Dialogs.showMessage(getActivity(), R.string.textErrorLoginMessage, 0);
            } else {
                new sendRequest().execute();
            }

        }
        return view;
    }

    /**
     * Parses the server reply into myAdsModels, clearing the list first. A JSONException shows the
     * parse error with the retry row, and the list may keep partly parsed entries that are never
     * shown.
     */
    private void getResponse(String response) {
        try {
            myAdsModels.clear();
            JSONObject jsonObject = new JSONObject(response);

            // A missing or non-numeric success key throws and ends in the parse-error branch.
            int success = jsonObject.getInt(Constant.success);
            if (success == 1) {
                // An empty array leaves the list empty, and populateAdsList then hides the grid
                // and shows textNoAds while the retry row stays hidden.
                JSONArray jsonArray = jsonObject.getJSONArray(Constant.all_ads);
                errorFound.setVisibility(View.GONE);
                linearTapToRetry.setVisibility(View.GONE);
                for (int i = 0;i < jsonArray.length();i++){
                    JSONObject innerObj = jsonArray.getJSONObject(i);
                    myAdsModel = new MyAdsModel();
                    myAdsModel.setRecordId(innerObj.getString(Constant.record_id));
                    myAdsModel.setSellerID(innerObj.getString(Constant.seller_id));
                    myAdsModel.setCategoryId(innerObj.getString(Constant.category_id));
                    myAdsModel.setAdType(innerObj.getString(Constant.ad_type));
                    myAdsModel.setAdTitle(innerObj.getString(Constant.ad_title));
                    myAdsModel.setAdPrice(innerObj.getString(Constant.price));
                    myAdsModel.setAdDescription(innerObj.getString(Constant.description));
                    myAdsModel.setNotifyMe(innerObj.getString(Constant.notify_me));
                    myAdsModel.setMarkFeatured(innerObj.getString(Constant.mark_featured));
                    myAdsModel.setCreatedOn(innerObj.getString(Constant.created_on));
                    myAdsModel.setModifyOn(innerObj.getString(Constant.modify_on));
                    myAdsModel.setViews(innerObj.getString(Constant.views));
                    myAdsModel.setStatues(innerObj.getString(Constant.status));
                    myAdsModel.setLat(innerObj.getString(Constant.lat));
                    myAdsModel.setLng(innerObj.getString(Constant.lng));
                    // Without an img key the entry's image value becomes "0".
                    if (innerObj.has(Constant.img))
                        myAdsModel.setImg(innerObj.getString(Constant.img));
                    else
                        myAdsModel.setImg("0");
                    myAdsModels.add(myAdsModel);
                }

                // Only reached when every element parsed.
                populateAdsList();

            } else { // Show the error with the retry option
                // Any msg containing "No ads" shows textNoActiveAds, other text shows
                // textErrorMessage; both keep the grid hidden and offer retry. A missing msg key
                // throws into the catch.
                if (jsonObject.getString(Constant.msg).contains("No ads")) {
                    errorFound.setVisibility(View.VISIBLE);
                    errorFound.setText(R.string.textNoActiveAds);
                    linearTapToRetry.setVisibility(View.VISIBLE);
                } else {
                    errorFound.setVisibility(View.VISIBLE);
                    errorFound.setText(R.string.textErrorMessage);
                    linearTapToRetry.setVisibility(View.VISIBLE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            errorFound.setVisibility(View.VISIBLE);
            errorFound.setText(R.string.parseError);
            linearTapToRetry.setVisibility(View.VISIBLE);
            // The grid stays hidden from onPreExecute, so the notified entries are not visible.
            myAdsAdapter.notifyDataSetChanged();
        }
    }

    private void populateAdsList() {
        // With one or more ads the grid is shown and the message and retry row are hidden.
        if (myAdsModels.size() > 0) {
            adsList.setVisibility(View.VISIBLE);

            linearTapToRetry.setVisibility(View.GONE);
            errorFound.setVisibility(View.GONE);
        } else {
            // Zero ads: grid hidden and textNoAds shown, without the retry row.
            adsList.setVisibility(View.GONE);

            errorFound.setVisibility(View.VISIBLE);
            errorFound.setText(R.string.textNoAds);
        }
        myAdsAdapter.notifyDataSetChanged();
        // The first reply connects the adapter to the grid; later replies rebind the same adapter.
        adsList.setAdapter(myAdsAdapter);

    }

    /**
     * Each load needs a new instance because an AsyncTask runs only once.
     */
    public class sendRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Checks progressBar alone as the sign that onCreateView assigned the views.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(true);
                adsList.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Builds a POST and queues it; the background task ends right away and the listeners
            // fire later with the reply.
            SimpleMultiPartRequest simpleMultipart = new SimpleMultiPartRequest(Request.Method.POST,
                    Urls.mainUrl, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG,"onResponse: " + response);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                    // Spinners are already stopped when parsing starts, whatever its outcome.
                    getResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                    int errorMessage;
                    // NoConnectionError is a subclass of NetworkError in Volley, so it must be
                    // checked first; unmatched error types fall back to noInternetConnection.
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
                    errorFound.setVisibility(View.VISIBLE);
                    errorFound.setText(errorMessage);
                    linearTapToRetry.setVisibility(View.VISIBLE);
                    // Empties the adapter so no ads from an earlier load remain after a failure.
                    myAdsModels.clear();
                    myAdsAdapter.notifyDataSetChanged();
                    adsList.setAdapter(myAdsAdapter);

                    // Shows the same message in a dialog as well as in the inline text.
                    Dialogs.showMessage(getActivity(), errorMessage, 0);
                }
            });
            // Disabled so every refresh reaches the server.
            simpleMultipart.setShouldCache(false);
            simpleMultipart.addStringParam(Constant.action, Urls.userdeactiveads);
            // Sent as a decimal string, for example 7 becomes "7".
            simpleMultipart.addStringParam(Constant.user_id, MainActivity.userID + "");
            SingletonRequestQueue.getInstance(getActivity()).addToRequestQueue(simpleMultipart);
            return null;
        }
    }


}
