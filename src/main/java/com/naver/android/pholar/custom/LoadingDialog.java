package com.naver.android.pholar.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.naver.android.pholar.R;

/**
 * A spinner shown while media is being rendered or saved, with a percentage label under it. The
 * label shows only when progress is turned on (setShowProgress) and the message is not turned off
 * (setShowMessage).
 */
public class LoadingDialog extends Dialog {
    private final TextView progressText;
    private final LinearLayout layout;
    private boolean showProgress = false;
    private boolean showMessage = true;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomProgressDialog);

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        ProgressBar spinner = new ProgressBar(context);
        layout.addView(spinner, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        progressText = new TextView(context);
        progressText.setTextColor(Color.WHITE);
        progressText.setGravity(Gravity.CENTER);
        layout.addView(progressText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        updateProgress(0);
    }

    /** The content is set when the dialog is first shown, so callers may still request window features. */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        updateLabelVisibility();
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
        updateLabelVisibility();
    }

    /** Shows the percent done, 0 to 100. */
    public void updateProgress(int percent) {
        progressText.setText(Math.max(0, Math.min(100, percent)) + "%");
        updateLabelVisibility();
    }

    private void updateLabelVisibility() {
        progressText.setVisibility(showProgress && showMessage ? View.VISIBLE : View.GONE);
    }
}
