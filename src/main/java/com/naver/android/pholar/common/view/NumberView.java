/*
 * A TextView that keeps the int it shows: setNumber stores the value and writes its decimal text.
 */
package com.naver.android.pholar.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a whole number, such as a sticker's shadow or transparency value.
 */
public class NumberView extends TextView {
    private int number;

    public NumberView(Context context) {
        super(context);
    }

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNumber(int number) {
        this.number = number;
        setText(String.valueOf(number));
    }

    /**
     * Returns the stored value, not the text, so text set directly through setText is not
     * reflected here.
     */
    public int getNumber() {
        return number;
    }
}
