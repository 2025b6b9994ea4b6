/*
 * Option dialog for another member's album that reports COPY, REPORT or an alarm toggle to the
 * listener, then closes. The constructor starts a fetch of the album's activity-alarm status
 * through AlarmStatusApi, passing it this dialog. setAlarmState stores the state and relabels the
 * alarm button.
 */
package com.naver.android.pholar.albumgallery.list;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.naver.android.pholar.R;
import com.naver.android.pholar.api.AlarmStatusApi;

public class OtherAlbumOptionsDialog extends Dialog {
    private OtherOptionListener listener;
    /**
     * Starts false, so the alarm button reports ALARM_ON until setAlarmState is called.
     */
    private boolean alarmOn = false;

    public OtherAlbumOptionsDialog(Context context, long memberNo, long albumNo, AlarmStatusApi alarmStatusApi) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_album_gallery_list_others);

        findViewById(R.id.da_copy_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionSelected(OtherOptionListener.COPY);
                cancel();
            }
        });

        findViewById(R.id.da_report_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionSelected(OtherOptionListener.REPORT);
                cancel();
            }
        });

        findViewById(R.id.da_alarm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the opposite of the current state: when the alarm is on, a tap reports
                // ALARM_OFF.
                if (alarmOn) {
                    listener.onOptionSelected(OtherOptionListener.ALARM_OFF);
                } else {
                    listener.onOptionSelected(OtherOptionListener.ALARM_ON);
                }
                cancel();
            }
        });

        // Issued last, after the layout and click listeners are in place.
        alarmStatusApi.fetchAlbumActivityAlarm(this, memberNo, albumNo);
    }

    public void setListener(OtherOptionListener listener) {
        this.listener = listener;
    }

    public void setAlarmState(boolean on) {
        this.alarmOn = on;
        // The label follows the same flag that the alarm button's click handler reads.
        if (alarmOn) {
            ((TextView) findViewById(R.id.da_alarm_button_text)).setText(R.string.myfeed_list_dialog_06);
        } else {
            ((TextView) findViewById(R.id.da_alarm_button_text)).setText(R.string.myfeed_list_dialog_05);
        }
    }

    /**
     * Option codes passed to onOptionSelected.
     */
    public interface OtherOptionListener {
        int COPY = 0;
        int REPORT  = 1;
        int ALARM_OFF  = 2;
        int ALARM_ON = 3;

        void onOptionSelected(int option);
    }
}
