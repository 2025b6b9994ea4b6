/*
 * An option dialog for the viewer's own album that reports the tapped button to a listener as a
 * number: 0 for the copy button, 1 for modify and 2 for move. It cancels itself after each tap.
 */
package com.naver.android.pholar.albumgallery;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.naver.android.pholar.R;

public class MyAlbumDialog extends Dialog {

	private MyAlbumDialogListener listener;
	
	public MyAlbumDialog(Context context, int type, String albumTitle) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_album_gallery_my);
		
		findViewById(R.id.da_copy_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener is used without a null check, so setListener must be called before any
				// button can be tapped.
				listener.onItemSelected(0);
				cancel();
			}
		});
		
		findViewById(R.id.da_modify_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemSelected(1);
				cancel();
			}
		});
		
		// the move button is shown only when type is not 0
		if(type == 0) {
			findViewById(R.id.da_move_button_separator).setVisibility(View.GONE);
			findViewById(R.id.da_move_button).setVisibility(View.GONE);
		} else {
			findViewById(R.id.da_move_button_separator).setVisibility(View.VISIBLE);
			findViewById(R.id.da_move_button).setVisibility(View.VISIBLE);
			
			findViewById(R.id.da_move_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemSelected(2);
					cancel();
				}
			});
		}
	}
	
	public void setListener(MyAlbumDialogListener listener) {
		this.listener = listener;
	}
	
	public interface MyAlbumDialogListener {
		public void onItemSelected(int action);
	}

}
