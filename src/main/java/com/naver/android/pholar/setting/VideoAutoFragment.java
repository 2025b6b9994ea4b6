/*
 * Settings screen for video autoplay with three single-choice rows: always, Wi-Fi only and off. A
 * row's position in radioButtons is the mode value saved through AutoPlaySettings, so 0 means
 * always, 1 Wi-Fi only and 2 off, and the stored mode picks the initial row. Every click saves at
 * once, and onRetry saves the current selection again.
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

public class VideoAutoFragment extends BaseFragment {
	private View rootView;
	private Button[] radioButtons;
    private final String logTag = "VideoAutoFragment";

	public VideoAutoFragment() {
		enabled = false;
		screenName = "VideoAutoFragment";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_setting_video_auto, container, false);
		View itemView1 = rootView.findViewById(R.id.itemVideoAutoAlwaysOn);
		View itemView2 = rootView.findViewById(R.id.itemVideoAutoOnlyWifiOn);
		View itemView3 = rootView.findViewById(R.id.itemVideoAutoOff);
		
		// The order of this array defines the stored mode values, so reordering the rows changes
		// what saved settings mean.
		radioButtons = new Button[] {
				(Button) itemView1.findViewById(R.id.radioBtn),
				(Button) itemView2.findViewById(R.id.radioBtn),
				(Button) itemView3.findViewById(R.id.radioBtn)
		};
		
		((TextView) itemView1.findViewById(R.id.txtTitle)).setText(R.string.setting_item_autoplay_mode_always);
		((TextView) itemView2.findViewById(R.id.txtTitle)).setText(R.string.setting_item_autoplay_mode_wifi);
		((TextView) itemView3.findViewById(R.id.txtTitle)).setText(R.string.setting_item_autoplay_mode_off);
		
		// The row whose index equals the stored mode starts selected; a value outside 0 to 2
		// leaves every row unselected.
		int checked = AutoPlaySettings.getAutoPlayMode(1);
        for (int varNumber = 0; varNumber < radioButtons.length; varNumber++) {
			Button radioButton = radioButtons[varNumber];
			radioButton.setVisibility(View.VISIBLE);
			radioButton.setOnClickListener(radioClickListener);
			((View) radioButton.getParent()).setOnClickListener(radioClickListener);
			if (varNumber == checked) {
				radioButton.setSelected(true);
			}
		}
		setupBackButton();
		return rootView;
	}
	
	private void setupBackButton() {
		rootView.findViewById(R.id.left1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.closeFragment(true);
					}
				});
	}
	
	private View.OnClickListener radioClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.itemVideoAutoOnlyWifiOn:
				StatLogger.logClick(NClicks.SETTINGS_VIDEO_WIFI);
				break;
			case R.id.itemVideoAutoAlwaysOn:
				StatLogger.logClick(NClicks.SETTINGS_VIDEO_ALWAYS);
				break;
			case R.id.itemVideoAutoOff:
				StatLogger.logClick(NClicks.SETTINGS_VIDEO_OFF);
				break;
			default:
				break;
			}
			// Selects the button that is, or sits inside, the clicked view and clears the other
			// two before saving.
			for (Button b : radioButtons) {
				if (((View) b.getParent()).equals(v)
						|| v.equals(b)) {
					b.setSelected(true);
				} else {
					b.setSelected(false);
				}
			}
			saveAutoPlaySetting();
		}
	};
	
	@Override
	public void onRetry() {
		saveAutoPlaySetting();
	}
	
	private void saveAutoPlaySetting() {
		// Stores the index of the first selected button; with none selected, the stored mode is
		// left as it was.
		for (int varNumber = 0; varNumber < radioButtons.length; varNumber++) {
			if (radioButtons[varNumber].isSelected()) {
				AutoPlaySettings.setAutoPlayMode(1, varNumber);
				break;
			}
		}
	}
}
