/*
 * Feeds decoded video into the GL filter chain. On first GL init it creates an external OES
 * texture, wraps it in a SurfaceTexture and Surface, and hands that Surface to its MediaInterface
 * player. Each new frame asks the view to render. drawFrame latches the frame before the base
 * draw, and passShaderValues supplies the texture transform and a centre-crop scale. destroy frees
 * the player first, then the Surface, the SurfaceTexture and the texture.
 */
package com.nhn.android.videosdklib.view;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.nhn.android.videosdklib.gl.FilterNode;
import com.nhn.android.videosdklib.videoview.MediaInterface;

/**
 * First node of the chain: the decoded video frames (from MediaInterface through a
 * SurfaceTexture) drawn at the surface size, centre-cropped to its aspect ratio.
 */
public class VideoRenderer extends FilterNode {
    private final GLSurfaceView glView;
    private final MediaInterface mediaInterface;
    /**
     * Texture transform from the SurfaceTexture, sent as u_Matrix. It is the identity until the
     * first frame is latched.
     */
    private final float[] transform = new float[16];

    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int matrixHandle;
    private int scaleHandle;

    public VideoRenderer(GLSurfaceView glView) {
        this.glView = glView;
        this.mediaInterface = new MediaInterface();
        android.opengl.Matrix.setIdentityM(transform, 0);
        // SurfaceTexture frames live in an external OES texture, so the shader must sample them
        // through samplerExternalOES.
        textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    public MediaInterface getMediaInterface() {
        return mediaInterface;
    }

    public void setSurfaceSize(int width, int height) {
        setRenderSize(width, height);
    }

    @Override
    protected void initGLContext() {
        super.initGLContext();
        // The null check creates the texture, SurfaceTexture and Surface only once. Later init
        // calls therefore keep the player on the same surface.
        if (surfaceTexture == null) {
            int[] tex = new int[1];
            GLES20.glGenTextures(1, tex, 0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            inputTexture = tex[0];
            surfaceTexture = new SurfaceTexture(inputTexture);
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture st) {
                    // This may be called off the GL thread. requestRender only schedules a draw,
                    // and drawFrame then latches the frame on the GL thread.
                    glView.requestRender();
                }
            });
            surface = new Surface(surfaceTexture);
            // MediaInterface passes the surface to the player at once and keeps it for data
            // sources set later.
            mediaInterface.setSurface(surface);
        }
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        matrixHandle = GLES20.glGetUniformLocation(programHandle, "u_Matrix");
        scaleHandle = GLES20.glGetUniformLocation(programHandle, "u_Scale");
    }

    @Override
    public void drawFrame() {
        if (surfaceTexture != null) {
            // Latches the newest decoded frame, if any, and its texture transform.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transform);
        }
        super.drawFrame();
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, transform, 0);
        // Centre crop: show the middle part of the video that has the output's aspect ratio.
        float scaleX = 1f, scaleY = 1f;
        int videoWidth = mediaInterface.getVideoWidth();
        int videoHeight = mediaInterface.getVideoHeight();
        // Until the video size is read, the scale stays 1 and the whole frame is stretched to fit.
        // Example: a 1920x1080 video (aspect 1.778) in a 1080x1080 output (aspect 1) gives scaleX
        // 0.5625. The shader then samples x from 0.21875 to 0.78125, which is the middle square of
        // the frame.
        if (videoWidth > 0 && videoHeight > 0 && getWidth() > 0 && getHeight() > 0) {
            float videoAspect = videoWidth / (float) videoHeight;
            float outputAspect = getWidth() / (float) getHeight();
            if (videoAspect > outputAspect) {
                scaleX = outputAspect / videoAspect;
            } else {
                scaleY = videoAspect / outputAspect;
            }
        }
        GLES20.glUniform2f(scaleHandle, scaleX, scaleY);
    }

    @Override
    protected String getFragmentShader() {
        return "" +
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "uniform samplerExternalOES u_Texture0;\n" +
                "uniform mat4 u_Matrix;\n" +
                "uniform vec2 u_Scale;\n" +
                "varying vec2 v_TexCoord;\n" +
                "void main(){\n" +
                "   vec2 uv = (v_TexCoord - 0.5) * u_Scale + 0.5;\n" +
                "   gl_FragColor = texture2D(u_Texture0, (u_Matrix * vec4(uv, 0.0, 1.0)).xy);\n" +
                "}\n";
    }

    @Override
    public void destroy() {
        super.destroy();
        // The player is released first, so it stops writing frames before the Surface and
        // SurfaceTexture behind it are freed.
        mediaInterface.release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
            // The texture is deleted only after its SurfaceTexture is released. This needs the GL
            // context to be current.
            GLES20.glDeleteTextures(1, new int[] { inputTexture }, 0);
            inputTexture = 0;
        }
    }
}
