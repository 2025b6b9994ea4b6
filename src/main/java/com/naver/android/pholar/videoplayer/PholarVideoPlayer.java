/*
 * Wraps a PholarVideoView in a layout that adds a thumbnail, a loading spinner, an error panel,
 * play and sound buttons, and a bottom bar with a seek bar and time labels. loadVideo asks the
 * server for a play path through Volley and passes it to the video view. Error responses fill the
 * error panel from a code-to-message table. When the media player is prepared, onPrepared decides
 * whether to start, based on autoPlay, the playState flag recorded by play, and whether an
 * EndFragment host is visible. One Handler hides the controls after a timeout and refreshes the
 * seek bar and time labels about once a second while the controls count as shown and the video
 * plays; the seeking flag pauses those refreshes while the user drags.
 */
package com.naver.android.pholar.videoplayer;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.config.ServerHostRewriter;
import com.naver.android.pholar.custom.HeaderFooterSetter;
import com.naver.android.pholar.endpage.EndFragment;
import com.naver.android.pholar.scheme.SchemeRouter;
import com.naver.android.pholar.util.ImageLoader;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;

import java.util.Formatter;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom video player.
 */
public class PholarVideoPlayer extends RelativeLayout {

    /**
     * Called by showController and hideControllerNow with the bottom bar's visibility right after
     * they change it. It is registered through setBottomControllerEvent.
     */
    public interface ControllerVisibilityListener {

        /**
         * Bottom controller visibility status listener. Called whenever bottom controller is shown or hidden.
         *
         * @param visibility visibility of the bottom controls, one of (<code>View</code>){@link View#VISIBLE VISIBLE}, {@link View#INVISIBLE INVISIBLE}, or {@link View#GONE GONE}.
         */
        public void onVisibilityChanged(int visibility);
    }

    private final static String TAG = "PholarVideoPlayer";

    private final int errorCodeNone = -9999;
    /**
     * showError checks for this value before its switch and gives it its own generic string,
     * separate from the switch's default message.
     */
    private final int errorCodeDefault = -10000; // app's default error message. errorCode for server or network failure.

    private PholarVideoView videoView;
    private View rootView;
    private View loadingView;
    private View btnSound;
    private ImageView thumbnail;
    private View btnVideoController;
    private TextView upperTimeText;
    private SeekBar progressBar;
    private TextView totalTimeText;
    private TextView currentTimeText;
    /**
     * Read only in onPrepared: if it is an EndFragment that is not visible to the user, the
     * prepared video is paused instead of started.
     */
    private BaseFragment fragment; // associated fragment. set by caller
    /**
     * Built during field initialization, so it already exists when the constructor runs
     * setUpListeners. It carries the MSG_HIDE_CONTROLLER and MSG_UPDATE_PROGRESS messages.
     */
    private Handler handler = createHandler();
    private StringBuilder timeBuilder;
    /**
     * The Formatter writes into timeBuilder, so formatTime must empty the builder before each
     * format or the text would pile up.
     */
    private Formatter timeFormatter;
    private GestureDetector gestureDetector;
    /**
     * True from onStartTrackingTouch until onStopTrackingTouch. While it is set, updateProgress
     * returns 0 without touching any view and the handler does not schedule the next progress
     * tick.
     */
    private boolean seeking;
    /**
     * Guards the one-time setup in showController and the teardown in hideControllerNow.
     * showUpperTime also sets it, so the progress loop keeps rescheduling for the remaining-time
     * label.
     */
    private boolean controllerShown;
    /**
     * When set, play restarts the progress loop immediately so the remaining-time label starts
     * counting down.
     */
    private boolean upperTimeShown;
    private View errorLayout;
    /**
     * Latest buffering percentage, 0 to 100, from the media player. updateProgress multiplies it
     * by 10 to put it on the same 0 to 1000 scale as the playback progress.
     */
    private int bufferPercent;
    /**
     * When false, play hides the play button, and a tap pauses the video and shows the big buttons
     * instead of the timed bottom controller.
     */
    private boolean controllerEnabled;
    /**
     * Compared with fixed values: 2 turns on click statistics for the play and mute buttons, and
     * 12 or 35 keep the sound button hidden.
     */
    private int from; // from of calling view.
    /**
     * Gets single taps only while the video is not playing, and gets every double tap.
     */
    private HeaderFooterSetter tapListener;
    /**
     * Kept so that onPrepared can apply the mute state again to a newly prepared player.
     */
    private boolean sound;
    /**
     * Read by loadVideo to choose between the spinner and the play button, and by onPrepared to
     * start playback without an earlier play call.
     */
    private boolean autoPlay;
    private boolean looping;

    private View bottomControls;
    private ControllerVisibilityListener controllerListener;
    /**
     * Lets onPrepared start playback that was requested before the player was ready. It is set by
     * play and markPlayRequested, and reset by pause.
     */
    private int playState = 0; // 1 once play was requested, 0 otherwise
    /**
     * Holds the latest play-path request so that the next request can cancel it.
     */
    private AuthJsonRequest videoUrlRequest;

    public PholarVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the player layout on its own and then adds it as this layout's child, so every
     * subview is looked up on rootView.
     */
    public PholarVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // With a null root, the layout root's own layout_ attributes are not applied, and addView
        // gives it default layout params instead.
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pholar_video_player, null);
        videoView = (PholarVideoView) rootView.findViewById(R.id.videoView);
        btnSound = rootView.findViewById(R.id.btnSound);
        thumbnail = (ImageView) rootView.findViewById(R.id.thumbnail);
        btnVideoController = rootView.findViewById(R.id.btnVideoController);
        loadingView = rootView.findViewById(R.id.loadingVideo);
        progressBar = (SeekBar) rootView.findViewById(R.id.progress);
        totalTimeText = (TextView) rootView.findViewById(R.id.time);
        currentTimeText = (TextView) rootView.findViewById(R.id.time_current);
        errorLayout = rootView.findViewById(R.id.errLayout);
        bottomControls = rootView.findViewById(R.id.bottomControlls);
        upperTimeText = (TextView) rootView.findViewById(R.id.upper_time);

        // Must run after all the lookups above, because it attaches listeners to those views and
        // hides the buttons.
        setUpListeners();

        addView(rootView);
    }

    public void setBottomControllerEvent(ControllerVisibilityListener listener) {
        controllerListener = listener;
    }

    /**
     * Needs to be set before loadVideo for the spinner-or-button choice to follow it. onPrepared
     * reads it again later.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setThumbnailBackgroundColor(int color) {
        if (thumbnail != null)
            thumbnail.setBackgroundColor(color);
    }

    public void setBtnSoundAlpha(float alpha) {
        btnSound.setAlpha(alpha);
    }

    public void setControllerEnabled(boolean enabled) {
        controllerEnabled = enabled;
    }

    public void setFragment(BaseFragment f) {
        fragment = f;
    }

    public void loadThumbnail(final String url, final ImageLoader.Callback callback) {
        ImageLoader.loadWithCallback(thumbnail, url, callback);
    }

    /**
     * Clears the current image, then preloads the rewritten URL with Glide and sets the drawable
     * from the listener, because preload does not bind the result to the view. A null or
     * unsupported URL returns before the clear, so the old image stays.
     */
    public void setThumbnail(final String url) {
        if (url == null || !SchemeRouter.isSupportedUrl(url)) {
            return;
        }

        thumbnail.setImageBitmap(null);
        try {
            Glide.with(getContext())
                    .load(ServerHostRewriter.rewriteImageUrl(url))
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                   boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide; the thumbnail
                            // stays empty after the clear above.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                   Target<GlideDrawable> target, boolean isFromMemoryCache,
                                   boolean isFirstResource) {
                            if (resource != null) {
                                thumbnail.setImageDrawable(resource);
                            }

                            // Returning false lets Glide also deliver the resource to its preload
                            // target after it has been placed in the thumbnail.
                            return false;
                        }
                    })
                    .preload();
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Show loading screen.
     */
    public void showLoading() {
        btnVideoController.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }


    /**
     * Request the video url; shows loading when auto play is on, else the control button.
     *
     * @param channelNo channel no
     * @param postNo    post no
     * @param callback  Callback for when video url is loaded.
     */
    public void loadVideo(final long channelNo, final long postNo, final UrlCallback callback) {
        // With autoPlay, the spinner stays up until onPrepared starts the video. Otherwise the
        // play button appears at once, without animation.
        if (autoPlay) {
            showLoading();
        } else {
            showControlButton(false);
        }

        requestVideoUrl(channelNo, postNo, callback);
    }

    private void requestVideoUrl(long channelNo, long postNo, final UrlCallback callback) {
        // Calls cancel() on any earlier request before replacing it. The url is then cleared so the
        // previous video is not played while the new path is fetched.
        if (videoUrlRequest != null) {
            videoUrlRequest.cancel();
        }
        Logger.logVerbose(TAG, "requestVideoUrl(), clear url");
        videoView.setUrl(null);

        String url = PholarApiUrls.picVideoPlayPathUrl(channelNo, postNo);
        videoUrlRequest = new AuthJsonRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A resultStatus of "error", in any letter case, takes the error path. Any
                    // other value is treated as success and must carry result.playPath.
                    if ("error".equalsIgnoreCase(response.getString("resultStatus"))) {
                        JSONObject resultObject = response.getJSONObject("result");
                        int errorCode = resultObject.getInt("errorCode");
                        String errorMessage = resultObject.getString("errorMessage");
                        // Code 4004 shows the server's own errorMessage text. Every other code
                        // hides the video and uses the local table in showError, where unknown
                        // codes fall to its default message.
                        if (errorCode == 4004) {
                            showErrorMessage(errorCode, errorMessage);
                        } else {
                            videoView.setVisibility(GONE);
                            showError(errorCode);
                        }
                    } else {
                        JSONObject resultObject = response.getJSONObject("result");
                        // A missing playPath makes getString throw a JSONException, which lands in
                        // the catch below with the default error.
                        String url = resultObject.getString("playPath");
                        if (url == null) {
                            showError(errorCodeDefault);
                        } else {
                            Logger.logVerbose(TAG, "request complete, set url");
                            // The URL is set on the view before the callback runs, so the callback
                            // sees the view already holding it.
                            setVideoUrl(url);
                            if (callback != null) {
                                callback.onUrlReady(url);
                            }
                            videoView.setVisibility(VISIBLE);
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    // A malformed response of any kind shows the app's generic default message.
                    showError(errorCodeDefault);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                showError(errorCodeDefault);
            }
        });
        // The first timeout is 60 seconds with one retry. Volley grows the timeout by itself times
        // the multiplier, so the retry waits up to 120 seconds.
        videoUrlRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        VolleyManager.getRequestQueue().add(videoUrlRequest);
    }

    public boolean isBottomControlsVisible() {
        if (bottomControls == null) {
            return false;
        }

        return bottomControls.getVisibility() == VISIBLE;
    }

    /**
     * With a 2000 ms timeout, the bottom bar hides itself two seconds later unless something shows
     * it again.
     */
    public void showControllerBriefly() {
        showController(2000);
    }

    /**
     * The setup (progress refresh, play button, bottom bar, listener call) runs only when the
     * controller counts as hidden. Every call refreshes the play button, starts a progress tick
     * and, for a non-zero timeout, replaces any pending hide with one due timeout ms later. A
     * timeout of 0 leaves an earlier scheduled hide in place.
     */
    public void showController(int timeout) {
        if (!controllerShown) {
            updateProgress();
            if (btnVideoController != null) {
                btnVideoController.requestFocus();
            }

            showControlButton(false);
            showBottomControls();

            controllerShown = true;

            if (controllerListener != null) {
                controllerListener.onVisibilityChanged(bottomControls.getVisibility());
            }
        }

        updatePlayButton();
        // Posting this starts the handler's progress loop, which reschedules itself while the
        // video plays.
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);

        Message msg = handler.obtainMessage(MSG_HIDE_CONTROLLER);
        if (timeout != 0) {
            handler.removeMessages(MSG_HIDE_CONTROLLER);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * Sets controllerShown without showing the bottom bar, so the progress loop keeps updating the
     * remaining time. hideControllerNow clears the flag again.
     */
    public void showUpperTime() {
        upperTimeText.setVisibility(VISIBLE);
        upperTimeShown = true;
        controllerShown = true; // treated as if it was shown
    }

    /**
     * A selected play button stands for "playing". Callers run this after state changes so the
     * button matches the player.
     */
    private void updatePlayButton() {
        if (videoView != null && btnVideoController != null) {
            btnVideoController.setSelected(videoView.isPlaying());
        } else {
            btnVideoController.setSelected(false);
        }
    }

    public void setVideoUrl(String url) {
        videoView.setUrl(url);
    }

    public void setVideoPath(String videoPath) {
        videoView.setPath(videoPath);
    }

    /**
     * Builds the gesture detector and the time formatter, attaches the button, seek bar and media
     * callbacks, and then hides the buttons so none show before a video is loaded.
     */
    private void setUpListeners() {
        gestureDetector = new GestureDetector(getContext(), new TapGestureListener());
        progressBar.setOnSeekBarChangeListener(seekBarListener);

        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

        btnVideoController.setSelected(videoView.isPlaying());

        btnVideoController.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (from == 2) {
                    StatLogger.logClick(NClicks.MYFEED_PLAY);
                }

                // The toggle follows the player's actual state, not the button's selected state.
                if (videoView.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });

        // These three callbacks handle readiness, the end of playback, and buffer progress.
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompetionListener(completionListener);
        videoView.setOnBufferingUpdateListener(bufferingListener);

        // The button starts selected, which setSound uses to mean sound on.
        btnSound.setSelected(true);
        btnSound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current selection decides the toggle: selected (sound on) mutes, and
                // unselected turns sound on.
                boolean value = btnSound.isSelected();

                if (from == 2) {
                    StatLogger.logClick(NClicks.MYFEED_MUTE);
                }

                if (value) {
                    setSound(false);
                } else {
                    setSound(true);
                }
                btnSound.setSelected(!value);
            }
        });

        // Touches on the video go to the gesture detector. Its onDown returns true, so later tap
        // events are delivered.
        videoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        hideControls();

        // Brought to the front so the spinner draws above the video and the thumbnail.
        loadingView.bringToFront();
    }

    /**
     * Stores the flag for onPrepared, then updates the button and the current player.
     */
    public void setSound(boolean sound) {
        this.sound = sound;
        btnSound.setSelected(sound);
        videoView.setSound(sound);
    }

    private void setSoundButtonVisible(boolean visible) {
        // Even when asked to show, the button stays hidden when from is 12 or 35.
        if (visible && from != 12 && from != 35) {
            btnSound.setVisibility(VISIBLE);
        } else {
            btnSound.setVisibility(GONE);
        }
    }

    private void hideController() {
        btnVideoController.setVisibility(GONE);
    }

    private void showBottomControls() {
        bottomControls.setVisibility(VISIBLE);
    }

    private void hideBottomControls() {
        bottomControls.setVisibility(GONE);
    }

    private void showControlButton(boolean shouldAnimate) {
        // Returns at once if the button is already visible, so its selected state is only
        // refreshed when it becomes visible.
        if (btnVideoController.getVisibility() == VISIBLE) return;
        if (videoView != null) {
            btnVideoController.setSelected(videoView.isPlaying());
        } else {
            btnVideoController.setSelected(false);
        }

        if (shouldAnimate) {
            ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 0.0f, btnVideoController.getWidth() / 2, btnVideoController.getHeight() / 2);
            animation.setInterpolator(new OvershootInterpolator());
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    btnVideoController.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            btnVideoController.startAnimation(animation);

        } else {
            btnVideoController.setVisibility(VISIBLE);
        }
    }

    /**
     * If the play button is already visible, only the sound button is reset to full scale and
     * shown. Otherwise both buttons appear, and the play button scales from 0 to 1 with overshoot
     * over 300 ms. The sound button stays hidden when from is 12.
     */
    public void animateControllerShow() {
        if (btnVideoController.getVisibility() == VISIBLE) {
            btnSound.setScaleX(1.0f);
            btnSound.setScaleY(1.0f);
            btnSound.setVisibility(VISIBLE);
            return;
        }

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(btnVideoController, "scaleX", new float[]{0f, 1f});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(btnVideoController, "scaleY", new float[]{0, 1f});
        scaleX.setInterpolator(new OvershootInterpolator());
        scaleY.setInterpolator(new OvershootInterpolator());
        AnimatorSet scaleUpAnimatorSet = new AnimatorSet();
        scaleUpAnimatorSet.setDuration(300);
        scaleUpAnimatorSet.setInterpolator(new OvershootInterpolator());
        scaleUpAnimatorSet.play(scaleX).with(scaleY);

        // Visibility is set before the animator starts, so the button is drawn from scale 0
        // upward.
        btnVideoController.setVisibility(VISIBLE);
        if (from == 12) {
            btnSound.setVisibility(GONE);
        } else {
            btnSound.setVisibility(VISIBLE);
        }
        scaleUpAnimatorSet.start();
    }

    /**
     * Hides only the play and sound buttons; the bottom bar keeps its visibility.
     */
    private void hideControls() {
        btnVideoController.setVisibility(GONE);
        btnSound.setVisibility(GONE);
    }

    /**
     * Records the request first, so onPrepared can start playback if the player is not ready yet.
     * When the player is prepared and not playing, this fades out the thumbnail, shows the sound
     * button, clears the error panel, starts the video and hides the spinner. When it is already
     * playing, only the spinner is hidden.
     */
    public void play() {
        markPlayRequested();

        if (videoView != null && videoView.isPrepared() && !videoView.isPlaying()) {
            Logger.logVerbose(TAG, "play()");

            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.video_thumb_fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    thumbnail.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            thumbnail.startAnimation(animation);

            setSoundButtonVisible(true);
            errorLayout.setVisibility(GONE);

            videoView.start();
            hideLoading();

            // With the controller on, the bottom bar shows for two seconds on each start.
            if (controllerEnabled) {
                showControllerBriefly();
            }

            if (upperTimeShown) {
                // Removing first keeps a single progress loop running instead of stacking a second
                // one.
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }

        } else if (videoView.isPlaying()) {
            hideLoading();
        } else {
            // The player is not prepared yet, so show the spinner. onPrepared will call play
            // again because playState is now 1.
            showLoading();
        }

        // Runs on every branch, so with the controller disabled the play button is hidden when
        // play returns.
        if (!controllerEnabled) {
            hideController();
        }
    }

    /**
     * Lets a caller request playback before the player is prepared without calling play, which
     * would also show the spinner.
     */
    public void markPlayRequested() {
        playState = 1;
    }

    public void stopPlayback() {
        if (videoView != null) {
            videoView.release();
        }
    }

    /**
     * The thumbnail and the video get the same fixed size, so the thumbnail covers the video area.
     */
    public void setLayoutSize(int width, int height) {
        thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    }

    /**
     * Builds a scale matrix for the video view's transform. Only one axis is scaled, pivoting on
     * the video's centre, and then both the video and the thumbnail are laid out at the video's
     * own pixel size. A square video keeps a scale of 1 on both axes.
     */
    public void scaleVideoToFit(int containeWidth, int containerHeight, int videoWidth, int videoHeight) {

        float sx = 1, sy = 1;
        float vidRatio = (float)videoWidth/videoHeight;

        if(videoWidth > videoHeight) { //stretch horizontally
            // Example: a 1920x1080 video in a 1080x1080 container gives vidRatio about 1.778,
            // scaledHeight about 1920, and sx about 1080/1920 = 0.5625, while sy stays 1.
            int scaledHeight = (int)(containerHeight * vidRatio);
            sx = (float)containeWidth / scaledHeight;
        } else if(videoWidth < videoHeight) { // stretch vertically
            // Example: a 1080x1920 video in a 1080x1080 container gives 1/vidRatio about 1.778,
            // scaledWidth about 1920, and sy about 0.5625, while sx stays 1.
            int scaledWidth = (int)(containeWidth * (1/vidRatio));
            sy = (float)containerHeight / scaledWidth;
        }

        int pivotX = videoWidth/2;
        int pivotY = videoHeight/2;

        Matrix mat = new Matrix();
        mat.setScale(sx, sy, pivotX, pivotY);
        videoView.setTransform(mat);
        // Both views are laid out at the video's pixel size, and the transform above applies on
        // top of that box.
        videoView.setLayoutParams(new LayoutParams(videoWidth, videoHeight));
        thumbnail.setLayoutParams(new LayoutParams(videoWidth, videoHeight));
    }

    /**
     * Called from the success path of requestVideoUrl, after the URL has been set on the video
     * view.
     */
    public interface UrlCallback {
        void onUrlReady(String playPath);
    }

    /**
     * Hides the buttons and the spinner, picks a message and sometimes a title for the code, and
     * shows the error panel. errorCodeDefault and codes not listed use two different generic
     * strings.
     */
    private void showError(int errorCode) {
        hideControls();
        loadingView.setVisibility(GONE);
        String errTitle = null;
        String message = null;

        if (errorCode == errorCodeDefault) {
            message = getContext().getString(R.string.video_player_err_default);
        } else {
            switch (errorCode) {
                // Codes are matched exactly, and each group of cases below shares one string.
                case -700:
                    message = getContext().getString(R.string.video_play_err_700);
                    break;
                case -600:
                    message = getContext().getString(R.string.video_play_err_600);
                    break;
                case -1005:
                case -1004:
                    // These cases also set a title; the other cases leave the title view as it
                    // was.
                    errTitle = getContext().getString(R.string.video_player_preparing);
                    message = getContext().getString(R.string.video_play_err_1004_1005);
                    break;
                case 6010:
                    errTitle = getContext().getString(R.string.video_player_preparing);
                    message = getContext().getString(R.string.video_play_err_1004_1005);
                    break;
                case -9:
                    message = getContext().getString(R.string.video_play_err_9);
                    break;
                case -10:
                case -11:
                case -12:
                case -13:
                case -14:
                case -15:
                case -16:
                case -17:
                case -18:
                case -19:
                case -20:
                case -21:
                case -22:
                case -23:
                case -24:
                case -25:
                case -26:
                    message = getContext().getString(R.string.video_play_err_10_26);
                    break;
                case -1:
                    message = getContext().getString(R.string.video_play_err_1);
                    break;
                case -2:
                    message = getContext().getString(R.string.video_play_err_2);
                    break;
                case -3:
                    message = getContext().getString(R.string.video_play_err_3);
                    break;
                case -4:
                    message = getContext().getString(R.string.video_play_err_4);
                    break;
                default:
                    message = getContext().getString(R.string.video_play_err_default);
                    break;
            }
        }

        // Only a code that chose a title writes to the title view.
        if (!PostTextUtils.isEmptyString(errTitle)) {
            TextView title = (TextView) errorLayout.findViewById(R.id.errTitle);
            title.setText(errTitle);
        }
        TextView messageView = (TextView) errorLayout.findViewById(R.id.errMessage);
        messageView.setText(message);
        errorLayout.setVisibility(VISIBLE);
    }

    /**
     * Shows the server's message text as it is; the title view and the errorCode argument are not
     * used.
     */
    private void showErrorMessage(int errorCode, String errorMessage) {
        hideControls();
        loadingView.setVisibility(GONE);

        TextView messageView = (TextView) errorLayout.findViewById(R.id.errMessage);
        messageView.setText(errorMessage);
        errorLayout.setVisibility(VISIBLE);
    }

    /**
     * Runs when the media player is ready. It clears the spinner and the error panel and applies
     * the sound flag again. Then it pauses if an EndFragment host is hidden, plays if autoPlay is
     * set or play was requested, or else shows the play button for a manual start.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            Logger.logVerbose(TAG, "onPrepared() is called");

            loadingView.setVisibility(GONE);
            errorLayout.setVisibility(GONE);

            videoView.setSound(sound);

            // This check comes first, so even with autoPlay a hidden EndFragment host keeps the
            // video paused.
            if (fragment instanceof EndFragment && !((EndFragment) fragment).isVisibleToUser()) {
                pause();
                animateControllerShow();
            } else if (autoPlay || playState == 1) {
                play();
            } else {
                animateControllerShow();
            }
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // When the player loops, play runs again, so the thumbnail fade and the controller
            // logic repeat. Otherwise the play button is shown for a replay.
            if (mp.isLooping()) {
                hideController();
                play();
            } else {
                animateControllerShow();
            }
            hideLoading();
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
            bufferPercent = percent;
        }
    };

    /**
     * Pushes position and duration to the seek bar (per mille), the buffer bar and the three time
     * labels, and returns the position in ms. It returns 0 with no changes when there is no player
     * or the user is dragging the seek bar.
     */
    private int updateProgress() {
        MediaPlayer mediaPlayer = videoView.getMediaPlayer();
        if (mediaPlayer == null || seeking) {
            return 0;
        }

        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (progressBar != null) {
            if (duration > 0) {
                    // use long to avoid overflow
                    long pos = 1000L * position / duration;
                    // Example: 45000 ms into a 180000 ms video gives 1000*45000/180000 = 250.
                    progressBar.setProgress((int) pos);
            }
            // Example: 40 percent buffered becomes 400 on the 0 to 1000 scale.
            progressBar.setSecondaryProgress(bufferPercent * 10);
        }

        if (this.totalTimeText != null) {
            this.totalTimeText.setText(formatTime(duration));
        }

        if (this.currentTimeText != null) {
            this.currentTimeText.setText(formatTime(position));
        }

        // time left
        if (this.upperTimeText != null) {
            // Example: a duration of 180000 and a position of 45000 leave 135000 ms, shown as
            // 02:15.
            int timeLeft = duration - position;
            this.upperTimeText.setText(formatTime(timeLeft));
        }

        return position;
    }

    /**
     * Only acts while controllerShown is set. It stops the progress loop, hides the spinner, play
     * button and bottom bar, notifies the listener, and then clears the flag.
     */
    public void hideControllerNow() {
        if (controllerShown) {
            try {
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                hideLoading();
                hideController();
                hideBottomControls();

                if (controllerListener != null) {
                    controllerListener.onVisibilityChanged(bottomControls.getVisibility());
                }
            } catch (IllegalArgumentException ex) {
                Logger.logWarning("MediaController", "already removed");
            }

            this.controllerShown = false;
        }
    }

    /**
     * Example: 3725000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds and prints as
     * 1:02:05. 65000 ms has no hours and prints as 01:05. Digits follow the default locale.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        timeBuilder.setLength(0);

        if (hours > 0) {
            return timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return timeFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    public void setThumbnail(Bitmap bm) {
        thumbnail.setImageBitmap(bm);
    }

    /**
     * Unlike the Bitmap overload, this also makes the thumbnail visible again after play has
     * hidden it.
     */
    public void setThumbnail(Drawable drawable) {
        thumbnail.setImageDrawable(drawable);
        thumbnail.setVisibility(VISIBLE);
    }

    public void clearThumbnail() {
        Glide.clear(thumbnail);
    }

    public boolean isVideoPlaying() {
        if (videoView != null) {
            return videoView.isPlaying();
        }

        return false;
    }

    /**
     * Clears the play request first, so a later onPrepared does not start playback unless autoPlay
     * is set. Only a playing video is paused, and the play button is refreshed in every case.
     */
    public void pause() {
        playState = 0;

        if (videoView != null && isVideoPlaying()) {
            videoView.pause();
            if (controllerEnabled) {
                // A paused video keeps its play button (and the controls a tap on it opens the
                // viewer by): the hide that an earlier show queued is dropped.
                handler.removeMessages(MSG_HIDE_CONTROLLER);
                showControlButton(false);
            }
        }
        updatePlayButton();
    }

    /**
     * Stops only a playing video and ends the progress loop; playState and the controls keep their
     * state.
     */
    public void stop() {
        if (videoView != null && isVideoPlaying()) {
            videoView.stop();

            handler.removeMessages(MSG_UPDATE_PROGRESS);
        }
    }

    public void setFrom(final int value) {
        this.from = value;
    }

    public int getFrom() {
        return from;
    }

    public void setLooping(boolean loop) {
        this.looping = loop;
        if (videoView != null) {
            videoView.setLooping(loop);
        }
    }

    public View getProgressBar() {
        return progressBar;
    }

    public View getVideoView() {
        return videoView;
    }

    public Bitmap getBitmap() {
        if(videoView != null) {
            return videoView.getBitmap();
        }
        return null;
    }

    public void setTapListener(HeaderFooterSetter setter) {
        tapListener = setter;
    }

    public boolean isVideoReady() {
        if (videoView == null) {
            return false;
        }

        return videoView.isPrepared();
    }

    public View getBtnSound() {
        return btnSound;
    }

    /**
     * Message codes for the shared handler. removeMessages uses them to cancel a pending hide or
     * progress tick.
     */
    private static final int MSG_HIDE_CONTROLLER = 1;
    private static final int MSG_UPDATE_PROGRESS = 2;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this view, so every
     * message runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_HIDE_CONTROLLER:
                        hideControllerNow();

                        break;
                    case MSG_UPDATE_PROGRESS:
                        long pos = updateProgress();
                        // Reschedules only while the user is not seeking, the controller counts as
                        // shown and the video plays, so pausing or hiding ends the loop.
                        if (!seeking && controllerShown && videoView.isPlaying()) {
                            msg = obtainMessage(MSG_UPDATE_PROGRESS);
                            // The delay aims at the next whole second of playback. At position
                            // 12340 ms, the next tick comes 660 ms later.
                            sendMessageDelayed(msg, 1000 - (pos % 1000));
                        }

                        break;
                }
            }
        };
    }

    /**
     * Starting a drag shows the controller with a long timeout and stops the loop. Ending a drag
     * clears seeking, refreshes the views, and restores the 2-second hide and the loop.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            // 3600000 ms is one hour, so the bar stays up for the whole drag.
            showController(3600000);
            PholarVideoPlayer.this.seeking = true;
            PholarVideoPlayer.this.handler.removeMessages(MSG_UPDATE_PROGRESS);
        }

        // Only user drags cause a seek. setProgress calls from updateProgress arrive with fromuser
        // false and are ignored here.
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (fromuser && videoView != null) {
                if(videoView != null && !videoView.isPrepared()) {
                    return;
                }

                if(videoView.getMediaPlayer() == null) {
                    return;
                }

                // use long to avoid overflow
                long newposition = (long)videoView.getMediaPlayer().getDuration() * progress / 1000;
                // Example: progress 250 on a 180000 ms video seeks to 180000*250/1000 = 45000 ms.
                PholarVideoPlayer.this.videoView.seekTo((int) newposition);

                if (PholarVideoPlayer.this.currentTimeText != null) {
                    PholarVideoPlayer.this.currentTimeText.setText(formatTime((int) newposition));
                }
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            PholarVideoPlayer.this.seeking = false;
            PholarVideoPlayer.this.updateProgress();
            PholarVideoPlayer.this.updatePlayButton();
            // controllerShown is normally still true from the drag start, so this mainly schedules
            // a new 2-second hide.
            showController(2000);
            PholarVideoPlayer.this.handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        }
    };

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * The detector reports this only after the double-tap window has passed, so a double tap
         * does not also count as a single tap.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // tapListener gets single taps only while the video is not playing.
            if(tapListener != null && isVideoPlaying() == false) {
                tapListener.onSingleTap(PholarVideoPlayer.this);
            }

            // Once the video is prepared, a tap either shows the controller for two seconds or,
            // with the controller disabled, pauses and shows the play button.
            if(videoView != null && videoView.isPrepared() == true) {
                if (controllerEnabled) {
                    showController(2000);
                } else {
                    videoView.pause();
                    animateControllerShow();
                }
            }

            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps are forwarded whatever the playback state.
            if(tapListener != null) {
                tapListener.onDoubleTap(PholarVideoPlayer.this);
            }
            return false;
        }
    }
}
