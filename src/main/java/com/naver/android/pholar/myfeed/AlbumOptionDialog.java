/*
 * Shows a title-less dialog with two buttons and reports the choice to an OptionListener as 0 for
 * the copy button or 1 for the report button, cancelling the dialog after either click.
 */
package com.naver.android.pholar.myfeed;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;

public class AlbumOptionDialog extends Dialog {

    public AlbumOptionDialog(BaseActivity activity, String referrer) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_myfeed_album_others);

        findViewById(R.id.dm_copy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionSelected(0);
                cancel();
            }
        });
        findViewById(R.id.dm_report_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionSelected(1);
                cancel();
            }
        });
    }

    /**
     * setListener must run before either button is clicked, because both click handlers call
     * listener with no null check.
     */
    private OptionListener listener;

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }

    public interface OptionListener {

        void onOptionSelected(int what);
    }
}
