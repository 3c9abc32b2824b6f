/*
 * Sets up the process-wide application object. attachBaseContext installs MultiDex first, and
 * onCreate then maps the four default typeface slots (DEFAULT, MONOSPACE, SERIF, SANS_SERIF) to a
 * bundled asset font through FontsOverride.
 */
package com.renrera.app.activities.main;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.renrera.app.helpers.FontsOverride;

public class Application extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();


        // phoneLanguage is read before SplashActivity.onCreate has assigned it in this process, so
        // it still holds its initial empty string here and the else branch runs. Both branches
        // apply the same asset font.
        if (SplashActivity.phoneLanguage.equalsIgnoreCase("ar") || SplashActivity.phoneLanguage.equalsIgnoreCase("العربية")) {
            FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/font_tashleeh.ttf");
            FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/font_tashleeh.ttf");
            FontsOverride.setDefaultFont(this, "SERIF", "fonts/font_tashleeh.ttf");
            FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/font_tashleeh.ttf");
        } else {
            FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/font_tashleeh.ttf");
            FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/font_tashleeh.ttf");
            FontsOverride.setDefaultFont(this, "SERIF", "fonts/font_tashleeh.ttf");
            FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/font_tashleeh.ttf");

        }


    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
