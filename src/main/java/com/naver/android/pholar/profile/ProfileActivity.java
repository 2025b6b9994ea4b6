/*
 * Hosts the profile screen, registers itself on app.profileActivity while alive, and hands the
 * optional "tab" intent extra to the ProfileFragment it creates.
 */
package com.naver.android.pholar.profile;

import android.support.v4.app.Fragment;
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
		// Passing null instead of savedInstanceState means the base onCreate gets no saved state
		// to restore from.
		super.onCreate(null);
		setContentView(R.layout.activity_main);

		app.profileActivity = this;

		if (getIntent() != null)
			tabName = getIntent().getStringExtra("tab");

		selectTab(3);
	}

	/**
	 * 액티비티 재생
	 */
	@Override
	public void onResume() {
		super.onResume();

		routePendingScheme();

		if (NotiUtils.hasNewMy)
			updateNotiBadge(false);

		refreshState();

		NpushPrefs.setIconSizeIndex(3);
	}

	/**
	 * 액티비티 철거
	 */
	@Override
	public void onDestroy() {
		app.profileActivity = null;
		super.onDestroy();
	}

	@Override
	protected Fragment createTabFragment(int index) {
		ProfileFragment fragment = new ProfileFragment();
		// Arguments are set only when a tab extra came in; otherwise the fragment gets none.
		if (tabName != null) {
			Bundle bundle = new Bundle();
			bundle.putString("tab", tabName);
			fragment.setArguments(bundle);
		}
		return fragment;
	}
}
