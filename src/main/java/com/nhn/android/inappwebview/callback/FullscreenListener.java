package com.nhn.android.inappwebview.callback;

import android.graphics.Bitmap;
import android.view.View;

import com.nhn.webkit.WebChromeHandler;

/**
 * chrome 이벤트 처리용으로만 사용. html5 video, fullscreen 지원.
 */
public interface FullscreenListener {
    /**
     * custom view(fullscreen)를 닫는다.
     *
     * @return 닫았으면 true, 표시 중인 view가 없으면 false.
     */
    boolean onHideCustomView();

    /**
     * custom view 표시.
     *
     * @param view The view contains the video or video placeholder in HTML
     *            document.
     * @param callback A callback to be called when the video finished playing or the user has clicked the close button above the video.
     * @return True if the host application will show a custom View.
     */
    boolean onShowCustomView(View view, WebChromeHandler.CompletionListener callback);

    /**
     * 화면 방향을 지정한 custom view 표시.
     *
     * @param view the view contains the video or video placeholder in HTML document.
     * @param callback webview callback
     * @param requestedOrientation the orientation of screen, e.g. ActivityInfo#SCREEN_ORIENTATION_LANDSCAPE
     * @return True if the host application will show a custom View.
     */
    boolean onShowCustomViewWithOrientation(View view, WebChromeHandler.CompletionListener callback,
            int requestedOrientation);

    /**
     * CustomView를 얻는다.
     */
    View getVideoView();

    /**
     * defaultVideoPoster를 얻는다.
     */
    Bitmap getDefaultVideoPoster();

    /**
     * 현재 video view가 있는 지 확인.
     *
     * @return true - 있을 경우
     */
    boolean hasVideoView();
}
