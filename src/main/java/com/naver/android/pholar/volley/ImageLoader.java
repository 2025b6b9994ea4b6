package com.naver.android.pholar.volley;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Loads images with a memory cache and merges duplicate in-flight requests per cache key. Network
 * results are delivered in batches on the main thread. The state is unsynchronized, so use it from
 * the main thread only.
 */
public class ImageLoader {

    private final RequestQueue requestQueue;

    /**
     * Completions within 100 ms of the first pending one are delivered in one handler post.
     */
    private int batchDelayMs = 100;

    private Runnable batchRunnable;

    /**
     * Maps a cache key to the request currently on the network. Later callers attach a container
     * instead of sending again.
     */
    private final HashMap<String, BatchedImageRequest> inFlightRequests =
            new HashMap<String, BatchedImageRequest>();

    /**
     * Finished requests waiting for batchRunnable to deliver them.
     */
    private final HashMap<String, BatchedImageRequest> batchedResponses =
            new HashMap<String, BatchedImageRequest>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final ImageCache imageCache;

    public interface ImageCache {
        public Bitmap getBitmap(String url);
        public void putBitmap(String url, Bitmap bitmap);
    }

    public interface ImageListener extends Response.ErrorListener {
        public void onResponse(ImageContainer response, boolean isImmediate);
    }

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        requestQueue = queue;
        this.imageCache = imageCache;
    }

    // You should pass newly created ImageView. Re-using an ImageView won't reset its state
    public static ImageListener getImageListener(final ImageView view,
                                                 final int defaultImageResId, final int errorImageResId) {

        // The error image is shown only for a nonzero id. The default image also covers the
        // immediate callback with a null bitmap.
        return new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if(response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                } else if(defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }
        };
    }


    public ImageContainer get(String requestUrl, Map<String, String> headers,
                              ImageListener imageListner) {
        return get(requestUrl, headers, imageListner, 0, 0);
    }

    /**
     * The listener is always called synchronously once. On a cache hit that is the only call.
     * Otherwise the bitmap is null, and a later call has isImmediate false.
     */
    public ImageContainer get(String requestUrl, final Map<String, String> headers,
                              ImageListener imageListener, int maxWidth, int maxHeight) {

        // 메인스레드에서만 동작
        throwIfNotOnMainThread();

        // For example, "a.jpg" with 0 and 0 gives "#W0#H0a.jpg". Each size is cached separately.
        final String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight);

        // 캐시에 있다면 리스너 리턴 후 이미지 콜백
        Bitmap cachedBitmap = imageCache.getBitmap(cacheKey);
        if (cachedBitmap != null) {
            // No listener or cache key, so this container never takes part in a batch.
            ImageContainer container = new ImageContainer(cachedBitmap, requestUrl,
                    null, null);
            imageListener.onResponse(container, true);
            return container;
        }

        // 캐시에 없을 경우 비트맵 없는 컨테이너로 먼저 콜백
        ImageContainer imageContainer =
                new ImageContainer(null, requestUrl, cacheKey, imageListener);

        imageListener.onResponse(imageContainer, true);

        // 2개 이상이 같은 이미지를 찾을 경우 컨테이너만 추가
        BatchedImageRequest request = inFlightRequests.get(cacheKey);
        // The headers of a joining caller are ignored. Only the first request's headers are sent.
        if (request != null) {
            request.addContainer(imageContainer);
            return imageContainer;
        }

        // 캐시에 없을 경우 새로운 요청 요청 큐에 추가
        ImageRequest newRequest =
                new ImageRequest(requestUrl,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                onGetImageSuccess(cacheKey, response);
                            }
                        }, maxWidth, maxHeight, Bitmap.Config.RGB_565,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                onGetImageError(cacheKey, error);
                            }
                        }) {
                    // Non-null caller headers replace the defaults entirely.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // 헤더 정보가 있을경우 전달
                        if (headers != null)
                            return headers;
                        else return super.getHeaders();
                    }
                };
        requestQueue.add(newRequest);
        inFlightRequests.put(cacheKey,
                new BatchedImageRequest(newRequest, imageContainer));
        return imageContainer;
    }

    /**
     * The bitmap is cached before delivery, so a get during the batch delay already hits the
     * cache.
     */
    private void onGetImageSuccess(String cacheKey, Bitmap response) {
        imageCache.putBitmap(cacheKey, response);

        // 리스너로 이미지 보내기
        BatchedImageRequest request = inFlightRequests.remove(cacheKey);

        if (request != null) {
            request.responseBitmap = response;
            batchResponse(cacheKey, request);
        }
    }

    /**
     * Errors are not cached, so the next get for this key goes to the network again.
     */
    private void onGetImageError(String cacheKey, VolleyError error) {
        // 캐시에 넣지않음

        // 인플라이트 제거 후 리스너로 에러 보내기
        BatchedImageRequest request = inFlightRequests.remove(cacheKey);
        request.setError(error);
        if (request != null) {
            batchResponse(cacheKey, request);
        }
    }

    /**
     * Only the first completion in a window posts the runnable. A later completion for the same
     * key replaces the map entry.
     */
    private void batchResponse(String cacheKey, BatchedImageRequest request) {
        // add request to batched list
        batchedResponses.put(cacheKey, request);

        // If we don't already have a batch delivery runnable in flight, make a new one.
        // Note that this will be used to deliver responses to all callers in batchedResponses.
        if (batchRunnable == null) {
            batchRunnable = new Runnable() {
                @Override
                public void run() {
                    for (BatchedImageRequest bir : batchedResponses.values()) {
                        // Loop through all the containers to which this request was attached.
                        for (ImageContainer container : bir.containers) {
                            // Skip containers without a listener.
                            if (container.listener == null) {
                                continue;
                            }

                            // Deliver the bitmap if there was no error, otherwise the error.
                            if (bir.getError() == null) {
                                // The bitmap is set before the callback so getBitmap returns it
                                // inside the listener.
                                container.bitmap = bir.responseBitmap;
                                container.listener.onResponse(container, false);
                            } else {
                                container.listener.onErrorResponse(bir.getError());
                            }
                        }
                    }
                    // Clearing the runnable lets the next completion schedule a new delivery.
                    batchedResponses.clear();
                    batchRunnable = null;
                }

            };
            // Post the runnable.
            handler.postDelayed(batchRunnable, batchDelayMs);
        }
    }

    private class BatchedImageRequest {
        /** The request being tracked */
        private final Request<?> request;

        /** The result of the request being tracked by this item */
        private Bitmap responseBitmap;

        /** Error if one occurred for this response */
        private VolleyError error;

        /** List of all of the active ImageContainers that are interested in the request */
        private final LinkedList<ImageContainer> containers = new LinkedList<ImageContainer>();

        /**
         * Constructs a new BatchedImageRequest object
         * @param request The request being tracked
         * @param container The ImageContainer metadata of the request being tracked
         */
        public BatchedImageRequest(Request<?> request, ImageContainer container) {
            this.request = request;
            containers.add(container);
        }

        /**
         * Sets the error of this batch
         * @param error
         */
        public void setError(VolleyError error) {
            this.error = error;
        }

        /**
         * Gets the error of this batch
         */
        public VolleyError getError() {
            return error;
        }

        /**
         * Adds another ImageContainer to the list of those interested in the results of the request
         * @param container
         */
        public void addContainer(ImageContainer container) {
            containers.add(container);
        }
    }

    /**
     * bitmap stays null until delivery. cacheKey is null for cache hits.
     */
    public class ImageContainer {

        private Bitmap bitmap;

        private final ImageListener listener;

        private final String requestUrl;

        private final String cacheKey;

        public ImageContainer(Bitmap bitmap, String requestUrl,
                              String cacheKey, ImageListener listener) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
            this.cacheKey = cacheKey;
            this.listener = listener;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    /**
     * The maps and batchRunnable are unsynchronized, so every get must run on the main thread.
     */
    private void throwIfNotOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }

    private static String getCacheKey(String url, int maxWidth, int maxHeight) {
        return new StringBuilder(url.length() + 12).append("#W").append(maxWidth)
                .append("#H").append(maxHeight).append(url).toString();
    }
}
