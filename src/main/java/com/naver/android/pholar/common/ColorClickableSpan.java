/*
 * Clickable text span that forwards clicks to the listener it was given and draws its text bold,
 * without underline, in a color parsed from a string.
 */
package com.naver.android.pholar.common;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.naver.android.pholar.util.TextViewUtils;

public class ColorClickableSpan extends ClickableSpan {


    private View.OnClickListener listener;
    private String colorValue;

    public ColorClickableSpan(final View.OnClickListener listener, final String colorValue) {
        this.listener = listener;
        this.colorValue = colorValue;
    }

    @Override
    public void onClick(final View widget) {
        listener.onClick(widget);
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setTypeface(TextViewUtils.getBoldTypeface());
        // Parsed on every redraw; Color.parseColor throws IllegalArgumentException for a string it
        // cannot read.
        ds.setColor(Color.parseColor(colorValue));
    }

}
