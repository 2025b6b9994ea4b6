/*
 * Edits the user's e-mail address and asks the server to send a verification mail to it. The
 * arguments say whether the current address is confirmed and give the current and the already
 * verified address; together they decide whether the inline alert and the "send again" link
 * appear. Typing is checked by validateEmail, which enables submit only for a new well-formed
 * address, while an empty field enables it too. Submitting or tapping the link calls
 * sendAuthRequest, whose response closes the screen, shows a confirmation dialog or shows a server
 * error. Changes are broadcast on the app event bus through logEmailChange.
 */
package com.naver.android.pholar.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.custom.FontSettableEditText;
import com.naver.android.pholar.util.PreferenceStore;
import com.naver.android.pholar.util.StatLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EmailEditFragment extends BaseFragment {
	private final String TAG = "EmailEditFragment";

	private LinearLayout rootLayout;
	private FontSettableEditText emailInput;
	private View clearButton;
	private View reconfirmLayout;
	private View submitButton;
	private TextView alertText;

	/**
	 * confirmed, currentEmail and authEmail are read from the arguments in onCreate and never
	 * reassigned afterwards.
	 */
	private boolean confirmed;
	private String currentEmail;
	private String authEmail;

	public EmailEditFragment() {
		this.enabled = false;
		this.screenName = TAG;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() must be non-null. A missing confirmYn reads as false, and missing strings
		// read as null.
		confirmed = getArguments().getBoolean("confirmYn");
		currentEmail = getArguments().getString("email");
		authEmail = getArguments().getString("authEmail");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_email_edit, container, false);

		rootLayout.findViewById(R.id.fee_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				activity.closeFragment(true);
			}
		});

		submitButton = rootLayout.findViewById(R.id.fee_submit);
		// Starts disabled and is only enabled by the text watcher, so the prefilled address cannot
		// be resubmitted unchanged.
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clickability, which is separate from enabled, is dropped to block a second
				// request while one is in flight. Only the error paths in sendAuthRequest restore
				// it, since the success paths close the screen or show the dialog.
				submitButton.setClickable(false);
				sendAuthRequest();

				StatLogger.logClick(NClicks.SETTINGS_PROFILE_EMAIL_MODIFY);
			}
		});

		clearButton = rootLayout.findViewById(R.id.fee_clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailInput.setText("");

				StatLogger.logClick(NClicks.SETTINGS_PROFILE_EMAIL_DELETE);
			}
		});

		alertText = (TextView) rootLayout.findViewById(R.id.fee_alert);
		// At start the alert shows, with whatever text the layout provides, only for an existing
		// unconfirmed address; a null or confirmed address hides it.
		alertText.setVisibility(confirmed || currentEmail == null ? View.GONE : View.VISIBLE);

		emailInput = (FontSettableEditText) rootLayout.findViewById(R.id.fee_body);
		// The text is set before the watcher is attached, so the initial fill does not run
		// validateEmail. The cursor goes to the end, or to 0 when there is no address.
		emailInput.setText(currentEmail);
		emailInput.setSelection(currentEmail == null ? 0 : currentEmail.length());
		emailInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String email = s.toString();

				// Clearing the field counts as a valid submission: submit is enabled and
				// sendAuthRequest sends an empty address, which its success path handles by
				// closing without a dialog.
				if (email.length() == 0) {
					clearButton.setVisibility(View.GONE);
					alertText.setVisibility(View.GONE);
					submitButton.setEnabled(true);
				} else {
					clearButton.setVisibility(View.VISIBLE);
					validateEmail(email);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		reconfirmLayout = rootLayout.findViewById(R.id.fee_reconfirm_layout);
		// The send-again link appears only for an existing unconfirmed address, the same condition
		// used for the initial alert.
		if (currentEmail == null || confirmed) {
			reconfirmLayout.setVisibility(View.GONE);
		} else {
			reconfirmLayout.setVisibility(View.VISIBLE);

			TextView reconfirmText = (TextView) rootLayout.findViewById(R.id.fee_reconfirm);

			String word_06 = activity.getString(R.string.setting_email_noti_02);
			String word_07 = activity.getString(R.string.setting_email_noti_03);
			String msg = activity.getString(R.string.setting_email_noti_01);
			// The template takes word_07 first and word_06 second. The span ranges below are then
			// found with indexOf, which marks the first occurrence of each word in the formatted
			// text.
			msg = String.format(msg, word_07, word_06);

			int ix = msg.indexOf(word_06);
			int sx = word_06.length();

			int ex = msg.indexOf(word_07);
			int ix2 = word_07.length();


			SpannableString underlined = new SpannableString(msg);
			ForegroundColorSpan normalTextColor = new ForegroundColorSpan(Color.parseColor("#9C9C9C"));
			// The clickable span covers word_06 and draws it purple, underlined and bold, while
			// word_07 only gets grey. LinkMovementMethod, set below, is what routes taps to this
			// span's onClick.
			underlined.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					reconfirmLayout.setClickable(false);
					// This link sends at most one mail per three minutes: within that window only
					// the dialog is shown again. Only this path records the request time; the
					// submit button does not.
					if (isRecentlyRequested()) {
						showConfirmDialog();
					} else {
						PreferenceStore.putLong("last_request_mail", System.currentTimeMillis());
						sendAuthRequest();
					}

					StatLogger.logClick(NClicks.SETTINGS_PROFILE_EMAIL_AGAIN);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.parseColor("#5A56EC"));
					ds.setUnderlineText(true);
					ds.setFakeBoldText(true);
				}
			}, ix, ix + sx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			underlined.setSpan(normalTextColor, ex, ex + ix2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			reconfirmText.setText(underlined);
			reconfirmText.setMovementMethod(LinkMovementMethod.getInstance());
		}

		requestInputFocus();

		return rootLayout;
	}



	private boolean isRecentlyRequested() {
		long last_request_mail = PreferenceStore.getLong("last_request_mail", 0);
		if (last_request_mail == 0) {
			return false;
		} else {
			// The window is 1000 * 60 * 3 = 180000 ms, so a request stored at time t counts as
			// recent up to and including t + 180000. A stored 0 means no request was ever
			// recorded.
			return last_request_mail + (1000 * 60 * 3) >= System.currentTimeMillis();
		}
	}

	private void sendAuthRequest() {
		// The address is read once when the request starts, so edits made while the request is in
		// flight do not affect the success handling.
		final String email = emailInput.getText().toString();

		activity.requestJson(PholarApiUrls.sendCertByEmailUrl(email), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				if (jsonObject == null) return;

				try {
					if ("success".equals(jsonObject.getString("resultStatus"))) {
						// On success, an empty address, or one equal ignoring case to the already
						// verified address, needs no further confirmation: the change is broadcast
						// and the screen closes at once. Any other address gets the dialog, and
						// the broadcast waits for that dialog's confirm button.
						if (TextUtils.isEmpty(email)) {
							logEmailChange("");
							hideKeyboard();

							activity.closeFragment(true);
						} else {
							if (!TextUtils.isEmpty(authEmail) && authEmail.equalsIgnoreCase(email)) {
								logEmailChange(authEmail);
								hideKeyboard();

								activity.closeFragment(true);
							} else {
								showConfirmDialog();
							}
						}
					} else {
						// On failure the code is in result.errorCode. 1009 shows the server
						// message in a dialog and 1008 shows it in the inline alert; both make
						// submit clickable again. Other codes change nothing on screen.
						JSONObject result = jsonObject.getJSONObject("result");
						int errorCode = result.getInt("errorCode");

						switch (errorCode) {
							case 1009:
								showErrorDialog(result.getString("errorMessage"));
								submitButton.setClickable(true);
								break;

							case 1008:
								alertText.setVisibility(View.VISIBLE);
								alertText.setText(result.getString("errorMessage"));
								submitButton.setClickable(true);
								break;
						}
					}
				} catch (Exception e) {
					// A missing key or wrong type in the JSON lands here and re-enables submit so
					// the user can try again.
					submitButton.setClickable(true);
				}
			}
		});
	}

	private void showErrorDialog(String message) {
		new MaterialDialog.Builder(getContext())
				.content(message)
				.positiveText(R.string.confirm)
				.canceledOnTouchOutside(false)
				.show();
	}

	private void showConfirmDialog() {
		// The current field text is substituted into the dialog string. Only the confirm button
		// broadcasts the change and closes the screen, so dismissing the dialog any other way
		// leaves the screen open.
		String message = String.format(getString(R.string.setting_email_dialog), emailInput.getText());
		new MaterialDialog.Builder(getContext())
				.content(message)
				.positiveText(R.string.confirm)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						logEmailChange(emailInput.getText().toString());
						activity.closeFragment(true);
					}
				})
				.show();
	}

	private void logEmailChange(String email) {
		Map<String, String> params = new HashMap<>();
		// The event map carries the type "ece" and the new address, which is empty when the field
		// was cleared; its receivers subscribe on the app's event bus.
		params.put("event", "ece");
		params.put("message", email);
		app.getEventBus().post(params);
	}

	private void validateEmail(String email) {
		if (currentEmail != null && currentEmail.equals(email)) {
			submitButton.setEnabled(false);
			if (!confirmed) {
				reconfirmLayout.setVisibility(View.VISIBLE);
				alertText.setVisibility(View.GONE);
			}
		} else {
			reconfirmLayout.setVisibility(View.GONE);

			if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
				alertText.setVisibility(View.GONE);
				submitButton.setEnabled(true);
			} else {
				alertText.setVisibility(View.VISIBLE);
				alertText.setText(R.string.setting_email_alert_invalid);
				submitButton.setEnabled(false);
			}
		}
	}

	public void requestInputFocus() {
		// Focus and keyboard are requested 200 ms later on this thread's looper rather than at
		// once, because the call is made inside onCreateView before the layout has been returned.
		new Handler().postDelayed(new FocusRunnable(), 200);
	}

	public void hideKeyboard() {
		// Uses the field's window token, so the keyboard is hidden only while the field is
		// attached to a window.
		inputMethodManager.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
	}

	/**
	 * Runs after the posted delay: it focuses the field and asks the input method to show the
	 * keyboard with SHOW_IMPLICIT.
	 */
	private class FocusRunnable implements Runnable {
		@Override
		public void run() {
			emailInput.requestFocus();

			inputMethodManager.showSoftInput(emailInput, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
