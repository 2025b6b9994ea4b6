/*
 * Dialog with take, pick and delete options that reports the choice to an IconOptionListener as 0,
 * 1 or 2. Camera and gallery ask PermissionHelper first and call the listener only when it returns
 * true. Delete asks for confirmation in a second dialog.
 */
package com.naver.android.pholar.profile.icon;

import android.Manifest;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.permission.PermissionHelper;

import org.apache.commons.lang3.StringUtils;

public class ProfileIconDialog extends Dialog {

	private BaseActivity activity;

	private LinearLayout selectLayout;
	private IconOptionListener listener;

	public ProfileIconDialog(BaseActivity activity, String iconUrl) {
		super(activity);

		// The no-title feature has to be requested before setContentView, and views are looked up
		// only after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_profile_icon_edit);

		this.activity = activity;
		this.selectLayout = (LinearLayout) findViewById(R.id.dpie_select);

		View item = findViewById(R.id.dpie_take_pic);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Uses request code 54 with the camera and storage permissions. When the check
				// returns false nothing is reported here, and the dialog closes either way;
				// ProfileEditFragment handles code 54 in onItemSelected3.
				if (PermissionHelper.checkPermissions(ProfileIconDialog.this.activity, R.string.permission_dialog_camera_content, 54,
						Manifest.permission.CAMERA,
						Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					listener.onIconOption(0);
				}

				cancel();
			}
		});

		item = findViewById(R.id.dpie_select_pic);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses request code 46 with the storage permissions only, which
				// ProfileEditFragment.onItemSelected3 handles as the gallery case.
				if (PermissionHelper.checkPermissions(ProfileIconDialog.this.activity, R.string.permission_dialog_res_wes_content, 46,
						Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					listener.onIconOption(1);
				}

				cancel();
			}
		});

		// With no current icon, the delete option is hidden and gets no click listener.
		if (StringUtils.isBlank(iconUrl)) {
			findViewById(R.id.dpie_delete_pic).setVisibility(View.GONE);
		} else {
			item = findViewById(R.id.dpie_delete_pic);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new MaterialDialog.Builder(getContext())
							.content(R.string.setting_profile_icon_delete_confirm)
							.positiveText(R.string.delete)
							.negativeText(R.string.cancel)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									// Option 2 is sent only from the confirm button, by which time
									// this dialog has already been cancelled.
									listener.onIconOption(2);
								}
							})
							.show();

					cancel();
				}
			});
		}
	}

	/**
	 * Must be set before any option is tapped, because the click handlers call listener without a
	 * null check.
	 */
	public void setOptionListener(IconOptionListener listener) {
		this.listener = listener;
	}

	public interface IconOptionListener {
		void onIconOption(int option);
	}
}
