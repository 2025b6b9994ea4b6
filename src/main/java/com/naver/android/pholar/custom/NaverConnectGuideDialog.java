package com.naver.android.pholar.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.naver.android.pholar.R;

/**
 * Tells a member whose account is already linked to a Naver ID about the link. Confirm or "do not show again" closes it. Every button reports its view to the ActionListener and closes the dialog.
 */
public class NaverConnectGuideDialog extends Dialog {

    public interface ActionListener {
        void onActionClick(View view);
    }

    private final int layoutId;
    private final int[] buttonIds;
    private ActionListener actionListener;

    public NaverConnectGuideDialog(Context context) {
        this(context, R.layout.dialog_naver_connect_guide_confirm, R.id.dialog_naver_connect_guide_confirm_btn_confirm, R.id.dialog_naver_connect_guide_confirm_btn_do_not_show);
    }

    protected NaverConnectGuideDialog(Context context, int layoutId, int... buttonIds) {
        super(context);
        this.layoutId = layoutId;
        this.buttonIds = buttonIds;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onActionClick(view);
                }
                dismiss();
            }
        };
        for (int id : buttonIds) {
            View button = findViewById(id);
            if (button != null) {
                button.setOnClickListener(onClick);
            }
        }
    }
}
