/*
 * Builds Android alert dialogs for in-app web view errors and notices from static configuration
 * entries. Each DialogConfig holds string or drawable resource ids, and -1 marks an element to
 * leave out. A static initializer fills one config per case when the class loads. createDialog
 * turns any config into a builder and attaches the shared search-key listener. createErrorDialog
 * first maps a WebViewClient error code to one of the error configs and then fills its own
 * builder. Callers get an AlertDialog.Builder back, must call show or create themselves, and must
 * handle a null result from createErrorDialog.
 */
package com.nhn.android.inappwebview.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

/**
 * 팝업창 핼퍼.
 * 
 */

public class DialogHelper {
	/**
	 * Swallows the search key on a dialog. Returning true for KEYCODE_SEARCH marks the event as
	 * handled, so the dialog does nothing else with it. Returning false lets every other key, such
	 * as back, get its normal handling.
	 */
	public static class SearchKeyListener implements DialogInterface.OnKeyListener {
		protected static SearchKeyListener instance;

		protected SearchKeyListener() {
		}

		/**
		 * Creates the listener on the first call and hands the same instance to every later
		 * caller. The listener holds no fields, so one instance serves all dialogs.
		 */
		public static SearchKeyListener getInstance() {
			if (instance == null)
				instance = new SearchKeyListener();

			return instance;
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
			else
			return false;
		}
	}

	static DialogHelper instance;

	/**
	 * Resource ids for one dialog. Each field starts at -1, which the builders read as an
	 * instruction to omit that title, icon, message or button.
	 */
	static class DialogConfig {
		public int titleRes = -1;
		public int iconRes = -1;
		public int messageRes = -1;
		public int positiveRes = -1;
		public int negativeRes = -1;
	}

	static DialogConfig networkErrorConfig = new DialogConfig();
	static DialogConfig serverErrorConfig;
	static DialogConfig addressErrorConfig;
	static DialogConfig authErrorConfig;
	static DialogConfig normalErrorConfig;
	static DialogConfig tempNetworkErrorConfig;
	static DialogConfig locationInfoConfig;
	static DialogConfig threeGNotSupportConfig;

	static {
		// Fills each config once, when the class loads. Icons stay -1 except in the location and
		// 3G configs, which use platform drawables. tempNetworkErrorConfig sets no title and no
		// negative button, and threeGNotSupportConfig has only an OK button, so dialogs built from
		// them show fewer parts.
		networkErrorConfig.titleRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_title_network;
		networkErrorConfig.iconRes = -1;
		networkErrorConfig.messageRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_msg_network;
		networkErrorConfig.positiveRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_btn_retry;
		networkErrorConfig.negativeRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_btn_cancel;

		serverErrorConfig = null;
		serverErrorConfig = new DialogConfig();
		serverErrorConfig.titleRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_title_server_error;
		serverErrorConfig.iconRes = -1;
		serverErrorConfig.messageRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_msg_server_error;
		serverErrorConfig.positiveRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_btn_ok;
		serverErrorConfig.negativeRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_btn_cancel;

		addressErrorConfig = null;
		addressErrorConfig = new DialogConfig();
		addressErrorConfig.titleRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_title_address_error;
		addressErrorConfig.iconRes = -1;
		addressErrorConfig.messageRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_msg_address_error;
		addressErrorConfig.positiveRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_btn_ok;
		addressErrorConfig.negativeRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_btn_cancel;

		authErrorConfig = null;
		authErrorConfig = new DialogConfig();
		authErrorConfig.titleRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_title_auth_error;
		authErrorConfig.iconRes = -1;
		authErrorConfig.messageRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_msg_auth_error;
		authErrorConfig.positiveRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_btn_ok;
		authErrorConfig.negativeRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_btn_cancel;

		normalErrorConfig = null;
		normalErrorConfig = new DialogConfig();
		normalErrorConfig.titleRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_title_normal_error;
		normalErrorConfig.iconRes = -1;
		normalErrorConfig.messageRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_msg_normal_error;
		normalErrorConfig.positiveRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_btn_ok;
		normalErrorConfig.negativeRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_btn_cancel;

		tempNetworkErrorConfig = null;
		tempNetworkErrorConfig = new DialogConfig();
		tempNetworkErrorConfig.iconRes = -1;
		tempNetworkErrorConfig.messageRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_msg_temp_network_error;
		tempNetworkErrorConfig.positiveRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_btn_ok;

		locationInfoConfig = null;
		locationInfoConfig = new DialogConfig();
		locationInfoConfig.titleRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_title_location_info_agree;
		locationInfoConfig.iconRes = android.R.drawable.ic_dialog_alert;
		locationInfoConfig.messageRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_msg_location_info_agree;
		locationInfoConfig.positiveRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_btn_agree;
		locationInfoConfig.negativeRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_btn_cancel;

		threeGNotSupportConfig = null;
		threeGNotSupportConfig = new DialogConfig();
		threeGNotSupportConfig.titleRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_title_3g_notsupport;
		threeGNotSupportConfig.iconRes = android.R.drawable.ic_dialog_info;
		threeGNotSupportConfig.messageRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_msg_3g_notsupport;
		threeGNotSupportConfig.positiveRes = com.nhn.android.appcore.resource.StringResources.appcore_dialog_btn_ok;
		threeGNotSupportConfig.negativeRes = -1;

	}

	/**
	 * Copies every set field of config onto a new builder and skips any field still at -1. Each
	 * listener is attached only if its button is set, and a null listener leaves that button to
	 * simply close the dialog.
	 */
	static AlertDialog.Builder createDialog(Context context, DialogConfig config, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		if (config.titleRes != -1)
			builder.setTitle(config.titleRes);
		if (config.iconRes != -1) {
			builder.setIcon(config.iconRes);
		}
		if (config.messageRes != -1) {
			builder.setMessage(config.messageRes);
		}
		if (config.positiveRes != -1) {
			builder.setPositiveButton(config.positiveRes, positiveListener);
		}
		if (config.negativeRes != -1) {
			builder.setNegativeButton(config.negativeRes, negativeListener);
		}
		builder.setOnKeyListener(SearchKeyListener.getInstance());
		return builder;
	}

	/**
	 * Returns null without building anything when the activity is finishing. It also returns null
	 * if any step throws, so callers must check the result.
	 */
	public static AlertDialog.Builder createErrorDialog(Activity activity, DialogInterface.OnClickListener retryListener, int errorCode, String description, String failUrl) {
		try {
			if (activity.isFinishing()) {
				return null;
			}

			// This is the default for any code not listed below. For example, ERROR_TIMEOUT
			// selects networkErrorConfig, which gives a retry button wired to retryListener plus a
			// cancel button. An unlisted code keeps the normal error text.
			DialogConfig config = normalErrorConfig;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			switch (errorCode) {
			case WebViewClient.ERROR_CONNECT:
			case WebViewClient.ERROR_TIMEOUT:
			case WebViewClient.ERROR_HOST_LOOKUP:
				config = networkErrorConfig;
				break;
			case WebViewClient.ERROR_BAD_URL:
			case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
			case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:// unsupportedauth
																// scheme
				config = addressErrorConfig;
				break;
			case WebViewClient.ERROR_AUTHENTICATION:
			case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:// sslhandshake
			case WebViewClient.ERROR_PROXY_AUTHENTICATION:
				config = authErrorConfig;
				break;
			case WebViewClient.ERROR_FILE_NOT_FOUND:
			case WebViewClient.ERROR_FILE:
			case WebViewClient.ERROR_IO:
				config = serverErrorConfig;
				break;
			}

			if (config.titleRes != -1)
				builder.setTitle(config.titleRes);

			// The alert icon is set for every error, so the chosen config's iconRes is not read
			// here.
			builder.setIcon(android.R.drawable.ic_dialog_alert);

			if (config.messageRes != -1) {
				builder.setMessage(config.messageRes);
			}

			if (config.positiveRes != -1) {
				builder.setPositiveButton(config.positiveRes, retryListener);
			}
			if (config.negativeRes != -1) {
				// Cancel gets no listener, so pressing it only closes the dialog. Unlike
				// createDialog, this builder gets no search-key listener.
				builder.setNegativeButton(config.negativeRes, null);
			}

			return builder;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds a notice with a single OK button and no listeners, so pressing the button just closes
	 * the dialog.
	 */
	public static AlertDialog.Builder createThreeGDialog(Context context) {
		return createDialog(context, threeGNotSupportConfig, null, null);
	}

}
