/*
 * Lets the user tune a looping animation from captured frames before saving it as a GIF, and
 * optionally also as an MP4. onCreate takes the frame lists handed over through MainApplication
 * and builds the ping-pong preview. The speed buttons, filter thumbnails and stabilizer toggle
 * each rebuild that preview from one of three lists: original, stabilized or filtered. The
 * filterSwitching flag blocks further filter, stabilizer and export actions until an asynchronous
 * filter pass finishes. Export runs GifExportTask with the same frame choice and delay as the
 * preview, then media-scans the file and returns its path as the activity result.
 */
package com.naver.android.pholar.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.camera.Storage;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.custom.LoadingDialog;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.AspectRatioCalculator;
import com.naver.android.pholar.util.FileTypeUtils;
import com.naver.android.pholar.util.AttachmentUtils;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.MediaFileUtils;
import com.naver.android.pholar.util.PholarStorage;
import com.naver.android.pholar.util.GifUtils;
import com.nhn.android.videosdklib.VideoSDK;

import io.renravik.lib.unified.filter.UnifiedFilter;

import java.io.File;
import java.util.ArrayList;

public class LoopicEditActivity extends BaseFilterActivity {

    /**
     * Its background is the preview AnimationDrawable; it is cleared before the activity closes.
     */
    private View previewView;
    private AnimationDrawable previewAnimation;

    /**
     * Unfiltered frames taken from MainApplication; frames.get(0) also sets the preview aspect
     * ratio and is the source for every filter thumbnail.
     */
    private ArrayList<Bitmap> frames;
    /**
     * Deep copies of the source frames that the filter engine draws into; used whenever
     * selectedFilterIndex is not 0.
     */
    private ArrayList<Bitmap> filteredFrames;
    /**
     * Duration of each frame in milliseconds, shared by the preview and the GIF encoder; 70
     * matches the loopic_07_s button selected at start.
     */
    private int frameDelay;

    private LoadingDialog progressDialog;
    private String outputPath;

    private View selectedSpeedButton;
    private View gifToVideoButton;
    private View stabilizerButton;
    private View stabilizerTitle;
    /**
     * When true and the stabilized list exists, stabilizedFrames replaces frames as the source for
     * preview, filtering and export.
     */
    private boolean stabilized;
    private ArrayList<Bitmap> stabilizedFrames;

    private FrameLayout speedTab;
    private FrameLayout filterTab;
    private View speedTabLabel;
    private View filterTabLabel;
    private ImageView speedTabIcon;
    private ImageView filterTabIcon;


    /**
     * The bottom tab whose control layout is shown; starts as the filter tab.
     */
    private View currentTab;

    private LinearLayout filterThumbnailLayout;
    private View selectedThumbnail;
    /**
     * Index into ThumbnailFilterPresets.presets and into the children of filterThumbnailLayout; 0
     * means the unfiltered frames are shown.
     */
    private int selectedFilterIndex;
    private View controlLayout;
    /**
     * Counts finished per-frame filter renders; the filtered preview is swapped in only when it
     * equals the number of filtered frames.
     */
    private int capturedCount;
    /**
     * Set while a filter pass is running; the next button, the stabilizer toggle and the
     * thumbnails ignore clicks until it clears.
     */
    private boolean filterSwitching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is copied before the shared holder is cleared and nulled, so this activity
        // keeps the only list of these bitmaps.
        if (MainApplication.getInstance().getPreviewBitmaps() != null) {
            frames = new ArrayList<>(MainApplication.getInstance().getPreviewBitmaps());
            MainApplication.getInstance().getPreviewBitmaps().clear();
            MainApplication.getInstance().setPreviewBitmaps(null);
        }

        if(MainApplication.getInstance().getSavedBitmaps() != null) {
            stabilizedFrames = new ArrayList<>(MainApplication.getInstance().getSavedBitmaps());
            MainApplication.getInstance().getSavedBitmaps().clear();
            MainApplication.getInstance().setSavedBitmaps(null);
        }

        // With no frames there is nothing to edit, so the activity finishes at once without
        // setting a layout.
        if (AttachmentUtils.isNotEmpty(frames)) {
            setContentView(R.layout.activity_loopic_edit);

            // Each frame is deep-copied, mutable, so the filter engine can draw into
            // filteredFrames without changing the originals.
            filteredFrames = new ArrayList<Bitmap>();
            for (Bitmap frame : frames) {
                filteredFrames.add(frame.copy(frame.getConfig(), true));
            }

            frameDelay = 70;
            setupPreview(frames);

            findViewById(R.id.edit_top_common_arrow_next_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Export is refused mid filter pass, since filteredFrames may still be only
                    // partly rendered.
                    if (filterSwitching) {
                        return;
                    }

                    StatLogger.logClick(NClicks.CAMERA_LOOPIC_SPEED_NEXT);
                    new GifExportTask().execute();
                }
            });

            findViewById(R.id.edit_top_common_arrow_prev_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatLogger.logClick(NClicks.CAMERA_LOOPIC_SPEED_PRE);
                    // Detaching the animation before releaseFilterEngine and finish stops the
                    // preview from drawing these frames any further.
                    previewView.setBackgroundDrawable(null);
                    releaseFilterEngine();
                    finish();
                }
            });

            gifToVideoButton = findViewById(R.id.loopic_edit_gif_to_video_button);

            gifToVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle state is persisted as "Y" or "N" and read back below, so the
                    // choice carries over to the next session.
                    gifToVideoButton.setSelected(!gifToVideoButton.isSelected());
                    if (gifToVideoButton.isSelected()) {
                        FileTypeUtils.setGifToVideoSetting("Y");
                        Toast.makeText(LoopicEditActivity.this, getString(R.string.loopic_convert_video_toast_message), Toast.LENGTH_SHORT).show();
                        StatLogger.logClick(NClicks.CAMERA_LOOPIC_CONVERT_ON);
                    } else {
                        FileTypeUtils.setGifToVideoSetting("N");
                        StatLogger.logClick(NClicks.CAMERA_LOOPIC_CONVERT_OFF);
                    }
                }
            });

            stabilizerButton = findViewById(R.id.loopic_edit_stabilizer_button);
            stabilizerTitle = findViewById(R.id.loopic_edit_stabilizer_title);
            stabilized = false;
            // The stabilizer is usable only when stabilized frames were handed over; otherwise the
            // button is disabled and dimmed to half opacity.
            if(stabilizedFrames != null && stabilizedFrames.size() > 0) {
                stabilizerButton.setEnabled(true);
                stabilizerButton.setAlpha(1.0f);
                stabilizerTitle.setAlpha(1.0f);

                stabilizerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (filterSwitching) {
                            return;
                        }
                        // Setting the lock here covers both branches: selectFilter clears it at
                        // once for index 0, or after the last frame renders otherwise.
                        filterSwitching = true;
                        stabilizerButton.setSelected(!stabilizerButton.isSelected());
                        if (stabilizerButton.isSelected()) {
                            stabilized = true;
                            // Re-running selectFilter on the current index rebuilds the preview,
                            // and any filtering, from the newly chosen source list.
                            selectFilter(selectedFilterIndex);
                            Toast.makeText(LoopicEditActivity.this, getString(R.string.loopic_stabilize_on), Toast.LENGTH_SHORT).show();
                        } else {
                            stabilized = false;
                            selectFilter(selectedFilterIndex);
                            Toast.makeText(LoopicEditActivity.this, getString(R.string.loopic_stabilize_off), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                stabilizerButton.setEnabled(false);
                stabilizerButton.setAlpha(0.5f);
                stabilizerTitle.setAlpha(0.5f);
            }

            // The comparison ignores case, so "y" also restores the button as selected; any other
            // value, including null, leaves it off.
            if ("Y".equalsIgnoreCase(FileTypeUtils.getGifToVideoSetting())) {
                gifToVideoButton.setSelected(true);
            } else {
                gifToVideoButton.setSelected(false);
            }

            speedTab = (FrameLayout)findViewById(R.id.loopic_speed_tab);
            filterTab = (FrameLayout)findViewById(R.id.loopic_filter_tab);
            // The filter tab starts current, matching controlLayout being the filter layout below.
            currentTab = filterTab;
            // The layout must give each tab an ImageView as child 0 and its label as child 1; the
            // casts fail otherwise.
            speedTabIcon = (ImageView)speedTab.getChildAt(0);
            filterTabIcon = (ImageView)filterTab.getChildAt(0);
            speedTabLabel = speedTab.getChildAt(1);
            filterTabLabel = filterTab.getChildAt(1);

            filterThumbnailLayout = (LinearLayout) findViewById(R.id.filter_thumbnail_linear_layout);
            controlLayout = findViewById(R.id.loopic_filter_layout);
            setupFilterThumbnails();
            filterSwitching = false;

        } else {
            finish();
        }
    }

    /**
     * Frames are added to the animation at once, but sizing and starting wait for post because the
     * container has no size before layout.
     */
    private void setupPreview(final ArrayList<Bitmap> frames) {
        previewAnimation = new AnimationDrawable();
        addAnimationFrames(frames);

        final int imageWidth = frames.get(0).getWidth();
        final int imageHeight = frames.get(0).getHeight();

        selectedSpeedButton = findViewById(R.id.loopic_07_s);
        previewView = findViewById(R.id.preview_view);

        //set preview view size
        final View previewTopLayout = findViewById(R.id.preview_top_layout);
        previewTopLayout.post(new Runnable() {
            @Override
            public void run() {
                int previewTopLayoutW = previewTopLayout.getWidth();
                int previewTopLayoutH = previewTopLayout.getHeight();
                int resultW;
                int resultH;

                int[] aspectRatio = AspectRatioCalculator.getClosestAspectRatio(imageWidth, imageHeight);
                if (aspectRatio[0] == 3 && aspectRatio[1] == 4) {
                    // A 3:4 image fits a box whose width/height ratio is 0.75. For a 1080x1600
                    // layout, 1080/1600 = 0.675 < 0.75, so the size is 1080 x (int)(4*1080/3+0.5)
                    // = 1080 x 1440.
                    if (0.75f > (float)previewTopLayoutW / (float)previewTopLayoutH) {
                        resultW = previewTopLayoutW;
                        resultH = (int) (4.0f * previewTopLayoutW / 3.0f + 0.5f);
                    } else if (0.75f < (float)previewTopLayoutW / (float)previewTopLayoutH) {
                        resultW = (int) (3.0f * previewTopLayoutH / 4.0f + 0.5f);
                        resultH = previewTopLayoutH;
                    } else {
                        resultW = previewTopLayoutW;
                        resultH = previewTopLayoutH;
                    }
                } else {
                    // For ratios other than 3:4, the width fills the container and the height
                    // follows by integer division; a 1:1 ratio in a 1080 wide container gives 1080
                    // x 1080, whatever the container height.
                    resultW = previewTopLayoutW;
                    resultH = (previewTopLayoutW * aspectRatio[1]) / aspectRatio[0];
                }

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(resultW, resultH);
                previewView.setLayoutParams(layoutParams);
                previewView.setBackgroundDrawable(previewAnimation);
                previewAnimation.setOneShot(false);
                previewAnimation.start();
            }
        });
    }

    /**
     * Builds a ping-pong loop: every frame in order, then back from the second-to-last down to
     * index 2. For 6 frames that is 0,1,2,3,4,5,4,3,2, which is 9 entries; then the loop restarts
     * at 0. Lists of 3 or fewer frames get no reverse part.
     */
    private void addAnimationFrames(ArrayList<Bitmap> frames) {
        for (Bitmap frame : frames) {
            BitmapDrawable animationFrame = new BitmapDrawable(getResources(), frame);
            previewAnimation.addFrame(animationFrame, frameDelay);
        }

        for (int i = frames.size()-2; i > 1; i--) {
            Bitmap frame = frames.get(i);
            BitmapDrawable animationFrame = new BitmapDrawable(getResources(), frame);
            previewAnimation.addFrame(animationFrame, frameDelay);
        }
    }

    /**
     * Handles the speed buttons: the old animation is stopped, the previous button loses its
     * highlight and large text, and the tapped one gains them.
     */
    public void onClickSpeedButton(View v) {
        previewAnimation.stop();
        previewAnimation = new AnimationDrawable();

        selectedSpeedButton.setBackgroundResource(0);
        ((TextView) ((FrameLayout)selectedSpeedButton).getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimension(R.dimen.loopic_speed_text_size_small));
        selectedSpeedButton = v;
        selectedSpeedButton.setBackgroundResource(R.drawable.loopic_speed_button);
        ((TextView) ((FrameLayout)selectedSpeedButton).getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.loopic_speed_text_size_large));

        // A tap from a view with any other id keeps the current delay. At 50 ms, a 6 frame
        // ping-pong of 9 entries plays one cycle in 450 ms.
        switch (v.getId()) {
            case R.id.loopic_05_s:
                frameDelay = 50;
                StatLogger.logClick(NClicks.CAMERA_LOOPIC_SPEED_1);
                break;
            case R.id.loopic_06_s:
                StatLogger.logClick(NClicks.CAMERA_LOOPIC_SPEED_2);
                frameDelay = 60;
                break;
            case R.id.loopic_07_s:
                StatLogger.logClick(NClicks.CAMERA_LOOPIC_SPEED_3);
                frameDelay = 70;
                break;
            case R.id.loopic_08_s:
                StatLogger.logClick(NClicks.CAMERA_LOOPIC_SPEED_4);
                frameDelay = 80;
                break;
            case R.id.loopic_1_s:
                StatLogger.logClick(NClicks.CAMERA_LOOPIC_SPEED_5);
                frameDelay = 100;
                break;
        }

        // The source choice matches GifExportTask, so the preview shows the frames that will be
        // encoded.
        if (selectedFilterIndex == 0) {
            if(stabilized) {
                addAnimationFrames(stabilizedFrames);
            } else {
                addAnimationFrames(frames);
            }
        } else {
            addAnimationFrames(filteredFrames);
        }
        previewView.setBackgroundDrawable(previewAnimation);
        previewAnimation.setOneShot(false);
        previewAnimation.start();
    }



    /**
     * Runs once the GIF is written to outputPath. The MP4 is made first when the toggle is on. The
     * activity finishes only from the GIF scan callback, and the result extra always holds the GIF
     * path, never the video path.
     */
    public void exportResult() {
        if (gifToVideoButton.isSelected()) {
            String videoFileName = MediaFileUtils.formatVideoFileName(this, System.currentTimeMillis()) + ".mp4";
            // The video file name is built from the current time and placed in
            // Storage.PHOLAR_DIRECTORY, not next to the GIF.
            String videoFilePath = Storage.PHOLAR_DIRECTORY + "/" + videoFileName;

            VideoSDK.convertGif2Mp4(outputPath, videoFilePath, 3);

            MediaScannerConnection.scanFile(this, new String[]{videoFilePath}, null, null);
        }

        MediaScannerConnection.scanFile(this, new String[]{outputPath}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                Intent data = new Intent();
                data.putExtra("LOOPIC_RESULT_KEY", outputPath);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Only one dialog is tracked; cancelling it, by back press, calls the listener, while outside
     * touches are ignored.
     */
    public void showProgressDialog(DialogInterface.OnCancelListener cancelListener) {
        progressDialog = new LoadingDialog(LoopicEditActivity.this);
        progressDialog.setShowProgress(true);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    /**
     * Nulling the field makes repeat calls harmless.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Encodes the chosen frames into a looping GIF off the UI thread, showing percentage progress.
     * A successful file path goes on to export; a cancelled run's file is deleted.
     */
    private class GifExportTask extends AsyncTask<Void, Void, String> {
        private boolean cancelled;
        private int totalFrames;

        @Override
        protected void onPreExecute() {
            // A placeholder so progress math has a non-zero divisor; doInBackground replaces it
            // once the frame count is known.
            totalFrames = 10;
            cancelled = false;
            showProgressDialog(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Only sets the flag; the encoding loops check it before each frame and stop
                    // early.
                    cancelled = true;
                }
            });
        }

        @Override
        protected String doInBackground(Void... params) {
            AnimatedGifEncoder encoder = new AnimatedGifEncoder();

            // Ensures Storage.PHOLAR_DIRECTORY exists, though the GIF goes to the cache file from
            // GifUtils.
            File file = new File(Storage.PHOLAR_DIRECTORY, "");
            if (!file.exists()) {
                file.mkdir();
            }

            File outputFileName = GifUtils.getGifCacheFile();

            // If the encoder cannot open its output, the empty file is removed and null makes
            // onGifEncoded log the error and finish.
            if (!encoder.start(outputFileName.getAbsolutePath())) {
                Logger.logError("LoopicEditActivity", "encoder start fail");
                MediaFileUtils.deleteFile(outputFileName);
                return null;
            }

            int progress = 0;
            // In AnimatedGifEncoder a repeat count of 0 means the GIF loops forever.
            encoder.setRepeat(0);
            encoder.setDelay(frameDelay);

            ArrayList<Bitmap> framesToDraw;
            if (selectedFilterIndex == 0) {
                if(stabilized) {
                    framesToDraw = stabilizedFrames;
                } else {
                    framesToDraw = frames;
                }
            } else {
                framesToDraw = filteredFrames;
            }
            // One entry per forward frame, one per reverse frame (n-3 of them, as in
            // addAnimationFrames), plus one for the final update. For 6 frames: 6 + 3 + 1 = 10.
            totalFrames = framesToDraw.size() + Math.max(framesToDraw.size() - 3, 0) + 1;

            for (Bitmap bitmap : framesToDraw) {
                if (cancelled) {
                    // A cancelled run still returns the path so onGifEncoded can delete the
                    // partial file.
                    return outputFileName.getAbsolutePath();
                }

                encoder.addFrame(bitmap);

                encoder.setDelay(frameDelay);

                // The counter is copied into a final local because the Runnable runs later on the
                // UI thread, after progress has moved on.
                final int frameNumber = progress;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int progress = (int) ((float) (frameNumber + 1) / totalFrames * 100);
                        progressDialog.updateProgress(progress);
                    }
                });
                progress++;
            }

            // Same reverse order as the preview, so the GIF loops like the preview.
            for (int i = framesToDraw.size() - 2; i > 1; i--) {
                if (cancelled) {
                    return outputFileName.getAbsolutePath();
                }

                encoder.addFrame(framesToDraw.get(i));
                encoder.setDelay(frameDelay);

                final int frameNumber = progress;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int progress = (int) ((float) (frameNumber + 1) / totalFrames * 100);
                        progressDialog.updateProgress(progress);
                    }
                });
                progress++;
            }

            // The final update makes the count reach totalFrames. With 6 frames, frameNumber is 9,
            // and (9 + 1) / 10 * 100 gives 100.
            final int frameNumber = progress;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int progress = (int) ((float) (frameNumber + 1) / totalFrames * 100);
                    progressDialog.updateProgress(progress);
                }
            });

            // finish writes the GIF trailer and closes the file; on failure the partial file is
            // deleted and null signals the error.
            if (!encoder.finish()) {
                Logger.logError("LoopicEditActivity", "encoding result fail");
                MediaFileUtils.deleteFile(outputFileName);
                return null;
            }

            return outputFileName.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String outputFileName) {
            onGifEncoded(outputFileName);
        }

        /**
         * A cancelled run only deletes its file and leaves the activity open; success stores the
         * path and exports; a null path without cancellation closes the activity.
         */
        protected void onGifEncoded(String outputFileName) {
            dismissProgressDialog();

            if (cancelled) {
                if (outputFileName != null) {
                    MediaFileUtils.deleteFile(new File(outputFileName));
                }
            } else if (outputFileName != null) {
                outputPath = outputFileName;
                exportResult();
            } else {
                Logger.logError("LoopicEditActivity", "fail make gif");
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same teardown as the prev button before the default back handling finishes the activity.
        previewView.setBackgroundDrawable(null);
        releaseFilterEngine();
        super.onBackPressed();
    }

    /**
     * Tapping the current tab does nothing; otherwise the old control layout is hidden and the
     * icons, labels and controlLayout are switched before the new layout is shown.
     */
    public void onClickBottomTab(View tab) {
        if (tab.equals(currentTab)) {
            return;
        }

        currentTab = tab;
        controlLayout.setVisibility(View.GONE);

        if (tab.equals(speedTab)) {
            speedTabIcon.setImageResource(R.drawable.cam_tap_9_sel);
            filterTabIcon.setImageResource(R.drawable.cam_tap_1_nor);
            speedTabLabel.setVisibility(View.VISIBLE);
            filterTabLabel.setVisibility(View.GONE);
            controlLayout = findViewById(R.id.loopic_speed_control_layout);

            StatLogger.logClick(NClicks.CAMERA_LOOPIC_SPEED);
        } else if (tab.equals(filterTab)) {
            speedTabIcon.setImageResource(R.drawable.cam_tap_9_nor);
            filterTabIcon.setImageResource(R.drawable.cam_tap_1_sel);
            speedTabLabel.setVisibility(View.GONE);
            filterTabLabel.setVisibility(View.VISIBLE);
            controlLayout = findViewById(R.id.loopic_filter_layout);

            StatLogger.logClick(NClicks.CAMERA_LOOPIC_FILTER);
        }

        controlLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one thumbnail per filter preset from a resized copy of the first frame, then renders
     * every preset into its own thumbnail in one sequential capture.
     */
    private void setupFilterThumbnails() {
        Bitmap thumbnailSrc = frames.get(0).copy(frames.get(0).getConfig(), true);
        thumbnailSrc = DisplayUtil.resizeBitmap(thumbnailSrc, (int)thumbnailSize);

        for (int i = 0; i < ThumbnailFilterPresets.presets.length; i++) {
            // Each thumbnail gets its own mutable copy because each is drawn with a different
            // preset.
            final Bitmap thumbnail = thumbnailSrc.copy(thumbnailSrc.getConfig(), true);

            View filterThumbnail = getLayoutInflater().inflate(R.layout.new_filter_select_item,
                    filterThumbnailLayout, false);

            TextView semiTitle = (TextView) filterThumbnail.findViewById(R.id.new_filter_name_text_view);
            String filterName = ThumbnailFilterPresets.presets[i].name;
            semiTitle.setText(filterName);

            ImageView filterThumbnailImageView = (ImageView) filterThumbnail.findViewById(R.id.new_filter_select_image_view);
            filterThumbnailImageView.setImageBitmap(thumbnail);

            View titleIntensityView = filterThumbnail.findViewById(R.id.new_filter_intensity_view);
            titleIntensityView.setVisibility(View.GONE);

            final View selectView = filterThumbnail.findViewById(R.id.new_filter_select_view);
            final View deselectView = filterThumbnail.findViewById(R.id.new_filter_deselect_view);
            final View nameLayout = filterThumbnail.findViewById(R.id.new_filter_name_text_view_layout);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) filterThumbnail.getLayoutParams();

            final int index = i;

            layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.new_filter_thumbnail_first_last_side_margin);

            // The first item starts selected with its name centered; selectFilter moves this look
            // to whichever item is picked and sets deselected names to the bottom.
            if (i == 0) {
                selectView.setVisibility(View.VISIBLE);
                deselectView.setVisibility(View.GONE);
                selectedThumbnail = filterThumbnail;

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)nameLayout.getLayoutParams();
                params.gravity = Gravity.CENTER;
                nameLayout.setLayoutParams(params);

                layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.new_filter_thumbnail_first_last_side_margin);
                layoutParams.rightMargin = 0;

            } else if (i == FilterPresets.presets.length - 1) {
                layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.new_filter_thumbnail_side_margin);
                layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.new_filter_thumbnail_first_last_side_margin);

            } else {
                layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.new_filter_thumbnail_side_margin);
                layoutParams.rightMargin = 0;
            }

            setFilterBackground(filterName, selectView, deselectView);

            final View newMarkView = filterThumbnail.findViewById(R.id.new_filter_select_new_mark_image_view);

            filterThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-tapping the selected filter, or tapping during a pass, is ignored before
                    // the lock is taken.
                    if (index == selectedFilterIndex) {
                        return;
                    }

                    if(filterSwitching) {
                        return;
                    }
                    filterSwitching = true;

                    // The first tap on a preset marked new hides the mark and saves "N" under the
                    // preset id so the mark stays hidden.
                    if (newMarkView.getVisibility() == View.VISIBLE) {
                        newMarkView.setVisibility(View.GONE);
                        PholarStorage.saveLoopValue(ThumbnailFilterPresets.presets[index].id, "N");
                    }

                    selectFilter(index);
                }
            });
            filterThumbnailLayout.addView(filterThumbnail);

            //collect thumbnail targets for the sequential filter capture below
            Pair pair = new Pair(thumbnail, ThumbnailFilterPresets.presets[i]);
            // thumbnailBitmaps pairs each displayed bitmap with its preset for the capture below.
            thumbnailBitmaps.add(pair);
        }

        // After the sequential capture over frames.get(0) completes, the thumbnail row is
        // invalidated on the UI thread so the rendered thumbnails are drawn.
        UnifiedFilter.captureSequentially(frames.get(0), thumbnailBitmaps, null, new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        filterThumbnailLayout.invalidate();
                    }
                });

            }
        });
    }

    /**
     * Moves the selection highlight, then rebuilds the preview. Index 0 switches immediately; any
     * other preset is rendered per frame on the filter context's queue, and the preview swaps only
     * after every frame reports completion.
     */
    private void selectFilter(int filterIndex) {
        NClicks clicks = NClicks.CAMERA_LOOPIC_FILTER_;
        // Every filter selection is logged with the preset name as its action.
        clicks.setAction(ThumbnailFilterPresets.presets[filterIndex].name);
        StatLogger.logClick(clicks);

        selectedFilterIndex = filterIndex;

        selectedThumbnail.findViewById(R.id.new_filter_select_view).setVisibility(View.GONE);
        selectedThumbnail.findViewById(R.id.new_filter_deselect_view).setVisibility(View.VISIBLE);

        View nameLayout = selectedThumbnail.findViewById(R.id.new_filter_name_text_view_layout);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)nameLayout.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        nameLayout.setLayoutParams(params);

        // Thumbnails were added in preset order, so the child at the preset index is that preset's
        // item.
        selectedThumbnail = filterThumbnailLayout.getChildAt(selectedFilterIndex);
        selectedThumbnail.findViewById(R.id.new_filter_select_view).setVisibility(View.VISIBLE);
        selectedThumbnail.findViewById(R.id.new_filter_deselect_view).setVisibility(View.GONE);

        nameLayout = selectedThumbnail.findViewById(R.id.new_filter_name_text_view_layout);
        params = (FrameLayout.LayoutParams) nameLayout.getLayoutParams();
        params.gravity = Gravity.CENTER;
        nameLayout.setLayoutParams(params);

        // The count is reset before any render is queued, so earlier completions are not counted
        // toward this pass.
        capturedCount = 0;
        // No filter is applied for index 0: the preview is rebuilt straight from the original or
        // stabilized frames and the lock is released.
        if (selectedFilterIndex == 0) {
            previewAnimation = new AnimationDrawable();
            if(stabilized) {
                addAnimationFrames(stabilizedFrames);
            } else {
                addAnimationFrames(frames);
            }
            previewView.setBackgroundDrawable(previewAnimation);
            previewAnimation.setOneShot(false);
            previewAnimation.start();
            filterSwitching = false;
        } else {
            filterContext.queue(new Runnable() {
                @Override
                public void run() {
                    // Guards against the context having been cleared by the time the queued job
                    // runs; the job then does nothing.
                    if (filterContext == null) {
                        return;
                    }
                    // A fresh list of copies from the current source replaces filteredFrames, so
                    // switching the stabilizer also changes what gets filtered.
                    filteredFrames = new ArrayList<Bitmap>();
                    if(stabilized) {
                        for (Bitmap frame : stabilizedFrames) {
                            filteredFrames.add(frame.copy(frame.getConfig(), true));
                        }
                    } else {
                        for (Bitmap frame : frames) {
                            filteredFrames.add(frame.copy(frame.getConfig(), true));
                        }
                    }
                    filterContext.engine.parameter.adjustOption.invalidate();
                    for (int i = 0; i < frames.size(); i++) {
                        final Bitmap src;
                        if(stabilized) {
                            src = stabilizedFrames.get(i);
                        } else {
                            src = frames.get(i);
                        }
                        final Bitmap result = filteredFrames.get(i);

                        filterContext.engine.prepareCapture(src, result, 2, false);
                        filterContext.engine.setInputBitmap(src);
                        filterContext.engine.setFilter(ThumbnailFilterPresets.presets[selectedFilterIndex]);
                        // Completions arrive off the UI thread; each is posted to the UI thread,
                        // where capturedCount is counted without races.
                        filterContext.engine.drawToBitmap(result, new UnifiedFilter.CaptureResponse() {
                            @Override
                            public void onComplete(Bitmap fullBitmap) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        capturedCount++;
                                        // Only the last completion rebuilds the animation from
                                        // filteredFrames and releases filterSwitching, so the
                                        // preview never shows a partly filtered loop.
                                        if (capturedCount == filteredFrames.size()) {
                                            previewAnimation.stop();
                                            previewAnimation = new AnimationDrawable();
                                            addAnimationFrames(filteredFrames);
                                            previewView.setBackgroundDrawable(previewAnimation);
                                            previewAnimation.setOneShot(false);
                                            previewAnimation.start();
                                            filterSwitching = false;
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }
    }
}
