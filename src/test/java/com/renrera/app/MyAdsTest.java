/*
 * Runs the ad flows against the backend store. They cover adding an ad with pictures, a map place
 * and a premium package, choosing and removing a package, the form's field checks one by one,
 * sending while offline and being refused, deactivating and reactivating an ad in my ads, and
 * editing an ad. Pictures come from an in-memory SQLite content provider registered under the
 * media authority and filled with three JPEG files, so the picker has something to list. The
 * geocoder's shadow answers any point with one fixed address. The picker and the map are opened
 * from the intent the form started for a result; once driven, their result is handed back with
 * receiveResult. Because the app's requests run on their own time, each test waits for finishing,
 * a dialog or a toast before it reads the store.
 */
package com.renrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.location.Address;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrera.app.activities.data.MapsActivity;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.user.AddAdvertiseActivity;
import com.renrera.app.activities.user.MyAdsActivity;
import com.renrera.app.constants.Urls;
import com.renrera.app.fragments.user.MyActiveAdsFragment;
import com.renrera.app.fragments.user.MyDeactivateAdsFragment;
import com.renrera.app.gallery.MultiImageSelectorActivity;
import com.renrera.app.helpers.Helpers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.Store;

/** Adding an ad (pictures, map place, premium package), my ads, editing an ad. */
public class MyAdsTest extends AdActions {

    /** The device's media store, as the picture picker reads it. */
    public static class MediaImages extends ContentProvider {
        /**
         * A null path gives an in-memory database, which lives as long as this provider instance.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // Only the three columns the pictures are written with exist: row id, file path and
            // date added.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The uri is ignored, so every query runs on the single images table, with the
            // caller's projection, filter and sort passed through unchanged.
            return db.query("images", columns, where, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that number is
            // appended to the given uri.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Signs in with three pictures on the device (storage and camera allowed); the main screen. */
    private static MainActivity signInWithPictures(String name, String phone) throws Exception {
        // The provider is created under the media authority that MediaStore's image uris use, so
        // the app's content resolver reaches this table.
        signIn(name, phone);
        Robolectric.buildContentProvider(MediaImages.class).create("media");
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Each file gets date_added equal to its number, 1 to 3, so the three rows have distinct
        // dates and a fixed order by date.
        for (int i = 1; i <= 3; i++) {
            File file = new File(dir, "pic_" + i + ".jpg");
            Files.write(file.toPath(), jpeg());
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            row.put(MediaStore.Images.Media.DATE_ADDED, i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        // Storage and camera permissions are granted before the main screen opens; the geocoder is
        // set up after it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = openMain();
        geocoderFinds(name + " Street, Riyadh");
        return main;
    }

    /** The device's geocoder, as the app uses it, finds this address in Riyadh at any point. */
    private static void geocoderFinds(String line) {
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, line);
        address.setLocality("Riyadh");
        // The shadow returns this one address for whatever coordinates are passed, so any map
        // point fills the location field with the given line.
        shadowOf(Helpers.geocoder(RuntimeEnvironment.getApplication())).setFromLocation(Collections.singletonList(address));
    }

    private static AddAdvertiseActivity addAdForm(MainActivity main) {
        // Option 0 of the add dialog leads to the ad form; EngineersTest uses option 1 for the job
        // form.
        main.findViewById(R.id.fab_addRent).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        return open(nextStarted(main), AddAdvertiseActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // Idling after the selection runs the spinner's posted selection callback before the next
        // step reads the form.
        idle();
    }

    /** Taps add, which must refuse with this message: on the field, or in a dialog (field 0). */
    private static void refused(Activity form, int message, int field) {
        form.findViewById(R.id.btn_addNewAdvertise).performClick();
        // Field 0 reads the latest dialog's text; any other id reads that field's error.
        // String.valueOf turns a missing error into "null", so the assertion fails instead of
        // throwing.
        assertEquals(form.getString(message), field == 0 ? dialogText() : String.valueOf(((EditText) form.findViewById(field)).getError()));
    }

    /** Ticks the newest pictures in the form's picker, then Done. */
    private static void pickPictures(AddAdvertiseActivity form, int count) {
        form.findViewById(R.id.iv_addAdvertiseImages).performClick();
        IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        MultiImageSelectorActivity picker = open(request.intent, MultiImageSelectorActivity.class);
        ListView list = picker.findViewById(R.id.lv_selectorImages);
        // Each item click takes its view from the picker's adapter and passes i as both position
        // and id, so the first count entries are ticked.
        for (int i = 0; i < count; i++) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        picker.findViewById(R.id.btn_selectorDone).performClick();
        // The form gets the picker's result code and data as though the picker had returned, keyed
        // by the intent it started.
        shadowOf(form).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static void pickLocation(AddAdvertiseActivity form) {
        form.findViewById(R.id.iv_getLocationFromMap).performClick();
        IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        MapsActivity maps = open(request.intent, MapsActivity.class);
        idle();
        View map = maps.getSupportFragmentManager().findFragmentById(R.id.mapPicker).getView();
        // The tap lands 40 pixels right of and 40 pixels above the map's center.
        tapAt(map, map.getWidth() / 2f + 40, map.getHeight() / 2f - 40);
        maps.findViewById(R.id.btn_confirmLocation).performClick();
        shadowOf(form).receiveResult(request.intent, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
    }

    private static RecyclerView packages(AddAdvertiseActivity form) {
        form.findViewById(R.id.ll_linearSpecialPackage).performClick();
        idle();
        // The package list sits in the dialog the tap opened, not in the form's own layout.
        return ShadowDialog.getLatestDialog().findViewById(R.id.rv_premiumPackagesList);
    }

    /** Taps the package's row, then OK; returns its title. */
    private static String choose(RecyclerView packages, int position) {
        View row = packages.getChildAt(position);
        // The tap goes through the list at the row's center, so the list's own touch handling
        // selects the row.
        tapAt(packages, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okConfirmPackage).performClick();
        // The title is read from the store's seed packages at the same position, which matches the
        // shown row only while the list keeps seed order.
        return backend.store.seed.getAsJsonArray("packages").get(position).getAsJsonObject().get("title").getAsString();
    }

    private static void noProgressShown() {
        // Every dialog ever shown is checked, and any ProgressDialog still showing fails the test.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
    }

    /** Sends the form while the server cannot be reached: the no-connection message shows and no progress stays. */
    private static void sendOffline(AddAdvertiseActivity form) throws Exception {
        String server = Urls.mainUrl;
        // The ServerSocket binds a free port and try-with-resources closes it at once, so requests
        // to that port are refused. The finally block restores the real URL even when the wait
        // fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            Urls.mainUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/api/api.php?";
        }
        try {
            form.findViewById(R.id.btn_addNewAdvertise).performClick();
            waitUntil(() -> dialogText().equals(form.getString(R.string.noInternetConnection)));
        } finally {
            Urls.mainUrl = server;
        }
        noProgressShown();
    }

    @Test
    public void addAnAdWithPicturesAndAPackageFromTheMainScreenThenMyAdsShowsIt() throws Exception {
        AddAdvertiseActivity form = addAdForm(signInWithPictures("Hala01", "00966503000001"));
        pickPictures(form, 2);
        select(form, R.id.spinnerCategories, 1);
        select(form, R.id.spinnerSubCategories, 2);
        type(form, R.id.et_addAdvertiseTitle, "Hala villa");
        pickLocation(form);
        assertEquals("Hala01 Street, Riyadh", text(form, R.id.et_addAdvertiseLocation));
        type(form, R.id.et_addAdvertisePrice, "900000");
        type(form, R.id.et_addAdvertiseDescription, "With a garden");
        form.findViewById(R.id.rb_productUsed).performClick();
        choose(packages(form), 0);
        form.findViewById(R.id.btn_addNewAdvertise).performClick();

        waitUntil(form::isFinishing);
        Store.Rec ad = ad("Hala villa");
        // Six values are packed into one string so a mismatch shows them all: the signed-in user,
        // category 23, ad type 2, city Riyadh from the geocoder's locality, featured 1 from the
        // chosen package, and 2 images from the two pictures picked.
        assertEquals(MainActivity.userID + " 23 2 Riyadh 1 2", ad.i("user_id") + " " + ad.i("category_id") + " " + ad.i("ad_type")
                + " " + ad.s("city") + " " + ad.i("mark_featured") + " " + ((List<?>) ad.get("images")).size());
        // The map tap has to yield a latitude above 1, so a point of (0, 0) would fail here.
        assertTrue((Double) ad.get("lat") > 1);
        // After saving, the form starts MyAdsActivity, and its active tab must list the new ad.
        MyAdsActivity myAds = open(nextStarted(form), MyAdsActivity.class);
        assertTrue(texts(myAdsTab(myAds, MyActiveAdsFragment.class)).contains("Hala villa"));
    }

    @Test
    public void chooseAPremiumPackageTheFormFetchedThenRemoveIt() throws Exception {
        signIn("Nouf02", "00966503000002");
        MainActivity main = openMain();
        // Emptying the preloaded packages leaves the form to fetch them itself; the wait below is
        // for text from that fetch, including a 15-day validity.
        MainActivity.premiumPackagesData.premiumPackageModels.clear(); // as when the main screen could not preload them
        AddAdvertiseActivity form = addAdForm(main);
        RecyclerView list = packages(form);
        waitUntil(() -> texts(list).contains(form.getString(R.string.textAdValidity) + " 15 " + form.getString(R.string.textDays)));
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0); // Gold, 100 struck out beside 80
        // Binding the Gold holder to Silver checks that a reused holder has the strike-through
        // flag cleared, not only set when a discount exists.
        list.getAdapter().bindViewHolder(row, 1); // recycled for Silver, whose price has no discount
        assertEquals(0, ((TextView) row.itemView.findViewById(R.id.tv_packagePrice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // choose returns the seed title, and the form must show the same text as the selected
        // package.
        assertEquals(choose(list, 1), text(form, R.id.tv_selectedSpecialPackage));
        View remove = form.findViewById(R.id.iv_removePackage);
        remove.performClick();
        assertEquals("", text(form, R.id.tv_selectedSpecialPackage));
        assertEquals(View.GONE, remove.getVisibility());
    }

    @Test
    public void eachEmptyFieldStopsTheFormAndAFailedUploadKeepsIt() throws Exception {
        MainActivity main = signInWithPictures("Reem03", "00966503000003");
        // With no preloaded categories the section check fails even after pictures are picked, and
        // a reload icon shows; it is gone once the reload has loaded the categories.
        MainActivity.sectionsData.categoryModels.clear(); // as when the main screen could not preload them
        AddAdvertiseActivity form = addAdForm(main);
        // The checks come in this order: images, section, title, map place, location text, price,
        // description, then type. Each step fills only the field that was just refused.
        refused(form, R.string.textAddAdvertiseImagesEmpty, 0);
        pickPictures(form, 1);
        refused(form, R.string.textAddAdvertiseSectionEmpty, 0);
        View reload = form.findViewById(R.id.iv_reloadCategories);
        reload.performClick();
        waitUntil(() -> reload.getVisibility() == View.GONE);
        idle();
        refused(form, R.string.textAddAdvertiseAddressEmpty, R.id.et_addAdvertiseTitle);
        type(form, R.id.et_addAdvertiseTitle, "Reem desk");
        View add = form.findViewById(R.id.btn_addNewAdvertise);
        add.performClick();
        // Without a map place the refusal comes as a toast, not as a field error or a dialog.
        assertEquals(form.getString(R.string.textAddAdvertiseLocationEmpty), ShadowToast.getTextOfLatestToast());
        pickLocation(form);
        // Clearing the location text after a place was picked shows that the text field is checked
        // on its own, apart from having a point.
        type(form, R.id.et_addAdvertiseLocation, "");
        refused(form, R.string.textAddAdvertiseLocationEmpty, R.id.et_addAdvertiseLocation);
        type(form, R.id.et_addAdvertiseLocation, "Tahlia Street");
        refused(form, R.string.textAddAdvertisePriceEmpty, R.id.et_addAdvertisePrice);
        type(form, R.id.et_addAdvertisePrice, "300");
        refused(form, R.string.textAddAdvertiseDescriptionEmpty, R.id.et_addAdvertiseDescription);
        type(form, R.id.et_addAdvertiseDescription, "Oak");
        refused(form, R.string.textAddAdvertiseTypeEmpty, 0);
        form.findViewById(R.id.rb_productNew).performClick();

        // After the offline send the form must still accept a tap, and the next tap reaches the
        // server.
        sendOffline(form);
        synchronized (backend.store) { // the account was deleted meanwhile: the server refuses the ad
            // With the user removed, the server refuses the ad: the expected result is an error
            // dialog with no progress left, an open form and no stored ad.
            backend.store.users.remove(backend.store.user(MainActivity.userID));
        }
        add.performClick();
        waitUntil(() -> dialogText().equals(form.getString(R.string.textErrorMessage)));
        noProgressShown();
        assertFalse(form.isFinishing());
        assertNull(ad("Reem desk"));
    }

    /** Taps the row's deactivate / activate button (with this label and question), confirms. */
    private static void toggle(View row, int label, int question) {
        View button = row.findViewById(R.id.tv_adDelete);
        // The button's label tells which action it does; the question in the dialog must match
        // before OK is tapped.
        assertTrue(texts(button).contains(button.getContext().getString(label)));
        button.performClick();
        assertEquals(button.getContext().getString(question), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okDialog).performClick();
        // The success toast marks the end of the operation. Resetting the toasts makes the next
        // toggle wait for its own toast, not this one.
        waitUntil(() -> button.getContext().getString(R.string.textSuccessOperation).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private static MyAdsActivity myAds(MainActivity main) {
        // My ads is opened from the sliding side menu, which MainActivity holds in a static field.
        MainActivity.slidingRootNavLayout.findViewById(R.id.tv_linkToMyAds).performClick();
        return open(nextStarted(main), MyAdsActivity.class);
    }

    @Test
    public void deactivateThenActivateAnAdInMyAds() throws Exception {
        sellerAd(signIn("Bandar41", "00966503000041"), "Bandar tent", 32);
        MyAdsActivity myAds = myAds(openMain());
        RecyclerView active = myAdsTab(myAds, MyActiveAdsFragment.class).findViewById(R.id.rv_listAds);
        View deactivatedTab = myAdsTab(myAds, MyDeactivateAdsFragment.class);
        RecyclerView deactivated = deactivatedTab.findViewById(R.id.rv_listAds);
        // The deactivated tab starts empty and shows its no-ads message.
        assertEquals(myAds.getString(R.string.textNoActiveAds), texts(deactivatedTab.findViewById(R.id.tv_errorFound)).trim());

        toggle(rowWith(active, "Bandar tent"), R.string.textAdDelete, R.string.confirmDeActiveMessage);
        // After deactivating, status must be 0, and after activating it must be 1; the row also
        // has to leave the list it was in.
        assertEquals(0, ad("Bandar tent").i("status"));
        assertNull(rowWith(active, "Bandar tent"));
        // Tapping retry reloads the deactivated list so the newly deactivated ad can appear there.
        deactivatedTab.findViewById(R.id.ll_tapToRetry).performClick();
        waitUntil(() -> rowWith(deactivated, "Bandar tent") != null);
        toggle(rowWith(deactivated, "Bandar tent"), R.string.textAdActive, R.string.confirmActiveMessage);
        assertEquals(1, ad("Bandar tent").i("status"));
        assertNull(rowWith(deactivated, "Bandar tent"));
    }

    @Test
    public void editAnAdFromMyAds() throws Exception {
        sellerAd(signIn("Fahad04", "00966503000004"), "Fahad flat", 21);
        MainActivity main = openMain();
        geocoderFinds("Fahad Street, Riyadh");
        MyAdsActivity myAds = myAds(main);
        rowWith(myAdsTab(myAds, MyActiveAdsFragment.class).findViewById(R.id.rv_listAds), "Fahad flat")
                .findViewById(R.id.tv_adEdit).performClick();
        AddAdvertiseActivity form = open(nextStarted(myAds), AddAdvertiseActivity.class);
        // Opening the edit form must finish my ads; after saving, the form starts it again, which
        // is checked below.
        assertTrue(myAds.isFinishing());
        waitUntil(() -> text(form, R.id.et_addAdvertiseTitle).equals("Fahad flat"));
        // The form must load the stored ad with price 100 and the geocoder's address as its
        // location.
        assertEquals("100 Fahad Street, Riyadh", text(form, R.id.et_addAdvertisePrice) + " " + text(form, R.id.et_addAdvertiseLocation));

        // the form shows the first category, so the user picks the ad's own again: Real estate / Apartments
        select(form, R.id.spinnerCategories, 1);
        select(form, R.id.spinnerSubCategories, 0);
        type(form, R.id.et_addAdvertiseTitle, "Fahad flat, renovated");
        type(form, R.id.et_addAdvertisePrice, "120");
        // An offline send comes first, so a failed attempt must leave the edits in place for the
        // retry that saves them.
        sendOffline(form);
        form.findViewById(R.id.btn_addNewAdvertise).performClick();
        waitUntil(form::isFinishing);
        assertEquals(MyAdsActivity.class.getName(), nextStarted(form).getComponent().getClassName());
        Store.Rec ad = ad("Fahad flat, renovated");
        // The saved ad must carry the new price 120 and category_id 21, and keep its one image
        // even though no picture was picked in the edit.
        assertEquals("120 21 1", ad.s("price") + " " + ad.i("category_id") + " " + ((List<?>) ad.get("images")).size());
    }
}
