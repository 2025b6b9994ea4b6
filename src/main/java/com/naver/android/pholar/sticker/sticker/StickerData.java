/*
 * Builds the sticker lists for each category and stores them in an array indexed by the category's
 * position in StickerCategory.getValues(). The constructor fills DAILY and FOOD from bundled
 * resources, then tries to load every downloadable position from the directory path saved in
 * preferences. Positions whose path is empty or missing, and RECENT at position 0, stay null.
 * Downloaded stickers are read from file names rather than resources, so their three resource ids
 * are 0. Callers fetch a list with getCategoryStickers and can call loadCategory again to rebuild
 * one position.
 */
package com.naver.android.pholar.sticker.sticker;

import android.content.Context;
import android.text.TextUtils;

import com.naver.android.pholar.R;
import com.naver.android.pholar.sticker.StickerConstants;
import com.naver.android.pholar.util.PreferenceStore;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerData {


	/**
	 * One slot per StickerCategory constant, at the same position; any slot never assigned stays
	 * null.
	 */
	private List<StickerInfo> categoryStickers[] = new List[StickerCategory.TOTAL_COUNT];
	private Context mContext;

	/**
	 * mCategory stores the category position (for example 1 for DAILY), not its mNo, and mIndex is
	 * the sticker's slot in that category's list. Because the class is Serializable, any field
	 * added here must be serializable too.
	 */
	public static class StickerInfo implements Serializable {
		public String mTag;
		public int mIndex;
		public int mCategory;
		public int mStickerId;
		public int mShadowId;
		public int mThumbId;
		public StickerInfo(String tag, int index, int category, int stickerId, int shadowId, int thumbId) {
			mTag = tag;
			mIndex = index;
			mCategory = category;
			mStickerId = stickerId;
			mShadowId = shadowId;
			mThumbId = thumbId;
		}


	}

	public StickerData(Context context) {
		mContext = context;
		initCategories();
	}

	/**
	 * The built-in lists are set first. The loop then covers positions DEFAULT_COUNT to
	 * TOTAL_COUNT - 1, which is 3 to 9.
	 */
	private void initCategories() {
		initBuiltInStickers();
		for(int i = StickerCategory.DEFAULT_COUNT; i < StickerCategory.TOTAL_COUNT; i++) {
			loadCategory(i);
		}
	}

	public void loadCategory(int category) {
		// Any exception, such as a file number past the list size or a position beyond
		// downloadPathKeys, is caught and ignored. Slots filled before the exception keep their
		// values and the others stay null. A position that had no list before stays null.
		try {
			// The key index is the position minus DEFAULT_COUNT, so position 4 (FUNNY) reads
			// downloadPathKeys[1].
			String priCategoryDogsear = PreferenceStore.getString(StickerConstants.downloadPathKeys[category - StickerCategory.DEFAULT_COUNT]);
			if (!TextUtils.isEmpty(priCategoryDogsear)) {
				File dir = new File(priCategoryDogsear);
				if (dir.exists() && dir.isDirectory()) {
					// Sized as one slot per three files, so 9 files give 3 slots and each sticker
					// is expected to bring three files. Arrays.asList gives a fixed-size list on
					// which set works but add throws.
					categoryStickers[category] = Arrays.asList(new StickerInfo[dir.listFiles().length / 3]);
					for (File file : dir.listFiles()) {
						String data = file.getName();
						if (data == null) {
							continue;
						}
						// Names without an underscore, or whose part before the first underscore
						// is not all digits, are skipped.
						if (!data.contains("_")) {
							continue;
						}

						String[] datas = data.split("_");

						if (!TextUtils.isDigitsOnly(datas[0])) {
							continue;
						}
						// The leading number is the slot, and the second underscore part, minus
						// ".png", is the tag. For example, "2_hello.png" sets slot 2 with tag
						// "hello", and "2_hello_s.png" yields the same slot and tag. A later file
						// with the same number overwrites the slot, and listFiles gives no fixed
						// order. A number at or beyond the slot count throws and ends the load.
						categoryStickers[category].set(Integer.parseInt(datas[0]),
								new StickerInfo(datas[1].replace(".png", ""),
										Integer.parseInt(datas[0]), category, 0, 0, 0));
					}

				}
			}
		} catch (Exception e) {

		}
	}

	public List<StickerInfo> getCategoryStickers(int category) {
		// Returns null for positions past the array and for slots never filled, such as RECENT. A
		// negative position throws ArrayIndexOutOfBoundsException.
		return category < categoryStickers.length ? categoryStickers[category] : null;
	}

	private void initBuiltInStickers() {
		// Wrapped in ArrayList so that the built-in lists, unlike the downloaded ones, can grow.
		// In both built-in lists mIndex equals the list position. DAILY's slot 0 holds an entry
		// with tag "name" and -1 for every resource id, so the real DAILY stickers start at 1.
		categoryStickers[StickerCategory.CATEGORY_DAILY] = new ArrayList<StickerInfo>(Arrays.asList(
				new StickerInfo("name", 0, StickerCategory.CATEGORY_DAILY, -1, -1, -1),
				new StickerInfo(mContext.getString(R.string.sticker_tag_firstpholar), 1, StickerCategory.CATEGORY_DAILY, R.drawable.cam_stk_img_firstpholar, R.drawable.cam_stk_img_firstpholar_s, R.drawable.cam_stk_thum_firstpholar),
				new StickerInfo(mContext.getString(R.string.sticker_tag_everyday), 2, StickerCategory.CATEGORY_DAILY, R.drawable.cam_stk_img_everyday, R.drawable.cam_stk_img_everyday_s, R.drawable.cam_stk_thum_everyday),
				new StickerInfo(mContext.getString(R.string.sticker_tag_dailypholar), 3, StickerCategory.CATEGORY_DAILY, R.drawable.cam_stk_img_dailypholar, R.drawable.cam_stk_img_dailypholar_s, R.drawable.cam_stk_thum_dailypholar),
				new StickerInfo(mContext.getString(R.string.sticker_tag_now), 4, StickerCategory.CATEGORY_DAILY, R.drawable.cam_stk_img_now, R.drawable.cam_stk_img_now_s, R.drawable.cam_stk_thum_now),
				new StickerInfo(mContext.getString(R.string.sticker_tag_summer), 5, StickerCategory.CATEGORY_DAILY, R.drawable.cam_stk_img_summer, R.drawable.cam_stk_img_summer_s, R.drawable.cam_stk_thum_summer),
				new StickerInfo(mContext.getString(R.string.sticker_tag_firefriday), 6, StickerCategory.CATEGORY_DAILY, R.drawable.cam_stk_img_firefriday, R.drawable.cam_stk_img_firefriday_s, R.drawable.cam_stk_thum_firefriday),
				new StickerInfo(mContext.getString(R.string.sticker_tag_wear), 7, StickerCategory.CATEGORY_DAILY, R.drawable.cam_stk_img_wear, R.drawable.cam_stk_img_wear_s, R.drawable.cam_stk_thum_wear),
				new StickerInfo(mContext.getString(R.string.sticker_tag_daily), 8, StickerCategory.CATEGORY_DAILY, R.drawable.cam_stk_img_daily, R.drawable.cam_stk_img_daily_s, R.drawable.cam_stk_thum_daily),
				new StickerInfo(mContext.getString(R.string.sticker_tag_selfie), 9, StickerCategory.CATEGORY_DAILY, R.drawable.cam_stk_img_selfie, R.drawable.cam_stk_img_selfie_s, R.drawable.cam_stk_thum_selfie),
				new StickerInfo(mContext.getString(R.string.sticker_tag_comment), 10, StickerCategory.CATEGORY_DAILY, R.drawable.cam_stk_img_comment, R.drawable.cam_stk_img_comment_s, R.drawable.cam_stk_thum_comment),
				new StickerInfo(mContext.getString(R.string.sticker_tag_01), 11, StickerCategory.CATEGORY_DAILY, R.drawable.cam_stk_img_01, R.drawable.cam_stk_img_01_s, R.drawable.cam_stk_thum_01),
				new StickerInfo(mContext.getString(R.string.sticker_tag_11), 12, StickerCategory.CATEGORY_DAILY, R.drawable.cam_stk_img_11, R.drawable.cam_stk_img_11_s, R.drawable.cam_stk_thum_11)
		));

		// FOOD has no such placeholder entry, so its 12 stickers occupy indices 0 to 11.
		categoryStickers[StickerCategory.CATEGORY_FOOD] = new ArrayList<StickerInfo>(Arrays.asList(
				new StickerInfo(mContext.getString(R.string.sticker_tag_homemeal), 0, StickerCategory.CATEGORY_FOOD, R.drawable.cam_stk_img_homemeal, R.drawable.cam_stk_img_homemeal_s, R.drawable.cam_stk_thum_homemeal),
				new StickerInfo(mContext.getString(R.string.sticker_tag_tastyplace), 1, StickerCategory.CATEGORY_FOOD, R.drawable.cam_stk_img_tastyplace, R.drawable.cam_stk_img_tastyplace_s, R.drawable.cam_stk_thum_tastyplace),
				new StickerInfo(mContext.getString(R.string.sticker_tag_cafe), 2, StickerCategory.CATEGORY_FOOD, R.drawable.cam_stk_img_cafe, R.drawable.cam_stk_img_cafe_s, R.drawable.cam_stk_thum_cafe),
				new StickerInfo(mContext.getString(R.string.sticker_tag_yumyum), 3, StickerCategory.CATEGORY_FOOD, R.drawable.cam_stk_img_yumyum, R.drawable.cam_stk_img_yumyum_s, R.drawable.cam_stk_thum_yumyum),
				new StickerInfo(mContext.getString(R.string.sticker_tag_beer), 4, StickerCategory.CATEGORY_FOOD, R.drawable.cam_stk_img_beer, R.drawable.cam_stk_img_beer_s, R.drawable.cam_stk_thum_beer),
				new StickerInfo(mContext.getString(R.string.sticker_tag_gluttony), 5, StickerCategory.CATEGORY_FOOD, R.drawable.cam_stk_img_gluttony, R.drawable.cam_stk_img_gluttony_s, R.drawable.cam_stk_thum_gluttony),
				new StickerInfo(mContext.getString(R.string.sticker_tag_meal), 6, StickerCategory.CATEGORY_FOOD, R.drawable.cam_stk_img_meal, R.drawable.cam_stk_img_meal_s, R.drawable.cam_stk_thum_meal),
				new StickerInfo(mContext.getString(R.string.sticker_tag_08), 7, StickerCategory.CATEGORY_FOOD, R.drawable.cam_stk_img_08, R.drawable.cam_stk_img_08_s, R.drawable.cam_stk_thum_08),
				new StickerInfo(mContext.getString(R.string.sticker_tag_delicious), 8, StickerCategory.CATEGORY_FOOD, R.drawable.cam_stk_img_delicious, R.drawable.cam_stk_img_delicious_s, R.drawable.cam_stk_thum_delicious),
				new StickerInfo(mContext.getString(R.string.sticker_tag_07), 9, StickerCategory.CATEGORY_FOOD, R.drawable.cam_stk_img_07, R.drawable.cam_stk_img_07_s, R.drawable.cam_stk_thum_07),
				new StickerInfo(mContext.getString(R.string.sticker_tag_coffee), 10, StickerCategory.CATEGORY_FOOD, R.drawable.cam_stk_img_coffee, R.drawable.cam_stk_img_coffee_s, R.drawable.cam_stk_thum_coffee),
				new StickerInfo(mContext.getString(R.string.sticker_tag_06), 11, StickerCategory.CATEGORY_FOOD, R.drawable.cam_stk_img_06, R.drawable.cam_stk_img_06_s, R.drawable.cam_stk_thum_06)
		));
	}
}
