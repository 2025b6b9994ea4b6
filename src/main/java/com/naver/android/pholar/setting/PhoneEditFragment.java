/*
 * Lets the user change or remove the profile phone number through SMS verification. onCreate
 * splits the passed number into a country and a national part. onCreateView builds a country
 * spinner with that country first, a number field and a code field. Edits to the number or the
 * country go through updateValidation, which enables the request button. Requesting a code locks
 * the inputs, and on success a Timer counts down three minutes. Submit either removes the number
 * (empty field) or verifies the code, then posts an event and closes; timer and remainingMillis
 * are shared by the countdown, verification, back button and onDestroy.
 */
package com.naver.android.pholar.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.custom.FontSettableEditText;
import com.naver.android.pholar.util.ScreenUtils;
import com.naver.android.pholar.util.StatLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PhoneEditFragment extends BaseFragment {
	private final String tag = "PhoneEditFragment";

	private LinearLayout layout;
	private Spinner countryCodeSpinner;
	private String selectedCountry;
	/**
	 * Dial code plus national digits, with no leading zero or dashes. It is built only by
	 * requestAuthCode and is posted after a successful verify, so verification relies on a code
	 * request having run first.
	 */
	private String fullNumber;
	/**
	 * Pieces of the incoming number split on a space; isCurrentNumber reads element 0 as the
	 * stored number's country part.
	 */
	private String[] splitNumber;
	private FontSettableEditText numberEdit;
	private FontSettableEditText authEdit;
	private View clearButton;
	private TextView requestAuthButton;
	private View submitButton;
	private View authLayout;
	private View invalidAlert;
	/**
	 * Spinner order, reordered so the preferred country sits at index 0; spinner positions index
	 * straight into this array.
	 */
	private CountryCode[] countryCodes;

	/**
	 * National part of the number the profile had on entry; empty means none was stored, which
	 * decides whether submit may remove it.
	 */
	private String phoneNumber = "";

	/**
	 * 180000 ms is three minutes; the countdown resets remainingMillis to this on expiry.
	 */
	private final int authTimeoutMillis = 180000;
	private int remainingMillis = authTimeoutMillis;
	/**
	 * Bound to the looper of the thread constructing the fragment; the countdown uses it to move
	 * view updates off the Timer thread.
	 */
	private Handler handler = new Handler();
	private Timer timer;

	public PhoneEditFragment() {
		enabled = false;
		screenName = "PhoneEditFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// getArguments() must be non-null here; a missing "phone" key gives null, which is handled
		// below.
		phoneNumber = args.getString("phone");

		// The number as "+82 1012345678", the form the split below reads (the formatted form is the
		// national one on API 21 and up, with no country code).
		phoneNumber = phoneNumber == null ? "" : CountryCode.separateCountryCode(phoneNumber);

		// Two pieces set the country and keep only the national part. With no space the length is
		// 1, so phoneNumber stays whole and selectedCountry stays null, letting onCreateView fall
		// back to the network country.
		splitNumber = phoneNumber.split(" ");
		if (splitNumber.length == 2) {
			selectedCountry = CountryCode.getCountryCodeFromNumber(splitNumber[0]);
			phoneNumber = splitNumber[1];
		}
	}

	@Override
	public void onDestroy() {
		// Stops the countdown so it no longer touches views after the fragment is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = (LinearLayout) inflater.inflate(R.layout.fragment_phone_edit, container, false);

		layout.findViewById(R.id.fpe_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard();
				activity.closeFragment(true);

				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		});

		submitButton = layout.findViewById(R.id.fpe_submit);
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty number field means the user cleared it, so submit removes the number;
				// otherwise it sends the typed code.
				if(TextUtils.isEmpty(numberEdit.getText())) {
					removePhoneNumber();
				} else {
					verifyAuthCode();
				}
				StatLogger.logClick(NClicks.SETTINGS_PROFILE_PHONE_MODIFY);
			}
		});

		countryCodes = CountryCode.values();
		if(selectedCountry == null) {
			selectedCountry = ScreenUtils.getNetworkCountryCode(activity);
		}

		if (selectedCountry != null) {
			// Copied into an ArrayList because the fixed-size Arrays.asList list cannot remove or
			// insert.
			List<CountryCode> countries = new ArrayList<CountryCode>(Arrays.asList(countryCodes));

			// Moves the matching country to the front, so the spinner's default selection at index
			// 0 is that country.
			for (int i = 0; i < countries.size(); i++) {
				if (selectedCountry.equalsIgnoreCase(countries.get(i).name())) {
					CountryCode temp = countries.get(i);
					countries.remove(temp);
					countries.add(0, temp);
				}
			}

			countryCodes = countries.toArray(new CountryCode[countries.size()]);
		}

		countryCodeSpinner = (Spinner) layout.findViewById(R.id.fpe_country_code);
		countryCodeSpinner.setPrompt(activity.getString(R.string.setting_phone_country_code));
		CountryCodeAdapter spinnerAdapter = new CountryCodeAdapter(activity, R.layout.spinner_layout, countryCodes);

		countryCodeSpinner.setAdapter(spinnerAdapter);
		countryCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Revalidates the current text with the new country's prefix, dropping one leading
				// zero: prefix P with "0101234" gives "P 101234".
				selectedCountry = countryCodes[i].name();

				String phoneText = numberEdit.getText().toString();
				if(phoneText.length() == 0) {
					updateValidation(null);
				} else {
					String text = countryCodes[i].getCountryNum() + " " + phoneText.substring(phoneText.startsWith("0") ? 1 : 0);
					updateValidation(text);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		clearButton = layout.findViewById(R.id.fpe_clear);
		// The clear button starts visible only when a number was pre-filled.
		clearButton.setVisibility(phoneNumber.length() == 0 ? View.GONE : View.VISIBLE);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Setting empty text fires the number watcher, which calls updateValidation(null).
				countryCodeSpinner.setSelection(0);
				numberEdit.setText("");
				StatLogger.logClick(NClicks.SETTINGS_PROFILE_PHONE_DELETE);
			}
		});

		invalidAlert = layout.findViewById(R.id.fpe_number_alert_invalid);

		authLayout = layout.findViewById(R.id.fpe_auth_layout);
		authEdit = (FontSettableEditText) layout.findViewById(R.id.fpe_auth_body);
		authEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				// Exactly six characters enables submit; any other length disables it.
				submitButton.setEnabled(charSequence.length() == 6);
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		requestAuthButton = (TextView) layout.findViewById(R.id.fpe_request_auth);
		requestAuthButton.setEnabled(false);
		requestAuthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Locks inputs before the request; the failure paths in requestAuthCode unlock
				// them again.
				setInputsEnabled(false);
				requestAuthCode();
				authEdit.setEnabled(true);
				StatLogger.logClick(NClicks.SETTINGS_PROFILE_PHONE_AUTH);
			}
		});

		numberEdit = (FontSettableEditText) layout.findViewById(R.id.fpe_body);
		numberEdit.setText(phoneNumber);
		numberEdit.setSelection(phoneNumber.length());
		numberEdit.setInputType(EditorInfo.TYPE_CLASS_PHONE);
		// The formatter inserts separators while typing; requestAuthCode strips dashes before
		// sending.
		numberEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		numberEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				String phoneCode = charSequence.toString();
				String currentCode = countryCodeSpinner.getSelectedItem().toString();

				if (phoneCode.length() > 0) {
					// Builds the same "prefix space national" string as the spinner listener, so
					// both paths validate alike.
					String text = currentCode + " " + phoneCode.substring(phoneCode.startsWith("0") ? 1 : 0);
					updateValidation(text);
				} else {
					updateValidation(null);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});

		focusNumberInput();

		return layout;
	}

	private void removePhoneNumber() {
		// Sends an empty number to request removal. On success it posts an event with an empty
		// message and closes; failures and parse errors are ignored and leave the screen open.
		activity.requestJson(PholarApiUrls.sendCertBySmsUrl(""), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject res) {
				if (res == null) return;
				try {
					if ("success".equals(res.getString("resultStatus"))) {
						logPhoneEvent("");
						hideKeyboard();
						activity.closeFragment(true);
					}
				} catch (Exception ignored) {
				}
			}
		});
	}

	private void requestAuthCode() {
		String dailingCode = CountryCode.getNumberFromCode(selectedCountry);

		// No dial code for the selected country means nothing is sent.
		if(dailingCode == null) return;

		if (numberEdit.getText() == null) {
			fullNumber = "";
		} else {
			String number = numberEdit.getText().toString();
			if (number.startsWith("0")) {
				number = number.substring(1);
			}

			// With dial code D, "010-1234-5678" becomes "10-1234-5678" after the zero strip, and
			// fullNumber becomes D + "1012345678".
			if (number.indexOf("-") > -1) {
				number = number.replace("-", "");
				fullNumber = dailingCode + number;
			} else {
				// 번호에 '-'가 없으면 포맷팅 된 번호를 입력창에 다시 넣음
				fullNumber = dailingCode + number;
				// With no dash, the number is formatted with its country code; the dial code and
				// spaces are removed and the result is written back.
				String numberResult = CountryCode.formattingPhoneNumberWithCountryCode(fullNumber);
				numberResult = numberResult.replace(dailingCode, "");
				numberResult = numberResult.replace(" ", "");
				numberEdit.setText(numberResult);
				// setText fires the number watcher, which can re-enable the request button, so the
				// inputs are locked again.
				setInputsEnabled(false);
			}
		}

		activity.requestJson(PholarApiUrls.sendCertBySmsUrl(fullNumber),
		                    new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject res) {
				if (res == null) return;
				try {
					if ("success".equals(res.getString("resultStatus"))) {
						authLayout.setVisibility(View.VISIBLE);

						timer = new Timer();
						// First tick runs at once, then one every 1000 ms, each on the Timer's own
						// thread.
						timer.schedule(new CountdownTask(countdownTask), 0, 1000);
					} else {
						setInputsEnabled(true);
						JSONObject result = res.getJSONObject("result");
						int errorCode = result.getInt("errorCode");
						// Only 1009 is shown to the user. On any error the inputs are unlocked
						// so the user can edit the number and request again.
						switch (errorCode) {
							case 1009:
								String reason = result.getString("errorMessage");
								showErrorDialog(reason);
								break;
						}
					}
				} catch (Exception ignored) {
					setInputsEnabled(true);
				}
			}
		});
	}

	private void verifyAuthCode() {
		// Sends only the typed code; the number was sent in the request step.
		activity.requestJson(PholarApiUrls.verifyAuthBySmsUrl(authEdit.getText().toString()),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject res) {
						if (res == null) return;
						try {
							if ("success".equals(res.getString("resultStatus"))) {
								if (timer != null) {
									timer.cancel();
									timer = null;
								}
								logPhoneEvent(fullNumber);
								hideKeyboard();
								activity.closeFragment(true);
							} else {
								JSONObject result = res.getJSONObject("result");
								int errorCode = result.getInt("errorCode");
								switch (errorCode) {
									// 1007 shows the server's message inline under the code field,
									// 1009 shows it in a dialog, and other codes do nothing.
									case 1007:
										TextView alert = (TextView) layout.findViewById(R.id.fpe_auth_alert_invalid);
										alert.setVisibility(View.VISIBLE);
										String alertMessage = result.getString("errorMessage");
										alert.setText(alertMessage);
										break;
									case 1009:
										String reason = result.getString("errorMessage");
										showErrorDialog(reason);
										break;
								}
							}
						} catch (Exception ignored) {
						}
					}
				});
	}

	private void showErrorDialog(String reason) {
		new MaterialDialog.Builder(getContext())
				.content(reason)
				.positiveText(R.string.confirm)
				.show();
	}

	private void logPhoneEvent(String message) {
		// Posted on the app event bus; an empty message marks a removal, otherwise the verified
		// full number.
		Map<String, String> params = new HashMap<String, String>();
		params.put("event", "ecp");
		params.put("message", message);
		app.getEventBus().post(params);
	}

	private void updateValidation(String text) {
		// Null means the number field is empty. Submit is enabled only when a number was stored,
		// so pressing it removes that number.
		if (text == null) {
			clearButton.setVisibility(View.GONE);
			invalidAlert.setVisibility(View.GONE);
			submitButton.setEnabled(!TextUtils.isEmpty(phoneNumber)); // 기존에 번호 입력되어 있었을 때만
			requestAuthButton.setEnabled(false);
		} else {
			clearButton.setVisibility(View.VISIBLE);
			submitButton.setEnabled(false);

			// A "+" then 7 to 15 digits, each digit but the last optionally followed by one space
			// or dash. "+82 1012345678" has 12 digits and matches.
			Pattern r = Pattern.compile("^\\+(?:[0-9][ -]?){6,14}[0-9]$");
			if (r.matcher(text).matches()) {
				invalidAlert.setVisibility(View.GONE);
				// A valid number can be sent only if it differs from the stored one.
				requestAuthButton.setEnabled(!isCurrentNumber(text));
			} else {
				invalidAlert.setVisibility(View.VISIBLE);
				requestAuthButton.setEnabled(false);
			}
		}
	}

	private boolean isCurrentNumber(String text) {
		// Rebuilds the stored number in the same shape as text. With splitNumber[0] "+82" and
		// phoneNumber "1012345678", the text "+82 10-1234-5678" matches once dashes are removed on
		// both sides.
		String currentNumber = splitNumber[0] + " " + phoneNumber;
		currentNumber = currentNumber.replace("-", "");
		String newNumber = text.replace("-", "");

		if (currentNumber.equals(newNumber)) {
			return true;
		}

		return false;
	}

	private void setInputsEnabled(boolean isEnabled) {
		// One switch used to lock inputs during a request and to unlock them after failure or
		// expiry.
		requestAuthButton.setEnabled(isEnabled);
		countryCodeSpinner.setEnabled(isEnabled);
		numberEdit.setEnabled(isEnabled);
		clearButton.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
	}

	public void focusNumberInput() {
		Handler handler = new Handler();
		// Runs 200 ms later, after onCreateView has returned the layout.
		handler.postDelayed(new FocusTask(), 200);
	}

	private class FocusTask implements Runnable {
		@Override
		public void run() {
			numberEdit.requestFocus();
			inputMethodManager.showSoftInput(numberEdit, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(numberEdit.getWindowToken(), 0);
	}


	/**
	 * Runs on the Timer thread and posts the view work through handler.
	 */
	private Runnable countdownTask = new Runnable() {
		public void run() {
			remainingMillis -= 1000; // decrease every sec
			handler.post(new Runnable() {
				public void run() {
					// On expiry it stops the timer, restores the full time, unlocks inputs,
					// relabels the button, and clears and disables the code field.
					if (remainingMillis <= 0) {
						if (timer != null) {
							timer.cancel();
							timer = null;
						}

						remainingMillis = authTimeoutMillis;
						setInputsEnabled(true);
						requestAuthButton.setText(R.string.setting_phone_request_auth_again);
						authEdit.setText("");
						authEdit.setEnabled(false);
					}
					// The hint shows minutes and seconds: 179000 ms gives 2 minutes and 179000 %
					// 60000 = 59000, so 59 seconds.
					authEdit.setHint(String.format(activity.getString(R.string.setting_phone_hint_auth),
							TimeUnit.MILLISECONDS.toMinutes(remainingMillis),
							TimeUnit.MILLISECONDS.toSeconds(remainingMillis % DateUtils.MINUTE_IN_MILLIS)));
				}
			});
		}
	};

	/**
	 * Dropdown rows show each country's number and name; the closed spinner uses ArrayAdapter's
	 * default view on the given layout.
	 */
	public class CountryCodeAdapter extends ArrayAdapter<CountryCode> {

		private LayoutInflater inflater;

		public CountryCodeAdapter(Context context, int textViewResId, CountryCode[] countries) {
			super(context, textViewResId, countries);

			inflater = activity.getLayoutInflater();
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {

			View row = convertView;

			// Reuses the recycled row when the spinner supplies one, inflating only when there is
			// none.
			if (row == null) {
				row = inflater.inflate(R.layout.spinner_row, parent, false);
			}

			CountryCode country = getItem(position);

			((TextView) row.findViewById(R.id.spinner_number)).setText(country.getCountryNum());
			((TextView) row.findViewById(R.id.spinner_country)).setText(country.getCountryName());

			return row;
		}
	}

	/**
	 * Wraps a Runnable so Timer, which only schedules TimerTask, can run it.
	 */
	public class CountdownTask extends TimerTask {
		Runnable task;

		CountdownTask(Runnable task) {
			this.task = task;
		}

		@Override
		public void run() {
			task.run();
		}
	}
}
