/*
 * Maps a width and height to the nearest of seven common aspect ratios and returns it as a
 * two-element numerator, denominator array. For example, 1000x800 gives 1.25, which is closest to
 * 4/3, so the result is {4, 3}.
 */
package com.naver.android.pholar.util;

import java.util.HashMap;
import java.util.Map;

public class AspectRatioCalculator {

    public static int[] getClosestAspectRatio(int width, int height) {
        float[] ratios = {16/9F, 3/2F, 4/3F, 1F, 3/4F, 2/3F, 9/16F};
        Map<Float, int[]> sizeTable = new HashMap<>();
        sizeTable.put(ratios[0], new int[]{16, 9});
        sizeTable.put(ratios[1], new int[]{3, 2});
        sizeTable.put(ratios[2], new int[]{4, 3});
        sizeTable.put(ratios[3], new int[]{1, 1});
        sizeTable.put(ratios[4], new int[]{3, 4});
        sizeTable.put(ratios[5], new int[]{2, 3});
        sizeTable.put(ratios[6], new int[]{9, 16});

        float ar = width / (float) height;
        float diff = Float.MAX_VALUE;
        float nearestRatio = 1f;
        // The strict > keeps the first of tied ratios. If height is 0 the ratio is infinite or
        // NaN, no diff beats MAX_VALUE, and the default 1f yields {1, 1}.
        for (float element : ratios) {
            float currentDiff = Math.abs(element - ar);
            if (diff > currentDiff) {
                diff = currentDiff;
                nearestRatio = element;
            }
        }
        return sizeTable.get(nearestRatio);
    }
}
