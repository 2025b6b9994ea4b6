/*
 * Lets the user switch quiet hours for push notifications on or off and pick their start and end
 * times. onCreate parses the saved "hour:minute" start and end strings into four int fields, and
 * onCreateView builds the toggle row and the two time rows, showing the time rows only while the
 * toggle is selected. Each change, whether a toggle flip or a picked time, is written to
 * NpushPrefs, sent through QuietHoursRequester with the current on/off flag and all four time
 * fields, and passed to the target SettingFragment so its summary row matches. setToggleState must
 * run before updateOptionVisibility and before any time is picked, since both read toggleButton.
 */
package com.naver.android.pholar.setting;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.npush.NpushPrefs;
import com.naver.android.pholar.setting.disturb.QuietHoursRequester;
import com.naver.android.pholar.util.StatLogger;

import org.apache.commons.lang3.BooleanUtils;

/**
 * 방해금지 설정 화면.
 */
public class DisturbFragment extends BaseFragment {
	private final String TAG = "DisturbFragment";
	private View rootView;
	private Button toggleButton;
	private TextView startTimeText;
	private TextView endTimeText;
	private View optionLayer;
	private TimePickerDialog timePickerDialog;

	/**
	 * These hold the values last parsed or picked. They seed the picker dialogs and are sent
	 * together on every update, so changing one time resends the other one unchanged.
	 */
	private int startHour = 0;
	private int startMinute = 0;

	private int endHour = 0;
	private int endMinute = 0;

	private QuietHoursRequester disturbStore;


	public DisturbFragment() {
		this.enabled = false;
		this.screenName = TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 이전에 저장한 값을 가져온다.
		String time = NpushPrefs.getEtiquetteStartTime();
		// The stored value must contain a colon with a number on each side, or split and parseInt
		// throw here and the screen fails to open; for example, "23:30" gives startHour 23 and
		// startMinute 30.
		String[] times = time.split(":");

		startHour = Integer.parseInt(times[0]);
		startMinute = Integer.parseInt(times[1]);

		time = NpushPrefs.getEtiquetteEndTime();
		times = time.split(":");

		endHour = Integer.parseInt(times[0]);
		endMinute = Integer.parseInt(times[1]);
		
		// A single requester instance serves every update made on this screen.
		disturbStore = new QuietHoursRequester();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_setting_block_disturb, container, false);
		optionLayer = rootView.findViewById(R.id.disturbOptLayer);

		initViews();

		bindBackButton();

		// The saved flag is a string: BooleanUtils.toBoolean turns "Y" into true, and "N" or null
		// into false.
		boolean isOn = BooleanUtils.toBoolean(NpushPrefs.getEtiquetteYn());
		setToggleState(isOn);

		// The rows show the raw saved strings, not formatTime output, so until a time is picked
		// they appear exactly as stored.
		setStartTime(NpushPrefs.getEtiquetteStartTime());
		setEndTime(NpushPrefs.getEtiquetteEndTime());

		// 토글이 꺼져 있으면 시간 설정 항목을 숨긴다.
		updateOptionVisibility();

		return rootView;
	}

	private void bindBackButton () {
		rootView.findViewById(R.id.left1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.closeFragment(true);
			}
		});
	}

	private void setToggleState (boolean on) {
		View notice = rootView.findViewById(R.id.itemNoticeOn);
		((TextView)notice.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_block_disturb_on));
		toggleButton = (Button) notice.findViewById(R.id.chkBtn);
		toggleButton.setSelected(on);
		toggleButton.setVisibility(View.VISIBLE);
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				StatLogger.logClick(NClicks.SETTINGS_DONOTDISTURB_ONOFF);

				// The button's selected state is the only record of on/off. It is flipped first,
				// then the new value is saved as "Y" or "N", sent with the unchanged four time
				// fields and echoed to the parent screen.
				if (toggleButton.isSelected()) {
					toggleButton.setSelected(false);

					NpushPrefs.setEtiquetteYn("N");
					// The target fragment is cast to SettingFragment, so this screen must be
					// opened with one set as its target.
					disturbStore.updateQuietHours("N", startHour, startMinute, endHour, endMinute);
					((SettingFragment) getTargetFragment()).setupBlockDisturbItem(
							formatTime(startHour, startMinute),
							formatTime(endHour, endMinute));

				} else {
					toggleButton.setSelected(true);

					NpushPrefs.setEtiquetteYn("Y");
					disturbStore.updateQuietHours("Y", startHour, startMinute, endHour, endMinute);
					((SettingFragment) getTargetFragment()).setupBlockDisturbItem(
							formatTime(startHour, startMinute),
							formatTime(endHour, endMinute));
				}

				// Runs after the flip, so the time rows hide when the toggle is switched off and
				// reappear when it is switched on.
				updateOptionVisibility();
			}
		});
	}

	private void setStartTime(String time) {
		View start = rootView.findViewById(R.id.itemStarting);
		start.findViewById(R.id.btnMore).setVisibility(View.GONE);
		((TextView)start.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_block_disturb_starting_time));
		startTimeText = (TextView) start.findViewById(R.id.txtRightMost);
		startTimeText.setText(time);
		startTimeText.setVisibility(View.VISIBLE);

		// The picker opens at the current field values in 24-hour mode (last argument true). Only
		// its callback changes state, so cancelling the dialog leaves everything as it was.
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						startHour = hourOfDay;
						startMinute  = minute;

						String time = formatTime(startHour, startMinute);

						startTimeText.setText(time);
						NpushPrefs.setEtiquetteStartTime(time);

						// Picking a time keeps the current on/off state, which is read back from
						// the toggle rather than from prefs.
						String etiquetteYn = toggleButton.isSelected() ? "Y" : "N";
						disturbStore.updateQuietHours(etiquetteYn, startHour, startMinute, endHour, endMinute);
						((SettingFragment) getTargetFragment()).setupBlockDisturbItem(time,
								formatTime(endHour, endMinute));
					}
				};

				timePickerDialog = new TimePickerDialog(activity, listener,
						startHour, startMinute, true);
				timePickerDialog.show();
			}
		});

	}

	private void setEndTime(String time) {
		View end = rootView.findViewById(R.id.itemFinishing);
		end.findViewById(R.id.btnMore).setVisibility(View.GONE);
		((TextView)end.findViewById(R.id.txtTitle)).setText(getString(R.string.setting_item_block_disturb_finishing_time));
		endTimeText = (TextView) end.findViewById(R.id.txtRightMost);
		endTimeText.setText(time);
		endTimeText.setVisibility(View.VISIBLE);

		end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Mirrors the start row but writes the end fields and the end preference;
						// the parent summary gets the unchanged start time together with the new
						// end time.
						endHour = hourOfDay;
						endMinute  = minute;

						String time = formatTime(endHour, endMinute);

						endTimeText.setText(time);
						NpushPrefs.setEtiquetteEndTime(time);

						String etiquetteYn = toggleButton.isSelected() ? "Y" : "N";
						disturbStore.updateQuietHours(etiquetteYn, startHour, startMinute, endHour, endMinute);
						((SettingFragment) getTargetFragment()).setupBlockDisturbItem(
								formatTime(startHour, startMinute),
								time);
					}
				};

				timePickerDialog = new TimePickerDialog(activity, listener,
						endHour, endMinute, true);
				timePickerDialog.show();
			}
		});
	}

	private void initViews() {

	}

	/**
	 * optionLayer holds the two time rows; GONE, rather than INVISIBLE, makes them take no space
	 * while the toggle is off.
	 */
	private void updateOptionVisibility() {
		if (toggleButton.isSelected()) {
			optionLayer.setVisibility(View.VISIBLE);
		} else {
			optionLayer.setVisibility(View.GONE);
		}
	}

	/**
	 * Zero-pads each part below 10 to two digits: formatTime(7, 5) gives "07:05" and
	 * formatTime(21, 30) gives "21:30". This matches the hour:minute form that onCreate parses.
	 */
	private static String formatTime(int hour, int minute) {
		return (hour > 9 ? ""+hour : "0" +hour) + ":" + (minute > 9 ? ""+minute : "0"+minute);
	}
}
