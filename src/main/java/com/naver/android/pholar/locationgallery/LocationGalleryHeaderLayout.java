package com.naver.android.pholar.locationgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.LayoutConstants;

/**
 * Location gallery header that resizes between LayoutConstants.TAB_HEIGHT (folded: only the
 * location name bar) and LayoutConstants.BANNER_HEIGHT (the static map with the name and related
 * tags). The alpha of the folded title and of the expanded parts follows the current height.
 */
public class LocationGalleryHeaderLayout extends RelativeLayout {

    // 접힌 상태의 타이틀 (장소 이름)
    private View foldView;

    // 펼쳐졌을 때 보이는 장소 이름
    private View infoView;

    // 펼쳐졌을 때 보이는 관련태그 부분
    private View relatedTagView;

    // 현재 헤더 높이
    private int currentHeight = LayoutConstants.BANNER_HEIGHT;

    public LocationGalleryHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        foldView = findViewById(R.id.fl_tag_fold);
        infoView = findViewById(R.id.fl_tag);
        relatedTagView = findViewById(R.id.fl_related_tag);
    }

    /**
     * Folds the header at once to TAB_HEIGHT.
     */
    public void collapse() {
        applyHeight(LayoutConstants.TAB_HEIGHT);
    }

    /**
     * Opens the header at once to BANNER_HEIGHT.
     */
    public void expand() {
        applyHeight(LayoutConstants.BANNER_HEIGHT);
    }

    /**
     * diff is measured from the expanded height (the grid's spacer top, 0 or negative), so
     * setHeight(0) opens the header fully. The result is clamped to [TAB_HEIGHT, BANNER_HEIGHT].
     */
    public void setHeight(int diff) {
        int targetHeight = LayoutConstants.BANNER_HEIGHT + diff;
        if (targetHeight > LayoutConstants.BANNER_HEIGHT) {
            targetHeight = LayoutConstants.BANNER_HEIGHT;
        }
        if (targetHeight < LayoutConstants.TAB_HEIGHT) {
            targetHeight = LayoutConstants.TAB_HEIGHT;
        }
        applyHeight(targetHeight);
    }

    private void applyHeight(int targetHeight) {
        if (targetHeight == currentHeight) {
            return;
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = targetHeight;
        setLayoutParams(params);
        currentHeight = targetHeight;

        // 0 when folded, 1 when fully open
        float open = (float) (targetHeight - LayoutConstants.TAB_HEIGHT)
                / (LayoutConstants.BANNER_HEIGHT - LayoutConstants.TAB_HEIGHT);
        foldView.setAlpha(1 - open);
        infoView.setAlpha(open);
        relatedTagView.setAlpha(open);
    }

    public int getCurrentHeight() {
        return currentHeight;
    }
}
