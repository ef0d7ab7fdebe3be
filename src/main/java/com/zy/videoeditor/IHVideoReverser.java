/*
 * Reverses a time range of the first video track of a source file and writes it as a new MP4
 * holding only re-encoded AVC video. The constructor opens the source with MediaExtractor and
 * clamps the end time, and start runs reverseTask on a new thread. reverseTask configures a
 * decoder, trying hardware first and then software, and walks backwards through the range in
 * segments. For each segment it seeks to the sync frame before the segment's end, decodes forward,
 * and copies raw frames into memory with timestamps mirrored about the cut end. Frames of the
 * previous, later segment are fed to the encoder newest-first, so output time runs opposite to
 * source time. The VideoEncoder inner class is built when the decoder first reports its output
 * format; it owns the AVC encoder and the MediaMuxer that writes the file.
 */
package com.zy.videoeditor;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zy.gpunodeslib.ResourcesUtils;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the extractor, decoder, encoder and both frame lists as fields, because reverseTask,
 * config and the inner classes all read and replace them during one run.
 */
public class IHVideoReverser {

    /**
     * Prefix compared with each track's MIME type, so the first track of any video type is chosen.
     */
    private static final String MIME = "video/";
    // 文件路径
    public String mSrcVideoPath;

    //基本信息
    public long mFromTimestamp=0;
    /**
     * Upper bound of the range to reverse; init replaces 0 or anything past the track duration
     * with the duration. Both bounds go straight to MediaExtractor.seekTo and are compared with
     * sample times, so they are microseconds.
     */
    public long mToTimestamp =0;
    /**
     * Output file path; VideoEncoder deletes an existing file here before creating the muxer.
     */
    public String mDstVideoPath =null;

    //视频信息
    private MediaExtractor mMediaExtractor; //视频分离器
    /**
     * Index of the chosen video track, or -1 from getTrackIndex when the source has none, in which
     * case init drops the extractor.
     */
    private int mTrackIndex; //视频通道索引
    /**
     * Source track format; it configures the decoder, and VideoEncoder reads its crop keys for the
     * output size.
     */
    private MediaFormat mTrackFormat; //视频通道格式
    /**
     * Stays 0 when the duration key can't be read; init then clamps mToTimestamp down to 0 as
     * well.
     */
    private long mDuration = 0; //视频总时长
    /**
     * 0 when the track has no bit-rate key, which makes VideoEncoder estimate one from size and
     * frame rate.
     */
    private int mBitRate=0; //比特率

    /**
     * Null until config succeeds; reverseTask releases it and sets it back to null at the end.
     */
    private MediaCodec mDecoder;  //解码器
    /**
     * Created on the decoder's first output-format change; stays null if encoder or muxer setup
     * fails, and then decoded frames are discarded without encoding.
     */
    private VideoEncoder mEncoder;  //编码器
    /**
     * Called on the worker thread with a fraction of the work done, and with 1.0 at the end.
     */
    private IHVideoComposer.ProgressRunnable progressRunnable=null;
    /**
     * Frames of the previous (later) segment awaiting encoding; always taken from the end, so the
     * last-decoded source frame, which has the smallest mirrored timestamp, goes first.
     */
    private List<VideoFrameBuffer> completedFrames = new ArrayList<>();
    /**
     * Frames copied from the segment being decoded now; moved into completedFrames when the
     * segment ends.
     */
    private List<VideoFrameBuffer> tmpFrames = new ArrayList<>();
    /**
     * Stops the decode loop when true; reverseTask sets it back to false at its end.
     */
    private boolean reverseCancel=false;

    /**
     * Opens the source immediately, so the track format and clamped end time are ready before
     * start is called.
     */
    public IHVideoReverser(String path, long from, long to , String output){
        mSrcVideoPath =path;
        mFromTimestamp = from;
        mToTimestamp = to;
        mDstVideoPath =output;
        init();
    }

    /**
     * Loads the extractor and track info; every failure path leaves mTrackFormat or
     * mMediaExtractor null, which config checks before building a decoder.
     */
    private void init(){
        // A missing source file returns with nothing opened; config calls init again later and
        // gives up if the extractor is still null.
        if(!new File(mSrcVideoPath).exists()){
             return;
        }
        try {
            mMediaExtractor = new MediaExtractor();
            mMediaExtractor.setDataSource(mSrcVideoPath);
            mTrackIndex = getTrackIndex(mMediaExtractor);
            // No video track: the extractor is released so config sees null and returns.
            if (mTrackIndex < 0) {
                mMediaExtractor.release();
                mMediaExtractor = null;
                return;
            }
            mTrackFormat = mMediaExtractor.getTrackFormat(mTrackIndex);
            // Selecting the track makes readSampleData and advance in reverseTask work on video
            // samples only.
            mMediaExtractor.selectTrack(mTrackIndex);
            //视频长度
            try { mDuration = mTrackFormat.getLong(MediaFormat.KEY_DURATION); }catch (NullPointerException | ClassCastException e) {}
            //比特率
            mBitRate = mTrackFormat.containsKey(MediaFormat.KEY_BIT_RATE) ? mTrackFormat.getInteger(MediaFormat.KEY_BIT_RATE) : 0;
            // Example: with a duration of 8,000,000, a requested end of 0 or 9,000,000 becomes
            // 8,000,000.
            if(mToTimestamp > mDuration || mToTimestamp == 0){
                mToTimestamp = mDuration;
            }
        } catch (IOException e) {
            // An IOException from setDataSource leaves mTrackFormat null, so config stops before
            // creating a decoder.
            e.printStackTrace();
        }
    }

    //获取视频轨道索引
    private int getTrackIndex(MediaExtractor mediaExtractor){
        // Returns the first track whose MIME starts with "video/", or -1 when there is none or the
        // extractor is null.
        if (mediaExtractor != null) {
            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                if (mediaExtractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith(MIME)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Picks a decoder name and creates the codec; a NullPointerException thrown here is not caught
     * by the IOException handler and reaches config, which then retries with the software path.
     */
    private void createCodec(boolean hardwareDec) {
        try {
            String decoderName = null;
            // On API level 21 the format passed to findDecoderForFormat must not hold a frame
            // rate, so the key is cleared first.
            if (Build.VERSION.SDK_INT == 21) {
                mTrackFormat.setString(MediaFormat.KEY_FRAME_RATE, null);
            }
            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            mediaCodecList.getCodecInfos();
            //硬解
            if(hardwareDec){
                // findDecoderForFormat returns null when no listed decoder supports the format,
                // which triggers the software search.
                decoderName = mediaCodecList.findDecoderForFormat(mTrackFormat);
                //如果硬解没有解到软解
                if (decoderName == null) {
                    decoderName = getSoftwareDecoderName(mTrackFormat);
                }
            }else {//软解
                decoderName = getSoftwareDecoderName(mTrackFormat);
            }
            //无论用软解还是硬解，最终都没有配到解码器
            if (decoderName == null) {
                throw new NullPointerException("decoderName null");
            }
            mDecoder = MediaCodec.createByCodecName(decoderName);
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Scans decoders (encoders and unnamed entries are skipped) for one whose name contains
     * "google" and whose capabilities accept the format; the last such match wins. Failing that,
     * it returns the last decoder whose lowercase name contains "avc", "sw" and "dec", which is
     * chosen without a format check, or null when nothing matches.
     */
    private String getSoftwareDecoderName(MediaFormat mediaFormat){
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
        String googleCodec = null;
        String ffmpegCodec = null;
        MediaCodecInfo mediaCodecInfo ;
        String name;
        String codecNameInLowerCase ;
        for (int i = 0; i < codecInfos.length; i++) {
            mediaCodecInfo = codecInfos[i];
            name = mediaCodecInfo.getName(); //获取到编/解码器名字
            if (mediaCodecInfo.isEncoder() || TextUtils.isEmpty(name)) {
                continue;
            }
            codecNameInLowerCase = name.toLowerCase();
            try {
                // getCapabilitiesForType throws IllegalArgumentException for a codec that doesn't
                // handle this MIME type; the catch lets the scan move on.
                MediaCodecInfo.CodecCapabilities capabilities = codecInfos[i].getCapabilitiesForType(mediaFormat.getString(MediaFormat.KEY_MIME));
                if (capabilities != null && capabilities.isFormatSupported(mediaFormat)) {
                    if (codecNameInLowerCase.contains("google")) {
                        googleCodec = name;
                    }
                }
            } catch (IllegalArgumentException e) {
            }
            // Takes this codec by exact name only while no google decoder has been found; a later
            // google match still replaces it.
            if (googleCodec == null && name.equals("OMX.SEC.avc.sw.dec")) { //OMX.SEC.avc.sw.dec 这个比较特殊
                googleCodec = "OMX.SEC.avc.sw.dec";
            }

            //名字中包含 avc、sw、dec 的软解码器作为备选
            if (codecNameInLowerCase.contains("avc") &&
                    codecNameInLowerCase.contains("sw") && codecNameInLowerCase.contains("dec")) {
                // Fallback for when no google decoder supports the format.
                ffmpegCodec = name;
            }
        }
        return googleCodec == null ? ffmpegCodec : googleCodec;
    }

    /**
     * Same search as getTrackIndex with the MIME prefix given by the caller; returns -1 when no
     * track matches.
     */
    public static int getExtractorTrack (MediaExtractor extractor, String type) {
        int trackCount = extractor.getTrackCount();
        int i = 0;
        MediaFormat mediaFormat;
        String extractedType;
        for (; i < trackCount; i++) {
            mediaFormat = extractor.getTrackFormat(i);
            extractedType = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (extractedType.startsWith(type)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds and starts the decoder once; a non-null mDecoder means it is already running and
     * nothing is done.
     */
    private void config(boolean useHardwareDec) {
        if(mDecoder != null) return;

        if(mTrackFormat == null || mMediaExtractor == null){
            init();
        }
        if(mMediaExtractor == null){
            return;
        }
        // init could not find a usable video track, so no decoder is made and reverseTask returns
        // on the null check.
        if(mTrackFormat == null) return;
        try {
            this.createCodec(useHardwareDec);
            if (mDecoder == null) {
                throw new IllegalStateException("decoder null");
            }
            // No output surface is given, so decoded frames come back as ByteBuffers that
            // reverseTask copies.
            mDecoder.configure(mTrackFormat, null, null, 0); //是否为编码器
            mDecoder.start();
        }catch (Exception e){
            e.printStackTrace();
            if(mDecoder != null){
                mDecoder.release();
                mDecoder = null;
            }
            // Retries once with software decoding; the nested call passes false, so it can't
            // recurse again.
            if(useHardwareDec){config(false);}
        }
    }


    /**
     * Returns at once; all decoding and encoding happen on the new thread, and progress is
     * reported from there.
     */
    public void start(IHVideoComposer.ProgressRunnable progress) {
        progressRunnable = progress;
        new Thread(new Runnable() {
            @Override
            public void run() {
                reverseTask(mDstVideoPath,mFromTimestamp,mToTimestamp);
            }
        }).start();
    }

    /**
     * Segment example with range 0..10,000,000 where the file ends at 10,000,000: seek to the sync
     * frame before 10,000,000, say 9,800,000; frames 9,800,000 and up are copied into tmpFrames
     * until input runs out, then they move to completedFrames, the next segment ends at 9,800,000
     * and decoding restarts from the sync frame before 9,500,000. While that segment decodes,
     * completedFrames feeds the encoder one frame per decoded frame, and whatever is left is
     * flushed before the next swap.
     */
    private void reverseTask(String savePath, long mCutStartPosMS , long mCutEndPosMS){
            config(true);
            // Returns when no decoder could be built; the extractor stays open in that case.
            if(mDecoder == null || reverseCancel){
                return;
            }

            ByteBuffer inputBuffer;
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            reverseCancel = false;
            // Used only as the denominator of the progress fraction.
            long cutDuration = mCutEndPosMS - mCutStartPosMS;

            // Margin in microseconds added to each seek point, so the first frame decoded after a
            // seek has a timestamp below startSeekPosition and is taken as the segment start.
            int duration = 3000;

            // Point passed to seekTo for the current segment; SEEK_TO_PREVIOUS_SYNC lands at or
            // before it.
            long seekPosition = mCutEndPosMS;
            // Exclusive end of the current segment: the whole cut end at first, then the start of
            // the segment decoded before it.
            long cutEndPos = mCutEndPosMS;
            // Set once the first frame of the current segment has been recorded; cleared on every
            // new seek.
            boolean isFirstKeyFrame = false;
            // True once a segment starts at or before the cut start, meaning this is the last
            // segment.
            boolean reachStartPos = false;
            // Set only when the last segment ends, by a decoded frame at or past cutEndPos or by
            // decoder end of stream.
            boolean endOfStream = false;

            // Flush after seeking drops input and output queued from before the seek.
            mMediaExtractor.seekTo(seekPosition, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            mDecoder.flush();
            // Example: seeking to 10,000,000 gives 10,003,000, so a first decoded frame at
            // 9,800,000 becomes the segment start.
            long startSeekPosition = seekPosition + duration;
            while (!endOfStream && !reverseCancel) {
                int index;
                // 1000 µs timeouts on both queues keep the loop from blocking, so input and output
                // alternate.
                index = mDecoder.dequeueInputBuffer(1000);
                if (index >= 0) {
                    inputBuffer = mDecoder.getInputBuffer(index);
                    int chunkSize = mMediaExtractor.readSampleData(inputBuffer, 0);
                    if (chunkSize >= 0) {
                        long curPts =mMediaExtractor.getSampleTime();
                        int flag =mMediaExtractor.getSampleFlags();
                        mDecoder.queueInputBuffer(index, 0, chunkSize, curPts, flag);
                        mMediaExtractor.advance();
                    }else{
                        // Extractor has no more samples: an empty buffer flagged end of stream
                        // makes the decoder emit its own end-of-stream output.
                        mDecoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                }

                // first time with MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                int status = mDecoder.dequeueOutputBuffer(bufferInfo, 1000);
                // Decoder output format is known only here; it supplies width, height and pixel
                // layout for the encoder.
                if(status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
                    mEncoder = this.createEncoderWithFormat(mDecoder.getOutputFormat(),mBitRate);
                }

                if(status >= 0){
                    // Source ran out before a frame reached cutEndPos, so this end of stream also
                    // closes the segment.
                    if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                        if (reachStartPos) {
                            endOfStream = true;
                        }
                        // Released before the flush below, since flush hands all buffers back to
                        // the decoder.
                        mDecoder.releaseOutputBuffer(status, false);
                        if(!endOfStream) {
                            // Flushes every frame of the previous segment in reverse, retrying
                            // whenever the encoder has no free input, before this segment's frames
                            // take their place.
                            if (completedFrames.size() > 0) {
                                while (completedFrames.size() > 0) {
                                    VideoFrameBuffer videoFrameBuffer = completedFrames.get(completedFrames.size() -1);
                                    if(mEncoder != null) {
                                        boolean success = mEncoder.putFrameBuffer(videoFrameBuffer);
                                        if(success){
                                            videoFrameBuffer.clear();
                                            completedFrames.remove(completedFrames.size() - 1);
                                            // Example: mirrored pts 2,500,000 with cutDuration
                                            // 5,000,000 gives 2,500,000 / 5,010,000 ≈ 0.499.
                                            double frameProgress = videoFrameBuffer.pts / (cutDuration + 10 * 1000.0);
                                            if(progressRunnable != null){
                                                progressRunnable.run((float) frameProgress);
                                            }
                                        }
                                        // Drained after each attempt so encoder output frees input
                                        // buffers for the next putFrameBuffer.
                                        mEncoder.drainEncoder(false);
                                    }else{
                                        videoFrameBuffer.clear();
                                        completedFrames.remove(completedFrames.size() - 1);
                                        double frameProgress = videoFrameBuffer.pts / (cutDuration + 10 * 1000.0);
                                        if(progressRunnable != null){
                                            progressRunnable.run((float) frameProgress);
                                        }
                                    }
                                }
                            }
                            // The segment just decoded becomes the one fed to the encoder while
                            // the next, earlier segment decodes.
                            if (tmpFrames.size() > 0) {
                                completedFrames.addAll(tmpFrames);
                                tmpFrames.clear();
                            }

                            isFirstKeyFrame = false;
                            // The next segment ends where this one began, so frames are neither
                            // repeated nor skipped.
                            cutEndPos = startSeekPosition;
                            seekPosition = startSeekPosition - duration * 100; //回退 300 毫秒寻找之前的关键帧
                            if (seekPosition < mCutStartPosMS) {
                                // Clamped so the extractor never seeks before the cut start.
                                seekPosition = mCutStartPosMS;
                            }
                            mMediaExtractor.seekTo(seekPosition, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                            mDecoder.flush();
                            startSeekPosition = seekPosition + duration;
                        }
                    }else{
                        // Records the segment start from the first key frame, or from any frame
                        // via the check below, whose time falls below the seek margin.
                        long curPts = bufferInfo.presentationTimeUs;
                        //记录本段 seek 后解出的第一帧
                        if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME
                                && !isFirstKeyFrame && curPts < startSeekPosition) {
                            startSeekPosition = curPts;
                            isFirstKeyFrame = true;
                            if (startSeekPosition <= mCutStartPosMS) {
                                reachStartPos = true;
                            }
                        }
                        // Covers a first output frame without the key-frame flag, so the segment
                        // start is still set.
                        if (!isFirstKeyFrame && curPts < startSeekPosition) {
                            startSeekPosition = curPts;
                            isFirstKeyFrame = true;
                            if (startSeekPosition <= mCutStartPosMS) {
                                reachStartPos = true;
                            }
                        }
                        boolean limitTime = false;
                        boolean readyRender = false;
                        // Frames before the cut start are decoded but not kept; empty output
                        // buffers are never kept.
                        if (curPts >= mCutStartPosMS) {
                            if (bufferInfo.size != 0) {
                                readyRender = true;
                            }
                        }
                        // A frame at or past the segment end is not stored and closes the segment;
                        // in the last segment it ends the whole loop.
                        if(curPts >= cutEndPos){
                            limitTime = true;
                            readyRender = false;
                            if (reachStartPos) {
                                endOfStream = true;
                            }
                        }
                        if (readyRender) {
                            ByteBuffer buffer = mDecoder.getOutputBuffer(status);
                            // Mirrors time about the cut end. Example: cut end 10,000,000 and
                            // source frame 9,800,000 give output pts 200,000.
                            long presentationTimeUs = mCutEndPosMS - curPts;
                            ByteBuffer frameBuffer ;
                            // The copy matches the decoder buffer kind and capacity; put copies
                            // from its position to its limit.
                            if(buffer.isDirect()){
                                frameBuffer = ByteBuffer.allocateDirect(buffer.capacity()); //创建内存空间,直接
                            }else{
                                frameBuffer = ByteBuffer.allocate(buffer.capacity()); //创建内存空间 非直接
                            }
                            // Copied before releaseOutputBuffer below, after which the decoder may
                            // reuse the buffer.
                            frameBuffer.put(buffer);
                            VideoFrameBuffer videoFrameBuffer = new VideoFrameBuffer(frameBuffer,presentationTimeUs);
                            tmpFrames.add(videoFrameBuffer);
                        }

                        // Feeds at most one waiting frame per decoded frame, so encoding of the
                        // previous segment overlaps decoding of this one.
                        if (completedFrames.size() > 0) {
                            VideoFrameBuffer videoFrameBuffer = completedFrames.get(completedFrames.size() - 1);
                            if(mEncoder != null) {
                                boolean success = mEncoder.putFrameBuffer(videoFrameBuffer);
                                if(success){
                                    videoFrameBuffer.clear();
                                    completedFrames.remove(completedFrames.size() - 1);
                                    double frameProgress = videoFrameBuffer.pts / (cutDuration + 10 * 1000.0);
                                    if(progressRunnable != null){
                                        progressRunnable.run((float) frameProgress);
                                    }
                                }
                            }else{
                                videoFrameBuffer.clear();
                                completedFrames.remove(completedFrames.size() - 1);
                                double frameProgress = videoFrameBuffer.pts / (cutDuration + 10 * 1000.0);
                                if(progressRunnable != null){
                                    progressRunnable.run((float) frameProgress);
                                }
                            }
                        }

                        // Non-blocking drain writes whatever encoder output is ready and returns.
                        if(mEncoder != null) {mEncoder.drainEncoder(false);}

                        mDecoder.releaseOutputBuffer(status, false);

                        // Segment ended by time: flush the previous segment, swap lists and seek
                        // earlier, unless this was the last segment.
                        if (limitTime) {
                            if(!endOfStream) {
                                if (completedFrames.size() > 0) {
                                    while (completedFrames.size() > 0) {
                                        VideoFrameBuffer videoFrameBuffer = completedFrames.get(completedFrames.size() -1);
                                        if(mEncoder != null) {
                                            boolean success = mEncoder.putFrameBuffer(videoFrameBuffer);
                                            if(success){
                                                videoFrameBuffer.clear();
                                                completedFrames.remove(completedFrames.size() - 1);
                                                double frameProgress = videoFrameBuffer.pts / (cutDuration + 10 * 1000.0);
                                                if(progressRunnable != null){
                                                    progressRunnable.run((float) frameProgress);
                                                }
                                            }
                                            mEncoder.drainEncoder(false);
                                        }else{
                                            videoFrameBuffer.clear();
                                            completedFrames.remove(completedFrames.size() - 1);
                                            double frameProgress = videoFrameBuffer.pts / (cutDuration + 10 * 1000.0);
                                            if(progressRunnable != null){
                                                progressRunnable.run((float) frameProgress);
                                            }
                                        }
                                    }
                                }
                                if (tmpFrames.size() > 0) {
                                    completedFrames.addAll(tmpFrames);
                                    tmpFrames.clear();
                                }
                                isFirstKeyFrame = false;
                                // Next segment ends where this one started.
                                cutEndPos = startSeekPosition;
                                // Steps back 100 times the seek margin from the current segment
                                // start.
                                seekPosition = startSeekPosition - duration * 100; //回退 300 毫秒寻找之前的关键帧
                                mMediaExtractor.seekTo(seekPosition, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                                mDecoder.flush();
                                startSeekPosition = seekPosition + duration;
                            }
                        }
                    }
                }
            }

            //剩余帧
            if (completedFrames.size() > 0) {
                // After the loop, the previous segment goes first because its mirrored timestamps
                // are smaller than those of the final segment.
                while (completedFrames.size() > 0) {
                    VideoFrameBuffer videoFrameBuffer = completedFrames.get(completedFrames.size() -1);
                    if(mEncoder != null) {
                        boolean success = mEncoder.putFrameBuffer(videoFrameBuffer);
                        if(success){
                            videoFrameBuffer.clear();
                            completedFrames.remove(completedFrames.size() - 1);
                            double frameProgress = videoFrameBuffer.pts / (cutDuration + 10 * 1000.0);
                            if(progressRunnable != null){
                                progressRunnable.run((float) frameProgress);
                            }
                        }
                        mEncoder.drainEncoder(false);
                    }else{
                        videoFrameBuffer.clear();
                        completedFrames.remove(completedFrames.size() - 1);
                        double frameProgress = videoFrameBuffer.pts / (cutDuration + 10 * 1000.0);
                        if(progressRunnable != null){
                            progressRunnable.run((float) frameProgress);
                        }
                    }
                }
            }
            // Frames of the final segment, which starts at or before the cut start, taken last to
            // first like the others.
            if (tmpFrames.size() > 0) {
                while (tmpFrames.size() > 0) {
                    VideoFrameBuffer videoFrameBuffer = tmpFrames.get(tmpFrames.size() - 1);
                    if(mEncoder != null) {
                        boolean success = mEncoder.putFrameBuffer(videoFrameBuffer);
                        if(success){
                            videoFrameBuffer.clear();
                            tmpFrames.remove(tmpFrames.size() - 1);
                            double frameProgress = videoFrameBuffer.pts / (cutDuration + 10 * 1000.0);
                            if(progressRunnable != null){
                                progressRunnable.run((float) frameProgress);
                            }
                        }
                        mEncoder.drainEncoder(false);
                    }else{
                        videoFrameBuffer.clear();
                        tmpFrames.remove(tmpFrames.size() - 1);
                        double frameProgress = videoFrameBuffer.pts / (cutDuration + 10 * 1000.0);
                        if(progressRunnable != null){
                            progressRunnable.run((float) frameProgress);
                        }
                    }
                }
            }

            // Sends end of stream, waits for the last output, then releases the encoder and the
            // muxer, the decoder and the extractor.
            if(mEncoder != null) {
                // Queues end of stream and waits for the encoder to deliver its last output before
                // stop releases encoder and muxer.
                mEncoder.drainEncoder(true);
                mEncoder.stop();
            }
            if(mDecoder != null){
                try {
                    // Errors while stopping are ignored; mDecoder is set to null either way so
                    // config builds a new one next time.
                    mDecoder.stop();
                    mDecoder.release();
                }catch (Exception e){}finally {
                    mDecoder = null;
                }
            }
            if(mMediaExtractor != null){
                // Released and set to null, so a later config call opens the source again through
                // init.
                mMediaExtractor.release();
                mMediaExtractor = null;
            }
            // Final progress is reported even when the encoder could not be created.
            if(progressRunnable != null){progressRunnable.run(1.f);}
            reverseCancel = false;
            ResourcesUtils.pprintln("Decoder","video reverse end : "+ mDstVideoPath);
    }

    /**
     * Returns null when either the encoder or the muxer failed in the constructor, after releasing
     * whichever part was created.
     */
    private VideoEncoder createEncoderWithFormat(MediaFormat mediaFormat, int bitRate){
        VideoEncoder encoder = new VideoEncoder(mediaFormat, bitRate, mDstVideoPath);
        if(encoder.mEncoder == null || encoder.mMediaMuxer == null){
            encoder.stop();
            return null;
        }
        return encoder;
    }

    /**
     * One decoded frame held in memory with its mirrored output timestamp.
     */
    private class VideoFrameBuffer{
        /**
         * Output timestamp already mirrored about the cut end, not the source time.
         */
        public long pts =0;
        ByteBuffer framebuffer = null;
        String savePath = null;

        public VideoFrameBuffer(ByteBuffer buffer , long ts){
            framebuffer = buffer;
            pts = ts;
        }

        /**
         * Drops the frame data and deletes the file at savePath when one is set.
         */
        public void clear(){
            if(framebuffer != null){
                framebuffer = null;
            }
            if(savePath != null){
                File file =  new File(savePath);
                if(file.exists()){
                    file.delete();
                }
                savePath = null;
            }
        }

        public ByteBuffer getFramebuffer () {
            return framebuffer;
        }

        public void save(){

        }
    }

    /**
     * Wraps an AVC encoder and an MP4 muxer writing to one path; the muxer track is added only
     * when the encoder reports its output format.
     */
    private class VideoEncoder{
        public MediaCodec mEncoder =null;
        private MediaCodec.BufferInfo mBufferInfo;
        private  MediaMuxer mMediaMuxer;
        private int mVideoTrack =-1;
        private String savePath = null;
        private boolean mStart = false;

        /**
         * Builds the encoder format from the decoder output format; the encoder starts only when
         * both encoder and muxer were created.
         */
        public VideoEncoder(MediaFormat mediaFormat,int bitRate,String savePath){
            int width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            //存在裁剪信息时，实际宽度 = crop-right - crop-left + 1
            if(mTrackFormat.containsKey("crop-left") && mTrackFormat.containsKey("crop-right")){
                // Crop bounds are inclusive. Example: crop-left 0 and crop-right 1919 give a width
                // of 1920.
                width = mTrackFormat.getInteger("crop-right") + 1 - mTrackFormat.getInteger("crop-left");
            }
            int height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
            //存在裁剪信息时，实际高度 = crop-bottom - crop-top + 1
            if(mTrackFormat.containsKey("crop-top") && mTrackFormat.containsKey("crop-bottom")){
                // Example: crop-top 0 and crop-bottom 1079 give a height of 1080.
                height = mTrackFormat.getInteger("crop-bottom")+ 1 - mTrackFormat.getInteger("crop-top");
            }

            // Default used when the decoder output format has no frame rate.
            int frameRate =30;
            if(mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)){
                try {
                    frameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                } catch (ClassCastException e) {
                    // Some formats store the frame rate as a float; it is truncated, so 29.97
                    // becomes 29.
                    frameRate = (int) mediaFormat.getFloat(MediaFormat.KEY_FRAME_RATE);
                }
            }

            // Reuses the decoder output format, so every other key it reported is kept for the
            // encoder configuration.
            mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
            //设置码率，未指定时按分辨率和帧率估算
            int rateByte = (width * frameRate * height * 3 / 25);
            // Example: 1280x720 at 30 fps gives 1280 * 30 * 720 * 3 / 25 = 3,317,760, rounded down
            // to 3,310,000.
            if(bitRate <= 0) {
                bitRate = rateByte - (rateByte % 10000);
            }
            // The rounded estimate is 0 when the raw estimate is below 10,000; the unrounded value
            // is used then.
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, (bitRate>0? bitRate :rateByte));
            //设置帧率，未指定时取30帧
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            //设置关键帧间隔 1s
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

            try {
                // A failure to create or configure leaves mEncoder null, which
                // createEncoderWithFormat checks.
                mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                //-- 配置编码器
                mEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }catch (Exception e){
                e.printStackTrace();
                if(mEncoder != null){
                    mEncoder.release();
                    mEncoder = null;
                }
            }
            mBufferInfo = new MediaCodec.BufferInfo();


            //复用器
            this.savePath = savePath;
            File file = new File(this.savePath);
            // Deletes any earlier output so the muxer starts from an empty file.
            if(file.exists()){
                file.delete();
            }
            try {
                mMediaMuxer = new MediaMuxer(this.savePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException e) {
                e.printStackTrace();
                if(mEncoder != null){
                    mEncoder.release();
                    mEncoder = null;
                }
                if(mMediaMuxer != null){
                    mMediaMuxer.release();
                    mMediaMuxer = null;
                }
            }

            // Starting the encoder needs both parts, since its output is only useful with a muxer
            // to write it.
            if(mEncoder != null && mMediaMuxer != null) {
                mEncoder.start();
            }

        }

        /*
        * 填充数据，编码
        * */
        public boolean putFrameBuffer(VideoFrameBuffer videoFrameBuffer){
                // Returns false when the encoder has no free input within 1000 µs; callers drain
                // and then retry the same frame.
                if(mEncoder == null || mMediaMuxer == null){
                    throw new NullPointerException("mEncoder or mMediaMuxer is null");
                }
                int inIndex = mEncoder.dequeueInputBuffer(1 * 1000);
                if (inIndex >= 0) {
                    if(videoFrameBuffer != null) {
                        // flip sets the limit to the bytes copied in and the position to 0, so put
                        // and the size passed to queueInputBuffer cover exactly the frame data.
                        ByteBuffer data  = videoFrameBuffer.getFramebuffer();
                        ByteBuffer inputBuffer = mEncoder.getInputBuffer(inIndex);
                        //刷新inputBuffer
                        ((Buffer) data).flip();
                        inputBuffer.put(data);//取出数据
                        //插入数据,分发
                        mEncoder.queueInputBuffer(inIndex, 0, data.limit(), videoFrameBuffer.pts, 0);
                    }else{
                        // A null frame queues an empty end-of-stream buffer, which
                        // drainEncoder(true) uses to finish the stream.
                        mEncoder.getInputBuffer(inIndex);
                        mEncoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                    return true;
                } else {
                    return false;
                }

        }

        //获取编码后的数据并写入文件
        public void drainEncoder (boolean endOfStream) {
            // Throws when the encoder or muxer is missing; callers only call it when mEncoder was
            // built, and its constructor ensures both exist.
            if (mEncoder == null || mMediaMuxer == null) {
                throw new NullPointerException("mEncoder or mMediaMuxer is null");
            }
            // Synchronized on the codec; the recursive drainEncoder(false) call below reenters the
            // same lock.
            synchronized (mEncoder){
                if(endOfStream){
                    // Drains output until the end-of-stream input is queued.
                    while (!putFrameBuffer(null)){ drainEncoder(false); }
                }
                //结束时等待编码输出，否则不等待
                final long TIMEOUT_USEC = endOfStream ? 10000 : 0;
                // Microseconds spent polling with no output since the last output buffer; used
                // only when ending.
                long encodeDelay = 0;
                do {
                    //---------------接收编码数据------------------
                    int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
                    // Non-ending drains use a zero timeout and return on the first empty poll.
                    Log.d("Encoder Drain","--------encode status = "+ encoderStatus);
                    if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        //如果不等待数据则直接返回
                        if (!endOfStream) {
                            return;
                        }
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        //方法会在文件开始写入之前被调用一次。
                        MediaFormat newFormat = mEncoder.getOutputFormat();
                        // The muxer needs its track added and started before any sample is
                        // written, and this happens once per encoder.
                        mVideoTrack = mMediaMuxer.addTrack(newFormat);
                        mMediaMuxer.start();
                        mStart = true;
                        Log.d("MediaCodecRecorder", "==========output format changed======= trackIndex=" + mVideoTrack);
                    } else if (encoderStatus < 0) {
                        //编码器返回未知buffer
                        Log.d("Encoder", "-------encoderStatus=" + encoderStatus);
                    } else {
                        //---------------将编码数据写入复用器---------------------
                        ByteBuffer encodeData = mEncoder.getOutputBuffer(encoderStatus);
                        // Samples before the muxer starts and empty buffers are not written, but
                        // each buffer is still released below.
                        if (mMediaMuxer != null && mVideoTrack != -1 && mBufferInfo.size > 0 && mStart){
                              // While ending, a sample with timestamp 0 is skipped.
                              if(!endOfStream || mBufferInfo.presentationTimeUs != 0) {
                                  ((Buffer) encodeData).rewind();
                                  ((Buffer) encodeData).position(mBufferInfo.offset);
                                  ((Buffer) encodeData).limit(mBufferInfo.offset + mBufferInfo.size);
                                  mMediaMuxer.writeSampleData(mVideoTrack, encodeData, mBufferInfo);
                                  Log.d("Encoder", "------encode timestamp=" + mBufferInfo.presentationTimeUs);
                              }

                        }

                        //编码数据使用完毕，及时释放
                        mEncoder.releaseOutputBuffer(encoderStatus, false);
                        //结束
                        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // End-of-stream output ends the drain; on a non-ending drain it only
                            // logs.
                            if (!endOfStream) {
                                Log.d("MeidaCodecRecorder", "reached end of stream unexpectedly");
                            }
                            return;
                        }
                        // Any real output restarts the wait.
                        encodeDelay=0;
                    }
                    // Example: with end of stream, each empty poll waits 10,000 µs, so the drain
                    // gives up after 51 polls in a row with no output.
                    encodeDelay += TIMEOUT_USEC;
                } while (!endOfStream || encodeDelay <= 500*1000);
            }

        }

        /**
         * Releases encoder and muxer; errors are ignored and both fields end up null.
         */
        public void stop() {
            if(mEncoder != null) {
                try {
                    mEncoder.stop();
                    mEncoder.release();
                }catch (Exception e){}finally {
                    mEncoder = null;
                }
            }

            if(mMediaMuxer != null){
                try {
                    mMediaMuxer.release();
                }catch (Exception e){}finally {
                    mMediaMuxer =null;
                }
            }
        }

    }


}
