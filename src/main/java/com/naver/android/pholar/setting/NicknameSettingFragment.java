/*
 * Lets the user edit the profile nickname with live checks. A length filter caps edits at 15
 * characters. A text watcher tests each change for no change, a space, characters PostTextUtils
 * rejects, then length, and either shows an alert and greys out OK or enables it. OK sends the new
 * nickname with the current message to the presenter, guarded by isSubmitting until a callback
 * returns. On success the name is stored, posted as an "ecn" map on the app event bus and written
 * to LoginSession before the screen closes; server error codes become inline alerts. The keyboard
 * appears 200 ms after the view is built and is hidden on every close.
 */
package com.naver.android.pholar.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.NClicks;
import com.naver.android.pholar.custom.FontSettableEditText;
import com.naver.android.pholar.custom.FontSettableTextView;
import com.naver.android.pholar.login.LoginSession;
import com.naver.android.pholar.util.PostTextUtils;
import com.naver.android.pholar.util.StatLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class NicknameSettingFragment extends SettingProfileFragment {
    private final String logTag3 = "NicknameFragment";
    /**
     * Used by the watcher's length test; the LengthFilter below receives 15 directly.
     */
    private final int maxLength = 15;
    private final int minLength = 2;

    private FontSettableEditText nicknameInput;
    private FontSettableTextView alertText;
    private RelativeLayout clearButton;
    private FontSettableTextView okButton;
    private View rootView2;
    /**
     * Set by the OK click and cleared only by onTextPairResult or onIntegerListResult, so taps
     * during a pending request are dropped.
     */
    private boolean isSubmitting = false;

    public NicknameSettingFragment() {
        this.enabled = false;
        this.screenName = "NicknameFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView2 = inflater.inflate(R.layout.fragment_setting_nickname, container, false);
        // setupTabButton needs rootView2, so it must follow the inflate.
        setupTabButton();
        this.nicknameInput = (FontSettableEditText) rootView2.findViewById(R.id.editNickname);
        this.nicknameInput.setText(this.nickname);
        this.nicknameInput.setSelection(this.nicknameInput.getText().length());
        // Attached after setText, so the initial nickname is not cut. super.filter returns null
        // when an edit fits and a shortened or empty replacement when it would pass 15. Any
        // non-null result shows the too-long alert and then sets OK enabled again. That alert text
        // is what the watcher's length test looks for at length 15.
        this.nicknameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
                if (filtered != null) {
                    setAlertState(false, getString(R.string.nickname_alert_too_long));
                    okButton.setEnabled(true);
                }
                return filtered;
            }
        } });
        this.nicknameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int lenAfterReplace) {
                // The checks run in order and the first match wins. For stored "abc" and typed
                // "ab", if PostTextUtils accepts "ab", length 2 lies in 2..15 and OK is enabled.
                String typedText = nicknameInput.getText().toString();
                if (typedText.length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                if (typedText.equals(nickname)) {
                    alertText.setVisibility(View.GONE);
                    okButton.setEnabled(false);
                    okButton.setTextColor(Color.parseColor("#B0B0B0"));
                } else if (typedText.contains(" ")) {
                    setAlertState(false, getString(R.string.nickname_alert_contains_space));
                } else if (PostTextUtils.hasDisallowedChars(typedText)) {
                    setAlertState(false, getString(R.string.nickname_alert_invalid_nick));
                } else {
                    // A length above 15 matches neither branch below and leaves the alert and OK
                    // as they were; only text set before the filter was attached can reach it.
                    int len = typedText.length();
                    // With minLength 2 and maxLength 15, lengths 2 to 15 enable OK and length 1
                    // shows the too-short alert. A name the filter cut to 15 keeps its alert.
                    if ((len >= minLength) && (len <= maxLength)
                            && !(len == maxLength && getString(R.string.nickname_alert_too_long).contentEquals(alertText.getText()))) {
                        setAlertState(true, null);
                    } else if (len < minLength) {
                        setAlertState(false, getString(R.string.nickname_alert_too_short));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.clearButton = (RelativeLayout) rootView2.findViewById(R.id.btnClearNickname);
        // Emptying the field runs the watcher on empty text, which hides this button.
        this.clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatLogger.logClick(NClicks.SETTINGS_PROFILE_NICKDELETE);
                nicknameInput.setText("");
            }
        });

        // isBlank treats null or whitespace-only as empty for the first state; the watcher later
        // tests only for length zero.
        if (StringUtils.isBlank(this.nickname)) {
            this.clearButton.setVisibility(View.INVISIBLE);
        } else {
            this.clearButton.setVisibility(View.VISIBLE);
        }
        
        this.alertText = (FontSettableTextView) rootView2.findViewById(R.id.nicknameAlert);
        this.okButton = (FontSettableTextView) rootView2.findViewById(R.id.btnOk);
        // Starts disabled because the input starts equal to nickname.
        this.okButton.setEnabled(false);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSubmitting) {
                    return;
                }
                isSubmitting = true;
                StatLogger.logClick(NClicks.SETTINGS_PROFILE_NICKMODIFY);
                // nickname must be non-null here. An unchanged name closes with no request;
                // otherwise the presenter gets the new nickname with the current message and the
                // screen waits for a callback.
                if (nickname.equals(nicknameInput.getText().toString())) {
                    updatePhoneView();
                    activity.closeFragment(true);
                } else {
                    updatePhoneView();
                    presenter.updateProfile(nicknameInput.getText().toString(), message);
                }
            }
        });

        updateEmailViews();

        return rootView2;
    }

    @Override
    public void onTextPairResult(String param1, String param2) {
        isSubmitting = false;
        this.nickname = param1;
        emptyIfNull(param1);
        updatePhoneView();
        activity.closeFragment(true);
    }

    @Override
    public void onIntegerListResult(ArrayList<Integer> codeList) {
        isSubmitting = false;
        
        if (codeList.size() == 0) {
            activity.showToast(activity.getString(R.string.setting_profile_error), 0);
            return;
        }

        boolean isAlert = false;

        for (int code : codeList) {
            if (!isAlert) {
                switch (code) {
                case 8003:
                    setAlertState(false, activity.getString(R.string.setting_profile_nickname_length_short));
                    isAlert = true;
                    break;

                case 8001:
                    setAlertState(false, activity.getString(R.string.setting_profile_nickname_exist));
                    isAlert = true;
                    break;

                case 8004:
                    setAlertState(false, activity.getString(R.string.setting_profile_nickname_special_char));
                    isAlert = true;
                    break;

                case 8002:
                    setAlertState(false, activity.getString(R.string.setting_profile_nickname_length_over));
                    isAlert = true;
                    break;

                case 7077:
                    setAlertState(false, activity.getString(R.string.setting_profile_nickname_prohibite_word));
                    isAlert = true;
                    break;

                case 8005:
                    setAlertState(false, activity.getString(R.string.setting_profile_nickname_not_exist));
                    isAlert = true;
                    break;
                }
            }
        }
    }

    /**
     * Here message is only the alert text and shadows the inherited field. Success hides the alert
     * and enables OK in the accent colour; failure shows the text and disables a greyed OK.
     */
    private void setAlertState(boolean success, String message) {
        if (success) {
            this.alertText.setVisibility(View.GONE);
            this.okButton.setEnabled(true);
            this.okButton.setTextColor(Color.parseColor("#5A56EC"));
        } else {
            this.alertText.setText(message);
            this.alertText.setVisibility(View.VISIBLE);
            this.okButton.setEnabled(false);
            this.okButton.setTextColor(Color.parseColor("#B0B0B0"));
        }
    }

    /**
     * Posts an "ecn" map with the nickname on the app event bus, then also writes it to the
     * LoginSession instance.
     */
    private void emptyIfNull(final String nickname) {
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("event", "ecn");
        event.put("nickname", nickname);
        app.getEventBus().post(event);
        LoginSession.getInstance().setNickname(nickname);
    }

    @Override
    public void onEvent(Map<String, Object> event) {
        Object eventObject = event.get("event");
        // Calling equals on the literal also rejects a map with no "event" entry.
        if (!"ecn".equals(eventObject)) {
            return;
        }
        this.nickname = (String) event.get("nickname");
    }

    private void setupTabButton() {
        rootView2.findViewById(R.id.prev_nickname).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                updatePhoneView();
                activity.closeFragment(true);
            }
        });
    }

    public void updateEmailViews() {
        // The handler uses the calling thread's looper, so the keyboard is requested 200 ms after
        // onCreateView returns the view.
        new Handler().postDelayed(new NicknameKeyboardRunnable(), 200L);
    }

    public void updatePhoneView() {
        // Called before each close path and from onPause2.
        inputMethodManager.hideSoftInputFromWindow(nicknameInput.getWindowToken(), 0);
    }

    @Override
    public void onPause2() {
        updatePhoneView();
    }

    /**
     * Focuses the input and asks for the soft keyboard with SHOW_IMPLICIT, which the input method
     * may decline.
     */
    private class NicknameKeyboardRunnable implements Runnable {

        @Override
        public void run() {
            nicknameInput.requestFocus();
            inputMethodManager.showSoftInput(nicknameInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
