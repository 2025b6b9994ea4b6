package com.nhn.android.videosdklib.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.nhn.android.videosdklib.gl.FilterNode;
import com.nhn.android.videosdklib.util.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lays an asset image, stretched over the frame, on the video with the overlay blend mode,
 * weighted by the image's alpha. Like ColorLookupFilter it has two inputs: the video frame and
 * the image.
 */
public class OverlayFilter extends MultiInputFilter {
    private Bitmap bitmap;
    private int textureId;

    public OverlayFilter(Context context, String fileName) {
        super(2);
        try (InputStream in = context.getAssets().open(fileName)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // can't open asset
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
            textureId = 0;
        }
    }

    @Override
    public void consume(int texId, FilterNode filterNode, boolean changed) {
        // Slot 0 is the upstream frame, slot 1 (u_Texture1) this filter's image.
        if (order.size() < 2 || !filterNode.equals(order.get(0))) {
            clearOrder();
            insertAt(filterNode, 0);
            insertAt(this, 1);
        }

        if (textureId == 0) {
            textureId = BitmapUtils.createTexture(bitmap);
        }

        super.consume(textureId, this, changed);       // overlay image
        super.consume(texId, filterNode, changed);     // video frame
    }

    @Override
    protected String getFragmentShader() {
        // Overlay: 2ab where the frame is dark (a < 0.5), 1 - 2(1-a)(1-b) where it is light. The
        // image's first row is uploaded at t = 0 while frames have their bottom there, so its t is
        // flipped.
        return "" +
                "precision mediump float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "uniform sampler2D u_Texture1;\n" +
                "varying vec2 v_TexCoord;\n" +
                "void main(){\n" +
                "   vec3 base = texture2D(u_Texture0, v_TexCoord).rgb;\n" +
                "   vec4 over = texture2D(u_Texture1, vec2(v_TexCoord.x, 1.0 - v_TexCoord.y));\n" +
                "   vec3 dark = 2.0 * base * over.rgb;\n" +
                "   vec3 light = 1.0 - 2.0 * (1.0 - base) * (1.0 - over.rgb);\n" +
                "   vec3 blended = mix(dark, light, step(0.5, base));\n" +
                "   gl_FragColor = vec4(mix(base, blended, over.a), 1.0);\n" +
                "}\n";
    }
}
