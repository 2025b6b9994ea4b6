/*
 * Supplies one ViewPager page per attachment, inflating a row that shows the image, an optional
 * GIF badge and a caption over the attachment's background colour. Pages are created in
 * instantiateItem and removed in destroyItem, and isViewFromObject matches them by identity
 * because the row view itself is the page key. Each row gets a tap listener: a double tap plays
 * the like animation or clicks the like button found in rootView, and a single tap opens an
 * EndViewPagerFragment on the host with paging arguments taken from the constructor. MapLruCache
 * is shared as a record of which image URLs have already been shown once.
 */
package com.naver.android.pholar.albumgallery.list;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.Attachment;
import com.naver.android.pholar.api.model.Post;
import com.naver.android.pholar.cache.maplrucache.MapLruCache;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.DoubleTabView;
import com.naver.android.pholar.custom.HeaderFooterSetter;
import com.naver.android.pholar.custom.LikeMotion;
import com.naver.android.pholar.custom.UrlSetableImageView;
import com.naver.android.pholar.endpage.EndModelAdapter;
import com.naver.android.pholar.endpage.EndViewPagerFragment;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Viewpager Adapter
 */
public class AlbumPagerAdapter extends PagerAdapter {

	private ArrayList<Post> posts;
	private View rootView;

	private int size;
	private int page;
	private int position;
	private BaseActivity host;
	private List<Attachment> attachments;
	private boolean hasNextPage;
	private LayoutInflater inflater;
	/**
	 * Thumbnail suffix appended to every image URL; computed once per adapter instance.
	 */
	private final String urlSuffix = ThumbUrlBuilder.getThumbUrl(Thumb.MYFEED_MULTI_POSTING);

	/**
	 * size, page and hasNextPage are only forwarded into the bundle built on single tap; position
	 * selects the post that every page's tap listener uses.
	 */
	public AlbumPagerAdapter(BaseActivity host, ArrayList<Post> postList, int position, List<Attachment> attachments, View rootView, int size, int page, boolean hasNextPage) {
		this.size = size;
		this.page = page;
		this.position = position;
		this.posts = postList;
		this.rootView = rootView;
		this.hasNextPage = hasNextPage;
		this.host = host;
		this.attachments = attachments;
		inflater = LayoutInflater.from(host);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Attachment a = attachments.get(position);

		// The like views come from rootView, outside the page, so every page drives the same like
		// animation and the same like button.
		LikeMotion likeAnimation = (LikeMotion) rootView.findViewById(R.id.fag_like_motion);
		View likeImage = rootView.findViewById(R.id.fag_like);

		// Inflated with a null parent; the row is attached to the container further down by
		// addView.
		View row = inflater.inflate(R.layout.fragment_album_gallery_list_row_viewpager_pic, null);
		UrlSetableImageView ageIuv = (UrlSetableImageView) row.findViewById(R.id.fag_pic);
		DoubleTabView dt = (DoubleTabView) row.findViewById(R.id.fag_tab);
		TextView caption = (TextView) row.findViewById(R.id.fag_caption);
		View gif = row.findViewById(R.id.fag_gif_icon);
		View background = row.findViewById(R.id.fag_pic_area);
		View gradation = row.findViewById(R.id.fag_gradient);
		View noImage = row.findViewById(R.id.fag_noimage);

		background.setBackgroundColor(a.getColorInt());

		if (StringUtils.isBlank(a.imageUrl)) {
			noImage.setVisibility(View.VISIBLE);
		} else {
			// 배경컬러를 변경하기 때문에 처음 이미지를 가져오는 경우에 animation 효과를 설정합니다.
			String url = a.imageUrl + urlSuffix;
			// The URL is recorded in MapLruCache the first time it is shown, so only that first
			// load fades in over 200 ms; a later page with the same URL, for example after the
			// page is destroyed and recreated, shows without animation.
			if (MapLruCache.contains(url) == false) {
				MapLruCache.put(url, "Y");
				ageIuv.setImageAnimation(R.anim.bitmap_fade_in_200);
			} else {
				ageIuv.setImageAnimation(0);
			}
			ageIuv.setImageUrl(url);
			// Case-insensitive match, so "anigif" also shows the badge; the badge is never hidden
			// here, which works because each row is freshly inflated.
			if ("ANIGIF".equalsIgnoreCase(a.fileType)) {
				gif.setVisibility(View.VISIBLE);
			}

		}

		// Built from the adapter's constructor position and the post at that index, not the page
		// index, so every page of this adapter opens and likes the same post.
		dt.setTapListener(createTapListener(this.position, posts.get(this.position), likeAnimation, likeImage));

		if (StringUtils.isBlank(a.caption)) {
			// Without a caption the gradient behind it is hidden and the caption view keeps its
			// layout default text.
			gradation.setVisibility(View.GONE);
		} else {
			caption.setText(a.caption);
		}

		container.addView(row, null);
		return row;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// instantiateItem returns the row view itself, so identity comparison is enough.
		return view == object;
	}

	/**
	 * 
	 * 각 이미지의 탭 리스너
	 * 
	 */
	private HeaderFooterSetter createTapListener(final int pos, final Post post, final LikeMotion likeAnimation, final View likeImage) {

		return new HeaderFooterSetter() {

			@Override
			public void onDoubleTap(View v) {
				// Like state is read from posts at tap time: an already liked post only replays
				// the animation, otherwise the like button's own click handling is triggered.
				if (posts.get(pos).isLike) {
					likeAnimation.startLikeAnimation();
				} else {
					likeImage.performClick();
				}
			}

			@Override
			public void onSingleTap(View v) {
				Bundle bundle = new Bundle();
				// Arguments for the end page: 'from' is fixed at 24, and endArgs holds the whole
				// post list converted by EndModelAdapter, with position picking the post within
				// it.
				bundle.putInt("size", size);
				bundle.putInt("page", page);
				bundle.putInt("position", pos);
				bundle.putLong("memberNo", post.profile.memberNo);
				bundle.putLong("albumNo", post.albumNo);
				bundle.putInt("from", 24);
				bundle.putBoolean("hasNextPage", hasNextPage);
				bundle.putSerializable("endArgs", EndModelAdapter.makeEndListForPost(posts));

				EndViewPagerFragment newFragment = new EndViewPagerFragment();
				newFragment.setArguments(bundle);

				host.setAddToBackStack(true);
				host.showFragment(newFragment);

				StatLogger.logClick(NClicks.ALBUM_STORYVIEW_THUMB);
			}

		};

	}

	@Override
	public int getCount() {
		// Page count follows attachments, not posts.
		return attachments.size();
	}

}
