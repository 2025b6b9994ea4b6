package com.nhn.android.inappwebview.callback;

/**
 * 콜백 공통 인터페이스.
 */
public interface BaseCallback {
}
