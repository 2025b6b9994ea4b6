/*
 * Recolours video frames with a lookup table image from the app's assets, using a two-dimensional
 * table instead of a single row. The bitmap is decoded in the constructor and uploaded as a
 * texture on the first consume. Every frame then arrives as two deliveries through the two-input
 * base: the table under this filter, then the source frame under the upstream node. In the shader,
 * the source red and green together pick an x,y point whose red and green become the output.
 * Source blue picks x along the bottom edge, y of 0, for the output blue. Alpha is forced to 1.
 */
package com.nhn.android.videosdklib.filter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.nhn.android.videosdklib.gl.FilterNode;
import com.nhn.android.videosdklib.util.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

public class ColorLookupFilterAlt extends MultiInputFilter {
    private Bitmap bitmap;
    private int textureId;

    public ColorLookupFilterAlt(Context context, String fileName) {
        super(2);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        AssetManager assets = context.getAssets();
        try (InputStream in = assets.open(fileName)) {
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
        // 필터와 입력이 변경되면 Renderer 체인 재설정
        if (order.size() < 2 || !filterNode.equals(order.get(0))) {
            // Rebuilds the order so the upstream node sits at position 0, the main input texture.
            // This filter sits at position 1 and fills the u_Texture1 slot with the table.
            clearOrder();
            insertAt(filterNode, 0);
            insertAt(this, 1);
        }

        // Created on demand from the decoded bitmap. destroy deletes it and zeroes the id, so the
        // next consume would recreate it.
        if (textureId == 0) {
            textureId = BitmapUtils.createTexture(bitmap);
        }

        // The order of these two calls matters: the second delivery completes the set of two
        // senders, so it draws with the upstream node's width and height.
        super.consume(textureId, this, changed);       // lookup table 텍스처
        super.consume(texId, filterNode, changed);     // 원본 텍스처
    }

    @Override
    protected String getFragmentShader() {
        return "" +
                "uniform sampler2D u_Texture0;\n" +
                "uniform sampler2D u_Texture1;\n" +
                "varying highp vec2 v_TexCoord;\n" +
                "void main(){\n" +
                    "lowp vec3 srcColor = texture2D(u_Texture0,v_TexCoord).rgb;\n" +
                    "lowp vec3 dstColor;\n" +
                    "lowp vec2 lookup;\n" +

                    "lookup.x = srcColor.r;\n" +
                    "lookup.y = srcColor.g;\n" +
                    "dstColor.r = texture2D(u_Texture1, lookup).r;\n" +
                    "dstColor.g = texture2D(u_Texture1, lookup).g;\n" +

                    "lookup.x = srcColor.b;\n" +
                    "lookup.y = 0.0;\n" +
                    "dstColor.b = texture2D(u_Texture1, lookup).b;\n" +

                    "gl_FragColor = vec4(dstColor, 1.0);\n" +
                "}\n";
    }
}
