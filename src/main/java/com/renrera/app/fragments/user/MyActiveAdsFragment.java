/*
 * Lists the ads returned for MainActivity.userID under the action Urls.userallads in a two-column
 * grid. onCreateView sets every view field and builds one adapter over myAdsModels. It then starts
 * a sendRequest on first show, on swipe-to-refresh, on a tap of the retry row, and when the
 * hosting activity's intent carries Constant.refreshList. sendRequest only queues a Volley POST;
 * its listeners later stop the spinners and either pass the body to getResponse or turn the error
 * into a message. getResponse refills myAdsModels and populateAdsList chooses between the grid and
 * the message text. All of these share the view fields set in onCreateView, so no request may
 * start before that method has run.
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

public class MyActiveAdsFragment extends Fragment {

    View view;
    ProgressBar progressBar;
    MyAdsAdapter myAdsAdapter;
    RecyclerView adsList;
    TextView errorFound;
    LinearLayout linearTapToRetry;
    SwipeRefreshLayout refreshLayout;
    /**
     * Holds only the entry being built in the current parse loop; each pass assigns a new object,
     * so the list never holds the same instance twice.
     */
    MyAdsModel myAdsModel;
    /**
     * Shared with myAdsAdapter from onCreateView on; it is cleared and refilled in place, never
     * reassigned, so the adapter always reads this same list.
     */
    ArrayList<MyAdsModel> myAdsModels;
    public static String TAG = MyActiveAdsFragment.class.getSimpleName();

    public MyActiveAdsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_my_active_ads, container, false);
        // Every view field is assigned only inside this block; if it is skipped they stay null,
        // which is why onPreExecute and the listeners check progressBar before touching the
        // spinners.
        if (view != null && getActivity() != null) {
            refreshLayout = view.findViewById(R.id.swl_refreshList);
            errorFound = view.findViewById(R.id.tv_errorFound);
            adsList = view.findViewById(R.id.rv_listAds);
            linearTapToRetry = view.findViewById(R.id.ll_tapToRetry);
            progressBar = view.findViewById(R.id.pb_loadingProgress);
            // Two columns, one ad per cell.
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
            adsList.setLayoutManager(manager);
            adsList.setHasFixedSize(true);
            adsList.setItemAnimator(new DefaultItemAnimator());
            adsList.setItemViewCacheSize(20);
            adsList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            myAdsModels = new ArrayList<>();
            // The adapter is created here but attached to the grid only in populateAdsList or the
            // error listener, so the grid has no adapter until the first reply arrives.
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

            // Runs before the login check below, so with the refreshList extra set a request is
            // queued even when userID is 0, and a second request follows when it is not.
            getExtraIntents();

            // A userID of 0 counts as signed out: only the login message is shown and no request
            // is sent from here.
            if (MainActivity.userID == 0) {
                Dialogs.showMessage(getActivity(), R.string.textErrorLoginMessage, 0);
            } else {
                new sendRequest().execute();
            }


        }
        return view;
    }

    /**
     * Parses the server reply into myAdsModels. The list is cleared first, so a reply that cannot
     * be parsed leaves nothing behind. A JSONException shows the parse error with the retry row.
     */
    private void getResponse(String response) {
        try {
            myAdsModels.clear();
            JSONObject jsonObject = new JSONObject(response);

            // getInt throws if success is missing or not numeric, which lands in the catch and
            // shows the parse error.
            int success = jsonObject.getInt(Constant.success);
            if (success == 1) {

                // A missing all_ads array also throws. An empty array runs the loop zero times, so
                // populateAdsList gets an empty list and shows textNoAds; the retry row stays
                // hidden because it is set to GONE just below.
                JSONArray jsonArray = jsonObject.getJSONArray(Constant.all_ads);
                errorFound.setVisibility(View.GONE);
                linearTapToRetry.setVisibility(View.GONE);
                for (int i = 0;i < jsonArray.length();i++){
                    JSONObject innerObj = jsonArray.getJSONObject(i);

                    myAdsModel = new MyAdsModel();
                    // Every field below uses getString, so one entry missing any key throws.
                    // Parsing then stops and populateAdsList is never reached.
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
                    // img is the only optional key; an entry without it gets the string "0" as its
                    // image value.
                    if (innerObj.has(Constant.img))
                        myAdsModel.setImg(innerObj.getString(Constant.img));
                    else
                        myAdsModel.setImg("0");
                    Log.d(TAG, "getResponse: ");
                    myAdsModels.add(myAdsModel);

                }

                // Reached only after every entry parsed without an exception.
                populateAdsList();

            } else { // Show the error with the retry option
                // Substring match on the server message: a msg such as "No ads found" picks
                // textNoActiveAds, any other text the generic error. A missing msg key throws and
                // shows the parse error instead.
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
            // Notifies the adapter but leaves the grid hidden from onPreExecute, so only the
            // message and the retry row are visible.
            myAdsAdapter.notifyDataSetChanged();
        }
    }

    private void populateAdsList() {
        if (myAdsModels.size() > 0) {
            adsList.setVisibility(View.VISIBLE);

            linearTapToRetry.setVisibility(View.GONE);
            errorFound.setVisibility(View.GONE);
        } else {
            // The retry row is not shown in this branch; an empty reply shows only the textNoAds
            // message.
            adsList.setVisibility(View.GONE);

            errorFound.setVisibility(View.VISIBLE);
            errorFound.setText(R.string.textNoAds);
        }
        myAdsAdapter.notifyDataSetChanged();
        // Setting the adapter on every reply is what first connects it to the grid; later calls
        // rebind the same adapter and list.
        adsList.setAdapter(myAdsAdapter);
    }

    private void getExtraIntents() {
        // Reads the hosting activity's intent, not fragment arguments; getActivity() is non-null
        // here because the caller sits inside the guard in onCreateView.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            // Defaults to false when the extra is absent.
            boolean refreshList = getActivity().getIntent().getExtras().getBoolean(Constant.refreshList, false);
            if (refreshList) {
                new sendRequest().execute();
            }
        }
    }

    /**
     * One instance per load: an AsyncTask can be executed only once, hence new sendRequest() at
     * every call site.
     */
    private class sendRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The null check on progressBar guards refreshLayout and adsList too, since
            // onCreateView assigns all three together.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(true);
                adsList.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Only builds and queues the request and returns at once; the listeners below run
            // later when Volley delivers the reply, after this task has finished.
            SimpleMultiPartRequest multiPartRequest = new SimpleMultiPartRequest(Request.Method.POST,
                    Urls.mainUrl, new Response.Listener<String>() {
                public void onResponse(String response) {
                    Log.d(TAG,"onResponse: " + response);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                    // Spinners are stopped before parsing, so they stop even when parsing fails.
                    getResponse(response);
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                    }
                    int errorMessage;
                    // Order matters: Volley's NoConnectionError extends NetworkError, so it is
                    // tested first to get noInternetConnection rather than networkError. Any other
                    // VolleyError also falls back to noInternetConnection.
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
                    // Clearing and rebinding drops any ads from an earlier successful load from
                    // the adapter.
                    myAdsModels.clear();
                    myAdsAdapter.notifyDataSetChanged();
                    adsList.setAdapter(myAdsAdapter);

                    // The same message appears both in the inline text and in a dialog.
                    Dialogs.showMessage(getActivity(), errorMessage, 0);
                }
            });
            // Caching is off so each refresh asks the server again instead of reusing an earlier
            // reply.
            multiPartRequest.setShouldCache(false);
            multiPartRequest.addStringParam(Constant.action, Urls.userallads);
            // userID is sent as a decimal string, for example 42 becomes "42".
            multiPartRequest.addStringParam(Constant.user_id, MainActivity.userID + "");
            SingletonRequestQueue.getInstance(getActivity()).addToRequestQueue(multiPartRequest);
            return null;
        }
    }

}
