/*
 * Requests a version 2 client context from the view's EGL setup. When the SDK debug flag is set,
 * every GL call is also checked for errors and logged.
 */
package com.nhn.android.videosdklib.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.nhn.android.videosdklib.VideoSDK;

/**
 * OpenGL ES 2.0 컨텍스트를 사용하는 GLSurfaceView 구현 입니다.
 */
public class VideoGLView extends GLSurfaceView {
    public VideoGLView(Context context) {
        this(context, null);
    }

    public VideoGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (VideoSDK.IS_DEBUG) {
            setDebugFlags(DEBUG_CHECK_GL_ERROR | DEBUG_LOG_GL_CALLS);
        }

        setEGLContextClientVersion(2);
    }

}
