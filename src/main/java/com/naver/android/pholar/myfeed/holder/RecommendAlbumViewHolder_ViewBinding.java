/*
 * Assigns the title text view and the album list of a RecommendAlbumViewHolder from its layout by
 * id, and throws if either is missing or of the wrong type. No listeners are attached, so unbind
 * only nulls the two holder fields. A second unbind throws IllegalStateException.
 */
package com.naver.android.pholar.myfeed.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.AnchorableRecyclerView;

public class RecommendAlbumViewHolder_ViewBinding implements Unbinder {
    private RecommendAlbumViewHolder target;

    @UiThread
    public RecommendAlbumViewHolder_ViewBinding(RecommendAlbumViewHolder target, View source) {
        this.target = target;

        target.tvRecommend = Utils.findRequiredViewAsType(source, R.id.item_feed_recommend_album_tv_recommend, "field 'tvRecommend'", TextView.class);
        target.rvAlbum = Utils.findRequiredViewAsType(source, R.id.item_feed_recommend_album_list, "field 'rvAlbum'", AnchorableRecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RecommendAlbumViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvRecommend = null;
        target.rvAlbum = null;
    }
}
