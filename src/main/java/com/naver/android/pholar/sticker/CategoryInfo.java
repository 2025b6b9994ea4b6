package com.naver.android.pholar.sticker;

/**
 * Server description of a downloadable category of still stickers, kept in StickerCategory.mInfo.
 */
public class CategoryInfo extends StickerInfo {
}
