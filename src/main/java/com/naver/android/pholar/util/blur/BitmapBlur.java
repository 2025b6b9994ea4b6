/*
 * Wraps one source bitmap and blurs it with DefaultBlurAlgorithm, keeping the latest output in
 * result. The int radius is widened to the algorithm's float parameter. The executor, sized to the
 * processor count, is created when the class loads.
 */
package com.naver.android.pholar.util.blur;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapBlur {

    static final int CORE_COUNT = Runtime.getRuntime().availableProcessors();
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(CORE_COUNT);
    private static volatile boolean parallelEnabled = true;

    private final BlurAlgorithm algorithm;

    private final Bitmap source;
    private Bitmap result;



    public BitmapBlur(Bitmap source) {
        this.source = source;
        algorithm = new DefaultBlurAlgorithm();
    }

    public Bitmap blur(int radius) {
        result = algorithm.blur(source, radius);
        return result;
    }
}
