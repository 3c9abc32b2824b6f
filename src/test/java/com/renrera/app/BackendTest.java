package com.renrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.karumi.dexter.DexterActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.helpers.SharedPreferenceUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Runs the app under Robolectric against the backend stand-in, started once in this JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected static final BackendServer backend;

    static {
        try {
            backend = BackendServer.start(0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("renrera.server", backend.url());
    }

    /** Lets the replies this test asked for arrive within it, so none reaches the next test. */
    @After
    public void deliverPendingReplies() throws InterruptedException {
        deliver(15);
    }

    /**
     * Runs the main looper until the condition holds (replies arrive from the network threads),
     * then a little longer, so that a reply the server has already sent reaches the app too.
     */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    deliver(5);
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    private static void deliver(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Answers Dexter's phone permission request, as the user does in the system's dialog. */
    protected static void answerPhonePermission(Activity from, boolean grant) {
        Intent intent = nextStarted(from);
        assertNotNull(from.getPackageManager().resolveActivity(intent, 0)); // registered in the manifest
        Activity ask = Robolectric.buildActivity(DexterActivity.class, intent).setup().get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(ask).getAction());
        String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CALL_PHONE, asked[0]);
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        ask.onRequestPermissionsResult(0, asked, new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All texts shown under a view, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Signs a user up and verifies the code from the SMS outbox, as the app's screens do; returns the id. */
    protected static int verifiedUser(String name, String phone, String password) throws Exception {
        JSONObject reply = post("action=user_signup&username=" + name + "&email=" + name + "@mail.test&phone=" + phone
                + "&password=" + password + "&c_password=" + password + "&usertype=1");
        int id = reply.getInt("user_id");
        post("action=vrerifyregistrationotp&verification=" + id + "&otp_verify=" + backend.lastSms(phone));
        return id;
    }

    /** Posts an ad for this user in a sub-category, as the ad form uploads it; returns its id. */
    protected static int postAd(int userId, String title, int subCategory, boolean featured) throws Exception {
        return post("action=add_post&user_id=" + userId + "&title=" + title + "&category_id=" + subCategory
                + "&price=100&description=" + title + "&city=Riyadh&adtype=1&premiumOption=" + (featured ? 1 : 0))
                .getInt("ad_id");
    }

    /** The preferences a login leaves behind, so the app starts as this user. */
    protected static void rememberLogin(int userId) {
        SharedPreferenceUtils prefs = new SharedPreferenceUtils(RuntimeEnvironment.getApplication());
        prefs.setValue(Constant.user_id, userId);
        prefs.setValue(Constant.loginChecked, true);
    }

    private static JSONObject post(String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/api/api.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}
