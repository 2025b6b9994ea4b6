package com.naver.android.pholar.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.naver.android.pholar.R;

/**
 * Asks a member to link their account to a Naver ID: connect now, or later. Every button reports its view to the ActionListener and closes the dialog.
 */
public class NaverConnectRequestDialog extends Dialog {

    public interface ActionListener {
        void onActionClick(View view);
    }

    private static final int[] BUTTON_IDS = {R.id.dialog_naver_connect_guide_request_btn_connect, R.id.dialog_naver_connect_guide_request_btn_show_later};

    private ActionListener actionListener;

    public NaverConnectRequestDialog(Context context) {
        super(context);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_naver_connect_guide_request);

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onActionClick(view);
                }
                dismiss();
            }
        };
        for (int id : BUTTON_IDS) {
            View button = findViewById(id);
            if (button != null) {
                button.setOnClickListener(onClick);
            }
        }
    }
}
