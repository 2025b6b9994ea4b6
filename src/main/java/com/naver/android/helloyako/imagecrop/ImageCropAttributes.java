/*
 * Maps the crop view's custom attributes to their positions in a styleable array, for reading
 * values from a TypedArray obtained with that array.
 */
package com.naver.android.helloyako.imagecrop;

import com.naver.android.pholar.R;

public final class ImageCropAttributes {
	public static final class Styleable {
		
		public static final int[] ImageCropView = { R.attr.gridInnerColor,
			R.attr.gridInnerStroke, R.attr.gridLeftRightMargin, R.attr.gridOuterColor,
			R.attr.gridOuterStroke, R.attr.gridTopBottomMargin,
			R.attr.setInnerGridMode,
			R.attr.setOuterGridMode };
		
		/**
		 * Each index must match the attribute's position in ImageCropView, so reordering the array
		 * requires renumbering these.
		 */
		public static final int ImageCropView_gridInnerColor = 0;
		public static final int ImageCropView_gridInnerStroke = 1;
		public static final int ImageCropView_gridLeftRightMargin = 2;
		public static final int ImageCropView_gridOuterColor = 3;
		public static final int ImageCropView_gridOuterStroke = 4;
		public static final int ImageCropView_gridTopBottomMargin = 5;
		public static final int ImageCropView_setInnerGridMode = 6;
		public static final int ImageCropView_setOuterGridMode = 7;		
	}
}
