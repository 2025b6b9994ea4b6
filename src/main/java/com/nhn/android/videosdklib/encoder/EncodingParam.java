/*
 * Collects the settings for the native encoder as one flat object of public fields. The only
 * constructor copies output size, video and audio bitrates, filter, time range, minimum duration
 * and the hardware flag from an EncodeParam. It then derives the crop ratio from the output size
 * and leaves every other field at its initializer value. PholarEngine builds one for each software
 * encode and passes it to nativeEncode.
 */
package com.nhn.android.videosdklib.encoder;

import com.nhn.android.videosdklib.EncodeParam;
import com.nhn.android.videosdklib.FilterType;
import com.nhn.android.videosdklib.util.BitmapUtils;

class EncodingParam {

    public static final int NAVER_BMODE_VBR = 0;

    public static final int CODEC_DEFAULT = 0;
    public static final int CODEC_VP8     = 1;
    public static final int CODEC_MPEG4		  = 2;

    public static final int CODEC_VORBIS = 3;
    public static final int CODEC_AAC = 4;


    public static final int PROFILE_MPEG4_SIMPLE	    = 0;
    public static final int PROFILE_VP8_GOOD          = 1;

    public static final int MPEG4_LEVEL_1 = 1;
    public static final int VP8_LEVEL_1 = 5;


    public int nCodec = CODEC_DEFAULT;
    public int nProfile = 0;
    public int nLevel = 1;
    public String szPreset = "baseline";
    public int nFps_den = 1;
    public int nFps_num = 30;

    /**
     * Initializers run before the constructor body, so this default and the size defaults are
     * always replaced by the EncodeParam values, while nVideoMaxBitrate keeps 6000000.
     */
    public int nVideoBitrate = DEFAULT_BITRATE;
    public int nVideoMinBitrate = 0;
    public int nVideoMaxBitrate = DEFAULT_MAX_BITRATE;
    public int nVideoToleranceBitrate = 0;
    public int nVideoBitrateMode = NAVER_BMODE_VBR;   // VBR
    public int nPass = 0;       /// < 0 : 1/2패스 아닌 경우, 1 : 1패스인경우
    public String szPassFile="";
    public int nGOP = 0;
    public boolean bForced_keyframes = false;
    public int nB_Frame = 0;    /// < B 프레임 안쓰는 경우
    public int nRefFrames = 0;
    public int nWidth = DEFAULT_WIDTH;          /// < Default Value
    public int nHeight = DEFAULT_HEIGHT;         /// < Default Value
    public String szDescription = "";
    public int nFilter = FilterType.NONE.getType();
    public int nAudioBitRate = 96000; /// < 96k
    public int nAudioSampleRate = 48000; /// < 48k
    public int nAudioChannels = 2;
    public boolean bFDKAACMode  = true;  /// < AAC : FDKAAC모드 , false 일경우 FFMpeg 내장 Aac
    public int nCropRatioX = 1;
    public int nCropRatioY = 1;
    public int nStartTime = 0; /// < in Sec
    public int nEndTime = 0; // In Sec. (동영상 End Second)

    /**
     * The constructor never sets this field, so it stays 0, as do nThreads and nSharpen.
     */
    public float fForcedDuration;	// default : 0

    public int nThreads;
    public int nSharpen;    /// < Sharpen value

    public int nMinDurationSec = 0;

    public boolean bUseHWEncoder = false;

    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 640;
    private static final int DEFAULT_BITRATE = 4000000;
    private static final int DEFAULT_MAX_BITRATE = 6000000;

    public EncodingParam(EncodeParam param) {
        nWidth = param.width;
        nHeight = param.height;
        nVideoBitrate = param.videoBitrate;
        nAudioBitRate = param.audioBitrate;
        // A null filter type falls back to FilterType.NONE, so nFilter always holds the type value
        // of some FilterType.
        if(param.filterType == null) {
            nFilter = FilterType.NONE.getType();
        } else {
            nFilter = param.filterType.getType();
        }
        nStartTime = param.startTime;
        nEndTime = param.endTime;
        bUseHWEncoder = param.bUseHWEncoder;

        // The two entries that BitmapUtils.reduceRatio returns for the output width and height
        // replace the 1:1 crop ratio defaults.
        int[] ratio = BitmapUtils.reduceRatio(param.width, param.height);
        nCropRatioX = ratio[0];
        nCropRatioY = ratio[1];
        nMinDurationSec = param.minDuration;
    }
}
