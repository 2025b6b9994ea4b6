/*
 * Crop screen for a new profile picture: it loads the image at imagePath into a TouchImageView
 * that the user pans and zooms. On the complete button it captures what the view shows and uploads
 * it with the ProfilePicUploader given by setUploader. The touching and processing flags block the
 * button during a gesture and during an upload. The fragment closes itself when the upload's "eci"
 * event arrives or when capture fails, and temp files are cleaned up in onDestroyView.
 */
package com.naver.android.pholar.profile.icon;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.custom.TouchImageView;
import com.naver.android.pholar.util.DisplayUtil;

import java.io.File;
import java.util.Map;

public class ProfileIconEditFragment extends BaseFragment {

	private final String tag = "ProfileIconCropFragment";

	private RelativeLayout rootView;
	private TouchImageView cropView;
	private LinearLayout loadingIcon;

	private ProfilePicUploader uploader;

	private String imagePath;
	private boolean isFromCamera;

	private File tempFile;

	/**
	 * Set on touch down or move, and cleared 300 ms after the finger lifts or the gesture is
	 * cancelled.
	 */
	private boolean touching = false;
	/**
	 * True from the complete tap until resetProcessing; repeat taps in that time only show a
	 * toast.
	 */
	private boolean processing = false;

	public ProfileIconEditFragment() {
		super();

		this.enabled = false;
		this.screenName = "ProfileIconCropFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both values come from ProfileEditFragment.showCropScreen; setUploader must also have
		// been called before the complete button is used.
		imagePath = getArguments().getString("imagePath");
		isFromCamera = getArguments().getBoolean("isFromCamera");

		app.getEventBus().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_profile_icon_crop, container, false);

		// navi button
		View view = rootView.findViewById(R.id.fpic_prev_button);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.onBackPressed();
			}
		});

		view = rootView.findViewById(R.id.fpic_complete_button);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cropView == null)
					return;

				if (touching) {
					Toast.makeText(activity, activity.getString(R.string.profile_icon_crop_01), Toast.LENGTH_SHORT).show();
					return;
				}

				if (processing)
					Toast.makeText(activity, activity.getString(R.string.profile_icon_crop_02), Toast.LENGTH_SHORT).show();
				else {
					processing = true;
					showLoading();
					uploadCroppedImage();
				}
			}
		});

		loadingIcon = (LinearLayout) rootView.findViewById(R.id.fpic_loading_icon);

		// Decoded through DisplayUtil.decodeSampledBitmap with 4000 by 4000 as the requested size.
		// A null path or a failed decode shows a toast and leaves cropView null, which makes the
		// complete button do nothing.
		if (imagePath != null) {
			// load primary image.
			final Bitmap image = DisplayUtil.decodeSampledBitmap(imagePath, 4000, 4000);
			if (image != null) {
				cropView = (TouchImageView) rootView.findViewById(R.id.fpic_crop_base);

				// The longer side is scaled down to at most 1080, keeping the aspect ratio. A
				// 4000x3000 image gives ratio 0.27 and 1080x810, and 2000x3000 gives 720x1080. A
				// square image takes the height branch.
				if (image.getWidth() > image.getHeight()) {
					if (image.getWidth() > 1080) {
						float ratio = 1080f / (float) image.getWidth();
						int height = (int) ((float) image.getHeight() * ratio);
						Bitmap img = Bitmap.createScaledBitmap(image, 1080, height, false);
						cropView.setImageBitmap(img);
					} else
						cropView.setImageBitmap(image);
				} else {
					if (image.getHeight() > 1080) {
						float ratio = 1080f / (float) image.getHeight();
						int width = (int) ((float) image.getWidth() * ratio);
						Bitmap img = Bitmap.createScaledBitmap(image, width, 1080, false);
						cropView.setImageBitmap(img);
					} else
						cropView.setImageBitmap(image);
				}

				// The listener returns false, so the TouchImageView still receives and handles the
				// gesture itself.
				cropView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cropView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							touching = true;
							break;
						case MotionEvent.ACTION_MOVE:
							touching = true;
							break;
						case MotionEvent.ACTION_CANCEL:
							// Each lift or cancel posts its own delayed reset on a new Handler.
							new Handler().postDelayed(new ResetTouchRunnable(), 300);
							break;
						case MotionEvent.ACTION_UP:
							new Handler().postDelayed(new ResetTouchRunnable(), 300);
							break;
						}
						return false;
					}
				});
			} else
				activity.showToast(activity.getString(R.string.profile_icon_crop_03), 1);
		} else
			activity.showToast(activity.getString(R.string.profile_icon_crop_03), 1);

		return rootView;
	}

	private void showLoading() {
		loadingIcon.setVisibility(View.VISIBLE);
		AnimationDrawable animation = (AnimationDrawable) loadingIcon.getBackground();
		animation.start();
	}

	private void hideLoading() {
		AnimationDrawable animation = (AnimationDrawable) loadingIcon.getBackground();
		animation.stop();
		loadingIcon.setVisibility(View.GONE);
	}

	public void setUploader(ProfilePicUploader uploader) {
		this.uploader = uploader;
	}

	/**
	 * The drawing cache holds exactly what the view shows, so the visible crop becomes the
	 * picture. It is copied with createBitmap before the cache is disabled, then resized, saved at
	 * quality 90 and uploaded. processing stays true until the "eci" event arrives.
	 */
	private void uploadCroppedImage() {
		cropView.setDrawingCacheEnabled(true);
		Bitmap drawingCache = cropView.getDrawingCache(true);

		if (drawingCache != null) {
			Bitmap croppedBitmap = Bitmap.createBitmap(drawingCache);
			if (croppedBitmap != null) {
				Bitmap resizeBitmap = DisplayUtil.resizeBitmap(croppedBitmap);
				tempFile = DisplayUtil.saveToTempFile(resizeBitmap, 90);
				uploader.uploadPicture(tempFile);
				cropView.setDrawingCacheEnabled(false);
			} else {
				cropView.setDrawingCacheEnabled(false);
				// A capture failure closes the screen without uploading.
				resetProcessing();
			}
		} else {
			cropView.setDrawingCacheEnabled(false);
			resetProcessing();
		}
	}

	/**
	 * Clears the flag, stops the spinner and closes this fragment; it is called on capture failure
	 * and on the upload's "eci" event.
	 */
	private void resetProcessing() {
		processing = false;
		hideLoading();
		activity.closeFragment(true);
	}

	@Override
	public void onEvent(Map<String, Object> _em) {
		if ("eci".equals(_em.get("event"))) {
			resetProcessing();
		}
	}

	@Override
	public void onDestroyView() {
		// Only gallery picks call DisplayUtil.clearTempImages, while the cropped file written by
		// uploadCroppedImage is deleted whenever it exists.
		if (!isFromCamera)
			DisplayUtil.clearTempImages(activity);

		if (tempFile != null && tempFile.exists())
			tempFile.delete();

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		app.getEventBus().unregister(this);

		super.onDestroy();
	}

	/* ---------- RUNNABLE ---------- */

	private class ResetTouchRunnable implements Runnable {
		@Override
		public void run() {
			// Runs 300 ms after a lift or cancel, so a gesture that ends and restarts within that
			// window is set back to true by its next down or move.
			touching = false;
		}
	}

}
