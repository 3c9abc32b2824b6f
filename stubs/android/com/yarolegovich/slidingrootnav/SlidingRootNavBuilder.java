// Stand-in for the SlidingRootNav library's com.yarolegovich.slidingrootnav.SlidingRootNavBuilder:
// inject() wraps the activity's content view in a SlidingRootNavLayout with the menu layout behind
// it, and makes the toolbar's navigation button open and close the menu.
package com.yarolegovich.slidingrootnav;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SlidingRootNavBuilder {

    private final Activity mActivity;
    private int mMenuLayout;
    private int mDragDistance = 180;
    private float mRootScale = 1f;
    private int mRootElevation;
    private int mRootYTranslation;
    private SlideGravity mGravity = SlideGravity.LEFT;
    private Toolbar mToolbar;

    public SlidingRootNavBuilder(Activity activity) {
        mActivity = activity;
    }

    public SlidingRootNavBuilder withMenuLayout(int layout) {
        mMenuLayout = layout;
        return this;
    }

    public SlidingRootNavBuilder withDragDistance(int dp) {
        mDragDistance = dp;
        return this;
    }

    public SlidingRootNavBuilder withRootViewScale(float scale) {
        mRootScale = scale;
        return this;
    }

    public SlidingRootNavBuilder withRootViewElevation(int dp) {
        mRootElevation = dp;
        return this;
    }

    public SlidingRootNavBuilder withRootViewYTranslation(int dp) {
        mRootYTranslation = dp;
        return this;
    }

    public SlidingRootNavBuilder withGravity(SlideGravity gravity) {
        mGravity = gravity;
        return this;
    }

    public SlidingRootNavBuilder withToolbarMenuToggle(Toolbar toolbar) {
        mToolbar = toolbar;
        return this;
    }

    /** Accepted; the menu always starts closed. */
    public SlidingRootNavBuilder withSavedState(Bundle state) {
        return this;
    }

    public SlidingRootNavLayout inject() {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        content.removeView(root);
        View menu = LayoutInflater.from(mActivity).inflate(mMenuLayout, content, false);
        float density = mActivity.getResources().getDisplayMetrics().density;
        SlidingRootNavLayout layout = new SlidingRootNavLayout(mActivity, menu, root, mGravity,
                mDragDistance * density, mRootScale, mRootElevation * density, mRootYTranslation * density);
        content.addView(layout);
        if (mToolbar != null) {
            // The arrow's progress is never changed, so the icon keeps one shape while the menu
            // opens and closes, unlike SlidingRootNav, which animates it as the menu moves.
            mToolbar.setNavigationIcon(new DrawerArrowDrawable(mActivity));
            mToolbar.setNavigationOnClickListener(v -> {
                if (layout.isMenuOpened()) layout.closeMenu();
                else layout.openMenu();
            });
        }
        return layout;
    }
}
