/*
 * Tests that the app starts from the manifest's launcher entry and reaches the main screen under
 * Robolectric. launch resolves the package's launch intent, checks that it targets SplashActivity,
 * and builds that activity with it. Each test then takes the intent the splash started and builds
 * MainActivity from it. For a guest, the splash waits on the main looper, so the test advances
 * virtual time. A remembered login routes at once. Users, ads and the remembered login are set up
 * through helpers inherited from BackendTest, and results are read back from MainActivity's static
 * fields.
 */
package com.renrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.main.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The app opens from SplashActivity and shows the main screen, for a guest and a remembered user. */
public class OpenAppTest extends BackendTest {

    /** SplashActivity started with the launcher's intent from the manifest. */
    static SplashActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails fast, before any activity is built, if the manifest's launcher entry names a
        // different activity.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void guestSeesTheSplashAnimationThenTheMainScreenWithItsAds() throws Exception {
        postAd(verifiedUser("Opener", "00966500000002", "secret1"), "Opening-day bike", 11, false);
        SplashActivity splash = launch();
        assertEquals("1.0", texts(splash.findViewById(R.id.tv_versionName)).trim());
        // A guest's splash has not routed yet, so nothing is started; idleFor then moves the
        // paused main looper's clock ten seconds ahead so its delayed work runs without real
        // waiting.
        assertNull(nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Ads arrive through an asynchronous reply, so the test polls until the posted ad's title
        // is among the screen's texts before reading the whole screen.
        waitUntil(() -> texts(activity.getWindow().getDecorView()).contains("Opening-day bike"));
        String screen = texts(activity.getWindow().getDecorView());
        assertTrue(screen, screen.contains(activity.getString(R.string.textAdvertisement)));
        assertEquals(5, ((android.support.design.widget.TabLayout) activity.findViewById(R.id.tl_mainTabLayout)).getTabCount());
        // A user id of 0 means a guest, which is why the side menu shows the sign-in link.
        assertEquals(0, MainActivity.userID);
        assertEquals(View.VISIBLE, MainActivity.slidingRootNavLayout.findViewById(R.id.tv_linkToSignIn).getVisibility());
    }

    @Test
    public void rememberedUserGoesStraightToTheMainScreen() throws Exception {
        int id = verifiedUser("Rana", "00966500000001", "secret1");
        rememberLogin(id);
        SplashActivity splash = launch();
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // With a remembered login the main screen is started straight away and the splash
        // finishes, so no looper idling is needed here.
        assertTrue(splash.isFinishing());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(id, MainActivity.userID);
        // The id is set during setup, but the name comes later from a reply, so only the name is
        // polled.
        waitUntil(() -> "Rana".equals(MainActivity.userName));
        assertEquals(View.VISIBLE, MainActivity.slidingRootNavLayout.findViewById(R.id.tv_linkToSignOut).getVisibility());
    }
}
