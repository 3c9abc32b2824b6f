// Stand-in for the FancyButtons library's mehdi.sakout.fancybuttons.FancyButton: a clickable
// LinearLayout around one TextView. Its label, text colour and text size come from the XML
// attributes android:text, android:textColor and android:textSize.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FancyButton extends LinearLayout {

    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text};

    private final TextView mTextView;

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        mTextView = new TextView(context);
        mTextView.setDuplicateParentStateEnabled(true);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        if (a.hasValue(0)) mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(0, 0));
        ColorStateList color = a.getColorStateList(1);
        if (color != null) mTextView.setTextColor(color);
        CharSequence text = a.getText(2);
        if (text != null) mTextView.setText(text);
        a.recycle();
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public CharSequence getText() {
        return mTextView.getText();
    }

    public TextView getTextViewObject() {
        return mTextView;
    }

    /** Looks the font file's name up in assets/, assets/fonts/ and assets/iconfonts/; keeps the font if none has it. */
    public void setCustomTextFont(String fontName) {
        String name = fontName.substring(fontName.lastIndexOf('/') + 1);
        for (String dir : new String[]{"", "fonts/", "iconfonts/"}) {
            try {
                mTextView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), dir + name));
                return;
            } catch (RuntimeException e) {
                // not in this folder
            }
        }
    }
}
