package com.naver.android.pholar.myfeed.tag;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span drawn without underline. Its onClick does nothing unless overridden.
 */
public class ColoredClickableSpan extends ClickableSpan {
    private int color = -1; // -1 keeps the paint's current color

    @Override
    public void updateDrawState(TextPaint ds) {
        // Apply the color and underline style
        if (color != -1) {
            ds.setColor(color);
        }
        ds.setUnderlineText(false); // No underline
    }

    @Override
    public void onClick(View widget) {
    }
}
