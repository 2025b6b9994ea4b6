/*
 * Holds one process-wide Volley request queue and a lazily built image loader with a small
 * in-memory bitmap cache; init must run before either getter.
 */
package com.naver.android.pholar.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

public class VolleyManager {

    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    public static void init(Context context) {

        if (context == null) {
            throw new NullPointerException("context must not be null.");
        }

        // NoCache keeps no HTTP responses, so each request goes to the network; start launches
        // Volley's dispatcher threads.
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            throw new IllegalStateException("RequestQueue is not initialized.");
        }

        return requestQueue;
    }

    public static ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // Reads the field directly, without the check in getRequestQueue, so init must come
            // first.
            imageLoader = new ImageLoader(requestQueue,
                    new ImageLoader.ImageCache() {
                        // With LruCache's default entry size of one, this holds up to 60 bitmaps
                        // whatever their byte size.
                        private final LruCache<String, Bitmap> cache =
                                new LruCache<>(60);

                        @Override
                        public Bitmap getBitmap(String key) {
                            return cache.get(key);
                        }

                        @Override
                        public void putBitmap(String key, Bitmap bitmap) {
                            cache.put(key, bitmap);
                        }
                    });
        }

        return imageLoader;
    }
}
