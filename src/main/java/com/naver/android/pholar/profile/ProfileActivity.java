package com.naver.android.pholar.profile;

import android.os.Bundle;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.noti.NotiUtils;
import com.naver.android.pholar.npush.NpushPrefs;
import com.naver.android.pholar.scheme.SchemeRouter;

public class ProfileActivity extends BaseActivity {
	/**
	 * 액티비티 생성
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null makes the base class skip restoring saved fragment state, so the screen is
		// always rebuilt fresh.
		super.onCreate(null);
		setContentView(R.layout.activity_main);

		currentActivity.instance = this;

		if (getIntent() != null)
			initialTab = getIntent().getStringExtra("tab");

		showTab(3);
	}

	/**
	 * 액티비티 재생
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (pendingScheme != null) {
			SchemeRouter.isKakaoScheme(this, pendingScheme);
			// Cleared so a later resume does not route the same scheme again.
			setPendingScheme(null);
		}

		if (NotiUtils.hasNewMy)
			refreshNotiBadge(false);

		ProfileTracker.track();

		NpushPrefs.setIconSizeIndex(3);
	}

	/**
	 * 액티비티 철거
	 */
	@Override
	public void onDestroy() {
		currentActivity.instance = null;
		super.onDestroy();
	}
}
