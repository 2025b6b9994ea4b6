/*
 * Lets the user type a reason and report another member: a TextWatcher keeps a flag and the send
 * button's color in step with the text field, the send click passes the text and memberNo to the
 * host activity's requestJson, and a success status closes the fragment. onResume and onPause show
 * and hide the soft keyboard for the field, and setupDescription turns one phrase of the
 * description into a bold link.
 */
package com.naver.android.pholar.profile.report;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.PholarApiUrls;
import com.naver.android.pholar.common.BaseFragment;
import com.naver.android.pholar.util.TextViewUtils;
import com.nhn.android.navernotice.NoticeHelper;

import org.json.JSONObject;

public class ReportAccountFragment extends BaseFragment {

    private final String tag = "ReportAccountFragment";

    private long memberNo;

    private EditText editText;
    private TextView descText;

    private TextView sendButton;

    private View rootView;

    /**
     * True while the field holds no characters; starts true because the field is empty when
     * inflated, and only afterTextChanged changes it.
     */
    private boolean emptyInput = true;

    public ReportAccountFragment() {

        this.enabled = false;

        this.screenName = tag;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Requires an arguments Bundle; without memberNo it reads as 0 and that value is sent in
        // the report URL.
        memberNo = args.getLong("memberNo");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_report_account, container, false);

        descText = (TextView) rootView.findViewById(R.id.report_account_desc);
        descText.setTypeface(TextViewUtils.getRegularTypeface());

        editText = (EditText) rootView.findViewById(R.id.report_edit);
        editText.addTextChangedListener(textWatcher);
        editText.setTypeface(TextViewUtils.getRegularTypeface());
        // Focus is taken now so the delayed showSoftInput in onResume targets a focused field.
        editText.requestFocus();

        sendButton = (TextView) rootView.findViewById(R.id.report_button);
        // One listener serves both the send and back views, dispatching on view id.
        sendButton.setOnClickListener(clickListener);
        sendButton.setTypeface(TextViewUtils.getRegularTypeface());

        rootView.findViewById(R.id.report_prev).setOnClickListener(clickListener);

        setupDescription();

        return rootView;

    }


    @Override
    public void onResume() {
        super.onResume();

        // Delays the keyboard request by 300 ms after onResume; new Handler() binds to the calling
        // main thread's looper, so run executes on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                // inputMethodManager is inherited and may be null, in which case the keyboard is
                // not shown.
                if(inputMethodManager != null)
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        }, 300);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch(v.getId()) {

                case R.id.report_prev:
                    activity.onBackPressed();
                    break;

                case R.id.report_button:

                    // emptyInput reflects only length, so a whitespace-only reason counts as
                    // non-empty and is sent.
                    if(emptyInput) {

                        Toast.makeText(activity, activity.getResources().getString(R.string.report_account_empty), Toast.LENGTH_SHORT).show();

                    } else {

                        // The raw field text and memberNo go to PholarApiUrls.reportMemberUrl;
                        // only a response listener is given, so the outcome is handled solely in
                        // onResponse.
                        activity.requestJson(PholarApiUrls.reportMemberUrl(memberNo, editText.getText().toString()), new Response.Listener<JSONObject>() {
                            @Override public void onResponse(JSONObject response) {

                                try {

                                    final String resultStatus = response.getString("resultStatus");

                                    // Any status other than success, or a response without
                                    // resultStatus (getString throws JSONException, caught below),
                                    // leaves the fragment open with no message.
                                    if("success".equals(resultStatus)) {

                                        Toast.makeText(activity, activity.getResources().getString(R.string.report_account_completed), Toast.LENGTH_SHORT).show();

                                        // closeFragment(true) runs after the completion toast is
                                        // queued on the activity context, so the toast still shows
                                        // once the fragment is gone.
                                        activity.closeFragment(true);

                                    }

                                } catch (Exception e) {}

                            }
                        });

                    }

                    break;

            }

        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {

            // Every edit recomputes the flag from the full length: deleting the last character
            // gives length 0, sets the inactive color and marks the input empty again.
            if(s.length() > 0) {

                sendButton.setTextColor(Color.parseColor("#5A56EC"));

                emptyInput = false;

            } else {

                sendButton.setTextColor(Color.parseColor("#B0B0B0"));

                emptyInput = true;

            }

        }

    };

    /**
     * Makes the report_account_suspend phrase inside the description bold and tappable. A tap
     * passes the support URL to NoticeHelper.openUrl.
     */
    private void setupDescription() {

        // The phrase must occur inside the description: indexOf returns -1 otherwise, and setSpan
        // rejects the negative start.
        final String desc = getResources().getString(R.string.report_account_desc);
        final String search = getResources().getString(R.string.report_account_suspend);

        if(!TextUtils.isEmpty(desc) && !TextUtils.isEmpty(search)) {

            final int start = desc.indexOf(search);
            // For a description "Report to Admin now" and phrase "Admin", start is 10 and end is
            // 15, the exclusive end index.
            final int end = start + search.length();

            final SpannableString spannableString = new SpannableString(desc);
            final StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            final ClickableSpan clickSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                    NoticeHelper.openUrl(activity, "https://support.example/service?m=honorRequestOnline");

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Replaces the default link drawing with a fixed color and no underline; the
                    // bold comes from the separate StyleSpan.
                    ds.setColor(Color.parseColor("#9C9C9C"));
                    ds.setUnderlineText(false);
                }

            };

            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside both spans.
            spannableString.setSpan(boldSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            descText.setText(spannableString);
            // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan.
            descText.setMovementMethod(LinkMovementMethod.getInstance());

        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the keyboard using the field's window token, pairing with the forced show in
        // onResume.
        if(inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

    }

}
