/*
 * Sets up a single settings row, a RelativeLayout that inflates setting_item into itself and
 * exposes setters for its title and the radioBtn button. Each setter does nothing when that child
 * view was not found, and setTitle also ignores a null title.
 */
package com.naver.android.pholar.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.pholar.R;

public class SettingItemView extends RelativeLayout{
	private Context context;
	private TextView titleView;
	private Button radioButton;
	private View inflatedView;

	/**
	 * The only constructor takes just a Context, so the row can be created in code but not
	 * inflated from XML.
	 */
	public SettingItemView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as root, the layout is attached here and inflate returns this view itself.
		inflatedView = inflater.inflate(R.layout.setting_item, this);
		titleView = (TextView) inflatedView.findViewById(R.id.txtTitle);
		radioButton = (Button) inflatedView.findViewById(R.id.radioBtn);
	}

	public void setTitle(String title){
		if(this.titleView != null && title != null){
			this.titleView.setText(title);
		}
	}

	public void setButtonVisibility(int visibility){
		if(this.radioButton != null){
			this.radioButton.setVisibility(visibility);
		}
	}

	public void setButtonSelected(boolean selected){
		if(this.radioButton != null){
			this.radioButton.setSelected(selected);
		}
	}


	public void setButtonClickable(boolean enabled){
		if(this.radioButton != null){
			this.radioButton.setClickable(enabled);
		}
	}

}
