/*
 * Previews a video post item and lets the user pick a color filter from a row of filtered
 * thumbnails, pick a crop aspect ratio, and trim a time section by dragging two handles over a
 * strip of frame thumbnails, then encodes the result to a new mp4. onCreate finds the item, opens
 * a frame retriever and builds both panels, and setupPlayer is posted so the GL surface view is
 * created later on the UI thread. Every choice is written into editItem and its encodeParam
 * (filterType, startTime, endTime, aspect ratio), which startEncode passes to VideoSDK.encode. The
 * retriever and video view are shared across these paths; releaseResources frees them before the
 * activity finishes itself, and onResume reopens the retriever if it was released.
 */
package com.naver.android.pholar.edit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.camera.Storage;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Logger;
import com.naver.android.pholar.custom.LoadingDialog;
import com.naver.android.pholar.post.attachment.PostInfo;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.post.attachment.VideoPostItem;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.MediaFileUtils;
import com.naver.android.pholar.util.ScreenUtils;
import com.naver.android.pholar.util.SizeUtils;
import com.naver.android.pholar.util.StatLogger;
import com.nhn.android.videosdklib.FilterType;
import com.nhn.android.videosdklib.VideoSDK;
import com.nhn.android.videosdklib.VideoSDKListener;
import com.nhn.android.videosdklib.VideoSDKMediaRetriever;
import com.nhn.android.videosdklib.videoview.MediaInterface;
import com.nhn.android.videosdklib.videoview.VideoGLSurfaceView;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.ArrayList;

public class VideoFilterPreviewActivity extends Activity {

    /**
     * The activity itself, kept for building views and for loading strings inside listeners.
     */
    private Context context;
    /**
     * Cached from the video view in createVideoView and cleared in releaseVideoView; the filter
     * click handler checks isPlaying on it.
     */
    private MediaInterface mediaInterface;

    /**
     * Created lazily by openRetriever and used for source size, duration and frame bitmaps;
     * releaseResources releases it and sets it to null.
     */
    private VideoSDKMediaRetriever mediaRetriever;

    /**
     * Read from the retriever; it is divided by and compared with maxRecordingLength, so both are
     * in the same unit.
     */
    private int videoDuration;
    private int maxRecordingLength;
    private String videoPath;
    /**
     * Target file chosen in startEncode; on completion it becomes editItem.postingPath.
     */
    private String outputPath;
    private VideoPostItem editItem;
    /**
     * True only while the section tab is shown; dispatchTouchEvent uses it to decide whether
     * handle drags are possible.
     */
    private boolean isSectionMode;

    private ImageView playButton;
    private ImageView thumbnailImage;
    private RelativeLayout videoHolder;
    private VideoGLSurfaceView videoView;

    /**
     * Receives message 0 from filterRunnable's background thread and copies the filtered bitmaps
     * into the filter row on the UI thread.
     */
    private Handler uiHandler;
    private Runnable filterRunnable;
    private LinearLayout thumbnailLayout;
    private VideoFilterPresets.VideoFilterPreset[] filterItems;
    /**
     * Downscaled first frame of the video, shown unfiltered in every filter item until the
     * filtered copies arrive.
     */
    private Bitmap sourceThumbnail;
    private ArrayList<Bitmap> filterThumbnails;
    /**
     * Index into filterItems of the active filter; it stays 0 when no preset matches the item's
     * filter type.
     */
    private int selectedFilterIndex;

    private FrameLayout filterTab;
    private FrameLayout sectionTab;
    private ViewGroup selectedTab;
    private View filterLayout;
    private View sectionLayout;
    private HorizontalScrollView ratioLayout;
    /**
     * The one panel (filter, section or ratio) currently visible; tab clicks hide it before
     * showing the next.
     */
    private View currentPanel;

    private View selectedRatioView;
    /**
     * Makes the ratio strip scroll to the selected button only the first time the ratio tab opens.
     */
    private boolean needsScroll;

    private View sectionControlView;
    private HListView sectionListView;
    private SectionAdapter sectionAdapter;
    private ThumbnailFrameListener frameListener;
    private View sectionLeftControl;
    private View sectionRightControl;
    private VideoSectionTimeLineView timeLineView;
    /**
     * Handle and strip geometry below is in pixels; sideMargin is the section side margin minus
     * the control margin.
     */
    private float sideMargin;
    /**
     * Screen x positions of the inner edges of the two handles; applySectionSelection finds the
     * thumbnails lying under them.
     */
    private float leftBound;
    private float rightBound;
    private float controlMargin;
    private float controlRightLimit;
    private float thumbnailSize;
    private float sectionSize;
    private float pixelsPerSecond;
    /**
     * Smallest gap kept between the handles: one second of timeline plus both side margins.
     */
    private float sectionTotalWidth;
    /**
     * Width of the 30dp grab band at each end of the section control view.
     */
    private int touchSlop;
    /**
     * Width of a final partial thumbnail plus one pixel, or 0 when the strip divides evenly into
     * whole thumbnails.
     */
    private int lastSectionRemainder;
    /**
     * Updated by the strip's scroll listener; list position 0 is the header spacer, so adapter
     * items start at position 1.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int sectionCount;
    /**
     * Frame offset requested for each thumbnail; positionIndexMap maps such an offset back to its
     * adapter position.
     */
    private int[] sectionOffsets;
    private float totalSectionPx;
    private SparseIntArray positionIndexMap;
    /**
     * Blocks a second encode while one is running; reset on resume, on dialog cancel and on encode
     * error.
     */
    private boolean isNextClicked;
    /**
     * Frame id that every frame callback in this class compares against.
     */
    public final int initialIndex = 0;

    /**
     * Collects section thumbnails from the retriever. The reported index is looked up in
     * positionIndexMap, which is keyed by frame offset, to recover the adapter position;
     * SparseIntArray returns 0 for an unmapped key. The adapter is updated only on the UI thread.
     */
    private class ThumbnailFrameListener implements VideoSDKMediaRetriever.OnFrameListener {

        @Override
        public void onFrame(int frameId, final int index, final Bitmap bitmap, int fromX, int fromY) {
            if( frameId == initialIndex && index >= 0 && bitmap!= null ) {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        sectionAdapter.addThumbnail(positionIndexMap.get(index),bitmap);
                    }
                });
            }
        }

    }

    /**
     * Backs the section strip with one square thumbnail per section, keyed by adapter position,
     * and shows a placeholder drawable until that position's frame arrives.
     */
    private class SectionAdapter extends BaseAdapter {

        private int itemCount;
        private SparseArray<Bitmap> thumbnails;

        public SectionAdapter(int count) {
            itemCount = count;
            thumbnails = new SparseArray<Bitmap>();
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int position) {
            return thumbnails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            int imgSize;
            // The final item is narrowed to the leftover width so that the strip's total width
            // matches the video length; all others use the full thumbnail size.
            if (position == itemCount - 1 && lastSectionRemainder != 0) {
                imgSize = lastSectionRemainder;
            } else {
                imgSize= (int)getResources().getDimension(R.dimen.filter_section_control_thumbnail_size);
            }
            imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
            // A recycled view too gets new layout params with the width for its position.
            imageView.setLayoutParams(new HListView.LayoutParams(
                    imgSize,
                    (int) getResources().getDimension(R.dimen.filter_section_control_thumbnail_size)));
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setAdjustViewBounds(false);
            if(thumbnails.get(position) != null)
                imageView.setImageBitmap(thumbnails.get(position));
            else
                imageView.setImageResource(R.drawable.cam_section_dft);
            return imageView;
        }

        /**
         * The first bitmap stored for a position is kept and later ones are ignored, so frames
         * requested again after scrolling do not redraw the list.
         */
        public void addThumbnail(int position, Bitmap bitmap) {
            if(thumbnails.get(position) == null) {
                thumbnails.put(position, bitmap);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        context = this;
        playButton = (ImageView)findViewById(R.id.btn_play);
        thumbnailImage = (ImageView)findViewById(R.id.video_thumbnail);
        thumbnailLayout = (LinearLayout)findViewById(R.id.apply_filter_thumbnail_linear_layout);
        filterTab = (FrameLayout) findViewById(R.id.apply_filter_filter_tab);
        filterLayout = findViewById(R.id.apply_filter_filter_layout);
        ratioLayout = (HorizontalScrollView) findViewById(R.id.apply_filter_ratio_layout);

        selectedTab = filterTab;
        selectedTab.setSelected(true);
        currentPanel = filterLayout;

        timeLineView = (VideoSectionTimeLineView)findViewById(R.id.section_timeline_view);

        Intent intent = getIntent();
        PostInfo postInfo;
        // Position -1 means the item comes from clipInfo; any other value indexes the backup list.
        int position = intent.getIntExtra(PostInfoManager.POSITION_KEY, -1);
        if (position == -1) {
            postInfo = PostInfoManager.getInstance().clipInfo;
        } else {
            postInfo = PostInfoManager.getInstance().getBackupList().get(position);
        }

        // Without a video item this shows an error and stops setup here, leaving every later field
        // unset.
        if(postInfo == null || !(postInfo instanceof VideoPostItem)) {
            Toast.makeText(this, getString(R.string.camera_error_4), Toast.LENGTH_LONG).show();
            return;
        }
        editItem = (VideoPostItem)postInfo;
        videoPath = editItem.originalPath;

        // Finds the preset matching the item's saved filter; the first match wins.
        filterItems = VideoFilterPresets.getInstance().presets;
        for(int i = 0; i < filterItems.length; i++) {
            if( filterItems[i].filterType == editItem.encodeParam.filterType ) {
                selectedFilterIndex = i;
                break;
            }
        }

        videoHolder = (RelativeLayout) findViewById(R.id.video_holder);
        videoHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video toggles playback; starting also hides the still thumbnail and
                // the play button overlaid on the surface.
                if(videoView.getMediaInterface().isPlaying()) {
                    videoView.getMediaInterface().pause();
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    videoView.getMediaInterface().start();
                    playButton.setVisibility(View.GONE);
                    thumbnailImage.setVisibility(View.GONE);
                }
            }
        });

        // Marks the button for the item's current ratio; any ratio not listed falls back to the
        // 1:1 button.
        int[] ratioValues;
        ratioValues = editItem.getAspectRatio();
        if (ratioValues[0] == 16 && ratioValues[1] == 9) {
            selectedRatioView = findViewById(R.id.crop_rate_image_169);
        } else if (ratioValues[0] == 3 && ratioValues[1] == 2) {
            selectedRatioView = findViewById(R.id.crop_rate_image_32);
        } else if (ratioValues[0] == 4 && ratioValues[1] == 3) {
            selectedRatioView = findViewById(R.id.crop_rate_image_43);
        } else if (ratioValues[0] == 3 && ratioValues[1] == 4) {
            selectedRatioView = findViewById(R.id.crop_rate_image_34);
        } else if (ratioValues[0] == 2 && ratioValues[1] == 3) {
            selectedRatioView = findViewById(R.id.crop_rate_image_23);
        } else if (ratioValues[0] == 9 && ratioValues[1] == 16) {
            selectedRatioView = findViewById(R.id.crop_rate_image_916);
        } else
            selectedRatioView = findViewById(R.id.crop_rate_image_11);
        selectedRatioView.setSelected(true);
        // openRetriever can end the activity and leave the retriever null, and everything below
        // needs it.
        openRetriever();

        if( mediaRetriever == null )
            return;

        // Requests frame 0 cropped to the chosen aspect, filters it with the current filter and
        // shows it as the cover image until playback starts.
        int[] fromSize = SizeUtils.scaleToAspect(
                ratioValues[0], ratioValues[1], mediaRetriever.getWidth(), mediaRetriever.getHeight());
        mediaRetriever.requestFrameLists(new int[]{0}, 1,
            ratioValues[0], ratioValues[1], fromSize[0], fromSize[1], true,
            new VideoSDKMediaRetriever.OnFrameListener() {

                @Override
                public void onFrame(int frameId, int index, Bitmap bitmap, int fromX, int fromY) {
                    VideoFilterPreviewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        if( frameId == initialIndex && index >= 0 && bitmap!= null ) {

                            Bitmap filterBitmap = VideoSDK.applyFilterToBitmap(editItem.encodeParam.filterType, bitmap);
                            thumbnailImage.setImageBitmap(filterBitmap);
                        }
                        }
                    });
                }
            });

        // Posted so that the player is built in a later UI-thread turn, once onCreate has
        // returned; the ratio is read again at that time.
        videoHolder.post(new Runnable() {
            @Override
            public void run() {
                int[]ratioValues = editItem.getAspectRatio();
                setupPlayer(ratioValues[0], ratioValues[1]);
            }
        });

        findViewById(R.id.edit_top_common_arrow_next_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores repeat taps while an encode is in progress.
                if(isNextClicked) {
                    return;
                }
                isNextClicked = true;
                StatLogger.logClick(NClicks.CAMERA_VIDEOFILTER_NEXT);   // 비디오 다음 버튼
                startEncode();
            }
        });

        findViewById(R.id.edit_top_common_arrow_prev_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.CAMERA_VIDEOFILTER_PRE);     // 비디오 이전 버튼
                exitWithCancel();
            }
        });

        isSectionMode = false;
        // Runs on the main thread after onCreate returns, so all filter item views already exist
        // when message 0 arrives. Bitmaps are matched to children by index because filterRunnable
        // adds them in filterItems order, and the list is cleared once copied.
        uiHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == 0) {
                    for(int i = 0; i < filterItems.length; i++) {
                        ImageView imageView = (ImageView)thumbnailLayout.getChildAt(i).findViewById(R.id.video_filter_select_image_view);
                        Bitmap bitmap = filterThumbnails.get(i);
                        if( bitmap != null ) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                    filterThumbnails.clear();
                }
                return true;
            }
        });

        // Applies every preset to sourceThumbnail on a background thread and then signals
        // uiHandler; it must be assigned before initFilterLayout starts the thread.
        filterRunnable = new Runnable() {

            @Override
            public void run() {
                for(int i = 0; i < filterItems.length; i++) {
                    Bitmap bitmap = VideoSDK.applyFilterToBitmap(filterItems[i].filterType, sourceThumbnail);
                    filterThumbnails.add(bitmap);
                }
                uiHandler.sendEmptyMessage(0);
            }
        };

        // Duration and max length must be set before initSectionControls, which derives the strip
        // width and thumbnail count from them.
        videoDuration = mediaRetriever.getDuration();
        maxRecordingLength = getResources().getInteger(R.integer.max_video_recording_length);
        initFilterLayout();
        initSectionControls();
        needsScroll = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreates the retriever if it was released, for example after an encode.
        openRetriever();
        isNextClicked = false;
        StatLogger.logEvent( "VideoFilterPreview" );
    }

	@Override
	protected void onDestroy() {
		releaseResources();
		super.onDestroy();
    }

    /**
     * Each tab's child at index 1 is its indicator view. The section tab turns on handle dragging
     * and requests the first screen of thumbnails; the ratio tab scrolls its strip to the selected
     * button on first use only, posted so that the button has been laid out.
     */
    public void onClickVideoEditTabButton(View view) {
        if (selectedTab.equals(view))
            return;
        View indicator = selectedTab.getChildAt(1);
        selectedTab.setSelected(false);
        indicator.setVisibility(View.GONE);
        selectedTab = (ViewGroup)view;
        indicator = selectedTab.getChildAt(1);
        selectedTab.setSelected(true);
        indicator.setVisibility(View.VISIBLE);
        currentPanel.setVisibility(View.GONE);
        switch (view.getId()) {
            case R.id.apply_filter_filter_tab:
                isSectionMode = false;
                currentPanel = filterLayout;
                StatLogger.logClick(NClicks.CAMERA_VIDEOFILTER_EDITERTAB);          //탭 (에디터) 버튼 클릭
                break;
            case R.id.apply_filter_section_tab:
                isSectionMode = true;
                requestSectionFrames();
                currentPanel = sectionLayout;
                StatLogger.logClick(NClicks.CAMERA_VIDEOFILTER_FILTERTAB);      // 탭 (필터) 버튼 클릭
                break;
            case R.id.apply_filter_ratio_tab:
                currentPanel = ratioLayout;
                if (needsScroll) {
                    selectedRatioView.post(new Runnable() {
                        @Override
                        public void run() {
                            int[]locations = {0, 0};
                            selectedRatioView.getLocationInWindow(locations);
                            // Scrolls by the button's window position, so a button lying further
                            // right scrolls the strip further.
                            ratioLayout.scrollTo(locations[0], locations[1]);
                            needsScroll = false;
                        }
                    });
                }
                break;
        }
        currentPanel.setVisibility(View.VISIBLE);
	}

    /**
     * Tapping the selected ratio does nothing. Otherwise the new ratio is stored on the item and
     * applied to the live view, and a new cover frame is fetched for that aspect.
     */
    public void onClickRatioButton(View view) {
        if (view.isSelected()) {
            return;
        }
        selectedRatioView.setSelected(false);
        selectedRatioView = view;
        switch (view.getId()) {
            case R.id.crop_rate_image_11:
                editItem.setAspectRatio(1, 1);
                break;
            case R.id.crop_rate_image_169:
                editItem.setAspectRatio(16, 9);
                break;
            case R.id.crop_rate_image_32:
                editItem.setAspectRatio(3, 2);
                break;
            case R.id.crop_rate_image_43:
                editItem.setAspectRatio(4, 3);
                break;
            case R.id.crop_rate_image_34:
                editItem.setAspectRatio(3, 4);
                break;
            case R.id.crop_rate_image_23:
                editItem.setAspectRatio(2, 3);
                break;
            case R.id.crop_rate_image_916:
                editItem.setAspectRatio(9, 16);
                break;
        }
        selectedRatioView.setSelected(true);
        int[] ratioValues = editItem.getAspectRatio();

        videoView.setVideoRatio(ratioValues[0], ratioValues[1]);
        updatePreviewFrame(ratioValues[0], ratioValues[1]);
    }

    /**
     * Fetches frame 0 cropped to the given aspect and shows it filtered with the current filter,
     * as onCreate does for the first cover.
     */
    private void updatePreviewFrame(int ratioWidth, int ratioHeight) {
        int[]fromSize = SizeUtils.scaleToAspect(
                ratioWidth,
                ratioHeight,
                mediaRetriever.getWidth(),
                mediaRetriever.getHeight());
        mediaRetriever.requestFrameLists(new int[]{0},1,
                ratioWidth, ratioHeight, fromSize[0], fromSize[1], true,
                new VideoSDKMediaRetriever.OnFrameListener() {

            @Override
            public void onFrame(int frameId, int i, Bitmap bitmap, int i2, int i3) {
                VideoFilterPreviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if( frameId == initialIndex && i >= 0 && bitmap!= null ) {
                            Bitmap filterBitmap = VideoSDK.applyFilterToBitmap(editItem.encodeParam.filterType, bitmap);
                            thumbnailImage.setImageBitmap(filterBitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * In section mode, a touch inside the control view's vertical span and within touchSlop of
     * either of its ends installs sectionTouchListener, which removes itself on ACTION_UP. For a
     * control spanning x 100 to 1000 with a slop of 90, only x 100 to 190 or 910 to 1000 starts a
     * drag. The event is always passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isSectionMode) {
            int[] coords = new int[2];
            sectionControlView.getLocationOnScreen(coords);
            float startX = coords[0];
            float endX = startX + sectionControlView.getWidth();
            float startY = coords[1];
            float endY = startY + sectionControlView.getHeight();

            float x = event.getX();
            float y = event.getY();
            if (startY <= y && y <= endY) {
                if ((startX <= x && x <= startX + touchSlop)
                        || (endX - touchSlop <= x && x<= endX)) {

                    sectionControlView.setOnTouchListener(sectionTouchListener);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Resizes the two handle views by changing their widths; the drag side is fixed on ACTION_DOWN
     * and the selection is applied on ACTION_UP.
     */
    View.OnTouchListener sectionTouchListener = new View.OnTouchListener() {

        private boolean isDraggingLeft = false;
        private boolean isDraggingRight= false;
        private RelativeLayout.LayoutParams leftParams;
        private RelativeLayout.LayoutParams rightParams;
        private Rect visibleRect = new Rect();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int)event.getRawX();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    leftParams = (RelativeLayout.LayoutParams) sectionLeftControl
                            .getLayoutParams();
                    rightParams = (RelativeLayout.LayoutParams) sectionRightControl
                            .getLayoutParams();

                    // The side is chosen by the touch position inside the control view: within
                    // touchSlop of its left or right edge; a touch in the middle drags nothing.
                    if (touchSlop > event.getX()) {
                        isDraggingLeft = true;
                    } else if (v.getWidth()- touchSlop < event.getX()) {
                        isDraggingRight = true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (isDraggingLeft) {
                        // The left handle's width follows the finger's raw screen x, is never
                        // below controlMargin, and is capped so that the two handles leave
                        // sectionTotalWidth free. With a 1080 screen, a 200 gap and a 100 right
                        // handle, the left width stops at 780.
                        leftParams.width = x;
                        if (leftParams.width < controlMargin ) {
                            leftParams.width = (int)controlMargin;
                        }
                        if (leftParams.width + rightParams.width
                                > ScreenUtils.getScreenWidth() - sectionTotalWidth) {
                            leftParams.width = (int)(ScreenUtils.getScreenWidth() - rightParams.width
                                    - sectionTotalWidth);
                        }
                        sectionLeftControl.setLayoutParams(leftParams);

                    } else if (isDraggingRight) {
                        // The right handle's width is the distance from the finger to the right
                        // screen edge, never below controlRightLimit and capped by the same gap
                        // rule.
                        rightParams.width = ScreenUtils.getScreenWidth()- x;
                        if (rightParams.width < controlRightLimit) {
                            rightParams.width = (int)controlRightLimit;
                        }
                        if (leftParams.width + rightParams.width
                                > ScreenUtils.getScreenWidth() - sectionTotalWidth) {
                            rightParams.width = (int)(ScreenUtils.getScreenWidth() - leftParams.width
                                    - sectionTotalWidth);
                        }
                        sectionRightControl.setLayoutParams(rightParams);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    isDraggingLeft= false;
                    isDraggingRight = false;
                    // New bounds come from the view's on-screen rect inset by sideMargin;
                    // applySectionSelection then turns them into start and end times.
                    v.getGlobalVisibleRect(visibleRect);
                    leftBound = visibleRect.left + sideMargin;
                    rightBound = visibleRect.right - sideMargin;
                    applySectionSelection();
                    sectionControlView.setOnTouchListener(null);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Shows the unfiltered source thumbnail in each filter item at first; the thread started here
     * replaces them through uiHandler. The first item gets the outer margin on its left, the last
     * gets the normal side margin on its left and the outer margin on its right, and the rest get
     * only the side margin on their left.
     */
    private void initFilterLayout() {
        Logger.logVerbose("##", "initFilterLayout");
        String path = videoPath;

        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        filterThumbnails = new ArrayList<Bitmap>();
        sourceThumbnail = DisplayUtil.resizeBitmap(thumbnail, (int)getResources().getDimension(R.dimen.new_filter_thumbnail_size));

        new Thread(filterRunnable).start();
        for(int i = 0; i < filterItems.length; i++) {
            View layout = getLayoutInflater().inflate(R.layout.video_filter_select_item, thumbnailLayout, false);
            final String label = filterItems[i].label;
            TextView textView = (TextView)layout.findViewById(R.id.video_filter_name_text_view);
            textView.setText(label);

            ImageView imageView = (ImageView)layout.findViewById(R.id.video_filter_select_image_view);
            imageView.setImageBitmap(sourceThumbnail);

            LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) layout.getLayoutParams();

            if (i == 0) {
                layoutParam.leftMargin= (int) getResources()
                        .getDimension(R.dimen.new_filter_thumbnail_first_last_side_margin);
                layoutParam.rightMargin = 0;
            } else if (i == filterItems.length -1){
                layoutParam.leftMargin= (int) getResources()
                        .getDimension(R.dimen.new_filter_thumbnail_side_margin);
                layoutParam.rightMargin = (int) getResources()
                        .getDimension(R.dimen.new_filter_thumbnail_first_last_side_margin);
            } else {
                layoutParam.leftMargin= (int) getResources()
                        .getDimension(R.dimen.new_filter_thumbnail_side_margin);
                layoutParam.rightMargin = 0;
            }


            View selectView = layout.findViewById(R.id.video_filter_select_view);
            if( selectedFilterIndex == i ) {
                selectView.setBackgroundResource(R.color.filter_thumbnail_selected);
            } else {
                selectView.setBackgroundResource(R.color.filter_thumbnail_deselected);
            }

            final int index = i;
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A click on the active filter is ignored. Otherwise the filter is set on the
                    // live view and on the item's encode parameters, the highlight moves, and
                    // playback starts so the change is visible.
                    if( index == selectedFilterIndex )
                        return;

                    selectedFilterIndex = index;
                    // Sets the label as the action of the shared click constant before logging it.
                    NClicks temp = NClicks.CAMERA_VIDEOFILTER_FILTER;
                    temp.setAction(label);
                    StatLogger.logClick(temp);
                    FilterType filterType = filterItems[index].filterType;
                    videoView.setFilter(filterType);
                    editItem.filterIndex = index;
                    editItem.encodeParam.filterType = filterType;

                    for( int j = 0; j < thumbnailLayout.getChildCount(); j++ ) {
                        View selectView = thumbnailLayout.getChildAt(j).findViewById(R.id.video_filter_select_view);
                        if( index == j ) {
                            selectView.setBackgroundResource(R.color.filter_thumbnail_selected);
                        } else {
                            selectView.setBackgroundResource(R.color.filter_thumbnail_deselected);
                        }
                    }

                    if( !mediaInterface.isPlaying() )
                        videoView.getMediaInterface().start();

                    thumbnailImage.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                }
            });


            thumbnailLayout.addView(layout);
        }
    }

    /**
     * Derives the strip layout. sectionSize is the timeline width for maxRecordingLength, so
     * totalSectionPx is the video's width on that scale and offset is the duration one thumbnail
     * covers. Example: max 15, sectionSize 700, thumbnail 50, duration 37 gives totalSectionPx
     * 1726.67, remainder 26 plus 1 = 27, sectionCount ceil(34.53) = 35, and offset 1.07.
     */
    private void initSectionControls() {
        sectionTab = (FrameLayout)findViewById(R.id.apply_filter_section_tab);
        sectionLayout = findViewById(R.id.apply_filter_section_layout);
        sectionControlView = findViewById(R.id.section_control_view);
        sectionLeftControl = findViewById(R.id.section_control_view_left);
        sectionRightControl = findViewById(R.id.section_control_view_right);

        controlMargin = getResources().getDimension(R.dimen.filter_section_control_margin);
        touchSlop = DisplayUtil.dpToPx(30.0f);
        sideMargin = getResources().getDimension(R.dimen.video_section_side_margin)
                - getResources().getDimension(R.dimen.filter_section_control_margin);

        leftBound = controlMargin + sideMargin;
        rightBound = ScreenUtils.getScreenWidth() - (controlMargin + sideMargin);

        thumbnailSize = getResources()
                .getDimension(R.dimen.filter_section_control_thumbnail_size);
        sectionSize = timeLineView.getSectionSize();
        pixelsPerSecond = timeLineView.getPixelPerOneSec();
        sectionTotalWidth = (pixelsPerSecond + (2.0f * sideMargin)) * 1;
        float offset
                = (thumbnailSize * (float) maxRecordingLength)
                / sectionSize;
        totalSectionPx = ((float) videoDuration * sectionSize / maxRecordingLength);
        lastSectionRemainder = (int)(totalSectionPx % thumbnailSize);
        if (lastSectionRemainder != 0) {
            lastSectionRemainder++;
        }
        sectionCount = (int) Math.ceil(totalSectionPx / thumbnailSize);

        sectionOffsets = new int[sectionCount];
        positionIndexMap = new SparseIntArray();

        for (int i = 0; i < sectionOffsets.length; i++) {
            // The cast applies to offset before the multiply, so an offset of 1.07 gives offsets
            // 0, 1, 2 and so on.
            sectionOffsets[i] = (int) offset * i;
            positionIndexMap.put(sectionOffsets[i], i);
        }
        sectionListView = (HListView) findViewById(R.id.section_control_list_view);
        sectionAdapter = new SectionAdapter(sectionCount);
        // A spacer header takes list position 0, which is why list positions are one ahead of
        // adapter positions elsewhere.
        View dummyView = new View(context);
        dummyView.setLayoutParams(new HListView.LayoutParams(
                (int)getResources().getDimension(R.dimen.filter_section_list_view_header_size),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        sectionListView.addHeaderView(dummyView);
        sectionListView.setAdapter(sectionAdapter);

        frameListener = new ThumbnailFrameListener();

        // A video longer than the maximum scrolls under fixed handles, so thumbnails are fetched
        // for the visible rows whenever scrolling stops, and the selection is recomputed.
        if (videoDuration > maxRecordingLength) {
            sectionListView.setOnScrollListener(
                    new AbsHListView.OnScrollListener() {

                @Override
                public void onScroll(AbsHListView view,
                        int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    VideoFilterPreviewActivity.this.firstVisibleItem = firstVisibleItem;
                    VideoFilterPreviewActivity.this.visibleItemCount = visibleItemCount;
                }

                @Override
                public void onScrollStateChanged(AbsHListView view, int scrollState) {
                    if (scrollState == AbsHListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // Drops pending requests, then asks only for the offsets now on screen;
                        // list position p maps to sectionOffsets[p - 1].
                        mediaRetriever.cancelFrameLists();
                        int[] newOffsets = new int[visibleItemCount];
                        for (int i = 0; i < visibleItemCount; i++) {
                            // We return dummy view for first item when scroll
                            // started at very leftside first item position. Request
                            // thumbnail only when it isn't first item and
                            // VisibleItem 0, it's dummy view
                            if (firstVisibleItem != 0 || i != 0) {
                                newOffsets[i] = sectionOffsets[firstVisibleItem - 1 + i];
                            }
                        }

                        mediaRetriever.requestFrameLists(newOffsets, newOffsets.length,
                                    1, 1, (int) thumbnailSize, (int) thumbnailSize, true,
                                    frameListener);

                        applySectionSelection();
                        }
                    }
            });
            controlRightLimit = controlMargin;
        } else {
            // A short video's strip is narrower than the screen, so the right handle is widened to
            // cover the empty part. For example, 1080 - 40 - 600 - 20 - 20 gives a width of 400.
            RelativeLayout.LayoutParams leftControlParams =
                    (RelativeLayout.LayoutParams) sectionLeftControl.getLayoutParams();
            RelativeLayout.LayoutParams rightControlParams =
                    (RelativeLayout.LayoutParams) sectionRightControl.getLayoutParams();
            controlRightLimit = (ScreenUtils.getScreenWidth()
                            - leftControlParams.width - totalSectionPx)
                            - sideMargin - sideMargin;
            rightControlParams.width = (int) controlRightLimit;
            sectionRightControl.setLayoutParams(rightControlParams);
        }
    }

    /**
     * Requests the thumbnails for the first screen of the strip: the fewer of sectionCount and the
     * number of thumbnails spanning sectionSize, for example ceil(700 / 50) = 14.
     */
    private void requestSectionFrames() {
        int sectionResolution = (int)Math.ceil(sectionSize / thumbnailSize);
        int count;
        if (sectionResolution  <= sectionCount) {
            count = sectionResolution;
        } else {
            count = sectionCount;
        }
        mediaRetriever.requestFrameLists(sectionOffsets, count, 1, 1,
                (int)thumbnailSize, (int)thumbnailSize, true, frameListener);
    }

    /**
     * Tests a point just left of rightBound, 2 px for an even strip and 1 px for a partial last
     * item, so a handle parked exactly at the strip's end still counts the last thumbnail.
     */
    private boolean isLastItemVisible(Rect visibleRect) {
        if (lastSectionRemainder == 0) {
            return visibleRect.contains((int)rightBound -2, visibleRect.centerY());
        } else {
            return visibleRect.contains((int)rightBound -1, visibleRect.centerY());
        }
    }

    /**
     * Finds the visible children lying under leftBound and rightBound. A child index i plus
     * firstVisibleItem minus 1 for the header gives the adapter position, and the pixel shift into
     * that thumbnail is added. Example: first 2, firstVisibleItem 3, thumbnail 50, shift 20, 50 px
     * per second gives ((2 - 1 + 3) * 50 + 20) / 50 * 1000 = 4400 ms.
     */
    private void applySectionSelection() {
        Rect visibleRect = new Rect();
        Rect firstItemVisibleRect = new Rect();
        Rect lastIteVisibleRect = new Rect();

        int first = -1;
        int last = -1;
        int count = sectionListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = sectionListView.getChildAt(i);
            view.getGlobalVisibleRect(visibleRect);
            if (visibleRect.contains((int)leftBound, visibleRect.centerY())) {
                firstItemVisibleRect = new Rect(visibleRect);
                first = i;
            }
            if (visibleRect.contains((int)rightBound, visibleRect.centerY())
                    || ((i == count - 1) && isLastItemVisible(visibleRect))) {
                lastIteVisibleRect = new Rect(visibleRect);
                last = i;
            }
        }

        // If the header spacer lies under the left bound at the start of the list, the first real
        // thumbnail is used instead.
        if (firstVisibleItem == 0 && first == 0) {
            first = 1;
        }
        // Width minus (right - leftBound) equals leftBound - left, the pixels from the thumbnail's
        // left edge to the bound.
        int firstLeftShift = (int)(firstItemVisibleRect.width()
                - (firstItemVisibleRect.right - leftBound));
        int lastRightShift = (int)(rightBound - lastIteVisibleRect.left);
       int firstVisibleOffset = firstVisibleItem;
       float thumbSize = thumbnailSize;

       // Playback is paused while the preview window moves, then restarted within the new start
       // and end times.
       videoView.getMediaInterface().pause();

       editItem.encodeParam.startTime = (int)((((first - 1 + firstVisibleOffset) * thumbSize + firstLeftShift) / pixelsPerSecond) * 1000);
       editItem.encodeParam.endTime = (int)((((last - 1 + firstVisibleOffset) * thumbSize + lastRightShift) / pixelsPerSecond) * 1000);

       videoView.getMediaInterface().setPreviewStartTime(editItem.encodeParam.startTime);
       videoView.getMediaInterface().setPreviewEndTime(editItem.encodeParam.endTime);
       videoView.getMediaInterface().start();
        playButton.setVisibility(View.GONE);
        thumbnailImage.setVisibility(View.GONE);
    }

    /**
     * Adds a GL video view filling and centered in the holder, applies the item's saved section
     * and filter, and raises the cover image and play button above the surface.
     */
    private void createVideoView() {

        videoView = new VideoGLSurfaceView(this);
        videoHolder.addView(videoView,
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));

        final RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(videoParams);

        mediaInterface = videoView.getMediaInterface();
        mediaInterface.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // The play button reappears at the end of playback only when the player reports
                // that it can play.
                if (videoView.getMediaInterface().canPlay()) {
                    playButton.setVisibility(View.VISIBLE);
                }
            }
        });
        videoView.getMediaInterface().setPreviewStartTime(editItem.encodeParam.startTime);
        videoView.getMediaInterface().setPreviewEndTime(editItem.encodeParam.endTime);
        videoView.setFilter(editItem.encodeParam.filterType);
        thumbnailImage.bringToFront();
		playButton.bringToFront();
    }

    /**
     * Creates the video view only when none exists; releaseVideoView clears it, so a later call
     * builds a new one.
     */
    private void setupPlayer(int ratioWidth, int ratioHeight) {
        if (null == videoView) {
            createVideoView();
        }

        videoView.setVideoRatio(ratioWidth, ratioHeight);
        videoView.getMediaInterface().setDataSource(videoPath);
        videoView.setFilter(editItem.encodeParam.filterType);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses on leaving the screen and shows the play button so the user can resume.
        if ( videoView != null && videoView.getMediaInterface().isPlaying() ) {
            videoView.getMediaInterface().pause();
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts encoding with a progress dialog that touches outside cannot close. Cancel stops the
     * SDK and re-allows Next. On completion the previous posting file is deleted and rescanned,
     * the new path is stored, and the activity finishes with RESULT_OK; on error Next is allowed
     * again.
     */
    private void startEncode() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                VideoSDK.stop();
                openRetriever();
                isNextClicked = false;
            }
        });

        dialog.show();
        VideoSDK.setVideoSDKListener(new VideoSDKListener() {

            @Override
            public void onProgress(final int handle, final VideoSDKListener.STATUS status, final int progress) {

                VideoFilterPreviewActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (status == VideoSDKListener.STATUS.PROGRESSING) {
                            dialog.updateProgress(progress);
                        } else if (status == VideoSDKListener.STATUS.COMPLETE) {
                            if (editItem.postingPath != null) {
                                // status 완료 후 기존 파일은 삭제
                                File oldPostingFile = new File(editItem.postingPath);
                                MediaFileUtils.deleteFile(oldPostingFile);
								MediaScannerConnection.scanFile(MainApplication.getAppContext(), new String[] { editItem.postingPath }, null, null);
                            }
                            editItem.postingPath = outputPath;
                            dialog.dismiss();
									releaseResources();
									setResult( RESULT_OK );
									finish();
                        }
                    }
                });
            }

            @Override
            public void onError(final int handle, final int errorCode) {
                VideoFilterPreviewActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dialog.dismiss();
                        isNextClicked = false;
                        Toast.makeText(VideoFilterPreviewActivity.this,
                                context.getString(R.string.camera_error_4), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        // The output name is built from the current time inside the app's storage folder, which
        // mkdir creates when missing (one level only).
        String displayName = MediaFileUtils.formatVideoFileName(this, System.currentTimeMillis());
        File folder = new File(Storage.PHOLAR_DIRECTORY);
        if (!folder.exists()) {
            folder.mkdir();
        }
        outputPath = Storage.PHOLAR_DIRECTORY + "/" + displayName + ".mp4";

        // Results -3 and 2 are handled at once as failures with different messages; any other
        // result leaves the dialog open for the listener's callbacks.
        int result = VideoSDK.encode(videoPath, outputPath, editItem.encodeParam, null);
        if (result == -3) {
            Toast.makeText(this, getString(R.string.camera_error_3), Toast.LENGTH_LONG).show();
            dialog.dismiss();
            exitWithCancel();
        } else if (result == 2) {
            Toast.makeText(this, getString(R.string.camera_error_1), Toast.LENGTH_LONG).show();
            dialog.dismiss();
            exitWithCancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the previous button: release and finish with RESULT_CANCELED.
        exitWithCancel();
    }

    /**
     * Both steps check for null, so calling this twice is harmless.
     */
    private void releaseResources() {
        releaseVideoView();
        if (mediaRetriever != null) {
            mediaRetriever.release();
            mediaRetriever = null;
        }
    }

    private void exitWithCancel() {
        releaseResources();

        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Stops playback if running, destroys and detaches the view, and clears both references so
     * that setupPlayer builds a new view; the cover and play button are shown again.
     */
    private void releaseVideoView() {
        if(videoView != null) {
			if(videoView.getMediaInterface().isPlaying()) {
			    videoView.getMediaInterface().stop();
			}
            videoView.destory();
            videoHolder.removeView(videoView);
			videoView = null;
            mediaInterface = null;
            playButton.setVisibility(View.VISIBLE);
            thumbnailImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the retriever only if none is held. NullPointerException and IllegalArgumentException
     * from the constructor each show a different error and end the activity with RESULT_CANCELED.
     */
    private void openRetriever() {
        try {
            if (mediaRetriever == null) {
                mediaRetriever = new VideoSDKMediaRetriever(videoPath);
            }
        } catch (NullPointerException e) {
            Toast.makeText(this, getString(R.string.camera_error_4), Toast.LENGTH_LONG).show();
            exitWithCancel();
        } catch (IllegalArgumentException e) {
            Toast.makeText(this, getString(R.string.camera_error_1), Toast.LENGTH_LONG).show();
            exitWithCancel();
        }
    }
}
