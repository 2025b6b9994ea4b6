/*
 * A horizontal RecyclerView that replaces a free fling with a short smooth scroll. The scroll
 * lands the next or previous item centred within the screen width minus one item margin. Screen
 * width and margin are read once when the view is created. Each snap also logs a click statistic
 * if one has been set.
 */
package com.naver.android.pholar.custom;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.ScreenUtils;
import com.naver.android.pholar.util.StatLogger;

public class AnchorableRecyclerView extends RecyclerView {

    /**
     * Both values are fixed when the view is constructed and are not updated on rotation.
     */
    private final int screenWidth = ScreenUtils.getScreenWidth();
    private final int itemMargin = DisplayUtil.dpToPx(7);
    private NClicks nClicks;

    public AnchorableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Expects a LinearLayoutManager. If either edge child is not laid out, it falls back to the
     * normal fling. Otherwise it returns true, so the default fling momentum never runs.
     */
    @Override
    public boolean fling(int vX, int vY) {
        LinearLayoutManager layoutManager = ((LinearLayoutManager)getLayoutManager());
        View firstVisibleChild = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
        View lastVisibleChild = layoutManager.findViewByPosition(layoutManager.findLastVisibleItemPosition());
        if (firstVisibleChild == null || lastVisibleChild == null) {
            return super.fling(vX, vY);
        }

        // Example: screen 1080px, margin 21px, child 900px. The leading inset is (1080-21-900)/2 =
        // 79, and the trailing edge is 79 + 900 = 979.
        int pagerLedding = (screenWidth - itemMargin - lastVisibleChild.getWidth()) / 2;
        int pagerTrailing = (screenWidth - itemMargin - firstVisibleChild.getWidth()) / 2 + firstVisibleChild.getWidth();

        int leftGap = lastVisibleChild.getLeft() - pagerLedding;
        int rightGap = pagerTrailing - firstVisibleChild.getRight();

        // A positive vX moves the last visible child's left edge to the leading inset. Zero or
        // negative vX moves the first visible child's right edge to the trailing position.
        if (vX > 0) {
            smoothScrollBy(leftGap, 0);
        } else {
            smoothScrollBy(-rightGap, 0);
        }

        if (nClicks != null) {
            StatLogger.logClick(nClicks);
        }
        return true;
    }

    public void setNClicks(NClicks nClicks) {
        this.nClicks = nClicks;
    }
}
