/*
 * Supplies one ViewPager page per banner. Each page is inflated from the banner row layout, tinted
 * with the banner's colour, routes a click to the banner's link and loads a thumbnail when one is
 * given. Pages are added to the container when created and removed when destroyed, and the page
 * view itself is the key the pager uses to match an item back to its view.
 */
package com.naver.android.pholar.recommend.banner;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Banner;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.scheme.SchemeRouter;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class BannerPagerAdapter extends PagerAdapter {
	/** 액티비티 */
	private BaseActivity activity;

	/** 배너 리스트 */
	private List<Banner> banners;

	/** 인플레이터 */
	private LayoutInflater inflater;

	/**
	 * 생성자
	 * 
	 * @param activity
	 *            액티비티
	 * @param banners
	 *            배너 리스트
	 */
	public BannerPagerAdapter(BaseActivity activity, List<Banner> banners) {
		this.banners = banners;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return this.banners.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Banner banner = this.banners.get(position);
		// A new view is inflated for every page with no parent; it is attached only by addView
		// below.
		View view = inflater.inflate(R.layout.fragment_recommend_row_banner_page, null);

		View layout = view.findViewById(R.id.frr_banner);

		// 배너 색상 정보 적용
		layout.setBackgroundColor(banner.getColorInt());
		// The listener captures the final banner, so each page routes to its own link however
		// often the pager rebuilds it.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SchemeRouter.route(activity, banner.linkUrl);
			}
		});

		// 배너 이미지 적용
		if (StringUtils.isNotBlank(banner.bannerThumbnailUrl)) {
			// When the thumbnail URL is blank, the image view keeps whatever the layout gives it.
			UrlSetableImageView imageView = (UrlSetableImageView) view.findViewById(R.id.frr_image);
			// The suffix for the recommend banner thumbnail size is appended to the banner's base
			// URL.
			imageView.setImageUrl(banner.bannerThumbnailUrl + ThumbUrlBuilder.getThumbUrl(Thumb.RECOMMEND_BANNER_THUMB));
		}

		container.addView(view, null);

		return view;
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
