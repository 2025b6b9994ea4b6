/*
 * Hosts the horizontally swiping contents banner inside a feed row. The constructor sizes the
 * pager so that neighbouring pages show at both edges, and logs a flick statistic each time a
 * swipe settles. bindData wraps a new ContentsBannerPagerAdapter for the feed item's banners in an
 * InfinitePagerAdapter and installs it on the pager.
 */
package com.naver.android.pholar.myfeed.holder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Feed;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.custom.InfinitePagerAdapter;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.StatLogger;

@SuppressWarnings("unused")
public class ContentsBannerViewHolder extends FeedViewHolder {

    private Context context;
    private static final String TAG = "ContentsBannerViewHolder";

    @BindView(R.id.item_feed_contents_banner_pager) ViewPager pager;

    public ContentsBannerViewHolder(Context context, View v) {
        super(v);
        ButterKnife.bind(this, v);
        this.context = context;

        // Padding of 40dp on each side leaves room for the adjacent pages to show. The gap between
        // pages is half the padding, so a 120px offset gives a 60px margin.
        int pagerOffset = DisplayUtil.dpToPx(40f);
        pager.setPadding(pagerOffset, 0, pagerOffset, 0);
        pager.setPageMargin((int) (pagerOffset / 2f));
        // Keeps one page built on each side of the current one, which covers both visible
        // neighbours.
        pager.setOffscreenPageLimit(1);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        	@Override
        	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        	}
        	@Override
        	public void onPageSelected(int position) {
        	}
        	@Override
        	public void onPageScrollStateChanged(int state) {
        		// Only the return to idle is logged, so each finished swipe counts once no matter
        		// how many scroll frames it took.
        		if (state == ViewPager.SCROLL_STATE_IDLE)
        			StatLogger.logClick(NClicks.MYFEED_TOP_BANNER_FLIKING);
        	}
        });
    }

    @Override
    public void bindData(Feed item) {
        Logger.logVerbose(TAG, "onBindView()");

        // A new adapter is made on every bind, so a recycled row never shows the previous item's
        // banners.
        ContentsBannerPagerAdapter pagerAdapter = new ContentsBannerPagerAdapter(context, item.contentsBanners);
	    InfinitePagerAdapter infinitPagerAdapter = new InfinitePagerAdapter(pagerAdapter);
        pager.setAdapter(infinitPagerAdapter);
    }

    @Override
    public void recycle() {
        // Nothing is released here; the adapter stays on the pager until the next bind replaces
        // it.
        Logger.logVerbose(TAG, "onViewRecycled()");
    }
}
