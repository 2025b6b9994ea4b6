/*
 * Bottom control bar for a GIF sticker that inflates its layout into itself and exposes select,
 * transparency and color buttons, plus a number view showing the transparency percent. Callers
 * toggle enabled and selected state through the setters. The transparency and color buttons are
 * enabled together, and the select button is enabled on its own.
 */
package com.naver.android.pholar.sticker.gifsticker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.naver.android.pholar.R;
import com.naver.android.pholar.common.view.NumberView;

public class GifStickerControlLayout extends LinearLayout {
	private LinearLayout selectButton;
	private LinearLayout transparencyButton;
	private NumberView transparencyNumberView;
	private LinearLayout colorButton;

	public GifStickerControlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Routes one listener to all three buttons instead of to this layout, so the listener tells
	 * them apart by view id.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener sharedListener) {
		selectButton.setOnClickListener(sharedListener);
		transparencyButton.setOnClickListener(sharedListener);
		colorButton.setOnClickListener(sharedListener);
	}

	public void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout here and returns this view, so the
		// lookups below search it.
		View rootView = inflater.inflate(R.layout.gif_sticker_bottom_layout, this);

		selectButton = (LinearLayout)rootView.findViewById(R.id.gif_sticker_select);
		transparencyButton = (LinearLayout)rootView.findViewById(R.id.gif_sticker_transparency);
		transparencyNumberView = (NumberView)rootView.findViewById(R.id.gif_sticker_transparency_number);
		colorButton = (LinearLayout)rootView.findViewById(R.id.gif_sticker_color);
	}

	public void setTransparencySelected(boolean selected) {
		transparencyButton.setSelected(selected);
	}

	public void setColorSelected(boolean selected) {
		colorButton.setSelected(selected);
	}

	public void setControlEnabled(boolean enabled) {
		transparencyButton.setEnabled(enabled);
		colorButton.setEnabled(enabled);
	}

	public void setGifStickerEnabled(boolean enabled) {
		selectButton.setEnabled(enabled);
	}

	public void setTransparencyNumber(int percent) {
		transparencyNumberView.setNumber(percent);
	}
}
