/*
 * Privacy consent dialog: on creation it dims the screen behind it, sets its layout and binds its
 * views with ButterKnife. The disagree button dismisses it, and the agree button runs whatever
 * listener the caller gives to setAgreeListener.
 */
package com.naver.android.pholar.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.naver.android.pholar.R;

public class PrivacyAgreementDialog extends Dialog {

    @BindView(R.id.privacy_btn_agree) FontSettableButton btnAgree;

    public PrivacyAgreementDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new LayoutParams replaces the window attributes, with the content behind dimmed to
        // half.
        WindowManager.LayoutParams winParams = new WindowManager.LayoutParams();
        winParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        winParams.dimAmount = 0.5f;
        getWindow().setAttributes(winParams);

        setContentView(R.layout.privacy_agreement_dialog);
        // Must follow setContentView, because binding looks up views in the content that was just
        // set.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.privacy_btn_disagree})
    void onClick(View view){
        dismiss();
    }

    /**
     * btnAgree is filled only by the bind in onCreate, so this must be called after the dialog is
     * created, for example after show().
     */
    public void setAgreeListener(View.OnClickListener listener){
        btnAgree.setOnClickListener(listener);
    }
}
