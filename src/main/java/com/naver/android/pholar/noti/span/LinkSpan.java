/*
 * A clickable text span that forwards each tap to the listener it was built with and draws its
 * text bold, without underline, in the given hex color.
 */
package com.naver.android.pholar.noti.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.naver.android.pholar.util.TextViewUtils;

public class LinkSpan extends ClickableSpan {

    private String colorHex = "#414042";

    private View.OnClickListener clickListener;

    public LinkSpan(View.OnClickListener clickListener, String colorHex) {
        this.clickListener = clickListener;
        this.colorHex = colorHex;
    }

    @Override
    public void onClick(View widget) {
        clickListener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setTypeface(TextViewUtils.getBoldTypeface());
        // colorHex must be in a form Color.parseColor accepts, such as "#414042"; a malformed
        // value throws when the span is drawn.
        ds.setColor(Color.parseColor(colorHex));
    }
}
