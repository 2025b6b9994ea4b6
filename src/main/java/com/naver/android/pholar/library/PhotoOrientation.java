/*
 * Maps rotation angles in degrees to orientation constants and back.
 */
package com.naver.android.pholar.library;

import java.util.HashMap;
import java.util.Map;

public enum PhotoOrientation {

    ORIENTATION_NORMAL(0),
    ORIENTATION_ROTATE_90(90),
    ORIENTATION_ROTATE_180(180),
    ORIENTATION_ROTATE_270(270);

    /**
     * Filled once in the static block after all constants exist, keyed by degree code.
     */
    private static final Map<Integer, PhotoOrientation> BY_CODE = new HashMap<>();
    static {
        for (PhotoOrientation photoOrientation : values()) {
            BY_CODE.put(photoOrientation.getCode(), photoOrientation);
        }
    }

    private final int code;

    PhotoOrientation(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static PhotoOrientation findByCode(int code) {
        return findByCode(code, ORIENTATION_NORMAL);
    }

    /**
     * Codes other than 0, 90, 180 and 270 return defaultValue. The one-argument form passes
     * ORIENTATION_NORMAL, so findByCode(45) yields ORIENTATION_NORMAL.
     */
    public static PhotoOrientation findByCode(int code, PhotoOrientation defaultValue) {
        PhotoOrientation photoOrientation = BY_CODE.get(code);
        if (photoOrientation != null) {
            return photoOrientation;
        }
        return defaultValue;
    }

}
