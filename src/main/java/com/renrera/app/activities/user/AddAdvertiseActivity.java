/*
 * Creates a new advertisement or edits an existing one, then uploads it as a multipart form.
 * onCreate binds the views and calls getExtraIntents. That fills the category spinner from the
 * shared MainActivity.sectionsData and, when a non-zero ad id is passed, fetches the ad through
 * Volley (GetAdvertiseDetails, then getResponse, then populateList) to prefill the form. The
 * location comes back from MapsActivity and the photos from MultiImageSelector, both through
 * onActivityResult; an optional premium package is chosen in a dialog. The submit button runs
 * checkInputs, which validates the form in a fixed order and starts AddNewAdvertise, and that task
 * posts the form through Retrofit to either the add or the update endpoint. All steps share state
 * through instance fields: coordinates, category ids, ad type, chosen package, the image list and
 * the new-images flag.
 */
package com.renrera.app.activities.user;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NetworkError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.ParseError;
import com.android.volley.error.ServerError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.renrera.app.R;
import com.renrera.app.activities.data.MapsActivity;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.adapters.AdvertiseNewImagesAdapter;
import com.renrera.app.adapters.CategorySpinnerAdapter;
import com.renrera.app.adapters.PremiumPackagesAdapter;
import com.renrera.app.adapters.SubCategorySpinnerAdapter;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.data.PremiumPackagesData;
import com.renrera.app.data.SectionsData;
import com.renrera.app.gallery.MultiImageSelector;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.helpers.Helpers;
import com.renrera.app.helpers.RecyclerTouchListener;
import com.renrera.app.models.NewAdvertiseModel;
import com.renrera.app.retrofit.ApiService;
import com.renrera.app.retrofit.RetrofitClient;
import com.renrera.app.volley.SingletonRequestQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAdvertiseActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * List inside the premium packages dialog; it is looked up again each time showSpecialPackages
     * builds a new dialog.
     */
    RecyclerView recyclerViewPackages;
    /**
     * Adapter for the horizontal image strip; it is rebuilt whenever mSelectedImagesList is
     * replaced or refilled.
     */
    AdvertiseNewImagesAdapter advertiseNewImagesAdapter;
    RecyclerView imageList;
    EditText addAdvertiseTitle, addAdvertiseAddress, addAdvertiseDescription, addAdvertisePrice;
    LinearLayout linearCategory, linearSection, linearSpecialPackages;
    /**
     * Request code for MapsActivity, matched in onActivityResult to read the picked coordinates.
     */
    final int GO_TO_MAP_CONSTANT = 101;
    /**
     * Maximum number of images the picker allows in one selection.
     */
    final int MAX_IMAGE_SELECTION_LIMIT = 4;
    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    final int REQUEST_IMAGE = 301;
    /**
     * In edit mode this holds full server image URLs built in getResponse; after a gallery pick it
     * holds local file paths. It is uploaded as files only when newImagesPicked is 1.
     */
    ArrayList<String> mSelectedImagesList = new ArrayList<>();
    /**
     * Passed to the picker as its preselected set; cleared after every non-empty pick.
     */
    ArrayList<String> mSelectedNewImage = new ArrayList<>();
    /**
     * Static, so the chosen package id is shared by every instance and outlives this screen; it is
     * set only by the OK button of the packages dialog.
     */
    public static int chosenPackageID;
    String TAG = "";
    MultiImageSelector mMultiImageSelector;
    ImageView addAdvertiseImages, reloadCategories, getAddressFromLocation, removeSpecialPackage;
    CategorySpinnerAdapter categorySpinnerAdapter;
    SubCategorySpinnerAdapter subCategorySpinnerAdapter;
    String categoryName = "", subCategoryName = "";
    Spinner spinnerCategory, spinnerSection;
    RadioGroup groupAdvertiseType;
    RadioButton productUsed, productNew;
    FancyButton buttonAddAdvertise;
    /**
     * type comes from the intent extra and decides where back and up navigation go; address, price
     * and description are filled from the server or from the form at submit time.
     */
    String type = "", address = "", price = "", description = "";

    Toolbar toolbar;
    ProgressDialog progressDialog, packagesProgressDialog;
    /**
     * A latitude of 0 is read as "no location chosen": populateList skips reverse geocoding and
     * checkInputs rejects the form.
     */
    double latitude, longitude;
    /**
     * An empty selectedPackage means no premium package; checkInputs turns it into premiumOption 0
     * or 1.
     */
    String title, selectedPackage = "";
    TextView textSelectedPackage;
    /**
     * adType is -1 until set, 1 for new and 2 for used. packagePosition holds the last row tapped
     * in the packages dialog, -1 when none.
     */
    int adType = -1, packagePosition = -1;
    /**
     * categoryID must be non-zero to pass validation, while subCategoryID is what the upload sends
     * as the category. adID 0 means create mode; any other value means edit mode.
     */
    int categoryID, subCategoryID, adID = 0;
    /**
     * sellerID comes from the server in edit mode and is sent only with an update.
     */
    int premiumOption = 0, sellerID = 0;
    /**
     * Set to 1 only when the gallery returns at least one image; only then are image files
     * attached to the upload.
     */
    int newImagesPicked = 0;
    /**
     * Lines of the geocoded address, filled in checkInputs; element 0 is sent as the city, so the
     * upload depends on checkInputs having run.
     */
    String[] cityAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Custom enter animation for this screen, applied right after super.onCreate.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        Helpers.mainDirections(this);
        setContentView(R.layout.activity_add_advertise);
        //----------- Google Ads --------//
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Initializes the mobile ads SDK and loads a banner into the ad view on every creation of
        // this screen.
        AdView mAdView = findViewById(R.id.publisherAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        toolbar = findViewById(R.id.toolbarAddAdvertise);
        buttonAddAdvertise = findViewById(R.id.btn_addNewAdvertise);
        addAdvertiseImages = findViewById(R.id.iv_addAdvertiseImages);
        reloadCategories = findViewById(R.id.iv_reloadCategories);
        removeSpecialPackage = findViewById(R.id.iv_removePackage);
        getAddressFromLocation = findViewById(R.id.iv_getLocationFromMap);
        spinnerCategory = findViewById(R.id.spinnerCategories);
        spinnerSection = findViewById(R.id.spinnerSubCategories);
        imageList = findViewById(R.id.rv_addedAdvertiseImage);
        groupAdvertiseType = findViewById(R.id.radioGrp);
        productUsed = findViewById(R.id.rb_productUsed);
        productNew = findViewById(R.id.rb_productNew);
        textSelectedPackage = findViewById(R.id.tv_selectedSpecialPackage);
        linearSpecialPackages = findViewById(R.id.ll_linearSpecialPackage);
        linearSection = findViewById(R.id.ll_linearSection);
        linearCategory = findViewById(R.id.ll_linearCategory);
        addAdvertiseTitle = findViewById(R.id.et_addAdvertiseTitle);
        addAdvertiseAddress = findViewById(R.id.et_addAdvertiseLocation);
        addAdvertiseDescription = findViewById(R.id.et_addAdvertiseDescription);
        addAdvertisePrice = findViewById(R.id.et_addAdvertisePrice);

        // Empty title with an up arrow; the arrow press is handled in onOptionsItemSelected.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // One blocking progress dialog is reused by the details fetch, the category reload and the
        // upload, and each flow changes its message before showing it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.pleaseWaitLong));

        // A one-row horizontal grid lays out the image thumbnails side by side.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.HORIZONTAL, false);
        imageList.setLayoutManager(mGridLayoutManager);
        imageList.setHasFixedSize(true);
        imageList.setItemAnimator(new DefaultItemAnimator());
        imageList.setItemViewCacheSize(20);
        imageList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Must run after all views are found, because it sets the button label and may start the
        // details fetch and the category spinner.
        getExtraIntents();
        // The adapter is bound to the list created here; getResponse later clears and refills this
        // same list, and populateList rebinds it.
        mSelectedImagesList = new ArrayList<>();
        advertiseNewImagesAdapter = new AdvertiseNewImagesAdapter(AddAdvertiseActivity.this, mSelectedImagesList);
        imageList.setAdapter(advertiseNewImagesAdapter);
        // The picker is only configured when it is launched, in requestCameraPermission.
        mMultiImageSelector = MultiImageSelector.create();

        //----------------- Initialize OnTouch Listener --------------//
        addAdvertiseAddress.setOnTouchListener(this);
        addAdvertiseDescription.setOnTouchListener(this);

        groupAdvertiseType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked button other than "used" counts as new, so adType ends up as 2 or 1.
                if (checkedId == R.id.rb_productUsed)
                    adType = 2;
                else
                    adType = 1;
            }
        });
        // Every click source here is routed through the onClick switch by view id.
        getAddressFromLocation.setOnClickListener(this);
        addAdvertiseImages.setOnClickListener(this);
        buttonAddAdvertise.setOnClickListener(this);
        linearSpecialPackages.setOnClickListener(this);
        removeSpecialPackage.setOnClickListener(this);
    }

    //------------- Get Extra Intents -------//
    private void getExtraIntents() {
        // Any exception while building the category spinner is swallowed; the screen then opens
        // with an empty spinner.
        try {
            initializeCategorySpinner();
        } catch (Exception e) {
        }
        // Without extras the screen is always in create mode with adID 0 and an empty type.
        if (getIntent().getExtras() != null) {
            adID = getIntent().getExtras().getInt(Constant.ad_id, 0);
            type = getIntent().getExtras().getString(Constant.typeIntent, "");

            // A non-zero ad id switches to edit mode: the button shows the update label and the
            // stored ad is fetched to prefill the form.
            if (adID != 0) {
                buttonAddAdvertise.setText(getString(R.string.textUpdateRent));
                new GetAdvertiseDetails().execute();
            } else {
                buttonAddAdvertise.setText(getString(R.string.textAddRent));
            }
        } else {
            buttonAddAdvertise.setText(getString(R.string.textAddRent));
        }
        Log.d(TAG, "getExtraIntents: adID: " + adID);
    }

    //----------------------------------------- Send Request And wait Response From Server ------------------------------------------------////
    private class GetAdvertiseDetails extends AsyncTask<Void, Void, Void> {
        /**
         * Shows the shared progress dialog; it is cancelled in getResponse or in the error
         * listener.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
                progressDialog.setMessage(getString(R.string.pleaseWait));
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The background step only queues a Volley request. The answer comes back through the
            // listeners, so the task itself returns null at once.
            SimpleMultiPartRequest simpleMultiPartRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //I want to track the response.
                    Log.d(TAG, "onResponse: advertiseData " + response);
                    getResponse(response);

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The chain stops at the first matching error type, so the order decides the
                    // message; any unmatched error gets the no-connection text.
                    int messageError = 0;
                    if (error instanceof TimeoutError) {
                        messageError = R.string.timeOutConnection;
                    } else if (error instanceof AuthFailureError) {
                        messageError = R.string.authFailureError;
                    } else if (error instanceof ServerError) {
                        messageError = R.string.serverError;
                    } else if (error instanceof NoConnectionError) {
                        messageError = R.string.noInternetConnection;
                    } else if (error instanceof NetworkError) {
                        messageError = R.string.networkError;
                    } else if (error instanceof ParseError) {
                        messageError = R.string.parseError;
                    } else {
                        messageError = R.string.noInternetConnection;
                    }
                    Toast.makeText(AddAdvertiseActivity.this, "" + getString(messageError), Toast.LENGTH_SHORT).show();
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                }
            });
            // Caching is off so every edit load reads the current stored ad.
            simpleMultiPartRequest.setShouldCache(false);
            // Posts the ad_info action with the ad id and the signed-in user id to the main
            // endpoint.
            simpleMultiPartRequest.addStringParam(Constant.action, Urls.ad_info);
            simpleMultiPartRequest.addStringParam(Constant.ad_id, "" + adID);
            simpleMultiPartRequest.addStringParam(Constant.user_id, "" + MainActivity.userID);
            SingletonRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(simpleMultiPartRequest);
            return null;
        }
    }

    //================================ get response from server and map data
    private void getResponse(String response) {

        // The dialog is cancelled before parsing, so it also closes when the JSON turns out to be
        // malformed.
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            JSONObject jsonObject = new JSONObject(response);
            int successCode = jsonObject.getInt(Constant.success);
            // Only a success code of 1 fills the form; any other code shows a generic error toast.
            if (successCode == 1) {
                JSONObject advertiseData = jsonObject.getJSONObject(Constant.ad_data);
                sellerID = advertiseData.getInt(Constant.seller_id);
                // The server's category id goes into subCategoryID, matching the upload, which
                // sends subCategoryID as the category; categoryID still comes from the spinner.
                subCategoryID = advertiseData.getInt(Constant.category_id);
                adType = advertiseData.getInt(Constant.ad_type);
                title = advertiseData.getString(Constant.ad_title);
                price = advertiseData.getString(Constant.price);
                description = advertiseData.getString(Constant.description);
                latitude = advertiseData.getDouble(Constant.lat);
                longitude = advertiseData.getDouble(Constant.lng);
                Log.d(TAG, "getResponse: " + latitude + " lat");
                // Old entries are cleared first, then each image name gets the server image
                // prefix; for example two names give a list of two full URLs. newImagesPicked
                // stays 0, so these URLs are never uploaded as files.
                mSelectedImagesList.clear();
                JSONArray imagesArray = jsonObject.getJSONArray(Constant.ad_images);
                if (imagesArray != null) {
                    for (int i = 0; i < imagesArray.length(); i++) {
                        String imageName = imagesArray.getString(i);
                        mSelectedImagesList.add(i, Urls.imageAds + imageName);
                    }
                }
                // Runs only when every required field was present, since any missing key throws
                // into the catch below.
                populateList();
            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                Toast.makeText(this, "" + getString(R.string.textErrorMessage), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Parse failures are only printed, and the form stays as it was.
            e.printStackTrace();
        }
    }

    //======================================= initialize Item Controls =========================//
    private void populateList() {

        // A latitude of 0 means no stored location, so the address field is left untouched.
        Log.d(TAG, "populateList: " + latitude);
        if (latitude != 0) {
            address = Helpers.getPhysicalLocation(AddAdvertiseActivity.this, latitude, longitude);
            addAdvertiseAddress.setText(address);
        }
        // An empty stored value shows the "unknown" text, which is real text, so checkInputs later
        // counts the field as filled.
        if (description.isEmpty()) {
            addAdvertiseDescription.setText(getString(R.string.textUnknown));
        } else {
            addAdvertiseDescription.setText(description);
        }

        if (title.isEmpty()) {
            addAdvertiseTitle.setText(getString(R.string.textUnknown));
        } else {
            addAdvertiseTitle.setText(title);
        }

        if (price.isEmpty()) {
            addAdvertisePrice.setText(getString(R.string.textUnknown));
        } else {
            addAdvertisePrice.setText(price);
        }

        // Checking a button fires the radio listener, which resets adType to 2 or 1; for example a
        // stored value of 3 checks "new", and adType becomes 1.
        if (adType == 2) {
            productUsed.setChecked(true);
            productNew.setChecked(false);
        } else {
            productUsed.setChecked(false);
            productNew.setChecked(true);
        }

        // The strip is rebuilt only when the server returned at least one image.
        if (mSelectedImagesList.size() > 0) {
            advertiseNewImagesAdapter = new AdvertiseNewImagesAdapter(this, mSelectedImagesList);
            imageList.setAdapter(advertiseNewImagesAdapter);
        }

    }

    //============================================ Check Inputs ====================================================//

    private void checkInputs() {

        // Field values are read at submit time into the same fields AddNewAdvertise reads.
        price = addAdvertisePrice.getText().toString();
        title = addAdvertiseTitle.getText().toString();
        description = addAdvertiseDescription.getText().toString();
        address = addAdvertiseAddress.getText().toString();
        // Any chosen package title makes premiumOption 1; otherwise it is 0.
        if (selectedPackage.isEmpty()) {
            premiumOption = 0;
        } else {
            premiumOption = 1;
        }
        Log.d(TAG, "checkInputs: " + subCategoryID);

        // Checks run in a fixed order, and only the first failing check is reported: images,
        // category, title, location, then address, price, description and ad type.
        if (mSelectedImagesList.size() == 0) {
            YoYo.with(Techniques.Shake)
                    .duration(200)
                    .playOn(addAdvertiseImages);
            Dialogs.showMessage(this, R.string.textAddAdvertiseImagesEmpty, Toast.LENGTH_SHORT);
        } else if (categoryID == 0) {
            YoYo.with(Techniques.Shake)
                    .duration(200)
                    .playOn(spinnerSection);
            Dialogs.showMessage(this, R.string.textAddAdvertiseSectionEmpty, Toast.LENGTH_SHORT);
        } else if (title.isEmpty()) {
            YoYo.with(Techniques.Shake)
                    .playOn(addAdvertiseTitle);
            addAdvertiseTitle.setError(getString(R.string.textAddAdvertiseAddressEmpty));
            addAdvertiseTitle.requestFocus();
        } else if (latitude == 0) {
            YoYo.with(Techniques.Shake)
                    .playOn(getAddressFromLocation);
            Toast.makeText(AddAdvertiseActivity.this, getString(R.string.textAddAdvertiseLocationEmpty), Toast.LENGTH_SHORT).show();
            getAddressFromLocation.requestFocus();
        } else {
            cityAddress = Helpers.getAddress(this, this.latitude, longitude).split("\n");
            Log.d(TAG, "onSuccess: " + cityAddress[0]);
            Log.d(TAG, "onSuccess: " + cityAddress[1]);
            if (address.isEmpty()) {
                YoYo.with(Techniques.Shake)
                        .playOn(addAdvertiseAddress);
                addAdvertiseAddress.setError(getString(R.string.textAddAdvertiseLocationEmpty));
                addAdvertiseAddress.requestFocus();
            } else if (price.isEmpty()) {
                YoYo.with(Techniques.Shake)
                        .playOn(addAdvertisePrice);
                addAdvertisePrice.setError(getString(R.string.textAddAdvertisePriceEmpty));
                addAdvertisePrice.requestFocus();
            } else if (description.isEmpty()) {
                YoYo.with(Techniques.Shake)
                        .playOn(addAdvertiseDescription);
                addAdvertiseDescription.setError(getString(R.string.textAddAdvertiseDescriptionEmpty));
                addAdvertiseDescription.requestFocus();
            } else if (adType == -1) {
                YoYo.with(Techniques.Shake)
                        .duration(200)
                        .playOn(groupAdvertiseType);
                Dialogs.showMessage(this, R.string.textAddAdvertiseTypeEmpty, Toast.LENGTH_SHORT);
            } else {
                // Both branches start the same upload; when a package is chosen a toast is also
                // shown.
                if (selectedPackage.isEmpty()) {
                    new AddNewAdvertise().execute();
                    Log.d(TAG, "checkInputs: " + categoryID + " " + subCategoryID);
                    Log.d(TAG, "checkInputs: " + title + " " + price);
                    Log.d(TAG, "checkInputs: " + latitude + " " + longitude);
                    Log.d(TAG, "checkInputs: " + description + " " + adType);
                } else {
                    new AddNewAdvertise().execute();
                    Toast.makeText(this, "Go To Add Payment", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    //---------------------------------------- Initialize Category Spinner --------------//
    private void initializeCategorySpinner() {
        Log.d(TAG, "initializeCategorySpinner: " + MainActivity.sectionsData.categoryModels);
        // The category list is shared through MainActivity.sectionsData, so it is bound here only
        // when it is already loaded.
        if (MainActivity.sectionsData.categoryModels.size() > 0) {
            categorySpinnerAdapter = new CategorySpinnerAdapter(getApplicationContext(), MainActivity.sectionsData.categoryModels);
            spinnerCategory.setAdapter(categorySpinnerAdapter);
            spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a category updates categoryID and rebuilds the sub-category spinner
                    // for that position, which resets subCategoryID to that category's selection.
                    categoryName = MainActivity.sectionsData.categoryModels.get(position).getName();
                    categoryID = MainActivity.sectionsData.categoryModels.get(position).getId();
                    initializeSubCategorySpinner(position);
                    Log.d(TAG, "initializeCategorySpinner: categoryID: " + categoryID);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else {
            // With no categories loaded, the reload icon is shown and the shared loader is
            // replaced with one whose callbacks update this screen.
            reloadCategories.setVisibility(View.VISIBLE);
            // On success this method runs again against the reloaded list; if the list is still
            // empty, that run installs another loader and keeps the reload icon visible.
            MainActivity.sectionsData = new SectionsData(AddAdvertiseActivity.this) {
                @Override
                public void requestSuccess(String response) {
                    try {
                        initializeCategorySpinner();
                    } catch (Exception e) {
                    }
                    reloadCategories.setVisibility(View.GONE);
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                }

                @Override
                public void requestError(int errorCode) {
                    reloadCategories.setVisibility(View.VISIBLE);
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                }
            };
            // The load is sent only when the reload icon is tapped, not automatically here.
            reloadCategories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (progressDialog != null) {
                        progressDialog.setMessage(getString(R.string.pleaseWait));
                        progressDialog.show();
                    }
                    // sendRequest is an inner task of SectionsData, so it is created from the
                    // current shared instance.
                    MainActivity.sectionsData.new sendRequest().execute();
                }
            });

        }

    }

    //------------------------------------ init sub category spinner ---------------------------/
    private void initializeSubCategorySpinner(final int pos) {

        // pos is captured so each sub-category selection reads from the category it was built for.
        // For example, with pos 2 and position 0, subCategoryID becomes the id of the third
        // category's first sub-category.
        if (MainActivity.sectionsData.categoryModels.size() > 0) {
            subCategorySpinnerAdapter = new SubCategorySpinnerAdapter(getApplicationContext(), MainActivity.sectionsData.categoryModels.get(pos).getSubCategoryModels());
            spinnerSection.setAdapter(subCategorySpinnerAdapter);
            spinnerSection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    subCategoryName = MainActivity.sectionsData.categoryModels.get(pos).getSubCategoryModels().get(position).getName();
                    subCategoryID = MainActivity.sectionsData.categoryModels.get(pos).getSubCategoryModels().get(position).getId();
                    Log.d(TAG, "initializeCategorySpinner: subCategoryID: " + subCategoryID);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // A single switch handles all the click sources registered in onCreate.
        switch (view.getId()) {
            case R.id.iv_getLocationFromMap:
                Intent mapsIntent = new Intent(AddAdvertiseActivity.this, MapsActivity.class);
                // The chosen coordinates come back in onActivityResult under GO_TO_MAP_CONSTANT.
                startActivityForResult(mapsIntent, GO_TO_MAP_CONSTANT);
                break;
            case R.id.iv_addAdvertiseImages:
                // The picker opens only after the storage and camera permissions are checked.
                requestCameraPermission();
                break;
            case R.id.btn_addNewAdvertise:
                checkInputs();
                break;
            case R.id.ll_linearSpecialPackage:
                showSpecialPackages();
                break;
            // Removing the package clears the title, so checkInputs later sends premiumOption 0.
            // The shared adapter's checked row is reset so the next dialog opens with nothing
            // checked.
            case R.id.iv_removePackage:
                removeSpecialPackage.setVisibility(View.GONE);
                selectedPackage = "";
                textSelectedPackage.setText(selectedPackage);
                try {
                    PremiumPackagesAdapter.lastCheckedPos = -1;
                } catch (Exception e) {
                }
                break;
        }
    }

    //================================================  Show All Special Packages ====================VIP================================//
    private void showSpecialPackages() {
        // This shows the premium packages in a full-screen dialog backed by the shared package
        // adapter. The row tapped last is kept in packagePosition and applied only when OK is
        // pressed.
        final Dialog dialog = new Dialog(AddAdvertiseActivity.this);
        // White full-screen dialog built fresh on each open, with its own progress dialog attached
        // to the dialog's context.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setContentView(R.layout.dialog_premuim_packages);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        packagesProgressDialog = new ProgressDialog(dialog.getContext());
        packagesProgressDialog.setCanceledOnTouchOutside(false);
        packagesProgressDialog.setCancelable(false);
        packagesProgressDialog.setMessage(getString(R.string.pleaseWait));
        if (packagesProgressDialog != null) {
            packagesProgressDialog.show();
        }
        FancyButton buttonOK = dialog.findViewById(R.id.btn_okConfirmPackage);
        recyclerViewPackages = dialog.findViewById(R.id.rv_premiumPackagesList);
        // ======= Set Recycler View and its properties
        GridLayoutManager mPackagesGrid = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        recyclerViewPackages.setLayoutManager(mPackagesGrid);
        recyclerViewPackages.setHasFixedSize(true);
        recyclerViewPackages.setItemAnimator(new DefaultItemAnimator());
        recyclerViewPackages.setItemViewCacheSize(20);
        recyclerViewPackages.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Uses the adapter held statically by PremiumPackagesData, so rows and their checked state
        // are shared across dialogs.
        recyclerViewPackages.setAdapter(PremiumPackagesData.premiumPackagesAdapter);
        // A tap only records the row; nothing is applied until OK is pressed.
        recyclerViewPackages.addOnItemTouchListener(new RecyclerTouchListener(AddAdvertiseActivity.this, recyclerViewPackages, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                packagePosition = position;
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        Fonts.applyFontToFancyButton(buttonOK, this);
        try {
            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK always shows the remove icon, but the title and id change only when a row
                    // was tapped during this screen's life.
                    removeSpecialPackage.setVisibility(View.VISIBLE);
                    if (packagePosition != -1) {
                        // packagePosition indexes the shared package list, so the adapter's row
                        // order must match premiumPackageModels.
                        selectedPackage = MainActivity.premiumPackagesData.premiumPackageModels.get(packagePosition).getTitle();
                        chosenPackageID = MainActivity.premiumPackagesData.premiumPackageModels.get(packagePosition).getRecordId();
                        textSelectedPackage.setText(MainActivity.premiumPackagesData.premiumPackageModels.get(packagePosition).getTitle());
                        Log.d(TAG, "onClick: title: " + MainActivity.premiumPackagesData.premiumPackageModels.get(packagePosition).getTitle());
                        Log.d(TAG, "onClick: id: " + MainActivity.premiumPackagesData.premiumPackageModels.get(packagePosition).getRecordId());
                    }
                    dialog.cancel();
                }
            });
        } catch (Exception e) {
        }
        // With no packages cached, the shared loader is replaced with one that closes the progress
        // dialog when the load ends, and the request is sent.
        if (MainActivity.premiumPackagesData.premiumPackageModels.size() == 0) {
            MainActivity.premiumPackagesData = new PremiumPackagesData(AddAdvertiseActivity.this) {
                @Override
                public void requestSuccess(String response) {
                    if (packagesProgressDialog != null) {
                        packagesProgressDialog.cancel();
                    }
                }

                @Override
                public void requestError(int errorCode) {
                    Toast.makeText(dialog.getContext(), getString(errorCode), Toast.LENGTH_SHORT).show();
                    if (packagesProgressDialog != null) {
                        packagesProgressDialog.cancel();
                    }
                }
            };
            // Reads the static adapter again after the new loader is built, so the list shows
            // whatever adapter the field holds now.
            recyclerViewPackages.setAdapter(PremiumPackagesData.premiumPackagesAdapter);
            // Send Request
            MainActivity.premiumPackagesData.new sendRequest().execute();
        } else {
            // Packages are already loaded, so the progress dialog closes at once.
            if (packagesProgressDialog != null) {
                packagesProgressDialog.cancel();
            }
        }

        dialog.show();
    }

    //---------------------------------------permission
    private void requestCameraPermission() {
        // Both the storage and the camera permission must be granted for the picker to open.
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
        };
        Dexter.withActivity(this).withPermissions(permissions).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                // Opens the picker with camera capture, at most MAX_IMAGE_SELECTION_LIMIT images,
                // multi-select and the current preselection; the result returns under
                // REQUEST_IMAGE.
                if (report.areAllPermissionsGranted()) {
                    mMultiImageSelector.showCamera(true);
                    mMultiImageSelector.count(MAX_IMAGE_SELECTION_LIMIT);
                    mMultiImageSelector.multi();
                    mMultiImageSelector.origin(mSelectedNewImage);
                    mMultiImageSelector.start(AddAdvertiseActivity.this, REQUEST_IMAGE);
                } else if (report.isAnyPermissionPermanentlyDenied()) {
                    Dialogs.showMessage(AddAdvertiseActivity.this, R.string.galleryPermissionExplain, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continuing right away lets the system permission dialog appear without a custom
                // rationale.
                token.continuePermissionRequest();
            }
        }).check();
    }

    //------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every exception is swallowed, including a null data intent, so a failed result leaves
        // the form unchanged.
        try {

            super.onActivityResult(requestCode, resultCode, data);
            //---------------Location picked on the map
            if (requestCode == GO_TO_MAP_CONSTANT && resultCode == RESULT_OK) {
                // A missing extra defaults to 0, which keeps the "no location" meaning used by
                // checkInputs.
                latitude = data.getDoubleExtra(Constant.lat, 0);
                longitude = data.getDoubleExtra(Constant.lng, 0);
                Log.d(TAG, "onActivityResult: longitude " + longitude);
                // The address field gets the reverse-geocoded text, and the user can still edit it
                // before submitting.
                address = Helpers.getPhysicalLocation(AddAdvertiseActivity.this, latitude, longitude);
                addAdvertiseAddress.setText(address);
            }
            //---------------Images picked in the gallery
            else if (requestCode == REQUEST_IMAGE) {
                // A new pick replaces the whole list, including server image URLs loaded in edit
                // mode. An empty result keeps the old list but resets newImagesPicked, so nothing
                // is uploaded. A cancelled pick with no data falls into the catch and leaves
                // everything unchanged.
                if (data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT).size() > 0) {
                    newImagesPicked = 1;
                    mSelectedImagesList.clear();
                    mSelectedNewImage.clear();
                    // The list reference is replaced by the picker's list, so a new adapter is
                    // needed because the old one still holds the previous list.
                    mSelectedImagesList = data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);
                    advertiseNewImagesAdapter = new AdvertiseNewImagesAdapter(this, mSelectedImagesList);
                    advertiseNewImagesAdapter.notifyDataSetChanged();
                    imageList.setAdapter(advertiseNewImagesAdapter);
                } else {
                    newImagesPicked = 0;
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * For the two multiline fields, the parent is told not to intercept touches while a finger is
     * down, so the text scrolls instead of the page; ACTION_UP hands scrolling back. Returning
     * false lets the field still handle the touch for focus and the cursor.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if ((v.getId() == R.id.et_addAdvertiseLocation) || (v.getId() == R.id.et_addAdvertiseDescription)) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // Masking drops the pointer index bits, so multi-touch variants of ACTION_UP are also
            // matched.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return false;
    }

    //============================================ Start Upload New Advertise =========================//
    private class AddNewAdvertise extends AsyncTask<Void, Void, Void> {

        /**
         * Reuses the shared progress dialog with the long-wait message; it is cancelled in the
         * Retrofit callbacks.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.setMessage(getString(R.string.pleaseWaitLong));
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Turns off HTTP keep-alive for the whole process through a system property before the
            // upload client is built.
            System.setProperty("http.keepAlive", "false");
            ApiService api = RetrofitClient.getClient().create(ApiService.class);
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            // User identity fields come from static values on MainActivity.
            builder.addFormDataPart(Constant.name, MainActivity.userName);
            builder.addFormDataPart(Constant.email, MainActivity.userMail);
            builder.addFormDataPart(Constant.mobileNumber, MainActivity.userPhone);
            builder.addFormDataPart(Constant.address, address);
            // cityAddress is filled only by checkInputs, so this task must be started from there.
            builder.addFormDataPart(Constant.city, "" + cityAddress[0]);
            builder.addFormDataPart(Constant.user_id, "" + MainActivity.userID);
            // The sub-category id is sent as the category id.
            builder.addFormDataPart(Constant.category_id, "" + subCategoryID);
            builder.addFormDataPart(Constant.adtype, "" + adType);
            builder.addFormDataPart(Constant.title, title);
            builder.addFormDataPart(Constant.price, price);
            builder.addFormDataPart(Constant.description, description);
            builder.addFormDataPart(Constant.send, "1");
            // Only edit mode adds the ad id and the seller id, and the same form is then sent to
            // the update endpoint.
            if (adID != 0) {
                builder.addFormDataPart(Constant.ad_id, adID + "");
                builder.addFormDataPart(Constant.seller_id, sellerID + "");
            }
            builder.addFormDataPart(Constant.premiumOption, premiumOption + "");
            builder.addFormDataPart(Constant.attributes, "");
            builder.addFormDataPart(Constant.variations, "");
            builder.addFormDataPart(Constant.lat, "" + latitude);
            builder.addFormDataPart(Constant.lng, "" + longitude);


            // Images are attached only after a fresh gallery pick. Each path is compressed and
            // sent as image1, image2 and so on; for example three picks give image1 to image3.
            if (newImagesPicked == 1) {
                for (int i = 0; i < mSelectedImagesList.size(); i++) {
                    File file = new File(mSelectedImagesList.get(i));
                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), Helpers.compressImage(file, getApplicationContext()));
                    builder.addFormDataPart("image" + (i + 1), file.getName(), requestFile);
                }
            }

            // adID picks the endpoint: 0 posts to add, any other value posts to update. enqueue
            // runs the call asynchronously, so the task returns before any response arrives.
            if (adID == 0)
                api.addNewAdvertise(builder.build()).enqueue(new Callback<NewAdvertiseModel>() {
                    @Override
                    public void onResponse(Call<NewAdvertiseModel> call, Response<NewAdvertiseModel> response) {
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        // Any 2xx response opens MyAdsActivity with a refresh flag and closes this
                        // screen; other codes show a generic error and keep the form.
                        if (response.isSuccessful()) {
                            Intent intent = new Intent(getApplicationContext(), MyAdsActivity.class);
                            intent.putExtra(Constant.refreshList, true);
                            startActivity(intent);
                            finish();
                        } else {
                            Dialogs.showMessage(AddAdvertiseActivity.this, R.string.textErrorMessage, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(Call<NewAdvertiseModel> call, Throwable t) {
                        // Network or parse failures show a message built from the exception.
                        progressDialog.cancel();
                        String messageError = Helpers.fetchErrorMessage(AddAdvertiseActivity.this, t);
                        Dialogs.showMessage(AddAdvertiseActivity.this, messageError, Toast.LENGTH_SHORT);
                    }
                });
            else
                api.updateAdvertise(builder.build()).enqueue(new Callback<NewAdvertiseModel>() {
                    @Override
                    public void onResponse(Call<NewAdvertiseModel> call, Response<NewAdvertiseModel> response) {
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        if (response.isSuccessful()) {
                            Intent intent = new Intent(getApplicationContext(), MyAdsActivity.class);
                            intent.putExtra(Constant.refreshList, true);
                            startActivity(intent);
                            finish();
                        } else {
                            Dialogs.showMessage(AddAdvertiseActivity.this, R.string.textErrorMessage, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(Call<NewAdvertiseModel> call, Throwable t) {
                        progressDialog.cancel();
                        String messageError = Helpers.fetchErrorMessage(AddAdvertiseActivity.this, t);
                        Dialogs.showMessage(AddAdvertiseActivity.this, messageError, Toast.LENGTH_SHORT);
                    }
                });
            return null;
        }
    }


    /**
     * The up arrow opens MyAdsActivity when no type extra was passed, otherwise it just closes
     * this screen.
     */
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (type.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), MyAdsActivity.class);
                    startActivity(intent);
                    finish();
                } else
                    finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super.onBackPressed runs first and finishes the screen; the same routing then opens
     * MyAdsActivity when type is empty.
     */
    public void onBackPressed() {
        super.onBackPressed();
        if (type.isEmpty()) {
            Intent intent = new Intent(getApplicationContext(), MyAdsActivity.class);
            startActivity(intent);
            finish();
        } else
            finish();
    }

    /**
     * Resets the shared adapter's checked row so a later packages dialog does not show this
     * screen's choice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            PremiumPackagesAdapter.lastCheckedPos = -1;
        } catch (Exception e) {
        }
    }
}
