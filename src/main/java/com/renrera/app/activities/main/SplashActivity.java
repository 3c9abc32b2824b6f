/*
 * Launcher screen that fixes the app's language before any layout is inflated, then hands off to
 * MainActivity. onCreate reads the saved language from preferences, defaulting to Arabic, and
 * pushes it into the default Locale and the resource configuration. It then inflates the layout,
 * shows the version name and calls checkStates. A logged-in user goes straight on; otherwise
 * animation listeners chain a logo slide, a title slide, a shake and a one-second delay before the
 * hand-off. The chosen locale is kept in static fields so onConfigurationChanged and other classes
 * can reuse it.
 */
package com.renrera.app.activities.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrera.app.R;
import com.renrera.app.constants.Constant;
import com.renrera.app.helpers.Helpers;
import com.renrera.app.helpers.SharedPreferenceUtils;

import java.util.Locale;

public class SplashActivity extends AppCompatActivity {

    ImageView splashLogo;
    TextView textVersionName;
    TextView appName;

    int duration = 4000;


    String TAG = "SplashActivity";
    public static SharedPreferenceUtils sharedPreferenceUtilsSplash;

    /**
     * Starts empty; onCreate replaces it with the stored language code or "ar". Application reads
     * it too.
     */
    public static String phoneLanguage = "";

    public static Configuration config;
    public static Locale locale;
    public static Configuration configuration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferenceUtilsSplash = new SharedPreferenceUtils(this);

        config = getBaseContext().getResources().getConfiguration();
        phoneLanguage = sharedPreferenceUtilsSplash.getStringValue(Constant.lang, "");
        Log.d(TAG, "onCreate: phoneLanguage1 " + phoneLanguage);
        // No saved language (first run or cleared preferences) falls back to Arabic, so the Locale
        // below is never built from an empty code.
        if (phoneLanguage.equals("")) {
            phoneLanguage = "ar";
        }
        Log.d(TAG, "onCreate: phoneLanguage2 " + phoneLanguage);

        locale = new Locale(phoneLanguage);
        Locale.setDefault(locale);
        config.locale = locale;


        configuration = getResources().getConfiguration();
        // setLayoutDirection exists from API 17; on older devices only the locale is changed, so
        // no layout direction is requested there.
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLayoutDirection(new Locale(phoneLanguage));
        }

        // This must happen before setContentView so the layout and its strings are resolved with
        // the chosen locale.
        getResources().updateConfiguration(configuration,
                getResources().getDisplayMetrics());

        Helpers.splashDirections(this);
        setContentView(R.layout.activity_splash);

        textVersionName = findViewById(R.id.tv_versionName);
        appName = findViewById(R.id.tv_appName);
        splashLogo = findViewById(R.id.iv_splashLogo);
        // getVersionName returns "" when the package lookup fails, and the layout's own text is
        // then left in place.
        if (!getVersionName().isEmpty()) {
            textVersionName.setText(getVersionName());
        }
        Helpers.initializeSSLContext(this);
        checkStates();

    }



    private void checkStates() {
        Log.d(TAG, "checkStates: login " + sharedPreferenceUtilsSplash.getBooleanValue(Constant.loginChecked, false));
        // Logged-in users skip the animation and reach MainActivity at once; the flag defaults to
        // false when it was never stored.
        if (sharedPreferenceUtilsSplash.getBooleanValue(Constant.loginChecked, false)) {

            goToMainActivity();

        } else {
            goToMainActivityAnimated();
        }
    }

    private void goToMainActivityAnimated() {


        animLogo();

    }

    private void animLogo() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_bottom);

        splashLogo.startAnimation(animation);
        // Starting the title slide from onAnimationStart runs both slides together, while the
        // shake waits for the logo slide to end.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animAppName();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                animShake();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void animAppName() {
        appName.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slider_top);
        appName.startAnimation(animation);
    }


    public void animShake() {

        // The same Animation object is started on both views and carries the single listener that
        // schedules the hand-off.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        appName.startAnimation(animation);
        splashLogo.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // This Handler is created on the UI thread, so the delayed start of MainActivity
                // also runs there, 1000 ms after the shake ends, unless the user has left with back.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                        finish();
                    }
                }, 1000);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    private void goToMainActivity() {
        // finish removes the splash from the back stack, so pressing back in MainActivity does not
        // return here.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }


    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);

        // Re-applies the locale chosen in onCreate to each new configuration, so a change
        // delivered by the system does not bring back the device language. This is skipped while
        // locale is still null.
        if (locale != null) {
            conf.locale = locale;
            Locale.setDefault(locale);
            getBaseContext().getResources().updateConfiguration(conf,
                    getBaseContext().getResources().getDisplayMetrics());
        }

    }

    public int getVersionCode() {
        // Returns 0 if the package lookup throws NameNotFoundException.
        int v = 0;
        try {
            v = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return v;
    }

    public String getVersionName() {
        String v = "";
        try {
            v = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return v;
    }


}
