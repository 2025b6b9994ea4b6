package com.naver.android.pholar.sticker;

/**
 * One entry of the sticker category list that StickerDrawer reads from the server.
 */
public class StickerCategoryInfo extends CategoryInfo {
}
