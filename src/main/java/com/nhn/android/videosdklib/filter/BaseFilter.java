/*
 * Lets a filter node act as a frame consumer: it takes each incoming texture as its input and
 * adopts the sender's size, reinitializing first when the input is flagged as changed, and then
 * draws.
 */
package com.nhn.android.videosdklib.filter;

import com.nhn.android.videosdklib.gl.FilterNode;
import com.nhn.android.videosdklib.gl.FrameConsumer;

/**
 * FrameConsumer 구현
 */
public abstract class BaseFilter extends FilterNode implements FrameConsumer {
    @Override
    public void consume(int texId, FilterNode filterNode, boolean changed) {
        if (changed) {
            reInitialize();
        }
        inputTexture = texId;
        setWidth(filterNode.getWidth());
        setHeight(filterNode.getHeight());
        drawFrame();
    }
}
