/*
 * Combines encoded video from an IHVideoMuxer and encoded audio from an IHAudioMuxer into one
 * MPEG-4 file through Android's MediaMuxer. The constructor creates each encoder and registers
 * this object as its listener. When an encoder is not created, its side is marked ready and
 * completed at once so it cannot hold up muxing. Each encoder's output-format callback adds a
 * track, and startMuxing starts the MediaMuxer once both sides are ready. Sample buffers are
 * written only after that. Completion and failures go to mMuxerListener, with onMuxCompleted once
 * both sides finish; stop or cancel tears everything down, and cancel also deletes the output
 * file.
 */
package com.zy.videoeditor;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;
import android.view.Surface;

import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.videoeditor.audioeditor.Audio;
import com.zy.videoeditor.audioeditor.IHAudioMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

//
// AV混流器
//
public class IHMediaMuxer implements IHAudioMuxer.IHAudioMuxListener,IHVideoMuxer.IHVideoMuxListener{
   private MediaMuxer mMediaMuxer = null;
   /**
    * Track indices returned by MediaMuxer.addTrack. A value of -1 means no track has been added,
    * and the video format callback checks this so that a repeated format change adds no second
    * video track.
    */
   private int mVideoTraceId = -1;
   private int mAudioTraceId = -1;
   private boolean mHasAudio = true;
   private boolean mHasVideo = true;
   /**
    * These flags gate startMuxing, because MediaMuxer.start may only run after all tracks are
    * added. Each becomes true either from its format callback or, in the constructor, because that
    * encoder is absent.
    */
   private boolean mAudioReady = false;
   private boolean mVideoReady = false;
   /**
    * Set once the MediaMuxer has started. Sample writes and both input-ready callbacks check it,
    * since writeSampleData fails on a muxer that has not started.
    */
   private boolean mStarted = false;
   /**
    * Presentation time, in microseconds, of the last buffer each encoder delivered.
    * onAudioReadyInputAtTime uses the video value to hold audio back until video output has begun.
    */
   private long mAudioTimestamp = 0;
   private long mVideoTimestamp = 0;
   /**
    * Each completion callback sets its own flag and fires onMuxCompleted when it finds both true.
    */
   private boolean mAudioCompleted = false;
   private boolean mVideoCompleted = false;
   public IHAudioMuxer   mAudioMuxer = null;
   public IHVideoMuxer   mVideoMuxer = null;

   public String         mOutputPath = null;

  /**
   * Throws IllegalArgumentException when the path is empty or the file cannot be opened. The
   * rotation becomes the MP4 orientation hint, which MediaMuxer accepts only as 0, 90, 180 or 270
   * degrees.
   */
  public IHMediaMuxer(
        String  outputPath,
        List<Audio> audios,
        int     videoWidth,
        int     videoHeight,
        int     videoRotation,
        int     videoBitrate){

      if(TextUtils.isEmpty(outputPath)){
          throw new IllegalArgumentException("文件异常，必须是一个mp4格式的文件");
      }

      mOutputPath = outputPath;

      // When createVideoMuxer returns null, the file is produced from audio alone.
      mVideoMuxer = IHVideoMuxer.createVideoMuxer(videoWidth, videoHeight, videoBitrate);

      if(mVideoMuxer != null){
         mHasVideo = true;
         mVideoMuxer.setMuxerListener(this);
      }
      else{
          // 没有视频输入，直接忽略mux过程
          mVideoReady = true;
          mVideoCompleted = true;
      }

      mAudioMuxer = IHAudioMuxer.createAudioMuxer(audios);

      if(mAudioMuxer != null) {
          mHasAudio = true;
          mAudioMuxer.setMuxerListener(this);
      }
      else{
          mAudioReady = true;
          mAudioCompleted = true;
      }

      // If the output file cannot be opened, the encoders are released and the constructor throws.
      try {
          // The output is opened after the encoders are created, so the catch below can release
          // them before rethrowing.
          mMediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
          mMediaMuxer.setOrientationHint(videoRotation);
      }
      catch (IOException e){
          if(mVideoMuxer != null) mVideoMuxer.release();
          if(mAudioMuxer != null) mAudioMuxer.release();
          throw new IllegalArgumentException("Cannot open output file: " + outputPath, e);
      }
   }

   /**
    * Returns the surface the caller renders frames into for encoding, or null when there is no
    * video encoder.
    */
   public Surface getVideoInputSurface(){
       if(mVideoMuxer != null) {
           return mVideoMuxer.getInputSurface();
       }
       return null;
   }

   /**
    * Only the audio encoder takes the limit; without one, the call has no effect.
    */
   public void setLimitTimelength(float timelength){
      if(mAudioMuxer != null){
          mAudioMuxer.setLimitTime(timelength);
      }
   }

   /**
    * Resets both last-seen timestamps, then starts video before audio. Returns false if either
    * start throws, and the exception is not passed on.
    */
   public boolean start() {
      mAudioTimestamp = 0;
      mVideoTimestamp = 0;
      try {
          if (mVideoMuxer != null) {
              mVideoMuxer.start();
          }

          if (mAudioMuxer != null) {
              mAudioMuxer.start();
          }

          return true;
      }
      catch(Exception e){

      }

      return  false;
   }

   /**
    * Unlike start, this reports an absent video encoder as onVideoCompleted and a failed start as
    * onMuxVideoFailed.
    */
   public void startVideo(){
       try {
           if (mVideoMuxer != null) {
               mVideoMuxer.start();
           }
           else if(mMuxerListener != null){
               // 没有视频对象，直接回调
               mMuxerListener.onVideoCompleted();
           }
       }
       catch(Exception e){
           if(mMuxerListener != null){
               mMuxerListener.onMuxVideoFailed();
           }
       }
   }

   /**
    * Mirrors startVideo for audio: an absent encoder gives onAudioCompleted, and a failed start
    * gives onMuxAudioFailed.
    */
   public void startAudio(){
      try {
         if (mAudioMuxer != null) {
            mAudioMuxer.start();
         }
         else if(mMuxerListener != null){
             // 没有音频对象，直接回调
            mMuxerListener.onAudioCompleted();
         }
      }
      catch(Exception e){
         if(mMuxerListener != null){
            mMuxerListener.onMuxAudioFailed();
         }
      }
   }

   public void pauseAudio(){
       // 暂停音频合成
      if(mAudioMuxer != null){
         mAudioMuxer.pause();
      }
   }

   /**
    * With no audio encoder there is nothing to resume, so the listener is told audio is complete,
    * as startAudio does.
    */
   public void resumeAudio(){
      // 恢复音频合成
      if(mAudioMuxer != null){
         mAudioMuxer.resumeFromPause();
      }
      else{
         // 如果没有音频对象，直接进行外部回调
         if(mMuxerListener != null)
            mMuxerListener.onAudioCompleted();
      }
   }

   /**
    * Runs the two passes one after the other. Call it first to start video while it is unfinished,
    * then again after onVideoCompleted to start audio. Exceptions are only printed.
    */
   public void startInOrder(){
      try {
          if (mVideoCompleted != true && mVideoMuxer != null) {
              // 视频尚未完成时，先开启视频合成
              mVideoMuxer.start();
          }

          // 如果视频合成完成，开启音频
          if (mVideoCompleted && mAudioMuxer != null) {
              mAudioMuxer.start();
          }
      }
      catch(Exception e){
         e.printStackTrace();
      }
   }

   /**
    * Stops and releases video, then audio, then the MediaMuxer. MediaMuxer.stop throws if the
    * muxer never started or got no samples, so it is wrapped to let release still run. The fields
    * are nulled, so a second call does nothing.
    */
   public boolean stop() {

      ResourcesUtils.println("-------media muxer stop");
      if(mVideoMuxer != null) {
            mVideoMuxer.stop();
            mVideoMuxer.release();
            mVideoMuxer = null;
      }

      if(mAudioMuxer != null){
          mAudioMuxer.stop();
          mAudioMuxer.release();
          mAudioMuxer = null;
      }

      if (mMediaMuxer != null) {
         try {
            mMediaMuxer.stop();
         }
         catch (Exception e){}
         mMediaMuxer.release();

         mMediaMuxer = null;
      }
      return true;
   }

   /**
    * Same teardown as stop, but each encoder is cancelled rather than stopped, audio goes first,
    * and the partly written output file is then deleted.
    */
   public void cancel(){
       if(mAudioMuxer != null){
          mAudioMuxer.cancel();
          mAudioMuxer.release();
          mAudioMuxer = null;
       }

       if(mVideoMuxer != null){
          mVideoMuxer.cancel();
          mVideoMuxer.release();
          mVideoMuxer = null;
       }

       if (mMediaMuxer != null) {
          try {
             mMediaMuxer.stop();
          }
          catch (Exception e){}
          mMediaMuxer.release();

          mMediaMuxer = null;
       }

       if(mOutputPath != null){
          File f = new File(mOutputPath);
          if(f.exists()){
              f.delete();
          }
       }
   }

   public void release(){
      stop();
   }

   /**
    * It is called after each track is added, so the call that follows the last needed track starts
    * the muxer. An absent side's flag is already true, so a single track is enough then.
    */
   private synchronized void startMuxing(){
       if(mVideoReady && mAudioReady && mMediaMuxer != null) {

           // 合成数据文件
           ResourcesUtils.println(">>>>>>>>>>>>>>>>>>>>>>> start muxing ....");
           mMediaMuxer.start();
           mStarted = true;
       }
   }

    @Override
    public void onVideoFailure(String message, Exception e) {

    }

    @Override
    public void onVideoOutputFormatChanged(MediaFormat newFormat) {
       // Only the first video format adds a track. If addTrack throws, mVideoReady stays false and
       // muxing never starts.
       if(mMediaMuxer != null) {
           if (mVideoTraceId == -1) {
               try {

                   mVideoTraceId = mMediaMuxer.addTrack(newFormat);
                   mVideoReady = true;
                   ResourcesUtils.println("Video output ready");
                   startMuxing();
               } catch (Exception e) {}
           }
       }
    }

    @Override
    public void onVideoOutputStart() {
    }

    @Override
    public void onVideoOutputBufferAvailable(ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
       ResourcesUtils.pprintln("IHMediaMuxer", "video muxer pts: " + bufferInfo.presentationTimeUs);
       if(mAudioCompleted != true) {

       }

       mVideoTimestamp = bufferInfo.presentationTimeUs;

       // Buffers that arrive before the muxer starts are dropped, not queued. Writes lock on the
       // MediaMuxer object.
       if (mStarted && mMediaMuxer != null) {
           synchronized(mMediaMuxer) {
               try {
                   mMediaMuxer.writeSampleData(mVideoTraceId, data, bufferInfo);
               }
               catch (Exception e) {
                   // Write failures are reported only when a listener is set; without one they are
                   // dropped silently.
                   if (mMuxerListener != null) {
                       ResourcesUtils.println("error,write video mux data error: " + e);
                       mMuxerListener.onMuxVideoFailed();
                   }
               }
           }
       }
    }

    @Override
    public void onVideoCompleted() {
       ResourcesUtils.pprintln("IHMediaMuxer", "video completed!");
       mVideoCompleted = true;
       if(mMuxerListener != null){
           mMuxerListener.onVideoCompleted();
           if (mAudioCompleted && mVideoCompleted) {
               // 合成完成
               mMuxerListener.onMuxCompleted();
           }
       }
    }

    /**
     * Video input is accepted only after muxing has started.
     */
    @Override
    public boolean onVideoReadyInput() {
      // 这里没有做背压机制，有待改善
      return mStarted;
    }

    @Override
    public void onAudioFailure(String message, Exception e) {

    }

    @Override
    public void onAudioOutputFormatChanged(MediaFormat newFormat) {
       if(mMediaMuxer == null){
           return;
       }

       // If addTrack throws, mAudioReady stays false and muxing never starts.
       try{
          mAudioTraceId = mMediaMuxer.addTrack(newFormat);
          mAudioReady = true;
          ResourcesUtils.println("Audio output ready");
          startMuxing();
       }
       catch (Exception e) {}
    }

    @Override
    public void onAudioOutputBufferAvailable(ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
        ResourcesUtils.pprintln("IHMediaMuxer", "audio muxer pts: " + bufferInfo.presentationTimeUs);

        if(mVideoCompleted != true) {

        }
        mAudioTimestamp = bufferInfo.presentationTimeUs;

        // As with video, audio buffers delivered before the muxer starts are discarded.
        if (mStarted && mMediaMuxer != null) {
            try {
                mMediaMuxer.writeSampleData(mAudioTraceId, data, bufferInfo);
            }
            catch (Exception e) {
               if (mMuxerListener != null) {
                  ResourcesUtils.println("error,write audio mux data error: " + e);
                  mMuxerListener.onMuxAudioFailed();
               }
            }
        }
    }

    @Override
    public void onAudioCompleted() {
        ResourcesUtils.pprintln("IHMediaMuxer", "audio completed!");
        mAudioCompleted = true;
        if(mMuxerListener != null){
            mMuxerListener.onAudioCompleted();
            if (mAudioCompleted && mVideoCompleted) {
                // 合成完成
                mMuxerListener.onMuxCompleted();
            }
        }
    }

    /**
     * Audio input is allowed only after muxing has started and once video has either finished or
     * delivered a buffer with a positive timestamp. For example, after a first video buffer at pts
     * 0 this still returns false until a later video buffer arrives.
     */
    @Override
    public boolean onAudioReadyInputAtTime(long time) {
      if(mStarted == false){
          return false;
      }

      return (mVideoCompleted || mVideoTimestamp > 0);
    }

    // ===========================================================================================
    public interface IHMediaMuxerListener {
       void onMuxVideoFailed();
       void onMuxAudioFailed();
       void onVideoCompleted();
       void onAudioCompleted();
       void onMuxCompleted();
    }

    /**
     * Package-private, so code in this package assigns it; every use checks it for null first.
     */
    IHMediaMuxerListener mMuxerListener = null;
}
