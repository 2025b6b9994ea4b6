/*
 * Accepts finished JPEG bytes from the capture code, writes each one through Storage.addImage on a
 * background task and tracks how many bytes are still waiting. Callers bind to reach the service
 * through LocalBinder. They register one Listener for full and not-full changes, and pass an
 * OnMediaSavedListener with each image to hear its path.
 */
package com.naver.android.pholar.camera;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service that writes captured photos in the background, so capturing can go on while
 * earlier shots are saved. Listeners hear when the queue fills up and frees again.
 */
public class MediaSaveService extends Service {
    /** Bytes of pending JPEG data above which the queue counts as full. */
    private static final long SAVE_TASK_MEMORY_LIMIT = 50 * 1024 * 1024;

    public interface Listener {
        void onQueueStatus(boolean full);
    }

    public interface OnMediaSavedListener {
        /** path is null when saving failed. */
        void onMediaSaved(String path);
    }

    public class LocalBinder extends Binder {
        public MediaSaveService getService() {
            return MediaSaveService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private Listener listener;
    /**
     * Sum of the lengths of the JPEG arrays handed to addImage whose save has not finished yet.
     * addImage raises it and onPostExecute lowers it.
     */
    private long memoryUse;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean isQueueFull() {
        return memoryUse >= SAVE_TASK_MEMORY_LIMIT;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        // A new listener hears the current state at once, so it need not wait for the next change.
        if (listener != null) {
            listener.onQueueStatus(isQueueFull());
        }
    }

    public void addImage(final byte[] jpeg, final String title, final long date, final Location location,
                         final int width, final int height, final int orientation, final OnMediaSavedListener l) {
        // Counted before the save starts; with the 50 MiB limit, for example, 5 MiB shots make the
        // queue full once ten are pending.
        memoryUse += jpeg.length;
        if (isQueueFull() && listener != null) {
            listener.onQueueStatus(true);
        }
        final ContentResolver resolver = getContentResolver();
        // The serial executor runs saves one after another in submit order, and onPostExecute runs
        // on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return Storage.addImage(resolver, title, date, location, orientation, jpeg, width, height);
            }

            @Override
            protected void onPostExecute(String path) {
                // The full state is read before and after the decrement, so the listener hears
                // false only on the change from full, not after every save.
                boolean wasFull = isQueueFull();
                memoryUse -= jpeg.length;
                if (wasFull && !isQueueFull() && listener != null) {
                    listener.onQueueStatus(false);
                }
                if (l != null) {
                    l.onMediaSaved(path);
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
