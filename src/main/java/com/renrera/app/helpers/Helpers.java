package com.renrera.app.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renrera.app.R;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.main.SplashActivity;
import com.renrera.app.constants.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.net.ssl.SSLContext;

public class Helpers {
    private static final String TAG = "Helpers";
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int MAX_IMAGE_SIZE = 1280;

    /**
     * Lays the window out right to left for Arabic, left to right otherwise. The language is the
     * one MainActivity applied, or the saved one ("ar" when none) before MainActivity has run.
     */
    public static void mainDirections(Activity activity) {
        String lang = MainActivity.MainPhoneLanguage;
        if (lang == null || lang.isEmpty()) {
            lang = new SharedPreferenceUtils(activity).getStringValue(Constant.lang, "ar");
        }
        setDirection(activity, lang);
    }

    /**
     * Same as mainDirections for the splash and sign-in screens, with SplashActivity's language.
     */
    public static void splashDirections(Activity activity) {
        setDirection(activity, SplashActivity.phoneLanguage.isEmpty() ? "ar" : SplashActivity.phoneLanguage);
    }

    private static void setDirection(Activity activity, String lang) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            boolean arabic = lang.equalsIgnoreCase("ar") || lang.equalsIgnoreCase("العربية");
            activity.getWindow().getDecorView().setLayoutDirection(arabic ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Makes a TLS 1.2 context with the platform's own key and trust managers the default.
     * Nothing else is changed; a failure keeps the existing default.
     */
    public static void initializeSSLContext(Context context) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            SSLContext.setDefault(sslContext);
        } catch (Exception e) {
            Log.d(TAG, "initializeSSLContext: " + e);
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(View view, Context context) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Opens the address in a browser; an empty address does nothing.
     */
    public static void intentBrowser(Context context, String url) {
        if (url != null && !url.isEmpty()) {
            startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static void launchBrowser(Context context, String url) {
        intentBrowser(context, url);
    }

    /**
     * Opens a maps app at the point, with the label as the place name.
     */
    public static void showLocationOnMaps(Context context, double lat, double lng, String label) {
        String point = lat + "," + lng;
        Uri uri = Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(label == null ? "" : label) + ")");
        startIntent(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void shareText(Context context, String text, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startIntent(context, Intent.createChooser(intent, subject));
    }

    private static void startIntent(Context context, Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "startIntent: no app for " + intent);
        }
    }

    /**
     * True only for a non-empty text made of the digits 0-9.
     */
    public static boolean isOnlyNumber(String text) {
        return text != null && text.matches("[0-9]+");
    }

    /**
     * What the preferences keep in place of a password: a random salt and the password's salted
     * PBKDF2 hash, "salt:hash" in Base64.
     */
    public static String hashPassword(String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(pbkdf2(password, salt), Base64.NO_WRAP);
    }

    /**
     * True when the password is the one that hashPassword turned into the stored value.
     */
    public static boolean passwordMatches(String password, String stored) {
        String[] parts = stored.split(":");
        return parts.length == 2 && MessageDigest.isEqual(Base64.decode(parts[1], Base64.NO_WRAP),
                pbkdf2(password, Base64.decode(parts[0], Base64.NO_WRAP)));
    }

    private static byte[] pbkdf2(String password, byte[] salt) {
        try {
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text to show for a failed Retrofit call: a timeout, no connection, or a general error.
     */
    public static String fetchErrorMessage(Context context, Throwable throwable) {
        int messageId = R.string.textErrorMessage;
        if (throwable instanceof InterruptedIOException || throwable instanceof TimeoutException) {
            messageId = R.string.timeOutConnection;
        } else if (throwable instanceof SocketException || throwable instanceof UnknownHostException) {
            messageId = R.string.noInternetConnection;
        }
        return context.getString(messageId);
    }

    /**
     * True when every permission is granted. Otherwise it asks for them, once per screen, and
     * returns false; the screen checks again when it resumes.
     */
    public static boolean requestCameraPermission(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                if (firstTime(activity, "permissionsRequested")) {
                    ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Recreates the screen so it reads its data again, once per screen, so a reading that keeps
     * failing does not restart it over and over.
     */
    public static void refresh(Activity activity) {
        if (firstTime(activity, "refreshed")) {
            activity.recreate();
        }
    }

    private static boolean firstTime(Activity activity, String key) {
        if (activity.getIntent().getBooleanExtra(key, false)) return false;
        activity.getIntent().putExtra(key, true);
        return true;
    }

    private static Geocoder geocoder;
    private static Locale geocoderLocale;

    /**
     * The device's Geocoder for the current language. One is kept and reused until the language
     * changes.
     */
    public static Geocoder geocoder(Context context) {
        if (geocoder == null || !Locale.getDefault().equals(geocoderLocale)) {
            geocoderLocale = Locale.getDefault();
            geocoder = new Geocoder(context.getApplicationContext(), geocoderLocale);
        }
        return geocoder;
    }

    private static Address findAddress(Context context, double lat, double lng) {
        try {
            List<Address> addresses = geocoder(context).getFromLocation(lat, lng, 1);
            if (addresses != null && !addresses.isEmpty()) return addresses.get(0);
        } catch (Exception e) {
            Log.d(TAG, "findAddress: " + e);
        }
        return null;
    }

    /**
     * The readable address of the point from the device's Geocoder, or "" when there is none.
     */
    public static String getPhysicalLocation(Context context, double lat, double lng) {
        Address address = findAddress(context, lat, lng);
        String line = address == null ? null : address.getAddressLine(0);
        return line == null ? "" : line;
    }

    /**
     * The city, a line break, then the region (or country) of the point. The second line is never
     * empty, so split("\n") always gives two parts.
     */
    public static String getAddress(Context context, double lat, double lng) {
        Address address = findAddress(context, lat, lng);
        String city = "", region = null;
        if (address != null) {
            city = address.getLocality() != null ? address.getLocality()
                    : address.getSubAdminArea() != null ? address.getSubAdminArea() : "";
            region = address.getAdminArea() != null ? address.getAdminArea() : address.getCountryName();
        }
        return city + "\n" + (region == null || region.isEmpty() ? " " : region);
    }

    /**
     * A JPEG copy of the image, scaled so its longer side is at most 1280 pixels, in the cache
     * folder. The original file is returned when it cannot be read as an image.
     */
    public static File compressImage(File file, Context context) {
        File compressed = new File(context.getCacheDir(), "upload_" + file.getName());
        try (FileOutputStream out = new FileOutputStream(compressed)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) return compressed;
        } catch (Exception e) {
            Log.d(TAG, "compressImage: " + e);
        }
        return file;
    }

    /**
     * The date text as milliseconds since 1970, or 0 when it does not match the format.
     */
    public static long convertLongDate(Context context, String format, String date) {
        try {
            return new SimpleDateFormat(format, Locale.ENGLISH).parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
