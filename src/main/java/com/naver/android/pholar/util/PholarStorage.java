/*
 * Stores string values in PreferenceStore under keys built from a number. Plain values and loop
 * values use separate prefixes, so the same number maps to two different keys.
 */
package com.naver.android.pholar.util;

import org.apache.commons.lang3.StringUtils;

public class PholarStorage {
	public static void saveKeyValue(int keyNum, String dialogCheck) {
        PreferenceStore.putString(buildKey(keyNum), dialogCheck);
	}

    /**
     * A missing, empty or whitespace-only value reads as Y.
     */
    public static String loadKeyValue(int keyNum) {
        String result = null;
        result = PreferenceStore.getString(buildKey(keyNum));

        if (result == null || !StringUtils.isNotBlank(result)) {
            result = "Y";
        }

        return result;
    }

    private static String buildKey(int keyNum) {
        return "pholar_" + keyNum;
    }

	public static void saveLoopValue(int keyNum, String dialogCheck) {
        PreferenceStore.putString(buildLoopKey(keyNum), dialogCheck);
	}

    private static String buildLoopKey(int keyNum) {
        return "pholar_loopic" + keyNum;
    }
}
