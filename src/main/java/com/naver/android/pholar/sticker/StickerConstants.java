package com.naver.android.pholar.sticker;

import com.naver.android.pholar.MainApplication;
import com.naver.android.pholar.download.DownloadCallback;
import com.naver.android.pholar.download.FileDownloader;
import com.naver.android.pholar.sticker.gifsticker.GifStickerCategory;
import com.naver.android.pholar.sticker.gifsticker.GifStickerData;
import com.naver.android.pholar.sticker.sticker.StickerCategory;
import com.naver.android.pholar.sticker.sticker.StickerData;
import com.naver.android.pholar.util.PreferenceStore;

import java.io.File;
import java.util.List;

/**
 * Preference keys of the downloadable sticker categories. Index i of the still-sticker arrays is
 * the category numbered StickerCategory.FIRST_DOWNLOAD_CATEGORY_NO + i (102..109); index i of the
 * GIF arrays is GifStickerCategory.FIRST_DOWNLOAD_CATEGORY_NO + i (201..204).
 */
public class StickerConstants {

    /** Version of each downloaded still-sticker category. */
    public static final String[] versionKeys = {
            "sticker_version_102", "sticker_version_103", "sticker_version_104", "sticker_version_105",
            "sticker_version_106", "sticker_version_107", "sticker_version_108", "sticker_version_109" };

    /** Folder each still-sticker category was extracted to. */
    public static final String[] downloadPathKeys = {
            "sticker_path_102", "sticker_path_103", "sticker_path_104", "sticker_path_105",
            "sticker_path_106", "sticker_path_107", "sticker_path_108", "sticker_path_109" };

    /** Version of each downloaded GIF sticker category. */
    public static final String[] VERSION_PREF_KEYS = {
            "gif_sticker_version_201", "gif_sticker_version_202", "gif_sticker_version_203", "gif_sticker_version_204" };

    /** Folder each GIF sticker category was extracted to. */
    public static final String[] PATH_PREF_KEYS = {
            "gif_sticker_path_201", "gif_sticker_path_202", "gif_sticker_path_203", "gif_sticker_path_204" };

    /**
     * Stickers for the recent tab. Nothing records used stickers, so there is no list and the
     * drawers show their empty-recent message.
     */
    public static <T> List<T> getRecentStickers() {
        return null;
    }

    /**
     * The files of a downloaded still sticker are gone: downloads its category again into the same
     * folder. Does nothing until the drawer has loaded the category's server info.
     */
    public static void requestDownload(StickerData.StickerInfo info) {
        int key = info.mCategory - StickerCategory.DEFAULT_COUNT;
        for (StickerCategory category : StickerCategory.getValues()) {
            if (category.mNo == StickerCategory.FIRST_DOWNLOAD_CATEGORY_NO + key && category.mInfo != null) {
                download(category.mInfo.downloadId, downloadPathKeys[key]);
            }
        }
    }

    /**
     * Same as requestDownload, for a GIF sticker whose frame folder is missing.
     */
    public static void handleMissingSticker(GifStickerData.StickerInfo info) {
        int key = info.mCategory - GifStickerCategory.DEFAULT_COUNT;
        for (GifStickerCategory category : GifStickerCategory.getValues()) {
            if (category.mNo == GifStickerCategory.FIRST_DOWNLOAD_CATEGORY_NO + key && category.mInfo != null) {
                download(category.mInfo.downloadId, PATH_PREF_KEYS[key]);
            }
        }
    }

    private static void download(String url, final String pathKey) {
        new FileDownloader(MainApplication.getAppContext()).download(url,
                PreferenceStore.getStringWithDefault(pathKey, null),
                new DownloadCallback.DownloadCallbackAdapter<File>() {
                    @Override
                    public void onSuccess(File file) {
                        if (file != null) {
                            PreferenceStore.putString(pathKey, file.getAbsolutePath());
                        }
                    }
                });
    }
}
