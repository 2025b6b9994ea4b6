/*
 * Runs the camera screen and passes its lifecycle, key, touch, orientation and activity-result
 * callbacks to one CameraModule, which onCreate picks from the launching Intent: a photo mode, a
 * video mode, or a loopic mode that reuses the photo module but adds a shot counter and a progress
 * bar. onCreate finds the views, sets up the mode, calls the module's init and then binds
 * MediaSaveService, whose connection hands the service to that module. The aspect-ratio state is
 * built only once the preview layout has been measured, so ratioManager is null until that posted
 * runnable runs. The ratio and grid choices are read from, and written back to, the module's local
 * preferences. The activity returns to its caller through endCameraActivity, doneProfileCamera or
 * cameraErrorFinish, and each of these finishes it.
 */
package com.naver.android.pholar.camera;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.R;
import com.naver.android.pholar.camera.orientation.OrientationEvent;
import com.naver.android.pholar.camera.ui.GridGuideView;
import com.naver.android.pholar.camera.ui.LoopicProgressBar;
import com.naver.android.pholar.camera.ui.RecordingProgressBar;
import com.naver.android.pholar.camera.ui.VerticalSeekBar;
import com.naver.android.pholar.camera.viewmodel.RatioManager;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.data.PhotoData;
import com.naver.android.pholar.custom.LoadingDialog;
import com.naver.android.pholar.edit.LoopicEditActivity;
import com.naver.android.pholar.edit.VideoFilterPreviewActivity;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.post.attachment.VideoPostItem;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.view.rotatableview.RotateEndListener;
import com.naver.android.view.rotatableview.view.RotatableImageButton;

import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends ActivityBase {
	private static final String TAG = "CameraActivity";

	/**
	 * Values for the MODULE_KEY Intent extra. When the extra is missing, onCreate falls back to
	 * LOOPIC_MODULE_INDEX.
	 */
	public static final int PHOTO_MODULE_INDEX = 0;
	public static final int VIDEO_MODULE_INDEX = 1;
	public static final int LOOPIC_MODULE_INDEX = 2;

	public static final String MODULE_KEY = "MODULE_KEY";
	public static final String LOOPIC_RESULT_KEY = "LOOPIC_RESULT_KEY";

	/**
	 * Static, so the same captured data is shared across instances. A RESULT_CANCELED result from
	 * a child activity releases it and sets it to null.
	 */
	public static PhotoData photoData;

	/**
	 * Request codes used when starting the edit screens and matched again in onActivityResult.
	 */
	private final int ACTIVITY_REQUESTCODE_LOOPIC = 10001;
	private final int ACTIVITY_REQUESTCODE_VIDEO_EDIT = 10002;

	/**
	 * Assigned once in onCreate and never replaced. Every forwarding override below assumes it is
	 * non-null after that point.
	 */
	CameraModule mCurrentModule;

	private ShutterButton mShutter;
	private FrameLayout mFrame;
	private View closeButton;
	private View cameraPreviewLayout;
	private VerticalSeekBar exposureSeekBar;
	private View exposureLayout;

	private View squareBlockView1;
	private View squareBlockView2;

	private View mRecordingTimeLayout;

	private RatioManager ratioManager;

	/**
	 * True while the 1:1 view is active with both block views covering the preview, false in 3:4
	 * or 4:3. It is persisted under "pref_square_view_key".
	 */
	private boolean mIsSquare;

	private View loopicCountLayout;// 루픽의 현재 카운트가 표시되는 레이아웃

	private RotatableImageButton timerImageView;
	private ImageView nextImageView;
	private RotatableImageButton ratioButton;
	private RotatableImageButton cameraSwitchButton;
	private RotatableImageButton gridButton, flashButton;
	private RecordingProgressBar progressBar;
	private LoopicProgressBar loopicProgressBar;

	private GridGuideView gridGuideView;

	private TextView pictureCurrentCount;
	private ImageView pictureSlashView;
	private TextView pictureTotalCount;

	private boolean isGridOn;

	private Handler handler = new Handler();

	/**
	 * Holds the output paths returned to the caller under "CAMERA_RESULT_KEY". It is cleared when
	 * a child activity is canceled.
	 */
	public ArrayList<String> cameraResultPathList;
	private ProgressDialog progressDialog;

	private List<View> touchReceivers;

	private LoadingDialog pholarProgressDialog;
	private int mCurrentModuleIndex;

	private View topLayout;

	private MyOrientationEventListener mOrientationListener;
	/**
	 * Installed by the orientation listener so the ratio button's icon changes only after its
	 * rotation animation ends. This one shows the portrait icon; the next one shows the landscape
	 * icon.
	 */
	private final RotateEndListener to34ImageChange = new RotateEndListener() {
		@Override
		public void onRotateEnd() {
			ratioButton.setImageResource(R.drawable.cam_rate_34);
		}
	};
	private final RotateEndListener to43ImageChange = new RotateEndListener() {
		@Override
		public void onRotateEnd() {
			ratioButton.setImageResource(R.drawable.cam_rate_43);
		}
	};

	private boolean isProfileCamera;

	/**
	 * The last rounded orientation. It starts as UNKNOWN and is fed back into
	 * Util.roundOrientation, so each new reading is rounded relative to the previous one.
	 */
	private int mLastRawOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

	private MediaSaveService mMediaSaveService;
	/**
	 * onServiceConnected calls into mCurrentModule. This is why onCreate binds only after the
	 * module has been created.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			mMediaSaveService = ((MediaSaveService.LocalBinder)binder).getService();
			mCurrentModule.onMediaSaveServiceConnected(mMediaSaveService);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mMediaSaveService = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.camera_main);

		// An extra value of 101 switches the activity into profile mode. This mode is always photo
		// and square, with the ratio and timer buttons hidden.
		if (getIntent().getIntExtra("cameraFrom", 0) == 101) {
			isProfileCamera = true;
		} else {
			isProfileCamera = false;
		}

		mFrame = ((FrameLayout)findViewById(R.id.camera_app_root));
		// Must run before the init*Mode calls, because those change the visibility of the views it
		// looks up.
		init();

		CameraManager.instance().setCameraActivity(this);
		if (isProfileCamera) {
			initPhotoMode();
			mCurrentModule = new PhotoModule();
			loopicCountLayout.setVisibility(View.GONE);
		} else {
			// Any value other than the photo or video index, including a missing extra, leads to
			// loopic mode.
			int moduleIndex = getIntent().getIntExtra(CameraActivity.MODULE_KEY, CameraActivity.LOOPIC_MODULE_INDEX);
			if (moduleIndex == CameraActivity.PHOTO_MODULE_INDEX) {
				initPhotoMode();
				mCurrentModule = new PhotoModule();
			} else if (moduleIndex == CameraActivity.VIDEO_MODULE_INDEX) {
				initVideoMode();
				mCurrentModule = new VideoModule();
			} else {
				initLoopicMode();
				// Loopic mode captures with PhotoModule. Only the counter, the shutter image and
				// the progress bar differ from photo mode.
				mCurrentModule = new PhotoModule();
			}
		}

		mCurrentModule.init(this, mFrame);

		// Reads the grid preference through mCurrentModule, so it must come after the module is
		// created.
		initGridGuideView();

		initListener();

		mOrientationListener = new MyOrientationEventListener(this);
		bindMediaSaveService();

		// Posted so it runs after layout, when the preview has real width and height. Each block
		// view is half the extra height. For example, a 1080x1440 preview gives h = (1440 - 1080)
		// / 2 = 180, which leaves a 1080x1080 square between the blocks.
		cameraPreviewLayout.post(new Runnable() {
			@Override
			public void run() {
				final int sw = cameraPreviewLayout.getWidth();
				final int sh = cameraPreviewLayout.getHeight();
				ratioManager = new RatioManager(sw, sh);
				int h = (sh - sw) / 2;
				squareBlockView1.getLayoutParams().height = h;
				squareBlockView2.getLayoutParams().height = h;

				if (!isProfileCamera) {
					SharedPreferences pref = mCurrentModule.getComboPreferences().getLocal();
					// Defaults to square when the preference has never been written.
					mIsSquare = pref.getBoolean("pref_square_view_key", true);

					if (mIsSquare) {
						ratioManager.setCurrentRect(0);
					} else {
						set34RatioView();
					}
				} else {
					// Profile mode always uses rect 0, the square, and ignores the stored
					// preference.
					ratioManager.setCurrentRect(0);
				}
				gridGuideView.getGridGuideBase().setGuideRect(ratioManager.getCurrentRect());
			}
		});
		// Runs before the posted runnable, which may then set mIsSquare to false from the
		// preference.
		mIsSquare = true;

		if (isProfileCamera) {
			initIsOnlyPhoto();
		}

		cameraResultPathList = new ArrayList<String>();
	}

	/**
	 * 프로필 카메라에서 들어왔을 때 다시 초기화 한다.
	 */
	private void initIsOnlyPhoto() {
		// Profile mode has no ratio switch or timer. Both buttons are hidden after the mode setup
		// that made the timer visible.
		ratioButton.setVisibility(View.GONE);
		timerImageView.setVisibility(View.GONE);
	}

	/**
	 * Looks up every view used elsewhere. touchReceivers collects six top controls that modules
	 * can get through getTouchReceivers, and the next button starts disabled.
	 */
	public void init() {
		mShutter = ((ShutterButton)findViewById(R.id.shutter_button));

		closeButton = findViewById(R.id.camera_close_button);
		cameraPreviewLayout = findViewById(R.id.camera_preview_layout);
		exposureLayout = findViewById(R.id.camera_exposure_layout);

		squareBlockView1 = findViewById(R.id.camera_square_block_1);
		squareBlockView2 = findViewById(R.id.camera_square_block_2);

		mRecordingTimeLayout = findViewById(R.id.recording_time_layout);
		loopicCountLayout = findViewById(R.id.picture_count_layout);

		topLayout = findViewById(R.id.camera_top_layout);

		nextImageView = (ImageView)findViewById(R.id.camera_next_button);
		timerImageView = (RotatableImageButton)findViewById(R.id.camera_timer_button);
		ratioButton = (RotatableImageButton)findViewById(R.id.camera_ratio_button);
		cameraSwitchButton = (RotatableImageButton)findViewById(R.id.camera_switch_button);
		gridButton = (RotatableImageButton)findViewById(R.id.camera_grid_button);
		flashButton = (RotatableImageButton)findViewById(R.id.camera_flash_button);
		gridGuideView = (GridGuideView)findViewById(R.id.camera_gird_guide_view);
		exposureSeekBar = (VerticalSeekBar)findViewById(R.id.camera_exposure_seek_bar);
		progressBar = (RecordingProgressBar)findViewById(R.id.record_progress_bar);
		loopicProgressBar = (LoopicProgressBar)findViewById(R.id.camera_loopic_progress_bar);

		pictureCurrentCount = (TextView)loopicCountLayout.findViewById(R.id.picture_current_count);
		pictureSlashView = (ImageView)loopicCountLayout.findViewById(R.id.picture_count_slash);
		pictureTotalCount = (TextView)loopicCountLayout.findViewById(R.id.picture_total_count);

		touchReceivers = new ArrayList<View>();
		touchReceivers.add(flashButton);
		touchReceivers.add(gridButton);
		touchReceivers.add(cameraSwitchButton);
		touchReceivers.add(closeButton);
		touchReceivers.add(timerImageView);
		touchReceivers.add(nextImageView);

		nextImageView.setEnabled(false);

	}

	/**
	 * Switches to 1:1: rect 0, a small button size and margin, and both block views made visible
	 * and slid in from the top and bottom.
	 */
	private void set11RatioView() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)ratioButton
				.getLayoutParams();

		ratioButton.setImageResource(R.drawable.camera_selector_rate11_button);
		params.width = (int)getResources().getDimension(R.dimen.camera_rate_11_button_size);
		params.height = (int)getResources().getDimension(R.dimen.camera_rate_11_button_size);
		params.leftMargin = (int)getResources().getDimension(R.dimen.camera_rate_11_button_margin_left);
		ratioManager.setCurrentRect(0);
		mIsSquare = true;
		setVisibilitySquareBlockView(View.VISIBLE);

		Animation slide_in_top = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.abc_slide_in_top);
		// The guide rectangle is updated only when the top block's slide-in ends, so the grid
		// changes once the blocks are in place.
		slide_in_top.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				gridGuideView.getGridGuideBase().setGuideRect(ratioManager.getCurrentRect());
				gridGuideView.invalidate();
			}
		});
		squareBlockView1.startAnimation(slide_in_top);

		Animation slide_in_bottom = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.abc_slide_in_bottom);
		squareBlockView2.startAnimation(slide_in_bottom);

	}

	/**
	 * Switches to the tall or wide ratio based on the current orientation. At 90 or 270 it uses
	 * rect 2 with the 4:3 icon, otherwise rect 1 with the 3:4 icon. The block views then slide
	 * out.
	 */
	private void set34RatioView() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)ratioButton
				.getLayoutParams();

		final int currRorate = OrientationEvent.getCurrentOrientation();
		if (currRorate == 90 || currRorate == 270) {
			ratioButton.setImageResource(R.drawable.camera_selector_rate43_button);
			ratioManager.setCurrentRect(2);
		} else {
			ratioButton.setImageResource(R.drawable.camera_selector_rate34_button);
			ratioManager.setCurrentRect(1);
		}

		params.width = (int)getResources().getDimension(R.dimen.camera_rate_34_button_width);
		params.height = (int)getResources().getDimension(R.dimen.camera_rate_34_button_height);
		params.leftMargin = (int)getResources().getDimension(R.dimen.camera_rate_34_button_margin_left);
		mIsSquare = false;

		Animation slide_in_top = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.abc_slide_out_top);
		slide_in_top.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// If the user switched back to square during the slide-out, set11RatioView has
				// already made the blocks visible, so they are not hidden here.
				if (!mIsSquare) {
					setVisibilitySquareBlockView(View.GONE);
				}
				// In 4:3 the grid is drawn from the rect returned by getRect_3_4, not from the
				// current rect.
				if (ratioManager.is43Ratio()) {
					gridGuideView.getGridGuideBase().setGuideRect(ratioManager.getRect_3_4());
				} else {
					gridGuideView.getGridGuideBase().setGuideRect(ratioManager.getCurrentRect());
				}
				gridGuideView.invalidate();
			}
		});
		squareBlockView1.startAnimation(slide_in_top);

		Animation slide_in_bottom = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.abc_slide_out_bottom);
		squareBlockView2.startAnimation(slide_in_bottom);

	}

	private void initListener() {
		// Close goes through onBackPressed, so the module can intercept it and a paused activity
		// ignores it.
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatLogger.logClick(NClicks.CAMERA_CLOSE);
				onBackPressed();
			}
		});

		ratioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatLogger.logClick(NClicks.CAMERA_RATIO);
				// Toggles between square and non-square. The preference is written after the
				// toggle, because set11RatioView and set34RatioView update mIsSquare.
				if (ratioManager.is34Ratio() || ratioManager.is43Ratio()) {
					set11RatioView();
				} else {
					set34RatioView();
				}

				SharedPreferences.Editor editor = mCurrentModule.getComboPreferences().getLocal().edit();
				editor.putBoolean("pref_square_view_key", mIsSquare);
				editor.apply();
			}
		});

		gridButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatLogger.logClick(NClicks.CAMERA_GUIDE);
				isGridOn = !isGridOn;

				setGridGuideView();
			}
		});

	}

	/**
	 * Loads the saved grid state (off by default), sets the grid type and applies it, which also
	 * writes the preference back.
	 */
	private void initGridGuideView() {
		isGridOn = mCurrentModule.getComboPreferences().getLocal()
				.getBoolean("pref_grid_guide_key", false);
		gridGuideView.getGridGuideBase().setGridType(51);

		setGridGuideView();
	}

	/**
	 * Sets the grid button icon and guide visibility from isGridOn, then persists isGridOn. This
	 * happens on every call, including the first one from initGridGuideView.
	 */
	private void setGridGuideView() {
		if (isGridOn == false) {
			gridButton.setImageResource(R.drawable.cam_grid_off);
			gridGuideView.setVisibility(View.GONE);

		} else {
			gridButton.setImageResource(R.drawable.cam_grid);
			gridGuideView.setVisibility(View.VISIBLE);
		}

		SharedPreferences.Editor editor = mCurrentModule.getComboPreferences().getLocal().edit();
		editor.putBoolean("pref_grid_guide_key", isGridOn);
		editor.apply();
	}

	/**
	 * Photo mode shows the counter with picture_max_count as the total. The current count is the
	 * number of items already in PostInfoManager's list, so earlier attachments count toward the
	 * limit.
	 */
	private void initPhotoMode() {
		mCurrentModuleIndex = PHOTO_MODULE_INDEX;
		timerImageView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		mRecordingTimeLayout.setVisibility(View.GONE);
		loopicCountLayout.setVisibility(View.VISIBLE);

		mShutter.setImageResource(R.drawable.camera_selector_photo_shutter_button);

		loopicProgressBar.setVisibility(View.GONE);
		int loopicMaxCount = getResources().getInteger(R.integer.picture_max_count);
		pictureTotalCount.setText(String.valueOf(loopicMaxCount));
		pictureCurrentCount.setText(String.valueOf(PostInfoManager.getInstance().getPostInfoList().size()));
	}

	/**
	 * Video mode shows the recording progress bar and time, and hides the timer and the counter.
	 */
	private void initVideoMode() {
		mCurrentModuleIndex = VIDEO_MODULE_INDEX;
		timerImageView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		mRecordingTimeLayout.setVisibility(View.VISIBLE);
		loopicCountLayout.setVisibility(View.GONE);

		loopicProgressBar.setVisibility(View.GONE);

	}

	/**
	 * Loopic mode hides the next button, shows its own progress bar, and starts the counter at 0
	 * out of the loopic_count resource.
	 */
	private void initLoopicMode() {
		mCurrentModuleIndex = LOOPIC_MODULE_INDEX;
		nextImageView.setVisibility(View.GONE);
		timerImageView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		mRecordingTimeLayout.setVisibility(View.GONE);
		loopicCountLayout.setVisibility(View.VISIBLE);

		mShutter.setImageResource(R.drawable.camera_selector_loopic_shutter_button);

		loopicProgressBar.setVisibility(View.VISIBLE);

		int loopicMaxCount = getResources().getInteger(R.integer.loopic_count);
		pictureTotalCount.setText(String.valueOf(loopicMaxCount));
		pictureCurrentCount.setText("0");
	}

	public boolean isSquare() {
		return mIsSquare;
	}

	public ImageView getTimerImageView() {
		return timerImageView;
	}

	public ImageView getNextImageView() {
		return nextImageView;
	}

	public VerticalSeekBar getExposureSeekBar() {
		return exposureSeekBar;
	}

	public View getExposureLayout() {
		return exposureLayout;
	}

	public View getCameraSwitchButton() {
		return cameraSwitchButton;
	}

	public ImageView getFlashView() {
		return flashButton;
	}

	public View getRatioButton() {
		return ratioButton;
	}

	public RecordingProgressBar getRecordingProgressBar() {
		return progressBar;
	}

	public View getRecordingTimeLayout() {
		return mRecordingTimeLayout;
	}

	public LoopicProgressBar getLoopicProgressBar() {
		return loopicProgressBar;
	}

	public List<View> getTouchReceivers() {
		return touchReceivers;
	}

	/**
	 * Profile mode returns RESULT_OK with an empty Intent.
	 */
	public void doneProfileCamera() {
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onDestroy() {
		// The video module's temporary files are deleted before the save service is unbound and
		// the activity is torn down.
		if (mCurrentModule != null && mCurrentModule instanceof VideoModule) {
			((VideoModule)mCurrentModule).deleteAllTempFiles();
		}
		unbindMediaSaveService();
		super.onDestroy();
	}

	/**
	 * The bitmap lists go to the editor through the MainApplication singleton, not through Intent
	 * extras. The result comes back with ACTIVITY_REQUESTCODE_LOOPIC.
	 */
	public void startLoopicEditActivity(ArrayList<Bitmap> images, ArrayList<Bitmap> saveImages) {
		MainApplication.getInstance().setPreviewBitmaps(images);
		MainApplication.getInstance().setSavedBitmaps(saveImages);

		Intent intent = new Intent(this, LoopicEditActivity.class);
		startActivityForResult(intent, ACTIVITY_REQUESTCODE_LOOPIC);
	}

	public void startVideoFilterActivity(final String path) {

		// Posted to the UI thread so it can be called from another thread. The clip item is
		// created with zeroed fields before its aspect ratio is set.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				PostInfoManager.getInstance().clipInfo = new VideoPostItem(path, 0, 0, 0.0, 0.0, 0L);

				String ratio = ratioManager.getCurrentRatio();
				// The ratio string is "width:height". For example, "3:4" splits into 3 and 4,
				// which are passed to setAspectRatio.
				String[] aspects = ratio.split(":");

				PostInfoManager.getInstance().clipInfo.setAspectRatio(Integer.parseInt(aspects[0]), Integer.parseInt(aspects[1]));

				Intent intent = new Intent(CameraActivity.this, VideoFilterPreviewActivity.class);
				startActivityForResult(intent, ACTIVITY_REQUESTCODE_VIDEO_EDIT);
			}
		});


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The module sees every result first, whatever the request code or result.
		mCurrentModule.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Only the loopic editor's result is handled here. Its single path replaces the list
			// and the activity finishes with it.
			case ACTIVITY_REQUESTCODE_LOOPIC:
				String loopicFilePath = data.getStringExtra(CameraActivity.LOOPIC_RESULT_KEY);

				cameraResultPathList.clear();
				cameraResultPathList.add(loopicFilePath);

				endCameraActivity();
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			/**
			 * 기록된 이미지 데이터를 리소스에서 해제한다.
			 */
			if (photoData != null) {
				// Runs when any child activity is canceled. It drops the shared photo data and any
				// collected paths.
				photoData.release();
			}
			photoData = null;
			cameraResultPathList.clear();
		}
	}

	public ShutterButton getShutterButton() {
		return mShutter;
	}

	public void setVisibilitySquareBlockView(int visible) {
		squareBlockView1.setVisibility(visible);
		squareBlockView2.setVisibility(visible);
	}

	public void setVisibilityTopButton(int visible) {
		topLayout.setVisibility(visible);
	}

	public boolean isInCameraApp() {
		// mShowCameraAppView is inherited from ActivityBase.
		return mShowCameraAppView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mCurrentModule.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		// mPaused is set first so that touch and back events are ignored while the module pauses.
		// The module gets hooks both before and after super.onPause.
		mPaused = true;
		mOrientationListener.disable();
		mCurrentModule.onPauseBeforeSuper();
		super.onPause();
		mCurrentModule.onPauseAfterSuper();
	}

	@Override
	public void onResume() {
		// Mirrors onPause. Any progress dialog still showing when the user returns is dismissed.
		mPaused = false;
		mOrientationListener.enable();
		mCurrentModule.onResumeBeforeSuper();
		super.onResume();
		mCurrentModule.onResumeAfterSuper();

		StatLogger.logEvent(TAG);
		dismissProgressDialog();
	}

	private void bindMediaSaveService() {
		Intent i = new Intent(this, MediaSaveService.class);
		bindService(i, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * The service's listener is cleared before unbinding, so it no longer points at this activity.
	 */
	private void unbindMediaSaveService() {
		if (mMediaSaveService != null) {
			mMediaSaveService.setListener(null);
		}
		if (mConnection != null) {
			unbindService(mConnection);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mCurrentModule.onStop();
	}

	@Override
	protected void installIntentFilter() {
		super.installIntentFilter();
		mCurrentModule.installIntentFilter();
	}

	@Override
	public void onBackPressed() {
		// Back does nothing while paused. Otherwise the module can consume it by returning true.
		if (!mPaused && !mCurrentModule.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always goes through onBackPressed and is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		// The module gets first chance at other keys, and the base class gets them only if the
		// module declines.
		return mCurrentModule.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mCurrentModule.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// All touches are swallowed while the module is done or the activity is paused.
		if (mCurrentModule.isDone() || mPaused) {
			return true;
		}

		// Touches below the preview's height go to normal view dispatch, which is where the bottom
		// controls are. For example, with a 1440 px preview a touch at y = 1500 reaches super. In
		// video trash-ready mode, every touch goes to the module.
		if (!isTrashReadyMode() && cameraPreviewLayout.getHeight() < ev.getY()) {
			return super.dispatchTouchEvent(ev);
		} else {
			return mCurrentModule.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Lets the module hand an event to the standard view dispatch, skipping the routing in
	 * dispatchTouchEvent.
	 */
	public boolean superDispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onSingleTapUp(View view, int x, int y) {}

	@Override
	public void onPreviewTextureCopied() {
		mCurrentModule.onPreviewTextureCopied();
	}

	@Override
	public void onCaptureTextureCopied() {
		mCurrentModule.onCaptureTextureCopied();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		mCurrentModule.onUserInteraction();
	}

	@Override
	protected boolean updateStorageHintOnResume() {
		return mCurrentModule.updateStorageHintOnResume();
	}

	@Override
	public void updateCameraAppView() {
		super.updateCameraAppView();
		mCurrentModule.updateCameraAppView();
	}

	/**
	 * These capture timings exist only on PhotoModule, and -1 is returned for any other module.
	 */
	public long getAutoFocusTime() {
		return (mCurrentModule instanceof PhotoModule) ? ((PhotoModule)mCurrentModule).mAutoFocusTime
				: -1;
	}

	public long getShutterLag() {
		return (mCurrentModule instanceof PhotoModule) ? ((PhotoModule)mCurrentModule).mShutterLag
				: -1;
	}

	public long getShutterToPictureDisplayedTime() {
		return (mCurrentModule instanceof PhotoModule) ? ((PhotoModule)mCurrentModule).mShutterToPictureDisplayedTime
				: -1;
	}

	public long getPictureDisplayedToJpegCallbackTime() {
		return (mCurrentModule instanceof PhotoModule) ? ((PhotoModule)mCurrentModule).mPictureDisplayedToJpegCallbackTime
				: -1;
	}

	public long getJpegCallbackFinishTime() {
		return (mCurrentModule instanceof PhotoModule) ? ((PhotoModule)mCurrentModule).mJpegCallbackFinishTime
				: -1;
	}

	public long getCaptureStartTime() {
		return (mCurrentModule instanceof PhotoModule) ? ((PhotoModule)mCurrentModule).mCaptureStartTime
				: -1;
	}

	/**
	 * Always false unless the current module is a VideoModule.
	 */
	public boolean isRecording() {
		return (mCurrentModule instanceof VideoModule) ? (((VideoModule)mCurrentModule).isRecording()) : false;
	}

	public boolean isTrashReadyMode() {
		return (mCurrentModule instanceof VideoModule) ? (((VideoModule)mCurrentModule).isTrashReadyMode()) : false;
	}

	public CameraScreenNail getCameraScreenNail() {
		return mCameraScreenNail;
	}

	public MediaSaveService getMediaSaveService() {
		return mMediaSaveService;
	}

	public boolean isProfileCamera() {
		return isProfileCamera;
	}

	public void disableOrientationListener() {
		mOrientationListener.disable();
	}

	public void enableOrientationListener() {
		mOrientationListener.enable();
	}

	public void setPaused(boolean paused) {
		mPaused = paused;
	}

	public boolean getPaused() {
		return mPaused;
	}

	public int getCurrentModuleIndex() {
		return mCurrentModuleIndex;
	}

	/**
	 * Creates a new dialog on every call. dismissProgressDialog closes it and clears the
	 * reference.
	 */
	public void showCustomProgressDialog() {
		pholarProgressDialog = new LoadingDialog(this);
		pholarProgressDialog.setShowMessage(false);
		pholarProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pholarProgressDialog.setCanceledOnTouchOutside(false);
		pholarProgressDialog.show();
	}

	/**
	 * Errors from dismiss are swallowed, and both references are set to null in every case, so
	 * calling this again is harmless.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {}
			progressDialog = null;
		}

		if (pholarProgressDialog != null) {
			try {
				pholarProgressDialog.dismiss();
			} catch (Exception e) {}
			pholarProgressDialog = null;
		}
	}

	public LoadingDialog getPholarProgressDialog() {
		return pholarProgressDialog;
	}

	/**
	 * The next three methods color the loopic counter as shots are taken. resetLoopicCount returns
	 * it to 0, with default colors and an empty progress bar.
	 */
	public void setTextPictureCurrentCount(String str) {
		pictureCurrentCount.setText(str);
	}

	public void activeLoopicCurrentCount() {
		pictureCurrentCount.setTextColor(getResources().getColor(R.color.loopic_color));
	}

	public void activeLoopicCount() {
		pictureSlashView.setImageResource(R.drawable.cam_slash_active);
		pictureTotalCount.setTextColor(getResources().getColor(R.color.loopic_color));
	}

	public void resetLoopicCount() {
		loopicProgressBar.reset();

		pictureCurrentCount.setText("0");
		pictureCurrentCount.setTextColor(getResources().getColor(R.color.loopic_default_color));

		pictureSlashView.setImageResource(R.drawable.cam_slash_default);
		pictureTotalCount.setTextColor(getResources().getColor(R.color.loopic_default_color));
	}

	public void addLoopicProgressBar() {
		loopicProgressBar.addCount();
	}

	/**
	 * Runs on the UI thread so modules can call it from any thread. Orientation updates stop
	 * before finishing, and cameraResultPathList is returned as the result.
	 */
	public void endCameraActivity() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				disableOrientationListener();

				Intent intent = new Intent();
				intent.putStringArrayListExtra("CAMERA_RESULT_KEY", cameraResultPathList);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * Shows the unsupported-camera message and finishes with RESULT_CANCELED.
	 */
	public void cameraErrorFinish() {
		Toast.makeText(this, getString(R.string.camera_not_support), Toast.LENGTH_LONG).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * May run off the UI thread, so the fade-in is posted to it.
	 */
	private final Runnable mOnFrameDrawn = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(mFadeInCameraScreenNail);
		}
	};

	private ObjectAnimator mCameraSwitchAnimator;
	private final Runnable mFadeInCameraScreenNail = new Runnable() {
		public void run() {
			// Fades the screen nail's alpha from 0 to 1 after a 50 ms delay.
			mCameraSwitchAnimator = ObjectAnimator.ofFloat(getCameraScreenNail(), "alpha", 0f, 1f);
			mCameraSwitchAnimator.setStartDelay(50);
			mCameraSwitchAnimator.start();
		}
	};

	/**
	 * Rounds sensor orientation, forwards it to the module, and rotates the top buttons to match.
	 */
	private class MyOrientationEventListener extends OrientationEventListener {
		public MyOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// We keep the last known orientation. So if the user first orient
			// the camera then point the camera to floor or sky, we still have
			// the correct orientation.
			if (orientation == ORIENTATION_UNKNOWN) {
				return;
			}
			// Rounding uses the previous value, so readings near a boundary keep the last
			// orientation instead of flipping back and forth.
			mLastRawOrientation = Util.roundOrientation(orientation, mLastRawOrientation);

			mCurrentModule.onOrientationChanged(mLastRawOrientation);

			/**
			 * 아이콘들 회전
			 */
			OrientationEvent.setCurrentOrientation(mLastRawOrientation);
			// Each button rotates to the stored orientation with animation.
			gridButton.rotateTo(OrientationEvent.getCurrentOrientation(), true);

			ratioButton.rotateTo(OrientationEvent.getCurrentOrientation(), true);
			// ratioManager is null until the posted layout runnable in onCreate has run.
			if (ratioManager != null) {
				// In the non-square ratio, turning to 90 or 270 selects rect 2 and the 4:3 icon,
				// and any other angle selects rect 1 and the 3:4 icon. The icon is swapped when
				// the rotation animation ends. In square mode, no icon change is scheduled.
				if (ratioManager.is34Ratio() || ratioManager.is43Ratio()) {
					if (OrientationEvent.getCurrentOrientation() == 270
							|| OrientationEvent.getCurrentOrientation() == 90) {
						ratioButton.setRotateEndListener(to43ImageChange);
						ratioManager.setCurrentRect(2);
					} else {
						ratioButton.setRotateEndListener(to34ImageChange);
						ratioManager.setCurrentRect(1);
					}
				} else {
					ratioButton.setRotateEndListener(null);
				}
			}

			cameraSwitchButton.rotateTo(OrientationEvent.getCurrentOrientation(), true);
			flashButton.rotateTo(OrientationEvent.getCurrentOrientation(), true);
			timerImageView.rotateTo(OrientationEvent.getCurrentOrientation(), true);

		}
	}
}
