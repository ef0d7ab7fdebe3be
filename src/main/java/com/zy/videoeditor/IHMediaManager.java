/*
 * Coordinates a video editor's playback and export around one shared instance that owns every
 * decoder. Main clips sit in an ordered list of video decoders, while stickers and background
 * audio sit in a second list, and audio decoders are also kept sorted by start time and packed
 * into non-overlapping rows for the timeline. Decoders report frames back through the listener
 * methods, which advance the global playhead, start or prepare the next clip around transitions,
 * start, pause or freeze overlay decoders, and forward progress to the player or export listener.
 * Export runs initOutput, then startOutput, and ends in stopOutput (on the muxer's completion
 * callback) or cancelOutput, both of which clear the static export flag under the shared
 * instance's lock.
 */
package com.zy.videoeditor;

import android.view.Surface;

import com.zy.UIKit.IFTimeline;
import com.zy.UIKit.IFTimelineListener;
import com.zy.UIKit.UIView;
import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.gpunodeslib.ZYNativeLib;
import com.zy.gpunodeslib.ZYRecordSurface;
import com.zy.videoeditor.audioeditor.Audio;
import com.zy.videoeditor.audioeditor.AudioEditUtil;
import com.zy.videoeditor.audioeditor.MultiAudioMixer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as listener on each video decoder it adopts and on the export muxer, so it
 * receives both playback and muxing callbacks.
 */
public class IHMediaManager implements IHVideoDecoder.IHVideoDecoderListener, IHMediaMuxer.IHMediaMuxerListener{
    private final static String TAG = "IHVideoManager";

    /**
     * Lazily created by shareManager and cleared by destroyManager; the export methods also lock
     * on this instance.
     */
    private static IHMediaManager mManager = null;
    /**
     * Main clips in playback order; a clip's neighbour in this list is the one it transitions
     * into, and seek and freeze decisions are made by position in it.
     */
    public List<IHVideoDecoder> mVideoDecoders = new ArrayList<>();
    public List<IHBaseDecoder> mOtherDecoders = new ArrayList<>(); // 贴纸解码器和背景音频解码器
    /**
     * Audio decoders from mOtherDecoders ordered by timeline start time, ascending, with equal
     * starts kept in insertion order; maintained only through changeSortAudio.
     */
    public List<IHAudioDecoder> mSortAudios = new ArrayList<>();
    /**
     * Rows built by gridAudios from mSortAudios, where clips in one row never overlap in time;
     * rebuilt whenever an audio decoder is added, removed or re-sorted.
     */
    public List<List<IHAudioDecoder>> mGridAudios = new ArrayList<>();

    /**
     * Transition names filled in the constructor in a fixed order.
     */
    public List<String>  allTwoVideoTransitions = new ArrayList();
    /**
     * Global playhead; reset to zero by resetForStart and advanced by frame and seek callbacks
     * from the video decoders.
     */
    public float globalCurrentTime = 0.0f;

    /**
     * Total length on the global timeline, recomputed from IHUtils by start, mixAudios and
     * initOutput, and also set by addVideoDecoder to the added clip's end.
     */
    public float timelength = 0.0f;
    /**
     * Set when the last clip finishes in videoDidEnded; cleared again by any start, frame or seek
     * callback.
     */
    public boolean mPlayEnd = false;
    public IHPlayerListener mPlayerListener = null;
    public IHMediaOutputListener mOutputListener = null;
    public IFTimelineListener mTimelineListener = null;
    /**
     * Output size used by initOutput; the default is portrait, taller than wide.
     */
    public int mDimensionWidth = 1080;
    public int mDimensionHeight = 1920;

    /**
     * Private so instances come only from shareManager.
     */
    private IHMediaManager(){
        allTwoVideoTransitions.add("cube");
        allTwoVideoTransitions.add("morph");
        allTwoVideoTransitions.add("crosszoom");
        allTwoVideoTransitions.add("swap");
        allTwoVideoTransitions.add("squareswipe");
        allTwoVideoTransitions.add("slide");
        allTwoVideoTransitions.add("simpleflip");
        allTwoVideoTransitions.add("pinwheel");
        allTwoVideoTransitions.add("powerdisformation");
        allTwoVideoTransitions.add("polkaDotsCurtain");

        allTwoVideoTransitions.add("kalerdoscope");
        allTwoVideoTransitions.add("doomscreen");
        allTwoVideoTransitions.add("starwipe");
        allTwoVideoTransitions.add("potleaf");
        allTwoVideoTransitions.add("glitch");
        allTwoVideoTransitions.add("dreamyzoom");
        allTwoVideoTransitions.add("tilewaveBottomToTop");
        allTwoVideoTransitions.add("tilescanline");
        allTwoVideoTransitions.add("dreamy");
        allTwoVideoTransitions.add("advancedmosaic");

        allTwoVideoTransitions.add("swirl");
        allTwoVideoTransitions.add("defocusBlur");
        allTwoVideoTransitions.add("colourDistance");
        allTwoVideoTransitions.add("dissolve");
        allTwoVideoTransitions.add("hsvfade");
        allTwoVideoTransitions.add("fold");
        allTwoVideoTransitions.add("linearblur");
        allTwoVideoTransitions.add("pixelize");
        allTwoVideoTransitions.add("randomsquares");
        allTwoVideoTransitions.add("pagecurl");

        allTwoVideoTransitions.add("polkadots");
        allTwoVideoTransitions.add("burn");
        allTwoVideoTransitions.add("finalGaussianNoise");
        allTwoVideoTransitions.add("mosaiczoom");
        allTwoVideoTransitions.add("radial");
        allTwoVideoTransitions.add("butterflyWaveScrawler");
        allTwoVideoTransitions.add("crazyparametricfun");
        allTwoVideoTransitions.add("ripple");
        allTwoVideoTransitions.add("flash");
        allTwoVideoTransitions.add("flyeye");

        allTwoVideoTransitions.add("doorway");
        allTwoVideoTransitions.add("circleopen");
        allTwoVideoTransitions.add("fadecolor");
        allTwoVideoTransitions.add("fadewhite");
        allTwoVideoTransitions.add("fademerge");
        allTwoVideoTransitions.add("heartwipe");
        allTwoVideoTransitions.add("dispersionblur");
        allTwoVideoTransitions.add("invertedPagecurl");
        allTwoVideoTransitions.add("waterdrop");
        allTwoVideoTransitions.add("stereoViewerToy");

        allTwoVideoTransitions.add("wipeup");
        allTwoVideoTransitions.add("circlecrop");
        allTwoVideoTransitions.add("reveal");
        allTwoVideoTransitions.add("puzzleright");
        allTwoVideoTransitions.add("warpfade");
        allTwoVideoTransitions.add("bounce");
        allTwoVideoTransitions.add("atmosphericSlidershow");
        allTwoVideoTransitions.add("luminancemelt");
        allTwoVideoTransitions.add("crosshatch");
    }

    /**
     * Releases the shared instance and drops it, so the next shareManager call builds a fresh one
     * with empty lists, no listeners and default dimensions.
     */
    public static void destoryManager(){
        if(mManager == null){
            return;
        }

        mManager.release();
        mManager = null;
    }

    /**
     * Creates the instance on first use and returns the same one on every later call until
     * destroyManager runs.
     */
    public static IHMediaManager shareManager(){
        if(mManager == null){
            mManager = new IHMediaManager();
        }
        return mManager;
    }

    /**
     * Stops every decoder before releasing it, then empties all lists, drops listeners and cancels
     * any pending export, leaving the instance reusable with no clips.
     */
    public void release(){
        // The shared surface timer is shut down first so no render tick arrives while decoders are
        // being released.
        IHVideoSurface.ExitTimer();
        stop();
        if(mVideoDecoders != null){
            for(IHVideoDecoder decoder : mVideoDecoders){
                decoder.release();
            }
            mVideoDecoders.clear();
        }

        if(mOtherDecoders != null){
            for(IHBaseDecoder decoder : mOtherDecoders){
                decoder.release();
            }
            mOtherDecoders.clear();
        }

        if(mSortAudios != null){
            mSortAudios.clear();
        }

        if(mGridAudios != null){
            mGridAudios.clear();
        }

        mPlayerListener = null;
        mOutputListener = null;
        mTimelineListener = null;

        // An export still in progress is cancelled rather than finished, so no completion callback
        // is sent after release.
        if(mOutputMuxer != null){
            mOutputMuxer.cancel();
            mOutputMuxer.release();
            mOutputMuxer = null;
        }
        mOutputPath = null;
    }

    public void setDimension(int width, int height) {
        mDimensionWidth = width;
        mDimensionHeight = height;
    }

    public void setPlayerListener(IHPlayerListener playerListener){
        mPlayerListener = playerListener;
    }

    public void setOutputListener(IHMediaOutputListener outputListener){
        mOutputListener = outputListener;
    }

    public void setTimelineListener(IFTimelineListener timelineListener){
        mTimelineListener = timelineListener;
    }

    /**
     * Adopts a clip decoder: wires its callbacks to this manager, appends it once, and moves the
     * total length to the end of this clip.
     */
    public void addVideoDecoder(IHVideoDecoder decoder){
        if(decoder == null){
            return;
        }
        decoder.mVideoDecoderListener = this;
        if(!mVideoDecoders.contains(decoder)){
            mVideoDecoders.add(decoder);
        }

        // The end is base time plus clip length scaled by speed; base 10, clip 2 to 8 at speed 2
        // gives 10 + 6/2 = 13.
        float baseT = decoder.getGlobalBaseTime();
        timelength = baseT + (decoder.getClipEndTime() - decoder.getClipStartTime())/decoder.mSpeed;
    }

    /**
     * Unhooks the callback first so a decoder no longer in the list cannot drive the playhead.
     */
    public void removeVideoDecoder(IHVideoDecoder decoder){
        if(decoder != null){
            decoder.mVideoDecoderListener = null;
            mVideoDecoders.remove(decoder);
        }
    }

    /**
     * Unhooks every decoder's callback before emptying the list; decoders are not released here.
     */
    public void removeAllVideoDecoders(){
        for (IHVideoDecoder decoder : mVideoDecoders){
            decoder.mVideoDecoderListener = null;
        }
        mVideoDecoders.clear();
    }

    /**
     * Does nothing unless both decoders are already in the list; the moved one ends up directly
     * after the anchor.
     */
    public void moveVideoDecoderAfterDecoder(IHVideoDecoder wantRemoveDecoder, IHVideoDecoder afterDecoder){
        if(!mVideoDecoders.contains(wantRemoveDecoder) || !mVideoDecoders.contains(afterDecoder)){
            return;
        }
        // Removing first means the anchor's index is looked up in the shortened list, so the
        // insert position is correct whichever side the moved decoder came from.
        mVideoDecoders.remove(wantRemoveDecoder);
        int index = mVideoDecoders.indexOf(afterDecoder);
        if(index == mVideoDecoders.size() - 1){
            mVideoDecoders.add(wantRemoveDecoder);
        }else{
            mVideoDecoders.add(index + 1, wantRemoveDecoder);
        }
    }

    /**
     * Does nothing unless both decoders are in the list; the moved one ends up directly before the
     * anchor, found after the removal.
     */
    public void moveVideoDecoderBeforeDecoder(IHVideoDecoder wantRemoveDecoder, IHVideoDecoder beforeDecoder){
        if(!mVideoDecoders.contains(wantRemoveDecoder) || !mVideoDecoders.contains(beforeDecoder)){
            return;
        }
        mVideoDecoders.remove(wantRemoveDecoder);

        int index = mVideoDecoders.indexOf(beforeDecoder);
        mVideoDecoders.add(index, wantRemoveDecoder);
    }

    /**
     * A decoder already in the list is ignored; index must be from 0 to the list size, or List.add
     * throws.
     */
    public void insertVideoDecoderAtIndex(IHVideoDecoder decoder, int index){
        if(mVideoDecoders.contains(decoder)){
            return;
        }
        decoder.mVideoDecoderListener = this;
        mVideoDecoders.add(index , decoder);
    }

    /**
     * Overwrites the slot at index, which must already exist, with a decoder not yet in the list;
     * the displaced decoder keeps its listener and is not released.
     */
    public void replaceVideoDecoderAtIndex(IHVideoDecoder decoder, int index){
        if(mVideoDecoders.contains(decoder)){
            return;
        }
        decoder.mVideoDecoderListener = this;
        mVideoDecoders.remove(index);

        mVideoDecoders.add(index, decoder);
    }

    public int getVideoDecoderCount(){
        return mVideoDecoders.size();
    }

    /**
     * Returns null instead of throwing for an out-of-range index, which the neighbour lookups in
     * the callbacks rely on at the ends of the list.
     */
    public IHVideoDecoder videoDecoderAtIndex(int index){
        if(index < 0 || index >= mVideoDecoders.size()){
            return null;
        }
        return mVideoDecoders.get(index);
    }

    /**
     * Matches by identity, not equals, and returns -1 when absent.
     */
    public int indexOfVideoDecoder(IHVideoDecoder decoder){
        int index = 0;
        for (IHVideoDecoder decoder1 : mVideoDecoders){
            if(decoder1 == decoder){
                return index;
            }
            index ++;
        }
        return -1;
    }

    /**
     * Position of the decoder holding exactly this clip object, or -1; decoders without a clip are
     * skipped but still counted.
     */
    public int indexOfVideo(IHVideo video){
         int index = 0;
         for(IHVideoDecoder decoder : mVideoDecoders){
             if(decoder.mVideo != null){
                 if(decoder.mVideo == video){
                     return index;
                 }
             }
             index++;
         }
         return -1;
    }

    public IHVideoDecoder decoderOfVideo(IHVideo video){
         for (IHVideoDecoder decoder : mVideoDecoders){
             if(decoder.mVideo != null){
                 if(decoder.mVideo == video){
                     return decoder;
                 }
             }
         }
         return null;
    }

    /**
     * Returns the clip just before the given one, or null when it is first or absent: with A, B,
     * C, asking for C stops at index 2 holding B, while an absent clip reaches the last index and
     * is reset to null.
     */
    public IHVideo preVideoOfVideo(IHVideo video){
        IHVideo preVideo = null;
        for(int index = 0; index < mVideoDecoders.size(); index ++){
            IHVideoDecoder decoder = mVideoDecoders.get(index);
            if(decoder.mVideo == video){
                break;
            }
            preVideo = decoder.mVideo;
            if(index == mVideoDecoders.size() - 1){
                preVideo = null;
            }
        }
        return preVideo;
    }

    /**
     * Mirror of preVideoOfVideo scanning from the end: with A, B, C, asking for A returns B, and
     * asking for C or an absent clip returns null.
     */
    public IHVideo nextVideoOfVideo(IHVideo video){
        IHVideo nextVideo = null;
        for(int index = mVideoDecoders.size() - 1; index >= 0; index--){
            IHVideoDecoder decoder = mVideoDecoders.get(index);
            if(decoder.mVideo == video){
                break;
            }
            nextVideo = decoder.mVideo;
            if(index == 0){
                nextVideo = null;
            }
        }
        return nextVideo;
    }

    /**
     * Same scan as preVideoOfVideo but comparing decoders by identity.
     */
    public IHVideoDecoder preVideoDecoderOfDecoder(IHVideoDecoder decoder){
        IHVideoDecoder preDecoder = null;
        for(int index = 0; index < mVideoDecoders.size(); index ++){
            IHVideoDecoder d = mVideoDecoders.get(index);
            if(d == decoder){
                break;
            }
            preDecoder = d;
            if(index == mVideoDecoders.size() - 1){
                preDecoder = null;
            }
        }
        return preDecoder;
    }

    /**
     * Same backward scan as nextVideoOfVideo but comparing decoders by identity.
     */
    public IHVideoDecoder nextVideoDecoderOfDecoder(IHVideoDecoder decoder){
        IHVideoDecoder nextDecoder = null;
        for(int index = mVideoDecoders.size() - 1; index >= 0; index--){
            IHVideoDecoder d = mVideoDecoders.get(index);
            if(d == decoder){
                break;
            }
            nextDecoder = d;
            if(index == 0){
                nextDecoder = null;
            }
        }
        return nextDecoder;
    }

    /**
     * Audio decoders are also placed into the sorted and grid lists, which notifies the timeline
     * listener.
     */
    public void addOtherDecoder(IHBaseDecoder decoder){
        mOtherDecoders.add(decoder);
        // timeline type 3 is an audio decoder
        if(decoder.getTimelineType() == IFTimeline.TL_AUDIO){
            addAudio((IHAudioDecoder)decoder);
        }
    }

    /**
     * The decoder is removed from mOtherDecoders before the audio bookkeeping, so changeSortAudio
     * sees it as gone and drops it from the sorted list.
     */
    public void removeOtherDecoder(IHBaseDecoder decoder){
        mOtherDecoders.remove(decoder);
        if(decoder.getTimelineType() == IFTimeline.TL_AUDIO){
            removeAudio((IHAudioDecoder)decoder);
        }
    }

    /**
     * Finds the first overlay video decoder whose clip view is the given view and removes it
     * through removeOtherDecoder.
     */
    public void removeOtherDecoderForSticker(UIView view){
        IHBaseDecoder removeDecoder = null;
        for (IHBaseDecoder decoder : mOtherDecoders){
            if(decoder instanceof IHVideoDecoder && ((IHVideoDecoder) decoder).mVideo.getVideoView() == view){
                removeDecoder = decoder;
                break;
            }
        }
        if(removeDecoder != null){
            removeOtherDecoder(removeDecoder);
        }
    }

    /**
     * Collects overlay decoders active at a global time, using the half-open span from base time
     * to base plus clip length, unscaled by speed; base 5 with clip 1 to 4 is active for times 5
     * up to but not including 8.
     */
    public List<IHBaseDecoder> otherDecodersAtTime(float time){
        List<IHBaseDecoder> decoders = new ArrayList<>();
        for(IHBaseDecoder decoder : mOtherDecoders){
            if(decoder.getGlobalBaseTime() <= time && time < decoder.getGlobalBaseTime() + decoder.getClipEndTime() - decoder.getClipStartTime()){
                decoders.add(decoder);
            }
        }
        return decoders;
    }

    //====================== 音频编辑 =========================
    private void addAudio(IHAudioDecoder audioDecoder){
        // Expects the decoder already in mOtherDecoders so changeSortAudio inserts it.
        changeSortAudio(audioDecoder);
    }

    /**
     * Expects the decoder already gone from mOtherDecoders so changeSortAudio removes it.
     */
    private void removeAudio(IHAudioDecoder audioDecoder){
        changeSortAudio(audioDecoder);
    }

    /**
     * Scans from the end and inserts after the last decoder whose start is not later, keeping the
     * list ascending; starts 0, 2, 5 with a new start of 3 yields 0, 2, 3, 5.
     */
    private void insertSortAudio(IHAudioDecoder audioDecoder){
        for(int index = mSortAudios.size() - 1; index >= 0; index --){
            IHAudioDecoder d = mSortAudios.get(index);
            float dBaseTime = d.getTimelineStartTime();
            float audioBaseTime = audioDecoder.getTimelineStartTime();

            if(dBaseTime <= audioBaseTime){
                mSortAudios.add(index + 1, audioDecoder);
                return;
            }
            else if(index == 0){
                mSortAudios.add(0, audioDecoder);
                return;
            }
        }
        // Reached only when the list is empty.
        mSortAudios.add(audioDecoder);

    }

    private void removeSortAudio(IHAudioDecoder audioDecoder){
        mSortAudios.remove(audioDecoder);
    }

    /**
     * Re-sorts one audio decoder after it is added, removed or moved in time, then rebuilds the
     * grid and tells the timeline listener.
     */
    public void changeSortAudio(IHAudioDecoder audioDecoder){
        if(mOtherDecoders.contains(audioDecoder)){
            // Removing and reinserting puts a decoder whose start time changed back in order.
            if(mSortAudios.contains(audioDecoder)){
                mSortAudios.remove(audioDecoder);
                insertSortAudio(audioDecoder);
            }else{
                insertSortAudio(audioDecoder);
            }
        }else{
            removeSortAudio(audioDecoder);
        }
        mGridAudios = gridAudios();
        if(mTimelineListener != null){
            mTimelineListener.timelineDidUpdated(audioDecoder);
        }


    }

    /**
     * Greedily packs the sorted audios into rows: each goes into the first row whose last clip
     * ends at or before its start, else a new row. Clips A 0–4, B 2–6, C 5–8 give rows A, C and B.
     */
    public List<List<IHAudioDecoder>> gridAudios(){
       List<List<IHAudioDecoder>> grids = new ArrayList<>();
       if(mSortAudios.size() > 0){
           for (IHAudioDecoder audioDecoder : mSortAudios){
               List<IHAudioDecoder> row = null;
               for (int index = 0; index < grids.size(); index ++){
                   List<IHAudioDecoder> list = grids.get(index);
                   if(list.size() == 0){
                       row = list;
                       break;
                   }
                   IHAudioDecoder d = list.get(list.size() - 1);
                   float dEndTime = d.getTimelineEndTime();
                   float audioBaseTime = audioDecoder.getTimelineStartTime();

                   // Touching clips share a row because the test allows the end to equal the
                   // start.
                   if(dEndTime <= audioBaseTime){
                       row = list;
                       break;
                   }
               }
               if(row == null){
                   row = new ArrayList<>();
                   row.add(audioDecoder);
                   grids.add(row);
               }else{
                   row.add(audioDecoder);
               }
           }
       }
       return grids;
    }


    public List<List<IHAudioDecoder>> getGridAudios(){
        return mGridAudios;
    }





    //======================= 播放控制 =============================

    public void pause(){
        // Pauses only decoders already started, then marks the manager as not started.
        ResourcesUtils.pprintln(TAG, "-------stop.");
        for(IHVideoDecoder decoder : mVideoDecoders){
            if(decoder.isStarted()) {
                decoder.pause();
            }
        }

        for(IHBaseDecoder decoder : mOtherDecoders){
            if(decoder.isStarted()) {
                decoder.pause();
            }
        }

        _started = false;
    }

    /**
     * Seeking is cancelled before each stop so a pending seek cannot deliver a frame after the
     * decoder stops.
     */
    public void stop(){
        for(IHVideoDecoder decoder : mVideoDecoders){
            if(decoder.isStarted()) {
                decoder.cancelSeeking();
                decoder.stop();
            }
        }

        for(IHBaseDecoder decoder : mOtherDecoders){
            if(decoder.isStarted()) {
                decoder.cancelSeeking();
                decoder.stop();
            }
        }

        _started = false;
    }

    /**
     * Rewinds the playhead to zero and every decoder to its start, without starting playback.
     */
    public void resetForStart(){
        globalCurrentTime = 0.0f;
        for(IHVideoDecoder decoder : mVideoDecoders){
            decoder.resetForStart();
        }
        for(IHBaseDecoder decoder : mOtherDecoders){
            decoder.resetForStart();
        }
    }

    /**
     * Starts playback at the current playhead, recomputing the total length first.
     */
    public void start(){
        timelength =  IHUtils.timelengthOfAllVideos();

        // Several clips may cover one moment while a transition plays, and each of their decoders
        // is started.
        List<IHVideo> scrs = IHUtils.videosForTime(globalCurrentTime);
        if(scrs != null && scrs.size() > 0) {
            for (IHVideo video : scrs) {
                IHVideoDecoder decoder = decoderOfVideo(video);
                if(decoder != null){
                    decoder.start();
                }
            }
            _started = true;
        }else{
            //每个视频的起始时间 从零开始
            if (mVideoDecoders.size() > 0) {
                // No clip covers the playhead, so playback falls back to the first clip.
                mVideoDecoders.get(0).start();
                _started = true;
            }
        }

        // Overlay decoders covering the playhead start too; ones that begin later are started from
        // the frame callback.
        List<IHBaseDecoder> works = otherDecodersAtTime(globalCurrentTime);
        if(works != null){
            for(IHBaseDecoder decoder : works){
                decoder.start();
            }
        }
    }

    /**
     * Pauses everything, then seeks each clip and overlay covering the time to its local time.
     */
    public void seekAtTime(float time){
        ResourcesUtils.pprintln("VideoEditorManager", "seekAtTime=" + time + " ...");
        pause();

        List<IHVideo> scrs = IHUtils.videosForTime(time);
        if(scrs != null){
            for (IHVideo video : scrs){
                float videoT = video.videoTimeAtGlobalTime(time);
                IHVideoDecoder decoder = decoderOfVideo(video);
                decoder.seekAtTime(videoT);
            }
        }

        List<IHBaseDecoder> works = otherDecodersAtTime(time);
        if(works != null){
            for(IHBaseDecoder decoder : works){
                // Local time is global time minus base time plus clip start: base 5, clip start 1,
                // global 7 gives 3.
                decoder.seekAtTime(time - decoder.getGlobalBaseTime() + decoder.getClipStartTime());
            }
        }

        // Decoders more than one place away from the covering range are frozen, keeping only the
        // covering clips and their direct neighbours ready; a single clip at index 3 keeps 2, 3
        // and 4.
        if(scrs != null && scrs.size() > 0) {
            int start = 0;
            int end = 0;
            if (scrs.size() == 1) {
                IHVideo video = scrs.get(0);
                int index = indexOfVideo(video);
                start = index;
                end = index;
                for(int i = 0; i < mVideoDecoders.size(); i ++){
                    if(!(i >= start - 1 && i <= end + 1)){
                        mVideoDecoders.get(i).frozen();
                    }
                }
            } else {
                IHVideo video = scrs.get(0);
                int index = indexOfVideo(video);
                start = index;

                video = scrs.get(scrs.size() - 1);
                index = indexOfVideo(video);
                end = index;
                for(int i = 0; i < mVideoDecoders.size(); i ++){
                    if(!(i >= start - 1 && i <= end + 1)){
                        mVideoDecoders.get(i).frozen();
                    }
                }
            }
        }

    }

    /**
     * Set by start when at least one clip decoder starts, and cleared by pause and stop.
     */
    private boolean _started = false;
    public boolean isStarted() {
        return _started;
    }

    /**
     * One slice per clip except the last, spanning its final transitionDuration of clip time
     * mapped to global time; zero or one clip yields an empty list.
     */
    public List<TransitionSlice> getTransitionSlices(){
        List<TransitionSlice> transitions = new ArrayList<>();
        for (int i = 0; i < mVideoDecoders.size() - 1; i ++){
            IHVideoDecoder decoder = mVideoDecoders.get(i);
            IHVideo video = decoder.mVideo;

            float time1 = video.endTime - video.transitionDuration;
            float time2 = video.endTime;
            float tStart = video.globalTimeAtVideoTime(time1);
            float tEnd = video.globalTimeAtVideoTime(time2);
            TransitionSlice trans = new TransitionSlice(tStart, tEnd);
            transitions.add(trans);
        }
        return transitions;
    }


    public float currentTime(){
        return globalCurrentTime;
    }

    /**
     * First decoder whose clip span, scaled by speed, covers the playhead; base 4, clip 0 to 6 at
     * speed 2 covers 4 up to 7.
     */
    public IHVideoDecoder currentVideoDecoder(){
        IHVideoDecoder current = null;
        for(IHVideoDecoder decoder : mVideoDecoders){
            if(globalCurrentTime >= decoder.mVideo.baseTime && globalCurrentTime < decoder.mVideo.baseTime + (decoder.mVideo.endTime - decoder.mVideo.startTime)/decoder.mVideo.speed){
                current = decoder;
                break;
            }
        }
        // Past the end the last clip is returned, and at or before zero the first, so a non-empty
        // list never yields null.
        if(current == null && mVideoDecoders.size() > 0){
            //返回最远端
            if(globalCurrentTime > 0){
                current = mVideoDecoders.get(mVideoDecoders.size() - 1); // 返回最后一个视频
            }else{
                current = mVideoDecoders.get(0); // 返回第一个视频
            }
        }
        return current;
    }

    public IHVideo currentVideo(){
        IHVideoDecoder decoder = currentVideoDecoder();
        return decoder != null ? decoder.mVideo : null;
    }

    /**
     * Unlike currentVideoDecoder, collects every covering decoder, so both sides of a transition
     * appear, with the same fallback.
     */
    public List<IHVideoDecoder> currentVideoDecoders(){
        List<IHVideoDecoder> scrs = new ArrayList<>();
        for(IHVideoDecoder decoder : mVideoDecoders){
            if(globalCurrentTime >= decoder.mVideo.baseTime && globalCurrentTime < decoder.mVideo.baseTime + (decoder.mVideo.endTime - decoder.mVideo.startTime)/decoder.mVideo.speed){
                scrs.add(decoder);
            }
        }
        if(scrs.size() == 0 && mVideoDecoders.size() > 0){
            //返回最远端
            if(globalCurrentTime > 0){
                scrs.add(mVideoDecoders.get(mVideoDecoders.size() - 1)); // 返回最后一个视频
            }else{
                scrs.add(mVideoDecoders.get(0));
            }
        }
        return scrs;
    }

    /**
     * Same selection as currentVideoDecoders, returning the clips instead of their decoders.
     */
    public List<IHVideo> currentVideos(){
        List<IHVideo> scrs = new ArrayList<>();
        for(IHVideoDecoder decoder : mVideoDecoders){
            if(globalCurrentTime >= decoder.mVideo.baseTime && globalCurrentTime < decoder.mVideo.baseTime + (decoder.mVideo.endTime - decoder.mVideo.startTime)/decoder.mVideo.speed){
                scrs.add(decoder.mVideo);
            }
        }
        if(scrs.size() == 0 && mVideoDecoders.size() > 0){
            //返回最远端
            if(globalCurrentTime > 0){
                scrs.add(mVideoDecoders.get(mVideoDecoders.size() - 1).mVideo); // 返回最后一个视频
            }else{
                scrs.add(mVideoDecoders.get(0).mVideo); // 返回第一个视频
            }
        }
        return scrs;
    }



    //============================= 输出控制 ==============================
    public void mixAudios(String path){
        // list and infos are filled in step, so each volume index matches its info index.
        List<Audio> list = new ArrayList<>();
        List<Audio.ComposeInfo> infos = new ArrayList<>();

        for(int i = 0; i < mVideoDecoders.size(); i ++){
            IHVideoDecoder d = mVideoDecoders.get(i);
            Audio a = d.getAudio();
            if(a != null){
                list.add(a);
                infos.add(a.getInfo());
            }
        }

        for(int i = 0; i < mOtherDecoders.size(); i ++){
            IHBaseDecoder d = mOtherDecoders.get(i);
            Audio a = d.getAudio();
            if(a != null){
                list.add(a);
                infos.add(a.getInfo());
            }
        }

        // Length is recomputed so the mix is cut at the current end of all videos.
        timelength = IHUtils.timelengthOfAllVideos();

        if (infos.size() > 0){
            float[] volumes = new float[infos.size()];
            for (int index = 0; index < list.size(); index ++){
                Audio a = list.get(index);
                volumes[index] = a.volume;
            }
            //等待转换
            Audio.waitPcmConvertor();
            //合成音乐
            if(path == null){
                path = AudioEditUtil.getAudioPathWithName("mix.mp3");
            }
            MultiAudioMixer audioMixer = MultiAudioMixer.createWeightAudioMixer(volumes);
            // Converts the length to microseconds for the mixer's limit: 12.5 gives 12,500,000.
            long totalDuration = (long)(timelength * 1000000);
            audioMixer.setLimitTime(totalDuration);
            MultiAudioMixer.AACAudioEncoder audioEncoder = audioMixer.createAACAudioEncoderToPath(path);
            // The encoder is the mixer's listener and receives the mixed output, so it is started
            // before mixing begins.
            audioMixer.setOnAudioMixListener(audioEncoder);
            audioEncoder.start();
            audioMixer.mixAudiosCompact(infos);
        }
    }




    //============================= 输出控制 ==============================

    public interface IHMediaOutputListener{
        /**
         * Progress passed here is the playhead divided by the total length, computed in
         * videoOnFrameAtTime.
         */
        public void onOutputCompleted(String path);
        public void onOutputCancelled();
        public void onOutputAtProgress(float pro);
    }


    /**
     * Non-null from initOutput until stopOutput, cancelOutput or release; its presence is what
     * makes frame callbacks report export progress instead of playback time.
     */
    IHMediaMuxer mOutputMuxer = null;
    String mOutputPath = null;
    boolean mOutputFinished = false;
    float mOutputProgress = 0.0f;
    /**
     * Builds the export muxer once; calling again before the export ends does nothing.
     */
    public void initOutput(){
        if(mOutputMuxer != null){
            return;
        }

        // Playback is stopped and rewound so the export starts from time zero.
        stop();
        resetForStart();

        timelength = IHUtils.timelengthOfAllVideos();

        List<Audio> list = new ArrayList<>();
        for(int i = 0; i < mVideoDecoders.size(); i ++){
            IHVideoDecoder d = mVideoDecoders.get(i);
            Audio a = d.getAudio();
            if(a != null){
                list.add(a);
            }
        }

        for(int i = 0; i < mOtherDecoders.size(); i ++){
            IHBaseDecoder d = mOtherDecoders.get(i);
            Audio a = d.getAudio();
            if(a != null){
                list.add(a);
            }
        }

        //输出静音数据
        if(ResourcesUtils.isFileExist("pro/musics/slience.mp3")){

            // This track is placed so it ends at the total length: 20 seconds with a 3-second
            // track gives pts 17,000,000, and a track longer than the video starts at zero.
            String mp3 = "pro/musics/slience.mp3";
            Audio sa = IHAudioDecoder.getAudioWithPath(mp3);
            long pts = (long)(timelength * 1000000) - sa.duration;
            if(pts < 0){
                pts = 0;
            }

            sa.setGlobalPts(pts);
            list.add(sa);

        }

        String tempPath = ResourcesUtils.homeDirectory() + "/outputs";
        File tempFile = new File(tempPath);
        if(!tempFile.exists()){
            tempFile.mkdirs();
        }
        // File names carry the current millisecond time, so successive exports do not overwrite
        // each other.
        mOutputPath = tempPath + "/filmins_" + System.currentTimeMillis() + ".mp4";

        // The muxer always gets the longer side as width and the shorter as height, with portrait
        // given as a 90 rotation; 1080 by 1920 becomes 1920 by 1080 at 90.
        int orientation = mDimensionWidth >= mDimensionHeight ? 0 : 90;
        mOutputMuxer = new IHMediaMuxer(mOutputPath,
                list,
                Math.max(mDimensionWidth, mDimensionHeight),
                Math.min(mDimensionWidth, mDimensionHeight),
                orientation,
                30);
        // With this manager as listener, onMuxCompleted calls stopOutput.
        mOutputMuxer.mMuxerListener = this;
        mOutputMuxer.setLimitTimelength(timelength);
    }

    /**
     * Null until initOutput has created the muxer.
     */
    public Surface getOuputSurface(){
        if(mOutputMuxer != null){
            return mOutputMuxer.getVideoInputSurface();
        }
        return null;
    }

    public ZYRecordSurface.EncodeDrainListener getOutputEncodeListener(){
        if(mOutputMuxer != null){
            return mOutputMuxer.mVideoMuxer;
        }
        return null;
    }

    /**
     * Rewinds, sets the static export flag, then starts the muxer before playback so the first
     * frames have somewhere to go; without initOutput only the flag and the rewind take effect.
     */
    public void startOutput(){
        mOutputFinished = false;
        mOutputProgress = 0.0f;
        resetForStart();
        IHVideoDecoder.output = true;

        if(mOutputMuxer != null){
            mOutputMuxer.start();
            start();
        }
    }

    public void stopOutput(){
        ResourcesUtils.println(">>>>>>>>>>>>>>>>> end output.");
        // Muxer teardown and clearing the export flag happen under the singleton's lock, the same
        // lock cancelOutput uses. A muxer that fails to finish is dropped, its broken file is
        // deleted, and the export is reported as cancelled.
        boolean failed = false;
        synchronized (mManager){
            if(mOutputMuxer != null){
                try{
                    mOutputMuxer.stop();
                    mOutputMuxer.release();
                }catch (Exception err){
                    err.printStackTrace();
                    new File(mOutputPath).delete();
                    failed = true;
                }
                mOutputMuxer = null;
            }
            IHVideoDecoder.output = false;
            IHUtils.notifyEndOfOutput();
        }

        // Decoders are stopped outside the lock after the muxer is gone.
        stop();

        // mOutputPath is kept so the completion callback can report where the file is.
        mOutputFinished = true;
        if(mOutputListener != null){
            if(failed){
                mOutputListener.onOutputCancelled();
            }else{
                mOutputListener.onOutputCompleted(mOutputPath);
            }
        }
    }

    /**
     * Stops decoders first, then discards the muxer and clears the export flag under the same lock
     * as stopOutput; the listener hears a cancel even if no muxer existed.
     */
    public void cancelOutput(){
        stop();
        synchronized (mManager) {
            if (mOutputMuxer != null) {
                try {
                    mOutputMuxer.cancel();
                    mOutputMuxer.release();
                    mOutputMuxer = null;
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
            IHVideoDecoder.output = false;
            IHUtils.notifyEndOfOutput();
        }

        if(mOutputListener != null){
            mOutputListener.onOutputCancelled();
        }
    }

    /**
     * Called when the last clip ends, telling the muxer the video stream has finished.
     */
    public void videoEndOutput(){
        if(mOutputMuxer != null){
            mOutputMuxer.onVideoCompleted();
        }
    }

    /////////////////////// 合成器回调 /////////////////////////////

    @Override
    public void onAudioCompleted() {

    }

    @Override
    public void onVideoCompleted() {

    }

    /**
     * The muxer finishing ends the export here, triggering the completion or cancel callback.
     */
    @Override
    public void onMuxCompleted() {
        stopOutput();
    }

    @Override
    public void onMuxAudioFailed() {

    }

    @Override
    public void onMuxVideoFailed() {

    }

    @Override
    public void videoOnStart(IHVideoDecoder decoder, IHVideo video) {
        // A clip starting means playback is no longer at its end.
        mPlayEnd = false;
    }

    @Override
    public void videoOnStop(IHVideoDecoder decoder, IHVideo video, float atTime) {

    }

    /**
     * Drives playback from each decoded frame: prepares or starts the next clip around the
     * outgoing transition, moves the playhead, reports progress, and brings overlay decoders in
     * and out.
     */
    @Override
    public void videoOnFrameAtTime(IHVideoDecoder videoDecoder, IHVideo video, float atTime) {
        int index = indexOfVideo(video);

        if(index >= 0){

            // Inside the outgoing transition both clips must draw, so the next decoder is rewound
            // and started unless already playing.
            if(video.isOutTransitionAtTime(atTime)){
                IHVideoDecoder d = videoDecoderAtIndex(index + 1);
                if(d != null && (!d.isPlaying() || d.isFinished() || d.isPausing())){
                    ResourcesUtils.pprintln("VideoDecoder", "-----start trans next video atTime=" + atTime);
                    double t1 = ZYNativeLib.ZYGetCPUTime();

                    d.resetForStart();
                    d.start();
                    double t2 = ZYNativeLib.ZYGetCPUTime();
                    ResourcesUtils.pprintln("DecoderManager", "decoder start time=" + (t2 - t1));

                }
            }
            else if((video.outTransitionStartTime() - atTime) < 1.0f){
                // Within a second of the transition the next decoder is started and paused ahead
                // of time, so it can play without delay when the transition begins.
                IHVideoDecoder d = videoDecoderAtIndex(index + 1);
                if(d != null && !d.isPlaying()){
                    ResourcesUtils.pprintln("VideoDecoder", "-----start pause next video atTime=" + atTime);
                    d.asynStartAndPause();
                }
            }

            float gAtTime = video.globalTimeAtVideoTime(atTime);
            globalCurrentTime = gAtTime;
            // During export, progress is reported as playhead over total length, 6 of 24 giving
            // 0.25, instead of notifying the player.
            if(mOutputMuxer != null && mOutputListener != null){
                mOutputProgress = gAtTime/timelength;
                mOutputListener.onOutputAtProgress(mOutputProgress);
            }else
            if(mPlayerListener != null){
                mPlayerListener.playBackAtTime(gAtTime);
            }

            // Clips two or more places behind the current one are frozen; at index 3 that is
            // indexes 0 and 1.
            for(int i = 0; i < index - 1; i ++){
                IHVideoDecoder d = videoDecoderAtIndex(i);
                d.asynFrozen();
            }
            mPlayEnd = false;
        }

        // Overlays are handled even when the clip is not in the list.
        float gatTime = video.globalTimeAtVideoTime(atTime);
        for(IHBaseDecoder decoder : mOtherDecoders){
            // An overlay starting within the next second is prepared paused, one whose span covers
            // the playhead is started, and one whose span has passed is frozen.
            if(decoder.getGlobalBaseTime() > gatTime && decoder.getGlobalBaseTime() - gatTime < 1.0f){
                decoder.startAndPause();
            }
            else if(decoder.getGlobalBaseTime() <= gatTime && gatTime < decoder.getGlobalBaseTime() + decoder.getClipEndTime() - decoder.getClipStartTime()){
                decoder.start();
            }
            else if(gatTime > decoder.getGlobalBaseTime() + decoder.getClipEndTime() - decoder.getClipStartTime()){
                decoder.asynFrozen();
            }
        }
    }

    /**
     * The playhead follows seek frames only while a player listener is set.
     */
    @Override
    public void videoSeekFrameAtTime(IHVideoDecoder decoder, IHVideo video, float atTime) {
        if(mPlayerListener != null){
            globalCurrentTime = video.globalTimeAtVideoTime(atTime);
            mPlayerListener.seekBackAtTime(globalCurrentTime);
        }
        mPlayEnd = false;
    }

    /**
     * When a clip finishes, the next one starts if it is not already playing; after the last clip,
     * playback ends and everything rewinds.
     */
    @Override
    public void videoDidEnded(IHVideoDecoder videoDecoder, IHVideo video) {
        if(video == null){
            return;
        }

        ResourcesUtils.println("video end: " + videoDecoder.mVideoPath);

        if(mPlayerListener != null){
            mPlayerListener.videoPlayOnEnd(video);
        }

        int index = indexOfVideo(video);
        if(index >= 0){
            IHVideoDecoder d = videoDecoderAtIndex(index + 1);

            if(d != null){
                if(!d.isPlaying() || d.isFinished() || d.isPausing()) {
                    //目前状态不为播放状态才直接播放
                   ResourcesUtils.pprintln("VideoDecoder", "-----start next video");
                    d.start();
                }
            }else{
                // The last clip ending also ends the video stream of a running export.
                videoEndOutput();
                if(mPlayerListener != null){
                    mPlayerListener.playBackOnEnd();
                }
                // Every decoder is rewound so a later start plays from the beginning.
                mPlayEnd = true;
                for(IHVideoDecoder decoder : mVideoDecoders){
                    decoder.resetForStart();
                }
                for(IHBaseDecoder decoder : mOtherDecoders){
                    decoder.resetForStart();
                }
            }
        }
    }

    @Override
    public void videoThumnailAvalibleAtIndex(IHVideoDecoder decoder, IHVideo video, int index, String path) {
        if(mPlayerListener != null){
            mPlayerListener.thumbnailFrameOnAvalible(decoder, video, index, path);
        }
    }

    @Override
    public void videoOnReverseAtProgress(IHVideoDecoder decoder, IHVideo video, float progress, int index) {
        if(mPlayerListener != null){
            mPlayerListener.reverseUpdateProgress(decoder, video, progress, index);
        }
    }

    /**
     * Callbacks to the player UI; times are on the global timeline.
     */
    public interface IHPlayerListener{
        public void playBackAtTime(float time);
        public void seekBackAtTime(float time);
        public void playBackOnEnd();
        public void videoPlayOnEnd(IHVideo video);
        public void thumbnailFrameOnAvalible(IHVideoDecoder videoDecoder,IHVideo video, int frame, String path);
        public void reverseUpdateProgress(IHVideoDecoder videoDecoder,IHVideo video, float progress, int frame);
    }

    /**
     * A transition's span on the global timeline, as produced by getTransitionSlices.
     */
    public static class TransitionSlice{
        public float startTime;
        public float endTime;

        public TransitionSlice(float startTime, float endTime){
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }
}
