/*
 * Text view whose typeface is chosen by a custom XML font attribute; either constructor applies
 * it, except in the layout editor preview.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.naver.android.pholar.AppAttrs;
import com.naver.android.pholar.util.TextViewUtils;

public class FontSettableTextView extends AppCompatTextView {

    public FontSettableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The font lookup is skipped while the view is drawn in the layout editor preview.
        if(!isInEditMode()) {
            applyAttributes(context, attrs);
        }
    }

    public FontSettableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) {
            applyAttributes(context, attrs);
        }
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.Styleables.FontSettableTextView);
        // Index 0 is the only attribute read; when it is absent this is null and no typeface is
        // set.
        String fontName = typedArray.getString(0);
        applyFont(context, fontName);
        typedArray.recycle();
    }

    /**
     * Only "NanumBold" and "NanumRegular" switch the typeface; any other name, null included, does
     * nothing.
     */
    public void applyFont(Context context, String fontName) {
        if ("NanumBold".equals(fontName))
            setTypeface(TextViewUtils.getBoldTypeface());
        else if ("NanumRegular".equals(fontName))
            setTypeface(TextViewUtils.getRegularTypeface());
    }

    /**
     * Only delegates to the superclass, so callers get the framework's answer unchanged.
     */
    @Override
    public boolean isInEditMode() {
        return super.isInEditMode();
    }
}
