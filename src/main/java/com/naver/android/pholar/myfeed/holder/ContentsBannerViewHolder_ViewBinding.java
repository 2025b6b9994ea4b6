/*
 * Assigns the banner ViewPager from the row layout to ContentsBannerViewHolder.pager, and clears
 * that field again in unbind.
 */
package com.naver.android.pholar.myfeed.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;

public class ContentsBannerViewHolder_ViewBinding implements Unbinder {
    private ContentsBannerViewHolder viewHolder;

    @UiThread
    public ContentsBannerViewHolder_ViewBinding(ContentsBannerViewHolder viewHolder, View view) {
        this.viewHolder = viewHolder;
        // Throws, naming the field, if the layout has no view with this id or that view is not a
        // ViewPager.
        viewHolder.pager = Utils.findRequiredViewAsType(view, R.id.item_feed_contents_banner_pager, "field 'pager'",
                ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContentsBannerViewHolder viewHolder = this.viewHolder;
        // unbind may run only once; a second call throws.
        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.viewHolder = null;
            viewHolder.pager = null;
        }
    }
}
