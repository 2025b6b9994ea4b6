/*
 * Package-private contract: return a blurred bitmap of the original for the given radius.
 */
package com.naver.android.pholar.util.blur;

import android.graphics.Bitmap;

interface BlurAlgorithm {

    Bitmap blur(Bitmap original, float radius);
}
