/*
 * Keeps one AssetManager and a path prefix in static fields and decodes asset images into raw
 * pixel bytes. loadAssetManagerFromContext must run first; until then getDataFromPath logs and
 * returns null.
 */
package io.renravik.lib.unified.filter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 다른 필터에서 사용되는 공통 리소스 관리
 *
 * app module 로부터 asset
 */
public class UnifiedFilterResourceManager {

    static final String TAG = "ResourceManager";

    static AssetManager assetManager;
    static String       basepath = "";

    public static void loadAssetManagerFromContext(Context context) {
        loadAssetManagerFromContext(context, "");
    }
    /**
     * Only the first call takes effect; later calls, even with another basepath, change nothing.
     */
    public static void loadAssetManagerFromContext(Context context, String basepath) {
        if (assetManager == null) {
            assetManager = context.getResources().getAssets();
            UnifiedFilterResourceManager.basepath = basepath;
        }
    }

    /**
     * Writes width and height into size[0] and size[1], so size needs two slots, and returns the
     * pixels in the bitmap's own format; an IOException returns null.
     */
    public static byte[] getDataFromPath(String path, int[] size) {
        if (assetManager == null) {
            Log.e(TAG, "[ResourceManager] load() -> asset manager not exists");
            return null;
        }
        try (InputStream is = assetManager.open(basepath + path)) {
            Bitmap source = BitmapFactory.decodeStream(is);
            size[0] = source.getWidth();
            size[1] = source.getHeight();
            ByteBuffer destination = ByteBuffer.allocate(source.getByteCount());
            source.copyPixelsToBuffer(destination);
            ((Buffer) destination).rewind();
            // The pixels are already in the heap buffer, so the bitmap can be freed before its
            // array is returned.
            source.recycle();

            return destination.array();
        } catch(IOException e) {
            Log.e(TAG, "[ResourceManager] load() -> file not found");
            return null;
        }
    }
}
