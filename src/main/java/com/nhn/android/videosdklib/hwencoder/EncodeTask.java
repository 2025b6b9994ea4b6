package com.nhn.android.videosdklib.hwencoder;

import android.graphics.Bitmap;

import com.nhn.android.videosdklib.EncodeParam;
import com.nhn.android.videosdklib.FilterType;
import com.nhn.android.videosdklib.SignatureInfo;
import com.nhn.android.videosdklib.encoder.MediaInfo;
import com.nhn.android.videosdklib.encoder.PholarEngine;

/**
 * One hardware encode job for VideoTranscoder, taken from the caller's EncodeParam and signature.
 * Times are in milliseconds.
 */
public class EncodeTask {
    public final String inputPath;
    public final String outputPath;
    public final int width;
    public final int height;
    public final int videoBitrate;
    public final int audioBitrate;
    public final int audioChannels = 2;
    public final int audioTrackCount = 1;
    public final int startTime;
    public final int endTime;
    public final int filterType;
    /** Upright source size scaled to cover width x height, before the centre crop. */
    public final int scaledWidth;
    public final int scaledHeight;
    public final Bitmap signature;
    public final int signaturePosX;
    public final int signaturePosY;

    public EncodeTask(String inputPath, String outputPath, EncodeParam param, SignatureInfo signatureInfo) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.width = param.width;
        this.height = param.height;
        this.videoBitrate = param.videoBitrate;
        this.audioBitrate = param.audioBitrate;
        this.startTime = param.startTime;
        this.endTime = param.endTime;
        this.filterType = param.filterType == null ? FilterType.NONE.getType() : param.filterType.getType();

        // No usable signature is sent as (-1, -1, null), as on the software path.
        if (signatureInfo != null && signatureInfo.signature != null
                && signatureInfo.signature.getWidth() > 0 && signatureInfo.signature.getHeight() > 0) {
            this.signature = signatureInfo.signature;
            this.signaturePosX = signatureInfo.posX;
            this.signaturePosY = signatureInfo.posY;
        } else {
            this.signature = null;
            this.signaturePosX = -1;
            this.signaturePosY = -1;
        }

        MediaInfo info = PholarEngine.getInstance().getMediaInfo(inputPath);
        int srcWidth = info.nWidth;
        int srcHeight = info.nHeight;
        if (info.nRotate == 90 || info.nRotate == 270) {
            srcWidth = info.nHeight;
            srcHeight = info.nWidth;
        }
        if (srcWidth > 0 && srcHeight > 0) {
            float scale = Math.max(width / (float) srcWidth, height / (float) srcHeight);
            // Even sizes, as 4:2:0 chroma needs.
            this.scaledWidth = Math.max(width, Math.round(srcWidth * scale / 2) * 2);
            this.scaledHeight = Math.max(height, Math.round(srcHeight * scale / 2) * 2);
        } else {
            this.scaledWidth = width;
            this.scaledHeight = height;
        }
    }
}
