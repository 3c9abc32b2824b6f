/*
 * Shows one problem with its answers and lets the signed-in user post an answer. onCreate binds
 * the views, calls getExtraIntents to fill the header and problemID from the launching Intent,
 * then builds an AnswersData loader with that id and starts its request. The list is bound to the
 * static adapter held by AnswersData. Retry and pull-to-refresh re-run the same loader. The send
 * button either opens LoginActivity when the stored login flag is unset, or builds a new
 * AnswersData for the typed answer and locks the input until that request reports back.
 */
package com.renrera.app.activities.data;

import android.content.Intent;
import android.os.Bundle;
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
import com.renrera.app.R;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.sign.LoginActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.data.AnswersData;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.helpers.Helpers;

public class ProblemAnswerActivity extends AppCompatActivity {

    /**
     * Log tag used only by the add-answer error callback.
     */
    String TAG = "ProblemAnswerActivity";

    Toolbar toolbar;

    EditText inputCommentBody;

    ImageView imageAddImageComment;

    ImageView imageSendComment;

    /**
     * Static, so each onCreate rebinds it to the newest instance's view, and any code reading it
     * through the class sees that instance's view.
     */
    public static TextView textToolbarTitle;

    public static TextView problemTitle;

    public static TextView problemDescription;

    public static TextView problemTime;

    TextView userProblem;

    public static TextView problemCommentCount;

    TextView userTag;

    SwipeRefreshLayout refreshLayout;

    public static RecyclerView answersList;
    LinearLayoutManager linearLayoutManager;

    LinearLayout linearTapToRetry;

    TextView errorFound;

    RelativeLayout relativeAnswersContainer;

    ProgressBar progressBar;

    AnswersData data;
    /**
     * Static. Set in getExtraIntents and read when answersData and addAnswer are built and when
     * the login extras are assembled, so it holds whatever the last opened instance read.
     */
    public static int problemID;

    /**
     * Filled from shared preferences in getExtraIntents; the add-answer request passes
     * MainActivity.userName instead.
     */
    public static String userName = "";

    /**
     * answersData is built once and reused by the first load, retry and refresh; addAnswer is
     * replaced on every send.
     */
    AnswersData answersData, addAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        Helpers.mainDirections(ProblemAnswerActivity.this);
        setContentView(R.layout.activity_problem_answer);

        // The SDK is initialized before the banner's request is built and loaded, in that order.
        MobileAds.initialize(ProblemAnswerActivity.this, "YOUR_ADMOB_APP_ID");
        AdView mAdView = findViewById(R.id.publisherAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        toolbar = findViewById(R.id.toolbarProblemAnswer);
        inputCommentBody = findViewById(R.id.et_commentBody);
        imageAddImageComment = findViewById(R.id.iv_addImageComment);
        imageSendComment = findViewById(R.id.iv_sendComment);
        textToolbarTitle = findViewById(R.id.tv_problemTitleTag);
        problemTitle = findViewById(R.id.tv_problemTitle);
        problemDescription = findViewById(R.id.tv_problemDescription);
        problemTime = findViewById(R.id.tv_problemTime);
        userProblem = findViewById(R.id.tv_userProblem);
        problemCommentCount = findViewById(R.id.tv_problemCommentCount);
        userTag = findViewById(R.id.tv_userTag);
        errorFound = findViewById(R.id.tv_errorFound);
        refreshLayout = findViewById(R.id.swl_refreshList);
        answersList = findViewById(R.id.rv_listAnswers);
        linearTapToRetry = findViewById(R.id.ll_tapToRetry);
        relativeAnswersContainer = findViewById(R.id.relativeAnswersContainer);
        progressBar = findViewById(R.id.pb_loadingProgress);

        // Cleared so the toolbar's own title does not sit beside the custom title TextView filled
        // from the extras.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Fonts.applyFontToTextView(textToolbarTitle, ProblemAnswerActivity.this);
        Fonts.applyFontToTextView(problemTitle, ProblemAnswerActivity.this);
        Fonts.applyFontToTextView(problemDescription, ProblemAnswerActivity.this);
        Fonts.applyFontToTextView(problemTime, ProblemAnswerActivity.this);
        Fonts.applyFontToTextView(userProblem, ProblemAnswerActivity.this);
        Fonts.applyFontToTextView(userTag, ProblemAnswerActivity.this);

        // MainActivity.MainPhoneLanguage must already be set, or this throws. For "ar" the send
        // icon is turned 180 degrees; the other branch's 360 degrees draws it unrotated.
        if (MainActivity.MainPhoneLanguage.equalsIgnoreCase("ar")) {
            imageSendComment.setRotation(180);
        } else {
            imageSendComment.setRotation(360);
        }

        // reverseLayout is true, so adapter position 0 sits at the bottom and later items stack
        // upward.
        linearLayoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, true);
        answersList.setLayoutManager(linearLayoutManager);
        answersList.setHasFixedSize(true);
        answersList.setItemAnimator(new DefaultItemAnimator());
        // Keeps up to 20 off-screen item views ready without rebinding them.
        answersList.setItemViewCacheSize(20);
        answersList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Hidden and given no listener, so answers carry text only.
        imageAddImageComment.setVisibility(View.GONE);

        // Must run before answersData is constructed below, because that constructor reads
        // problemID.
        getExtraIntents();

        data = new AnswersData(ProblemAnswerActivity.this) {
            @Override
            public void requestSuccess(String response) {

            }

            @Override
            public void requestError(int error) {

            }
        };

        // Both callbacks end the spinner and the refresh indicator; success shows the answers
        // container and hides the retry row, error does the reverse and shows the error text.
        answersData = new AnswersData(ProblemAnswerActivity.this, problemID) {
            @Override
            public void requestSuccess(String response) {
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                relativeAnswersContainer.setVisibility(View.VISIBLE);
                linearTapToRetry.setVisibility(View.GONE);
                errorFound.setVisibility(View.GONE);
            }

            @Override
            public void requestError(int error) {
                progressBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                relativeAnswersContainer.setVisibility(View.GONE);
                linearTapToRetry.setVisibility(View.VISIBLE);
                errorFound.setVisibility(View.VISIBLE);
                // error is a string resource id, so the setText(int) overload looks the text up
                // instead of printing the number.
                errorFound.setText(error);
            }
        };
        // Starts the first load as the screen opens; the progress bar stays until one of the
        // callbacks hides it.
        answersData.new sendRequest().execute();

        // The adapter is not built here: the list shows whatever the static
        // AnswersData.answersAdapter holds.
        answersList.setAdapter(AnswersData.answersAdapter);

        linearTapToRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answersData.new sendRequest().execute();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                answersData.new sendRequest().execute();
            }
        });

        imageSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The default is false, so a missing preference counts as logged out and sends the
                // user to login.
                if (!MainActivity.sharedPreferenceUtilsMain.getBooleanValue(Constant.loginChecked, false)) {

                    // Carries the problem id and the texts now on screen under the same keys
                    // getExtraIntents reads.
                    Intent commentIntent = new Intent(ProblemAnswerActivity.this, LoginActivity.class);
                    commentIntent.putExtra(Constant.typeIntent, Constant.typeProblemComment);
                    commentIntent.putExtra(Constant.id, problemID);
                    commentIntent.putExtra(Constant.title, textToolbarTitle.getText().toString());
                    commentIntent.putExtra(Constant.description, problemDescription.getText().toString());
                    commentIntent.putExtra(Constant.user_name, userProblem.getText().toString());
                    commentIntent.putExtra(Constant.created_at, problemTime.getText().toString());
                    startActivity(commentIntent);

                } else {
                    // Only a truly empty field is rejected: a string of spaces passes and is sent.
                    if (inputCommentBody.getText().toString().isEmpty()) {
                        YoYo.with(Techniques.Shake).duration(100).playOn(inputCommentBody);
                        inputCommentBody.requestFocus();
                        inputCommentBody.setError(getString(R.string.textAnswerEmpty));
                    } else {

                        // Both stay disabled until a callback re-enables them, so repeated taps
                        // cannot start a second request for the same text.
                        imageSendComment.setEnabled(false);
                        inputCommentBody.setEnabled(false);

                        // Built fresh on each tap, with the problem id, the current user's id and
                        // name, and the typed text.
                        addAnswer = new AnswersData(ProblemAnswerActivity.this, problemID, MainActivity.userID, MainActivity.userName, inputCommentBody.getText().toString()) {
                            @Override
                            public void requestSuccess(String response) {
                                // The field is cleared only on success, so after a failure the
                                // text stays for another try.
                                inputCommentBody.setText("");
                                imageSendComment.setEnabled(true);
                                inputCommentBody.setEnabled(true);
                            }

                            @Override
                            public void requestError(int error) {
                                imageSendComment.setEnabled(true);
                                inputCommentBody.setEnabled(true);
                                // Two toasts in a row: a general failure message, then the message
                                // for the error resource id.
                                Toast.makeText(context, "" + context.getString(R.string.textAnswerFailed), Toast.LENGTH_SHORT).show();
                                Toast.makeText(context, "" + context.getString(error), Toast.LENGTH_SHORT).show();

                                Log.d(ProblemAnswerActivity.this.TAG, "AddAnswer: requestError: " + getString(error));
                            }
                        };
                        addAnswer.new AddAnswerRequest().execute();
                    }
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; super is still called and its result returned.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only when the Intent has extras; without them problemID and userName keep the values
     * already in the static fields.
     */
    private void getExtraIntents() {
        if (getIntent().getExtras() != null) {
            // Needs MainActivity.sharedPreferenceUtilsMain to be set up already.
            userName = MainActivity.sharedPreferenceUtilsMain.getStringValue(Constant.username, "");
            problemID = getIntent().getExtras().getInt(Constant.id);
            textToolbarTitle.setText(getIntent().getExtras().getString(Constant.title));
            problemTitle.setText(getIntent().getExtras().getString(Constant.title));
            problemDescription.setText(getIntent().getExtras().getString(Constant.description));
            userProblem.setText(getIntent().getExtras().getString(Constant.user_name));
            problemTime.setText(getIntent().getExtras().getString(Constant.created_at));

        }
    }
}
