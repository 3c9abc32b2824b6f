/*
 * Shows one engineer job from the extras of the launching Intent, loads its comment thread, and
 * lets a signed-in user post a comment. onCreate binds and styles the views, fills them through
 * getExtraIntents, then builds EngineersData objects whose requestSuccess and requestError
 * callbacks switch between the progress, answers and tap-to-retry views. The comments RecyclerView
 * shows the static EngineersData.jobCommentsAdapter, so the rows come from that shared adapter,
 * not from the callbacks here. A user who is not signed in is sent to LoginActivity with every job
 * extra this page received. Tapping a numeric phone number asks for CALL_PHONE and then dials it.
 */
package com.renrera.app.activities.data;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.sign.LoginActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.data.EngineersData;
import com.renrera.app.helpers.Dialogs;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.helpers.Helpers;

import java.util.List;

/**
 * Holds the job values read from the Intent in fields, so the click listeners and the login Intent
 * can read them after onCreate has returned.
 */
public class EngineerPageActivity extends AppCompatActivity {

    String TAG = "EngineerPageActivity";

    Toolbar toolbar;
    SwipeRefreshLayout refreshLayout;
    LinearLayout linearLocationOnMap , linearEngineerPageContainer , linearTapToRetry;
    ImageView imageAddImageComment , imageSendComment , imageLocationOnMap;
    RelativeLayout relativeAnswersContainer;
    TextView textToolbarTitle , textEngineerName , textEngineerTitle , textEngineerCategory , textEngineerPhone , textEngineerDescription , textEngineerTime , errorFound;
    EditText inputCommentBody;
    ProgressBar progressBar;

    /**
     * Static, so it refers to the list of the most recently created instance of this activity
     * until another instance replaces it.
     */
    public static RecyclerView commentsList;
    LinearLayoutManager linearLayoutManager;

    /**
     * These defaults remain when the Intent has no extras: empty strings, and 0 for the ids.
     */
    String userName = "";
    String engineerPhone = "";
    String engineerTitle = "";
    String engineerCategory = "";
    String engineerDescription = "";
    String jobTime = "";
    String latLng = "";
    int engineerJobID = 0;
    int userID = 0;
    /**
     * A value of 0 on either axis means no usable location; the map click handler checks for this
     * before opening a map.
     */
    double latitude = 0;
    double longitude = 0;

    EngineersData data;
    /**
     * Built once in onCreate and reused for the first load and every swipe refresh, so each fetch
     * uses the same job id.
     */
    EngineersData commentsData;
    /**
     * Replaced by a new object on each send, each carrying the comment text typed at that moment.
     */
    EngineersData addComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        Helpers.mainDirections(EngineerPageActivity.this);
        setContentView(R.layout.activity_engineer_page);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000/0000000000");
        AdView mAdView = findViewById(R.id.publisherAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        toolbar = findViewById(R.id.toolbarEngineerPage);
        inputCommentBody = findViewById(R.id.et_commentBody);
        imageAddImageComment = findViewById(R.id.iv_addImageComment);
        imageSendComment = findViewById(R.id.iv_sendComment);
        imageLocationOnMap = findViewById(R.id.iv_locationOnMap);
        textToolbarTitle = findViewById(R.id.tv_problemTitleTag);
        textEngineerName = findViewById(R.id.tv_engineerName);
        textEngineerPhone = findViewById(R.id.tv_engineerPhone);
        textEngineerCategory = findViewById(R.id.tv_engineerCategory);
        textEngineerTitle = findViewById(R.id.tv_engineerTitle);
        textEngineerDescription = findViewById(R.id.tv_engineerDescription);
        textEngineerTime = findViewById(R.id.tv_engineerTime);
        errorFound = findViewById(R.id.tv_errorFound);
        refreshLayout = findViewById(R.id.swl_refreshList);
        commentsList = findViewById(R.id.rv_listJobComments);
        linearLocationOnMap = findViewById(R.id.ll_linearLocationOnMap);
        linearEngineerPageContainer = findViewById(R.id.ll_engineerPageContainer);
        linearTapToRetry = findViewById(R.id.ll_tapToRetry);
        relativeAnswersContainer = findViewById(R.id.relativeAnswersContainer);
        progressBar = findViewById(R.id.pb_loadingProgress);

        Fonts.applyFontToTextView(textToolbarTitle , EngineerPageActivity.this);
        Fonts.applyFontToTextView(textEngineerName , EngineerPageActivity.this);
        Fonts.applyFontToTextView(textEngineerPhone , EngineerPageActivity.this);
        Fonts.applyFontToTextView(textEngineerCategory , EngineerPageActivity.this);
        Fonts.applyFontToTextView(textEngineerTitle , EngineerPageActivity.this);
        Fonts.applyFontToTextView(textEngineerDescription , EngineerPageActivity.this);
        Fonts.applyFontToTextView(textEngineerTime , EngineerPageActivity.this);

        // For Arabic the send arrow is turned 180 degrees so it points in the right-to-left
        // direction; 360 leaves it as drawn.
        if (MainActivity.MainPhoneLanguage.equalsIgnoreCase("ar")){
            imageSendComment.setRotation(180);
        }else {
            imageSendComment.setRotation(360);
        }

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // reverseLayout is true, so adapter position 0 is drawn at the bottom and later positions
        // stack upward.
        linearLayoutManager = new LinearLayoutManager(getApplicationContext() , RecyclerView.VERTICAL , true);
        commentsList.setLayoutManager(linearLayoutManager);
        commentsList.setHasFixedSize(true);
        commentsList.setItemAnimator(new DefaultItemAnimator());
        // Keeps up to 20 off-screen item views ready before they go back to the recycled pool.
        commentsList.setItemViewCacheSize(20);
        commentsList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Image attachments are hidden, so a comment can only be text.
        imageAddImageComment.setVisibility(View.GONE);

        // Must run before commentsData is built below, because that constructor takes engineerJobID
        // by value; moved later, the comments request would use the default 0.
        getExtraIntents();

        // Both callbacks do nothing, so no result from this object changes the screen.
        data = new EngineersData(EngineerPageActivity.this) {

            @Override
            public void requestSuccess(String response) {}

            @Override
            public void requestError(int errorCode) {}
        };

        commentsData = new EngineersData(EngineerPageActivity.this , engineerJobID) {

            @Override
            public void requestSuccess(String response) {
                // On success only the loading and error views change; the rows themselves come
                // from the shared adapter set below.
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                relativeAnswersContainer.setVisibility(View.VISIBLE);
                linearTapToRetry.setVisibility(View.GONE);
                errorFound.setVisibility(View.GONE);
            }

            @Override
            public void requestError(int errorCode) {
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                relativeAnswersContainer.setVisibility(View.GONE);
                linearTapToRetry.setVisibility(View.VISIBLE);
                errorFound.setVisibility(View.VISIBLE);
                // setText(int) treats errorCode as a string resource id, so requestError must pass
                // a valid resource id, not a raw status code.
                errorFound.setText(errorCode);
            }
        };

        // A new getJobComments object is created for each fetch, here and in the refresh listener,
        // rather than one being reused.
        commentsData.new getJobComments().execute();

        // The adapter is static and owned by EngineersData, so every instance of this activity
        // shows the same adapter object.
        commentsList.setAdapter(EngineersData.jobCommentsAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe-to-refresh starts a fresh fetch; either callback then calls
                // setRefreshing(false) to stop the spinner.
                commentsData.new getJobComments().execute();
            }
        });

        imageSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The login flag is read with a default of false, so an unset preference counts as
                // signed out and leads to LoginActivity.
                if (MainActivity.sharedPreferenceUtilsMain.getBooleanValue(Constant.loginChecked , false)){

                    // Only an empty string is rejected; a body of spaces only, such as "  ", is
                    // not empty and is sent.
                    if (inputCommentBody.getText().toString().isEmpty()){
                        YoYo.with(Techniques.Shake).duration(100).playOn(inputCommentBody);
                        inputCommentBody.requestFocus();
                        inputCommentBody.setError(getString(R.string.textCommentEmpty));
                    }else {
                        // Both controls stay disabled while the request runs so the same text
                        // cannot be sent twice; both callbacks enable them again.
                        imageSendComment.setEnabled(false);
                        inputCommentBody.setEnabled(false);

                        // The author is the signed-in identity from MainActivity, not the userID
                        // and userName extras shown on this page.
                        addComment = new EngineersData(EngineerPageActivity.this , engineerJobID , MainActivity.userID , MainActivity.userName , inputCommentBody.getText().toString()) {

                            @Override
                            public void requestSuccess(String response) {
                                // The input is cleared only on success; on failure the text stays
                                // so the user can send it again.
                                inputCommentBody.setText("");
                                imageSendComment.setEnabled(true);
                                inputCommentBody.setEnabled(true);
                            }

                            @Override
                            public void requestError(int errorCode) {
                                imageSendComment.setEnabled(true);
                                inputCommentBody.setEnabled(true);
                                Toast.makeText(EngineerPageActivity.this , ""+getString(R.string.textAddCommentFailed) , Toast.LENGTH_SHORT).show();
                                // As in the comments callback, errorCode is resolved with
                                // getString, so it must be a string resource id; the two toasts
                                // are queued one after the other.
                                Toast.makeText(EngineerPageActivity.this , ""+getString(errorCode) , Toast.LENGTH_SHORT).show();
                            }
                        };

                        addComment.new AddJobCommentRequest().execute();
                    }
                }else {
                    // Carries the comment type marker and every job extra this page received, so
                    // LoginActivity has the full job data.
                    Intent intent = new Intent(EngineerPageActivity.this , LoginActivity.class);
                    intent.putExtra(Constant.typeIntent , Constant.typeEngineerComment);
                    intent.putExtra(Constant.id , engineerJobID);
                    intent.putExtra(Constant.user_id , userID);
                    intent.putExtra(Constant.user_name , userName);
                    intent.putExtra(Constant.title , engineerTitle);
                    intent.putExtra(Constant.category , engineerCategory);
                    intent.putExtra(Constant.phone , engineerPhone);
                    intent.putExtra(Constant.description , engineerDescription);
                    intent.putExtra(Constant.lat_lon , latLng);
                    intent.putExtra(Constant.created_at , jobTime);

                    Log.d(TAG, "onClick: Intent To Login "+engineerJobID+" - "+userID);
                    Log.d(TAG, "onClick: Intent To Login "+userName+" - "+engineerTitle);
                    Log.d(TAG, "onClick: Intent To Login "+engineerCategory+" - "+engineerPhone);
                    Log.d(TAG, "onClick: Intent To Login "+engineerDescription+" - "+latLng);
                    Log.d(TAG, "onClick: Intent To Login "+jobTime);

                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Copies each extra into its field and then into its view; with no extras at all, nothing is
     * set and the views keep their layout text.
     */
    private void getExtraIntents(){
        if (getIntent().getExtras() != null){
            engineerJobID = getIntent().getExtras().getInt(Constant.id);
            userID = getIntent().getExtras().getInt(Constant.user_id);
            userName = getIntent().getExtras().getString(Constant.user_name);
            engineerTitle = getIntent().getExtras().getString(Constant.title);
            engineerCategory = getIntent().getExtras().getString(Constant.category);
            engineerPhone = getIntent().getExtras().getString(Constant.phone);
            engineerDescription = getIntent().getExtras().getString(Constant.description);
            latLng = getIntent().getExtras().getString(Constant.lat_lon);
            jobTime = getIntent().getExtras().getString(Constant.created_at);
            
            // The literal text "null" marks a missing value and shows the unknown label; each key
            // must be present, because an absent key gives a real null and equals would throw.
            if (userName .equals("null")){
                textEngineerName.setText(getString(R.string.textUnknown));
                textToolbarTitle.setText(getString(R.string.textUnknown));
            }else {
                textEngineerName.setText(userName);
                textToolbarTitle.setText(userName);
            }

            if (engineerTitle.equals("null")){
                textEngineerTitle.setText(getString(R.string.textUnknown));
            }else {
                textEngineerTitle.setText(engineerTitle);
            }

            if (engineerCategory .equals("null")){
                textEngineerCategory.setText(getString(R.string.textUnknown));
            }else {
                textEngineerCategory.setText(engineerCategory);
            }

            if (engineerPhone .equals("null")){
                textEngineerPhone.setText(getString(R.string.textUnknown));
            }else {
                textEngineerPhone.setText(engineerPhone);
            }

            if (engineerDescription .equals("null")){
                textEngineerDescription.setText(getString(R.string.textUnknown));
            }else {
                textEngineerDescription.setText(engineerDescription);
            }

            if (jobTime .equals("null")){
                textEngineerTime.setText(getString(R.string.textUnknown));
            }else {
                textEngineerTime.setText(jobTime);
            }

            try {
                // latLng is expected as "lat/lon"; for example "30.05/31.23" gives latitude 30.05
                // and longitude 31.23. A missing slash, a non-numeric part or a null string
                // throws, and the catch block hides the map link.
                String[] separated = latLng.split("/");
                latitude = Double.parseDouble(separated[0]);
                longitude = Double.parseDouble(separated[1]);
                Log.d(TAG, "getExtraIntents: "+latitude +"  /  "+longitude);
                linearLocationOnMap.setVisibility(View.VISIBLE);
                linearLocationOnMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A value that parses to 0 still blocks the map; for example "0/31.23"
                        // shows the link, but tapping it does nothing.
                        if (latitude != 0 && longitude != 0){
                            Helpers.showLocationOnMaps(EngineerPageActivity.this , latitude , longitude , engineerTitle);
                        }
                    }
                });
            }catch (Exception e){
                // Resets both values, because latitude may already have been set when only the
                // longitude part failed.
                latitude = 0;
                longitude = 0;
                linearLocationOnMap.setVisibility(View.GONE);
            }

            textEngineerPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on a number that fails isOnlyNumber are ignored, so no permission is
                    // asked for and no call is placed.
                    if(Helpers.isOnlyNumber(engineerPhone)) {
                        requestPhonePermission();
                    }
                }
            });
        }
    }

    /**
     * Dexter checks and, when needed, requests CALL_PHONE; the listener places the call only once
     * the permission is granted.
     */
    private void requestPhonePermission(){
        Dexter.withActivity(EngineerPageActivity.this)
                .withPermissions(Manifest.permission.CALL_PHONE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if(report.areAllPermissionsGranted()){
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + engineerPhone));
                            // Checks the permission again right before starting ACTION_CALL; if it
                            // is not granted, the method returns without calling.
                            if (ActivityCompat.checkSelfPermission(EngineerPageActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            startActivity(intent);
                        }else if(report.isAnyPermissionPermanentlyDenied()) {
                            Dialogs.showMessage(EngineerPageActivity.this , R.string.phonePermissionExplain , Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the system request without showing a custom rationale first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:

                // The toolbar's up arrow closes this activity; super.onOptionsItemSelected still
                // runs after the switch for every item.
                finish();

                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
}
