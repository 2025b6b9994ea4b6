/*
 * Assembles a page as a RelativeLayout: a header strip at the top, a footer strip at the bottom,
 * and a content frame stretched between them. Optional corner views and banners are layered on
 * top. A ViewProvider supplies each piece, and anything it returns null for is hidden or skipped.
 * When the provider supplies no content frame, the web view is placed in a fresh white frame.
 * createLayout stores the header, footer and content frames in public fields so callers can reach
 * them afterward.
 */
package com.nhn.android.inappwebview.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.nhn.android.display.DisplayScale;
import com.nhn.android.inappwebview.R;
import com.nhn.webkit.NaverWebView;

/**
 * 페이지 레이아웃
 * 
 */
public class PageLayout {
	public FrameLayout headerView = null;
	public FrameLayout footerView = null;
	public FrameLayout contentView = null;
	int extraHeight = 0;
	/**
	 * Fixed height for the fallback content frame. It is read only when the provider returns no
	 * content, and only if it is above zero. Otherwise the frame fills the space between header
	 * and footer.
	 */
	public int contentHeight = 0;

	public View createLayout(Context context, NaverWebView webView, ViewProvider viewProvider) {
		RelativeLayout layout = new RelativeLayout(context);
		headerView = new FrameLayout(context);
		footerView = new FrameLayout(context);
		// Header and footer are built into frames that always exist and carry their ids for the
		// content rules below. This holds even when the provider returns null and the frames are
		// set to GONE.
		View header = viewProvider.createHeader(headerView);
		View footer = viewProvider.createFooter(footerView);
		View topbanner = viewProvider.createTopBanner(null);
		View bottombanner = viewProvider.createBottomBanner(null);

		if (header != null) {
			headerView.addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			headerView.setVisibility(View.VISIBLE);
		} else
			headerView.setVisibility(View.GONE);
		if (footer != null) {
			footerView.addView(footer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			footerView.setVisibility(View.VISIBLE);
		} else
			footerView.setVisibility(View.GONE);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// These rules point at ids that are assigned just below. RelativeLayout resolves them at
		// layout time, so the order of these steps does not matter.
		params.addRule(RelativeLayout.BELOW, R.id.headerview);
		params.addRule(RelativeLayout.ABOVE, R.id.footerview);

		headerView.setId(R.id.headerview);
		footerView.setId(R.id.footerview);
		// Because of the cast, the provider's content must be a FrameLayout or null. In the
		// provider branch this method does not add webView and does not apply contentHeight.
		contentView = (FrameLayout) viewProvider.createContent(layout, webView);

		if (contentView != null) {
			contentView.setId(R.id.contentview);
			contentView.setBackgroundColor(Color.WHITE);
			layout.addView(contentView, params);
		} else {
			contentView = new FrameLayout(context);
			contentView.setId(R.id.contentview);
			contentView.setBackgroundColor(Color.WHITE);
			if (contentHeight > 0)
				params.height = contentHeight;

			layout.addView(contentView, params);
			contentView.addView(webView.getThis());
		}

		View bottomleft = viewProvider.createBottomLeftView(null);
		if (bottomleft != null) {
			// A view that brings its own layout params keeps them. Otherwise it is pinned to the
			// bottom-left corner at wrap size.
			if (bottomleft.getLayoutParams() == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layout.addView(bottomleft, params);
			} else
				layout.addView(bottomleft);
		}

		View bottomright = viewProvider.createBottomRightView(null);

		if (bottomright != null) {
			if (bottomright.getLayoutParams() == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.bottomMargin = DisplayScale.scale(10.0F);
				params.rightMargin = DisplayScale.scale(10.0F);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layout.addView(bottomright, params);
			} else
				layout.addView(bottomright);
		}

		// Header, footer and banners are added after the content, so they are drawn above it. The
		// top banner shares the header's parent-top alignment and the bottom banner shares the
		// footer's, so each banner draws over that strip.
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		layout.addView(headerView, params);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		layout.addView(footerView, params);

		if (topbanner != null) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			topbanner.setLayoutParams(params);
			layout.addView(topbanner);
		}

		if (bottombanner != null) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bottombanner.setLayoutParams(params);
			layout.addView(bottombanner);
		}

		return layout;
	}

	public interface ViewProvider {
		View createHeader(View parent);

		View createFooter(View parent);

		View createContent(View parent, NaverWebView webView);

		View createTopBanner(View parent);
		
		View createBottomBanner(View parent);
		
		View createBottomRightView(View parent);

		View createBottomLeftView(View parent);
	}
}
