/*
 * Adapts WebView's chrome callbacks to a set of optional public listener fields, forwarding each
 * event to its listener when one is set and otherwise using built-in handling or the
 * WebChromeClient default. While a page is loading, JavaScript alert, confirm, prompt and
 * before-unload dialogs are built here with AlertDialog, and their buttons settle the JsResult
 * through the inner confirm and cancel listeners. File selection works only after attachFragment
 * creates the FileChooser and its callback, and activity results must then be routed through
 * onActivityResult so the chooser can deliver the picked files. The context given to the
 * constructor is cast to Activity for permission prompts, and releaseContext clears it.
 */
package com.nhn.android.inappwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.nhn.android.base.res.LayoutResources;
import com.nhn.android.base.res.StringResources;
import com.nhn.android.base.res.ViewIdResources;
import com.nhn.android.device.DeviceInfo;
import com.nhn.android.device.PermissionManager;
import com.nhn.android.inappwebview.ui.DialogHelper;
import com.nhn.android.inappwebview.ui.PermissionDialog;
import com.nhn.android.inappwebview.ui.ProgressOverlay;
import com.nhn.android.inappwebview.callback.FullscreenListener;
import com.nhn.android.inappwebview.callback.JsDialogListener;
import com.nhn.android.inappwebview.callback.PageInfoListener;
import com.nhn.android.inappwebview.callback.ProgressListener;
import com.nhn.android.inappwebview.callback.UrlFilter;
import com.nhn.android.inappwebview.callback.WindowListener;
import com.nhn.android.inappwebview.handler.FileChooser;
import com.nhn.android.logging.AppLog;
import com.nhn.webkit.FileChooserWrapper;
import com.nhn.webkit.NaverWebView;
import com.nhn.webkit.WebChromeHandler;

import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint("NewApi")
public class InAppWebChromeClient extends WebChromeClient implements WebChromeHandler {
	
	/**
	 * Receives load progress; when null, progress goes only to the WebChromeClient default.
	 */
	public ProgressListener progressListener = null; 
	/**
	 * Consulted only after the location permission is granted, where its shouldBlockUrl decides
	 * whether the origin gets geolocation; when null, the prompt goes to the default handling.
	 */
	public UrlFilter geolocationHandler = null;
	
	/** A callback interface used by the host application to set the Geolocation permission state for an origin. */
	public GeolocationPermissions.Callback geolocationCallback;
	/**
	 * Origin of the latest geolocation prompt, stored with geolocationCallback; each new prompt
	 * overwrites both.
	 */
	public String geolocationOrigin;
	public PageInfoListener pageInfoListener = null;
	/**
	 * When set, takes over fullscreen custom views, the video progress view and the default
	 * poster; when null, custom views fall back to a ProgressOverlay in customViewContainer.
	 */
	public FullscreenListener customViewHandler = null;
	/**
	 * When set, decides every JavaScript dialog and the timeout answer in place of the built-in
	 * AlertDialogs.
	 */
	public JsDialogListener jsDialogHandler = null;
	public WindowListener windowListener = null;
	
	/**
	 * Cast to Activity for location permission requests and for running the permission dialog on
	 * the UI thread; releaseContext sets it to null.
	 */
	public Context context = null;

	public DialogHelper viewHandler = null;

	private View customView = null;
	
	/**
	 * Created by onShowCustomView only when no customViewHandler is set and the view is a
	 * ViewGroup; onHideCustomView closes the view through it.
	 */
	public FullscreenListener customViewContainer = null;
	
	/**
	 * Holds the dialog for the latest WebView permission request and is replaced on each request.
	 */
	PermissionDialog permissionRequestHandler = null;
	
	// 파일첨부 처리용 API
	FileChooser.ChooserCallback fileChooserCallback;
	/**
	 * Created together with fileChooserCallback by attachFragment; both stay null until then.
	 */
	FileChooser fileChooserHandler = null;
	
	//----------------------------------------------- Constructor ------------------------------------------------
	
	public InAppWebChromeClient(Context context) {
		// Stored as given; the permission paths cast it to Activity, so it must be an Activity
		// whenever those callbacks can run.
		this.context = context;
	}
	
	//----------------------------------------------- Callback Implementation ---------------------------------------------------

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		// Without an attached fragment there is no chooser, so the callback receives null at once;
		// returning true in both branches tells WebView that this client answers filePathCallback.
		if (fileChooserCallback != null) {
			fileChooserCallback.showFileChooser(null, filePathCallback, new FileChooserWrapper(fileChooserParams));
		} else {
			filePathCallback.onReceiveValue(null);
		}
		return true;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		// Logs message, line and source, then takes its return value from the default
		// implementation.
		AppLog.info("InappWebView", "Log : " + consoleMessage.message() + "line :" + consoleMessage.lineNumber() + "SourceID : " + consoleMessage.sourceId());
		return super.onConsoleMessage(consoleMessage);
	}
	
	@Override
	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		AppLog.info("InappWebView", "Log : " + message + "line :" + lineNumber + "SourceID : " + sourceID);
	}

	@Override
	public void onProgressChanged(WebView webView, int newProgress) {
		if (progressListener != null) {
			// The cast requires the WebView to be a NaverWebView, as in the other forwarding
			// callbacks.
			progressListener.onProgressChanged((NaverWebView) webView, newProgress);
		}
		super.onProgressChanged(webView, newProgress);
	}
	
	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		if (pageInfoListener != null) {
			pageInfoListener.onReceivedIcon((NaverWebView) view, icon);
		}
		super.onReceivedIcon(view, icon);
	}
	
	@Override
	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		if (pageInfoListener != null) {
			pageInfoListener.onReceivedTouchIconUrl((NaverWebView) view, url, precomposed);
		}
		super.onReceivedTouchIconUrl(view, url, precomposed);
	}
	
	@Override
	public void onReceivedTitle(WebView view, String title) {
		if (pageInfoListener != null) {
			pageInfoListener.onReceivedTitle((NaverWebView) view, title);
		}
		super.onReceivedTitle(view, title);
	}

	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// Grants twice the estimated size as the new quota, whatever currentQuota and
		// totalUsedQuota are; for example an estimated 5 MB yields a 10 MB quota.
		quotaUpdater.updateQuota(estimatedSize * 2);
	}

	@Override
	@Deprecated
	public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
		super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

		// Stored so the pending prompt is reachable from the fields; a newer prompt overwrites
		// them.
		geolocationOrigin = origin;
		geolocationCallback = callback;
		
		if (geolocationHandler != null) {
			// Asks for the Android location permission first; the origin is checked against the
			// filter only when every requested permission was granted.
			PermissionManager.requestLocationPermission((Activity) context, new PermissionManager.PermissionCallback() {

				@Override
				public void onPermissionResult(int permsRequestCode, boolean isSuccessAll, String[] permissions) {
					if (isSuccessAll) {
						if (geolocationHandler.shouldBlockUrl(origin)) { return; }
						AppLog.info("TAG", "Location Agreement not setting.. 1");
						// Arguments are origin, allow and retain, so this grants access for this
						// request only and the decision is not remembered.
						callback.invoke(origin, true, false);
					} else { 
						// On denial the origin is refused for this request, again without
						// retaining, and the denied toast is shown for the request code.
						callback.invoke(origin, false, false); 
						PermissionManager.showDeniedToast((Activity) context, permsRequestCode);
					}
				}
			});
		}
		else { 
			AppLog.info("TAG", "Location Agreement not setting.. 2");
			// With no filter set, the WebChromeClient default handles the prompt.
			super.onGeolocationPermissionsShowPrompt(origin, callback); 
		}
	}
	
	
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) 
	{
		// Keeps the screen on while fullscreen content shows, on KitKat and later only.
		if(!DeviceInfo.isBelowKitKat()){
			view.setKeepScreenOn(true);
		}
		if (customViewHandler != null) 
		{
			// The handler receives a wrapper whose onComplete calls the WebView callback's
			// onCustomViewHidden.
			if (!customViewHandler.onShowCustomView(view, new WebViewCallbacks.CustomViewCallbackWrapper(callback))) { return; }
		}
		else if (view instanceof ViewGroup) 
		{
			// Fallback with no handler: only ViewGroup views get a ProgressOverlay, stored in
			// customViewContainer for onHideCustomView; any other view is not shown by this
			// client.
			customViewContainer = new ProgressOverlay((ViewGroup)view);
			customViewContainer.onShowCustomView(view, new WebViewCallbacks.CustomViewCallbackWrapper(callback));
		}
	}
	
	/**
	 * Same flow as the two-argument version, but the orientation reaches only the handler; the
	 * overlay fallback ignores it.
	 */
	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		if(!DeviceInfo.isBelowKitKat()){
			view.setKeepScreenOn(true);
		}
		if (customViewHandler != null) {
			if (!customViewHandler.onShowCustomViewWithOrientation(view, new WebViewCallbacks.CustomViewCallbackWrapper(callback), requestedOrientation)) { return; }
		}
		else if (view instanceof ViewGroup) {
			customViewContainer = new ProgressOverlay((ViewGroup)view);
			customViewContainer.onShowCustomView(view, new WebViewCallbacks.CustomViewCallbackWrapper(callback));
		}
	}
	
	@Override
	public void onHideCustomView() {
		// Hides through the handler when set, else through the overlay created on show; with
		// neither, nothing happens.
		if (customViewHandler != null) {
			if (!customViewHandler.onHideCustomView()) { return; }
		}
		else if (customViewContainer != null) {
			if (!customViewContainer.onHideCustomView()) { return; }
		}
	}
	
	@Override
	public android.view.View getVideoLoadingProgressView() {
		if (customViewHandler != null) {
			return customViewHandler.getVideoView();
		}
		return super.getVideoLoadingProgressView();
	}
	
	@Override
	public Bitmap getDefaultVideoPoster() {
		if (customViewHandler != null) {
			return customViewHandler.getDefaultVideoPoster();
		}
		return super.getDefaultVideoPoster();
	}
	
	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		if (windowListener != null) { 
			// The listener's return value tells WebView whether a new window will be supplied
			// through resultMsg.
			return windowListener.onCreateWindow((NaverWebView) view, isDialog, isUserGesture, resultMsg);
		}
		return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
	}
	
	@Override
	public void onCloseWindow(WebView view) {
		if (windowListener != null) { 
			// The default close handling runs only when no listener is set.
			windowListener.onCloseWindow((NaverWebView) view);
		}
		else { super.onCloseWindow(view); }
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		// A set handler decides the alert entirely, including settling result.
		if (jsDialogHandler != null) { return jsDialogHandler.onJsAlert((NaverWebView) view, url, message, result); }
		// Every WebView reaching this client must implement NaverWebView, or this cast throws.
		NaverWebView targetView = (NaverWebView) view;
		// This client draws its own dialog only while the page is loading; otherwise the WebView
		// default handles the alert.
		if (targetView.isLoading()) {
			Context context = view.getContext();
			// A dialog needs a live Activity; with a null, non-Activity or finishing context the
			// alert is cancelled and true is returned, so WebView shows nothing either.
			if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
				// The title names the page's scheme and host, as built by buildDialogTitle.
				String dialogTitle = buildDialogTitle(context, url);
				int positiveText = StringResources.js_dialog_ok;
				int negativeText = StringResources.js_dialog_cancel;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(dialogTitle);
				// Dismissing with back still settles result, so the page's alert call does not
				// stay waiting.
				builder.setOnCancelListener(new CancelClickListener(result));
				builder.setMessage(message);
				// A null input makes the click call confirm without text.
				builder.setPositiveButton(positiveText, new ConfirmClickListener(result, null));
				builder.show();
				return true;
			} else {
				result.cancel();
				return true;
			}
		} 
		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		// Same flow as onJsAlert, with an added negative button that cancels, so the page's
		// confirm call returns false.
		if (jsDialogHandler != null) { return jsDialogHandler.onJsConfirm((NaverWebView) view, url, message, result); }
		NaverWebView targetView = (NaverWebView) view;
		if (targetView.isLoading()) {
			Context context = view.getContext();
			if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
				String dialogTitle = buildDialogTitle(context, url);
				int positiveText = StringResources.js_dialog_ok;
				int negativeText = StringResources.js_dialog_cancel;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(dialogTitle);
				builder.setOnCancelListener(new CancelClickListener(result));
				builder.setMessage(message);
				builder.setPositiveButton(positiveText, new ConfirmClickListener(result, null));
				builder.setNegativeButton(negativeText, new CancelClickListener(result));
				builder.show();
				return true;
			} else {
				result.cancel();
				return true;
			}
		} 
		return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
		// Same gating as onJsAlert; the dialog uses the js_dialog_prompt layout with its EditText
		// prefilled with defaultValue.
		if (jsDialogHandler != null) { return jsDialogHandler.onJsPrompt((NaverWebView) view, url, message, defaultValue, result); }
		NaverWebView targetView = (NaverWebView) view;
		if (targetView.isLoading()) {
			Context context = view.getContext();
			if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
				String dialogTitle = buildDialogTitle(context, url);
				int positiveText = StringResources.js_dialog_ok;
				int negativeText = StringResources.js_dialog_cancel;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(dialogTitle);
				builder.setOnCancelListener(new CancelClickListener(result));
				LayoutInflater factory = LayoutInflater.from(context);
				View layoutView = factory.inflate(LayoutResources.js_dialog_prompt, null);
				EditText edit = (EditText) layoutView.findViewById(ViewIdResources.value);
				edit.setText(defaultValue);
				// Passing the EditText makes the click confirm with the typed text, which becomes
				// the return value of the page's prompt call.
				builder.setPositiveButton(positiveText, new ConfirmClickListener(result, edit));
				((TextView) layoutView.findViewById(ViewIdResources.message)).setText(message);
				builder.setView(layoutView);
				builder.setNegativeButton(negativeText, new CancelClickListener(result));
				builder.show();
				return true;
			} else {
				result.cancel();
				return true;
			}
		} 
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {

		// Same gating as the other dialogs, but the title is fixed and the page's message is
		// formatted into a string resource; positive confirms leaving the page and negative
		// cancels.
		if (jsDialogHandler != null) { return jsDialogHandler.onJsBeforeUnload((NaverWebView) view, url, message, result); }
		NaverWebView targetView = (NaverWebView) view;
		if (targetView.isLoading()) {
			Context context = view.getContext();
			if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
				String dialogTitle = context.getString(StringResources.js_dialog_before_unload_title);
				String dialogMessage = context.getString(StringResources.js_dialog_before_unload, message);
				int positiveText = StringResources.js_dialog_before_unload_positive_button;
				int negativeText = StringResources.js_dialog_before_unload_negative_button;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(dialogTitle);
				builder.setOnCancelListener(new CancelClickListener(result));
				builder.setMessage(dialogMessage);
				builder.setPositiveButton(positiveText, new ConfirmClickListener(result, null));
				builder.setNegativeButton(negativeText, new CancelClickListener(result));
				builder.show();
				return true;
			} else {
				result.cancel();
				return true;
			}
		}
		return super.onJsBeforeUnload(view, url, message, result);
	}

	@Override
	public boolean onJsTimeout() {
		// With a handler set, its isDialogEnabled answer is returned as the timeout decision.
		if (jsDialogHandler != null) { return jsDialogHandler.isDialogEnabled(); }
		return super.onJsTimeout();
	}
	
	/**
	 * Shows a PermissionDialog on the UI thread for each WebView permission request and hands the
	 * request to it to be answered.
	 */
	@Override
	public void onPermissionRequest(final PermissionRequest permissionRequest)
	{
		((Activity)context).runOnUiThread(new Runnable(){

			@Override
			public void run() 
			{
				// Replaces any earlier dialog reference; context must still be an Activity here.
				permissionRequestHandler = new PermissionDialog(context, permissionRequest);
				permissionRequestHandler.showDialog();
			}
		});
	}

	//-------------------------------------------- 클라이언트 자원 해제용 API ----------------------------------------------

	public void releaseContext() {
		// Drops the Context reference; a later attachFragment would then build its FileChooser
		// with a null context.
		context = null;
	}

	//-------------------------------------------- 웹뷰연동용 API ----------------------------------------------

	/**
	 * 파일을 업로드를 지원하기위해 프레그먼트를 연결한다.
	 * 
	 * @param fragment
	 */
	@Override
	public void attachFragment(Fragment fragment) {

		// Replaces any earlier chooser using the current context, so call it before
		// releaseContext; the callback reads fileChooserHandler at call time, so a later attach
		// also takes effect for it.
		fileChooserHandler = new FileChooser(context, fragment);
		fileChooserCallback = new FileChooser.ChooserCallback() {

			@Override
			public boolean showFileChooser(NaverWebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserWrapper fileChooserParams) {
				return fileChooserHandler.showFileChooser(webView, filePathCallback, fileChooserParams);
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Picked files arrive only through this forward; without attachFragment the results are
		// ignored.
		if (fileChooserHandler != null) {
			fileChooserHandler.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	//----------------------------------------------- Internal Methods ----------------------------------------------------

	private String buildDialogTitle(Context context, String url) {
		// Data URLs have no host, so the default title is used.
		if (URLUtil.isDataUrl(url)) {
			return context.getString(StringResources.js_dialog_title_default);
		} else {
			try {
				URL frameUrl = new URL(url);
				Object[] args = { frameUrl.getProtocol() + "://" + frameUrl.getHost() };
				return context.getString(StringResources.js_dialog_title, args);
			} catch (MalformedURLException ex) {
				// A URL that cannot be parsed is shown raw as the title.
				return url;
			}
		}
	}

	/**
	 * 확인 처리
	 * 
	 */
	private class ConfirmClickListener implements DialogInterface.OnClickListener {
		private JsResult result;
		/**
		 * Non-null only for prompts, where its text is confirmed as the answer; this requires
		 * result to be a JsPromptResult.
		 */
		private EditText input;

		public ConfirmClickListener(JsResult result, EditText input) {
			this.result = result;
			this.input = input;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (input == null) {
				result.confirm();
			} else {
				((JsPromptResult) result).confirm(input.getText().toString());
			}
		}
	}

	/**
	 * 취소 처리
	 * 
	 */
	private class CancelClickListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
		/**
		 * Both cancelling the dialog and pressing the negative button cancel this same result.
		 */
		JsResult result;

		private CancelClickListener(JsResult result) {
			this.result = result;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			result.cancel();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			result.cancel();
		}
	}

	
}
