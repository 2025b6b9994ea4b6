/*
 * Plays a video from a URL, file path or content Uri through a MediaPlayer that draws onto this
 * TextureView. A source setter stores the source and calls openVideo, which does nothing until a
 * Surface exists. onSurfaceTextureAvailable creates the Surface and calls openVideo again, so
 * source and surface may arrive in either order. openVideo prepares the player asynchronously, and
 * the prepared flag turns true in its callback. When the texture is destroyed the player is paused
 * and kept or released, and playback errors release both player and surface.
 */
package com.naver.android.pholar.videoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.naver.android.pholar.common.Logger;

import java.io.IOException;

public class PholarVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = PholarVideoView.class.getSimpleName();

    private String url;
    private String path;
    private Uri uri;
    private MediaPlayer mediaPlayer;
    /**
     * Set by the last of setUrl, setPath or setUri to be called; openVideo switches on it.
     */
    private int sourceType;
    /**
     * sourceType picks which of url, path or uri openVideo reads. Its default of 0 means URL.
     */
    private final int SOURCE_URL = 0, SOURCE_PATH = 1, SOURCE_URI = 2;

    private Surface surface;

    /**
     * Becomes true only in the onPrepared callback and is cleared by each new prepare, each
     * release and each destroy that does not pause.
     */
    private boolean prepared;

    private boolean surfaceDestroyed;

    private MediaPlayer.OnPreparedListener onPreparedListener;

    private MediaPlayer.OnCompletionListener onCompletionListener;

    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;

    private boolean looping;

    private boolean sound = true;

    /**
     * When true, losing the texture pauses and keeps the player instead of releasing it.
     */
    private boolean pauseOnDestroy;

    private Context context;

    public PholarVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PholarVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * A null url only records the source type. With a non-null url and no surface yet, openVideo
     * returns early and the later onSurfaceTextureAvailable opens it.
     */
    public void setUrl(String url) {
        this.url = url;
        this.sourceType = SOURCE_URL;
        Logger.logVerbose(TAG, "seturl(), url = " + url);

        if (this.url != null)
            openVideo();
    }

    /**
     * Unlike setUrl, this calls openVideo even for a null path, which then returns without loading
     * anything.
     */
    public void setPath(String path) {
        this.sourceType = SOURCE_PATH;
        this.path = path;
        openVideo();
    }

    public void setUri(Uri uri) {
        this.sourceType = SOURCE_URI;
        this.uri = uri;
        openVideo();
    }

    public void init() {
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int heigt) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Returning true lets the framework release the SurfaceTexture itself; only the Surface
     * wrapper is released here.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.logVerbose(TAG, "onSurfaceTextureDestroyed");

        if (mediaPlayer != null) {
            if (pauseOnDestroy) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
            } else {
                mediaPlayer.release();
                mediaPlayer = null;
                prepared = false;
            }
        }
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        // Tells openVideo that a surviving player only needs a surface attached.
        this.surfaceDestroyed = true;

        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.logVerbose(TAG, "onSurfaceTextureAvailable()");
        this.surface = new Surface(surface);
        this.surfaceDestroyed = false;
        openVideo();
    }

    /**
     * Stops and releases the player and the Surface; because surface becomes null, openVideo does
     * nothing until a new texture arrives.
     */
    public void release() {
        Logger.logVerbose(TAG, "releaseResource()");
        prepared = false;

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /**
     * MediaPlayer accepts start only once prepared, so callers wait for isPrepared or the prepared
     * callback; this method checks only for null.
     */
    public void start() {
        if (mediaPlayer != null)
            mediaPlayer.start();
    }

    public void stop() {
        if (mediaPlayer != null)
            mediaPlayer.stop();
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    private void openVideo() {
        Logger.logVerbose(TAG, "openVideo()");

        if (surface == null) {
            Logger.logVerbose(TAG, "openVideo(), surface is not available, return");
            return;
        }

        try {
            // Creates a player if none exists. An existing player with surfaceDestroyed set only
            // gets the surface and keeps its source. An existing player with the flag cleared, as
            // after a second setter call or a new texture, is reconfigured and has the stored
            // source loaded and prepared again.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                Logger.logVerbose(TAG, "openVideo(), create media player");
            } else if (surfaceDestroyed) {
                mediaPlayer.setSurface(surface);
                Logger.logVerbose(TAG, "openVideo(), just set surface, return");
                return;
            }

            mediaPlayer.setSurface(this.surface);


            // The wrapper reads onPreparedListener when the callback fires, so a listener set
            // after openVideo still receives it.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    Logger.logVerbose(TAG, "onPrepared()");
                    prepared = true;

                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(player);
                    }
                }
            });

            // The completion listener is read now, so one set later through setOnCompetionListener
            // takes effect only on the next openVideo that configures a player; the buffering
            // listener below works the same way.
            mediaPlayer.setOnCompletionListener(onCompletionListener);

            // reset returns the player to the idle state that setDataSource requires, whatever
            // state the previous source left it in. A null source returns before reset, leaving
            // the player configured but without data.
            switch (sourceType) {
                case SOURCE_URL:
                    if (url == null) {
                        Logger.logVerbose(TAG, "openVideo(), url is null, return");
                        return;
                    }
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(url);
                    break;
                case SOURCE_PATH:
                    if (path == null) {
                        Logger.logVerbose(TAG, "openVideo(), path is null, return");
                        return;
                    }
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(path);
                    break;
                case SOURCE_URI:
                    if (uri == null) {
                        Logger.logVerbose(TAG, "openVideo(), uri is null, return");
                        return;
                    }
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(context, uri);
                    break;
                default:
                    mediaPlayer.release();
                    return;
            }

            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setLooping(looping);

            // Cleared before prepareAsync so isPrepared reports false until this source's
            // onPrepared runs.
            prepared = false;
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
            // Returning false means MediaPlayer also calls the completion listener after this
            // error handler.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    Logger.logVerbose(TAG, "onError(), media player error, what = " + what + ", extra = " + extra);
                    release();
                    return false;
                }
            });
        } catch (IOException e) {
            // Each failure releases player and surface, so nothing plays again until a new surface
            // texture becomes available and reopens the stored source.
            Logger.logVerbose(TAG, "IOException");
            release();
        } catch (IllegalArgumentException e) {
            Logger.logVerbose(TAG, "IllegalArgumentException");
            release();
        } catch (IllegalStateException e) {
            Logger.logVerbose(TAG, "IllegalStateException");
            release();
        } catch (Exception e) {
            Logger.logVerbose(TAG, "Exception");
            release();
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompetionListener(MediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        this.onBufferingUpdateListener = listener;
    }

    public boolean isPlaying() {
        if (mediaPlayer == null)
            return false;
        else
            return mediaPlayer.isPlaying();
    }

    /**
     * Volume is applied only to a player that exists now. openVideo does not reapply this flag.
     */
    public void setSound(boolean sound) {
        this.sound = sound;

        if (mediaPlayer != null) {
            if (this.sound)
                mediaPlayer.setVolume(1.0f, 1.0f);
            else
                mediaPlayer.setVolume(0.0f, 0.0f);
        }
    }

    /**
     * Stored for the next openVideo and also applied to a current player at once.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;

        if (mediaPlayer != null)
            mediaPlayer.setLooping(this.looping);
    }

    public void seekTo(int milisec) {
        if (mediaPlayer != null)
            mediaPlayer.seekTo(milisec);
    }

    public boolean isPrepared() {
        return prepared;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
