/*
 * Web view fragment for the notice mini browser, configured by readIntentExtras before it is
 * attached. On attach it sets the user agent, a download handler, progress and login listeners,
 * and a FullscreenVideoHelper for video. mode picks the header layout; at 0 it also adds a
 * MiniBrowserToolbar footer whose buttons are refreshed on page start and finish. URL loads are
 * first offered to plugins built by reflection from class names in the intent. progressBar must be
 * assigned before pages load, since the page and progress callbacks use it without a null check.
 */
package com.nhn.android.minibrowser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nhn.android.inappwebview.callback.ProgressListener;
import com.nhn.android.inappwebview.callback.UrlPolicy;
import com.nhn.android.inappwebview.fragment.InAppWebViewFragment;
import com.nhn.android.logging.AppLog;
import com.nhn.android.resources.R;
import com.nhn.webkit.DownloadListener2;
import com.nhn.webkit.NaverWebView;
import com.nhn.webkit.WebPlugin;

import java.lang.reflect.Constructor;
import java.util.Vector;

public class MiniBrowserFragment extends InAppWebViewFragment implements UrlPolicy, ProgressListener {
	ViewGroup titleBar = null;
	public ViewGroup toolbar = null;

	public int mode = 0;

	public String title = null;
	public String appId = null;
	boolean serviceMode = false;

	int zoomLevel = 0;
	int closeOption = 0;

	/**
	 * shouldOverrideUrl checks these in insertion order, and the first one that claims a URL
	 * consumes it.
	 */
	protected Vector<WebPlugin> urlPlugins = new Vector<WebPlugin>();

	public ProgressBar progressBar = null;
	
	public FullscreenVideoHelper fullscreenHelper = null;
	

	/**
	 * Must run before the header and footer are built, since mode and title decide them. Each
	 * url_plugins entry must name a WebPlugin subclass with a public constructor taking an
	 * ActivityProvider, and this fragment is passed as that provider. One bad name ends the loop:
	 * plugins added before it stay, and later ones are skipped.
	 */
	public void readIntentExtras(Intent intent){
		
		mode = intent.getIntExtra("mode", 0);

		// Only the presence of EXTRA_SERVICE matters, not its value.
		if (intent.getStringExtra("EXTRA_SERVICE") != null) {
			serviceMode = true;
		}

		title = intent.getStringExtra("title");
		appId = intent.getStringExtra("appID");

		String[] pluginNames = intent.getStringArrayExtra("url_plugins");

		if (pluginNames != null) {
			try {
				for (String clazz : pluginNames) {
					Constructor<? extends WebPlugin> c = Class.forName(clazz, false, MiniBrowserFragment.class.getClassLoader())
							.asSubclass(WebPlugin.class).getConstructor(WebPlugin.ActivityProvider.class);

					WebPlugin plugin = c.newInstance(this);
					urlPlugins.add(plugin);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		closeOption = intent.getIntExtra("close_option", 0);
	}

	
	@Override
	public void onWebViewAttached(ViewGroup viewHolder, NaverWebView webview) {
		super.onWebViewAttached(viewHolder, webview);

		if (appId != null)
			webview.setDefaultUserAgent(appId);

		webview.setDownloadListener(new DownloadListener2() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// In service mode, APKs go to a local broadcast. Everything else opens with
				// ACTION_VIEW, including APKs when service mode is off and downloads with no MIME
				// type.
				if (mimetype == null || mimetype.indexOf("application/vnd.android.package-archive") < 0 || serviceMode == false) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), mimetype);

					try {
						startActivity(intent);
					} catch (Throwable t) {
						t.printStackTrace();
						// If no activity accepts the URL with its MIME type, this retries with the
						// URL alone, since setData clears the type.
						try {
							intent.setData(Uri.parse(url));
							startActivity(intent);
						} catch (Exception e) {
							AppLog.debug("MiniWeb", "failed to download");
						}
					}
				} else {
					Intent intent = new Intent();
					intent.setAction("com.nhn.android.minibrowser.ACTION_APK_DOWNLOAD");
					intent.putExtra("url", url);
					try {
						LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
						// sendBroadcast returns false when no receiver is registered for the
						// action.
						if (lbm.sendBroadcast(intent) == false) {
							AppLog.debug("MiniWeb", "failed to download");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		webview.setOnProgressChangedListener(this);
		webview.setOnNaverLoginRequestHandler(this);
		
		// Built here because the helper needs the attached web view; it then becomes the video
		// view listener.
		fullscreenHelper = new FullscreenVideoHelper(webview, this);
		setVideoViewListener(fullscreenHelper);
	}

	// 미니브라우저 헤더의 제목을 설정한다.
	private void updateTitle() {
		if (title != null) {
			TextView titleView = (TextView) titleBar.findViewById(R.id.title);
			titleView.setText(title);
		}
	}

	@Override
	public View createHeader(View parent) {
		if (title != null) {
			// Mode 3 uses the green header bar, and every other mode uses the common one.
			if (mode == 3) {
				titleBar = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.naver_notice_top_green_bar, null);
			} else {
				titleBar = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.naver_notice_top_option_common, null);
			}

			updateTitle();
			return titleBar;
		}
		// Without a title there is no header at all.
		return null;
	}

	/*******************************************
	 * NoticeWebViewActivity footer 부분
	 ********************************************/
	@Override
	public View createFooter(View parent) {
		// Only mode 0 gets this toolbar, and the page callbacks below cast toolbar to it only in
		// that mode.
		if (mode == 0) {
			MiniBrowserToolbar toolbar = new MiniBrowserToolbar(parent.getContext());
			toolbar.webView = webView;
			toolbar.externalBrowserEnabled = true;
			toolbar.updateButtonStates();

			toolbar.closeHandler = finishHandler;

			this.toolbar = toolbar;
			return this.toolbar;
		} else {
			return super.createFooter(parent);
		}
	}

	/**
	 * Runs when the toolbar's close button sends its message, finishing with result 1000. The
	 * activity's back press uses 1001 instead.
	 */
	final Handler finishHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			MiniBrowserFragment.this.getActivity().setResult(1000);
			MiniBrowserFragment.this.getActivity().finish();
			return true;
		}
	});

	@Override
	public boolean shouldOverrideUrl(NaverWebView view, String url) {

		// The plugin's handleCommand result is ignored, so a claimed URL counts as handled either
		// way.
		for (int i = 0; i < urlPlugins.size(); i++) {
			if (urlPlugins.get(i).shouldHandleUrl(url)) {
				urlPlugins.get(i).handleCommand(view, url, null);
				return true;
			}
		}

		return super.shouldOverrideUrl(view, url);
	}

	@Override
	public void onPageStarted(NaverWebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (mode == 0) {
			((MiniBrowserToolbar) toolbar).updateButtonStates();
		}
		
		progressBar.setVisibility(ProgressBar.VISIBLE);
	}

	
	@Override
	public void onPageFinished(NaverWebView webView, String url) {
		super.onPageFinished(webView, url);
		if (mode == 0)
			((MiniBrowserToolbar) toolbar).updateButtonStates();
		
		progressBar.setVisibility(ProgressBar.GONE);
	}

	@Override
	public void onProgressChanged(NaverWebView view, int newProgress) {
		// Receives the progress value from the web view's progress callback and passes it straight
		// to the bar.
		progressBar.setProgress(newProgress);
	}

	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean shouldOverrideNewWindow(String openUrl, boolean hideAddressbar, boolean showNavigation) {
		return false;
	}

	@Override
	public boolean isExternalScheme(String scheme) {
		return false;
	}

}
