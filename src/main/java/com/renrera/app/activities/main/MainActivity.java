/*
 * Runs the app's main screen. It applies the saved language before inflating the layout, then
 * builds a sliding side menu, two bottom navigation bars, a search box and a five-page ViewPager
 * with a tab strip. It also starts background loads for problems, featured ads, requests,
 * engineers, sections and premium packages. Much of its state is public static, so fragments and
 * data classes read it without a reference to the activity: the signed-in user fields, the search
 * key, the paging counters, the search views and the preferences helper. Actions that need a
 * signed-in user open the login screen when userID is 0 and pass a type extra, and getExtraIntent
 * reads the same type extras on launch to forward to the requested screen. Each resume sends a
 * status check, a sign-out clears the stored user, and a language change restarts the activity on
 * the same tab.
 */
package com.renrera.app.activities.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.renrera.app.R;
import com.renrera.app.activities.data.ChatActivity;
import com.renrera.app.activities.data.ContactUsActivity;
import com.renrera.app.activities.data.EngineerPageActivity;
import com.renrera.app.activities.data.ProblemAnswerActivity;
import com.renrera.app.activities.sign.LoginActivity;
import com.renrera.app.activities.user.AddAdvertiseActivity;
import com.renrera.app.activities.user.AddJobActivity;
import com.renrera.app.activities.user.AddProblemActivity;
import com.renrera.app.activities.user.AddRequestActivity;
import com.renrera.app.activities.user.FavouriteAdsActivity;
import com.renrera.app.activities.user.MyAdsActivity;
import com.renrera.app.activities.user.SettingActivity;
import com.renrera.app.adapters.AllAdsPaginationAdapter;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.data.AllAdvertisesData;
import com.renrera.app.data.EngineersData;
import com.renrera.app.data.FeaturedAdsData;
import com.renrera.app.data.PremiumPackagesData;
import com.renrera.app.data.ProblemData;
import com.renrera.app.data.RequestsData;
import com.renrera.app.data.SectionsData;
import com.renrera.app.fragments.main.AdvertisementFragment;
import com.renrera.app.fragments.main.EngineersFragment;
import com.renrera.app.fragments.main.ProblemsAndSolutionsFragment;
import com.renrera.app.fragments.main.RequestFragment;
import com.renrera.app.fragments.main.SectionsFragment;
import com.renrera.app.helpers.CustomTabLayout;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.helpers.FragmentAdapter;
import com.renrera.app.helpers.Helpers;
import com.renrera.app.helpers.LocalUtils;
import com.renrera.app.helpers.SharedPreferenceUtils;
import com.renrera.app.models.AllFeaturedModel;
import com.renrera.app.models.UserModel;
import com.renrera.app.pagination.PaginationAdapterCallback;
import com.renrera.app.volley.SingletonRequestQueue;
import com.yarolegovich.slidingrootnav.SlideGravity;
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder;
import com.yarolegovich.slidingrootnav.SlidingRootNavLayout;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles the search icon and every side-menu link, branching on the clicked view's
 * id. The bottom bars and the add button have their own listeners.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 0 means nobody is signed in. onCreate reads it from preferences, the bottom-bar handlers
     * test it, and the status, user-info and logout requests send it as a string parameter.
     */
    public static int userID;
    public static String userName;
    public static String userPhone;
    public static String userMail;
    /**
     * The side menu injected around the content view. Bottom-bar taps and onClick close it if it
     * is open, and onBackPressed closes it before falling back to the default back behaviour.
     */
    public static SlidingRootNavLayout slidingRootNavLayout;
    ArrayList<UserModel> userModels;
    String TAG = "MainActivity";
    ProgressDialog progressDialog;
    ViewPager viewPager;
    CardView viewTwo;
    FloatingActionButton addRent;
    SpaceNavigationView spaceNavigationView;
    BottomNavigationView navigationViewLeft, navigationViewRight;
    public static ImageView imageSearchView;
    public static EditText inputToSearch;
    /**
     * Tracks whether the search box is showing, so the search icon knows whether to open or close
     * it. The home item and the all-ads link clear it as well.
     */
    boolean searchViewIsOpened;
    Toolbar toolbarMain;
    SearchView mainSearchView;
    PublisherAdView mPublisherAdView;
    int[] tabIcons;
    TextView textAllAds, textMyAds, textMyFavAds, textAbout, textTerms, textChats, textPayment, textSetting, textContactUs,
            textSignOut, textSignIn, textLanguage;
    public static Context mainContext;
    CustomTabLayout tabLayout;

    /**
     * Set in setupTabIcons and read later by the tab-selected listener, which tints the selected
     * icon with one colour and the others with the other.
     */
    int tabIconColorUnSelected, tabIconColorSelected;
    /**
     * Static paging state lasts for the life of the process, not the activity; currentPage starts
     * again at 1 with each new all-ads adapter.
     */
    public static int TOTAL_PAGES = 6;

    public static int currentPage = 1;
    /**
     * Rebuilt on every onCreate; when the adapter asks for a retry, it calls
     * AllAdvertisesData.loadNextPage through the callback set up there.
     */
    public static AllAdsPaginationAdapter adapter;

    PaginationAdapterCallback paginationAdapterCallback;

    /**
     * Written only when the user submits a non-empty search from the keyboard, just before
     * AdvertisementFragment.GetSearchResult is started.
     */
    public static String searchKey = "";

    /**
     * Both are created in onCreate with empty success and error callbacks and kept static so other
     * classes can reach the loaded data.
     */
    public static SectionsData sectionsData;
    public static PremiumPackagesData premiumPackagesData;
    String typeIntent = "";

    public static SharedPreferenceUtils sharedPreferenceUtilsMain;
    /**
     * Language code in use. It is read from preferences at startup and switched between "ar" and
     * "en" by the language dialog.
     */
    public static String MainPhoneLanguage;
    public static Locale locale;
    public static Configuration config;
    public static Configuration configuration;
    SlideGravity slideGravity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language must be pushed into the resources before setContentView, otherwise the
        // layout would inflate with the previous language's strings and direction.
        config = getBaseContext().getResources().getConfiguration();

        sharedPreferenceUtilsMain = new SharedPreferenceUtils(this);
        /* apply the saved language, Arabic by default */
        MainPhoneLanguage = sharedPreferenceUtilsMain.getStringValue(Constant.lang, "");
        if (MainPhoneLanguage.equals(""))
            MainPhoneLanguage = "ar";

        // Kept in a static field so onConfigurationChanged can apply it again over any incoming
        // configuration.
        locale = new Locale(MainPhoneLanguage);
        Locale.setDefault(locale);
        config.locale = locale;
        // Setting the layout direction needs API 17; on older devices only the locale changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            config.setLayoutDirection(new Locale(MainPhoneLanguage));

        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Helpers.mainDirections(MainActivity.this);
        // Plays the slide animation for the transition into this screen.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);


        setContentView(R.layout.activity_main);


        /**************************************Mobile Ads*******************************************/
        MobileAds.initialize(this,
                "ca-app-pub-0000000000000000/0000000000");
        // Loads the banner from the layout once per onCreate with a default ad request.
        AdView adView = findViewById(R.id.publisherAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        /**************************************Preference*******************************************/
        // To get info from sharedPreference
        if (sharedPreferenceUtilsMain != null) {
            // The stored id defaults to 0 when no user has been saved, which marks the signed-out
            // state used throughout the class.
            userID = sharedPreferenceUtilsMain.getIntValue(Constant.user_id, 0);
            userName = sharedPreferenceUtilsMain.getStringValue(Constant.username, "");
            userPhone = sharedPreferenceUtilsMain.getStringValue(Constant.phone, "");
            userMail = sharedPreferenceUtilsMain.getStringValue(Constant.email, "");
        } else {
            userID = 0;
        }

        /**************************************Dialog*******************************************/
        progressDialog = new ProgressDialog(this);
        // A blocking spinner that cannot be dismissed by the user; only the logout task shows it,
        // and both of that task's callbacks cancel it.
        progressDialog.setMessage(getString(R.string.pleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(true);


        // get value from View
        mainContext = MainActivity.this;
        toolbarMain = findViewById(R.id.toolbarMain);
        viewTwo = findViewById(R.id.viewTwo);
        addRent = findViewById(R.id.fab_addRent);


        spaceNavigationView = findViewById(R.id.navigationBottom);
        navigationViewLeft = findViewById(R.id.bn_navigationBottomLeft);
        navigationViewRight = findViewById(R.id.bn_navigationBottomRight);
        inputToSearch = findViewById(R.id.et_inputToSearch);
        imageSearchView = findViewById(R.id.iv_searchView);
        tabLayout = findViewById(R.id.tl_mainTabLayout);
        viewPager = findViewById(R.id.vb_mainPager);

        setSupportActionBar(toolbarMain);


        // The pagination adapter calls retryPageLoad when a page must be fetched again, and this
        // forwards the call to AllAdvertisesData.
        paginationAdapterCallback = new PaginationAdapterCallback() {
            @Override
            public void retryPageLoad() {
                AllAdvertisesData.loadNextPage();
            }
        };
        adapter = new AllAdsPaginationAdapter(this, paginationAdapterCallback);
        currentPage = 1;

        // Arabic, matched by its code or by its own name, opens the menu from the right to suit
        // right-to-left text; every other language opens it from the left.
        if (MainPhoneLanguage.equalsIgnoreCase("ar") || MainPhoneLanguage.equalsIgnoreCase("العربية")) {
            slideGravity = SlideGravity.RIGHT;
        } else {
            slideGravity = SlideGravity.LEFT;
        }

        // inject() wraps the content view in the menu layout and ties the menu to the toolbar's
        // toggle button. withSavedState restores the menu's open or closed state when the activity
        // is recreated.
        slidingRootNavLayout = (SlidingRootNavLayout) new SlidingRootNavBuilder(this)
                .withMenuLayout(R.layout.reside_menu)
                .withDragDistance(180)
                .withRootViewScale(0.6f)
                .withRootViewElevation(8)
                .withRootViewYTranslation(4)
                .withGravity(slideGravity)
                .withToolbarMenuToggle(toolbarMain)
                .withSavedState(savedInstanceState)
                .inject();

        // These links live in the injected menu layout, so the lookups only succeed after inject()
        // above.
        textAllAds = slidingRootNavLayout.findViewById(R.id.tv_linkToAllAdvertisement);
        textMyAds = slidingRootNavLayout.findViewById(R.id.tv_linkToMyAds);
        textMyFavAds = slidingRootNavLayout.findViewById(R.id.tv_linkToMyFavAds);
        textChats = slidingRootNavLayout.findViewById(R.id.tv_linkToChats);
        textPayment = slidingRootNavLayout.findViewById(R.id.tv_linkToPayment);
        textSetting = slidingRootNavLayout.findViewById(R.id.tv_linkToSettings);
        textTerms = slidingRootNavLayout.findViewById(R.id.tv_linkToTerms);
        textAbout = slidingRootNavLayout.findViewById(R.id.tv_linkToAbout);
        textLanguage = slidingRootNavLayout.findViewById(R.id.tv_linkToLanguage);
        textSignOut = slidingRootNavLayout.findViewById(R.id.tv_linkToSignOut);
        textSignIn = slidingRootNavLayout.findViewById(R.id.tv_linkToSignIn);
        textContactUs = slidingRootNavLayout.findViewById(R.id.tv_linkToContactUs);

        // Needs the menu links found above, because it shows or hides them by sign-in state after
        // forwarding any requested screen.
        getExtraIntent();
        /**************************************navigation*******************************************/

        navigationViewLeft.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Home returns to the ads page and resets the search in the same way as closing
                // the search box: it hides the keyboard, empties and hides the input, restores the
                // hint, and shows the featured and all-ads lists again instead of results.
                if (menuItem.getItemId() == R.id.navigation_home) {
                    viewPager.setCurrentItem(0, true);
                    searchViewIsOpened = false;
                    Helpers.hideKeyboard(MainActivity.this);
                    imageSearchView.setImageResource(R.drawable.ic_search_black_24dp);
                    inputToSearch.setVisibility(View.INVISIBLE);
                    inputToSearch.setText("");
                    YoYo.with(Techniques.SlideInLeft)
                            .duration(100)
                            .playOn(inputToSearch);

                    inputToSearch.setText("");
                    inputToSearch.setHint(getString(R.string.title_Search));

                    // These containers are static fields of AdvertisementFragment, so its view
                    // must already exist when this runs.
                    AdvertisementFragment.linearSearchContainer.setVisibility(View.GONE);
                    AdvertisementFragment.linearFeaturedContainer.setVisibility(View.VISIBLE);
                    AdvertisementFragment.linearAllAdsContainer.setVisibility(View.VISIBLE);


                } else if (menuItem.getItemId() == R.id.navigation_notifications) {
                    // Signed-out users are sent to login with the notification type attached;
                    // signed-in users go straight to the chat screen with the same type.
                    if (userID == 0) {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtra(Constant.typeIntent, Constant.typeNotification);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                        intent.putExtra(Constant.typeIntent, Constant.typeNotification);
                        startActivity(intent);
                    }

                }
                if (slidingRootNavLayout.isMenuOpened()) {
                    slidingRootNavLayout.closeMenu();
                }
                // Returning false keeps the bottom bar from marking the tapped item as selected.
                return false;
            }
        });

        navigationViewRight.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Chat follows the same rule as notifications: login with the chat type when
                // signed out, otherwise the chat screen.
                if (menuItem.getItemId() == R.id.navigation_chat) {
                    if (userID == 0) {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtra(Constant.typeIntent, Constant.typeChat);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                        intent.putExtra(Constant.typeIntent, Constant.typeChat);
                        startActivity(intent);
                    }
                } else if (menuItem.getItemId() == R.id.navigation_settings) {
                    // Settings also needs a signed-in user; signed-in users open the settings
                    // screen without any type extra.
                    if (userID == 0) {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtra(Constant.typeIntent, Constant.typeSetting);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                        startActivity(intent);
                    }
                }
                if (slidingRootNavLayout.isMenuOpened()) {
                    slidingRootNavLayout.closeMenu();
                }
                return false;
            }
        });

        // The order must match the fragment order in setupViewPager. setupTabIcons indexes this
        // array by tab position, so a fragment without its icon here throws
        // ArrayIndexOutOfBoundsException.
        tabIcons = new int[]{
                R.drawable.ic_ads,
                R.drawable.ic_solving_problems,
                R.drawable.ic_engineer,
                R.drawable.ic_sections,
                R.drawable.ic_requests
        };


        // add fragment to viewPager
        setupViewPager(viewPager);

        // Creates one tab per page from the adapter's titles. setupTabIcons must run after this
        // because it sets icons on those tabs.
        tabLayout.setupWithViewPager(viewPager);

        setupTabIcons();


        inputToSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. An empty box shakes, and text
                // switches to the ads page, stores the key, hides the keyboard and starts the
                // search. Returning true consumes the action; any other action returns false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (inputToSearch.getText().length() == 0) {
                        YoYo.with(Techniques.Shake)
                                .duration(200)
                                .playOn(inputToSearch);
                    } else {
                        viewPager.setCurrentItem(0, true);
                        searchKey = inputToSearch.getText().toString();
                        Helpers.hideKeyboard(MainActivity.this);
                        new AdvertisementFragment.GetSearchResult().execute();

                    }
                    return true;
                }
                return false;
            }
        });

        // Every step of a text change moves the pager to the ads page, so typing always happens
        // with the ads page in view.
        inputToSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                viewPager.setCurrentItem(0, true);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                viewPager.setCurrentItem(0, true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                viewPager.setCurrentItem(0, true);

            }
        });


        // All of these route to this activity's onClick, which tells them apart by view id.
        imageSearchView.setOnClickListener(this);
        textAllAds.setOnClickListener(this);
        textMyAds.setOnClickListener(this);
        textMyFavAds.setOnClickListener(this);

        textPayment.setOnClickListener(this);
        textSetting.setOnClickListener(this);
        textTerms.setOnClickListener(this);
        textChats.setOnClickListener(this);
        textAbout.setOnClickListener(this);
        textLanguage.setOnClickListener(this);
        textSignOut.setOnClickListener(this);
        textSignIn.setOnClickListener(this);
        textContactUs.setOnClickListener(this);

        userModels = new ArrayList<>();


        // User details are refreshed from the server only when a non-zero user id is saved.
        if (sharedPreferenceUtilsMain != null) {
            if (sharedPreferenceUtilsMain.getIntValue(Constant.user_id, 0) != 0) {
                new GetUserInfo().execute();
            }
        }


        /**************************************Data*******************************************/
        ProblemData problemData = new ProblemData(this);
        problemData.new sendRequest().execute();

        FeaturedAdsData featuredAdsData = new FeaturedAdsData(this);
        featuredAdsData.new sendFeaturedAdsRequest().execute();

        // Requests, engineers, sections and packages are anonymous subclasses whose success and
        // error callbacks do nothing here.
        RequestsData requestsData = new RequestsData(this) {
            @Override
            public void requestSuccess(String responseDate) {

            }

            @Override
            public void requestError(int code) {

            }
        };
        requestsData.new sendRequestsRequest().execute();

        EngineersData engineersData = new EngineersData(this) {
            @Override
            public void requestSuccess(String responseDate) {

            }

            @Override
            public void requestError(int code) {

            }
        };
        engineersData.new sendEngineerRequest().execute();

        sectionsData = new SectionsData(this) {
            @Override
            public void requestSuccess(String responseDate) {

            }

            @Override
            public void requestError(int code) {

            }
        };
        sectionsData.new sendRequest().execute();

        premiumPackagesData = new PremiumPackagesData(this) {
            @Override
            public void requestSuccess(String responseDate) {

            }

            @Override
            public void requestError(int code) {

            }
        };
        premiumPackagesData.new sendRequest().execute();

        // The add button opens a dialog offering the kinds of content that can be added.
        addRent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs.showAddOptionDialog(MainActivity.this);
            }
        });

    }


    /**************************************send request app valid*******************************************/
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so the status check
        // repeats each time the screen returns to the front.
        testAppWork testAppWork = new testAppWork();
        testAppWork.execute();

    }

    /**
     * doInBackground only builds and enqueues the Volley request. Volley does the network work on
     * its own threads and delivers the listener on the main thread.
     */
    private class testAppWork extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            SimpleMultiPartRequest simpleMultiPartRequest = new SimpleMultiPartRequest(Request.Method.GET, Urls.testUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws when status is missing or not a number; the catch below
                        // ignores that, so the app keeps running.
                        int requestType = jsonObject.getInt(Constant.status);
                        // the server reports status 0 when the app must stop
                        if (requestType == 0) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // Caching is turned off so each check asks the server instead of reusing an earlier
            // answer.
            simpleMultiPartRequest.setShouldCache(false);
            simpleMultiPartRequest.addStringParam(Constant.action, Urls.user_info);
            simpleMultiPartRequest.addStringParam(Constant.user_id, userID + "");
            SingletonRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(simpleMultiPartRequest);
            return null;
        }
    }

    /**
     * Builds a new list of the featured ads whose titles contain the text, ignoring case, and
     * hands it to the featured adapter. For example, "villa" keeps "Sea Villa" and drops "Flat".
     * Empty text matches every title.
     */
    public void filter(String text) {
        ArrayList<AllFeaturedModel> temp = new ArrayList();
        for (AllFeaturedModel d : FeaturedAdsData.allFeaturedModels) {
            // case-insensitive match on the ad title
            if (d.getAdTitle().toLowerCase().contains(text.toLowerCase())) {
                temp.add(d);
            }
        }
        //update recyclerview
        FeaturedAdsData.featuredAdsAdapter.filterList(temp);
    }

    /**************************************get extra intent*******************************************/
    private void getExtraIntent() {
        /*
        Opens the screen requested by the extras of the launching intent
         */
        if (getIntent().getExtras() != null) {
            // A missing typeIntent extra falls back to an empty string.
            typeIntent = getIntent().getExtras().getString(Constant.typeIntent, "");
            Log.d(TAG, "getExtraIntent: " + typeIntent);
            // Add types open the matching add screen, and settings opens settings. Chat and
            // notification open the chat screen and pass the type on.
            if (typeIntent.equals(Constant.typeAddJob)) {
                Intent intent = new Intent(getApplicationContext(), AddJobActivity.class);
                startActivity(intent);
            } else if (typeIntent.equals(Constant.typeAddProblem)) {
                Intent intent = new Intent(getApplicationContext(), AddProblemActivity.class);
                startActivity(intent);
            } else if (typeIntent.equals(Constant.typeAddRent)) {
                Intent intent = new Intent(getApplicationContext(), AddAdvertiseActivity.class);
                startActivity(intent);
            } else if (typeIntent.equals(Constant.typeAddRequest)) {
                Intent intent = new Intent(getApplicationContext(), AddRequestActivity.class);
                startActivity(intent);
            } else if (typeIntent.equals(Constant.typeSetting)) {
                Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                startActivity(intent);
            } else if (typeIntent.equals(Constant.typeChat)) {
                Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                intent.putExtra(Constant.typeIntent, typeIntent);
                startActivity(intent);
            } else if (typeIntent.equals(Constant.typeNotification)) {
                Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                intent.putExtra(Constant.typeIntent, typeIntent);
                startActivity(intent);
            } else if (typeIntent.equals(Constant.typeEngineerComment)) {

            } else if (typeIntent.equals(Constant.typeProblemComment)) {

            }
            // Comment types open the engineer page or the problem answer screen. They copy the
            // launching extras across, using 0 for missing ids and an empty string for missing
            // text.
            if (typeIntent.equals(Constant.typeEngineerComment)) {
                Intent intentEngineer = new Intent(getApplicationContext(), EngineerPageActivity.class);
                intentEngineer.putExtra(Constant.typeIntent, typeIntent);
                intentEngineer.putExtra(Constant.id, getIntent().getExtras().getInt(Constant.id, 0));
                intentEngineer.putExtra(Constant.user_id, getIntent().getExtras().getInt(Constant.user_id, 0));
                intentEngineer.putExtra(Constant.user_name, getIntent().getExtras().getString(Constant.user_name, ""));
                intentEngineer.putExtra(Constant.title, getIntent().getExtras().getString(Constant.title, ""));
                intentEngineer.putExtra(Constant.category, getIntent().getExtras().getString(Constant.category, ""));
                intentEngineer.putExtra(Constant.phone, getIntent().getExtras().getString(Constant.phone, ""));
                intentEngineer.putExtra(Constant.description, getIntent().getExtras().getString(Constant.description, ""));
                intentEngineer.putExtra(Constant.lat_lon, getIntent().getExtras().getString(Constant.lat_lon, ""));
                intentEngineer.putExtra(Constant.created_at, getIntent().getExtras().getString(Constant.created_at, ""));
                startActivity(new Intent(intentEngineer));
            } else if (typeIntent.equals(Constant.typeProblemComment)) {
                Intent intentProblem = new Intent(getApplicationContext(), ProblemAnswerActivity.class);
                intentProblem.putExtra(Constant.typeIntent, typeIntent);
                intentProblem.putExtra(Constant.id, getIntent().getExtras().getInt(Constant.id, 0));
                intentProblem.putExtra(Constant.title, getIntent().getExtras().getString(Constant.title, ""));
                intentProblem.putExtra(Constant.description, getIntent().getExtras().getString(Constant.description, ""));
                intentProblem.putExtra(Constant.user_name, getIntent().getExtras().getString(Constant.user_name, ""));
                intentProblem.putExtra(Constant.created_at, getIntent().getExtras().getString(Constant.created_at, ""));
                startActivity(new Intent(intentProblem));
            }
        }

        // The menu follows the stored loginChecked flag, not userID. Signed-in users see their
        // ads, favourites, chats, settings and sign-out; others see only sign-in among these
        // links.
        Log.d(TAG, "getExtraIntent: " + sharedPreferenceUtilsMain.getBooleanValue(Constant.loginChecked, false));
        if (!sharedPreferenceUtilsMain.getBooleanValue(Constant.loginChecked, false)) {
            textMyAds.setVisibility(View.GONE);
            textMyFavAds.setVisibility(View.GONE);
            textChats.setVisibility(View.GONE);
            textPayment.setVisibility(View.GONE);
            textSetting.setVisibility(View.GONE);
            textSignOut.setVisibility(View.GONE);
            textSignIn.setVisibility(View.VISIBLE);
        } else {
            textMyAds.setVisibility(View.VISIBLE);
            textMyFavAds.setVisibility(View.VISIBLE);
            textChats.setVisibility(View.VISIBLE);
            textPayment.setVisibility(View.VISIBLE);
            textSetting.setVisibility(View.VISIBLE);
            textSignOut.setVisibility(View.VISIBLE);
            textSignIn.setVisibility(View.GONE);
        }
        // The payment link is hidden after both branches, so it stays hidden whatever the sign-in
        // state.
        textPayment.setVisibility(View.GONE);
    }
    /**************************************get user information*******************************************/

    private class GetUserInfo extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            SimpleMultiPartRequest simpleMultiPartRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: User Info " + response);
                    getInfoResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            simpleMultiPartRequest.setShouldCache(false);
            simpleMultiPartRequest.addStringParam(Constant.action, Urls.user_info);
            simpleMultiPartRequest.addStringParam(Constant.user_id, userID + "");
            SingletonRequestQueue.getInstance(getApplicationContext()).addToRequestQueue(simpleMultiPartRequest);
            return null;
        }
    }

    /**
     * When success is 1, copies every entry of the all_ads array into preferences; with several
     * entries the last one wins. A missing key or wrong type stops the loop at that field and
     * keeps the values already written.
     */
    private void getInfoResponse(String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            int success = jsonObject.getInt(Constant.success);
            if (success == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray(Constant.all_ads);
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    sharedPreferenceUtilsMain.setValue(Constant.device_id, jsonObject.getInt(Constant.device_id));
                    sharedPreferenceUtilsMain.setValue(Constant.device_type, jsonObject.getInt(Constant.device_type));
                    sharedPreferenceUtilsMain.setValue(Constant.first_name, jsonObject.getString(Constant.first_name));
                    sharedPreferenceUtilsMain.setValue(Constant.last_name, jsonObject.getString(Constant.last_name));
                    // Each of these assignments also updates the static field that other classes
                    // read.
                    sharedPreferenceUtilsMain.setValue(Constant.username, userName = jsonObject.getString(Constant.username));
                    sharedPreferenceUtilsMain.setValue(Constant.email, userMail = jsonObject.getString(Constant.email));
                    sharedPreferenceUtilsMain.setValue(Constant.phone, userPhone = jsonObject.getString(Constant.phone));
                    sharedPreferenceUtilsMain.setValue(Constant.gender, jsonObject.getString(Constant.gender));
                    sharedPreferenceUtilsMain.setValue(Constant.picture, jsonObject.getString(Constant.picture));
                    sharedPreferenceUtilsMain.setValue(Constant.created, jsonObject.getString(Constant.created));
                    sharedPreferenceUtilsMain.setValue(Constant.modified, jsonObject.getString(Constant.modified));
                    sharedPreferenceUtilsMain.setValue(Constant.status, jsonObject.getInt(Constant.status));

                    sharedPreferenceUtilsMain.setValue(Constant.address, jsonObject.getString(Constant.address));
                    sharedPreferenceUtilsMain.setValue(Constant.locality, jsonObject.getString(Constant.locality));

                    // Numeric fields that may be null or empty are stored as 0. For example, a
                    // null state saves 0 and 12 saves 12. The same rule applies to city, otp,
                    // otp_status and user_type.
                    if (jsonObject.isNull(Constant.state) || jsonObject.getString(Constant.state).isEmpty())
                        sharedPreferenceUtilsMain.setValue(Constant.state, 0);
                    else
                        sharedPreferenceUtilsMain.setValue(Constant.state, jsonObject.getInt(Constant.state));

                    if (jsonObject.isNull(Constant.city) || jsonObject.getString(Constant.city).isEmpty())
                        sharedPreferenceUtilsMain.setValue(Constant.city, 0);
                    else
                        sharedPreferenceUtilsMain.setValue(Constant.city, jsonObject.getInt(Constant.city));

                    if (jsonObject.isNull(Constant.otp) || jsonObject.getString(Constant.otp).isEmpty())
                        sharedPreferenceUtilsMain.setValue(Constant.otp, 0);
                    else
                        sharedPreferenceUtilsMain.setValue(Constant.otp, jsonObject.getInt(Constant.otp));

                    if (jsonObject.isNull(Constant.otp_status) || jsonObject.getString(Constant.otp_status).isEmpty())
                        sharedPreferenceUtilsMain.setValue(Constant.otp_status, 0);
                    else
                        sharedPreferenceUtilsMain.setValue(Constant.otp_status, jsonObject.getInt(Constant.otp_status));

                    if (jsonObject.isNull(Constant.user_type) || jsonObject.getString(Constant.user_type).isEmpty())
                        sharedPreferenceUtilsMain.setValue(Constant.user_type, 0);
                    else
                        sharedPreferenceUtilsMain.setValue(Constant.user_type, jsonObject.getInt(Constant.user_type));


                    // Server flags become booleans: 0 gives false and any other number gives true,
                    // so 2 also counts as true. The same applies to notifications and newsletter.
                    if (jsonObject.getInt(Constant.alerts) == 0)
                        sharedPreferenceUtilsMain.setValue(Constant.alerts, false);
                    else
                        sharedPreferenceUtilsMain.setValue(Constant.alerts, true);

                    if (jsonObject.getInt(Constant.notifications) == 0)
                        sharedPreferenceUtilsMain.setValue(Constant.notifications, false);
                    else
                        sharedPreferenceUtilsMain.setValue(Constant.notifications, true);

                    if (jsonObject.getInt(Constant.newsletter) == 0)
                        sharedPreferenceUtilsMain.setValue(Constant.newsletter, false);
                    else
                        sharedPreferenceUtilsMain.setValue(Constant.newsletter, true);
                    Log.d(TAG, "getInfoResponse: " + sharedPreferenceUtilsMain.getStringValue(Constant.phone, ""));
                    Log.d(TAG, "getInfoResponse: " + sharedPreferenceUtilsMain.getIntValue(Constant.user_id, 0));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * onPreExecute runs on the main thread, so the spinner appears before the request is queued.
     * The spinner is cancelled in both the response and error listeners.
     */
    public class sendLogoutRequest extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            SimpleMultiPartRequest simpleMultiPartRequest = new SimpleMultiPartRequest(Request.Method.POST, Urls.mainUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    Log.d(TAG, "onResponse: " + response);
                    getResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    // Starts from the no-internet message and replaces it by error type.
                    // NoConnectionError keeps the default and is tested before NetworkError, which
                    // it extends in Volley, so it does not pick up the generic network message.
                    int messageId = R.string.noInternetConnection;
                    if (error instanceof TimeoutError) {
                        messageId = R.string.timeOutConnection;
                    } else if (error instanceof AuthFailureError) {
                        messageId = R.string.authFailureError;
                    } else if (error instanceof ServerError) {
                        messageId = R.string.serverError;
                    } else if (error instanceof NoConnectionError) {

                    } else if (error instanceof NetworkError) {
                        messageId = R.string.networkError;
                    } else if (error instanceof ParseError) {
                        messageId = R.string.parseError;
                    }
                    Dialogs.showMessage(MainActivity.this, messageId, Toast.LENGTH_SHORT);
                }
            });
            simpleMultiPartRequest.setShouldCache(false);
            simpleMultiPartRequest.addStringParam(Constant.action, Urls.user_logout);
            simpleMultiPartRequest.addStringParam(Constant.user_id, userID + "");
            SingletonRequestQueue.getInstance(MainActivity.this.getApplicationContext()).addToRequestQueue(simpleMultiPartRequest);
            return null;
        }
    }

    /**
     * On success it clears only the loginChecked flag, the user id and the phone, then opens login
     * and finishes this screen. Any other success value shows a generic error, and bad JSON is
     * only printed.
     */
    private void getResponse(String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            int success = jsonObject.getInt(Constant.success);
            if (success == 1) {
                sharedPreferenceUtilsMain.setValue(Constant.loginChecked, false);
                sharedPreferenceUtilsMain.setValue(Constant.user_id, 0);
                sharedPreferenceUtilsMain.setValue(Constant.phone, "");
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                Dialogs.showMessage(this, R.string.textErrorMessage, Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**************************************End get response*******************************************/
    /**************************************Start Code icon of tab layout*******************************************/
    private void setupTabIcons() {
        // Tints every icon as unselected, then marks the starting tab. The selection listener is
        // only added afterwards, so the initial tab has to be tinted by hand here.
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.colorLightYellow));

        tabIconColorSelected = ContextCompat.getColor(MainActivity.this, R.color.colorLightYellow);
        tabIconColorUnSelected = ContextCompat.getColor(MainActivity.this, R.color.colorWhiteTrans);
        Fonts.changeTabsFont(MainActivity.this, tabLayout);
        for (int t = 0; t < tabLayout.getTabCount(); t++) {
            tabLayout.getTabAt(t).setIcon(tabIcons[t]);
            tabLayout.getTabAt(t).getIcon().setColorFilter(tabIconColorUnSelected, PorterDuff.Mode.SRC_IN);
        }


        if (getIntent().getExtras() != null) {
            // tabPosition comes from the language restart. For example, 3 selects the fourth page,
            // sections. Without it, the first tab is highlighted.
            if (getIntent().getExtras().containsKey("tabPosition")) {
                Log.d(TAG, "setupTabIcons: " + getIntent().getExtras().getInt("tabPosition"));
                tabLayout.getTabAt(getIntent().getExtras().getInt("tabPosition")).select();
                tabLayout.getTabAt(getIntent().getExtras().getInt("tabPosition")).getIcon().setColorFilter(tabIconColorSelected, PorterDuff.Mode.SRC_IN);
            } else {
                tabLayout.getTabAt(0).getIcon().setColorFilter(tabIconColorSelected, PorterDuff.Mode.SRC_IN);
            }
        } else {
            tabLayout.getTabAt(0).getIcon().setColorFilter(tabIconColorSelected, PorterDuff.Mode.SRC_IN);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(tabIconColorSelected, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getIcon().setColorFilter(tabIconColorUnSelected, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**************************************End Code icon of tab layout*******************************************/


    /**************************************View pager*******************************************/
    private void setupViewPager(ViewPager viewPager) {
        // The local name hides the static all-ads adapter field; this one feeds the five pages to
        // the pager in the order the icons expect.
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new AdvertisementFragment(), getString(R.string.textAdvertisement));
        adapter.addFragment(new ProblemsAndSolutionsFragment(), getString(R.string.texProblemSolutions));
        adapter.addFragment(new EngineersFragment(), getString(R.string.textEngineers));
        adapter.addFragment(new SectionsFragment(), getString(R.string.textSections));
        adapter.addFragment(new RequestFragment(), getString(R.string.textRequests));
        viewPager.setAdapter(adapter);
    }

    /**************************************Content Language Change*******************************************/

    public void changeMainPhoneLanguage() {
        // The dialog has a single item, and tapping it toggles the language instead of picking
        // from a list.
        final String[] listItems = {getString(R.string.lang)};
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle(getString(R.string.textLanguage));
        mBuilder.setItems(listItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {

                Log.d("LanguageSelected", "onClick: " + MainPhoneLanguage);

                // The new language comes from the current default locale: "en" gives "ar", and
                // anything else gives "en".
                if (Locale.getDefault().getLanguage().equals("en")) {
                    MainPhoneLanguage = "ar";
                } else {
                    MainPhoneLanguage = "en";
                }
                // The launching intent is reused without its typeIntent, so a screen it already
                // opened is not opened again. tabPosition is added so the restart reopens the tab
                // that was showing.
                Intent refresh = getIntent();
                refresh.removeExtra(Constant.typeIntent);

                refresh.putExtra("tabPosition", tabLayout.getSelectedTabPosition());
                finish();
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(refresh);

                // The new instance reads Constant.lang in onCreate. The launch only happens after
                // this handler returns, so saving it here is still in time.
                sharedPreferenceUtilsMain.setValue(Constant.lang, MainPhoneLanguage);
                // Keeps the splash screen's static language copy in step with this change.
                SplashActivity.phoneLanguage = MainPhoneLanguage;
                LocalUtils.updateConfig(getApplicationContext(), MainPhoneLanguage);

                Configuration config = getResources().getConfiguration();
                // The direction is set only on API 21 and above, where Locale.forLanguageTag is
                // available.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        config.setLayoutDirection(new Locale(MainPhoneLanguage));
                        getBaseContext().getResources().getConfiguration().setLayoutDirection(Locale.forLanguageTag(MainPhoneLanguage));
                    }

                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
            }

        }).show();
    }

    /**
     * Puts the chosen locale back into any new configuration, so a system configuration change
     * does not switch the screen to another language. Nothing happens until onCreate has set
     * locale.
     */
    @Override
    public void onConfigurationChanged(Configuration newBase) {
        super.onConfigurationChanged(newBase);
        if (locale != null) {
            newBase.locale = locale;
            Locale.setDefault(locale);
            getBaseContext().getResources().updateConfiguration(newBase, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The icon switches between open and closed. Closing resets the search like the home item
        // does; opening shows the ads page, fades the box in, shows the close icon and brings up
        // the keyboard.
        if (id == R.id.iv_searchView) {
            if (searchViewIsOpened) {
                searchViewIsOpened = false;
                Helpers.hideKeyboard(MainActivity.this);
                imageSearchView.setImageResource(R.drawable.ic_search_black_24dp);
                inputToSearch.setVisibility(View.INVISIBLE);
                inputToSearch.setText("");
                YoYo.with(Techniques.SlideInLeft)
                        .duration(100)
                        .playOn(inputToSearch);
                inputToSearch.setHint(getString(R.string.title_Search));
                AdvertisementFragment.linearSearchContainer.setVisibility(View.GONE);
                AdvertisementFragment.linearFeaturedContainer.setVisibility(View.VISIBLE);
                AdvertisementFragment.linearAllAdsContainer.setVisibility(View.VISIBLE);
            } else {
                viewPager.setCurrentItem(0, true);
                // The fade-in is attached before the box becomes visible so that it plays as the
                // box appears.
                Animation in = AnimationUtils.loadAnimation(MainActivity.this, android.R.anim.fade_in);
                inputToSearch.setAnimation(in);
                searchViewIsOpened = true;
                imageSearchView.setImageResource(R.drawable.ic_close_black_24dp);
                Helpers.showSoftKeyboard(inputToSearch, this);
                inputToSearch.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.tv_linkToAllAdvertisement) {
            viewPager.setCurrentItem(0, true);
            searchViewIsOpened = false;
            Helpers.hideKeyboard(MainActivity.this);
            imageSearchView.setImageResource(R.drawable.ic_search_black_24dp);
            inputToSearch.setVisibility(View.INVISIBLE);
            inputToSearch.setText("");
            YoYo.with(Techniques.SlideInLeft)
                    .duration(100)
                    .playOn(inputToSearch);
            inputToSearch.setHint(getString(R.string.title_Search));
            AdvertisementFragment.linearSearchContainer.setVisibility(View.GONE);
            AdvertisementFragment.linearFeaturedContainer.setVisibility(View.VISIBLE);
            AdvertisementFragment.linearAllAdsContainer.setVisibility(View.VISIBLE);
        } else if (id == R.id.tv_linkToMyAds) {
            Intent i = new Intent(MainActivity.this.getApplicationContext(), MyAdsActivity.class);
            startActivity(i);
        } else if (id == R.id.tv_linkToMyFavAds) {
            Intent i = new Intent(MainActivity.this.getApplicationContext(), FavouriteAdsActivity.class);
            startActivity(i);
        } else if (id == R.id.tv_linkToChats) {
            Intent i = new Intent(MainActivity.this.getApplicationContext(), ChatActivity.class);
            i.putExtra(Constant.typeIntent, Constant.typeChat);
            startActivity(i);


        } else if (id == R.id.tv_linkToPayment) {
            // Shows a fixed notice; getExtraIntent keeps this link hidden.
            Toast.makeText(this, "waiting for upload to google play", Toast.LENGTH_SHORT).show();

        } else if (id == R.id.tv_linkToSettings) {
            Intent i = new Intent(MainActivity.this.getApplicationContext(), SettingActivity.class);
            startActivity(i);


        } else if (id == R.id.tv_linkToTerms) {
            // The terms and about links both open an external page in the browser through
            // Helpers.intentBrowser.
            String url = "http://www.app-portal.example/privacy.php";
            Helpers.intentBrowser(MainActivity.this, url);

        } else if (id == R.id.tv_linkToAbout) {
            String url = "http://www.app-portal.example/about-us.php";
            Helpers.intentBrowser(MainActivity.this, url);
        } else if (id == R.id.tv_linkToLanguage) {
            changeMainPhoneLanguage();
        } else if (id == R.id.tv_linkToSignOut) {
            // Sign-out goes through the server; the stored user is cleared only after a successful
            // reply, in getResponse.
            new sendLogoutRequest().execute();
        } else if (id == R.id.tv_linkToSignIn) {
            Intent i = new Intent(MainActivity.this.getApplicationContext(), LoginActivity.class);
            startActivity(i);
        } else if (id == R.id.tv_linkToContactUs) {
            Intent i = new Intent(MainActivity.this.getApplicationContext(), ContactUsActivity.class);
            startActivity(i);
        }
        // Any handled click closes the side menu if it is open, so the chosen screen is not left
        // behind the menu.
        if (slidingRootNavLayout.isMenuOpened()) {
            slidingRootNavLayout.closeMenu();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open side menu first; only a second press leaves the screen.
        if (slidingRootNavLayout.isMenuOpened()) {
            slidingRootNavLayout.closeMenu();
        } else {
            super.onBackPressed();
        }
    }
}
