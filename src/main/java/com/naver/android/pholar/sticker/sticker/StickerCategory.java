/*
 * Defines the sticker categories in display order, each carrying its category number, thumbnail
 * background and tag drawables, name string, and a version value read from preferences when the
 * enum class is initialized. The first three constants are built in and flagged as downloaded. The
 * rest start unflagged, and getIsDownloadedCategory works out their real state from a stored
 * download path. CATEGORY_* and DEFAULT_COUNT are positions in getValues(), while mNo holds a
 * separate numbering of 0 and 100 upward.
 */
package com.naver.android.pholar.sticker.sticker;

import com.naver.android.pholar.R;
import com.naver.android.pholar.sticker.CategoryInfo;
import com.naver.android.pholar.sticker.StickerConstants;
import com.naver.android.pholar.util.PreferenceStore;

public enum StickerCategory {

	/**
	 * RECENT has no background (-1) and no version value. For the downloadable constants below,
	 * versionKeys index i pairs with the constant at position i + 3, so TOUR at position 3 reads
	 * versionKeys[0].
	 */
	RECENT(0, -1, R.drawable.cam_stk_recent, R.string.sticker_category_recent, -1, null, true),

	DAILY(100, R.drawable.cam_stk_thumb_bg_1, R.drawable.cam_stk_thumb_t_1, R.string.sticker_category_daily, -1, null, true),

	FOOD(101, R.drawable.cam_stk_thumb_bg_2, R.drawable.cam_stk_thumb_t_2, R.string.sticker_category_food, -1, null, true),

	TOUR(
			102,
			R.drawable.cam_stk_thumb_bg_3,
			R.drawable.cam_stk_thumb_t_3,
			R.string.sticker_category_tour,
			PreferenceStore.getInt(StickerConstants.versionKeys[0], -1),
			null, false),

	FUNNY(
			103,
			R.drawable.cam_stk_thumb_bg_4,
			R.drawable.cam_stk_thumb_t_4,
			R.string.sticker_category_funny,
			PreferenceStore.getInt(StickerConstants.versionKeys[1], -1),
			null, false),

	FAVORITE(
			104,
			R.drawable.cam_stk_thumb_bg_5,
			R.drawable.cam_stk_thumb_t_5,
			R.string.sticker_category_favorite,
			PreferenceStore.getInt(StickerConstants.versionKeys[2], -1),
			null, false),

	MEPP(
			105,
			R.drawable.cam_stk_thumb_bg_6,
			R.drawable.cam_stk_thumb_t_6,
			R.string.sticker_category_mepp,
			PreferenceStore.getInt(StickerConstants.versionKeys[3], -1),
			null, false),

	PLEASEME(
			106,
			R.drawable.cam_stk_thumb_bg_7,
			R.drawable.cam_stk_thumb_t_7,
			R.string.sticker_category_pleaseme,
			PreferenceStore.getInt(StickerConstants.versionKeys[4], -1),
			null, false),

	KAM(
			107,
			R.drawable.cam_stk_thumb_bg_8,
			R.drawable.cam_stk_thumb_t_8,
			R.string.sticker_category_kam,
			PreferenceStore.getInt(StickerConstants.versionKeys[5], -1),
			null, false),

	LIKE(
			108,
			R.drawable.cam_stk_thumb_bg_9,
			R.drawable.cam_stk_thumb_t_9,
			R.string.sticker_category_like,
			PreferenceStore.getInt(StickerConstants.versionKeys[6], -1),
			null, false),

	CHOI(
			109,
			R.drawable.cam_stk_thumb_bg_10,
			R.drawable.cam_stk_thumb_t_10,
			R.string.sticker_category_choi,
			PreferenceStore.getInt(StickerConstants.versionKeys[7], -1),
			null, false);


	/**
	 * These are positions in getValues(), not mNo values: CATEGORY_DAILY is 1 although DAILY.mNo
	 * is 100. DEFAULT_COUNT counts the leading built-in constants.
	 */
	public static final int CATEGORY_RECENT = 0;
	public static final int CATEGORY_DAILY = 1;
	public static final int CATEGORY_FOOD = 2;
	public static final int DEFAULT_COUNT = 3;



	public int mBgId;
	public int mTagImageId;
	public CategoryInfo mInfo;
	public int mCategoryNameId;
	/**
	 * The value is read from preferences once, at class initialization, and passed in through the
	 * constructor; this enum never reads it again.
	 */
	public int mVersionPref;
	/**
	 * 카테고리 시작값
	 * */
	public int mNo;
	public boolean mIsDownloaded;

	/**
	 * Cached once so getValues() hands out the same array instead of the fresh copy values() makes
	 * on each call, which means every caller shares this array.
	 */
	private static StickerCategory[] sValues = values();

	public static StickerCategory[] getValues() {
		return sValues;
	}


	/**
	 * These two must stay below sValues, because static fields initialize in text order and moving
	 * them up would read a null array. FIRST_DOWNLOAD_CATEGORY_NO is the mNo at position
	 * DEFAULT_COUNT, which is TOUR's 102.
	 */
	public static final int TOTAL_COUNT = sValues.length;
	public static final int FIRST_DOWNLOAD_CATEGORY_NO = getValues()[DEFAULT_COUNT].mNo;

	/**
	 *  외부 첫 다운로드 여부 반환. no인자는 카테고리의 번호.
	 * */
	public static boolean getIsDownloadedCategory(int no) {
		// Numbers from 102 up to 102 + downloadPathKeys.length - 1 map to a key by offset, so 105
		// reads downloadPathKeys[3]. Such a category counts as downloaded when its stored path is
		// not empty. Any number outside that range, such as DAILY's 100, falls to the else branch
		// and reports true.
		if (no - FIRST_DOWNLOAD_CATEGORY_NO < StickerConstants.downloadPathKeys.length
				&& no >= FIRST_DOWNLOAD_CATEGORY_NO) {
			return !"".equals(PreferenceStore.getString(StickerConstants.downloadPathKeys[no - FIRST_DOWNLOAD_CATEGORY_NO]));

		} else {
			// 내장스티커는 패스
			return true;
		}
	}

	StickerCategory(int no, int bgResId, int tagImageResId, int categoryName, int versionPref, CategoryInfo info, boolean isDownloaded ) {
		this.mNo = no;
		this.mBgId = bgResId;
		this.mTagImageId = tagImageResId;
		this.mCategoryNameId = categoryName;
		this.mVersionPref = versionPref;
		this.mInfo = info;
		this.mIsDownloaded = isDownloaded;
	}
}
