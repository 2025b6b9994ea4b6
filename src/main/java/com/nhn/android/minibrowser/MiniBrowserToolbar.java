/*
 * Bottom bar for the mini browser, with back, forward, external-browser and close buttons inflated
 * from a layout. The owner must set webView and closeHandler before the buttons are used. Back,
 * forward and updateButtonStates act on the web view, while close only sends message 0 to
 * closeHandler.
 */
package com.nhn.android.minibrowser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.nhn.android.resources.R;
import com.nhn.webkit.NaverWebView;

public class MiniBrowserToolbar extends FrameLayout {

	View toolbarView = null;
	public NaverWebView webView = null;
	public Handler closeHandler = null;
	public boolean externalBrowserEnabled = true;

	public MiniBrowserToolbar(Context context) {
		super(context);
		setupButtons();
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-activity context. If nothing can
	 * open the URL, a toast explains why: one message for file URLs and another for everything
	 * else.
	 */
	void openInExternalBrowser(String url) {
		Uri uriUrl = Uri.parse(url);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(uriUrl);
			getContext().startActivity(intent);
		} catch (Exception ee) { // 외부브라우저가 없을 때는 Exception
			ee.printStackTrace();
			// 예외 처리 toast msg
			if (uriUrl.getScheme() != null && uriUrl.getScheme().startsWith("file")) {
				Toast.makeText(getContext(),
						R.string.minibrowser_toast_msg_cannot_show_on_other_browser, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getContext(),
						R.string.minibrowser_toast_msg_not_exist_other_browser, Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	OnClickListener backClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (webView != null && webView.canGoBack())
				webView.goBack();
		}
	};

	OnClickListener forwardClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (webView != null && webView.canGoForward())
				webView.goForward();
		}
	};

	void setupButtons() {
		LayoutInflater inf = LayoutInflater.from(getContext());

		View root = inf.inflate(R.layout.naver_notice_minibrowser_toolbar, null);

		addView(root);

		findViewById(R.id.webview_backkey).setOnClickListener(backClickListener);
		findViewById(R.id.webview_forwordkey).setOnClickListener(forwardClickListener);

		findViewById(R.id.webview_gotoKey).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing when external opening is off or the page has no URL yet.
				if (externalBrowserEnabled && webView.getUrl() != null) {
					openInExternalBrowser(webView.getUrl());
				}
			}
		});

		findViewById(R.id.webview_endkey).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The handler decides what closing means; in the fragment it finishes the
				// activity.
				closeHandler.obtainMessage(0).sendToTarget();
			}
		});
	}

	/**
	 * Each button is marked selected when the web view cannot move in its direction; webView must
	 * be set before this is called.
	 */
	public void updateButtonStates() {
		findViewById(R.id.webview_backkey).setSelected(!webView.canGoBack());
		findViewById(R.id.webview_forwordkey).setSelected(
				!webView.canGoForward());
	}
}
