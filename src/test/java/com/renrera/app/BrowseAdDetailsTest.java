/*
 * Checks the ad details screen, the favourites list and the list of an advertiser's other ads
 * against the backend. Tests seed users and ads through the API, or put records straight into
 * backend.store under its lock, then build each activity with Robolectric from the intent the
 * previous screen started. Every check waits on visible texts through waitUntil, since the replies
 * come from network threads. To force a failed request, one test points the static Urls.mainUrl at
 * a dead port from BrowseAdsTest and restores it in finally, so the later steps and tests reach
 * the live server.
 */
package com.renrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.renrera.app.activities.data.AdvertiseDetailsActivity;
import com.renrera.app.activities.data.SpecificUserAdsActivity;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.user.FavouriteAdsActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Store;

/** An ad's details, my favourite ads, the advertiser's other ads. */
public class BrowseAdDetailsTest extends BackendTest {

    /** Opens the newest ad from the main screen's list, as a user taps it, and waits for its details. */
    private static AdvertiseDetailsActivity openNewestAd(String title) {
        // A fresh main screen loads the first page of all ads, newest first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_listAds);
        waitUntil(() -> texts(list).contains(title));
        // Row 0 holds the newest ad, so callers post the ad they open last.
        AdvertiseDetailsActivity details = Robolectric.buildActivity(AdvertiseDetailsActivity.class,
                BrowseAdsTest.tapAd(main, list, 0)).setup().get();
        // The title shows in the page container only once the details reply has been bound.
        waitUntil(() -> texts(details.findViewById(R.id.ll_advertisePageContainer)).contains(title));
        return details;
    }

    /**
     * The unchecked cast is on the ad's stored images list, which the store keeps untyped.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void detailsShowImagesPriceSellerViewsAndTheMapMarker() throws Exception {
        int seller = verifiedUser("Omar12", "00966502000012", "secret1");
        int ad = postAd(seller, "Camera12", 31, false);
        synchronized (backend.store) {
            // Adds a location and an ad_type to the stored ad, since postAd sends neither.
            Store.Rec r = Store.find(backend.store.ads, "record_id", ad).with("lat", 24.5, "lng", 46.5, "ad_type", 2);
            for (String f : new String[]{"cam12a.jpg", "cam12b.jpg"}) {
                ((List<String>) r.get("images")).add(f);
                // Each image name gets bytes in the store so that requests for the images get a
                // body.
                backend.store.images.put(f, new byte[]{1});
            }
        }
        AdvertiseDetailsActivity details = openNewestAd("Camera12");
        assertEquals("Camera12", texts(details.findViewById(R.id.tv_advertiseDetailsTitle)).trim());
        // The price is postAd's fixed 100 followed by the currency string.
        assertEquals("100 " + details.getString(R.string.textSR), texts(details.findViewById(R.id.tv_advertisePrice)).trim());
        assertEquals("Omar12", texts(details.findViewById(R.id.tv_sellerName)).trim());
        assertEquals("00966502000012", texts(details.findViewById(R.id.tv_sellerPhone)).trim());
        // The view count reads 1: this single opening of the details.
        assertEquals("1", texts(details.findViewById(R.id.tv_numberViews)).trim());
        assertEquals(View.VISIBLE, details.findViewById(R.id.iv_advertiseTrusted).getVisibility());
        // No login was remembered, so a guest sees neither the favourite star nor the report link.
        assertEquals(View.GONE, details.findViewById(R.id.iv_makeAdvertiseFavourite).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.ll_reportAd).getVisibility());

        // The banner's first child is the ViewPager that holds the slides, one page per image.
        ViewPager slider = (ViewPager) ((ViewGroup) details.findViewById(R.id.banner_advertiseImages)).getChildAt(0);
        assertEquals(2, slider.getAdapter().getCount());
        slider.getChildAt(0).performClick();
        // Running the looper lets the slideshow fragment's transaction commit before it is looked
        // up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        View slideshow = details.getSupportFragmentManager().findFragmentByTag("slideshow").getView();
        // Tapping the first of two slides opens the slideshow at "1 / 2".
        assertEquals("1 / 2", texts(slideshow.findViewById(R.id.tv_slideshowCounter)).trim());

        assertEquals(View.VISIBLE, details.findViewById(R.id.rv_mapLocation).getVisibility());
        CameraPosition[] camera = new CameraPosition[1];
        ((SupportMapFragment) details.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(map -> camera[0] = map.getCameraPosition());
        waitUntil(() -> camera[0] != null);
        assertEquals(24.5, camera[0].target.latitude, 1e-9);
        assertEquals(46.5, camera[0].target.longitude, 1e-9);
        // The camera centres on the stored coordinates at zoom 14, with exact tolerance.
        assertEquals(14, camera[0].zoom, 0);
    }

    @Test
    public void detailsRetryAfterAServerErrorAndOfferFavouriteAndReportToASignedInUser() throws Exception {
        int seller = verifiedUser("Huda12", "00966502000112", "secret1");
        postAd(seller, "Clock12", 31, false);
        // rememberLogin makes the next main screen start as this user.
        rememberLogin(verifiedUser("Sami12", "00966502000212", "secret1"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_listAds);
        waitUntil(() -> texts(list).contains("Clock12"));
        String live = Urls.mainUrl;
        // Only the details request meets the dead port; the list has already loaded from the live
        // server.
        Urls.mainUrl = BrowseAdsTest.deadUrl();
        AdvertiseDetailsActivity details;
        try {
            details = Robolectric.buildActivity(AdvertiseDetailsActivity.class, BrowseAdsTest.tapAd(main, list, 0)).setup().get();
            TextView error = details.findViewById(R.id.tv_errorFound);
            waitUntil(() -> error.getText().toString().equals(details.getString(R.string.noInternetConnection)));
        } finally {
            // Restored before retry, so the tap on retry reaches the live server.
            Urls.mainUrl = live;
        }
        details.findViewById(R.id.ll_tapToRetry).performClick();
        waitUntil(() -> texts(details.findViewById(R.id.ll_advertisePageContainer)).contains("Clock12"));
        assertEquals(View.GONE, details.findViewById(R.id.ll_tapToRetry).getVisibility());
        // This ad has no lat and lng, and the map stays hidden.
        assertEquals(View.GONE, details.findViewById(R.id.rv_mapLocation).getVisibility());
        // A signed-in user is offered the favourite star and the report link.
        assertEquals(View.VISIBLE, details.findViewById(R.id.iv_makeAdvertiseFavourite).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_reportAd).getVisibility());
    }

    @Test
    public void theAdvertisersOtherAdsOpenFromTheDetails() throws Exception {
        int seller = verifiedUser("Laila17", "00966502000017", "secret1");
        int bike = postAd(seller, "Bike17", 31, false);
        // Helmet17 is posted last, so it is row 0 and opens first.
        postAd(seller, "Helmet17", 31, false);
        AdvertiseDetailsActivity details = openNewestAd("Helmet17");
        details.findViewById(R.id.ll_getAllUserAds).performClick();
        Intent intent = nextStarted(details);
        // The intent carries the seller's id that the other-ads screen loads by.
        assertEquals(seller, intent.getIntExtra(Constant.user_id, 0));
        SpecificUserAdsActivity others = Robolectric.buildActivity(SpecificUserAdsActivity.class, intent).setup().get();
        assertEquals("Laila17", texts(others.findViewById(R.id.tv_specificUserAdsTitle)).trim());
        // The other-ads list reuses the rv_listChats id.
        RecyclerView list = others.findViewById(R.id.rv_listChats);
        waitUntil(() -> texts(list).contains("Bike17"));
        assertTrue(texts(list).contains("Helmet17"));
        // Row 1 is the older Bike17, so this list is also newest first.
        assertEquals(bike, BrowseAdsTest.tapAd(others, list, 1).getIntExtra(Constant.ad_id, 0));
    }

    @Test
    public void myFavouritesOpenFromTheSideMenuAndOneCanBeRemoved() throws Exception {
        int sofa = postAd(verifiedUser("Nora16", "00966502000016", "secret1"), "Sofa16", 21, false);
        int me = verifiedUser("Adel16", "00966502000116", "secret1");
        synchronized (backend.store) {
            // The favourite is put straight into the store with a fresh id, so no screen is needed
            // to mark it.
            backend.store.favourites.add(new Store.Rec().with("id", backend.store.nextId(), "user_id", me, "ad_id", sofa));
        }
        rememberLogin(me);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_linkToMyFavAds).performClick();
        FavouriteAdsActivity favourites = Robolectric.buildActivity(FavouriteAdsActivity.class, nextStarted(main)).setup().get();
        RecyclerView list = favourites.findViewById(R.id.rv_listAds);
        waitUntil(() -> texts(list).contains("Sofa16"));
        assertEquals(sofa, BrowseAdsTest.tapAd(favourites, list, 0).getIntExtra(Constant.ad_id, 0));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_adDelete).performClick();
        // The delete asks for confirmation; OK sends the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okDialog).performClick();
        // The list empties only after the server has answered.
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(favourites.getString(R.string.textSuccessRemovedfromFavourite), ShadowToast.getTextOfLatestToast());
        // No favourite of this user remains in the store.
        for (Store.Rec f : backend.store.favourites) assertFalse(f.i("user_id") == me);
    }

    @Test
    public void favouritesAreForSignedInUsersAndSayWhenThereAreNone() throws Exception {
        MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The link to favourites is hidden for a guest.
        assertEquals(View.GONE, guest.findViewById(R.id.tv_linkToMyFavAds).getVisibility());

        rememberLogin(verifiedUser("Reem16", "00966502000216", "secret1"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_linkToMyFavAds).performClick();
        FavouriteAdsActivity favourites = Robolectric.buildActivity(FavouriteAdsActivity.class, nextStarted(main)).setup().get();
        TextView error = favourites.findViewById(R.id.tv_errorFound);
        // A user with no favourites sees textNoAds, and the retry view stays hidden because an
        // empty list is not an error.
        waitUntil(() -> error.getText().toString().equals(favourites.getString(R.string.textNoAds)));
        assertEquals(View.GONE, favourites.findViewById(R.id.ll_tapToRetry).getVisibility());
    }
}
