package com.nhn.android.videosdklib.gl;

/**
 * A node that takes the frames of a FilterNode it was added to as a target.
 */
public interface FrameConsumer {
    /**
     * texId is the producer's output texture. changed is true for the first frame after the
     * producer's output texture or size changed.
     */
    void consume(int texId, FilterNode filterNode, boolean changed);
}
