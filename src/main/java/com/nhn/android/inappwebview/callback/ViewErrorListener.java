package com.nhn.android.inappwebview.callback;

import android.view.View;

/**
 * view error 콜백.
 */
public interface ViewErrorListener {
    /**
     * view에러 핸들.
     */
    void onViewError(View handler, int errCode, String description);
}
