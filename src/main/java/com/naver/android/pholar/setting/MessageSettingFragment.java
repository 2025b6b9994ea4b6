/*
 * Lets the user edit the profile status message. The screen fills an input with the current
 * message and keeps OK disabled and grey until the text differs from it. On OK it hands the
 * current nickname plus the new text to the presenter. The presenter answers through
 * onTextPairResult on success, which stores the message, posts it as an "ecm" map on the app event
 * bus and closes the screen, or through onIntegerListResult with error codes that become an inline
 * alert or a toast. isSubmitting blocks repeat submits until one of those callbacks clears it.
 */
package com.naver.android.pholar.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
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
import com.naver.android.pholar.util.StatLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MessageSettingFragment extends SettingProfileFragment {
    private final String logTag2 = "MessageFragment";
    private FontSettableEditText messageInput;
    private FontSettableTextView alertText;
    private RelativeLayout clearButton;
    private FontSettableTextView okButton;
    private View rootView;
    /**
     * Set by the OK click and cleared only by the two presenter callbacks, so extra taps while a
     * request is pending do nothing.
     */
    private boolean isSubmitting = false;

    public MessageSettingFragment() {
        this.enabled = false;
        this.screenName = "MessageFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_message, container, false);
        setupTabButton();
        this.messageInput = (FontSettableEditText) rootView.findViewById(R.id.editMessage);
        // The text is set before the watcher is attached, so this setText does not run the watcher
        // while alertText, clearButton and okButton are still unassigned.
        this.messageInput.setText(this.message);
        // Puts the cursor at the end; message must be non-null here or length() throws.
        this.messageInput.setSelection(message.length());
        this.messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than s. Text equal to the stored message hides the
                // alert and greys out OK; any other text, empty included, enables OK through
                // setAlertState.
                String msg = messageInput.getText().toString();

                if (msg.length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                if (message != null && message.equals(msg)) {
                    alertText.setVisibility(View.GONE);
                    okButton.setEnabled(false);
                    okButton.setTextColor(Color.parseColor("#B0B0B0"));
                } else {
                    setAlertState(true, null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.alertText = (FontSettableTextView) rootView.findViewById(R.id.messageAlert);
        this.clearButton = (RelativeLayout) rootView.findViewById(R.id.btnClearMessage);
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageInput.setText("");
            }
        });

        // isBlank counts null or whitespace-only as empty for this first state, while the watcher
        // later tests only for length zero.
        if (StringUtils.isBlank(message)) {
            this.clearButton.setVisibility(View.INVISIBLE);
        } else {
            this.clearButton.setVisibility(View.VISIBLE);
        }
        
        this.okButton = (FontSettableTextView) rootView.findViewById(R.id.btnOk);
        // Starts disabled because the input starts equal to message.
        this.okButton.setEnabled(false);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSubmitting) {
                    return;
                }
                isSubmitting = true;
                StatLogger.logClick(NClicks.SETTINGS_PROFILE_STATUSMODIFY);
                // An unchanged message closes at once with no request; otherwise the presenter
                // gets the current nickname with the new text and the screen waits for a callback.
                // The keyboard is hidden in both branches.
                if (message.equals(messageInput.getText().toString())) {
                    updatePhoneView();
                    activity.closeFragment(true);
                } else {
                    updatePhoneView();
                    presenter.updateProfile(nickname, messageInput.getText().toString());
                }
            }
        });

        updateEmailViews();
        return rootView;
    }

    @Override
    public void onTextPairResult(String param1, String message) {
        isSubmitting = false;
        this.message = message;
        emptyIfNull(message);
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
                case 8017:
                    setAlertState(false, activity.getString(R.string.setting_profile_message_prohibite_word));
                    isAlert = true;
                    break;
                case 8012:
                    setAlertState(false, activity.getString(R.string.setting_profile_message_length_over));
                    isAlert = true;
                    break;
                }
            }
        }
    }

    /**
     * The parameter shadows the message field, so here it is only alert text. Success hides the
     * alert and enables OK in the accent colour; failure shows the text and disables a greyed OK.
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
     * Posts a map with event "ecm" and the message on the app event bus; onEvent copies maps with
     * that key back into the message field.
     */
    private void emptyIfNull(final String message) {
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("event", "ecm");
        event.put("message", message);
        app.getEventBus().post(event);
    }

    @Override
    public void onEvent(Map<String, Object> event) {
        Object eventObject = event.get("event");
        // Calling equals on the literal also rejects a map with no "event" entry.
        if (!"ecm".equals(eventObject)) {
            return;
        }
        this.message = (String) event.get("message");
    }

    private void setupTabButton() {
        rootView.findViewById(R.id.prev_message).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                updatePhoneView();
                activity.closeFragment(true);
            }
        });
    }

    public void updateEmailViews() {
        // new Handler() uses the calling thread's looper, so focus and keyboard are requested 200
        // ms later, after onCreateView has returned the view.
        new Handler().postDelayed(new MessageKeyboardRunnable(), 200L);
    }

    public void updatePhoneView() {
        // Called before each close path and from onPause2, so the keyboard does not stay up after
        // the screen goes.
        inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
    }

    @Override
    public void onPause2() {
        updatePhoneView();
    }

    /**
     * Focuses the input and asks for the soft keyboard with SHOW_IMPLICIT, which the input method
     * may decline.
     */
    private class MessageKeyboardRunnable implements Runnable {

        @Override
        public void run() {
            messageInput.requestFocus();
            inputMethodManager.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
