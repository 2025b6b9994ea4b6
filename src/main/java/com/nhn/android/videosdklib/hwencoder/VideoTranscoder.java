/*
 * Transcodes the media file at options.inputPath into an MP4 at options.outputPath, using
 * MediaCodec decoders and encoders for AVC video and AAC audio. configure must run first: it loads
 * MediaInfo for the input, marks both tracks enabled and may refuse the job. start then runs
 * openCodecs on a new thread, which finds encoders, opens extractors and decoders, calls transcode
 * and always releases the codecs and extractors afterwards. transcode is one polling loop that
 * moves samples from extractor to decoder, then through HybirdTranscodeWrapper (video) or a plain
 * copy (audio) into the encoder, and on to MP4Writer, trimming to the requested time range and
 * reporting progress to the ProgressListener. cancel sets a volatile flag that the loop checks on
 * every pass.
 */
package com.nhn.android.videosdklib.hwencoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.nhn.android.videosdklib.encoder.MediaInfo;
import com.nhn.android.videosdklib.encoder.PholarEngine;
import com.nhn.android.videosdklib.util.HybirdTranscodeWrapper;

import java.nio.ByteBuffer;

import junit.framework.Assert;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoTranscoder {
    private static final String TAG = "Transcode";
    private static final boolean DEBUG = false;;
    private boolean videoEnabled;
    private boolean audioEnabled;

    /**
     * Job settings from configure; openCodecs and transcode read paths, sizes, bitrates, trim
     * times and filter data from it, so it must be set before start.
     */
    private EncodeTask options = null;
    /**
     * Stays -1 until openCodecs finds an audio track; together with channelCount it is passed to
     * the muxer's AVOptions, so a file without audio hands -1 for both.
     */
    private int audioSampleRate = -1;
    private int channelCount = -1;
    /**
     * Whole-file duration from MediaCodecUtils.getDurationUs; transcode copies it to a local,
     * which trimming replaces with the length of the trimmed range.
     */
    private long durationUs = 0;

    // extractors and codecs for video and audio
    private MediaExtractor videoExtractor = null;
    private MediaExtractor audioExtractor = null;
    private MediaCodec videoDecoder = null;
    private MediaCodec audioDecoder = null;
    /**
     * Unlike the other codecs, the video encoder is created inside transcode only after the video
     * decoder reports its output format, because the color format and geometry come from that
     * format.
     */
    private MediaCodec videoEncoder = null;
    private MediaCodec audioEncoder = null;
    private MediaCodecInfo videoCodecInfo = null;
    private MediaCodecInfo audioCodecInfo = null;

    private ProgressListener listener = null;
    /**
     * Written by cancel on the caller's thread and read by the transcode loop on the worker
     * thread; volatile makes the write visible between the two.
     */
    private volatile boolean stopped = false;

    /**
     * Source metadata from PholarEngine; its frame rate and rotation feed the encoder format, the
     * muxer options and the hybrid transcoder.
     */
    private MediaInfo mediaInfo = null;
    private final int frameRate = 30;

    /**
     * Both callbacks run on the worker thread; onProgress receives -1 when the duration is
     * unknown, values up to 99 while running, then 99 and 100 around finalizing the MP4.
     */
    public interface ProgressListener {
        void onProgress(int percentage);
        void onFailed(String reason);
    }

    /**
     * Runnable that drives one VideoTranscoder on its own thread, so start returns immediately.
     */
    private static class TranscodeThread implements Runnable {
        private VideoTranscoder transcoder;

        private TranscodeThread(VideoTranscoder transcoder) {
            this.transcoder = transcoder;
        }

        @Override
        public void run() {
            // Any Throwable from openCodecs is dropped here, including the exception rethrown for
            // a failed release and the AssertionFailedError from a missing video track; the
            // listener only learns of failures passed to reportFailure.
            try {
                transcoder.openCodecs();
            } catch (Throwable ignore) {
            }
        }

        /**
         * Creates a new named thread for each call; nothing prevents two threads from running the
         * same transcoder if start is called twice.
         */
        public static void start(VideoTranscoder transcoder) {
            TranscodeThread thread = new TranscodeThread(transcoder);
            new Thread(thread, "HybridTranscoder thread").start();
        }
    }

    public VideoTranscoder() {
    }

    /**
     * Must be called before start. Returns false only for the device and dimension check below;
     * otherwise it enables both tracks and returns true, and audio may still be switched off later
     * in openCodecs.
     */
    public boolean configure(ProgressListener listener, EncodeTask options) {
        this.listener = listener;
        this.options = options;

        this.mediaInfo = PholarEngine.getInstance().getMediaInfo(this.options.inputPath);
        // A zero numerator or denominator is replaced by 30/1, which keeps the frame rate division
        // in transcode from dividing by zero.
        if ( this.mediaInfo.nFrameNum == 0 || this.mediaInfo.nFrameDen == 0 ) {
            this.mediaInfo.nFrameNum = 30;
            this.mediaInfo.nFrameDen = 1;
        }

        // For one specific device model above SDK 19, a source whose width or height is not a
        // multiple of 16 is refused. Example: a 1080-pixel height gives 1080 % 16 = 8, so
        // configure returns false there.
        if ( (this.mediaInfo.nWidth % 16 != 0 || this.mediaInfo.nHeight % 16 != 0) && "Nexus 5".equals(Build.MODEL) && Build.VERSION.SDK_INT > 19 ) {
            return false;
        } else {
            if ( this.options.width % 16 != 0 || this.options.height % 16 != 0 ) {
                Log.w( TAG, "WARNING: width or height not multiple of 16" );
            }

            // Both flags are always set; openCodecs clears audioEnabled when the file has no audio
            // track.
            this.enableAudio();
            this.enableVideo();

            return true;
        }
    }

    /**
     * Any Throwable thrown while starting the thread is only logged; errors during the transcode
     * itself surface through the listener instead.
     */
    public void start() {
        try {
            // 동영상 인코딩 실행
            TranscodeThread.start(this);
        } catch(Throwable t) {
            Log.d(TAG, t.toString());
        }
    }

    private void enableVideo() {
        videoEnabled = true;
    }

    private void enableAudio() { audioEnabled = true; }

    /**
     * Runs on the worker thread. Both encoders must exist, or the job fails before any extractor
     * is opened. Errors from the main body are formatted and sent to reportFailure, while the
     * finally block releases every extractor and codec and keeps the first release error, which is
     * rethrown at the end.
     */
    private void openCodecs() throws Exception {
        // Stored before anything else so transcode can compute progress even when no trim range is
        // given.
        durationUs = MediaCodecUtils.getDurationUs(this.options.inputPath);
        videoCodecInfo = MediaCodecUtils.findEncoderForType("video/avc");

        if (videoCodecInfo == null) {
            Log.e(TAG, "Unable to find an appropriate codec for " + "video/avc");
            reportFailure("Unable to find an appropriate codec for " + "video/avc");
            return;
        }

        // An AAC encoder is required here even when the input later turns out to have no audio
        // track.
        audioCodecInfo = MediaCodecUtils.findEncoderForType("audio/mp4a-latm");
        if ( audioCodecInfo == null ) {
            Log.e(TAG, "Unable to find an appropriate codec for " + "audio/mp4a-latm");
            reportFailure("Unable to find an appropriate codec for " + "audio/mp4a-latm");
            return;
        }

        // Collects only failures from the release steps below; exceptions from opening or
        // transcoding go through reportFailure instead.
        Exception firstException = null;
        try {
            if ( videoEnabled ) {
                videoExtractor = MediaCodecUtils.createExtractor(this.options.inputPath);

                int videoTrackIndex = MediaCodecUtils.selectVideoTrack(videoExtractor);
                // A missing video track is reported to the listener first; the assertion then
                // throws an AssertionFailedError, an Error, which passes by the catch below but
                // still runs the finally block.
                if(videoTrackIndex == -1) {
                    reportFailure("Unable to extract video track");
                    Assert.assertTrue("missing video track in test video", videoTrackIndex != -1);
                }
                MediaFormat inputFormat = videoExtractor.getTrackFormat(videoTrackIndex);
                // 하드웨어 회전을 막기 위해 rotation-degrees 를 0으로 변경시킨다. 회전은 인코딩시 소프트웨어 레벨에서 처리한다.
                if (inputFormat.containsKey("rotation-degrees")) {
                    inputFormat.setInteger("rotation-degrees", 0);
                }

                // A null surface means the decoder writes frames into ByteBuffers, which transcode
                // reads and converts into the encoder's input buffers.
                videoDecoder = MediaCodecUtils.createDecoderForSurface(inputFormat, null);
            }

            if ( this.audioEnabled ) {
                audioExtractor = MediaCodecUtils.createExtractor(this.options.inputPath);

                int audioTrackIndex = MediaCodecUtils.selectAudioTrack(audioExtractor);
                // No audio track is not an error: audio is switched off and its extractor
                // released, so the loop runs on video alone and the muxer starts without waiting
                // for an audio format.
                if ( audioTrackIndex == -1 ) {
                    this.audioEnabled = false;
                    audioExtractor.release();
                    audioExtractor = null;
                } else {
                    MediaFormat inputFormat = audioExtractor.getTrackFormat(audioTrackIndex);
                    // The AAC output keeps the source sample rate and channel count; only the
                    // bitrate and the LC profile are chosen by the job.
                    channelCount = inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    audioSampleRate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);

                    MediaFormat outputFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, audioSampleRate, channelCount);

                    outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.options.audioBitrate);
                    outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

                    // The audio encoder and decoder are both ready here, while the video encoder
                    // still waits for the video decoder's output format.
                    audioEncoder = MediaCodecUtils.createEncoderAlt(audioCodecInfo, outputFormat);
                    audioDecoder = MediaCodecUtils.createDecoder(inputFormat);
                }
            }

            // Only returns after the loop ends through end of stream on every enabled encoder or
            // through cancel; its exceptions land in the catch below.
            transcode();
        } catch(Exception e) {
            // Builds the failure text from the exception plus one "class : method" line per stack
            // frame; line numbers are not included.
            StackTraceElement[] stacks = e.getStackTrace();
            StringBuilder builder = new StringBuilder();
            builder.append(e.toString());
            if( stacks != null ) {
                for (StackTraceElement stack : stacks) {
                    builder.append("\n" + stack.getClassName() + " : " + stack.getMethodName());
                }
            }
            reportFailure(builder.toString());
        } finally {
            // Each release sits in its own try so that one failing release does not skip the
            // others; every reference is set to null after a successful release.
            try {
                if (videoExtractor != null) {
                    videoExtractor.release();
                    videoExtractor = null;
                }
            } catch(Exception e) {
                Log.e(TAG, "error while releasing videoExtractor", e);
                if (firstException == null) {
                    firstException = e;
                }
            }
            try {
                if (audioExtractor != null) {
                    audioExtractor.release();
                    audioExtractor = null;
                }
            } catch (Exception e) {
                Log.e(TAG, "error while releasing audioExtractor", e);
                if (firstException == null) {
                    firstException = e;
                }
            }
            try {
                if (videoDecoder != null) {
                    videoDecoder.stop();
                    videoDecoder.release();
                    videoDecoder = null;
                }
            } catch(Exception e) {
                Log.e(TAG, "error while releasing videoDecoder", e);
                if (firstException == null) {
                    firstException = e;
                }
            }
            try {
                if (videoEncoder != null) {
                    videoEncoder.stop();
                    videoEncoder.release();
                    videoEncoder = null;
                }
            }catch(Exception e) {
                Log.e(TAG, "error while releasing videoEncoder", e);
                if (firstException == null) {
                    firstException = e;
                }
            }
            try {
                if (audioDecoder != null) {
                    audioDecoder.stop();
                    audioDecoder.release();
                    audioDecoder = null;
                }
            }catch(Exception e) {
                Log.e(TAG, "error while releasing audioDecoder", e);
                if (firstException == null) {
                    firstException = e;
                }
            }
            try {
                if (audioEncoder != null) {
                    audioEncoder.stop();
                    audioEncoder.release();
                    audioEncoder = null;
                }
            }catch(Exception e) {
                Log.e(TAG, "error while releasing audioEncoder", e);
                if (firstException == null) {
                    firstException = e;
                }
            }
        }
        // Only a release failure reaches here; TranscodeThread then discards it.
        if (firstException != null) {
            throw firstException;
        }
    }

    /**
     * Single-threaded polling pump. Each pass tries, in order, to feed each decoder, take decoder
     * output, hand one pending decoded buffer to its encoder, send encoder output to the muxer,
     * start muxing and report progress. Every dequeue waits at most timeoutUs, so one blocked
     * stage never stalls the others.
     */
    private boolean transcode() {
        ByteBuffer[] videoDecoderInputBuffers = null;
        ByteBuffer[] videoDecoderOutputBuffers = null;
        ByteBuffer[] videoEncoderInputBuffers = null;
        ByteBuffer[] videoEncoderOutputBuffers = null;

        MediaCodec.BufferInfo videoDecoderOutputBufferInfo = null;
        MediaCodec.BufferInfo videoEncoderOutputBufferInfo = null;


        ByteBuffer[] audioDecoderInputBuffers = null;
        ByteBuffer[] audioDecoderOutputBuffers = null;

        ByteBuffer[] audioEncoderInputBuffers = null;
        ByteBuffer[] audioEncoderOutputBuffers = null;

        MediaCodec.BufferInfo audioDecoderOutputBufferInfo = null;
        MediaCodec.BufferInfo audioEncoderOutputBufferInfo = null;

        // Video encoder buffers are not fetched here because the encoder is only created later,
        // when the decoder reports its output format.
        if (videoEnabled) {
            videoDecoderInputBuffers = videoDecoder.getInputBuffers();
            videoDecoderOutputBuffers = videoDecoder.getOutputBuffers();
            videoDecoderOutputBufferInfo = new MediaCodec.BufferInfo();
            videoEncoderOutputBufferInfo = new MediaCodec.BufferInfo();
        }

        if (this.audioEnabled) {
            audioDecoderInputBuffers = audioDecoder.getInputBuffers();
            audioDecoderOutputBuffers = audioDecoder.getOutputBuffers();
            audioEncoderInputBuffers = audioEncoder.getInputBuffers();
            audioEncoderOutputBuffers = audioEncoder.getOutputBuffers();
            audioDecoderOutputBufferInfo = new MediaCodec.BufferInfo();
            audioEncoderOutputBufferInfo = new MediaCodec.BufferInfo();
        }

        // 10,000 microseconds, so each dequeue call waits at most 10 ms.
        long timeoutUs = 10000L;
        // Trim bounds from the job multiplied by 1000 to match the microsecond sample times; for
        // example 2000 becomes 2,000,000. An endTime of 0 or less means no trimming.
        long startTime = this.options.startTime * 1000;
        long endTime = this.options.endTime * 1000;
        long durationUs = this.durationUs;

        int width = this.options.width;
        int height = this.options.height;

        boolean inputDone = false;
        boolean audioInputDone = false;
        boolean decoderDone = false;
        boolean encoderDone = false;

        boolean audioDecoderDone = false;
        boolean audioEncoderDone = false;
        boolean trimmed = false;
        boolean muxing = false;

        // Index of a decoded buffer that is held until its encoder has a free input buffer, or -1.
        // While one is pending, no more output is taken from that decoder.
        int pendingVideoDecoderOutputBufferIndex = -1;
        int pendingAudioDecoderOutputBufferIndex = -1;

        int videoExtracted = 0, videoDecoded = 0, videoEncoded = 0;
        int audioExtracted = 0, audioDecoded = 0, audioEncoded = 0;

        // Frame geometry from the decoder's output format, plus the encoder's stride, slice height
        // and frame size; all are filled in when the format arrives and used for each frame.
        int decoderOutWidth = 0, decoderOutHeight = 0, decoderOutStride = 0, decoderSliceHeight = 0;
        int decoderCropLeft = 0, decoderCropRight = 0, decoderCropTop = 0, decoderCropBottom = 0;
        int encoderStride = 0, encoderSliceHeight = 0, encoderTotalSize = 0;

        // Latest positive sample time read from each extractor; used as the queued timestamp and
        // for progress.
        long lastVideoTimeUs = 0;
        long lastAudioTimeUs = 0;

        // With a trim range, durationUs becomes the range length, for example (5000 - 2000) * 1000
        // = 3,000,000 µs.
        if (endTime > 0) {
            trimmed = true;
            durationUs = (this.options.endTime - this.options.startTime) * 1000;

            if (startTime > 0) {
                videoExtractor.seekTo(startTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                if (audioEnabled) {
                    // Audio seeks to the time the video seek actually landed on, so both tracks
                    // start from the same point; decoded output earlier than startTime is dropped
                    // later.
                    audioExtractor.seekTo(videoExtractor.getSampleTime(), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                }
            }
        }

        MediaFormat videoOutputFormat = null;
        MediaFormat audioOutputFormat = null;
        // Receives encoded video and audio packets; it is prepared for output when the video
        // encoder is created and finalized after the loop.
        MP4Writer muxer = new MP4Writer();

        // main loop
        while(!stopped && (
                (videoEnabled && !encoderDone) || (audioEnabled && !audioEncoderDone))) {

            // Runs until every enabled encoder has emitted end of stream or cancel is called. Once
            // an encoder has reported its format, its track's feeding, decoder output and encoder
            // output stay paused until muxing is true, so neither track runs ahead before the
            // muxer starts.
            int videoDecoderOutputBufferIndex;
            // feed input.
            if (videoEnabled && !inputDone && (videoOutputFormat == null || muxing)) {
                // Returns INFO_TRY_AGAIN_LATER after the timeout when no input buffer is free; any
                // other value is a valid input buffer index.
                int decoderInputBufferIndex = videoDecoder.dequeueInputBuffer(timeoutUs);
                if(decoderInputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no input data available, could do more work on other tracks
                } else {

                    ByteBuffer decoderInputBuffer = videoDecoderInputBuffers[decoderInputBufferIndex];
                    int size = videoExtractor.readSampleData(decoderInputBuffer, 0);

                    long presentationTimeUs = videoExtractor.getSampleTime();

                    // A zero or negative sample time keeps the previous value, so the -1 the
                    // extractor returns at its end does not reset progress or the queued
                    // timestamp.
                    if (presentationTimeUs > 0) {
                        lastVideoTimeUs = presentationTimeUs;
                    }

                    if (size >= 0) {
                        videoDecoder.queueInputBuffer(
                                decoderInputBufferIndex,
                                0,
                                size,
                                lastVideoTimeUs,
                                videoExtractor.getSampleFlags());
                    }

                    // When advance fails, the end of stream is queued with a second call on the
                    // same input buffer index as the last sample.
                    inputDone = !videoExtractor.advance();
                    videoExtracted++;
                    if (inputDone) {
                        videoDecoder.queueInputBuffer(
                                decoderInputBufferIndex,
                                0,
                                0,
                                0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                }
            }

            int audioDecoderInputBufferIndex;
            if (this.audioEnabled && !audioInputDone && (audioOutputFormat == null || muxing)) {
                audioDecoderInputBufferIndex = this.audioDecoder.dequeueInputBuffer(timeoutUs);
                if(audioDecoderInputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no input data available, could do more work on other tracks
                } else {
                    ByteBuffer audioInputBuffer = audioDecoderInputBuffers[audioDecoderInputBufferIndex];
                    int size = this.audioExtractor.readSampleData(audioInputBuffer, 0);

                    long presentationTimeUs = this.audioExtractor.getSampleTime();

                    if (presentationTimeUs > 0) {
                        lastAudioTimeUs = presentationTimeUs;
                    }

                    // With trimming, the first audio sample past endTime is not queued; audio
                    // input ends there and only the end of stream is sent.
                    if ( trimmed && (lastAudioTimeUs > endTime) ) {
                        audioInputDone = true;
                    } else {
                        if (size >= 0) {
                            this.audioDecoder.queueInputBuffer(
                                    audioDecoderInputBufferIndex,
                                    0,
                                    size,
                                    lastAudioTimeUs,
                                    this.audioExtractor.getSampleFlags());
                        }

                        audioInputDone = !this.audioExtractor.advance();
                        audioExtracted++;
                    }
                    // Marks the audio decoder's end of stream, either at the trim end or when the
                    // extractor runs out of samples.
                    if(audioInputDone) {
                        this.audioDecoder.queueInputBuffer(
                                audioDecoderInputBufferIndex,
                                0,
                                0,
                                0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                }
            }

            // video decoder output
            if (videoEnabled && !decoderDone && pendingVideoDecoderOutputBufferIndex == -1
                    && (videoOutputFormat == null || muxing)) {
                // The format change, buffer change and try-again codes are handled first; only a
                // non-negative index is a real decoded frame.
                videoDecoderOutputBufferIndex = videoDecoder.dequeueOutputBuffer(videoDecoderOutputBufferInfo, timeoutUs);
                if (videoDecoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available, spin to wait for more.
                } else if (videoDecoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    videoDecoderOutputBuffers = videoDecoder.getOutputBuffers();
                } else if (videoDecoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once.
                    MediaFormat decoderOutputFormat = videoDecoder.getOutputFormat();
                    // The video encoder, muxer and hybrid transcoder are set up only once, on the
                    // first format change.
                    if (videoEncoder == null) {
                        int srcColorFormat =  decoderOutputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                        int dstColorFormat = MediaCodecUtils.selectColorFormat(videoCodecInfo, "video/avc", srcColorFormat);
                        if (dstColorFormat == -1) {
                            throw (new RuntimeException("Not support input color format: " + srcColorFormat));
                        }

                        // When all four crop keys exist, the visible size comes from the inclusive
                        // crop rectangle; for example crop-left 0 and crop-right 1279 give a width
                        // of 1279 - 0 + 1 = 1280.
                        if (decoderOutputFormat.containsKey("crop-left")
                                && decoderOutputFormat.containsKey("crop-top")
                                && decoderOutputFormat.containsKey("crop-right")
                                && decoderOutputFormat.containsKey("crop-bottom")) {

                            decoderCropLeft = decoderOutputFormat.getInteger("crop-left");
                            decoderCropTop = decoderOutputFormat.getInteger("crop-top");
                            decoderCropRight = decoderOutputFormat.getInteger("crop-right");
                            decoderCropBottom = decoderOutputFormat.getInteger("crop-bottom");
                            decoderOutWidth = decoderCropRight - decoderCropLeft + 1;
                            decoderOutHeight = decoderCropBottom - decoderCropTop + 1;
                        } else {
                            decoderOutWidth = decoderOutputFormat.getInteger(MediaFormat.KEY_WIDTH);
                            decoderOutHeight = decoderOutputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                        }

                        // For decoders matched by isSamsungDecoder, the reported width and height
                        // are used as stride and slice height. Otherwise a stride or slice height
                        // that is missing or smaller than the visible size is replaced by
                        // MediaCodecUtils alignment of that size.
                        if (MediaCodecUtils.isSamsungDecoder(videoDecoder.getCodecInfo().getName())) {
                            decoderOutStride = decoderOutputFormat.getInteger(MediaFormat.KEY_WIDTH);
                            decoderSliceHeight = decoderOutputFormat.getInteger(MediaFormat.KEY_HEIGHT);
                        } else {
                            if (decoderOutputFormat.containsKey(MediaFormat.KEY_STRIDE)) {
                                decoderOutStride = decoderOutputFormat.getInteger(MediaFormat.KEY_STRIDE);
                                // Example: a reported stride of 0 with a visible width of 1280 is
                                // replaced by alignWidth(srcColorFormat, 1280).
                                if( decoderOutStride < decoderOutWidth ) {
                                    decoderOutStride = MediaCodecUtils.alignWidth(srcColorFormat, decoderOutWidth);
                                }
                            } else {
                                decoderOutStride = MediaCodecUtils.alignWidth(srcColorFormat, decoderOutWidth);
                            }

                            if (decoderOutputFormat.containsKey(MediaFormat.KEY_SLICE_HEIGHT)) {
                                decoderSliceHeight = decoderOutputFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
                                if( decoderSliceHeight < decoderOutHeight ) {
                                    decoderSliceHeight = MediaCodecUtils.alignHeight(srcColorFormat, decoderOutHeight);
                                }
                            } else {
                                decoderSliceHeight = MediaCodecUtils.alignHeight(srcColorFormat, decoderOutHeight);
                            }
                        }

                        Log.d("Transcode", "Input Video Info: Width: " + decoderOutWidth + ", Height: " + decoderOutHeight +
                                ", Stride: " + decoderOutStride + ", Slice-Height: " + decoderSliceHeight + ", " +
                                "SrcColorFormat: " + MediaCodecUtils.getColorFormatName(srcColorFormat) + "DstColorFormat: " + MediaCodecUtils.getColorFormatName(dstColorFormat));

                        // 회전정보에 따라 width, height 값을 변경해주어야 함.
                        int dstWidth = width, dstHeight = height;
                        // For 90 and 270 degrees the job size is swapped; for example a 1280x720
                        // job gets a 720x1280 encoder.
                        if ( this.mediaInfo.nRotate == 90 || this.mediaInfo.nRotate == 270 ) {
                            dstWidth = height;
                            dstHeight = width;
                        }

                        MediaFormat videoOutputFormatEncoder = MediaFormat.createVideoFormat("video/avc", dstWidth, dstHeight);

                        encoderStride = MediaCodecUtils.alignWidth(dstColorFormat, dstWidth);
                        encoderSliceHeight = MediaCodecUtils.alignHeight(dstColorFormat, dstHeight);
                        // Luma plane plus half-height chroma at the encoder stride. If alignWidth
                        // and alignHeight return 1280 and 720 for a 1280x720 target, the size is
                        // 1280*720 + 1280*720/2 = 921,600 + 460,800 = 1,382,400 bytes.
                        encoderTotalSize = (encoderStride * encoderSliceHeight) + (encoderStride * (dstHeight) / 2);

                        // Set some properties.  Failing to specify some of these can cause the MediaCodec
                        // configure() call to throw an unhelpful exception.
                        videoOutputFormatEncoder.setInteger(MediaFormat.KEY_COLOR_FORMAT, dstColorFormat);
                        videoOutputFormatEncoder.setInteger(MediaFormat.KEY_BIT_RATE, this.options.videoBitrate);
                        // Integer division truncates; for example 30000/1001 gives 29 frames per
                        // second.
                        int frameRate = this.mediaInfo.nFrameNum / this.mediaInfo.nFrameDen;
                        videoOutputFormatEncoder.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);

                        videoOutputFormatEncoder.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, this.options.audioTrackCount);


                        // Input and output buffers are fetched right away because the
                        // decoder-to-encoder stage uses them on this same pass or later ones.
                        videoEncoder = MediaCodecUtils.createEncoder(videoCodecInfo, videoOutputFormatEncoder);

                        videoEncoderInputBuffers = videoEncoder.getInputBuffers();
                        videoEncoderOutputBuffers = videoEncoder.getOutputBuffers();

                        AVOptions avOptions = new AVOptions();
                        avOptions.videoWidth = dstWidth;
                        avOptions.videoHeight = dstHeight;
                        avOptions.videoFPS = frameRate;
                        // The audio values come from openCodecs and remain -1 when the input has
                        // no audio track.
                        avOptions.audioSampleRate = this.audioSampleRate;
                        avOptions.numAudioChannels = this.channelCount;
                        avOptions.rotate = mediaInfo.nRotate;

                        muxer.setAVOptions(avOptions);

                        // A non-zero return means the output file could not be prepared; the
                        // RuntimeException ends transcode and reaches reportFailure.
                        int prepared = muxer.prepareAVFormatContext(this.options.outputPath);
                        if (prepared != 0) {
                            Log.d("Transcode", "failed : prepareAVFormatContext");
                            throw (new RuntimeException("Failed initialize MP4 Muxer"));
                        }

                        // Sets up the native frame converter with the decoder size, the job size,
                        // rotation, filter, scaled size and signature position; the boolean is
                        // true when the source color format is not planar YUV.
                        if (!HybirdTranscodeWrapper.InitHybridTranscoder(
                                decoderOutWidth, decoderOutHeight, this.options.width, this.options.height,
                                mediaInfo.nRotate, this.options.filterType, this.options.scaledWidth, this.options.scaledHeight,
                                !MediaCodecUtils.isPlanarYuv(srcColorFormat), this.options.signaturePosX, this.options.signaturePosY, this.options.signature)) {
                            throw (new RuntimeException("Failed initialize HybridTranscoder"));

                        }
                    }
                } else { // decoderOutputBufferIndex >= 0
                    // Codec config buffers are released without use; the encoder produces its own
                    // configuration data.
                    if ((videoDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // ignore this buffer.
                        videoDecoder.releaseOutputBuffer(videoDecoderOutputBufferIndex, false);
                    } else if ((videoDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                            || videoDecoderOutputBufferInfo.presentationTimeUs >= startTime) {
                        // End of stream buffers are always kept so that the end reaches the
                        // encoder even when their timestamp is before startTime.
                        pendingVideoDecoderOutputBufferIndex = videoDecoderOutputBufferIndex;
                        videoDecoded++;
                    } else { //  less then startTime
                        // Frames before startTime are decoded only to reach the trim start after
                        // seeking to the previous sync frame, and are released without encoding.
                        videoDecoder.releaseOutputBuffer(videoDecoderOutputBufferIndex, false);
                    }
                }
            }

            // Same gating and pending rule as the video decoder output; the audio output format
            // carries nothing this code needs.
            if (this.audioEnabled && !audioDecoderDone && pendingAudioDecoderOutputBufferIndex == -1 &&
                    (audioOutputFormat == null || muxing)) {
                int audioDecoderOutputBufferIndex = this.audioDecoder.dequeueOutputBuffer(audioDecoderOutputBufferInfo, timeoutUs);

                if (audioDecoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available, spin to wait for more.
                } else if (audioDecoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    audioDecoderOutputBuffers = audioDecoder.getOutputBuffers();
                } else if (audioDecoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // should happen before receiving buffers, and should only happen once.
                    this.audioDecoder.getOutputFormat();
                } else { // decoderOutputBufferIndex >= 0
                    if ( (audioDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 ) {
                        // we don't need SPS/PPS information for AAC codec so bypass it.
                        this.audioDecoder.releaseOutputBuffer(audioDecoderOutputBufferIndex, false);
                    } else if ((audioDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                            || audioDecoderOutputBufferInfo.presentationTimeUs >= startTime) {
                        pendingAudioDecoderOutputBufferIndex = audioDecoderOutputBufferIndex;
                        audioDecoded++;
                    } else {
                        this.audioDecoder.releaseOutputBuffer(audioDecoderOutputBufferIndex, false);
                    }
                }
            }

            // decoder -> encoder
            if (videoEnabled && pendingVideoDecoderOutputBufferIndex != -1) {
                // If no encoder input buffer is free, the decoded buffer stays pending and is
                // retried on the next pass.
                int encoderInputBufferIndex = videoEncoder.dequeueInputBuffer(timeoutUs);
                if (encoderInputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    ByteBuffer encoderInputBuffer = videoEncoderInputBuffers[encoderInputBufferIndex];
                    int size = videoDecoderOutputBufferInfo.size;
                    long presentationTimeUs = videoDecoderOutputBufferInfo.presentationTimeUs;

                    if ( size >= 0 ) {
                        // The first frame past endTime ends video: end of stream goes to the
                        // encoder instead of the frame, and decoder input and output stop.
                        if (trimmed && presentationTimeUs > endTime) {
                            inputDone = true;
                            decoderDone = true;

                            videoEncoder.queueInputBuffer(
                                    encoderInputBufferIndex,
                                    0,
                                    0,
                                    0,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            // Bounds the decoded frame to its valid bytes before the native call
                            // reads it.
                            ByteBuffer decoderOutputBuffer = videoDecoderOutputBuffers[pendingVideoDecoderOutputBufferIndex];

                            decoderOutputBuffer.position(videoDecoderOutputBufferInfo.offset);
                            decoderOutputBuffer.limit(videoDecoderOutputBufferInfo.offset + size);

                            encoderInputBuffer.position(0);

                            // Converts one decoded frame, using the decoder's stride, slice height
                            // and crop, into the encoder's layout, applying the rotation, filter
                            // and signature chosen at init.
                            HybirdTranscodeWrapper.Process(decoderOutputBuffer, decoderOutStride, decoderSliceHeight,
                                    decoderCropLeft, decoderCropTop, decoderCropRight, decoderCropBottom, encoderInputBuffer, encoderStride, encoderSliceHeight);

                            // The size is always encoderTotalSize, and the decoder's timestamp and
                            // flags are passed on unchanged.
                            videoEncoder.queueInputBuffer(
                                    encoderInputBufferIndex,
                                    0,
                                    encoderTotalSize,
                                    presentationTimeUs,
                                    videoDecoderOutputBufferInfo.flags);
                        }
                    }

                    // The decoder buffer is released on every path once an encoder input buffer
                    // was obtained; clearing the pending index lets the next decoded frame be
                    // taken.
                    videoDecoder.releaseOutputBuffer(pendingVideoDecoderOutputBufferIndex, false);
                    pendingVideoDecoderOutputBufferIndex = -1;
                    if ((videoDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        decoderDone = true;
                    }
                }
            }

            if (this.audioEnabled && pendingAudioDecoderOutputBufferIndex != -1) {
                // Decoded PCM is passed through unchanged; the encoder receives the same size,
                // timestamp and flags.
                int encoderInputBufferIndex = this.audioEncoder.dequeueInputBuffer(timeoutUs);
                if (encoderInputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    ByteBuffer audioEncoderInputBuffer = audioEncoderInputBuffers[encoderInputBufferIndex];
                    int size = audioDecoderOutputBufferInfo.size;
                    long presentationTimeUs = audioDecoderOutputBufferInfo.presentationTimeUs;

                    if (audioDecoderOutputBufferInfo.size >= 0) {
                        ByteBuffer decoderOutputBuffer = audioDecoderOutputBuffers[pendingAudioDecoderOutputBufferIndex];

                        decoderOutputBuffer.position(audioDecoderOutputBufferInfo.offset);
                        decoderOutputBuffer.limit(audioDecoderOutputBufferInfo.offset + size);

                        audioEncoderInputBuffer.position(0);

                        // Copies exactly the bytes between the decoder buffer's offset and offset
                        // + size into the encoder's input buffer from position 0.
                        audioEncoderInputBuffer.put(decoderOutputBuffer);

                        audioEncoder.queueInputBuffer(
                                encoderInputBufferIndex,
                                0,
                                size,
                                presentationTimeUs,
                                audioDecoderOutputBufferInfo.flags);
                    }

                    audioDecoder.releaseOutputBuffer(pendingAudioDecoderOutputBufferIndex, false);
                    pendingAudioDecoderOutputBufferIndex = -1;
                    if ( (audioDecoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 ) {
                        audioDecoderDone = true;
                    }
                }
            }

            // encoder -> muxer
            // dequeue available video buffers and send them to the muxer.
            int encoderOutputBufferIndex;
            // The extra null check is needed because the video encoder does not exist until the
            // decoder's first format change.
            if (videoEncoder != null && videoEnabled && !encoderDone && (videoOutputFormat == null || muxing)) {
                encoderOutputBufferIndex = videoEncoder.dequeueOutputBuffer(videoEncoderOutputBufferInfo, timeoutUs);
                if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available, spin to wait for more.
                } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    videoEncoderOutputBuffers = videoEncoder.getOutputBuffers();
                } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Holding this format makes the video track wait until audio has also reported
                    // its format, then muxing starts.
                    videoOutputFormat = videoEncoder.getOutputFormat();
                } else {
                    // Encoded data can only be dequeued while muxing, because the output stage is
                    // paused after the format arrives until muxing begins.
                    Assert.assertTrue("should have added track before processing output", muxing);
                    ByteBuffer encoderOutBuffer = videoEncoderOutputBuffers[encoderOutputBufferIndex];
                    if ((videoEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        if (videoEncoderOutputBufferInfo.size != 0) {
                            encoderOutBuffer.position(videoEncoderOutputBufferInfo.offset);
                            encoderOutBuffer.limit(videoEncoderOutputBufferInfo.offset + videoEncoderOutputBufferInfo.size);

                            // The codec config bytes are copied out of the codec buffer and handed
                            // to the muxer before the buffer is released.
                            byte[] finalSpsPpsConfigArray = new byte[encoderOutBuffer.remaining()];
                            encoderOutBuffer.get(finalSpsPpsConfigArray);

                            muxer.writeSPSPPS(finalSpsPpsConfigArray, finalSpsPpsConfigArray.length);
                        }
                        videoEncoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
                    } else {
                        if (videoEncoderOutputBufferInfo.size != 0) {
                            encoderOutBuffer.position(videoEncoderOutputBufferInfo.offset);
                            encoderOutBuffer.limit(videoEncoderOutputBufferInfo.offset + videoEncoderOutputBufferInfo.size);

                            // Timestamps are shifted by startTime so a trimmed output starts near
                            // zero; for example 2,033,000 µs minus 2,000,000 writes 33,000.
                            muxer.writeAVPacketFromEncodedData(encoderOutBuffer, true,
                                    videoEncoderOutputBufferInfo.offset,
                                    videoEncoderOutputBufferInfo.size,
                                    videoEncoderOutputBufferInfo.flags,
                                    videoEncoderOutputBufferInfo.presentationTimeUs - startTime);
                        }
                        // End of stream is checked even on an empty buffer, since the final buffer
                        // often carries no data.
                        if ((videoEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            encoderDone = true;
                        }
                        videoEncoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
                        videoEncoded++;
                    }
                }
            }

            if (this.audioEnabled && !audioEncoderDone && (audioOutputFormat == null || muxing)) {
                encoderOutputBufferIndex = this.audioEncoder.dequeueOutputBuffer(audioEncoderOutputBufferInfo, timeoutUs);

                if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available, spin to wait for more.
                } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    audioEncoderOutputBuffers = this.audioEncoder.getOutputBuffers();
                } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    audioOutputFormat = this.audioEncoder.getOutputFormat();
                } else {
                    // Same rule as for video: audio packets only arrive after muxing has started.
                    Assert.assertTrue("should have added track before processing output", muxing);
                    ByteBuffer encoderOutBuffer = audioEncoderOutputBuffers[encoderOutputBufferIndex];

                    if ((audioEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // we don't need SPS/PPS information for AAC codec so bypass it.
                        this.audioEncoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
                    } else {
                        if(audioEncoderOutputBufferInfo.size != 0) {
                            encoderOutBuffer.position(audioEncoderOutputBufferInfo.offset);
                            encoderOutBuffer.limit(audioEncoderOutputBufferInfo.offset + audioEncoderOutputBufferInfo.size);

                            // Audio packets are written with the video flag false and the same
                            // startTime shift as video.
                            muxer.writeAVPacketFromEncodedData(encoderOutBuffer, false,
                                    audioEncoderOutputBufferInfo.offset,
                                    audioEncoderOutputBufferInfo.size,
                                    audioEncoderOutputBufferInfo.flags,
                                    audioEncoderOutputBufferInfo.presentationTimeUs - startTime);
                        }

                        if ((audioEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            audioEncoderDone = true;
                        }
                        this.audioEncoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
                        audioEncoded++;
                    }
                }
            }

            // start muxing once every enabled encoder has reported its output format.
            if (!muxing && (audioEnabled ? (audioOutputFormat != null) : true) && (videoEnabled ? (videoOutputFormat != null) : true)) {
                // Set once and never cleared; from here on every stage of both tracks runs on each
                // pass.
                Log.d(TAG, "muxer: starting");
                muxing = true;
            }

            // Each track's share is its last extracted time past startTime over the duration,
            // capped at 1; a finished or disabled track counts as 1. Example: video at 1.5 s of 3
            // s gives 0.5, finished audio 1.0, so (1.5 / 2) * 99 = 74.25, reported as 74.
            if(durationUs > 0) {
                long videoProg = lastVideoTimeUs - startTime;
                long audioProg = lastAudioTimeUs - startTime;
                double videoDone = !encoderDone ? Math.min(1.0, (videoProg / (double) durationUs)) : 1.0;
                double audioDone = audioEnabled && !audioEncoderDone ? Math.min(1.0, (audioProg / (double) durationUs)) : 1.0;
                // leave a margin so completion doesn't get reported until everything is done.
                reportProgress((int)((videoDone + audioDone) / 2.0 * 99.0));
            } else {
                // if no known duration, just mark as indeterminate.
                reportProgress(-1);
            }
        }


        // Counters for samples extracted, frames kept after decoding and buffers taken from each
        // encoder, logged only.
        Log.d(TAG, "Video Result: " + videoExtracted + ", " + videoDecoded + ", " + videoEncoded);
        Log.d(TAG, "Audio Result: " + audioExtracted + ", " + audioDecoded + ", " + audioEncoded);

        // A cancelled job skips finalizing, so no completion is reported; a non-zero result from
        // finalizing fails the job through reportFailure.
        if(!stopped) {
            reportProgress(99);
            int endMuxing = muxer.finalizeAVFormatContext();
            if (endMuxing != 0) {
                throw (new RuntimeException("Failed muxing MP4"));
            }
            reportProgress(100);
        }
        // Also returned after cancel; callers cannot tell cancellation from success by this value.
        return true;
    }

    /**
     * Only sets the flag; the loop exits at its next check and openCodecs then releases the codecs
     * on the worker thread.
     */
    public void cancel() {
        stopped = true;
    }

    /**
     * Called on the worker thread; a null listener makes the report a no-op.
     */
    private void reportProgress(int percentage) {
        if (listener != null) {
            listener.onProgress(percentage);
        }
    }

    /**
     * Passes the reason to the listener on the calling thread; a null listener drops it.
     */
    private void reportFailure(String reason) {
        if (listener != null) {
            listener.onFailed(reason);
        }
    }
}
