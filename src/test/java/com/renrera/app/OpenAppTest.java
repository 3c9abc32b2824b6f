package com.renrera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.main.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** J1: the app opens from SplashActivity and shows the main screen, for a guest and a remembered user. */
public class OpenAppTest extends BackendTest {

    @Test
    public void guestSeesTheSplashAnimationThenTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("1.0", texts(splash.findViewById(R.id.tv_versionName)).trim());
        assertEquals(null, nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitUntil(() -> MainActivity.sectionsData != null);
        String screen = texts(activity.getWindow().getDecorView());
        System.out.println(screen);
        assertEquals(0, MainActivity.userID);
    }

    @Test
    public void rememberedUserGoesStraightToTheMainScreen() throws Exception {
        int id = verifiedUser("Rana", "00966500000001", "secret1");
        rememberLogin(id);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals(id, MainActivity.userID);
    }
}
