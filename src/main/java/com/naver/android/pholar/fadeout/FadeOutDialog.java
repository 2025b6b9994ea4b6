/*
 * Builds the fade-out notice popup from what FadeOutManager stored: the layout and date text
 * depend on whether the app language is Korean. Its three buttons either open the stored page,
 * record a today-only dismissal, or just close. FadeOutManager's show methods construct and show
 * it, so any dismiss listener they attach fires on each of these exits.
 */
package com.naver.android.pholar.fadeout;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.util.LocaleSettings;
import com.naver.android.pholar.util.TextViewUtils;
import com.nhn.android.navernotice.NoticeHelper;

import java.util.Date;

/**
 * @brief 페이드아웃 안내 다이얼로그
 */
public class FadeOutDialog extends Dialog {

    /**
     * 페이드아웃 팝업을 설정한다.
     */
    protected FadeOutDialog(Context context) {
        super(context);

        // All view setup runs in the constructor, so the dialog is fully built before show() is
        // called.
        setupViews(context);
    }

    /**
     * 팝업을 설정한다.
     */
    private void setupViews(final Context context) {
        // This has to run before setContentView below, because Android rejects window feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getWindow() != null) {
            // Clears the default dialog window background so only what the layout itself draws is
            // visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Outside taps don't close the popup; only its buttons or the back key do.
        setCanceledOnTouchOutside(false);

        // A stored 0, meaning nothing has been fetched yet, still builds a Date at the epoch
        // instant, and nothing here prevents that date from being shown.
        long date = FadeOutManager.getFadeOutDate();
        Date fadeOutDate = new Date(date);
        String dateStr;

        // The language check picks both the layout and the date pattern. Korean uses year, month
        // and day with Korean unit suffixes. Any other language gets the English layout with the
        // full month name, an unpadded day, a four-digit year and a trailing period.
        if ("ko".equals(LocaleSettings.getLanguageOrDefault())) {
            setContentView(R.layout.dialog_fadeout);
            dateStr = (String) DateFormat.format("yyyy년 M월 d일", fadeOutDate);
        } else {
            setContentView(R.layout.dialog_fadeout_en);
            dateStr = (String) DateFormat.format("MMMM d, yyyy.", fadeOutDate);
        }

        // Both layouts must define every id looked up here, since each result is used without a
        // null check.
        TextView txtTitle1 = (TextView) findViewById(R.id.txt_title1);
        TextView txtTitle2 = (TextView) findViewById(R.id.txt_title2);
        TextView txtFadeOutDate = (TextView) findViewById(R.id.txt_fadeout_date);
        TextView txtTitle3 = (TextView) findViewById(R.id.txt_title3);
        TextView txtTitle4 = (TextView) findViewById(R.id.txt_title4);

        TextView txtDesc1 = (TextView) findViewById(R.id.txt_desc1);
        TextView txtDesc2 = (TextView) findViewById(R.id.txt_desc2);
        TextView txtGoBtn = (TextView) findViewById(R.id.txt_go_btn);

        LinearLayout llytDescBtn = (LinearLayout) findViewById(R.id.btn_fadeout_desc);
        Button btnNoShow = (Button) findViewById(R.id.btn_not_show_today);
        Button btnClose = (Button) findViewById(R.id.btn_close);

        txtFadeOutDate.setText(dateStr);

        txtTitle1.setTypeface(TextViewUtils.getBoldTypeface());
        txtTitle2.setTypeface(TextViewUtils.getRegularTypeface());
        txtFadeOutDate.setTypeface(TextViewUtils.getRegularTypeface());
        txtTitle3.setTypeface(TextViewUtils.getBoldTypeface());
        txtTitle4.setTypeface(TextViewUtils.getRegularTypeface());

        // The Noto face is applied only under Korean; in English these five views keep whatever
        // the layout sets.
        if ("ko".equals(LocaleSettings.getLanguageOrDefault())) {
            txtDesc1.setTypeface(TextViewUtils.getNotoTypeface());
            txtDesc2.setTypeface(TextViewUtils.getNotoTypeface());
            txtGoBtn.setTypeface(TextViewUtils.getNotoTypeface());
            btnNoShow.setTypeface(TextViewUtils.getNotoTypeface());
            btnClose.setTypeface(TextViewUtils.getNotoTypeface());
        }

        llytDescBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fadeoutUrl = FadeOutManager.getFadeOutUrl();
                // With no stored URL the tap does nothing and the dialog stays open.
                if (fadeoutUrl != null && !fadeoutUrl.isEmpty()) {
                    NoticeHelper.openUrl(context, fadeoutUrl);
                    dismiss();
                }
            }
        });

        btnNoShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the current time, so FadeOutManager.shouldShowPopup hides the popup until
                // the local calendar day changes.
                FadeOutManager.recordDismissedToday();
                dismiss();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
