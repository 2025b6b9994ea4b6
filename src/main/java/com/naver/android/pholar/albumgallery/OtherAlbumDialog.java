/*
 * An option dialog for someone else's album that reports the tapped button to a listener as a
 * number: 0 for copy and 1 for report. Authorized viewers also get an alarm button that sends 2 or
 * 3. The alarm state starts off and changes only through setAlarmOn. The constructor passes the
 * dialog itself to AlarmStatusApi.fetchAlbumAlarm with the member and album numbers.
 */
package com.naver.android.pholar.albumgallery;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.naver.android.pholar.BaseActivity;
import com.naver.android.pholar.R;
import com.naver.android.pholar.api.AlarmStatusApi;

public class OtherAlbumDialog extends Dialog {

	private OtherAlbumDialogListener listener;
	/**
	 * Stays false until setAlarmOn is called, so a tap on the alarm button before then sends 3.
	 */
	private boolean alarmOn = false;
	
	public OtherAlbumDialog(BaseActivity activity, long memberNo, long albumNo, String albumTitle, AlarmStatusApi api, boolean isAuthorized) {
		super(activity);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_album_gallery_others); 
		
	    findViewById(R.id.da_copy_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener is used without a null check, so setListener must come before any tap.
				listener.onItemSelected(0);
				cancel();
			}
		});
	    
	    findViewById(R.id.da_report_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemSelected(1);
				cancel();
			}
		});
	    
	    if(isAuthorized) {
	    	findViewById(R.id.da_alarm_button).setVisibility(View.VISIBLE);
	    	findViewById(R.id.da_alarm_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends 2 while the alarm is on and 3 while it is off, matching the label that
					// setAlarmOn shows.
					if(alarmOn == true) {
						listener.onItemSelected(2);
					} else {
						listener.onItemSelected(3);
					}
					cancel();
				}
			});
	    	
	    	// call api to get alarm status
	    	api.fetchAlbumAlarm(this, memberNo, albumNo);
	    	
	    } else {
	    	findViewById(R.id.da_alarm_button).setVisibility(View.GONE);
	    }
	}
	
	public void setListener(OtherAlbumDialogListener listener) {
		this.listener = listener;
	}
	
	/**
	 * When the alarm is on, the label shows the alarm-off string, and the alarm-on string
	 * otherwise, so the text names the state a tap would switch to.
	 */
	public void setAlarmOn(boolean value) {
		alarmOn = value;
		if (alarmOn == true){
			((TextView)findViewById(R.id.da_alarm_button_text)).setText(R.string.album_gallery_dialog_alarm_off);
		} else {
			((TextView)findViewById(R.id.da_alarm_button_text)).setText(R.string.album_gallery_dialog_alarm_on);
		}
	}

	public interface OtherAlbumDialogListener {
		public void onItemSelected(int action);
	}

}
