/*
 * Holds the sticker list for each GIF category, indexed by data index. Construction fills the
 * bundled DECO1 list from resources, then loads each downloadable category from the directory
 * whose path is stored in preferences. loadCategory can be called again after a download to
 * refresh one slot. StickerInfo records one sticker's tag, position, data index and resource ids.
 */
package com.naver.android.pholar.sticker.gifsticker;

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

public class GifStickerData {

	private Context context;

	/**
	 * Index 0 is left empty here, 1 holds the bundled DECO1 list, and 2 onward hold downloaded
	 * categories, where index i reads path key i-2. A slot stays null until its category loads.
	 */
	private List<StickerInfo>[] categoryStickers;

	public GifStickerData(Context context) {
		categoryStickers = new List[GifStickerCategory.TOTAL_COUNT];
		this.context = context;
		loadAll();
	}

	private void loadAll() {
		loadTagStickers();
		// Covers data indices 2 to 5, one per downloadable category.
		for (int i = GifStickerCategory.DEFAULT_COUNT; i < GifStickerCategory.TOTAL_COUNT; i++) {
			loadCategory(i);
		}
	}

	public void loadCategory(int categorIndex) {
		try {
			String categoryPath = PreferenceStore.getString(StickerConstants.PATH_PREF_KEYS[categorIndex - 2]);
			// With no saved path the method returns and leaves the slot as it was.
			if (TextUtils.isEmpty(categoryPath)) {
				return;
			}
			File categoryFile = new File(categoryPath);
			if (categoryFile.exists() && categoryFile.isDirectory()) {
				// The list is sized to the directory's entry count and has a fixed size, so only
				// set is used; entries without an underscore leave null gaps.
				List<StickerInfo> loaded = Arrays.asList(new StickerInfo[categoryFile.listFiles().length]);
				for (File file : categoryFile.listFiles()) {
					String parseName = file.getName();
					if (parseName != null && parseName.contains("_")) {
						String[] spliteName = parseName.split("_");
						if (TextUtils.isDigitsOnly(spliteName[0])) {
							// A name such as 003_heart.png goes to position 3 with tag heart.
							// Downloaded stickers get 0 for stickerId and gifId, and the drawer
							// reads gifId 0 as a sticker to load from a file.
							loaded.set(Integer.parseInt(spliteName[0]),
								new StickerInfo(spliteName[1].replace(".png", ""),
									Integer.parseInt(spliteName[0]), categorIndex, 0, 0));
						}
					}
				}
				// Assigned only after every entry is parsed; an exception, such as a number past
				// the list size, skips this and keeps the old list.
				categoryStickers[categorIndex] = loaded;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Null for an out-of-range index or an unloaded category.
	 */
	public List<StickerInfo> getStickers(int category) {
		if (category >= categoryStickers.length || category < 0) {
			return null;
		}
		return categoryStickers[category];
	}

	private void loadTagStickers() {
		// Nine bundled stickers at positions 0 to 8, each pairing a frame array resource with a
		// nonzero GIF drawable.
		ArrayList<StickerInfo> tagStickers = new ArrayList<StickerInfo>(Arrays.asList(
			new StickerInfo(context.getString(R.string.sticker_tag_stk02),
				0, GifStickerCategory.CATEGORY_DECO1, R.array.gif_sticker_array_stk02, R.drawable.stk02_gif),
			new StickerInfo(context.getString(R.string.sticker_tag_stk03),
				1, GifStickerCategory.CATEGORY_DECO1, R.array.gif_sticker_array_stk03, R.drawable.stk03_gif),
			new StickerInfo(context.getString(R.string.sticker_tag_stk04),
				2, GifStickerCategory.CATEGORY_DECO1, R.array.gif_sticker_array_stk04, R.drawable.stk04_gif),
			new StickerInfo(context.getString(R.string.sticker_tag_stk05),
				3, GifStickerCategory.CATEGORY_DECO1, R.array.gif_sticker_array_stk05, R.drawable.stk05_gif),
			new StickerInfo(context.getString(R.string.sticker_tag_stk06),
				4, GifStickerCategory.CATEGORY_DECO1, R.array.gif_sticker_array_stk06, R.drawable.stk06_gif),
			new StickerInfo(context.getString(R.string.sticker_tag_stk07),
				5, GifStickerCategory.CATEGORY_DECO1, R.array.gif_sticker_array_stk07, R.drawable.stk07_gif),
			new StickerInfo(context.getString(R.string.sticker_tag_stk09),
				6, GifStickerCategory.CATEGORY_DECO1, R.array.gif_sticker_array_stk09, R.drawable.stk09_gif),
			new StickerInfo(context.getString(R.string.sticker_tag_stk10),
				7, GifStickerCategory.CATEGORY_DECO1, R.array.gif_sticker_array_stk10, R.drawable.stk10_gif),
			new StickerInfo(context.getString(R.string.sticker_tag_stk12),
				8, GifStickerCategory.CATEGORY_DECO1, R.array.gif_sticker_array_stk12, R.drawable.stk12_gif)
			));

		categoryStickers[GifStickerCategory.CATEGORY_DECO1] = tagStickers;

	}

	static public class StickerInfo implements Serializable {
		public String mTag;
		public int mIndex;
		public int mCategory;
		public int mStickerId;
		public int mGifId;

		public StickerInfo(String tag, int index, int category, int stickerId, int gifId) {
			this.mTag = tag;
			this.mIndex = index;
			this.mCategory = category;
			this.mStickerId = stickerId;
			this.mGifId = gifId;
		}
	}
}
