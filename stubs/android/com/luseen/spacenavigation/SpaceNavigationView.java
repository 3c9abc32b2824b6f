// Stand-in for the SpaceNavigationView library's com.luseen.spacenavigation.SpaceNavigationView.
// The app only finds it in its layout (where it stays gone), so this is an empty RelativeLayout.
package com.luseen.spacenavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SpaceNavigationView extends RelativeLayout {

    public SpaceNavigationView(Context context) {
        super(context);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
