/*
 * A view holder that shows nothing of its data and only writes a verbose log entry when it is
 * bound and when it is recycled.
 */
package com.naver.android.pholar.myfeed.holder;

import android.view.View;

import com.naver.android.pholar.common.Logger;

/**
 * 로그만 남기는 {@link android.support.v7.widget.RecyclerView.ViewHolder}.
 */
public class PlaceholderViewHolder extends GenericViewHolder {
    private static final String TAG = "b";

    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Because the supertype is the raw GenericViewHolder, this method takes any Object and ignores
     * it.
     */
    @Override
    public void bindData(Object data) {
        Logger.logVerbose(TAG, "onBindView()");
    }

    @Override
    public void recycle() {
        Logger.logVerbose(TAG, "onViewRecycled()");
    }
}
