// Stand-in for the Pinview library's com.goodiebag.pinview.Pinview. The app only finds it in its
// layout and makes it non-focusable (the code is typed into a separate EditText), so this is an
// empty LinearLayout.
package com.goodiebag.pinview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class Pinview extends LinearLayout {

    public Pinview(Context context) {
        super(context);
    }

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
