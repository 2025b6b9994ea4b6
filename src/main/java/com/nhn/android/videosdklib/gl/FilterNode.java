package com.nhn.android.videosdklib.gl;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

/**
 * A RenderNode that draws into its own texture (through a framebuffer of its size) and passes
 * that texture to each target after every frame.
 */
public abstract class FilterNode extends RenderNode {
    private final List<FrameConsumer> targets = new ArrayList<>();
    private int[] frameBuffer;
    private int[] outputTexture;
    private int outputWidth;
    private int outputHeight;
    private boolean outputChanged;

    public void addTarget(FrameConsumer target) {
        synchronized (targets) {
            if (!targets.contains(target)) {
                targets.add(target);
            }
        }
    }

    public void removeTarget(FrameConsumer target) {
        synchronized (targets) {
            targets.remove(target);
        }
    }

    @Override
    public void drawFrame() {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // A new size needs a new texture, which the targets are told about once.
        if (frameBuffer == null || outputWidth != getWidth() || outputHeight != getHeight()) {
            createFrameBuffer();
            outputChanged = true;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        super.drawFrame();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        List<FrameConsumer> current;
        synchronized (targets) {
            current = new ArrayList<>(targets);
        }
        for (FrameConsumer target : current) {
            target.consume(outputTexture[0], this, outputChanged);
        }
        outputChanged = false;
    }

    @Override
    public void destroy() {
        super.destroy();
        deleteFrameBuffer();
    }

    private void createFrameBuffer() {
        deleteFrameBuffer();
        outputWidth = getWidth();
        outputHeight = getHeight();
        frameBuffer = new int[1];
        outputTexture = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glGenTextures(1, outputTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outputTexture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, outputWidth, outputHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, outputTexture[0], 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void deleteFrameBuffer() {
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glDeleteTextures(1, outputTexture, 0);
            frameBuffer = null;
            outputTexture = null;
        }
    }
}
