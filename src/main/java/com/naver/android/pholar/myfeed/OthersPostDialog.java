/*
 * Shows a title-less dialog of actions for another user's post and reports each choice to an
 * OthersActionListener as an int: 0 copy, 1 hide, 2 report, and 3 or 4 for the alarm button. Every
 * button reports its choice and then cancels the dialog, so setActionListener must be called
 * before any button is tapped. The constructor passes the dialog, with the album and post ids, to
 * AlarmStatusApi.fetchActivityAlarm. setAlarmOn records the alarm state and relabels the alarm
 * button.
 */
package com.naver.android.pholar.myfeed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.AlarmStatusApi;

public class OthersPostDialog extends Dialog {

    private OthersActionListener listener;

    /**
     * Defaults to false, so the alarm button reports 3 until setAlarmOn(true) is called, after
     * which it reports 4.
     */
    private boolean alarmOn = false;

    public OthersPostDialog(Context context, long albumId, long postId, AlarmStatusApi alarmApi, boolean hideDisabled) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_myfeed_post_others);

        findViewById(R.id.dm_copy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAction(0);
                cancel();
            }
        });

        findViewById(R.id.dm_alarm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alarmOn) {
                    listener.onAction(4);
                } else {
                    listener.onAction(3);
                }
                cancel();
            }
        });

        View pholar = findViewById(R.id.dm_hide_button);
        // When hideDisabled is true, the hide button is removed from the layout and gets no click
        // handler.
        if (!hideDisabled) {
            pholar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAction(1);
                    cancel();
                }
            });
        } else {
            pholar.setVisibility(View.GONE);
        }

        findViewById(R.id.dm_report_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAction(2);
                cancel();
            }
        });

        alarmApi.fetchActivityAlarm(this, albumId, postId);
    }

    public void setActionListener(OthersActionListener listener) {
        this.listener = listener;
    }

    public void setAlarmOn(boolean set) {
        alarmOn = set;
        if(set) {
            ((TextView) findViewById(R.id.dm_alarm_button_text)).setText(R.string.myfeed_list_dialog_06);
        } else {
            ((TextView) findViewById(R.id.dm_alarm_button_text)).setText(R.string.myfeed_list_dialog_05);
        }
    }

    public interface OthersActionListener {
        void onAction(int type);
    }
}
