/*
 * Fixes the generic holder's data type to Feed, so feed item holders implement bindData and
 * recycle for a whole Feed.
 */
package com.naver.android.pholar.myfeed.holder;

import android.view.View;

import com.naver.android.pholar.api.model.Feed;

/**
 * Myfeed Data와 연결된 {@link android.support.v7.widget.RecyclerView.ViewHolder}.
 */
public abstract class FeedViewHolder extends GenericViewHolder<Feed> {

    /**
     * Constructor
     */
    public FeedViewHolder(View itemView) {
        super(itemView);
    }

}
