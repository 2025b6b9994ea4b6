/*
 * Shows a title-less dialog of actions for one of the user's own posts and reports the choice to a
 * PostActionListener as an int: 0 for copy, 1 for modify, 2 for delete. Copy and modify report the
 * choice and close at once. Delete closes this dialog and opens a confirmation, reporting 2 only
 * on its positive button. setActionListener must be called before any button is tapped, since each
 * handler calls the listener directly.
 */
package com.naver.android.pholar.myfeed;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.R;

public class MyPostDialog extends Dialog {

    private PostActionListener listener;

    private View selectView;

    public MyPostDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_myfeed_post_my);

        selectView = findViewById(R.id.dm_select);

        findViewById(R.id.dm_copy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAction(0);
                cancel();
            }
        });

        findViewById(R.id.dm_modify_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAction(1);
                cancel();
            }
        });

        findViewById(R.id.dm_delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation is shown and this dialog is cancelled in the same click, so
                // declining the confirmation reports nothing.
                new MaterialDialog.Builder(getContext())
                        .content(R.string.myfeed_list_dialog_delete_post)
                        .positiveText(R.string.delete)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                listener.onAction(2);
                            }
                        })
                        .show();

                cancel();
            }
        });
    }

    public void setActionListener(PostActionListener listener) {
        this.listener = listener;
    }

    public interface PostActionListener {
        void onAction(int type);
    }
}
