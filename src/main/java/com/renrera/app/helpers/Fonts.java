/*
 * Sets one shared asset typeface on several kinds of text views. getTypeface keeps the loaded
 * Typeface in a static field for the whole process. Every public method leads down to
 * applyFontToTextView, which checks for a null view, a null context or a failed load before
 * setting the font.
 */
package com.renrera.app.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Applies the app font (assets/fonts/font_tashleeh.ttf) to views. The typeface is loaded once;
 * if it cannot be loaded, or a view is missing, nothing changes.
 */
public class Fonts {
    private static final String FONT_PATH = "fonts/font_tashleeh.ttf";
    /**
     * Loaded on first use and shared afterwards. It stays null after a failed load, so the next
     * call tries to load it again.
     */
    private static Typeface typeface;

    private static Typeface getTypeface(Context context) {
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
            } catch (Exception e) {
                // Returning null leaves the cache empty, and callers then skip the view.
                return null;
            }
        }
        return typeface;
    }

    public static void applyFontToTextView(TextView textView, Context context) {
        if (textView != null && context != null && getTypeface(context) != null) {
            // Uses the field directly, because the getTypeface call just above has filled it.
            textView.setTypeface(typeface);
        }
    }

    public static void applyFontToEditText(EditText editText, Context context) {
        // EditText is a TextView, so the same checks apply.
        applyFontToTextView(editText, context);
    }

    public static void applyFontToFancyButton(FancyButton button, Context context) {
        if (button != null) {
            // The button's label is a separate TextView; if getTextViewObject returns null, the
            // null check skips it.
            applyFontToTextView(button.getTextViewObject(), context);
        }
    }

    /**
     * Sets the font on the text of every tab; the tabs must exist already.
     */
    public static void changeTabsFont(Context context, TabLayout tabLayout) {
        // The TabLayout's first child is taken as the strip that holds one view per tab.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            if (tab instanceof ViewGroup) {
                // Only the direct TextView children of each tab view get the font; deeper views
                // are not searched.
                for (int j = 0; j < ((ViewGroup) tab).getChildCount(); j++) {
                    View child = ((ViewGroup) tab).getChildAt(j);
                    if (child instanceof TextView) {
                        applyFontToTextView((TextView) child, context);
                    }
                }
            }
        }
    }
}
