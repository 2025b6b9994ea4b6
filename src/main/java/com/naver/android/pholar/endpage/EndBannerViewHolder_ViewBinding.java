/*
 * Connects an EndBannerViewHolder to its layout: it looks up both required views, stores them in
 * the holder's fields, and sends clicks on the background to the holder's onClick. unbind undoes
 * all of this, and a second call throws.
 */
package com.naver.android.pholar.endpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.UrlSetableImageView;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EndBannerViewHolder_ViewBinding implements Unbinder {
    private EndBannerViewHolder target;

    /**
     * Keeps its own reference to the clickable view, because unbind clears the holder's field
     * before it removes the listener.
     */
    private View endBannerBgView;

    @UiThread
    public EndBannerViewHolder_ViewBinding(final EndBannerViewHolder target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.end_banner_bg, "field 'endBannerBg' and method 'onClick'");
        target.endBannerBg = Utils.castView(view, R.id.end_banner_bg, "field 'endBannerBg'", ViewGroup.class);
        endBannerBgView = view;
        // The debouncing listener drops rapid repeat taps, so quick double taps do not route the
        // link twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.ivBannerImage = Utils.findRequiredViewAsType(source, R.id.end_banner_imageview, "field 'ivBannerImage'", UrlSetableImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EndBannerViewHolder target = this.target;
        // Calling unbind twice is an error rather than a silent no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.endBannerBg = null;
        target.ivBannerImage = null;

        endBannerBgView.setOnClickListener(null);
        endBannerBgView = null;
    }
}
