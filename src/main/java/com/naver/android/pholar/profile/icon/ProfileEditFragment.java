/*
 * Profile picture editor that shows the member's name and icon and offers to take a photo, pick
 * one from the gallery or delete the icon. A camera shot returns through onActivityResult and a
 * gallery pick through the ImagePickerManager listener; both open ProfileIconEditFragment with the
 * ProfilePicUploader created here. Deletion uploads null directly. When an upload finishes, an
 * "eci" event on the event bus carries the new URL, and updateIcon redraws the icon.
 */
package com.naver.android.pholar.profile.icon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.image.picker.api.ImagePickerListener;
import com.image.picker.api.ImagePickerManager;
import com.image.picker.api.PickedImage;
import com.naver.android.pholar.R;
import com.naver.android.pholar.camera.CameraActivity;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.common.Thumb;
import com.naver.android.pholar.custom.UrlSetableRoundedImageView;
import com.naver.android.pholar.post.attachment.PostInfoManager;
import com.naver.android.pholar.util.DisplayUtil;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.util.TextViewUtils;
import com.naver.android.pholar.util.ThumbUrlBuilder;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ProfileEditFragment extends BaseFragment implements ImagePickerListener {

	private final String tag = "ProfileIconFragment";

	private RelativeLayout rootView;
	private UrlSetableRoundedImageView iconView;
	private LinearLayout deleteButton;

	private ProfilePicUploader uploader;
	private ProfileIconDialog iconDialog;
	private ImagePickerManager galleryHelper;
	private long memberNo;
	private String iconUrl;
	private String name;

	/* ---------- lifecycle ---------- */

	public ProfileEditFragment() {
		super();

		this.enabled = false;
		this.screenName = "ProfileIconFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must carry memberNo, iconUrl and name; getArguments() is read without a
		// null check.
		memberNo = getArguments().getLong("memberNo");
		iconUrl = getArguments().getString("iconUrl");
		name = getArguments().getString("name");

		// Created once here and handed to each crop screen, so every upload goes through this one
		// instance.
		uploader = new ProfilePicUploader(app);

		app.getEventBus().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_profile_icon, container, false);

		// navi button
		View view = rootView.findViewById(R.id.fpi_prev_button);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.onBackPressed();
			}
		});

		deleteButton = (LinearLayout) rootView.findViewById(R.id.fpi_delete);

		TextView tv = (TextView) rootView.findViewById(R.id.fpi_name);
		tv.setTypeface(TextViewUtils.getBoldTypeface());
		tv.setText(name);

		iconView = (UrlSetableRoundedImageView) rootView.findViewById(R.id.fpi_icon);
		if (StringUtils.isNotBlank(iconUrl)) {
			iconView.setImageAnimation(R.anim.bitmap_fade_in_400);
			// The thumb suffix for the edit size is appended to the base icon URL.
			iconView.setImageUrl(iconUrl + ThumbUrlBuilder.getThumbUrl(Thumb.PROFILE_EDIT_ICON));
		}

		view = rootView.findViewById(R.id.fpi_edit);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new dialog is built on every tap and receives the current iconUrl, which
				// decides whether the delete option shows.
				iconDialog = new ProfileIconDialog(activity, iconUrl);
				iconDialog.show();
				iconDialog.setCanceledOnTouchOutside(true);
				iconDialog.setOptionListener(new ProfileIconDialog.IconOptionListener() {
					@Override
					public void onIconOption(int option) {
						switch (option) {
						case 0:
							// Take a picture
							StatLogger.logClick(NClicks.PROFILE_PHOTO);
							// The camera is refused with a toast while PostInfoManager reports any
							// status other than -1.
							if (PostInfoManager.getInstance().getStatus() != -1) {
								Toast.makeText(getActivity(), getString(R.string.camera_start_fail_during_sending_post),
										Toast.LENGTH_SHORT).show();
								return;
							}
							Intent intentCamera = new Intent(getActivity(), CameraActivity.class);
							intentCamera.putExtra("cameraFrom", 101);
							// Request code 101 is matched in onActivityResult; cameraFrom carries
							// the same value.
							startActivityForResult(intentCamera, 101);
							break;
						case 1:
							// Select from gallery
							StatLogger.logClick(NClicks.PROFILE_GALLERY);
							// Request code 291 is matched in onActivityResult, which passes the
							// result back to this same helper.
							galleryHelper = new ImagePickerManager(ProfileEditFragment.this, 291, "pholar_temp", false);
							galleryHelper.setListener(ProfileEditFragment.this);
							try {
								galleryHelper.choose();

							} catch (Exception e) {
								e.printStackTrace();
							}

							break;
						case 2:
							// Delete current icon
							StatLogger.logClick(NClicks.PROFILE_DELETE);
							// Cleared locally before null is uploaded; the "eci" event later sets
							// the value from the server's answer.
							iconUrl = null;
							uploader.uploadPicture(null);
							break;
						default:
							break;
						}
					}
				});
			}
		});
		return rootView;
	}

	@Override
	public void onItemSelected3(int requestCode) {
		switch (requestCode) {
		case 46:
			// gallery
			StatLogger.logClick(NClicks.PROFILE_GALLERY);
			galleryHelper = new ImagePickerManager(this, 291, "pholar_temp", false);
			galleryHelper.setListener(this);
			try {
				galleryHelper.choose();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 54:
			// take a picture
			StatLogger.logClick(NClicks.PROFILE_PHOTO);
			Intent intentCamera = new Intent(getActivity(), CameraActivity.class);
			intentCamera.putExtra("cameraFrom", 101);
			startActivityForResult(intentCamera, 101);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera result is read from the static CameraActivity.photoData, saved to a temp file
		// at quality 100, and opened for cropping marked as coming from the camera.
		if (requestCode == 101) {
			if (activity.RESULT_OK == resultCode) {
				// Store tempfile
				showCropScreen(DisplayUtil.saveToTempFile(CameraActivity.photoData.getBitmap(), 100).getPath(), true);
			}
		} else if (requestCode == 291) {
			// Call from Gallery.
			if (activity.RESULT_OK == resultCode) {
				// galleryHelper must still be the instance set up when the picker was opened; it
				// reports back through onImagePicked.
				galleryHelper.submit(requestCode, data);
			}
		}
	}

	@Override
	public void onImagePicked(PickedImage result) {
		// Posted to the UI thread so the fragment switch runs there, whatever thread the picker
		// calls back on.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// request Crop.
				showCropScreen(result.getFilePath(), false);
			}
		});
	}

	@Override
	public void onError(String msg) {
	}

	/**
	 * The crop screen gets imagePath and isFromCamera as arguments plus this fragment's uploader.
	 * isFromCamera decides whether it clears temp images when its view is destroyed.
	 */
	private void showCropScreen(String imagePath, boolean isFromCamera) {
		Bundle args = new Bundle();
		args.putString("imagePath", imagePath);
		args.putBoolean("isFromCamera", isFromCamera);

		ProfileIconEditFragment fragment = new ProfileIconEditFragment();
		fragment.setArguments(args);
		fragment.setUploader(uploader);
		activity.showFragment(fragment);
	}

	@Override
	public void onEvent(Map<String, Object> _em) {
		// iconUrl is updated so that a dialog opened later offers delete to match the new state.
		if ("eci".equals(_em.get("event"))) {
			iconUrl = (String) _em.get("iconImageUrl");
			updateIcon((String) _em.get("iconImageUrl"));
		}
	}

	public void updateIcon(String url) {
		// A blank URL draws the placeholder drawable with a fade-in; otherwise the thumbnail loads
		// from the URL plus the edit-size suffix.
		if (StringUtils.isBlank(url)) {
			deleteButton.setVisibility(View.VISIBLE);
			iconView.setImageResource(R.drawable.common_noneprofile);
			iconView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bitmap_fade_in_200));
		} else {
			deleteButton.setVisibility(View.GONE);
			iconView.setImageAnimation(R.anim.bitmap_fade_in_200);
			iconView.setImageUrl(url + ThumbUrlBuilder.getThumbUrl(Thumb.PROFILE_EDIT_ICON));
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		app.getEventBus().unregister(this);

		super.onDestroy();
	}

}
