package com.nhn.android.inappwebview.callback;

/**
 * url 처리에 대한 정책을 결정. 외부앱 연동과 새창 등의 동작을 결정.
 */
public interface UrlPolicy {
    /**
     * 외부 앱으로 실행 할 scheme 인지 여부.
     */
    boolean isExternalScheme(String scheme);

    /**
     * 새창.
     */
    boolean shouldOverrideNewWindow(String url, boolean isDialog, boolean userGesture);
}
