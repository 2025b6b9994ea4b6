/*
 * Shows a full-screen authentication web page and hands the resulting URL back to the SDK.
 * onCreate reads the intent extras, builds a vertical layout (progress bar, WebView, header with a
 * close button), and then either fetches targetUrl or renders the supplied HTML with targetUrl as
 * its base. BrowserWebViewClient inspects every navigation. A URL starting with
 * NeoIdConfig.finishUrl stops loading, goes either to the caller as an activity result
 * (token-login flow) or to NeoIdSdkManager.requestFinishUrl, and closes the screen. URLs outside
 * NeoIdConfig.webviewPermittedUrl open in another app, and the rest load in place.
 */
package com.nhn.android.neoid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;

import com.nhn.android.neoid.util.DeviceInfo;
import com.nhn.android.neoid.NeoIdSdkManager;
import com.nhn.android.neoid.data.NeoIdConfig;

/**
 * 인앱브라우저 인증화면 Activity
 * - 인증 성공시 결과 url 을 requestFinishUrl 로 넘긴다
 */
@SuppressWarnings({"unused"})
public class NeoIdInAppBrowserActivity extends Activity implements View.OnClickListener {


    private ProgressBar progressBar;
    private LinearLayout rootLayout;
    private LinearLayout headerLayout;
    private WebView webView;
    public String targetUrl;
    private ImageView divider;
    private ImageView closeButton;
    // Raw image bytes decoded from ViewUtils data in initViews; both arrays are dropped in
    // onDestroy once their drawables exist.
    private byte[] headerBackgroundImage;

    private byte[] backButtonImage;
    private Context context;
    // Chooses where a result URL goes: true returns it through setResult to the activity that
    // started this screen, false sends it straight to NeoIdSdkManager.requestFinishUrl.
    private boolean fromTokenLogin;
    // When non-empty, this HTML is rendered directly instead of fetching targetUrl.
    private String content;

    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: readIntentExtras sets context, which initViews uses for dp conversion and
        // the screen-width cast, and setupKeyboardListener needs the rootLayout that initViews
        // builds.
        readIntentExtras();
        initViews();
        setupKeyboardListener();

        // TextUtils.isEmpty is true for both null and "", so a missing content extra falls back to
        // loading the URL.
        if (TextUtils.isEmpty(content)) {
            if (NeoIdConfig.debug) {
                Log.d("NeoIdSDK|NeoIdInAppBrowserActivity", "webview url -> " + targetUrl);
            }
            webView.loadUrl(targetUrl);
        }else{
            if (NeoIdConfig.debug) {
                Log.d("NeoIdSDK|NeoIdInAppBrowserActivity", "webview url -> " + targetUrl);
                Log.d("NeoIdSDK|NeoIdInAppBrowserActivity", "webview content -> " + content);
            }
            // Passing targetUrl as base URL makes relative links and scripts in the HTML resolve
            // against it; the null encoding and history URL leave the WebView defaults.
            webView.loadDataWithBaseURL(targetUrl,content,"text/html",null,null);
        }
    }

    private void readIntentExtras() {
        context = this;
        // Without an intent, targetUrl and content stay null and fromTokenLogin stays false.
        if (getIntent() != null) {
            fromTokenLogin = getIntent().getBooleanExtra("from_token_login", false);
            targetUrl = getIntent().getStringExtra("url");
            content = getIntent().getStringExtra("content");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // WebView timers are shared by every WebView in the process, so they are resumed
            // whenever this screen returns.
            webView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        headerBackgroundImage = null;
        backButtonImage = null;
        // Skipped after closeWebView, which has already destroyed the WebView and nulled the
        // field; otherwise it is detached from its parent before destroy.
        if (webView != null) {
            webView.stopLoading();

            if (rootLayout != null) {
                rootLayout.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @SuppressLint({"InlinedApi", "SetJavaScriptEnabled", "NewApi"})
    private void initViews() {

        // Must precede setContentView at the end of this method, because Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.headerBackgroundImage = ViewUtils.decodeBytes(ViewUtils.HEADER_BACKGROUND_DATA);
        this.backButtonImage = ViewUtils.decodeBytes(ViewUtils.CLOSE_BUTTON_DATA);

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // Height is 5 raw pixels, not dp, so the bar looks thinner on denser screens.
        progressBar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 5));
        progressBar.setVisibility(View.GONE);
        progressBar.setMax(100);

        webView = new WebView(this);
        // Weight 1.0 lets the WebView take all height left between the progress bar and the
        // header.
        webView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollbarOverlay(true);

        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new BrowserChromeClient());

        webView.setDownloadListener(downloadListener);
        // The SDK's device user agent is appended to the WebView default, so servers still see the
        // normal browser string.
        String userAgent = webView.getSettings().getUserAgentString() + " " + DeviceInfo.getInstance().getUserAgent(this);
        webView.getSettings().setUserAgentString(userAgent);

        headerLayout = new LinearLayout(this);
        LinearLayout.LayoutParams hwPrams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtils.dpToPx(40, context));
        headerLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        headerLayout.setLayoutParams(hwPrams);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(headerBackgroundImage, 0, headerBackgroundImage.length));
        try {
            // setBackground exists from API 16; older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                headerLayout.setBackground(background);
            } else {
                headerLayout.setBackgroundDrawable(background);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        divider = new ImageView(this);
        divider.setLayoutParams(new LinearLayout.LayoutParams((int) ViewUtils.dpToPx(1, context), LinearLayout.LayoutParams.MATCH_PARENT));
        divider.setBackgroundColor(Color.argb(0xff, 0x0, 0x0, 0x0));
        divider.invalidate();
        closeButton = new ImageView(this);
        // Width is a quarter of the screen width in pixels, e.g. 270 px on a 1080 px screen.
        closeButton.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.getScreenWidth(((Activity) context)) / 4, (int) ViewUtils.dpToPx(21.333333333333332f, context)));
        BitmapDrawable dcb = new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(backButtonImage, 0, backButtonImage.length));
        closeButton.setImageDrawable(dcb);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(this);
        headerLayout.addView(divider);
        headerLayout.addView(closeButton);
        rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(progressBar);
        rootLayout.addView(webView);
        // Adding the header last places it at the bottom of the screen, below the web page.
        rootLayout.addView(headerLayout);
        setContentView(rootLayout);
    }


	/*
     * Keyboard Up/Down 에 따른 header visible/gone
	 */
    private void setupKeyboardListener() {
        final View rootView = rootLayout;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);

                int screenHeight = rootView.getRootView().getHeight();
                // The gap between the full root height and the visible frame grows when the soft
                // keyboard is shown. Example: a 1920 px root with a 1080 px visible frame gives
                // 840, hiding the header. With no keyboard, only system bars such as a 72 px
                // status bar count, so it stays visible.
                int heightDiff = screenHeight - (r.bottom - r.top);
                if (heightDiff > 100) { // if more than 100 pixels, it's probably a keyboard...
                    headerLayout.setVisibility(View.GONE);
                } else {
                    headerLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only closeButton registers this activity as its click listener.
        if (v == closeButton) {
            closeWebView();
        }
    }

    private void closeWebView() {
        try {
            // Any exception, such as a null parent, is logged and swallowed so finish still runs.
            webView.stopLoading();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            // The null lets onResume and onDestroy skip the WebView once it has been destroyed
            // here.
            webView = null;
        } catch (Exception e) {
            Log.e("NeoIdSDK|NeoIdInAppBrowserActivity", "clear webView fail");
            e.printStackTrace();
        }
        finish();
    }

    final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are handed to another app with the reported MIME type. If that start
            // fails, setData clears the type and a second try is made with the URL alone; a
            // failure there is ignored.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), mimetype);
            try {
                startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
                try {
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception ex) {}
            }
        }
    };

    private class BrowserWebViewClient extends WebViewClient {
        /**
         * Updated only when shouldOverrideUrlLoading loads a URL in this WebView; it is passed to
         * isResultUrl.
         */
        private String previousUrl = "";

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (NeoIdConfig.debug) {
                Log.d("NeoIdSDK|NeoIdInAppBrowserActivity", "[star] pre url : " + previousUrl);
                Log.d("NeoIdSDK|NeoIdInAppBrowserActivity", "[star]     url : " + url);
            }

            // This catches result URLs that never pass through shouldOverrideUrlLoading, such as
            // the initial load started from onCreate.
            if (isResultUrl(false, previousUrl, url)) {
                webView.stopLoading();
                if (fromTokenLogin) {
                    // The result must be set before closeWebView calls finish, so that
                    // NeoIdTokenLoginActivity's onActivityResult receives the URL.
                    setResult(RESULT_OK, new Intent().putExtra("url", url));
                } else {
                    NeoIdSdkManager.requestFinishUrl(context, url, null);
                }
                closeWebView();
                // Returning early keeps the progress bar hidden for a page that is being
                // abandoned.
                return;
            }

            super.onPageStarted(view, url, favicon);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (NeoIdConfig.debug) {
                Log.d("NeoIdSDK|NeoIdInAppBrowserActivity", "[over] pre url : " + previousUrl);
                Log.d("NeoIdSDK|NeoIdInAppBrowserActivity", "[over]     url : " + url);
            }

            // Returning true in each branch means the WebView never loads the URL by itself; every
            // load here is made explicitly.
            if (isResultUrl(true, previousUrl, url)) {
                webView.stopLoading();
                if (fromTokenLogin) {
                    setResult(RESULT_OK, new Intent().putExtra("url", url));
                } else {
                    NeoIdSdkManager.requestFinishUrl(context, url, null);
                }
                closeWebView();
                return true;
            }
            else if(isOutsideUrl(url)){
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }else {
                // Loading explicitly, rather than returning false, lets previousUrl be recorded
                // for the next check.
                view.loadUrl(url);
                previousUrl = url;
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

    }

    private class BrowserChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                // newProgress runs 0 to 100, which matches the setMax(100) in initViews.
                progressBar.setProgress(newProgress);
            }
        }
    }

    private boolean isOutsideUrl(String url){
        if(url.length() > 0 && !url.contentEquals("about:blank")){
            if(!url.equalsIgnoreCase(NeoIdConfig.webviewPermittedUrl) && !url.startsWith(NeoIdConfig.webviewPermittedUrl+"?") && !url.startsWith(NeoIdConfig.webviewPermittedUrl+"/")){
                return true;
            }
            else{
                return false;
            }
        }
        else{
            return false;
        }
    }

    /**
     * 인앱브라우저에서 제휴사페이지로 리디렉션 될 때, 인증결과로 생성된 URL인지 아닌지 판단하는 함수
     *
     * @param isFromOverrideUrl shouldOverrideUrlLoading() 이면 true, onPageStarted() 면 false
     * @param pre               이전 URL
     * @param url               판단할 URL
     */
    private boolean isResultUrl(boolean isFromOverrideUrl, String pre, String url) {
        // The decision rests only on whether url starts with NeoIdConfig.finishUrl; a null URL is
        // never a result.
        if(url == null){
            return false;
        }
        if (url.startsWith(NeoIdConfig.finishUrl)) {
            return true;
        }
        return false;
    }

}
