/*
 * Helpers shared by the ad tests: they sign a user in by writing the login straight into the
 * preferences, open screens and wait for their data, find list rows, read message dialogs, send
 * touches and put ads with a picture into the backend store. rowWith binds every adapter position
 * into a new holder and searches its texts, so a row can be found and tapped even when the list
 * has not laid it out; openFromMain uses it to reach an ad's details. Changes to the store's ad
 * records are made while holding the store's lock, as ad also does when reading them.
 */
package com.renrera.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renrera.app.activities.data.AdvertiseDetailsActivity;
import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.user.MyAdsActivity;
import com.renrera.app.constants.Constant;
import com.renrera.app.helpers.SharedPreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Store;

/** Helpers of the ad action tests. */
abstract class AdActions extends BackendTest {

    /** A verified user, signed in as the login screen leaves it. */
    static int signIn(String name, String phone) throws Exception {
        // Every such user has the password secret1.
        int id = verifiedUser(name, phone, "secret1");
        rememberLogin(id);
        SharedPreferenceUtils prefs = new SharedPreferenceUtils(RuntimeEnvironment.getApplication());
        // Name and phone are stored as the login screen leaves them, since screens may read them
        // from the preferences rather than from the server.
        prefs.setValue(Constant.username, name);
        prefs.setValue(Constant.phone, phone);
        return id;
    }

    /** The main screen, once the categories and premium packages it preloads have arrived. */
    static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both lists are static data of MainActivity; the wait ends only once both are non-empty.
        waitUntil(() -> MainActivity.sectionsData.categoryModels.size() > 0
                && MainActivity.premiumPackagesData.premiumPackageModels.size() > 0);
        return main;
    }

    static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // Fails at once if the intent targets some other screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The ad's details, opened by a tap on its row in the main screen's list of all ads; loaded. */
    static AdvertiseDetailsActivity openFromMain(MainActivity main, String title) {
        RecyclerView ads = main.findViewById(R.id.rv_listAds);
        // Waits until the adapter holds a row showing the title, since the list fills after a
        // reply.
        waitUntil(() -> rowWith(ads, title) != null);
        // The row is a freshly bound holder and not the one on screen; clicking its container runs
        // the listener the adapter set while binding it.
        rowWith(ads, title).findViewById(R.id.cv_myAdsContainer).performClick();
        AdvertiseDetailsActivity details = open(nextStarted(main), AdvertiseDetailsActivity.class);
        // The details screen loads its data after opening; the title showing means the load is
        // done.
        waitUntil(() -> text(details, R.id.tv_advertiseTitle).equals(title));
        return details;
    }

    static View myAdsTab(MyAdsActivity myAds, Class<?> tab) {
        // A one-element array, because the lambda can't assign a local variable.
        View[] found = new View[1];
        waitUntil(() -> {
            // Looks for a fragment of the given class whose view exists and whose list is no
            // longer refreshing, so its rows are loaded; if several match, the last one wins.
            for (Fragment f : myAds.getSupportFragmentManager().getFragments())
                if (tab.isInstance(f) && f.getView() != null
                        && !((SwipeRefreshLayout) f.getView().findViewById(R.id.swl_refreshList)).isRefreshing()) found[0] = f.getView();
            return found[0] != null;
        });
        return found[0];
    }

    /** The list's row showing this text, as its adapter binds it (to tap its views), or null. */
    @SuppressWarnings("unchecked")
    static View rowWith(RecyclerView list, String text) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A null adapter or an empty list gives null; every position gets a new holder, so the
        // returned view is never attached to the list.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            // A substring match over all the row's texts, so a shorter title can match a longer
            // one.
            if (texts(holder.itemView).contains(text)) return holder.itemView;
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog, or one without a message view, gives "".
        TextView text = dialog == null ? null : dialog.findViewById(R.id.tv_dialogMessage);
        return text == null ? "" : text.getText().toString();
    }

    static void tapAt(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 10 ms apart, with x and y relative to the view; between
        // them they make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work the tap posted to the main looper before returning.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 40 by 30 RGB image, encoded as JPEG bytes.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** An ad of this user as the ad form leaves it, with a picture and a map place; returns its id. */
    @SuppressWarnings("unchecked")
    static int sellerAd(int user, String title, int subCategory) throws Exception {
        int id = postAd(user, title, subCategory, false);
        synchronized (backend.store) {
            // The picture's name comes from the ad's id: id 7 gives "adactions7.jpg", stored first
            // as bytes and then added to the ad's image list next to its map place.
            backend.store.images.put("adactions" + id + ".jpg", jpeg());
            ((List<String>) ad(title).with("lat", 24.7, "lng", 46.7).get("images")).add("adactions" + id + ".jpg");
        }
        return id;
    }

    static Store.Rec ad(String title) {
        synchronized (backend.store) {
            // The first ad whose ad_title equals the given title; null if there is none.
            for (Store.Rec r : backend.store.ads) if (title.equals(r.get("ad_title"))) return r;
        }
        return null;
    }
}
