/*
 * Copies the bitmap's pixels into one int array and blurs that array in place. Each of the PASSES
 * rounds runs a horizontal phase over every row and then a vertical phase over every column.
 * Within a phase each task owns whole lines, so the tasks share the array without locks. Only
 * after all rounds is the array written into the new bitmap.
 */
package com.naver.android.pholar.util.blur;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * A box blur run three times (close to a Gaussian blur), first along the rows and then along the
 * columns. The rows (then the columns) are split over BitmapBlur.CORE_COUNT tasks on
 * BitmapBlur.EXECUTOR. The source bitmap is left as it is; a new ARGB_8888 bitmap is returned.
 */
class DefaultBlurAlgorithm implements BlurAlgorithm {
    private static final int PASSES = 3;

    @Override
    public Bitmap blur(Bitmap original, float radius) {
        final int w = original.getWidth();
        final int h = original.getHeight();
        // The radius is rounded and kept at least 1, so a radius of 0.3 still blurs with a 3-pixel
        // window (r = 1).
        final int r = Math.max(1, Math.round(radius));
        final int[] pixels = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);

        // runParallel returns only when all its tasks have ended, so the column phase never reads
        // a row that is still being blurred.
        for (int pass = 0; pass < PASSES; pass++) {
            runParallel(h, new Line() {
                @Override
                public void run(int row) {
                    blurLine(pixels, row * w, 1, w, r);
                }
            });
            runParallel(w, new Line() {
                @Override
                public void run(int column) {
                    blurLine(pixels, column, w, h, r);
                }
            });
        }

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private interface Line {
        void run(int index);
    }

    private static void runParallel(final int count, final Line line) {
        // There are never more tasks than lines. For example, count 10 with CORE_COUNT 4 gives the
        // ranges 0-2, 2-5, 5-7 and 7-10 (10*1/4 = 2, 10*2/4 = 5, 10*3/4 = 7). Together the ranges
        // cover every index exactly once.
        int tasks = Math.max(1, Math.min(BitmapBlur.CORE_COUNT, count));
        List<Callable<Void>> jobs = new ArrayList<Callable<Void>>(tasks);
        for (int t = 0; t < tasks; t++) {
            final int from = count * t / tasks;
            final int to = count * (t + 1) / tasks;
            jobs.add(new Callable<Void>() {
                @Override
                public Void call() {
                    for (int i = from; i < to; i++) {
                        line.run(i);
                    }
                    return null;
                }
            });
        }
        try {
            for (java.util.concurrent.Future<Void> f : BitmapBlur.EXECUTOR.invokeAll(jobs)) {
                // get rethrows a task's failure as an ExecutionException, which is turned into a
                // RuntimeException carrying the task's own exception.
                f.get();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag before failing, so code further up can still see the
            // interrupt.
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    /**
     * Replaces each pixel of one line (start, step, length) with the average of the pixels within
     * r of it, edges clamped.
     */
    private static void blurLine(int[] pixels, int start, int step, int length, int r) {
        // The line is copied out first, so the writes below never change values that later window
        // sums still read.
        int[] a = new int[length], red = new int[length], g = new int[length], b = new int[length];
        for (int i = 0; i < length; i++) {
            int p = pixels[start + i * step];
            // The unsigned shift keeps alpha in 0..255; a signed shift would make it negative for
            // opaque pixels.
            a[i] = p >>> 24;
            red[i] = (p >> 16) & 0xff;
            g[i] = (p >> 8) & 0xff;
            b[i] = p & 0xff;
        }
        int window = 2 * r + 1;
        int sa = 0, sr = 0, sg = 0, sb = 0;
        // Fills the first window, centred on index 0, with clamping. For r = 2 the indices -2..2
        // map to 0, 0, 0, 1, 2, so the edge pixel counts three times.
        for (int k = -r; k <= r; k++) {
            int j = Math.min(length - 1, Math.max(0, k));
            sa += a[j]; sr += red[j]; sg += g[j]; sb += b[j];
        }
        for (int i = 0; i < length; i++) {
            // Integer division truncates each channel average, so values can only round down.
            pixels[start + i * step] = ((sa / window) << 24) | ((sr / window) << 16) | ((sg / window) << 8) | (sb / window);
            // Slides the window from i to i+1: it drops index i-r and adds i+r+1, both clamped to
            // the line. The sum always stays over exactly window samples.
            int out = Math.max(0, i - r);
            int in = Math.min(length - 1, i + r + 1);
            sa += a[in] - a[out]; sr += red[in] - red[out]; sg += g[in] - g[out]; sb += b[in] - b[out];
        }
    }
}
