/*
 * Recolours video frames with a per-channel lookup table read from an image in the app's assets.
 * The constructor decodes the asset into a bitmap. On the first consume call the bitmap is
 * uploaded as a GL texture. Each frame is then passed through the two-input base as two
 * deliveries: the table texture under this filter's own identity, and the frame under the upstream
 * node. The shader replaces each red, green and blue value by sampling the same channel of the
 * table at that value along x, on the table's vertical middle.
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

public class ColorLookupFilter extends MultiInputFilter {
    private Bitmap bitmap;
    private int textureId;

    public ColorLookupFilter(Context context, String fileName) {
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
            // Position 0 of the order is the upstream frame, which the base stores as the main
            // input texture. Position 1 is this filter, so the table lands in the u_Texture1 slot.
            clearOrder();
            insertAt(filterNode, 0);
            insertAt(this, 1);
        }

        // The upload is done here, lazily, rather than in the constructor. Zero means not yet
        // created, and destroy resets it to zero, so a later consume would upload again.
        if (textureId == 0) {
            textureId = BitmapUtils.createTexture(bitmap);
        }

        // The table is delivered first, so the frame's call is the one that completes both inputs
        // and triggers the draw. The output size is then taken from the upstream node.
        super.consume(textureId, this, changed);       // lookup table 텍스처
        super.consume(texId, filterNode, changed);     // 원본 텍스처
    }

    @Override
    protected String getFragmentShader() {
        return "" +
                "precision lowp float;\n" +
                "uniform sampler2D u_Texture0;\n" +
                "uniform sampler2D u_Texture1;\n" +
                "varying lowp vec2 v_TexCoord;\n" +
                "void main(){\n" +
                   "vec3 texColour = texture2D(u_Texture0,v_TexCoord).rgb;\n" +
                   "vec2 lookup;\n" +
                   "lookup.y = .5;\n" +
                   "lookup.x = texColour.r;\n" +
                   "texColour.r = texture2D(u_Texture1, lookup).r;\n" +
                   "lookup.x = texColour.g;\n" +
                   "texColour.g = texture2D(u_Texture1, lookup).g;\n" +
                   "lookup.x = texColour.b;\n" +
                   "texColour.b = texture2D(u_Texture1, lookup).b;\n" +
                   "gl_FragColor = vec4(texColour, 1.0);\n" +
                "}\n";
    }
}
