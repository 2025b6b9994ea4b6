package com.nhn.android.videosdklib.gl;

import android.opengl.GLES20;

import com.nhn.android.videosdklib.util.VideoLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws inputTexture over the whole current framebuffer with a shader program, on the GL thread.
 * The program is built on the first drawFrame, and again after reInitialize. The size is set by
 * setRenderSize, or else follows the input through setWidth and setHeight.
 */
public abstract class RenderNode {
    private static final String TAG = "RenderNode";

    protected static final String ATTRIBUTE_POSITION = "a_Position";
    protected static final String ATTRIBUTE_TEXCOORD = "a_TexCoord";
    protected static final String UNIFORM_TEXTURE0 = "u_Texture0";

    private static final float[] POSITIONS = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
    private static final float[] TEX_COORDS = { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f };

    protected int programHandle;
    protected int positionHandle;
    protected int texCoordHandle;
    protected int textureHandle;
    /** Texture drawn by this node. */
    protected int inputTexture;
    /** GL target inputTexture is bound to. */
    protected int textureTarget = GLES20.GL_TEXTURE_2D;

    private final FloatBuffer positions = toBuffer(POSITIONS);
    private final FloatBuffer texCoords = toBuffer(TEX_COORDS);
    private int width;
    private int height;
    private boolean customSize;
    private boolean initialized;

    public void drawFrame() {
        if (!initialized) {
            initGLContext();
            initialized = true;
        }
        if (inputTexture == 0 || width == 0 || height == 0) {
            return;
        }
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(programHandle);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, inputTexture);
        GLES20.glUniform1i(textureHandle, 0);
        passShaderValues();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Builds the shader program; an old one is deleted first. */
    protected void initGLContext() {
        deleteProgram();
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, getVertexShader());
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, getFragmentShader());
        programHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, vertexShader);
        GLES20.glAttachShader(programHandle, fragmentShader);
        GLES20.glBindAttribLocation(programHandle, 0, ATTRIBUTE_POSITION);
        GLES20.glBindAttribLocation(programHandle, 1, ATTRIBUTE_TEXCOORD);
        GLES20.glLinkProgram(programHandle);
        int[] status = new int[1];
        GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            VideoLog.logError(TAG, "program link failed: " + GLES20.glGetProgramInfoLog(programHandle));
        }
        // The program keeps the shaders; they go when it is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        initShaderHandles();
    }

    protected void initShaderHandles() {
        textureHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXTURE0);
        positionHandle = GLES20.glGetAttribLocation(programHandle, ATTRIBUTE_POSITION);
        texCoordHandle = GLES20.glGetAttribLocation(programHandle, ATTRIBUTE_TEXCOORD);
    }

    /** Called with the program in use and inputTexture bound to unit 0, before drawing. */
    protected void passShaderValues() {
        positions.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(positionHandle);
        texCoords.position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
    }

    protected String getVertexShader() {
        return "" +
                "attribute vec4 " + ATTRIBUTE_POSITION + ";\n" +
                "attribute vec2 " + ATTRIBUTE_TEXCOORD + ";\n" +
                "varying vec2 v_TexCoord;\n" +
                "void main(){\n" +
                "   v_TexCoord = " + ATTRIBUTE_TEXCOORD + ";\n" +
                "   gl_Position = " + ATTRIBUTE_POSITION + ";\n" +
                "}\n";
    }

    protected String getFragmentShader() {
        return "" +
                "precision mediump float;\n" +
                "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n" +
                "varying vec2 v_TexCoord;\n" +
                "void main(){\n" +
                "   gl_FragColor = texture2D(" + UNIFORM_TEXTURE0 + ", v_TexCoord);\n" +
                "}\n";
    }

    /** The GL objects are built again on the next drawFrame. */
    protected void reInitialize() {
        initialized = false;
    }

    /** Frees the GL objects; call on the GL thread. */
    public void destroy() {
        deleteProgram();
        initialized = false;
    }

    /** Fixes the output size; setWidth and setHeight no longer change it. */
    public void setRenderSize(int width, int height) {
        customSize = true;
        this.width = width;
        this.height = height;
    }

    protected void setWidth(int width) {
        if (!customSize) {
            this.width = width;
        }
    }

    protected void setHeight(int height) {
        if (!customSize) {
            this.height = height;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private void deleteProgram() {
        if (programHandle != 0) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = 0;
        }
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            VideoLog.logError(TAG, "shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
