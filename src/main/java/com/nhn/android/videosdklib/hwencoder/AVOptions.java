package com.nhn.android.videosdklib.hwencoder;

/**
 * Stream settings MP4Writer needs before the first packet: the encoded video size and frame rate,
 * and the audio sample rate and channel count (a value below 1 means no audio track).
 */
public class AVOptions {
    public int videoWidth;
    public int videoHeight;
    public int videoFPS;
    public int audioSampleRate = -1;
    public int numAudioChannels = -1;
    /** Source rotation in degrees; the frames are already turned upright before encoding. */
    public int rotate;
}
