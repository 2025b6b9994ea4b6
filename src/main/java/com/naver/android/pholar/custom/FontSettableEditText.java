/*
 * Edit text that applies a typeface named by a custom XML font attribute and keeps the keyboard's
 * action key available. Both constructors read the font attribute, in the layout editor preview as
 * well.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.naver.android.pholar.AppAttrs;
import com.naver.android.pholar.util.TextViewUtils;

public class FontSettableEditText extends EditText {
    public FontSettableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public FontSettableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.Styleables.FontSettableTextView);
        // Index 0 is the only attribute read; a missing attribute gives null, which applyFont
        // ignores.
        String fontName = typedArray.getString(0);
        applyFont(context, fontName);
        typedArray.recycle();
    }

    /**
     * Only "NanumBold" and "NanumRegular" change the typeface; any other value keeps the default.
     */
    public void applyFont(Context context, String fontName) {
        if ("NanumBold".equals(fontName))
            setTypeface(TextViewUtils.getBoldTypeface());
        else if ("NanumRegular".equals(fontName))
            setTypeface(TextViewUtils.getRegularTypeface());
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo inAttrs) {
        InputConnection connection = super.onCreateInputConnection(inAttrs);
        // The superclass fills inAttrs, and for multi-line fields it sets
        // IME_FLAG_NO_ENTER_ACTION; clearing that flag lets the keyboard show the action from
        // imeOptions instead of a plain Enter key. This must come after the super call, or the
        // superclass would set the flag again.
        inAttrs.imeOptions&=~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return connection;
    }
}
