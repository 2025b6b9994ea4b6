/*
 * Lists the GIF sticker categories shown in the drawer, with their tab artwork, name string and
 * download state. RECENT and DECO1 are bundled and start as downloaded. The others start
 * undownloaded and read their installed version from preferences when the enum loads, with -1
 * meaning none. The drawer changes the public fields at runtime, and getIsDownloadedCategory
 * checks whether a download path is stored.
 */
package com.naver.android.pholar.sticker.gifsticker;

import com.naver.android.pholar.R;
import com.naver.android.pholar.sticker.StickerConstants;
import com.naver.android.pholar.sticker.StickerInfo;
import com.naver.android.pholar.util.PreferenceStore;

public enum GifStickerCategory {
	RECENT(0,
		-1,
		R.drawable.cam_stk_recent,
		R.string.sticker_category_recent,
		-1,
		null, true),
	DECO1(200,
		R.drawable.cam_stk_thumb_bg_g1,
		R.drawable.cam_stk_thumb_t_g1,
		R.string.sticker_category_gif_deco1,
		-1,
		null, true),
	WINTER(204,
		R.drawable.cam_stk_thumb_bg_g5,
		R.drawable.cam_stk_thumb_t_g5,
		R.string.sticker_category_gif_winter,
		PreferenceStore.getInt(StickerConstants.VERSION_PREF_KEYS[3], -1),
		null, false),
	DECO2(201,
		R.drawable.cam_stk_thumb_bg_g2,
		R.drawable.cam_stk_thumb_t_g2,
		R.string.sticker_category_gif_deco2,
		PreferenceStore.getInt(StickerConstants.VERSION_PREF_KEYS[0], -1),
		null, false),
	TAG1(202,
		R.drawable.cam_stk_thumb_bg_g3,
		R.drawable.cam_stk_thumb_t_g3,
		R.string.sticker_category_gif_tag1,
		PreferenceStore.getInt(StickerConstants.VERSION_PREF_KEYS[1], -1),
		null, false),
	TAG2(203,
		R.drawable.cam_stk_thumb_bg_g4,
		R.drawable.cam_stk_thumb_t_g4,
		R.string.sticker_category_gif_tag2,
		PreferenceStore.getInt(StickerConstants.VERSION_PREF_KEYS[2], -1),
		null, false);

	/**
	 * These are positions in the values array and in the drawer's tab list, not category numbers.
	 */
	public static final int CATEGORY_RECENT = 0;
	public static final int CATEGORY_DECO1 = 1;

	public int mNo;
	public int mBgId;
	public int mTagImageId;
	public int mCategoryNameId;
	public int mVersionPref;
	public StickerInfo mInfo;
	public boolean mIsDownloaded;

	/**
	 * Cached once; getValues hands out this same array, so a write to it reaches every caller.
	 */
	private static GifStickerCategory[] allValues = GifStickerCategory.values();

	public static GifStickerCategory[] getValues() {
		return allValues;
	}

	public static final int TOTAL_COUNT = allValues.length;
	/**
	 * RECENT and DECO1, which need no download.
	 */
	public static final int DEFAULT_COUNT = 2;
	/**
	 * This is 201. A downloadable category's slot in the path and version key arrays is mNo minus
	 * this, so WINTER at 204 gives slot 3.
	 */
	public static int FIRST_DOWNLOAD_CATEGORY_NO = DECO2.mNo;

	/**
	 * 다운로드 대상 카테고리가 아니거나 다운로드 경로가 저장되어 있으면 true, 아니면 false
	 */
	public static boolean getIsDownloadedCategory(int categoryNo) {
		// Numbers below 201 or past the last path key count as downloaded; otherwise a non-empty
		// stored path means downloaded.
		if (categoryNo - FIRST_DOWNLOAD_CATEGORY_NO >= StickerConstants.PATH_PREF_KEYS.length
			|| categoryNo < FIRST_DOWNLOAD_CATEGORY_NO) {
			return true;
		} else {
			return !"".equals(PreferenceStore.getString(StickerConstants.PATH_PREF_KEYS[categoryNo - FIRST_DOWNLOAD_CATEGORY_NO]));
		}
	}

	private GifStickerCategory(int no,
		int bgId,
		int tagImageId,
		int categoryNameId,
		int versionPref,
		StickerInfo info, boolean isDownloaded) {
		this.mNo = no;
		this.mBgId = bgId;
		this.mTagImageId = tagImageId;
		this.mCategoryNameId = categoryNameId;
		this.mVersionPref = versionPref;
		this.mInfo = info;
		this.mIsDownloaded = isDownloaded;
	}

}
