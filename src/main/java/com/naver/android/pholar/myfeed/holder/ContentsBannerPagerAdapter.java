/*
 * Supplies the pages of the contents banner pager, one page per ContentsBanner in the list it is
 * given. createViewHolder inflates a page and hands it the shared event bus. bindViewHolder fills
 * in the image, title and nickname, and records the position and link on the holder. When a page
 * is tapped, the holder's click handler reads that position and link, logs the tap and posts a
 * GO_DEST event with the link as its label.
 */
package com.naver.android.pholar.myfeed.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.model.ContentsBanner;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.PagerItemAdapter;
import com.naver.android.pholar.custom.ResizableUrlSetableImageView;
import com.naver.android.pholar.myfeed.EventBusHolder;
import com.naver.android.pholar.myfeed.MyfeedClickEvent;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.List;

@SuppressWarnings("unused")
class ContentsBannerPagerAdapter extends PagerItemAdapter<ContentsBannerPagerAdapter.ContentsBannerItemViewHolder> {

	private Context context;
	private static final String TAG = "ContentsBannerPagerAdapter";
	/**
	 * Held by reference, not copied. getCount and bindViewHolder read it directly, so a bound
	 * position must stay below its size.
	 */
	private List<ContentsBanner> banners;

	ContentsBannerPagerAdapter(Context context, List<ContentsBanner> banners) {
		this.context = context;
		this.banners = banners;
	}

	@Override
	public ContentsBannerItemViewHolder createViewHolder(ViewGroup parent) {
		Logger.logVerbose(TAG, "onCreateViewHolder()");
		View view = LayoutInflater.from(context).inflate(R.layout.item_feed_contents_banner_pager_item, parent, false);
		// Each holder takes the bus from the shared EventBusHolder, so its clicks reach whatever
		// listens on that bus.
		return new ContentsBannerItemViewHolder(view, EventBusHolder.getInstance().getBus());
	}

	@Override
	public void bindViewHolder(ContentsBannerItemViewHolder holder, int position) {
		Logger.logVerbose(TAG, "onBindViewHolder()");
		ContentsBanner banner = banners.get(position);
		// Stored so the click handler can report which banner was tapped.
		holder.position = position;
		holder.linkUrl = banner.linkMobileUrl;
		String thumbUrl = ThumbUrlBuilder.getThumbUrlForHost(Thumb.ALBUM_LIST_43, banner.imageUrl);
		// The thumb string from ThumbUrlBuilder is appended to the raw image URL, and the result
		// is the URL the image view loads.
		String url = banner.imageUrl + thumbUrl;
		holder.ivImage.setImageUrl(url);
		holder.tvTitle.setText(banner.bannerName);
		// Each banner must carry a profile, or this line throws.
		holder.tvNickname.setText(banner.profile.nickname);
	}
	@Override
	public int getCount() {
		return banners.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE for every page makes the pager discard and rebuild all its pages
		// whenever the data set is reported changed, instead of keeping stale ones.
		return POSITION_NONE;
	}

	static class ContentsBannerItemViewHolder extends PagerItemAdapter.PagerItemViewHolder {

		/**
		 * Zero-based index into the banner list, overwritten on every bind.
		 */
		int position;
		de.greenrobot.event.EventBus eventBus;
		String linkUrl;

		@BindView(R.id.item_feed_contents_banner_pager_item_container)
		View vContainer;
		@BindView(R.id.item_feed_contents_banner_pager_item_iv_image) ResizableUrlSetableImageView ivImage;
		@BindView(R.id.item_feed_contents_banner_pager_item_tv_title) TextView tvTitle;
		@BindView(R.id.item_feed_contents_banner_pager_item_tv_nickname) TextView tvNickname;

		public ContentsBannerItemViewHolder(View v, de.greenrobot.event.EventBus eventBus) {
			super(v);
			ButterKnife.bind(this, v);
			this.eventBus = eventBus;
			// Fixes the image's aspect ratio at 4:3 once per holder, matching the ALBUM_LIST_43
			// thumb requested in bindViewHolder.
			ivImage.setSize(4, 3);
		}

		@OnClick(R.id.item_feed_contents_banner_pager_item_container)
		void onClickBannerItem() {
			NClicks action = NClicks.MYFEED_TOP_BANNER;
			// Turns the zero-based position into a one-based label, so position 0 logs banner1 and
			// position 2 logs banner3.
			action.setAction("banner" + (position + 1));
			StatLogger.logClick(action);
			// Uses the link of whichever banner was last bound to this holder.
			MyfeedClickEvent event = new MyfeedClickEvent.Builder(MyfeedClickEvent.Click.GO_DEST).setLabel(linkUrl).build();
			eventBus.post(event);
		}
	}
}
