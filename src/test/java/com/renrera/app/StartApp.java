package com.renrera.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renrera.app.activities.main.MainActivity;
import com.renrera.app.activities.main.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The start (README): Robolectric as the host runs SplashActivity, as the launcher does, against the
 * backend stand-in holding two sellers' ads, until MainActivity shows; then prints what it shows.
 */
public class StartApp extends BackendTest {

    @Test
    public void start() throws Exception {
        int seller = verifiedUser("Seller", "00966500000099", "secret1");
        postAd(seller, "Used car", 11, true);
        postAd(seller, "Flat to rent", 21, false);
        SplashActivity splash = OpenAppTest.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent intent = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> MainActivity.adapter.getItemCount() > 0);
        System.out.println("== MainActivity shows ==\n" + texts(main.getWindow().getDecorView()));
    }
}
