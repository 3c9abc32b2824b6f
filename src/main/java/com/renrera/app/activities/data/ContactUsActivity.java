/*
 * Contact screen whose buttons open external pages in a browser or open SendMessageActivity.
 * onCreate finds the buttons, applies the custom font to each and registers the activity itself as
 * their click listener; onClick then dispatches on the clicked view's id to the matching Urls page
 * or activity. Two of the social buttons are hidden, though they still get the font and the
 * listener.
 */
package com.renrera.app.activities.data;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.renrera.app.R;
import com.renrera.app.constants.Urls;
import com.renrera.app.helpers.Fonts;
import com.renrera.app.helpers.Helpers;

import mehdi.sakout.fancybuttons.FancyButton;

public class ContactUsActivity extends AppCompatActivity implements View.OnClickListener {

    String TAG = "ContactUsActivity";
    Toolbar toolbar;
    FancyButton officialPage, sendMessage, facebook, google, twitter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        Helpers.mainDirections(this);
        setContentView(R.layout.activity_contact_us);

        toolbar = findViewById(R.id.toolbarContactUs);
        officialPage = findViewById(R.id.btn_officialPage);
        sendMessage = findViewById(R.id.btn_sendMessageMail);
        facebook = findViewById(R.id.btn_facebook);
        google = findViewById(R.id.btn_google);
        twitter = findViewById(R.id.btn_twitter);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar here because setSupportActionBar was just called
        // with it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The hidden buttons stay wired in onClick, so showing them again needs only a visibility
        // change.
        facebook.setVisibility(View.GONE);
        google.setVisibility(View.GONE);
        Fonts.applyFontToFancyButton(officialPage, this);
        Fonts.applyFontToFancyButton(sendMessage, this);
        Fonts.applyFontToFancyButton(facebook, this);
        Fonts.applyFontToFancyButton(google, this);
        Fonts.applyFontToFancyButton(twitter, this);
        officialPage.setOnClickListener(this);
        sendMessage.setOnClickListener(this);
        facebook.setOnClickListener(this);
        google.setOnClickListener(this);
        twitter.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports android.R.id.home, and it closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Matches on the app's R.id constants; a click from any view not listed does nothing.
        switch (v.getId()) {
            case R.id.btn_officialPage:
                Helpers.launchBrowser(this, Urls.officialPage);
                break;
            case R.id.btn_sendMessageMail:
                // An explicit intent opens SendMessageActivity on top of this screen, and no
                // extras are passed to it.
                Intent mailMessageIntent = new Intent(this, SendMessageActivity.class);
                startActivity(mailMessageIntent);
                break;
            case R.id.btn_twitter:
                Helpers.launchBrowser(this, Urls.twitterPage);
                break;
            case R.id.btn_facebook:
                Helpers.launchBrowser(this, Urls.facebookPage);
                break;
            case R.id.btn_google:
                Helpers.launchBrowser(this, Urls.googlePage);
                break;
        }
    }
}
