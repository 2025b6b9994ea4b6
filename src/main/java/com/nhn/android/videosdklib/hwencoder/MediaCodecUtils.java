package com.nhn.android.videosdklib.hwencoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;

/**
 * MediaCodec and MediaExtractor helpers for VideoTranscoder (API 18 buffer API).
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class MediaCodecUtils {
    /** TI and Qualcomm vendor variants of YUV 4:2:0 semi-planar. */
    private static final int COLOR_TI_FormatYUV420PackedSemiPlanar = 0x7f000100;
    private static final int COLOR_QCOM_FormatYUV420SemiPlanar = 0x7fa30c00;

    /** Longest track duration of the file, in microseconds; 0 when unknown. */
    static long getDurationUs(String path) throws IOException {
        MediaExtractor extractor = createExtractor(path);
        try {
            long duration = 0;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    duration = Math.max(duration, format.getLong(MediaFormat.KEY_DURATION));
                }
            }
            return duration;
        } finally {
            extractor.release();
        }
    }

    /** First encoder on the device for the MIME type, or null. */
    @SuppressWarnings("deprecation")
    static MediaCodecInfo findEncoderForType(String mimeType) {
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return info;
                }
            }
        }
        return null;
    }

    static MediaExtractor createExtractor(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            extractor.release();
            throw e;
        }
        return extractor;
    }

    /** Selects the first video track on the extractor and returns its index, or -1. */
    static int selectVideoTrack(MediaExtractor extractor) {
        return selectTrack(extractor, "video/");
    }

    /** Selects the first audio track on the extractor and returns its index, or -1. */
    static int selectAudioTrack(MediaExtractor extractor) {
        return selectTrack(extractor, "audio/");
    }

    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    /** Started decoder for the track format; with a null surface it outputs to byte buffers. */
    static MediaCodec createDecoderForSurface(MediaFormat inputFormat, Surface surface) throws IOException {
        MediaCodec decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
        decoder.configure(inputFormat, surface, null, 0);
        decoder.start();
        return decoder;
    }

    static MediaCodec createDecoder(MediaFormat inputFormat) throws IOException {
        return createDecoderForSurface(inputFormat, null);
    }

    /** Started encoder: exactly the codec described by codecInfo, whose colour formats were checked. */
    static MediaCodec createEncoder(MediaCodecInfo codecInfo, MediaFormat format) {
        MediaCodec encoder;
        try {
            encoder = MediaCodec.createByCodecName(codecInfo.getName());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        return encoder;
    }

    /** Started encoder: the device's default encoder for the format's MIME type. */
    static MediaCodec createEncoderAlt(MediaCodecInfo codecInfo, MediaFormat format) throws IOException {
        MediaCodec encoder = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        return encoder;
    }

    /**
     * Input colour format for the encoder, for frames converted from srcColorFormat: the source's
     * own layout when the encoder takes it, else planar or semi-planar 4:2:0. -1 when the source
     * is not a 4:2:0 layout the conversion reads, or the encoder takes neither.
     */
    static int selectColorFormat(MediaCodecInfo codecInfo, String mimeType, int srcColorFormat) {
        if (!isPlanarYuv(srcColorFormat) && !isSemiPlanarYuv(srcColorFormat)) {
            return -1;
        }
        int[] formats = codecInfo.getCapabilitiesForType(mimeType).colorFormats;
        for (int format : formats) {
            if (format == srcColorFormat) {
                return format;
            }
        }
        for (int format : formats) {
            if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                    || format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                return format;
            }
        }
        return -1;
    }

    @SuppressWarnings("deprecation")
    static boolean isPlanarYuv(int colorFormat) {
        return colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar;
    }

    @SuppressWarnings("deprecation")
    private static boolean isSemiPlanarYuv(int colorFormat) {
        return colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar
                || colorFormat == COLOR_TI_FormatYUV420PackedSemiPlanar
                || colorFormat == COLOR_QCOM_FormatYUV420SemiPlanar;
    }

    /** Samsung (Exynos) decoders, which report the padded buffer size as width and height. */
    static boolean isSamsungDecoder(String codecName) {
        String name = codecName.toUpperCase();
        return name.startsWith("OMX.SEC.") || name.startsWith("OMX.EXYNOS.");
    }

    /** Row stride for a frame width: the width rounded up to a multiple of 16. */
    static int alignWidth(int colorFormat, int width) {
        return (width + 15) & ~15;
    }

    /** Plane height for a frame height: the height rounded up to a multiple of 16. */
    static int alignHeight(int colorFormat, int height) {
        return (height + 15) & ~15;
    }

    @SuppressWarnings("deprecation")
    static String getColorFormatName(int colorFormat) {
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                return "COLOR_FormatYUV420Planar";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                return "COLOR_FormatYUV420PackedPlanar";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                return "COLOR_FormatYUV420SemiPlanar";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                return "COLOR_FormatYUV420PackedSemiPlanar";
            case COLOR_TI_FormatYUV420PackedSemiPlanar:
                return "COLOR_TI_FormatYUV420PackedSemiPlanar";
            case COLOR_QCOM_FormatYUV420SemiPlanar:
                return "COLOR_QCOM_FormatYUV420SemiPlanar";
            default:
                return "0x" + Integer.toHexString(colorFormat);
        }
    }
}
