/*
 * Global engine settings; webViewType's type code, 0 or 1, indexes per-engine tables such as the
 * class names in CookieSyncBridge.
 */
package com.nhn.webkit;

public class WebEngine {

	public enum WEBVIEW_TYPE {
		ANDROID_WEBVIEW(0), NAVER_WEBVIEW(1);

		int typeCode = 0;

		private WEBVIEW_TYPE(int typeCode) {
			this.typeCode = typeCode;
		}

		int getTypeCode() {
			return typeCode;
		}

	}

	public static WEBVIEW_TYPE webViewType = WEBVIEW_TYPE.ANDROID_WEBVIEW;
	public static String packageName = "com.nhn.android.naverwebengine";
	public static int version = 201;
}
