package com.naver.android.pholar.sticker;

import android.content.Context;
import android.content.res.Resources;

import com.naver.android.pholar.MainApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Comment stickers: sticker id ("stk_001_001", "stk_001_002", ...) to the drawable of the same
 * name. Filled once from the app's drawables, numbering from 001 until a number has no drawable.
 */
public class StickerMap {
    private static final String PREFIX = "stk_001_";

    public static final Map<String, Integer> stickers = load();

    private static Map<String, Integer> load() {
        Map<String, Integer> map = new LinkedHashMap<>();
        Context context = MainApplication.getAppContext();
        Resources res = context.getResources();
        for (int i = 1; ; i++) {
            String name = String.format("%s%03d", PREFIX, i);
            int id = res.getIdentifier(name, "drawable", context.getPackageName());
            if (id == 0) {
                break;
            }
            map.put(name, id);
        }
        return map;
    }
}
