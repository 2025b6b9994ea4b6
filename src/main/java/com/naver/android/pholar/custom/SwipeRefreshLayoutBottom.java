/*
 * Wraps SwipyRefreshLayout with the pull direction fixed to the bottom. It offers a listener
 * without a direction argument, adapting it to the library's listener.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

/**
 * A pull-to-refresh layout that refreshes when its list is pulled up from the bottom.
 */
public class SwipeRefreshLayoutBottom extends SwipyRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public SwipeRefreshLayoutBottom(Context context) {
        super(context);
        // Both constructors set the direction, so layouts made in code and inflated ones both
        // refresh from the bottom.
        setDirection(SwipyRefreshLayoutDirection.BOTTOM);
    }

    public SwipeRefreshLayoutBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDirection(SwipyRefreshLayoutDirection.BOTTOM);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        // The library listener's direction is dropped, since only the bottom direction is set. A
        // null listener still installs a wrapper, which then does nothing.
        super.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }
}
