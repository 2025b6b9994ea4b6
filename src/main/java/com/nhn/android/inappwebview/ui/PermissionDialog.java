/*
 * Asks the user, through an alert dialog, to allow or deny a web page's PermissionRequest.
 * showDialog builds a message from the request origin and readable names of the requested
 * resources. The allow button grants the request, while the deny button and cancelling both call
 * deny.
 */
package com.nhn.android.inappwebview.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.webkit.PermissionRequest;

@SuppressLint("NewApi")
public class PermissionDialog{
	/**
	 * Each permission array pairs by index with the label array after it, so both must keep the
	 * same length and order.
	 */
	String[] mediaPermissions = { 
			PermissionRequest.RESOURCE_AUDIO_CAPTURE,
			PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID,
			PermissionRequest.RESOURCE_VIDEO_CAPTURE };
	String[] midiPermissions = { PermissionRequest.RESOURCE_MIDI_SYSEX };
	int[] mediaPermissionLabels = {
			com.nhn.android.appcore.resource.StringResources.appcore_perm_name_mic,
			com.nhn.android.appcore.resource.StringResources.appcore_perm_name_protected_media,
			com.nhn.android.appcore.resource.StringResources.appcore_perm_name_camera };
	int[] midiPermissionLabels = {
			com.nhn.android.appcore.resource.StringResources.appcore_perm_name_midi_device };
	
	PermissionRequest request;
	Context context;

	public PermissionDialog(Context context, PermissionRequest request) {
		this.request = request;
		this.context = context;
	}
	
	/**
	 * Joins labels with a bare comma and skips any resource that has no label. Media names are
	 * looked up only on API 21 and up, and the MIDI name only on 23 and up. For example, a request
	 * for video and then audio capture yields the camera label, a comma, then the mic label. A
	 * request with only unknown resources yields an empty string.
	 */
	String buildPermissionText() {
		String permissions[] = request.getResources();
		String text = "";
		for (String permission : permissions) {
			String label = null;
			
			if (label == null && Build.VERSION.SDK_INT >= 21) {
				label = findLabel(permission, mediaPermissions, mediaPermissionLabels);
			}
			
			if (label == null && Build.VERSION.SDK_INT >= 23) {
				label = findLabel(permission, midiPermissions, midiPermissionLabels);
			}
			
			if (label != null){
				if ( text.length() > 0 ){
					text += ",";
					text += label;
				}
				else
					text = label;
			}
		}
		return text;
	}
	
	private String findLabel(String permission, String[] entries, int[] labels){
		
		for(int i = 0 ; i < entries.length ;i++){
			if ( entries[i].equals(permission)){
				return context.getResources().getString(labels[i]);
			}
		}
		
		return null;
	}
	
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
		public void onCancel(DialogInterface dialog) {
        	deny();
        }
	};
	
	DialogInterface.OnClickListener allowListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Grants every resource in the request, including any that had no label in the
            // message.
            request.grant(request.getResources());
        }
	};
	
	DialogInterface.OnClickListener denyListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            deny();
        }
	};
	
	public void showDialog(){
		String message = String.format(context.getResources().getString(
				com.nhn.android.appcore.resource.StringResources.appcore_perm_msg_request_allow), 
				request.getOrigin(),buildPermissionText());
		
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(com.nhn.android.appcore.resource.StringResources.appcore_perm_title_request);
		b.setMessage(message); 
		b.setPositiveButton(com.nhn.android.appcore.resource.StringResources.appcore_perm_btn_allow, allowListener);
		b.setNegativeButton(com.nhn.android.appcore.resource.StringResources.appcore_perm_btn_deny, denyListener);
		b.setOnCancelListener(cancelListener);
		b.show();
	}
	
	public void deny(){
		if ( request != null){
			request.deny();
		}
	}
}
