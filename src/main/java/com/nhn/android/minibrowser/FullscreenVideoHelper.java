/*
 * Shows a page's fullscreen video view over the activity window and puts the page back afterward.
 * Either show method wraps the video view in a black container added to the window's decor view,
 * hides the web view, may force landscape, and sets fullscreen and system UI flags.
 * onHideCustomView reverses this using the saved orientation and the saved system UI visibility.
 * customView marks a video as showing, so a second show request is refused until hide runs. On
 * devices that DeviceInfo flags, the web view is hidden after a delay, and hide cancels that
 * pending post.
 */
package com.nhn.android.minibrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nhn.android.device.DeviceInfo;
import com.nhn.android.inappwebview.callback.FullscreenListener;
import com.nhn.android.resources.R;
import com.nhn.webkit.NaverWebView;
import com.nhn.webkit.WebChromeHandler;

public class FullscreenVideoHelper implements FullscreenListener {

	protected final static FrameLayout.LayoutParams fillParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	final static FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
	        Gravity.CENTER);

	NaverWebView webView = null;
	FrameLayout videoContainer = null;
	private Fragment fragment = null;

	private Handler handler;

	private int savedOrientation = 0;
	private int savedSystemUiVisibility = -1;

	private View customView = null;

	private WebChromeHandler.CompletionListener callback;
	private boolean orientationChanged = false;

	private int landscapeOrientation = 0;
	private boolean needsLandscape = true;

	private String[] videoHosts = null;

	/**
	 * Consumes every touch its video child leaves unhandled, so taps during playback do not fall
	 * through to the views beneath it in the decor view.
	 */
	static class BlockingFrameLayout extends FrameLayout {
		public BlockingFrameLayout(Context context) {
			super(context);
			setBackgroundColor(Color.BLACK);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			return true;
		}
	}

	public FullscreenVideoHelper(NaverWebView webview, Fragment fragment) {
		this.webView = webview;
		this.fragment = fragment;
	}

	/**
	 * True when the current page's host contains any entry of videoHosts as a substring; for
	 * example, host m.tv.site matches the entry tv. Returns false when there is no web view, no
	 * host list, or the URL has no host.
	 */
	boolean isVideoHost() {
		boolean ret = false;
		String[] hosts = this.videoHosts;

		if (this.webView == null || hosts == null)
			return false;

		Uri uri = Uri.parse(this.webView.getUrl());
		for (String host : hosts) {
			if (uri.getHost() != null && uri.getHost().indexOf(host) != -1) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	@Override
	public boolean onShowCustomView(View view, WebChromeHandler.CompletionListener callback) {

		// A video is already up, so the new view is declined and its callback is completed at
		// once, keeping the page from waiting.
		if (customView != null) {
			callback.onComplete();
			return false;
		}
		needsLandscape = isVideoHost();

		if (needsLandscape) {
			orientationChanged = true;
			// The prior requested orientation is kept for onHideCustomView, and orientationChanged
			// tells hide to restore it; landscapeOrientation 0 is
			// ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
			savedOrientation = this.fragment.getActivity().getRequestedOrientation();
			this.fragment.getActivity().setRequestedOrientation(landscapeOrientation);
		} else
			orientationChanged = false;

		FrameLayout decor = (FrameLayout) this.fragment.getActivity().getWindow().getDecorView();

		videoContainer = new BlockingFrameLayout(this.fragment.getActivity());

		videoContainer.addView(view, centerParams);
		decor.addView(videoContainer, centerParams);

		customView = view;

		this.callback = callback;

		// Because setWindowFullscreen has an inverted sense, false here sets FLAG_FULLSCREEN on
		// the window.
		setWindowFullscreen(false);

		// On flagged devices in landscape mode, the web view is hidden 1200 ms later instead of
		// right away.
		if (needsLandscape && DeviceInfo.isSpecialDevice()) {
			scheduleWebViewHide();
		} else {
			webView.setVisibility(View.INVISIBLE);
		}

		applySystemUiFlags();

		return true;
	}

	@Override
	public boolean onShowCustomViewWithOrientation(View view, WebChromeHandler.CompletionListener callback, int orientation) {

		if (customView != null) {
			callback.onComplete();
			return false;
		}

		// Unlike onShowCustomView, this path always saves the orientation and sets
		// orientationChanged, so hide always clears the flag and restores this value.
		savedOrientation = this.fragment.getActivity().getRequestedOrientation();

		orientationChanged = true;

		FrameLayout decor = (FrameLayout) this.fragment.getActivity().getWindow().getDecorView();

		videoContainer = new BlockingFrameLayout(this.fragment.getActivity());

		videoContainer.addView(view, fillParams);
		decor.addView(videoContainer, fillParams);

		customView = view;

		try {
			setFullscreenFlag(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.callback = callback;

		needsLandscape = isVideoHost();
		if (needsLandscape && DeviceInfo.isSpecialDevice())
			scheduleWebViewHide();
		else
			webView.setVisibility(View.INVISIBLE);

		// Video hosts get landscape, and every other page gets the orientation the page asked for.
		if (needsLandscape) {
			this.fragment.getActivity().setRequestedOrientation(landscapeOrientation);
		} else {
			this.fragment.getActivity().setRequestedOrientation(orientation);
		}

		applySystemUiFlags();

		return true;
	}

	@Override
	public boolean onHideCustomView() {

		// The pending delayed hide is cancelled and the web view shown before the customView
		// check, so this also recovers when no video is up.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		webView.setVisibility(View.VISIBLE);
		if (customView == null) {
			return false;
		}

		FrameLayout decor = (FrameLayout) this.fragment.getActivity().getWindow().getDecorView();
		decor.removeView(videoContainer);

		videoContainer = null;
		customView = null;

		// A failing completion callback is swallowed so the restoration below still runs.
		try {
			callback.onComplete();
		} catch (Exception e) {
		}

		// Shows that set orientationChanged clear FLAG_FULLSCREEN in the window attributes and
		// restore the saved orientation. The other path clears the same flag through
		// setWindowFullscreen(true).
		if (orientationChanged) {
			setFullscreenFlag(false);
			this.fragment.getActivity().setRequestedOrientation(savedOrientation);
			webView.requestLayout();
			orientationChanged = false;
		} else {
			setWindowFullscreen(true);
		}

		// Puts back the decor flags that applySystemUiFlags saved; -1 means it changed nothing.
		if (Build.VERSION.SDK_INT >= 11) {
			if (savedSystemUiVisibility != -1) {
				decor.setSystemUiVisibility(savedSystemUiVisibility);
				savedSystemUiVisibility = -1;
			}
		}

		return true;
	}

	/**
	 * The Handler is created once, on the calling thread, and kept so onHideCustomView can cancel
	 * this post.
	 */
	private void scheduleWebViewHide() {
		if (handler == null)
			handler = new Handler();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				webView.setVisibility(View.INVISIBLE);
			}
		}, 1200);
	}

	@Override
	public View getVideoView() {
		LayoutInflater inflatrer = LayoutInflater.from(fragment.getActivity());
		final View videoLoadingView = inflatrer.inflate(R.layout.minibrowser_video_loading_progress, null);

		return videoLoadingView;
	}

	@Override
	public Bitmap getDefaultVideoPoster() {
		return null;
	}

	@Override
	public boolean hasVideoView() {
		return videoContainer != null;
	}

	@SuppressLint("NewApi")
	private void setFullscreenFlag(final boolean _enable) {
		final Window myWindow = this.fragment.getActivity().getWindow();
		final WindowManager.LayoutParams params = myWindow.getAttributes();

		if (_enable) {
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (customView != null) {
				customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}

		try {
			myWindow.setAttributes(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Sets a proper SystemUiVisibility flags.
	private void applySystemUiFlags() {
		// ORs hide-navigation (API 14+), fullscreen (16+) and immersive sticky (19+) into the
		// decor's current flags. The original value is saved only if this changes something; for
		// example, on API 19 a decor at 0 gets all three and 0 is saved for restore.
		View decor = this.fragment.getActivity().getWindow().getDecorView();

		if (decor == null)
			return;

		if (Build.VERSION.SDK_INT >= 11) {
			int systemUiVisibility = 0;
			int origin = systemUiVisibility = decor.getSystemUiVisibility();

			if (Build.VERSION.SDK_INT >= 14)
				systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

			if (Build.VERSION.SDK_INT >= 16) {
				systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			}

			if (Build.VERSION.SDK_INT >= 19) {
				systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}

			if (origin != systemUiVisibility) {
				savedSystemUiVisibility = origin;
				decor.setSystemUiVisibility(systemUiVisibility);
			}
		}
	}

	/**
	 * Inverted sense: true clears FLAG_FULLSCREEN and false sets it, and the mask leaves every
	 * other window flag as it was.
	 */
	private void setWindowFullscreen(final boolean _enable) {
		int flags = 0;

		if (_enable == true)
			flags = 0;
		else
			flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;

		this.fragment.getActivity().getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
};
