package com.nhn.android.videosdklib.videoview;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.nhn.android.videosdklib.util.VideoLog;

import java.io.IOException;

/**
 * Plays one video file into the preview surface, limited to a preview range: playback starts at
 * the preview start time and stops at the preview end time (0 means the end of the file), and
 * then the completion listener is called. Create it on a thread with a Looper.
 */
public class MediaInterface {
    private static final String TAG = "MediaInterface";
    private static final int END_CHECK_INTERVAL_MS = 50;

    private final Handler handler = new Handler(Looper.myLooper());
    private MediaPlayer player = new MediaPlayer();
    private MediaPlayer.OnCompletionListener completionListener;
    private Surface surface;
    private boolean prepared;
    private boolean startRequested;
    private int previewStartTime;
    private int previewEndTime;
    private int videoWidth;
    private int videoHeight;

    private final Runnable endChecker = new Runnable() {
        @Override
        public void run() {
            if (player == null || !prepared || !player.isPlaying()) {
                return;
            }
            if (previewEndTime > 0 && player.getCurrentPosition() >= previewEndTime) {
                finishPreview();
            } else {
                handler.postDelayed(this, END_CHECK_INTERVAL_MS);
            }
        }
    };

    public MediaInterface() {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finishPreview();
            }
        });
    }

    /** Opens the file and prepares it in the background; playback waits for start(). */
    public void setDataSource(String path) {
        if (player == null) {
            return;
        }
        readVideoSize(path);
        handler.removeCallbacks(endChecker);
        prepared = false;
        player.reset();
        try {
            player.setDataSource(path);
        } catch (IOException e) {
            VideoLog.logError(TAG, "setDataSource failed: " + path, e);
            return;
        }
        if (surface != null) {
            player.setSurface(surface);
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                player.seekTo(previewStartTime);
                if (startRequested) {
                    start();
                }
            }
        });
        player.prepareAsync();
    }

    /** The surface frames are drawn to; may be set before or after the data source. */
    public void setSurface(Surface surface) {
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setPreviewStartTime(int timeMs) {
        previewStartTime = timeMs;
    }

    public void setPreviewEndTime(int timeMs) {
        previewEndTime = timeMs;
    }

    /** Plays from the current position, or from the preview start when outside the range. */
    public void start() {
        if (player == null) {
            return;
        }
        if (!prepared) {
            startRequested = true;
            return;
        }
        startRequested = false;
        int position = player.getCurrentPosition();
        if (position < previewStartTime || (previewEndTime > 0 && position >= previewEndTime)) {
            player.seekTo(previewStartTime);
        }
        player.start();
        handler.removeCallbacks(endChecker);
        handler.post(endChecker);
    }

    public void pause() {
        startRequested = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        handler.removeCallbacks(endChecker);
    }

    /** Stops playback; a new setDataSource is needed to play again. */
    public void stop() {
        startRequested = false;
        handler.removeCallbacks(endChecker);
        if (player != null && prepared) {
            player.stop();
        }
        prepared = false;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /** True once a file is prepared and can be started. */
    public boolean canPlay() {
        return player != null && prepared;
    }

    /** Upright size of the video, 0 before a data source is set. */
    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /** Frees the player; later calls do nothing. */
    public void release() {
        handler.removeCallbacks(endChecker);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void finishPreview() {
        handler.removeCallbacks(endChecker);
        if (player != null && prepared) {
            if (player.isPlaying()) {
                player.pause();
            }
            player.seekTo(previewStartTime);
        }
        if (completionListener != null) {
            completionListener.onCompletion(player);
        }
    }

    private void readVideoSize(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            boolean quarterTurn = rotation == 90 || rotation == 270;
            videoWidth = quarterTurn ? height : width;
            videoHeight = quarterTurn ? width : height;
        } catch (RuntimeException e) {
            VideoLog.logWarn(TAG, "cannot read video size: " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
