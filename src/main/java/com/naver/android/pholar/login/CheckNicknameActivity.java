/*
 * Lets a user who signs in through a social network choose a nickname and completes the sign-in
 * with it. onCreate binds the views and installs the listeners before it reads the intent, so the
 * proposed nickname goes through the length filter and the text watcher as it is shown, and a
 * login is attempted with it right away. Each OK press repeats the token login with the edited
 * name. The result handler then either saves the session, starts a config request and finishes
 * with RESULT_OK, or maps the server's return code to an alert and keeps the screen open.
 * setValidationState sets the icon, the alert and the OK button together, and a few places then
 * override the button.
 */
package com.naver.android.pholar.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.util.LocaleSettings;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.RetryPolicies;
import com.naver.android.pholar.util.StatLogger;
import com.naver.android.pholar.volley.AuthJsonRequest;
import com.naver.android.pholar.volley.VolleyManager;
import com.nhn.android.neoid.DataResultHandler;
import com.nhn.android.neoid.data.NeoIdApiRequestData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CheckNicknameActivity extends Activity {
	private final String TAG = "CheckNicknameActivity";

	/**
	 * Both limits count chars of the string, so a character outside the Basic Multilingual Plane
	 * counts as two.
	 */
	private final int maxNicknameLength = 15;
	private final int minNicknameLength = 2;

	private EditText nicknameInput;

	private ImageView nicknameIcon;
	private TextView alertText;

	private Button okButton;

	/**
	 * The name from the intent, never null after readIntentExtras; typing it back exactly shows
	 * the duplicate alert.
	 */
	private String originalNickname;

	private String snsCode;
	private String snsToken;
	private String snsTokenSecret;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_nickname);

		bindViews();
		// The listeners must exist before readIntentExtras, because its setText runs through them.
		setListeners();
		readIntentExtras();
	}

	private void readIntentExtras() {
		final Intent intent = getIntent();

		// Assigned before any setText below, since the text watcher compares the new text with it
		// and would fail on null.
		originalNickname = intent.getStringExtra("nickname");

		snsCode = intent.getStringExtra("snsCd");
		snsToken = intent.getStringExtra("snsToken");
		snsTokenSecret = intent.getStringExtra("snsTokenSecret");

		if (originalNickname == null) {
			originalNickname = "";
		}

		// The text goes through the 15-char filter installed in setListeners. This branch then
		// shows the too-long alert but leaves OK enabled with a black background.
		if (originalNickname.length() > maxNicknameLength) {
			nicknameInput.setText(originalNickname);
			nicknameInput.setSelection(maxNicknameLength);
			setValidationState(false,
					getString(R.string.nickname_alert_too_long));
			okButton.setBackgroundColor(0xFF000000);
			okButton.setEnabled(true);
		} else {
			nicknameInput.setText(originalNickname);
			nicknameInput.setSelection(originalNickname.length());
			validateNickname();
		}

		// The first login attempt uses the name exactly as received, before the user edits
		// anything.
		requestNeoIdLogin(snsCode, snsTokenSecret, snsToken, originalNickname);
	}

	/**
	 * isWhitespace and isSpaceChar overlap but differ (a no-break space is only a space char), so
	 * both are tested. If neither finds a space the duplicate alert is shown, so OK starts
	 * disabled either way.
	 */
	private void validateNickname() {
		final int length = originalNickname.length();

		for (int i = 0; i < length; ++i) {
			final char c = originalNickname.charAt(i);

			if (Character.isWhitespace(c)) {
				setValidationState(false,
						getString(R.string.nickname_alert_contains_space));
				return;
			}

			if (Character.isSpaceChar(c)) {
				setValidationState(false,
						getString(R.string.nickname_alert_contains_space));
				return;
			}
		}

		setValidationState(false, getString(R.string.nickname_alert_dup));
	}

	private void bindViews() {
		okButton = (Button) findViewById(R.id.btnOK);
		nicknameInput = (EditText) findViewById(R.id.editNickname);
		nicknameIcon = (ImageView) findViewById(R.id.icoNickname);
		alertText = (TextView) findViewById(R.id.txtAlert);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatLogger.logEvent(TAG);
	}

	/**
	 * When ok is true the alert is hidden and OK is enabled in black; when false, alertString is
	 * shown and OK is disabled in grey. alertString is ignored when ok is true, which is why
	 * callers pass null then.
	 */
	private void setValidationState(boolean ok, String alertString) {
		if (ok) {
			nicknameIcon.setSelected(true);
			alertText.setVisibility(View.GONE);
			okButton.setBackgroundColor(0xFF000000);
			okButton.setEnabled(true);
		} else {
			nicknameIcon.setSelected(false);
			alertText.setText(alertString);
			okButton.setBackgroundColor(0xFF969696);
			alertText.setVisibility(View.VISIBLE);
			okButton.setEnabled(false);
		}
	}

	private void setListeners() {
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String nickname = nicknameInput.getText().toString();
				requestNeoIdLogin(snsCode, snsTokenSecret, snsToken, nickname);
			}
		});

		final View btnClose = findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		InputFilter.LengthFilter filter = new InputFilter.LengthFilter(
				maxNicknameLength) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// LengthFilter returns null when the input fits and the kept part otherwise, so a
				// non-null value means the input was cut to 15 chars. Example: pasting 5 chars
				// into a 13-char name keeps 2 and lands here.
				CharSequence retval = super.filter(source, start, end, dest,
						dstart, dend);
				if (retval != null) {
					setValidationState(false,
							getString(R.string.nickname_alert_too_long));
					// Overrides the disabled state just set, leaving the too-long alert visible
					// with OK usable.
					okButton.setBackgroundColor(0xFF000000);
					okButton.setEnabled(true);
				}
				return retval;
			}
		};

		nicknameInput.setFilters(new InputFilter[] { filter });
		nicknameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole field rather than the changed range; the checks run in order and
				// the first match decides the state.
				final String nickname = nicknameInput.getText().toString();

				if (nickname.contains(" ")) {
					setValidationState(false,
							getString(R.string.nickname_alert_contains_space));
				} else if (PostTextUtils.hasDisallowedChars(nickname)) {
					setValidationState(false,
							getString(R.string.nickname_alert_invalid_nick));
				} else if (originalNickname.equals(s.toString())) {
					// Retyping the received name counts as a duplicate without asking the server.
					setValidationState(false, getString(R.string.nickname_alert_dup));
				} else {
					int length = nickname.length();

					// Valid means 2 to 15 characters with an alert showing, other than the
					// too-long alert that the length filter shows when it cut the name to 15.
					if (length >= minNicknameLength
							&& length <= maxNicknameLength
							&& alertText.getVisibility() == View.VISIBLE
							&& !(length == maxNicknameLength && getString(R.string.nickname_alert_too_long).contentEquals(alertText.getText()))) {
						setValidationState(true, null);
					} else if (length < minNicknameLength) {
						setValidationState(false,
								getString(R.string.nickname_alert_too_short));
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				nicknameInput.setText("");
			}
		});
	}

	/**
	 * nickname is sent as uniqueNickname together with the SNS values and the locale settings.
	 * Each call shows a blocking progress dialog that loginCallback dismisses when the SDK
	 * answers.
	 */
	private void requestNeoIdLogin(final String snsCode, final String snsClientId,
			final String snsToken, final String nickname) {

		final List<NeoIdApiRequestData> requestDataList = new ArrayList<NeoIdApiRequestData>();
		requestDataList.add(new NeoIdApiRequestData("snsCd", snsCode, false));
		requestDataList.add(new NeoIdApiRequestData("snsClientId", snsClientId, false));
		requestDataList.add(new NeoIdApiRequestData("snsToken", snsToken, false));
		requestDataList.add(new NeoIdApiRequestData("uniqueNickname", nickname, false));
		requestDataList.add(new NeoIdApiRequestData("locale", LocaleSettings.getLocale(), false));
		requestDataList.add(new NeoIdApiRequestData("clocale", LocaleSettings.getContentsType(), false));

		// header
		requestDataList.add(new NeoIdApiRequestData("P_APP_VER", "2.20.00", true));

		// The dialog is indeterminate and stored in the field so that loginCallback can dismiss
		// it. A second call before the answer replaces the reference.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.ongoing_login), true);

		com.nhn.android.neoid.NeoIdSdkManager.startTokenLogin(this, requestDataList, loginCallback);
	}

	private DataResultHandler loginCallback = new DataResultHandler() {
		@Override
		public void onResult(com.nhn.android.neoid.data.NeoIdApiResponse response) {
			// Dismissed before the result is checked, so it also closes on failure and the user
			// can edit the name and retry.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (isResultOk(response.getContent())) {
				// The session is written to preferences before the config request is queued and
				// the activity finishes.
				LoginSession.getInstance().saveToPreferences(getApplicationContext());

				// The request is queued and the activity finishes without waiting; its response
				// and its errors are both ignored.
				requestUserInfo();

				setResult(RESULT_OK);
				finish();
			}
		}
	};

	private void requestUserInfo() {
		String url = PholarApiUrls.modifyConfigUrl(LocaleSettings.getContentsType());

		AuthJsonRequest request = new AuthJsonRequest(Request.Method.GET, url, null, new
			Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if(response == null)
							return;
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		request.setRetryPolicy(RetryPolicies.getDefaultRetryPolicy());
		VolleyManager.getRequestQueue().add(request);
	}

	/**
	 * Parses the SDK response as JSON and reads result.rtn_cd; only 0 returns true. Any other code
	 * sets a matching alert: for example, 8001 shows the duplicate alert and disables OK, and an
	 * unlisted code shows the default alert. A parse failure or a missing field is swallowed and
	 * returns false without changing the alert.
	 */
	private boolean isResultOk(final String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONObject resultObject = jsonObject.getJSONObject("result");

			final int returnCode = resultObject.getInt("rtn_cd");

			if (returnCode == 0) {
				return true;
			} else if (returnCode == 7077) {
				setValidationState(false, getString(R.string.nickname_alert_prohibite_word));
			} else if (returnCode == 8001) {
				setValidationState(false, getString(R.string.nickname_alert_dup));
			} else if (returnCode == 8002) {
				setValidationState(false, getString(R.string.nickname_alert_too_long));
			} else if (returnCode == 8003) {
				setValidationState(false, getString(R.string.nickname_alert_too_short));
			} else if (returnCode == 8004) {
				setValidationState(false, getString(R.string.nickname_alert_invalid_nick));
			} else if (returnCode == 8005) {
				setValidationState(false, getString(R.string.nickname_alert_no_nickname));
			} else {
				setValidationState(false, getString(R.string.nickname_alert_default));
			}
		} catch (Exception e) {

		}

		return false;
	}
}
