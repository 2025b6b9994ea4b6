/*
 * The final node in the chain: it draws an upstream texture onto the view's surface, using the
 * sender's width and height for each frame. Its render size starts from the view's dimensions when
 * the GL context is set up, and FilterRenderer updates it on surface changes.
 */
package com.nhn.android.videosdklib.view;

import android.opengl.GLSurfaceView;

import com.nhn.android.videosdklib.gl.FilterNode;
import com.nhn.android.videosdklib.gl.FrameConsumer;
import com.nhn.android.videosdklib.gl.RenderNode;

public class ScreenOutput extends RenderNode implements FrameConsumer {
    private GLSurfaceView glView;

    public ScreenOutput(GLSurfaceView glView) {
        this.glView = glView;
    }

    @Override
    protected void initGLContext() {
        setRenderSize(glView.getWidth(), glView.getHeight());
        super.initGLContext();
    }

    @Override
    public void consume(int texId, FilterNode filterNode, boolean changed) {
        inputTexture = texId;
        setWidth(filterNode.getWidth());
        setHeight(filterNode.getHeight());
        drawFrame();
    }
}
