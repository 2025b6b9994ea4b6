/*
 * Collects a free-text report about one album and sends it to the server. onCreate reads the
 * member and album numbers from the fragment arguments. onCreateView wires the text field, the
 * send button and the back view to one shared click listener, and a text watcher keeps the
 * albumEmpty flag and the button colour in step with the field. Sending goes through the
 * activity's JSON request helper, and only a "success" result status shows the completion toast
 * and closes the fragment. The description text gets a bold tappable span, and the soft keyboard
 * is shown after resume and hidden on pause.
 */
package com.naver.android.pholar.albumgallery;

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

public class AlbumReportFragment extends BaseFragment {

    private final String tag = "AlbumGalleryReportFragment";
    private View rootView;
    private EditText reportEdit;
    private TextView reportButton;
    private TextView descriptionView;

    private long memberNo;
    private long albumNo;

    /**
     * Starts true, so the send button refuses before anything is typed. After that the text
     * watcher sets it on each edit, and any non-empty text counts as filled, whitespace included.
     */
    private boolean albumEmpty = true;

    /**
     * The fragment is built with no constructor arguments and gets its numbers from the arguments
     * bundle; enabled and screenName are BaseFragment fields set here, before any lifecycle call.
     */
    public AlbumReportFragment() {
        enabled = false;
        screenName = tag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both numbers must be put in the arguments by whoever creates the fragment;
        // Bundle.getLong yields 0 for a missing key, and that 0 would then go into the report URL.
        memberNo = getArguments().getLong("memberNo");
        albumNo = getArguments().getLong("albumNo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_album_gallery_report, container, false);

        descriptionView = (TextView) rootView.findViewById(R.id.report_album_desc);
        descriptionView.setTypeface(TextViewUtils.getRegularTypeface());

        reportEdit = (EditText) rootView.findViewById(R.id.report_edit);
        reportEdit.addTextChangedListener(textWatcher);
        reportEdit.setTypeface(TextViewUtils.getRegularTypeface());
        // Focus goes to the field here so that the delayed showSoftInput in onResume has a focused
        // target.
        reportEdit.requestFocus();

        reportButton = (TextView) rootView.findViewById(R.id.report_button);
        reportButton.setOnClickListener(clickListener);
        reportButton.setTypeface(TextViewUtils.getRegularTypeface());

        rootView.findViewById(R.id.report_prev).setOnClickListener(clickListener);

        // Uses descriptionView, assigned above, so it must run after the view lookups.
        setupDescriptionLink();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // new Handler() binds to the looper of the calling main thread, so the keyboard request
        // runs there 300 ms after resume; inputMethodManager is checked for null when the runnable
        // runs, not when it is posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(reportEdit, InputMethodManager.SHOW_FORCED);
                }
            }
        }, 300);
    }

    /**
     * One listener serves both the send button and the back view and dispatches on the view id;
     * any other id falls through with no effect.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.report_button:
                    // Checked before the request is built, so an empty report only shows a toast
                    // and nothing is sent.
                    if (albumEmpty) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.report_album_empty),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String str = reportEdit.getText().toString();
                    String requestUrl = PholarApiUrls.reportAlbumUrl(memberNo, albumNo, str);
                    // Only a success listener is given, so the fragment stays open when the status
                    // is anything but "success". A missing resultStatus key throws and is
                    // swallowed by the catch below, with the same result.
                    activity.requestJson(requestUrl, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                if ("success".equals(jsonObject.getString("resultStatus"))) {
                                    Toast.makeText(activity,
                                            activity.getResources().getString(R.string.report_album_completed),
                                            Toast.LENGTH_SHORT).show();
                                    activity.closeFragment(true);
                                }
                            } catch (Exception ignore) {
                            }
                        }
                    });
                    break;
                case R.id.report_prev:
                    activity.onBackPressed();
                    break;
            }
        }
    };

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every edit, so deleting the last character turns the button back to the
            // grey colour and sets the empty flag again: typing "a" sets it false, and a backspace
            // sets it true.
            if (editable.length() > 0) {
                reportButton.setTextColor(Color.parseColor("#5A56EC"));
                albumEmpty = false;
            } else {
                reportButton.setTextColor(Color.parseColor("#B0B0B0"));
                albumEmpty = true;
            }
        }
    };

    /**
     * 앨범 신고안내라는 문구에 링크를 설정한다.
     */
    private void setupDescriptionLink() {

        final String descriptionText = getResources().getString(R.string.report_album_desc);
        final String reportAlbumText = getResources().getString(R.string.report_album_suspend);

        // With either string empty there is nothing to link, and the description keeps the plain
        // text from the layout.
        if (TextUtils.isEmpty(descriptionText) || TextUtils.isEmpty(reportAlbumText)) {
            return;
        }

        // The suspend text must appear inside the description text in every translation, and the
        // spans cover its first occurrence. For example, with the description "Read the album
        // report guide here" and the suspend text "album report guide", start is 9 and end is 9 +
        // 18 = 27.
        int start = descriptionText.indexOf(reportAlbumText);
        int end = start + reportAlbumText.length();

        SpannableString spannableString = new SpannableString(descriptionText);
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NoticeHelper.openUrl(activity, "https://help.example/service?m=honorRequestOnline");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#9C9C9C"));
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(bold, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        descriptionView.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // span would be drawn but would not respond.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onPause() {
        super.onPause();
        if (inputMethodManager != null) {
            // Hides the keyboard that onResume showed, using the edit field's window token.
            inputMethodManager.hideSoftInputFromWindow(reportEdit.getWindowToken(), 0);
        }
    }

}
