/*
 * Shows a user-options dialog with block or unblock, report and, when isMy is true, an alarm
 * toggle, and reports each choice to an OptionListener as one of the OPTION_ constants. Each
 * button handler calls onOptionSelected on the stored listener and then cancels the dialog, so
 * setListener must run before the user taps. The alarm button's option and label both follow
 * alarmOn, which setAlarmOn updates. Blocking is the only choice that goes through a confirmation
 * dialog.
 */
package com.naver.android.pholar.profile;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.AlarmStatusApi;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.util.PostTextUtils;

public class BlockUserDialog extends Dialog {
	private LinearLayout selectLayout;
	private FontSettableTextView blockText;
	private FontSettableTextView reportText;
	/**
	 * Stays false until setAlarmOn is called, so a tap before then sends OPTION_ALARM_ON.
	 */
	private boolean alarmOn = false;
	private OptionListener listener;

	/**
	 * 사용자 차단 다이얼로그
	 */
	public BlockUserDialog(final Context context, final String name, boolean isMy, boolean isBlock, final long id, AlarmStatusApi alarmStatusApi) {
		super(context);

		/**
		 * 타이틀 없음
		 */
		 requestWindowFeature(Window.FEATURE_NO_TITLE);

		/**
		 * 다이얼로그 레이아웃 등록
		 */
		setContentView(R.layout.dialog_profile_block_user);

		/**
		 * 선택 레이아웃
		 */
		selectLayout = (LinearLayout) findViewById(R.id.dpbu_select);

		/**
		 * 사용자명
		 */
		final String fixedTitle = PostTextUtils.ellipsize(name, 10);

		/**
		 * 차단 텍스트
		 */
		blockText = (FontSettableTextView) findViewById(R.id.dpbu_block_text);

		// The label and the click handler below both branch on isBlock, so the text always matches
		// the option that is sent.
		if (isBlock) {
			blockText.setText(R.string.profile_unblock_user);
		} else {
			blockText.setText(R.string.profile_block_user);
		}

		/**
		 * 신고 텍스트
		 */
		reportText = (FontSettableTextView) findViewById(R.id.dpbu_report_text);
		reportText.setText(R.string.profile_report_user);

		/**
		 * 내 프로필일 경우 알람
		 */
		if (isMy) {
			View alarmButtonView = findViewById(R.id.dpbu_alarm_button);
			alarmButtonView.setVisibility(View.VISIBLE);

			alarmButtonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/**
					 * 알람 설정 되어 있음 -> 알람 끄기 선택
					 */
					if (alarmOn) {
						listener.onOptionSelected(OPTION_ALARM_OFF);
					}
					/**
					 * 알람 끔 -> 알람 켜기 선택
					 */
					else {
						listener.onOptionSelected(OPTION_ALARM_ON);
					}

					cancel();
				}
			});

			// Fetched only for isMy; the alarm label keeps its layout text until setAlarmOn runs.
			alarmStatusApi.fetchAlarmStatus(this, id);
		}

		/**
		 * 차단 되어 있음 -> 차단 해제
		 */
		if (isBlock) {
			findViewById(R.id.dpbu_block_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onOptionSelected(OPTION_UNBLOCK);
					cancel();
				}
			});
		} else {
			findViewById(R.id.dpbu_block_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The title uses the name shortened by PostTextUtils.ellipsize with a limit of
					// 10. OPTION_BLOCK is sent only from the positive button, and cancel() there
					// resolves to this options dialog because the callback interface has no such
					// method.
					new MaterialDialog.Builder(getContext()).title(String.format(getContext().getString(R.string.noti_block_title), fixedTitle)).content(R.string.noti_block_content)
							.positiveText(R.string.block).negativeText(R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {

						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							listener.onOptionSelected(OPTION_BLOCK);
							cancel();
						}
					}).onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							cancel();
						}
					}).show();
					// Closes the options dialog right after the confirmation is shown, so only the
					// confirmation stays on screen while the user decides.
					cancel();
				}
			});
		}
		// Report is sent at once, with no confirmation step, unlike block.
		findViewById(R.id.dpbu_report_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onOptionSelected(OPTION_REPORT);
				cancel();
			}
		});
	}

	/**
	 * 옵션 업데이트 리스너 설정
	 */
	public void setListener(OptionListener listener) {
		this.listener = listener;
	}

	/**
	 * 알람 설정 여부
	 */
	public void setAlarmOn(boolean alarmOn) {
		this.alarmOn = alarmOn;

		// The label names the action the next tap takes: with alarmOn true it shows the alarm-off
		// text, which matches the OPTION_ALARM_OFF the click handler sends.
		if (alarmOn) {
			TextView alarmTextView = (TextView) findViewById(R.id.dpbu_alarm_text);
			alarmTextView.setText(R.string.profile_dialog_alarm_off);
		} else {
			TextView alarmTextView = (TextView) findViewById(R.id.dpbu_alarm_text);
			alarmTextView.setText(R.string.profile_dialog_alarm_on);
		}
	}

	/**
	 * 신고 옵션
	 */
	public static final int OPTION_REPORT = 0;

	/**
	 * 차단 옵션
	 */
	public static final int OPTION_BLOCK = 1;

	/**
	 * 차단 해제 옵션
	 */
	public static final int OPTION_UNBLOCK = 2;
	
	/**
	 * 사용자 알람 해제 옵션 
	 */
	public static final int OPTION_ALARM_OFF = 3;
	
	/**
	 * 사용자 알람 설정 옵션 
	 */
	public static final int OPTION_ALARM_ON = 4;

	/**
	 * 옵션 업데이트 리스너
	 */
	public interface OptionListener {
		/**
		 * 옵션 선택 콜백
		 */
		void onOptionSelected(int option);
	}
}
