// Stand-in for the SlidingRootNav library's com.yarolegovich.slidingrootnav.SlidingRootNavLayout:
// holds the menu behind the activity's root view. Opening slides the root view away from the
// menu's side (scaled, raised and lowered as the builder says); a tap on the opened root view closes
// the menu.
package com.yarolegovich.slidingrootnav;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingRootNavLayout extends FrameLayout {

    private final View mMenu;
    private final View mRoot;
    private final boolean mLeft;
    private final float mDragDistance, mScale, mElevation, mYTranslation;
    private boolean mOpened;

    SlidingRootNavLayout(Context context, View menu, View root, SlideGravity gravity,
                         float dragDistance, float scale, float elevation, float yTranslation) {
        super(context);
        mMenu = menu;
        mRoot = root;
        mLeft = gravity == SlideGravity.LEFT;
        mDragDistance = dragDistance;
        mScale = scale;
        mElevation = elevation;
        mYTranslation = yTranslation;
        menu.setVisibility(INVISIBLE);
        addView(menu);
        addView(root);
    }

    public boolean isMenuOpened() {
        return mOpened;
    }

    public void openMenu() {
        mOpened = true;
        mMenu.setVisibility(VISIBLE);
        mRoot.setPivotX(mLeft ? 0 : mRoot.getWidth());
        mRoot.setPivotY(mRoot.getHeight() / 2f);
        mRoot.setElevation(mElevation);
        mRoot.animate().translationX(mLeft ? mDragDistance : -mDragDistance).translationY(mYTranslation)
                .scaleX(mScale).scaleY(mScale).withEndAction(null);
    }

    public void closeMenu() {
        mOpened = false;
        mRoot.animate().translationX(0).translationY(0).scaleX(1).scaleY(1).withEndAction(() -> {
            mRoot.setElevation(0);
            mMenu.setVisibility(INVISIBLE);
        });
    }

    private boolean onRoot(MotionEvent ev) {
        Rect hit = new Rect();
        mRoot.getHitRect(hit);
        return mOpened && hit.contains((int) ev.getX(), (int) ev.getY());
    }

    /**
     * Only a tap on the opened root view is handled, unlike SlidingRootNav, where a swipe also
     * drags the menu open or shut.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return onRoot(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!onRoot(ev)) return false;
        if (ev.getAction() == MotionEvent.ACTION_UP) closeMenu();
        return true;
    }
}
