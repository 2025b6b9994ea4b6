package com.naver.android.pholar.custom;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two empty pages for the pager that only drives an animated tab underline
 * (UnderlinePageIndicator); the tab contents live in a separate pager.
 */
public class IndicatorPagerAdapter extends PagerAdapter {
    private static final int PAGE_COUNT = 2;
    private final Context context;

    public IndicatorPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = new View(context);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
