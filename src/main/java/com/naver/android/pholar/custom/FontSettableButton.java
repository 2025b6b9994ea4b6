/*
 * Button that takes its typeface from a custom XML font attribute and turns off all-caps text;
 * both steps are skipped in the layout editor preview, where isInEditMode returns true.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.naver.android.pholar.AppAttrs;
import com.naver.android.pholar.util.TextViewUtils;

public class FontSettableButton extends AppCompatButton {
    public FontSettableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) {
            applyAttributes(context, attrs);

            setAllCaps(false);
        }
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.Styleables.FontSettableTextView);
        // Index 0 is the only attribute read from the styleable array; when the attribute is
        // absent from the XML this is null.
        String fontName = typedArray.getString(0);
        applyFont(context, fontName);
        // Recycled only after the font name has been read; the TypedArray must not be used after
        // this call.
        typedArray.recycle();
    }

    /**
     * Only "NanumBold" and "NanumRegular" change the typeface; any other name, or null, leaves the
     * current typeface as it is.
     */
    public void applyFont(Context context, String fontName) {
        if ("NanumBold".equals(fontName))
            setTypeface(TextViewUtils.getBoldTypeface());
        else if ("NanumRegular".equals(fontName))
            setTypeface(TextViewUtils.getRegularTypeface());
    }

}
