package com.renrera.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.main.SplashActivity;
import com.renrera.app.activities.sign.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import backend.Store;
import backend.Store.Rec;

/** Helpers for the problems, engineers and requests tests: the app's start, taps, login. */
@Config(qualifiers = "h2000dp")
public abstract class CommunityTest extends BackendTest {

    static final String PASSWORD = "secret1";

    /** A verified user named name, phone 00966504 + suffix, e-mail name@mail.test. */
    static int user(String name, String suffix) throws Exception {
        return verifiedUser(name, "00966504" + suffix, PASSWORD);
    }

    /** The app's start, SplashActivity then the MainActivity it starts, as this user (0 = guest). */
    static MainActivity startApp(int userId) {
        if (userId != 0) rememberLogin(userId);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        if (userId == 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return next(splash, MainActivity.class);
    }

    /** Builds the activity that from started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Selects a main tab and returns the list of its fragment. */
    static RecyclerView tab(MainActivity main, int position, int listId) {
        ((TabLayout) main.findViewById(R.id.tl_mainTabLayout)).getTabAt(position).select();
        ViewPager pager = main.findViewById(R.id.vb_mainPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(listId);
    }

    /** The row of the list that shows this text, once it shows. */
    static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++)
                if (texts(list.getChildAt(i)).contains(text)) found[0] = list.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    /** Binds the rows of the list afresh, as scrolling back to them does. */
    static void redraw(RecyclerView list) {
        list.setAdapter(list.getAdapter());
    }

    /** The list's adapter reports here where it last inserted a row. */
    static int[] insertions(RecyclerView list) {
        int[] at = {-1};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                at[0] = start;
            }
        });
        return at;
    }

    /** Taps the main screen's add button and the option at this index. */
    static void addOption(MainActivity main, int option) {
        main.findViewById(R.id.fab_addRent).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    /** Logs in on the LoginActivity that from started, and builds the MainActivity it returns to. */
    static MainActivity logIn(Activity from, String name) {
        LoginActivity login = next(from, LoginActivity.class);
        type(login, R.id.et_inputLogin, name + "@mail.test");
        type(login, R.id.et_inputLoginPassword, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainActivity.class);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String error(View field) {
        CharSequence error = ((EditText) field).getError();
        return error == null ? null : error.toString();
    }

    /** Adds a row to a table of the backend stand-in, as its actions store them. */
    static Rec add(List<Rec> table, Object... kv) {
        synchronized (backend.store) {
            Rec r = new Rec().with("id", backend.store.nextId(), "created_at", Store.now()).with(kv);
            table.add(r);
            return r;
        }
    }

    /** The row of a table holding this value under this key, once it is there. */
    static Rec stored(List<Rec> table, String key, String value) {
        Rec[] found = new Rec[1];
        waitUntil(() -> {
            synchronized (backend.store) {
                for (Rec r : table) if (value.equals(r.s(key))) found[0] = r;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
