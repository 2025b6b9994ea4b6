package com.nhn.android.inappwebview.callback;

/**
 * 비어있는 콜백.
 */
public interface EmptyCallback {
}
