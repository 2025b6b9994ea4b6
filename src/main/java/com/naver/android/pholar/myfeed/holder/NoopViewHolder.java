package com.naver.android.pholar.myfeed.holder;

import android.view.View;

/**
 * No-Op {@link android.support.v7.widget.RecyclerView.ViewHolder}.
 */
public class NoopViewHolder extends GenericViewHolder<Object> {

    /**
     * Constructor
     */
    public NoopViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Binds and recycles nothing; any data passed in, including null, is ignored.
     */
    public void recycle() {
        // NO-OP View Holder
    }

    @Override
    public void bindData(Object data) {
        // NO-OP View Holder
    }
}
