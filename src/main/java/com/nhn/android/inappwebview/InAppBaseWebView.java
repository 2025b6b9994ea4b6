/*
 * Extends the platform WebView with fixed default settings, a `destroyed` guard, listener plumbing
 * and scroll or draw hooks. The constructors run `init`, which applies `configureSettings` and
 * wraps the settings. The listener setters only take effect after
 * `setWebViewClient`/`setWebChromeClient` have stored `pageClient`/`chromeClient`, because each
 * setter writes into a field of those client objects. Scroll, size and over-scroll callbacks go to
 * the single `scrollChangeListener` and then to every entry of `scrollChangeListeners`. `destroy`
 * detaches and clears both clients once, after which most overrides return early.
 */
package com.nhn.android.inappwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nhn.android.device.DeviceInfo;
import com.nhn.android.inappwebview.callback.BaseCallback;
import com.nhn.android.inappwebview.callback.EmptyCallback;
import com.nhn.android.inappwebview.callback.FullscreenListener;
import com.nhn.android.inappwebview.callback.HistoryListener;
import com.nhn.android.inappwebview.callback.HttpAuthListener;
import com.nhn.android.inappwebview.callback.JsDialogListener;
import com.nhn.android.inappwebview.callback.PageInfoListener;
import com.nhn.android.inappwebview.callback.ProgressListener;
import com.nhn.android.inappwebview.callback.ScrollListener;
import com.nhn.android.inappwebview.callback.UrlFilter;
import com.nhn.android.inappwebview.callback.UrlPolicy;
import com.nhn.android.inappwebview.callback.WebViewListener;
import com.nhn.android.inappwebview.callback.WindowListener;
import com.nhn.android.logging.AppLog;
import com.nhn.webkit.DownloadListener2;
import com.nhn.webkit.NaverWebView;
import com.nhn.webkit.TextHolder;
import com.nhn.webkit.WebChromeHandler;
import com.nhn.webkit.WebSettingsEx;
import com.nhn.webkit.WebStorageConfig;
import com.nhn.webkit.WebViewClientDelegate;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Vector;

/**
 * 순정 WebView의 이벤트 처리를 위한 클래스입니다.
 * 
 * 각 핸들러의 동작을 별도 클래스로 분리합니다.
 */
// subclass android.webkit.WebView
@SuppressLint("NewApi")
public class InAppBaseWebView extends WebView implements NaverWebView {

	/**
	 * Shared by all instances: `init` adds one per view and the first `destroy` call subtracts
	 * one, so it counts views built but not yet destroyed.
	 */
	protected static int instanceCount = 0;
	public boolean fromAddView = false; 
	/**
	 * Set only by `destroy`; afterwards scrolling, loading, navigation and drawing become no-ops,
	 * while touch and click overrides return true and `findAll` and the scroll offset return 0.
	 */
	public boolean destroyed =false;
	
	// inApp Setting
	protected InAppWebSettings inAppSettings = null; 
	
	// PageLoading시 수행되는 Client들
	protected WebViewClient pageClient = null;

	/**
	 * Holds the object passed to `setWebChromeClient(WebChromeHandler)`. Every chrome-side setter
	 * casts it to `InAppWebChromeClient`.
	 */
	protected WebChromeClient chromeClient = null;

	/**
	 * `getPageSource` returns null while this holder is unset.
	 */
	TextHolder pageSource = null;

	// 스크롤 좌표 보정 필터
	private ScrollFilter scrollFilter = null;
	/**
	 * Called by `onDraw` after the WebView has painted, so whatever it draws lies on top of the
	 * page.
	 */
	private DrawFilter drawFilter = null;

	// 타이틀바
	private View titleBar;
	/**
	 * Becomes true only when `setTitleBar` succeeds; `getTitleHeight` reports 0 until then.
	 */
	private boolean titleBarShown = false;
	private ScrollListener scrollChangeListener = null;
	/**
	 * Notified after `scrollChangeListener` in each scroll, size and over-scroll callback, in
	 * insertion order.
	 */
	private Vector<ScrollListener> scrollChangeListeners = new Vector<ScrollListener>();

	
	/**
	 * Built in `init` as a full-width, wrap-content view that starts out GONE.
	 */
	private View placeholderView;
	
	/**
	 * Cached at the end of `configureSettings` from the user agent, so `isChromeAtLeast40` does
	 * not reparse it.
	 */
	boolean chromeAtLeast40 = false;

	/**
	 * Opens a download URL in another app with an ACTION_VIEW intent carrying the mime type. If
	 * starting it throws, the intent is retried with the data alone; `setData` clears the earlier
	 * type. A second failure is swallowed.
	 */
	final DownloadListener downloadListener = new DownloadListener() {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), mimetype);
			try {
				getContext().startActivity(intent);
			} catch (Throwable t) {
				t.printStackTrace();
				try {
					intent.setData(Uri.parse(url));
					getContext().startActivity(intent);
				} catch (Exception e) {
					
				}
			}
		}
	};

	
	// 메인 어플리케이션의 터치 이벤트 처리를 위한 Listener
	protected OnTouchListener toolbarTouchListener = null;

	// 기본 터치 리스너
	protected final OnTouchListener defaultTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Takes focus on the first finger down so page inputs can receive keys. Returning
			// false leaves the event for the WebView's own handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (!v.hasFocus()) {
					v.requestFocus();
				}
			}
			return false;
		}
	};

	private String webViewTag = null;
	
	public InAppBaseWebView(Context context) {
		super(context);
		init(context);
	}

	public InAppBaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public InAppWebSettings getInAppWebViewSettings() {
		return inAppSettings;
	}

	/**
	 * `configureSettings` runs first because it also reads the user agent for the Chrome check;
	 * the `InAppWebSettings` wrapper is made afterwards over the same `WebSettings`.
	 */
	protected void init(Context context) {
		configureSettings();
		initTouchListener();
		inAppSettings = new InAppWebSettings(getSettings());
		instanceCount++;

		placeholderView = new View(context);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		placeholderView.setLayoutParams(lp);
		placeholderView.setVisibility(View.GONE);
	}

	
	/**
	 * Reads the major version between "Chrome/" and the next dot. For "…Chrome/40.0.2214.109…" the
	 * text "40" parses to 40, so this returns true; "Chrome/39.0…" gives false. A missing marker,
	 * a marker at index 0 or a non-numeric major also give false.
	 */
	boolean isChrome40OrLater() {
		String ua = getSettings().getUserAgentString();
		int start = ua.indexOf("Chrome/");
		if (start > 0) {
			start += 7; // Chrome/40.0.2214.109 
			int end = ua.indexOf(".", start);
			if (end > 0) {
				String major = ua.substring(start, end).trim();
				try {
					int i = Integer.parseInt(major);
					if (i >= 40) {
						return true;
					}
				} catch (Exception e) {
				}
			}
		}
		return false;
	}
	/**
	 * 모바일 앱용 Default User-Agent를 설정합니다.
	 * 
	 * @param mobileAppName
	 */
	@Override
	public void setDefaultUserAgent(String mobileAppName) {
		
		// Appends the built app token after a space to the current user agent. Each call appends
		// again, so two calls leave the token in the string twice.
		String ua = InAppWebSettings.buildUserAgent(getContext(), mobileAppName, false, null);
		getSettings().setUserAgentString(getSettings().getUserAgentString() + " " + ua);

	}

	/**
	 * WebView에서 window open 여부를 설정합니다.
	 * 
	 * @param supportMultipleWindow
	 * @param javaScriptCanOpenWindowsAutomatically
	 */
	public void setWindowSupport(boolean supportMultipleWindow, boolean javaScriptCanOpenWindowsAutomatically) {

		WebSettings webSettings = getSettings();
		webSettings.setSupportMultipleWindows(supportMultipleWindow);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(javaScriptCanOpenWindowsAutomatically);
	}

	public String getPageSource() {
		return pageSource != null ? pageSource.getText() : null;
	}

	@Override
	public void scrollTo(int x, int y) {
		// The filter can rewrite each axis before the platform scroll, so programmatic scrolls can
		// be clamped or offset.
		if (destroyed) return;
		
		if (scrollFilter != null) {
			x = scrollFilter.filterX(x);
			y = scrollFilter.filterY(y);
		}
		super.scrollTo(x, y);
	}

	/**
	 * Maps each axis separately; used both by `scrollTo` and by `onScrollChanged`.
	 */
	public interface ScrollFilter {
		int filterX(int x);

		int filterY(int y);
	}

	public void setScrollFilter(ScrollFilter scrollFilter) {
		this.scrollFilter = scrollFilter;
	}

	/**
	 * WebSettings 설정을 합니다.
	 */
 
	public void configureSettings() {

		// Turns on JavaScript, pinch zoom without on-screen controls (Honeycomb and later), wide
		// viewport with overview fit, and EUC-KR as the default page encoding. It also enables DOM
		// storage, file access and geolocation, and a database path under the app's data
		// directory.
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		if (DeviceInfo.isHoneycombOrLater()) {
			settings.setDisplayZoomControls(false);
		}
		settings.setUseWideViewPort(true); // meta viewport tag support
		settings.setLoadWithOverviewMode(true); // viewport의 width에 맞게 축소
		settings.setSavePassword(false);
		settings.setDefaultTextEncodingName("EUC-KR");
		if (DeviceInfo.isApiBetween8And17()) {
			settings.setPluginState(WebSettings.PluginState.ON);
		}
		settings.setNeedInitialFocus(false);
		settings.setDomStorageEnabled(true);

        settings.setAllowFileAccess(true);

        settings.setGeolocationEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // database API
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath("/data/data/" + getContext().getPackageName() + "/database");

        
		// The app cache is capped at 8 * 1024 * 1024 = 8,388,608 bytes where `DeviceInfo` reports
		// action bar support; elsewhere it is turned off.
		if (DeviceInfo.isActionBarSupported()) {
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
			settings.setAppCacheMaxSize(8 * 1024 * 1024);
			settings.setAppCachePath("/data/data/" + getContext().getPackageName() + "/cache");
			settings.setAppCacheEnabled(true);
		} else {
			settings.setAppCacheEnabled(false);
		}
		
		setVerticalScrollbarOverlay(true);
		setHorizontalScrollbarOverlay(true);
		
		if (!DeviceInfo.isBelowJellyBeanMr1()) {
			settings.setMediaPlaybackRequiresUserGesture(false);
		}

		// single/multiple window 확인
        setWindowSupport(false, false);
		
		// On Lollipop and later this allows mixed content in compatibility mode and accepts
		// third-party cookies for this view. It also enables whole-document drawing, so the page
		// can be drawn beyond the visible area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
			enableSlowWholeDocumentDraw();
		}
		
		chromeAtLeast40 = isChrome40OrLater();
	 }

	/**
	 * True only when "javascript:" starts at index 0; null or empty gives false.
	 */
	private boolean isJavascriptUrl( String url) {
		if (!TextUtils.isEmpty(url)) {
			return TextUtils.indexOf(url, "javascript:") == 0;
		}
		return false;
	}
	
	/**
	 * Stores the latest URL in the static `WebStorageConfig.noneLabel` with " [CLK]" for link
	 * clicks or "[LOD]" for `loadUrl`; javascript: URLs leave it unchanged. A null URL is not
	 * skipped: string concatenation yields " null[CLK]".
	 */
	protected void logUrl(String url, boolean clicked) {

		if (!TextUtils.isEmpty(url) && isJavascriptUrl(url)) {
			return ;
		}
		if (clicked) {
			WebStorageConfig.noneLabel = " " + url + "[CLK]";
		} else {
			WebStorageConfig.noneLabel = " " + url + "[LOD]";
		}
	}

	@Override
	public void loadUrl(String url) {
		if (destroyed) return;
		logUrl(url, false);
		super.loadUrl(url);
	}

	@Override
	public void loadUrl(String url, Map<String, String> extraHeaders) {
		// Unlike the single-argument overload, this path does not call `logUrl`.
		if (destroyed) return;
		
		super.loadUrl(url, extraHeaders);
	}

	/**
	 * 추가 Touch 이벤트 처리를 위한 Listner를 설정합니다.
	 */
	public void initTouchListener() {
		setOnTouchListener(defaultTouchListener);

	}

	/**
	 * Like every setter below that writes into a client, this is dropped silently when no client
	 * is set yet. It throws ClassCastException if `pageClient` is not an `InAppBaseWebViewClient`.
	 */
	public void setOnUrlControlLister(BaseCallback urlControlListener) {
		if (pageClient != null) {
			((InAppBaseWebViewClient) pageClient).urlControlListener = urlControlListener;
		}

	}

	/**
	 * @param pageLoadingListener
	 *            페이지 로딩과 ViewCommandHandler 이벤트의 Listener를 설정한다.
	 */
	@Override
	public void setOnPageLoadingListener(WebViewListener pageLoadingListener) {
		if (pageClient != null) {
			((InAppBaseWebViewClient) pageClient).pageLoadingListener = pageLoadingListener;
		}

	}

	/**
	 * 로딩 Progress 변경을 위한 Listner
	 * 
	 * @param progressListener
	 */
	@Override
	public void setOnProgressChangedListener(ProgressListener progressListener) {
		// Chrome-side setters follow the same rule: they are ignored before `setWebChromeClient`
		// has run.
		if (chromeClient != null) {
			((InAppWebChromeClient) chromeClient).progressListener = progressListener;
		}

	}

	/**
	 * 네이버 ID 로그인/로그아웃 URL 처리를 위한 Handler
	 * 
	 * @param naverLoginHandler
	 */
	@Override
	public void setOnNaverLoginRequestHandler(UrlPolicy naverLoginHandler) {
		if (pageClient != null) {
			((InAppBaseWebViewClient) pageClient).naverLoginHandler = naverLoginHandler;
		}

	}

	/**
	 * HTTP BASIC&DIGEST Authntication을 위한 Listner
	 * 
	 * @param httpAuthListener
	 */
	public void setOnHttpAuthRequestListener(HttpAuthListener httpAuthListener) {
		if (pageClient != null) {
			((InAppBaseWebViewClient) pageClient).httpAuthListener = httpAuthListener;
		}

	}

	/**
	 * 페이지의 TITLE 등 PAGE 정보를 수신한다.
	 * 
	 * @param pageInfoListener
	 */
	public void setOnReceivedPageInfoListener(PageInfoListener pageInfoListener) {
		if (chromeClient != null) {
			((InAppWebChromeClient) chromeClient).pageInfoListener = pageInfoListener;
		}

	}

	/**
	 * 페이지의 History 정보를 수신한다.
	 * 
	 * @param visitedHistoryListener
	 */
	public void setOnVisitedHistoryListener(HistoryListener visitedHistoryListener) {
		if (pageClient != null) {
			((InAppBaseWebViewClient) pageClient).visitedHistoryListener = visitedHistoryListener;
		}

	}

	@Override
	public void setOnVideoCustomViewListener(FullscreenListener videoCustomViewHandler) {
		if (chromeClient != null) {
			((InAppWebChromeClient) chromeClient).customViewHandler = videoCustomViewHandler;
		}

	}

	/**
	 * Location API 위치제공동의 처리를 위한 Handler
	 * 
	 * @param geolocationHandler
	 */
	public void setOnGeoLocationAgreementListener(UrlFilter geolocationHandler) {
		if (chromeClient != null) {
			((InAppWebChromeClient) chromeClient).geolocationHandler = geolocationHandler;
		}

	}

	/**
	 * NEW WINDOW 팝업 열기 관련 이벤트 수신
	 * 
	 * @param windowListener
	 */
	public void setOnPopupWindowListener(WindowListener windowListener) {
		if (chromeClient != null) {
			((InAppWebChromeClient) chromeClient).windowListener = windowListener;
		}

	}

	/**
	 * JAVASCRIPT ALERT 및 CONFIRM 처리
	 * 
	 * @param dialogHandler
	 */
	public void setOnScriptWindowListener(JsDialogListener dialogHandler) {
		if (chromeClient != null) {
			((InAppWebChromeClient) chromeClient).jsDialogHandler = dialogHandler;
		}
	}

	/**
	 * 메인 어플리케이션의 터치 이벤트 수신을 위한 Listener
	 * 
	 * @param toolbarTouchListener
	 */
	public void setToolbarOnTouchListener(OnTouchListener toolbarTouchListener) {
		this.toolbarTouchListener = toolbarTouchListener;
	}

	/**
	 * 터치 이벤트를 toolbar 리스너에 먼저 전달합니다.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// After destroy every touch is reported as consumed. Before that the toolbar listener sees
		// each event first, but its return value is ignored, so it cannot stop the WebView from
		// handling the touch.
		if (destroyed) return true;
		
		if (toolbarTouchListener != null) {
			toolbarTouchListener.onTouch(this, event);
		}
		return super.onTouchEvent(event);
	}

	/** find기능 실행하게 된다. 
	 */
	@Override
	public int findAll(String find) {
		if (destroyed) return 0;
		// After the platform search, the hidden `setFindIsUp(true)` is called through reflection.
		// If that method is absent or fails, the exception is swallowed and the match count is
		// still returned.
		int result = super.findAll(find); 
		try { 
			// 숨겨진 setFindIsUp API를 리플렉션으로 호출
			Method setFindIsUp = WebView.class.getMethod("setFindIsUp", new Class[] { boolean.class });
			setFindIsUp.invoke(this, true);
			 
		} catch (Exception e) {

		} 
		
		return result;
	}

	
	/**
	 * WebView 종료 처리
	 */
	@Override
	public void destroy() {
		// The guard makes a repeated call a no-op, so `instanceCount` drops once per view.
		// JavaScript is turned off and both clients are cleared and detached before the platform
		// `destroy`.
		if (!destroyed) {
			destroyed = true;
			
			getSettings().setJavaScriptEnabled(false);
			if (pageClient != null) {
				((InAppBaseWebViewClient) pageClient).clearListeners();
				// The `super` call passes null straight to the platform; the overridden
				// `setWebViewClient` would cast its argument.
				super.setWebViewClient(null);
				pageClient = null;
			}
			if (chromeClient != null) {
				((InAppWebChromeClient) chromeClient).releaseContext();
				chromeClient = null;
				super.setWebChromeClient(null);
			}
	
			super.destroy();
	
			instanceCount--;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (destroyed) return;
		
		super.onDraw(canvas);

		if (drawFilter != null) {
			drawFilter.draw(canvas);
		}
	}

	public interface DrawFilter {
		void draw(Canvas canvas);
	}

	public void setDrawFilter(DrawFilter drawFilter) {
		this.drawFilter = drawFilter;
	}

	@Override
	public boolean performClick() {
		if (destroyed) return true;
		return super.performClick();
	}

	@Override
	public boolean performLongClick() {
		if (destroyed) return true;
		return super.performLongClick();
	}

	@Override
	public void goForward() {
		if (destroyed) return;
		super.goForward();
	}

	@Override
	public void goBack() {
		if (destroyed) return;
		super.goBack();
	}

	@Override
	public void goBackOrForward(int steps) {
		if (destroyed) return;
		super.goBackOrForward(steps);
	}

	public void setScrollChangeListener(ScrollListener scrollChangeListener) {
		this.scrollChangeListener = scrollChangeListener;
	}

	/**
	 * Each time the framework queries the vertical offset, the value is also pushed to the
	 * listeners as their `onScrollPosition`.
	 */
	@Override
	public int computeVerticalScrollOffset() {
		if (destroyed) return 0;
		int value = super.computeVerticalScrollOffset();
		if (scrollChangeListener != null) {
			scrollChangeListener.onScrollPosition(value);
		}
		if (scrollChangeListeners.size() > 0) {
			for (ScrollListener listener : scrollChangeListeners) {
				listener.onScrollPosition(value);
			}
		}
		return value;
	}

	public int getMaxScroll() {
		// The scroll range minus the measured height. A range of 3000 and a height of 1200 give
		// 1800; content shorter than the view gives a negative value.
		return super.computeVerticalScrollRange() - getMeasuredHeight();
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (destroyed) return;
		// Listeners receive the raw positions; the scroll filter only changes the values passed on
		// to the platform.
		if (scrollChangeListener != null) {
			scrollChangeListener.onScrollBy(this, l, t, oldl, oldt);
		}
		if (scrollChangeListeners.size() > 0) {
			for (ScrollListener listener : scrollChangeListeners) {
				listener.onScrollBy(this, l, t, oldl, oldt);
			}
		}

		if (scrollFilter != null) {
			l = scrollFilter.filterX(l);
			t = scrollFilter.filterY(t);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		if (destroyed) return;
		if (scrollChangeListener != null) {
			scrollChangeListener.onScrollStateChanged(scrollX, scrollY, clampedX, clampedY);
		}
		if (scrollChangeListeners.size() > 0) {
			for (ScrollListener listener : scrollChangeListeners) {
				listener.onScrollStateChanged(scrollX, scrollY, clampedX, clampedY);
			}
		}
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		if (destroyed) return;
		// A size change reaches the listeners through their `onOverScrolled` method, with new and
		// old width and height. Over-scroll events reach them through `onScrollStateChanged`.
		if (scrollChangeListener != null) {
			scrollChangeListener.onOverScrolled(this, w, h, ow, oh);
		}
		if (scrollChangeListeners.size() > 0) {
			for (ScrollListener listener : scrollChangeListeners) {
				listener.onOverScrolled(this, w, h, ow, oh);
			}
		}
		super.onSizeChanged(w, h, ow, oh);
	}

	public int getTitleHeight() {
		if (titleBar != null && titleBarShown) {
			return titleBar.getHeight();
		} else {
			return 0;
		}
	}

	/**
	 * Null or the bar already set is ignored. Below Jelly Bean the bar goes through the hidden
	 * `setEmbeddedTitleBar` via reflection; otherwise it is added as a child view. The fields
	 * change only if no exception occurs, and a failure is logged with state left as before.
	 */
	public void setTitleBar(View titleBar) {
		if (titleBar == null || this.titleBar == titleBar) {
			return;
		}
		try {
			if (DeviceInfo.isBelowJellyBean()) {
				// 숨겨진 setEmbeddedTitleBar API를 리플렉션으로 호출
					Method method = WebView.class.getMethod("setEmbeddedTitleBar", View.class);
					method.invoke(this, titleBar);

			} else {
				addView(titleBar);
			}
			this.titleBar = titleBar;
			titleBarShown = true;
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

	@Override
	public int getVisibleTitleHeight() {
		// Always reports 0, whether or not a title bar was set through `setTitleBar`.
		return 0;
	}

	@Override
	public void hideCustomView() {  
		if (chromeClient != null) {
			((InAppWebChromeClient) chromeClient).onHideCustomView();
		}
	}

	public void setWebViewTag(String tag) {
		this.webViewTag = tag;
	}
	
	public String getWebViewTag() {
		return webViewTag;
	}


	public void setTextZoom(boolean mode) {
	    
	    if (DeviceInfo.isIceCreamSandwichOrLater()) {
	        if(mode) {
	            // Text is scaled to 120 or 100 percent. On devices that `DeviceInfo` reports as
	            // before Ice Cream Sandwich the call does nothing.
	            getSettings().setTextZoom(120);
	        } else {
	            getSettings().setTextZoom(100);
	        }
	    }
	}
	
	//
	// 인터페이스 클래스 구현부 (API 의존성 처리를 위해서)
	//
	
	@Override
	public void setOnRendererCrashListener(EmptyCallback cbRendererCrashListener) { 
	}

	// 순정 WebView에는 해당 lifecycle이 없다.
	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void setWebChromeClient(WebChromeHandler chromeHandler) {
		// The handler must be an `InAppWebChromeClient`, or the cast throws before anything is
		// registered. It is stored first so the chrome-side setters can find it.
		chromeClient  = (InAppWebChromeClient) chromeHandler;
		super.setWebChromeClient(chromeClient );
	}

	@Override
	public void setWebViewClient(WebViewClientDelegate webViewClient) {
		// The delegate must be an `InAppBaseWebViewClient`. Storing it enables the page-side
		// listener setters and `destroy`'s cleanup.
		pageClient = (InAppBaseWebViewClient) webViewClient;
		super.setWebViewClient( pageClient);
	}

	public void setFromAddView(boolean fromAddView) {
		this.fromAddView = fromAddView;
	}

	public NaverWebView.HitTestResultEx getHitTestResultEx() {
		return new HitTestResultWrapper(super.getHitTestResult());
	}

	@Override
	public WebSettingsEx getSettingsEx() {
		// Returns a new wrapper on each call, separate from the `inAppSettings` made in `init`,
		// though both wrap this view's `WebSettings`.
		return new InAppWebSettings(getSettings());
	}

	@Override
	public void setDownloadListener(DownloadListener2 listener) {
		// Adapts the app-level download callback to the platform `DownloadListener` interface.
		super.setDownloadListener(new WebViewCallbacks.DownloadListenerWrapper(listener));
	}

	@Override
	public void removeFromParent() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
	}

	public int getNativeScrollX() {
		return getScrollX();
	}

	public int getNativeScrollY() {
		return getScrollY();
	}

	@Override
	public int getContentHeight() {
		// Returns the scroll range in view pixels, not the platform WebView content height.
		return computeVerticalScrollRange();
	}

	@Override
	public boolean isChromeAtLeast40() {
		return chromeAtLeast40;
	}

	@Override
	public View getThis() {
		return this;
	}

	/**
	 * True while the current page is still loading (progress below 100).
	 */
	@Override
	public boolean isLoading() {
		return getProgress() < 100;
	}
	
	public void setManualFocusEnabled(boolean focusManual) { 
	} 

	class HitTestResultWrapper implements NaverWebView.HitTestResultEx {
		WebView.HitTestResult result;

		public HitTestResultWrapper(WebView.HitTestResult result) {
			this.result = result;
		}
	}

}
