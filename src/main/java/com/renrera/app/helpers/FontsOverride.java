package com.renrera.app.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class FontsOverride {

    /**
     * Replaces the static Typeface field with the given name (DEFAULT, SERIF, ...) by the font in
     * the given asset, for the whole process. Any failure only leaves the system font in place.
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            Log.d("FontsOverride", "setDefaultFont: " + staticTypefaceFieldName + " " + e);
        }
    }
}
