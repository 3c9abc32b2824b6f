/*
 * Shows one classified ad, fetched from the server by the ad id passed in the launching intent.
 * onCreate binds the views and calls getExtraIntent, which starts GetAdvertiseDetails. That task
 * switches the page to its loading state and queues a Volley POST, whose listener hands the raw
 * reply to getResponse. getResponse fills the activity's fields and the two image lists, then
 * populateList binds them to views, wires the click handlers and builds the UserControl used for
 * favouriting. onLoad, successRequest and errorHappened switch the same four views between
 * loading, content and error states, and the map, call, chat, report and seller-ads actions read
 * the fields set by the last successful parse.
 */
package com.renrera.app.activities.data;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.renrera.app.R;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.adapters.AdvertiseImagesAdapter;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.data.user_data.UserControl;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.helpers.Helpers;
import com.renrera.app.slider.Image;
import com.renrera.app.slider.SlideshowDialogFragment;
import com.renrera.app.volley.SingletonRequestQueue;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ss.com.bannerslider.banners.Banner;
import ss.com.bannerslider.banners.RemoteBanner;
import ss.com.bannerslider.events.OnBannerClickListener;
import ss.com.bannerslider.views.BannerSlider;

/**
 * Implements OnMapReadyCallback so that populateList can pass this activity to getMapAsync when
 * the ad has coordinates.
 */
public class AdvertiseDetailsActivity extends AppCompatActivity implements OnMapReadyCallback {
    Toolbar toolbar;
    RecyclerView listAdvertiseImages;
    AdvertiseImagesAdapter advertiseImagesAdapter;
    /**
     * Action rows and state panels. linearAdvertiseDetails holds the whole content page; it is
     * hidden in onCreate and only successRequest shows it again.
     */
    LinearLayout linearCallSeller, linearChatWithSeller, linearError,
            linearTapToRetry, linearAdvertiseDetails, linearReportAd,
            linearLocationOnMap, linearGetAllUserAds;
    TextView errorFound, textAdvertiseTitle, textAdvertiseDescription, textToolbarTitle,
            textAdvertiseTime, textAdvertisePrice, textSellerName, textSellerPhone, textNumberViews;
    ProgressBar loadingPage;
    /**
     * Text fields copied as received from ad_data by getResponse. populateList treats an empty
     * string as missing and shows the textUnknown resource instead.
     */
    String title, price, description, createdOn, modifyOn, sellerName, sellerPhone;
    BannerSlider sliderImages;
    /**
     * Parallel image lists rebuilt together in getResponse. bannersImages feeds the slider, and
     * advertiseImages feeds the horizontal list, the slideshow dialog and the report screen.
     */
    ArrayList<Banner> bannersImages;
    ArrayList<Image> advertiseImages;

    /**
     * advertiseID comes from the intent and stays 0 if the extra is absent. userID is the ad's
     * user_id from the reply, separate from the static MainActivity.userID used for the current
     * user.
     */
    int advertiseID = 0, sellerID, userID = 0, categoryID, adType, notifyMe, markFeatured, views,
            status;

    /**
     * Ad coordinates. The pair 0.0, 0.0 is treated as no location and hides the map.
     */
    double lat, lng;

    /**
     * Favourite state from the reply. Afterwards it is flipped only by a UserControl success with
     * state 1.
     */
    boolean isFav;

    RelativeLayout relativeLayoutLocation;
    ProgressBar loadingMap;
    SupportMapFragment mapFragment;
    GoogleMap googleMap;

    /**
     * Created anew in each populateList call. The favourite click handler reads this field at
     * click time, and both are set in the same synchronous method, so it is assigned before any
     * tap is handled.
     */
    UserControl userControl;

    ImageView makeAdvertiseFavourite, advertiseTrusted, sendAdvertise, shareAdvertise;

    String TAG = "AdvertiseDetailsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Plays the slide_in and slide_out transition for entering this screen.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        Helpers.mainDirections(this);

        setContentView(R.layout.activity_advertise_details);

        /**********************************INITIALIZE ACTIVITY DESIGN STARTED****************************************************************/
        //start a google ad banner
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // The ad banner loads independently of the ad details request, so it still runs when the
        // details fail.
        AdView mAdView = findViewById(R.id.publisherAdView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);

        toolbar = findViewById(R.id.toolbarAdvertiseDetails);
        listAdvertiseImages = findViewById(R.id.rv_listAdvertiseImages);
        sliderImages = findViewById(R.id.banner_advertiseImages);

        //get map id
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        //get linear id
        linearAdvertiseDetails = findViewById(R.id.ll_advertisePageContainer);
        linearError = findViewById(R.id.ll_linearError);
        linearTapToRetry = findViewById(R.id.ll_tapToRetry);
        linearLocationOnMap = findViewById(R.id.ll_linearLocationOnMap);
        relativeLayoutLocation = findViewById(R.id.rv_mapLocation);
        linearChatWithSeller = findViewById(R.id.ll_chatWithSeller);
        linearCallSeller = findViewById(R.id.ll_callSeller);
        linearReportAd = findViewById(R.id.ll_reportAd);
        linearGetAllUserAds = findViewById(R.id.ll_getAllUserAds);

        //get text layout id
        errorFound = findViewById(R.id.tv_errorFound);
        textAdvertiseTitle = findViewById(R.id.tv_advertiseTitle);
        textAdvertiseDescription = findViewById(R.id.tv_advertiseDescription);
        textAdvertiseTime = findViewById(R.id.tv_advertiseTime);
        textAdvertisePrice = findViewById(R.id.tv_advertisePrice);
        textSellerName = findViewById(R.id.tv_sellerName);
        textSellerPhone = findViewById(R.id.tv_sellerPhone);
        textNumberViews = findViewById(R.id.tv_numberViews);

        //get toolbar textLayout id
        textToolbarTitle = findViewById(R.id.tv_advertiseDetailsTitle);

        //get progress layout id
        loadingPage = findViewById(R.id.pb_loadingProgress);
        loadingMap = findViewById(R.id.pb_loadingMap);

        //get image layout id
        makeAdvertiseFavourite = findViewById(R.id.iv_makeAdvertiseFavourite);
        sendAdvertise = findViewById(R.id.iv_sendAdvertise);
        shareAdvertise = findViewById(R.id.iv_shareAdvertise);
        advertiseTrusted = findViewById(R.id.iv_advertiseTrusted);



        //start initialize over here......
        linearAdvertiseDetails.setVisibility(View.GONE);

        // The toolbar's own title stays empty; populateList puts the ad title into
        // textToolbarTitle instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Shows the up arrow, which onOptionsItemSelected handles by finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        /**********************************INITIALIZE ACTIVITY DESIGN FINISHED****************************************************************/

        getExtraIntent();

        // The request started by getExtraIntent above is only queued at this point. Volley
        // delivers its reply on the main thread after onCreate returns, so the lists and adapter
        // created below exist before getResponse clears and fills them. Span count 1 with
        // HORIZONTAL orientation gives a single scrolling row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.HORIZONTAL, false);
        listAdvertiseImages.setLayoutManager(gridLayoutManager);

        listAdvertiseImages.setHasFixedSize(true);
        listAdvertiseImages.setItemAnimator(new DefaultItemAnimator());
        // Keeps up to 20 off-screen item views cached instead of rebinding them while scrolling.
        listAdvertiseImages.setItemViewCacheSize(20);
        listAdvertiseImages.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        bannersImages = new ArrayList<>();
        advertiseImages = new ArrayList<>();

        // The adapter gets this list instance, which getResponse later clears and refills in
        // place. The field is never reassigned.
        advertiseImagesAdapter = new AdvertiseImagesAdapter(this, advertiseImages);
        listAdvertiseImages.setAdapter(advertiseImagesAdapter);

        // Retry starts a fresh GetAdvertiseDetails with the same advertiseID. A success re-runs
        // populateList, which rebinds every handler and replaces userControl.
        linearTapToRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetAdvertiseDetails().execute();
            }
        });

    }

    /*************************************************************THIS METHODS WILL RUN GET REQUEST*********************************/

    private void getExtraIntent() {
        /**********GET AD ID***************/
        if (getIntent().getExtras() != null) {
            // The request is sent only when the intent carries extras. A bundle without the ad_id
            // key still sends a request with id 0.
            advertiseID = getIntent().getExtras().getInt(Constant.ad_id, 0);

            Log.d(TAG, "getExtraIntent:advertiseID: " + advertiseID);

            new GetAdvertiseDetails().execute();
        } else {
            Log.d(TAG, "getExtraIntent:advertiseID: null ");
        }

        // A static MainActivity.userID of 0 is treated as signed out, so the report row is shown
        // only to signed-in users.
        if(MainActivity.userID == 0){
            linearReportAd.setVisibility(View.GONE);
        }else {
            linearReportAd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from the Volley success listener with the raw reply. Only a top-level success of
     * exactly 1 is accepted. Any missing or mistyped key throws JSONException, which stops parsing
     * at that key, skips populateList and shows the generic error message, so the views keep
     * whatever an earlier load bound.
     */
    private void getResponse(String value) {

        try {

            // Panels switch to the content view before parsing. A success value other than 1, or a
            // JSONException, then switches them to the error panel.
            successRequest();

            JSONObject jsonObject = new JSONObject(value);
            if (jsonObject.getInt(Constant.success) == 1) {

                JSONObject adData = jsonObject.getJSONObject(Constant.ad_data);
                sellerID = adData.getInt(Constant.seller_id);
                // Stored in the userID field, which populateList uses to offer the seller's other
                // ads. It does not overwrite MainActivity.userID.
                userID = adData.getInt(Constant.user_id);
                categoryID = adData.getInt(Constant.category_id);
                adType = adData.getInt(Constant.ad_type);
                notifyMe = adData.getInt(Constant.notify_me);
                markFeatured = adData.getInt(Constant.mark_featured);
                views = adData.getInt(Constant.views);
                status = adData.getInt(Constant.status);

                title = adData.getString(Constant.ad_title);
                price = adData.getString(Constant.price);
                description = adData.getString(Constant.description);
                createdOn = adData.getString(Constant.created_on);
                modifyOn = adData.getString(Constant.modify_on);
                sellerName = adData.getString(Constant.seller_name);
                // org.json's getString returns the text "null" for a JSON null, so these strings
                // can hold that word rather than being empty.
                sellerPhone = adData.getString(Constant.seller_phone);

                Log.d(TAG, "onClick: " + sellerPhone);

                lat = adData.getDouble(Constant.lat);
                lng = adData.getDouble(Constant.lng);

                isFav = adData.getBoolean(Constant.is_fav);

                // Both lists are cleared before refilling, so a retry does not append images to
                // those of an earlier reply.
                bannersImages.clear();
                advertiseImages.clear();

                // ad_images is read from the top-level object, not from ad_data. Each entry is a
                // URL-encoded relative path that is decoded below.
                JSONArray jsonArray = jsonObject.getJSONArray(Constant.ad_images);
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String path = jsonArray.getString(i);
                        try {
                            // Convert the encoded String into original
                            String decodedPath = URLDecoder.decode(path, "UTF-8");

                            // Banners get the full URL, while advertiseImages keep the decoded
                            // relative path. Both lists are appended in the same loop, so a banner
                            // position indexes the same Image.
                            bannersImages.add(new RemoteBanner(Urls.imageAds + decodedPath));

                            // Inserting at index i acts as an append here, because the list was
                            // just cleared and one image is added per iteration. For example,
                            // three paths land at indexes 0, 1 and 2.
                            advertiseImages.add(i, new Image(decodedPath));

                            Log.d(TAG, "getResponse: decodedPath " + Urls.imageAds + decodedPath);

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Binding runs only after every scalar field and every image has parsed.
                populateList();

            } else {
                errorHappened(getString(R.string.textErrorMessage));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            errorHappened(getString(R.string.textErrorMessage));
        }

    }

    private void populateList() {

        // Concatenating with an empty string turns the int count into text; for example, views 42
        // shows "42".
        textNumberViews.setText(views + "");

        //check if contains phone
        if (sellerPhone.isEmpty()) {
            // With no phone, the call row is hidden and no click handlers are set. Otherwise the
            // number text and the call row both start the same permission flow.
            linearCallSeller.setVisibility(View.GONE);
            textSellerPhone.setText(getString(R.string.textUnknown));
        } else {
            linearCallSeller.setVisibility(View.VISIBLE);
            textSellerPhone.setText(sellerPhone);
            textSellerPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPhonePermission();
                }
            });
            linearCallSeller.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPhonePermission();
                }
            });
        }

        //check if contains seller name
        if (sellerName.isEmpty()) {
            textSellerName.setText(getString(R.string.textUnknown));
        } else {
            textSellerName.setText(sellerName);
        }

        //check if contains description
        if (description.isEmpty()) {
            textAdvertiseDescription.setText(getString(R.string.textUnknown));
        } else {
            textAdvertiseDescription.setText(description);
        }

        //check if contains title
        if (title.isEmpty()) {
            textToolbarTitle.setText(getString(R.string.textUnknown));
            textAdvertiseTitle.setText(getString(R.string.textUnknown));
        } else {
            textAdvertiseTitle.setText(title);
            textToolbarTitle.setText(title);
        }

        //check if contains price
        if (price.isEmpty()) {
            textAdvertisePrice.setText(getString(R.string.textUnknown));
        } else {
            // For example, price "150" shows as 150 followed by a space and the textSR string.
            textAdvertisePrice.setText(price + " " + getString(R.string.textSR));
        }

        //check modification time
        if (modifyOn.isEmpty()) {
            textAdvertiseTime.setText(getString(R.string.textUnknown));
        } else {
            // modifyOn is shown exactly as received, with no date formatting.
            textAdvertiseTime.setText(modifyOn);
        }

        //check if the ad contains type trusted
        if (adType == 2) {
            // Only adType 2 shows the trusted badge; every other value hides it.
            advertiseTrusted.setVisibility(View.VISIBLE);
        } else {
            advertiseTrusted.setVisibility(View.GONE);
        }

        //check if the ad contains specific location or not
        if (lat == 0.0 && lng == 0.0) {
            // The location is treated as missing only when both coordinates are exactly 0.0. For
            // example, lat 0.0 with lng 0.0 hides the map, while lat 0.0 with lng 45.1 shows it,
            // and getMapAsync then leads to onMapReady placing the marker.
            linearLocationOnMap.setVisibility(View.GONE);
            relativeLayoutLocation.setVisibility(View.GONE);
        } else {
            mapFragment.getMapAsync(this);
            linearLocationOnMap.setVisibility(View.VISIBLE);
            relativeLayoutLocation.setVisibility(View.VISIBLE);

            linearLocationOnMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads lat, lng and title when tapped, so it uses the values from the latest
                    // parse.
                    Helpers.showLocationOnMaps(AdvertiseDetailsActivity.this, lat, lng, title);
                }
            });
        }

        //check if user sign in or not
        if (MainActivity.userID == 0) {
            // Favouriting needs a signed-in user, so the star is hidden for userID 0, although its
            // tint is still set below.
            makeAdvertiseFavourite.setVisibility(View.GONE);
        } else {
            makeAdvertiseFavourite.setVisibility(View.VISIBLE);
        }

        //if added to favorite or not
        if (isFav) {
            makeAdvertiseFavourite.setColorFilter(ContextCompat.getColor(AdvertiseDetailsActivity.this, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
        } else {
            makeAdvertiseFavourite.setColorFilter(ContextCompat.getColor(AdvertiseDetailsActivity.this, R.color.colorLightGrey), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        //get all user ads
        if(userID == 0){
            // A user_id of 0 in the reply hides the row that opens the seller's other ads.
            linearGetAllUserAds.setVisibility(View.GONE);
        }else {
            linearGetAllUserAds.setVisibility(View.VISIBLE);
            linearGetAllUserAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AdvertiseDetailsActivity.this, SpecificUserAdsActivity.class);
                    intent.putExtra(Constant.user_id, userID);
                    // Because getString yields "null" for a JSON null, that text and "0" are
                    // treated like an empty name and replaced with textUnknown.
                    if (sellerName.isEmpty() || sellerName.equals("null") || sellerName.equals("0")) {
                        intent.putExtra(Constant.seller_name, getString(R.string.textUnknown));
                    } else {
                        intent.putExtra(Constant.seller_name, sellerName);
                    }
                    startActivity(intent);
                }
            });
        }

        //send advertise invisible
        sendAdvertise.setVisibility(View.GONE);
        shareAdvertise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is Urls.adPage with advertiseID appended, a newline, then
                // Urls.appLink. For example, id 57 gives adPage followed by "57", then the app
                // link on the next line.
                Helpers.shareText(AdvertiseDetailsActivity.this, Urls.adPage + advertiseID + "\n" + Urls.appLink, title);
            }
        });

        //make advertise favourite
        makeAdvertiseFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The requested action is the opposite of the current state: a favourited ad sends
                // unmark, and any other ad sends mark. isFav itself changes only in onSuccess.
                String favType = isFav ? Constant.unmark : Constant.mark;
                userControl.markFavourite(advertiseID, favType);
            }
        });

        // Each populateList call builds a new UserControl bound to this activity, replacing the
        // previous one.
        userControl = new UserControl(this) {

            // Tints the star to the state the request aims for before the outcome is known.
            // onSuccess with state 1 confirms that tint, and the failure paths restore the tint
            // matching the unchanged isFav.
            @Override
            public void onPreExecute() {
                //when clicked then check if the product added to favourite or not
                if (isFav) {
                    makeAdvertiseFavourite.setColorFilter(ContextCompat.getColor(AdvertiseDetailsActivity.this, R.color.colorLightGrey), android.graphics.PorterDuff.Mode.SRC_IN);
                } else {
                    makeAdvertiseFavourite.setColorFilter(ContextCompat.getColor(AdvertiseDetailsActivity.this, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
                }
            }

            @Override
            public void onSuccess(int state) {
                // Only state 1 counts as success. For example, with isFav false, a mark request
                // answered with 1 sets isFav true, shows the added toast and keeps the accent
                // tint. Any other state leaves isFav alone and reverts the tint.
                if (state == 1) {
                    //if added to favourite
                    if (isFav) {
                        isFav = false;
                        Toast.makeText(AdvertiseDetailsActivity.this, getString(R.string.textSuccessRemovedfromFavourite), Toast.LENGTH_SHORT).show();
                        makeAdvertiseFavourite.setColorFilter(ContextCompat.getColor(AdvertiseDetailsActivity.this, R.color.colorLightGrey), android.graphics.PorterDuff.Mode.SRC_IN);
                    } else {
                        isFav = true;
                        Toast.makeText(AdvertiseDetailsActivity.this, getString(R.string.textSuccessAddToFavourite), Toast.LENGTH_SHORT).show();
                        makeAdvertiseFavourite.setColorFilter(ContextCompat.getColor(AdvertiseDetailsActivity.this, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
                    }
                } else {
                    Toast.makeText(AdvertiseDetailsActivity.this, getString(R.string.textErrorMessage), Toast.LENGTH_SHORT).show();
                    if (isFav) {
                        makeAdvertiseFavourite.setColorFilter(ContextCompat.getColor(AdvertiseDetailsActivity.this, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
                    } else {
                        makeAdvertiseFavourite.setColorFilter(ContextCompat.getColor(AdvertiseDetailsActivity.this, R.color.colorLightGrey), android.graphics.PorterDuff.Mode.SRC_IN);
                    }
                }
            }

            @Override
            public void onError(int state) {
                // Same revert as a non-1 state: isFav is untouched, so the star returns to its
                // colour from before the tap.
                Toast.makeText(AdvertiseDetailsActivity.this, getString(R.string.textErrorMessage), Toast.LENGTH_SHORT).show();
                if (isFav) {
                    makeAdvertiseFavourite.setColorFilter(ContextCompat.getColor(AdvertiseDetailsActivity.this, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_IN);
                } else {
                    makeAdvertiseFavourite.setColorFilter(ContextCompat.getColor(AdvertiseDetailsActivity.this, R.color.colorLightGrey), android.graphics.PorterDuff.Mode.SRC_IN);
                }
            }
        };

        Log.d(TAG, "getResponse: Array Images: " + bannersImages.size());

        //upload banners to view
        sliderImages.setBanners(bannersImages);
        // The slider already received the same list instance that getResponse built.
        sliderImages.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void onClick(int position) {
                // The dialog receives advertiseImages and the tapped position through its
                // arguments bundle, under the keys "images" and "position".
                Bundle bundle = new Bundle();

                bundle.putSerializable("images", advertiseImages);
                bundle.putInt("position", position);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                SlideshowDialogFragment newFragment = SlideshowDialogFragment.newInstance();
                newFragment.setArguments(bundle);
                newFragment.show(ft, "slideshow");
            }
        });

        linearChatWithSeller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the chat with the ad's sellerID as receiver and the current
                // MainActivity.userID as sender, plus the ad id and title. sellerName goes under
                // the sender_name key.
                Intent intent = new Intent(getApplicationContext(), SpecificChatActivity.class);
                intent.putExtra(Constant.receiver_id, sellerID);
                intent.putExtra(Constant.sender_id, MainActivity.userID);
                intent.putExtra(Constant.ad_id, advertiseID);
                intent.putExtra(Constant.ad_title, title);
                intent.putExtra(Constant.sender_name, sellerName);
                startActivity(intent);
            }
        });

        linearReportAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The report screen gets the ad id and title. Its row is visible only when
                // getExtraIntent found a signed-in user.
                Intent intent = new Intent(AdvertiseDetailsActivity.this, ReportAdActivity.class);
                intent.putExtra(Constant.ad_id, advertiseID);
                intent.putExtra(Constant.ad_title, title);

                if(advertiseImages.size()>0){
                    // advertiseImages hold relative paths, so the first image gets the same
                    // Urls.imageAds prefix as the banners. With no images the extra is simply left
                    // out.
                    intent.putExtra(Constant.img, Urls.imageAds + advertiseImages.get(0).getImage());
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Uses AsyncTask only to sequence the loading state and the enqueue. onPreExecute runs on the
     * calling thread inside execute(), and doInBackground just queues the Volley request and
     * returns at once. The reply arrives later through the listeners below, not through
     * onPostExecute.
     */
    private class GetAdvertiseDetails extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner and hides the content and error views before the request is
            // queued.
            onLoad();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SimpleMultiPartRequest simpleMultiPartRequest = new SimpleMultiPartRequest(Request.Method.POST,
                    Urls.mainUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: advertiseData " + response);
                    // Volley delivers listener callbacks on the main thread, so getResponse can
                    // touch views directly.
                    getResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Error types are matched in order, and the first matching type sets the
                    // message. An error of any other type keeps the no-connection default.
                    int resource = R.string.noInternetConnection;
                    if (error instanceof TimeoutError) {
                        resource = R.string.timeOutConnection;
                    } else if (error instanceof AuthFailureError) {
                        resource = R.string.authFailureError;
                    } else if (error instanceof ServerError) {
                        resource = R.string.serverError;
                    } else if (error instanceof NoConnectionError) {
                        resource = R.string.noInternetConnection;
                    } else if (error instanceof NetworkError) {
                        resource = R.string.networkError;
                    } else if (error instanceof ParseError) {
                        resource = R.string.parseError;
                    }

                    errorHappened(getString(resource));
                }
            });

            // Caching is off, so each load, including a retry, goes to the server.
            simpleMultiPartRequest.setShouldCache(false);
            // Form fields are the action name, the ad id and the current user's id, all sent as
            // strings; a signed-out user sends "0".
            simpleMultiPartRequest.addStringParam(Constant.action, Urls.ad_info);
            simpleMultiPartRequest.addStringParam(Constant.ad_id, advertiseID + "");
            simpleMultiPartRequest.addStringParam(Constant.user_id, MainActivity.userID + "");
            // The shared queue from SingletonRequestQueue runs the request. This task returns null
            // right after queuing it.
            SingletonRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(simpleMultiPartRequest);
            return null;
        }
    }

    /*************************************************************THIS METHODS RELATED TO MAP*********************************/
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards the low-memory signal to the map fragment.
        mapFragment.onLowMemory();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Keeps the map in a field, while the callback below uses the final parameter directly.
        this.googleMap = googleMap;
        // Waits for the map to finish loading before adding the marker. It reads lat and lng at
        // that moment, not when getMapAsync was called.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(lat, lng));
                // Clears earlier markers first, so a reload that calls getMapAsync again still
                // leaves a single marker.
                googleMap.clear();
                googleMap.addMarker(markerOptions);
                // Centres on the ad's coordinates at zoom level 14.
                CameraUpdate cameraUpdate = CameraUpdateFactory.
                        newLatLngZoom(new LatLng(lat, lng), 14);
                googleMap.animateCamera(cameraUpdate);
            }
        });
    }


    /**
     * Loading state: only the spinner is visible.
     */
    private void onLoad() {
        loadingPage.setVisibility(View.VISIBLE);
        linearAdvertiseDetails.setVisibility(View.GONE);
        linearTapToRetry.setVisibility(View.GONE);
        errorFound.setVisibility(View.GONE);
    }

    /**
     * Error state: the message and the retry row are visible. Tapping retry is the only path in
     * this activity that starts loading again after an error.
     */
    private void errorHappened(String message) {
        loadingPage.setVisibility(View.GONE);
        linearAdvertiseDetails.setVisibility(View.GONE);
        linearTapToRetry.setVisibility(View.VISIBLE);
        errorFound.setVisibility(View.VISIBLE);

        errorFound.setText(message);
    }

    /**
     * Content state: the inverse of errorHappened for all four views.
     */
    private void successRequest() {
        loadingPage.setVisibility(View.GONE);
        linearAdvertiseDetails.setVisibility(View.VISIBLE);
        linearTapToRetry.setVisibility(View.GONE);
        errorFound.setVisibility(View.GONE);
    }

    /**
     * Asks for CALL_PHONE through Dexter and, once it is granted, dials sellerPhone directly with
     * ACTION_CALL. A denial that is not permanent does nothing, and a permanent denial shows the
     * phonePermissionExplain message.
     */
    private void requestPhonePermission() {
        Dexter.withActivity(this).withPermissions(Manifest.permission.CALL_PHONE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + sellerPhone));
                            // Re-checks the grant with the platform right before dialing. If the
                            // permission is missing, no call starts.
                            if (ActivityCompat.checkSelfPermission(AdvertiseDetailsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            startActivity(intent);
                        } else if (report.isAnyPermissionPermanentlyDenied()) {
                            Dialogs.showMessage(AdvertiseDetailsActivity.this, R.string.phonePermissionExplain, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues straight to the system prompt without showing a custom
                        // rationale.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen, and super still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
