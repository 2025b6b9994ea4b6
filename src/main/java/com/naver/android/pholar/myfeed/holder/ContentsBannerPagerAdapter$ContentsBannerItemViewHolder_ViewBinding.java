/*
 * Wires one banner page's views into ContentsBannerItemViewHolder and later releases them. The
 * constructor looks up the container, image, title and nickname views by id in the inflated page
 * and assigns them to the holder's fields. It also routes taps on the container to
 * onClickBannerItem. unbind reverses all of this.
 */
package com.naver.android.pholar.myfeed.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.custom.ResizableUrlSetableImageView;

public class ContentsBannerPagerAdapter$ContentsBannerItemViewHolder_ViewBinding implements Unbinder {
	/**
	 * Set to null by unbind, which uses it to detect a second call.
	 */
	private ContentsBannerPagerAdapter.ContentsBannerItemViewHolder viewHolder;
	/**
	 * Kept only so unbind can detach the click listener installed below.
	 */
	private View containerView;

	@UiThread
	public ContentsBannerPagerAdapter$ContentsBannerItemViewHolder_ViewBinding(ContentsBannerPagerAdapter.ContentsBannerItemViewHolder viewHolder, View view) {
		this.viewHolder = viewHolder;
		// Throws if the id is missing from the page layout, and the exception message names this
		// field and method.
		View finderView = Utils.findRequiredView(view, R.id.item_feed_contents_banner_pager_item_container, "field 'vContainer' and method 'onClickBannerItem'");
		viewHolder.vContainer = finderView;
		containerView = finderView;
		// ButterKnife's debouncing listener filters rapid repeat taps before the holder's handler
		// runs.
		finderView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				viewHolder.onClickBannerItem();
			}
		});
		viewHolder.ivImage = Utils.findRequiredViewAsType(view, R.id.item_feed_contents_banner_pager_item_iv_image, "field 'ivImage'",
				ResizableUrlSetableImageView.class);
		viewHolder.tvTitle = Utils.findRequiredViewAsType(view, R.id.item_feed_contents_banner_pager_item_tv_title, "field 'tvTitle'",
				TextView.class);
		viewHolder.tvNickname = Utils.findRequiredViewAsType(view, R.id.item_feed_contents_banner_pager_item_tv_nickname, "field 'tvNickname'",
				TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ContentsBannerPagerAdapter.ContentsBannerItemViewHolder viewHolder = this.viewHolder;
		// A second unbind fails loudly rather than silently doing nothing.
		if (viewHolder == null) {
			throw new IllegalStateException("Bindings already cleared.");
		} else {
			this.viewHolder = null;
			viewHolder.vContainer = null;
			viewHolder.ivImage = null;
			viewHolder.tvTitle = null;
			viewHolder.tvNickname = null;
			containerView.setOnClickListener(null);
			containerView = null;
		}
	}
}
