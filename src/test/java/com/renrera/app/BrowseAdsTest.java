/*
 * Checks the main screen's all-ads, featured and search lists and the sections tab leading to a
 * sub-category's ads, against the backend shared by every test in the JVM. Each test seeds its own
 * seller with a distinct phone and distinct title prefixes, so records left by other tests do not
 * match its checks. Lists fill from network replies, so checks wait through waitUntil; loading a
 * further page needs a scroll and then idleFor to run the delayed load. Error paths swap the
 * static Urls.mainUrl for a dead port or an unknown path and restore it in finally. deadUrl and
 * tapAd are package-visible because BrowseAdDetailsTest uses them too.
 */
package com.renrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renrera.app.activities.data.AdvertiseDetailsActivity;
import com.renrera.app.activities.data.SpecificCategoryAdsActivity;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.constants.Urls;
import com.renrera.app.fragments.main.AdvertisementFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Store;

/** The ads tab (all ads a page at a time, featured ads, search) and the sections tab. */
public class BrowseAdsTest extends BackendTest {

    /** mainUrl on a closed port of 127.0.0.1: every request fails as with no server. */
    static String deadUrl() throws Exception {
        // Binds a free port and closes it when the try ends, so nothing listens there and any
        // connection to the URL fails.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/api/api.php?";
        }
    }

    /** Taps this list row and returns the intent of the details screen it opens. */
    static Intent tapAd(Activity from, RecyclerView list, int row) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // must already be shown.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent intent = nextStarted(from);
        // Fails unless the tap started the details screen.
        assertEquals(AdvertiseDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Creates one seller and posts count ads titled prefix plus a, b, c, and so on; ids[i] belongs
     * to letter 'a'+i, so with prefix Desk8, i=11 gives "Desk8l".
     */
    private static int[] postAds(String phone, String prefix, int count, int subCategory) throws Exception {
        int seller = verifiedUser(prefix + "Seller", phone, "secret1");
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) ids[i] = postAd(seller, prefix + (char) ('a' + i), subCategory, false);
        return ids;
    }

    /** Scrolls to the end of the list and waits out the paging delay until the ad shows. */
    private static void scrollUntilShown(Activity activity, RecyclerView list, String title) {
        ((NestedScrollView) activity.findViewById(R.id.nestedScrollViewAds)).scrollTo(0, 100000);
        // Advances the looper by 3 seconds of clock time so the page load that the scroll posted
        // with a delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> texts(list).contains(title));
    }

    @Test
    public void allAdsComeAPageAtATimeAsTheListScrolls() throws Exception {
        // Twelve ads titled Desk8a to Desk8l, with Desk8l the newest.
        int[] ids = postAds("00966502000008", "Desk8", 12, 31);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_listAds);
        // Newest first, so Desk8l heads the list.
        waitUntil(() -> texts(list).contains("Desk8l"));
        // The first page runs from l down to c, which is 10 ads, so b is missing until the next
        // page; the "\n" checks the whole title.
        assertTrue(texts(list).contains("Desk8c\n"));
        assertFalse(texts(list).contains("Desk8b"));
        // Scrolling to the end loads the second page with b and a.
        scrollUntilShown(main, list, "Desk8a");
        // Row 0 is still the newest, ids[11].
        assertEquals(ids[11], tapAd(main, list, 0).getIntExtra(Constant.ad_id, 0));

        // A new main screen (as after the language switch) starts again at the first page.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView firstPage = again.findViewById(R.id.rv_listAds);
        // The new screen shows the first page again, not where the previous one stopped.
        waitUntil(() -> texts(firstPage).contains("Desk8l"));
    }

    @Test
    public void anErrorStatusForTheFirstPageShowsTheErrorView() {
        String live = Urls.mainUrl;
        // The server does not serve this path, so the reply is an error status.
        Urls.mainUrl = backend.url() + "/missing/api.php?";
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView error = main.findViewById(R.id.tv_errorFound);
            // An error status shows textErrorMessage, whereas a failed connection shows
            // noInternetConnection.
            waitUntil(() -> error.getText().toString().equals(main.getString(R.string.textErrorMessage)));
            assertEquals(View.VISIBLE, main.findViewById(R.id.ll_tapToRetry).getVisibility());
        } finally {
            Urls.mainUrl = live;
        }
    }

    @Test
    public void featuredAdsShowAboveAllAds() throws Exception {
        int seller = verifiedUser("Lamp9Seller", "00966502000009", "secret1");
        // Only this ad is posted with premiumOption=1.
        int featured = postAd(seller, "Lamp9", 11, true);
        postAd(seller, "Rug9", 11, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_listFeatured);
        waitUntil(() -> texts(list).contains("Lamp9"));
        // The ad posted without the option stays out of the featured list.
        assertFalse(texts(list).contains("Rug9"));
        assertEquals(featured, tapAd(main, list, 0).getIntExtra(Constant.ad_id, 0));
    }

    @Test
    public void anEmptyFeaturedReplyAfterLeavingTheMainScreenIsShownWithoutACrash() {
        List<Store.Rec> kept;
        synchronized (backend.store) { // no ads, and the reply comes once the main screen is gone
            kept = new ArrayList<>(backend.store.ads);
            backend.store.ads.clear();
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        try {
            // The static field still holds the error view after the screen is destroyed, so the
            // test reads it there.
            TextView error = AdvertisementFragment.errorFoundFeatured;
            waitUntil(() -> error.getVisibility() == View.VISIBLE && error.getText().toString().equals(error.getContext().getString(R.string.textNoData)));
        } finally {
            synchronized (backend.store) {
                // Restoring the ads in finally keeps the store whole for later tests even if the
                // wait fails.
                backend.store.ads.addAll(kept);
            }
        }
    }

    @Test
    public void searchFromTheToolbarShowsTheHits() throws Exception {
        int seller = verifiedUser("Kettle10Seller", "00966502000010", "secret1");
        int kettle = postAd(seller, "Kettle10", 31, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View allAds = main.findViewById(R.id.ll_linearAllAdsContainer), results = main.findViewById(R.id.ll_linearAllSearchContainer);
        main.findViewById(R.id.iv_searchView).performClick();
        EditText input = main.findViewById(R.id.et_inputToSearch);
        // The lower-case term still finds "Kettle10".
        input.setText("kettle10");
        // The search keyboard action starts the search, as the keyboard's search key does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> texts(results).contains("Kettle10"));
        // While hits show, the all-ads and featured sections are hidden.
        assertEquals(View.GONE, allAds.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_linearFeaturedContainer).getVisibility());
        assertEquals(kettle, tapAd(main, main.findViewById(R.id.rv_listSearchAds), 0).getIntExtra(Constant.ad_id, 0));

        // A second tap on the search icon closes the search, shows all ads again and clears the
        // field.
        main.findViewById(R.id.iv_searchView).performClick();
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, allAds.getVisibility());
        assertEquals("", input.getText().toString());
    }

    @Test
    public void searchSendsNoEmptyTermShowsNoHitsAndRetriesAfterAnError() throws Exception {
        int seller = verifiedUser("Teapot10Seller", "00966502000110", "secret1");
        postAd(seller, "Teapot10", 31, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View results = main.findViewById(R.id.ll_linearAllSearchContainer);
        TextView error = main.findViewById(R.id.tv_errorSearchFound);
        main.findViewById(R.id.iv_searchView).performClick();
        EditText input = main.findViewById(R.id.et_inputToSearch);
        // With an empty term nothing is sent and the results section stays hidden.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, results.getVisibility());

        input.setText("no such thing 10");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A term with no hits shows textNoData inside the results.
        waitUntil(() -> texts(results).contains(main.getString(R.string.textNoData)));

        String live = Urls.mainUrl;
        // The dead port gives a connection error for this search.
        Urls.mainUrl = deadUrl();
        try {
            input.setText("teapot10");
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitUntil(() -> error.getText().toString().equals(main.getString(R.string.noInternetConnection)));
        } finally {
            Urls.mainUrl = live;
        }
        // Retrying after the URL is restored repeats the last term and shows the hit, hiding the
        // error.
        main.findViewById(R.id.ll_tapToRetrySearch).performClick();
        waitUntil(() -> texts(results).contains("Teapot10"));
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void sectionsOpenASubCategorysAdsAPageAtATime() throws Exception {
        // Eleven ads, Phone11a to Phone11k, in sub-category 32.
        int[] ids = postAds("00966502000011", "Phone11", 11, 32);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tl_mainTabLayout)).getTabAt(3).select();
        ExpandableListView sections = main.findViewById(R.id.rv_listCategories);
        // Waits until three group rows are shown.
        waitUntil(() -> sections.getChildCount() == 3);
        // Expanding the third group inserts its child row at position 3, holding the sub-category
        // list.
        sections.getChildAt(2).findViewById(R.id.ll_linearParentContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView subs = sections.getChildAt(3).findViewById(R.id.rv_childList);
        // The second sub-category's name is kept to compare with the title of the screen it opens.
        String name = texts(subs.findViewHolderForAdapterPosition(1).itemView).trim();
        subs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_linearChildContainer).performClick();
        Intent intent = nextStarted(main);
        // The intent carries the sub-category the ads were posted under.
        assertEquals(32, intent.getIntExtra(Constant.category, 0));

        SpecificCategoryAdsActivity category = Robolectric.buildActivity(SpecificCategoryAdsActivity.class, intent).setup().get();
        assertEquals(name, texts(category.findViewById(R.id.tv_categoryAdsTitle)).trim());
        RecyclerView list = category.findViewById(R.id.rv_listAds);
        // The first page is k down to b, 10 ads, so a comes only with the second page.
        waitUntil(() -> texts(list).contains("Phone11k"));
        assertFalse(texts(list).contains("Phone11a"));
        scrollUntilShown(category, list, "Phone11a");
        // Row 0 stays the newest, ids[10].
        assertEquals(ids[10], tapAd(category, list, 0).getIntExtra(Constant.ad_id, 0));
    }

    @Test
    public void aCategoryPageTheServerRefusesShowsTheErrorAndRetry() {
        String live = Urls.mainUrl;
        Urls.mainUrl = backend.url() + "/gone/api.php?"; // the server answers 404 Not found
        try {
            // The intent is built by hand with the extras the sections list sends.
            Intent intent = new Intent().putExtra(Constant.category, 32).putExtra(Constant.category_name, "Phones");
            SpecificCategoryAdsActivity category = Robolectric.buildActivity(SpecificCategoryAdsActivity.class, intent).setup().get();
            // isShown holds only when the view and all its ancestors are visible.
            waitUntil(() -> category.findViewById(R.id.ll_tapToRetry).isShown());
            assertEquals(category.getString(R.string.textErrorMessage), texts(category.findViewById(R.id.tv_errorFound)).trim());
        } finally {
            Urls.mainUrl = live;
        }
    }

    @Test
    public void sectionsShowOnceTheCategoriesArriveLate() throws Exception {
        String live = Urls.mainUrl;
        // Points the URL at the dead port while the main screen starts, so its first requests
        // fail.
        Urls.mainUrl = deadUrl();
        MainActivity main;
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The connection error appears somewhere in the window, found through the root view.
            waitUntil(() -> texts(main.findViewById(R.id.ll_linearFeaturedContainer).getRootView())
                    .contains(main.getString(R.string.noInternetConnection)));
        } finally {
            // Restored before the tab is chosen, so the categories can load later.
            Urls.mainUrl = live;
        }
        ((TabLayout) main.findViewById(R.id.tl_mainTabLayout)).getTabAt(3).select();
        ExpandableListView sections = main.findViewById(R.id.rv_listCategories);
        // Selecting the tab after the failed start fetches the categories again, now from the live
        // server.
        waitUntil(() -> sections.getChildCount() == 3);
    }
}
