/*
 * Hosts a web view inside a support-library Fragment: onCreateView builds it through
 * WebViewFactory, wires its clients with this fragment as page listener, and wraps it in a
 * PageLayout whose header, footer, banner and content hooks subclasses can override. Loads go
 * through loadUrl, which offers each URL to the registered WebPlugin handlers and then to scheme
 * handling before the view loads it. Lifecycle callbacks pause and resume the view and its timers,
 * through the WebViewTimers singleton once it is initialized, or otherwise through this instance's
 * flags and the static timerControlEnabled. Inside the two named browser activities, fragments are
 * pushed on a static list so that only the top one keeps a live web view, while those beneath it
 * show a bitmap snapshot.
 */
package com.nhn.android.inappwebview.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nhn.android.device.DeviceInfo;
import com.nhn.android.inappwebview.ui.PageLayout;
import com.nhn.android.inappwebview.ui.DialogHelper;
import com.nhn.android.inappwebview.ui.ProgressLayout;
import com.nhn.android.inappwebview.callback.EmptyCallback;
import com.nhn.android.inappwebview.callback.FullscreenListener;
import com.nhn.android.inappwebview.callback.ViewErrorListener;
import com.nhn.android.inappwebview.callback.WebViewListener;
import com.nhn.android.inappwebview.handler.FileChooser;
import com.nhn.android.inappwebview.handler.UrlSchemes;
import com.nhn.android.logging.AppLog;
import com.nhn.webkit.CookieSyncBridge;
import com.nhn.webkit.WebCallback;
import com.nhn.webkit.WebChromeHandler;
import com.nhn.webkit.WebPlugin;
import com.nhn.webkit.WebResponseHolder;
import com.nhn.webkit.WebStorageConfig;
import com.nhn.webkit.WebViewClientDelegate;
import com.nhn.webkit.WebViewTimers;
import com.nhn.webkit.NaverWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * WebView를 지원하는 기본적인 Fragment 구현. WebView 생성등 추상화.
 */
@SuppressLint("NewApi")
public class InAppWebViewFragment extends Fragment implements WebViewListener, PageLayout.ViewProvider, WebPlugin.ActivityProvider {

    /**
     * Static, so it is shared by every instance; once WebViewTimers.defaultStatus is Controlled it
     * can no longer be switched off.
     */
    protected static boolean timerControlEnabled = true;
    Bundle savedBundle = null;
    // URL 핸들러.
    protected Vector<WebPlugin> urlHandlers = new Vector<WebPlugin>();
    // 기본 루트 뷰.
    protected View rootView = null;
    // 웹뷰
    protected NaverWebView webView = null;
    // 웹뷰 클라이언트.
    protected WebViewClientDelegate webViewClient = null;
    // 크롬 클라이언트.
    protected WebChromeHandler webChromeClient = null;

    boolean loadingEnabled = true;
    String lastUrl = null;
    /**
     * Records whether this instance last resumed the timers, so that repeated resume or pause
     * calls do nothing.
     */
    boolean timersResumed = false;
    protected boolean stopped = false;
    protected boolean paused = false;
    boolean backgroundHidden = false;
    String pendingErrorUrl = null;

    public String refererUrl = null;
    LoadUrlTask pendingLoad;
    FileChooser helper = null;

    protected int pageId = -1;
    /**
     * Set whenever a plugin matches a URL in handleUrlPlugins; onResume then reloads the view once
     * and clears it.
     */
    boolean reloadPending = false;
    boolean clearCacheOnDestroy = false;
    private ProgressLayout progressLayout = null;
    /**
     * Static list used as a stack, with the last element as the top; fragments are added only when
     * isInAppBrowserActivity() holds.
     */
    public static ArrayList<InAppWebViewFragment> activeFragments = new ArrayList<InAppWebViewFragment>();

    private String errorUrl = null;

    protected ViewErrorListener pageListener;
    protected PageLayout layoutHelper = null;

    private boolean reloadOnResume = false;

    /**
     * A request to disable is logged and ignored once timers are Controlled; a request to enable
     * always succeeds.
     */
    public static void setTimerControlEnabled(boolean enable) {
        if (!enable && WebViewTimers.defaultStatus == WebViewTimers.TimerStatus.Controlled) {
            Log.e("WebViewTimerControll", "WebView has been controlled already. You can't disable webview timer control.");
            return;
        }
        timerControlEnabled = enable;
    }

    /**
     * Deferred load that can be cancelled: run() loads only while active is true, and active
     * defaults to false, so the creator must set owner, url and active.
     */
    public class LoadUrlTask implements Runnable {
        InAppWebViewFragment owner;
        String url;
        boolean active;

        @Override
        public void run() {
            if (active)
                owner.loadUrl(url);
        }

        public void cancel() {
            active = false;
        }
    }

    @Override
    public Activity getActivity2() {
        return getActivity();
    }

    /**
     * Needs webView to exist already; registering this fragment as page loading listener routes
     * page events to the WebViewListener methods below.
     */
    protected void setupWebView() {
        webView.setWebViewClient(WebViewFactory.createWebViewClient(webView, this));
        webChromeClient = WebViewFactory.createChromeClient(getActivity(), webView, this);
        webChromeClient.attachFragment(this);
        webView.setWebChromeClient(webChromeClient);
        webView.setOnPageLoadingListener(this);
        if(DeviceInfo.isNaverWebViewEngine()) {
            webView.setOnRendererCrashListener(rendererCrashListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering pushes this fragment on activeFragments and first detaches the web view of
        // the fragment that was on top.
        if (isInAppBrowserActivity())
            registerFragment(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the activity as context when there is no container.
        Context context = container == null ? getActivity() : container.getContext();
        webView = WebViewFactory.createWebView(context);

        // The new view becomes the timer controller; onDestroy resets the controller to null.
        WebViewTimers.getInstance().setController(webView);
        setupWebView();
        layoutHelper = new PageLayout();
        // PageLayout calls back into this fragment's ViewProvider methods to build the content,
        // header, footer and banners.
        rootView = layoutHelper.createLayout(context, webView, this);
        onWebViewAttached((ViewGroup) rootView, webView);
        return rootView;
    }

    @Override
    public View createContent(View base, NaverWebView web) {
        return null;
    }

    @Override
    public View createHeader(View base) {
        return null;
    }

    @Override
    public View createFooter(View base) {
        return null;
    }

    @Override
    public View createTopBanner(View base) {
        return base;
    }

    @Override
    public View createBottomBanner(View base) {
        return base;
    }

    /**
     * Order matters: plugins see the URL first; if none consumes it, an invalid URL is offered to
     * handleScheme and then to openUrl, and if neither takes it the view still loads it.
     */
    public void loadUrl(String url) {
        webView.stopLoading();
        StringBuffer newUrl = new StringBuffer(url);
        if (handleUrlPlugins(newUrl)) {
            return;
        }

        if (!UrlSchemes.isValidUrl(url)) {
            if (UrlSchemes.handleScheme(this.getActivity(), url)) {
                return;
            }

            if (UrlSchemes.openUrl(this.getActivity(), url)) {
                return;
            }
        }

        // 단순 로드.
        if( refererUrl == null) {
            webView.loadUrl(newUrl.toString());
        } else {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", refererUrl);
            webView.loadUrl(newUrl.toString(), extraHeaders);
            refererUrl = null;
        }
    }

    /**
     * Stopped, disabled or already resumed each return early, so timers resume at most once until
     * a matching pause.
     */
    public void resumeTimerControl() {
        if (stopped)
            return;

        if (!timerControlEnabled)
            return;

        if (timersResumed)
            return;

        timersResumed = true;
        WebViewTimers.defaultStatus = WebViewTimers.TimerStatus.Controlled;
        timerControlEnabled = true;
        webView.resumeTimers();
    }

    public void pauseTimerControl(boolean destroyed) {
        if (stopped)
            return;

        if (!timerControlEnabled)
            return;

        if (!timersResumed) {
            return;
        }

        // Example: with destroyed false, paused true and backgroundHidden false the timers pause;
        // with backgroundHidden true they keep running.
        if (destroyed || (!backgroundHidden && paused)) {
            timersResumed = false;
            WebViewTimers.defaultStatus = WebViewTimers.TimerStatus.Controlled;
            timerControlEnabled = true;
            webView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (useWebViewLifecycle) {
            webView.onResume();
        }

        paused = false;
        // Once WebViewTimers is initialized it decides timers across views through requestTimers
        // and removeTimerClient; until then this instance's flags decide.
        if (WebViewTimers.getInstance().isInitialized()) {
            WebViewTimers.getInstance().requestTimers(webView);
        } else {
            resumeTimerControl();
        }

        // Reloads once after a plugin has handled a URL.
        if (reloadPending) {
            webView.reload();
            reloadPending = false;
        }

        if(DeviceInfo.isNaverWebViewEngine()) {
            if(reloadOnResume) {
                reloadWebView(webView);
            }
        }
    }

    @Override
    public void onPause() {
        webView.onStart();
        // paused must be set before pauseTimerControl, which pauses timers only when paused is
        // true or the view is being destroyed.
        paused = true;
        if (WebViewTimers.getInstance().isInitialized()) {
            WebViewTimers.getInstance().removeTimerClient(webView);
        } else  {
            pauseTimerControl(false);
        }

        if (useWebViewLifecycle) {
            webView.onPause();
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns true when the back press was used: a shown fullscreen video view is closed first,
     * otherwise history goes back; false leaves the press to the caller.
     */
    public boolean handleBackPress() {
        boolean returnValue = true;
        if (videoViewListener != null && videoViewListener.hasVideoView()) {
            videoViewListener.onHideCustomView();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            returnValue = false;
        }
        return returnValue;
    }

    /**
     * Plugins are tried in vector order, and each one that matches sets reloadPending even if it
     * does not process the URL. A match with priority 1006 stops the search without calling
     * handleCommand and returns false, so the URL loads normally. The first handleCommand that
     * returns true ends the search with true.
     */
    protected boolean handleUrlPlugins(StringBuffer newUrl) {
        String urlString = newUrl.toString();
        for (WebPlugin ur : urlHandlers) {
            if (!ur.shouldHandleUrl(urlString)) {
                continue;
            }
            reloadPending = true;

            // 이 우선순위의 플러그인이 나오면 더 이상 처리하지 않는다.
            if (ur.getPriority() == 1006) {
                break;
            }

            boolean processed = ur.handleCommand(webView, urlString, null);
            if (processed) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chrome client always receives the result first; plugins are then asked in order
        // until one reports it handled the result.
        webChromeClient.onActivityResult(requestCode, resultCode, data);
        for (WebPlugin ur : urlHandlers) {
            if (ur.handleActivityResult(webView, requestCode, resultCode, data)) {
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelled first so that a queued LoadUrlTask cannot call loadUrl on a destroyed view.
        if (pendingLoad != null)
            pendingLoad.cancel();
        if (webView != null) {
            if ( !stopped ){
                webView.stopLoading();
            }
            webView.onStop();
            if (WebViewTimers.getInstance().isInitialized()) {
                WebViewTimers.getInstance().removeTimerClient(webView);
            } else {
                pauseTimerControl(true);
            }

            if (clearCacheOnDestroy) {
                webView.clearCache(false);
            }

            // Destroyed only after the timer and cache steps, which still use the view.
            webView.destroy();
            WebViewTimers.getInstance().setController(null);
        }

        if (snapshotView != null) {
            ViewGroup snapshotParent = (ViewGroup) snapshotView.getParent();
            if (snapshotParent != null) {
                snapshotParent.removeView(snapshotView);
                snapshotView = null;
            } else {
                snapshotView = null;
            }
        }

        // Unregistering puts back the web view of the fragment that becomes the new top.
        if (isInAppBrowserActivity())
            unregisterFragment(this);

        for (WebPlugin ur : urlHandlers) {
            ur.reset();
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // Frees memory only while the fragment is resumed.
        if (webView != null && isResumed()) {
            webView.freeMemory();
        }

        super.onLowMemory();
    }

    @Override
    public void onPageStarted(NaverWebView _view, String _error, Bitmap _favicon) {
    }

    @Override
    public void onPageFinished(NaverWebView _view, String _error) {
        // Under that engine, cookies are synced after each finished page.
        if(DeviceInfo.isNaverWebViewEngine()) {
            CookieSyncBridge.getInstance().syncCookies();
        }
    }

    /**
     * Retry action for the error dialog; it does nothing once the fragment or activity is gone.
     * With web storage enabled it reloads; otherwise it goes back if it can and reports
     * "network.retry" with the button id to pageListener, or finishes the activity when there is
     * no history. Exceptions are printed, not rethrown.
     */
    protected DialogInterface.OnClickListener retryClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                if (null == getActivity() || isDetached() || isRemoving()) {
                    return;
                }
                if (getActivity().isFinishing()) {
                    AppLog.debug("InappWebView", "Activity is already finished.");
                    return;
                }
                if (WebStorageConfig.isEnabled()) {
                    webView.reload();
                } else if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    if (pageListener != null) {
                        pageListener.onViewError(webView.getThis(), which, "network.retry");
                    }
                } else {
                    getActivity().finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    protected long lastLoadTime = 0;

    @Override
    public boolean shouldOverrideUrl(NaverWebView view, String url) {
        return false;
    }

    /**
     * Shows a dialog only for codes accepted by isNetworkError, only while the fragment and
     * activity are live, and never under that engine. Without web storage the page is first
     * replaced: code -2 gives about:blank?nerror, while -6 gives plain about:blank. A null builder
     * shows nothing.
     */
    @Override
    public void onReceivedError(NaverWebView view, int errorCode, String description, String failingUrl) {
        if (getActivity() == null) {
            return;
        }

        if (getActivity().isFinishing()) {
            AppLog.debug("InappWebView", "Activity is already finished.");
            return;
        }

        if (isDetached() || isRemoving()) {
            return;
        }

        if (DeviceInfo.isNaverWebViewEngine()) {
            return;
        }

        if (isNetworkError(errorCode)) {
            if (!WebStorageConfig.isEnabled()) {
                StringBuilder sb = new StringBuilder();
                sb.append("about:blank");
                if (errorCode == -2) {
                    sb.append("?nerror");
                }
                view.loadUrl(sb.toString());
            }

            AlertDialog.Builder b = DialogHelper.createErrorDialog(getActivity(), retryClickListener, errorCode, description, failingUrl);
            if (b != null)
                b.show();
        }
    }

    @Override
    public void onReceivedSslError(NaverWebView _view, WebCallback _handler, SslError _error) {
    }

    private void reloadWebView(NaverWebView webView) {
        if(webView != null) {
            webView.reload();
            reloadOnResume = false;
        }
    }

    /**
     * True only on KitKat or later, not under that engine, and when the host activity's simple
     * class name is one of the two listed.
     */
    public boolean isInAppBrowserActivity() {
        if (DeviceInfo.isKitKatOrLater()) {
            if (DeviceInfo.isNaverWebViewEngine()) {
                return false;
            }
            FragmentActivity activity = getActivity();
            if(activity != null) {
                String activityName = activity.getClass().getSimpleName();
                if ("SlideWindowActivity".equals(activityName) || "InAppBrowserActivity".equals(activityName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A duplicate is ignored; for a new entry, the current top is detached before the push, so
     * only the top keeps its view attached.
     */
    public static void registerFragment(InAppWebViewFragment fragment) {
        if (!activeFragments.contains(fragment)) {
            detachTopFragment();
            activeFragments.add(fragment);
        }
    }

    /**
     * After any removal, even of a fragment below the top, the fragment now on top is attached
     * again.
     */
    public static void unregisterFragment(InAppWebViewFragment fragment) {
        if (activeFragments.contains(fragment)) {
            activeFragments.remove(fragment);
            attachTopFragment();
        }
    }

    /**
     * Acts on the last element only; an empty list does nothing.
     */
    public static void detachTopFragment() {
        int size = activeFragments.size();
        if (size > 0) {
            InAppWebViewFragment fragment = activeFragments.get(size - 1);
            if (fragment != null) {
                fragment.detachWebView();
            }
        }
    }

    public static void attachTopFragment() {
        int size = activeFragments.size();
        if (size > 0) {
            InAppWebViewFragment fragment = activeFragments.get(size - 1);
            if (fragment != null) {
                fragment.attachWebView();
            }
        }
    }

    public ImageView snapshotView = null;

    /**
     * Draws the parent at its current size into an RGB_565 bitmap and adds it as the parent's last
     * child, so it covers the web view. A failure, such as a zero width making createBitmap throw,
     * is swallowed and leaves snapshotView unchanged.
     */
    public void addSnapshotView(ViewGroup parent, NaverWebView webview) {
        try {
            Bitmap snapshotBitmap = Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.RGB_565);
            parent.draw(new Canvas(snapshotBitmap));
            snapshotView = new ImageView(getActivity());
            snapshotView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            snapshotView.setImageBitmap(snapshotBitmap);
            parent.addView(snapshotView);
        } catch (Exception e) {
        }
    }

    /**
     * The snapshot is always added, but the web view is removed only when the fragment is paused;
     * otherwise it stays beneath the snapshot.
     */
    public void detachWebView() {
        if (webView != null && isInAppBrowserActivity()) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                // 웹뷰 대신 스냅샷 이미지를 보여준다.
                addSnapshotView(parent, webView);

                if (paused && parent != null && webView != null) {
                    parent.removeView(webView.getThis());
                }

            }
        }
    }

    /**
     * Three cases: a snapshot with a parent puts the web view back into that parent if it is
     * detached and removes the snapshot; a snapshot without a parent is dropped and the web view
     * goes back into layoutHelper.contentView; with no snapshot the web view is re-added there if
     * it is detached. Exceptions are swallowed.
     */
    public void attachWebView() {
        if (webView != null && isInAppBrowserActivity()) {
            try {
                if (snapshotView != null) {
                    final ViewGroup parent = (ViewGroup) snapshotView.getParent();
                    if (parent != null) {
                        if (webView.getParent() == null) {
                            parent.addView(webView.getThis());
                        }
                        parent.removeView(snapshotView);
                        snapshotView = null;
                        parent.invalidate();
                    } else {
                        snapshotView = null;
                        if (layoutHelper != null && webView.getParent() == null) {
                            layoutHelper.contentView.addView(webView.getThis());
                            layoutHelper.contentView.invalidate();
                        }
                    }
                } else if( layoutHelper != null && webView.getParent() == null) {
                    layoutHelper.contentView.addView(webView.getThis());
                    layoutHelper.contentView.invalidate();
                }

            } catch (Exception e) {
            }
        }
    }

    protected boolean useWebViewLifecycle = true;

    FullscreenListener videoViewListener = null;

    /**
     * The listener is kept for handleBackPress and isCustomViewShowing, and is passed to the web
     * view only if that view exists yet.
     */
    public void setVideoViewListener(FullscreenListener videoViewListener) {
        this.videoViewListener = videoViewListener;
        if (webView != null) {
            webView.setOnVideoCustomViewListener(videoViewListener);
        }
    }

    public boolean isCustomViewShowing() {
        if (videoViewListener != null) {
            return videoViewListener.hasVideoView();
        }
        return false;
    }

    /**
     * onReceivedError acts only on these codes; for example -2 gives true and -1 gives false.
     */
    public static boolean isNetworkError(int errorCode) {
        return errorCode == -6 || errorCode == -12 || errorCode == -14 || errorCode == -10 || errorCode == -8 || errorCode == -2;
    }


    @Override
    public WebResponseHolder shouldInterceptRequest(NaverWebView _view, String _url) {
        return null;
    }

    @Override
    public View createBottomRightView(View _base) {
        return null;
    }

    @Override
    public View createBottomLeftView(View _base) {
        return null;
    }

    /**
     * Hook called at the end of onCreateView with the root layout and the web view; it does
     * nothing by default.
     */
    public void onWebViewAttached(ViewGroup pageLayout, NaverWebView webView) {
    }

	private EmptyCallback rendererCrashListener = new EmptyCallback() {
	};

}
