/*
 * A bottom control bar that inflates sticker_bottom_layout into itself. It exposes a sticker
 * select button, three sub-control buttons for shadow, transparency and color, and two number
 * displays for shadow and transparency. The selected and enabled states live only on the button
 * views, so the setters and the is*Selected getters read and write those views directly. All views
 * are looked up in the constructor, so every other method can rely on the fields being set.
 */
package com.naver.android.pholar.sticker.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.view.NumberView;

public class StickerControlLayout extends LinearLayout {
	private LinearLayout selectButton;
	private LinearLayout shadowButton;
	private LinearLayout transparencyButton;
	private LinearLayout colorButton;
	private NumberView shadowNumberView;
	private NumberView transparencyNumberView;
	private View.OnClickListener clickListener;
	private View rootView;

	public StickerControlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Hands the listener to the four buttons instead of calling super, so clicks on the bar
	 * outside them reach no listener from here. All four buttons share one listener, so callers
	 * tell the buttons apart by view id.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		clickListener = l;
		selectButton.setOnClickListener(clickListener);
		shadowButton.setOnClickListener(clickListener);
		transparencyButton.setOnClickListener(clickListener);
		colorButton.setOnClickListener(clickListener);
	}

	public void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the inflated views here and returns this layout, so the
		// lookups below search its own children.
		rootView = inflater.inflate(R.layout.sticker_bottom_layout, this);

		selectButton = (LinearLayout) rootView.findViewById(R.id.sticker_select);
		shadowButton = (LinearLayout) rootView.findViewById(R.id.sticker_shadow);
		transparencyButton = (LinearLayout) rootView.findViewById(R.id.sticker_transparency);
		colorButton = (LinearLayout) rootView.findViewById(R.id.sticker_color);

		shadowNumberView = (NumberView) rootView.findViewById(R.id.sticker_shadow_number);
		transparencyNumberView = (NumberView) rootView.findViewById(R.id.sticker_transparency_number);
	}

	public void setSubControlsSelected(boolean shadow, boolean transparency, boolean color) {
		shadowButton.setSelected(shadow);
		transparencyButton.setSelected(transparency);
		colorButton.setSelected(color);
	}


	public boolean isShadowSelected() {
		return shadowButton.isSelected();
	}

	public boolean isTransparencySelected() {
		return transparencyButton.isSelected();
	}

	public boolean isColorSelected() {
		return colorButton.isSelected();
	}

	/**
	 * Covers only the three sub-controls; the select button is switched separately by
	 * setStickerEnabled.
	 */
	public void setControlEnabled( boolean isEnabled ) {
		shadowButton.setEnabled(isEnabled);
		transparencyButton.setEnabled(isEnabled);
		colorButton.setEnabled(isEnabled);
	}

	public void setStickerEnabled( boolean isEnabled ) {
		selectButton.setEnabled(isEnabled);
	}

	public void setShadowNumber( int number ) {
		shadowNumberView.setNumber(number);
	}
	public void setTransparencyNumber( int number ) {
		transparencyNumberView.setNumber(number);
	}
}
