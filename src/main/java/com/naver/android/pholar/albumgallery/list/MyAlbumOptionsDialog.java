/*
 * Option dialog for the user's own album. Each button reports COPY, MODIFY or DELETE to the
 * listener and closes the dialog, and DELETE is reported only after a separate confirmation
 * dialog. setListener must be called before any button is tapped, since every button calls the
 * listener.
 */
package com.naver.android.pholar.albumgallery.list;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.naver.android.pholar.R;

public class MyAlbumOptionsDialog extends Dialog {
    private OptionListener listener;
    /**
     * Container of the option buttons. It is hidden when delete is tapped and trimmed to the
     * delete button by showDeleteOnly.
     */
    private View selectView;

    public MyAlbumOptionsDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_album_gallery_list_my);
        selectView = findViewById(R.id.da_select);

        findViewById(R.id.da_copy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionSelected(OptionListener.COPY);
                cancel();
            }
        });

        findViewById(R.id.da_modify_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionSelected(OptionListener.MODIFY);
                cancel();
            }
        });

        findViewById(R.id.da_delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the options before the confirmation appears.
                selectView.setVisibility(View.GONE);
                // ask for confirmation before reporting the delete
                new MaterialDialog.Builder(getContext())
                        .content(R.string.end_delete)
                        .positiveText(R.string.delete)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                listener.onOptionSelected(OptionListener.DELETE);
                                cancel();
                            }
                        })
                        .show();
                // The option dialog closes right after the confirmation is shown. The confirmation
                // is its own dialog and stays up.
                cancel();
            }
        });
    }

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }

    /**
     * Hides every child of selectView, then shows the delete button again. selectView must be a
     * LinearLayout.
     */
    public void showDeleteOnly() {
        LinearLayout layout = (LinearLayout) selectView;
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setVisibility(View.GONE);
        }
        layout.findViewById(R.id.da_delete_button).setVisibility(View.VISIBLE);
    }

    /**
     * Option codes passed to onOptionSelected.
     */
    public interface OptionListener {
        int COPY = 0;
        int MODIFY = 1;
        int DELETE = 2;

        void onOptionSelected(int option);
    }
}
