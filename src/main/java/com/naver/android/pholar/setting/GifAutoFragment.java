/*
 * Lets the user pick one of three autoplay modes shown as radio-style buttons. The stored mode is
 * an index into radioButtons (0 always, 1 Wi-Fi only, 2 off), read and written through
 * AutoPlaySettings with the same argument 2. One shared click listener on each button and on its
 * parent row selects the button that was hit, or whose row was hit, clears the others, logs the
 * choice and saves it. onRetry saves the current selection again.
 */
package com.naver.android.pholar.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.util.AutoPlaySettings;
import com.naver.android.pholar.util.StatLogger;

public class GifAutoFragment extends BaseFragment {
	private final String TAG = "GifAutoFragment";
	private View rootView;
	private Button[] radioButtons;

	public GifAutoFragment() {
		this.enabled = false;
		this.screenName = TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_setting_gif_auto, container, false);

		View itemOn = rootView.findViewById(R.id.itemGifAutoAlwaysOn);
		View itemOnlyWiFiOn = rootView.findViewById(R.id.itemGifAutoOnlyWifiOn);
		View itemOff = rootView.findViewById(R.id.itemGifAutoOff);

		radioButtons = new Button[] {
			(Button) itemOn.findViewById(R.id.radioBtn),
			(Button) itemOnlyWiFiOn.findViewById(R.id.radioBtn),
			(Button) itemOff.findViewById(R.id.radioBtn)};

		((TextView) itemOn.findViewById(R.id.txtTitle)).setText(R.string.setting_item_autoplay_mode_always);
		((TextView) itemOnlyWiFiOn.findViewById(R.id.txtTitle)).setText(R.string.setting_item_autoplay_mode_wifi);
		((TextView) itemOff.findViewById(R.id.txtTitle)).setText(R.string.setting_item_autoplay_mode_off);

		// The stored value is compared with each index, so a value outside 0 to 2 leaves every
		// button unselected.
		int autoPlayMode = AutoPlaySettings.getAutoPlayMode(2);
		for (int i = 0; i < radioButtons.length; i++) {
			Button button = radioButtons[i];
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(optionClickListener);

			// touch 영역 확장
			View radioLayout = (View) button.getParent();
			radioLayout.setOnClickListener(optionClickListener);

			if (i == autoPlayMode)
				button.setSelected(true);
		}

		bindBackButton();

		return rootView;
	}

	private View.OnClickListener optionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A stats click is logged only when the clicked view's id is one of the three item
			// ids, but clicks on views with other ids still change the selection below.
			if (v.getId() == R.id.itemGifAutoAlwaysOn) { // 항상 재생
				StatLogger.logClick(NClicks.SETTINGS_GIF_ALWAYS);
			} else if (v.getId() == R.id.itemGifAutoOnlyWifiOn) { // 와이파이에서만 재생
				StatLogger.logClick(NClicks.SETTINGS_GIF_WIFI);
			} else if (v.getId() == R.id.itemGifAutoOff) { // 재생 안 함
				StatLogger.logClick(NClicks.SETTINGS_GIF_OFF);
			}

			for (Button radioButton : radioButtons) {
				if (((View) radioButton.getParent()).equals(v) || v.equals(radioButton)) {
					radioButton.setSelected(true);
				} else {
					radioButton.setSelected(false);
				}
			}

			saveSelectedMode();
		}
	};

	private void bindBackButton () {
		rootView.findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.closeFragment(true);
			}
		});
	}

	@Override
	public void onRetry() {
		saveSelectedMode();
	}

	private void saveSelectedMode() {
		// Saves the index of the first selected button. If none is selected, nothing is written.
		for (int i = 0; i < radioButtons.length; i++) {
			if (radioButtons[i].isSelected()) {
				AutoPlaySettings.setAutoPlayMode(2, i);
				break;
			}
		}
	}
}
