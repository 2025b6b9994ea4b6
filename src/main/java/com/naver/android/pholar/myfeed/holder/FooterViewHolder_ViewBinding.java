/*
 * Looks up the footer's progress view by id, stores it in FooterViewHolder.vProgress, and clears
 * that reference on unbind.
 */
package com.naver.android.pholar.myfeed.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;

public class FooterViewHolder_ViewBinding implements Unbinder {
    private FooterViewHolder viewHolder;

    @UiThread
    public FooterViewHolder_ViewBinding(FooterViewHolder viewHolder, View view) {
        this.viewHolder = viewHolder;
        // Throws, with the field name in the message, if the layout has no view with this id.
        viewHolder.vProgress = Utils.findRequiredView(view, R.id.fcf_progressbar, "field 'vProgress'");
    }

    @Override
    @CallSuper
    public void unbind() {
        FooterViewHolder viewHolder = this.viewHolder;
        // A repeated unbind throws instead of passing quietly.
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.viewHolder = null;
            viewHolder.vProgress = null;
        }
    }
}
