package com.naver.android.pholar.custom;

import android.content.Context;

import com.naver.android.pholar.R;

/**
 * Asks a member to link their account to a Naver ID: connect now, or later. Every button reports its view to the ActionListener and closes the dialog.
 */
public class NaverConnectRequestDialog extends NaverConnectGuideDialog {

    public NaverConnectRequestDialog(Context context) {
        super(context, R.layout.dialog_naver_connect_guide_request, R.id.dialog_naver_connect_guide_request_btn_connect, R.id.dialog_naver_connect_guide_request_btn_show_later);
    }
}
