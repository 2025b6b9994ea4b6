/*
 * Holds the grid thumbnail edge length, set at class load to 70 percent of the grid cell width.
 */
package com.naver.android.pholar.library;

import com.naver.android.pholar.util.LayoutSizeUtils;

class ThumbnailSize {
    static final int thumbnailSize = (int) (LayoutSizeUtils.getGridCellWidth() * 0.7f);
}
