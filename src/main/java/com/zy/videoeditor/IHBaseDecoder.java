/*
 * Abstract base for media decoders placed on a timeline. Subclasses supply playback control and
 * audio access. The base stores the name, media type, timeline start and source clip window, and
 * writes them to and reads them from NSCoder under fixed keys. The timeline span is derived as the
 * start plus the clip window's length.
 */
package com.zy.videoeditor;

import com.zy.UIKit.IFTimeline;
import com.zy.UIKit.IFTimelineListener;
import com.zy.UIKit.NSCoder;
import com.zy.videoeditor.audioeditor.Audio;

public abstract class IHBaseDecoder extends NSCoder implements IFTimeline{

    /**
     * Defaults to 1, which is also the fallback when decoding finds no stored value.
     */
    public int mMediaType = 1;

    private String mName = null;

    /**
     * Timeline position where this decoder starts; the two clip times bound the window taken from
     * the source, and their difference is the length on the timeline.
     */
    private float mGlobalBaseTime = 0.0f;
    private float mClipStartTime = 0.0f;
    private float mClipEndTime = 0.0f;

    public abstract void asynFrozen();

    public abstract boolean isStarted();

    public abstract boolean isPlaying();

    public abstract boolean isPausing();

    public abstract boolean isFinished();

    public abstract void seekAtTime(float time);

    public abstract void cancelSeeking();

    public abstract void frozen();

    public abstract void pause();

    public abstract void start();

    public abstract void startAndPause();

    public abstract void setVolume(float volume);

    public abstract void stop();

    public abstract void resetForStart();

    public abstract void release();

    public abstract Audio getAudio();

    public abstract void setSpeed(float speed);

    @Override
    public boolean canClip() {
        return true;
    }
    /**
     * Set decoder media type
     *
     */
    public void setMediaType(int mediatype) {
        mMediaType = mediatype;
    }
    /**
     * get MediaType
     *
     */
    public int getMediaType() {
        return mMediaType;
    }

    public void setClipStartTime(float time) {
        mClipStartTime = time;
    }

    public void setClipEndTime(float time) {
        mClipEndTime = time;
    }

    public void setGlobalBaseTime(float time) {
        mGlobalBaseTime = time;
    }

    public float getGlobalBaseTime() {

        return mGlobalBaseTime;
    }

    /**
     * The keys must match those in updateDecoder; renaming one on one side stops earlier encoded
     * data from loading.
     */
    @Override
    public void updateEncoder() {
        encodeString(mName,"mName");
        encodeInteger(mMediaType,"mMediaType");
        encodeFloat(mGlobalBaseTime,"mGlobalBaseTime");
        encodeFloat(mClipStartTime,"mClipStartTime");
        encodeFloat(mClipEndTime,"mClipEndTime");
    }

    @Override
    public void updateDecoder(){
        // Only the media type has an explicit fallback; the three times use decodeFloat with no
        // default.
        mMediaType = decodeIntegerDefault("mMediaType",1);
        mName = decodeString("mName");
        mGlobalBaseTime = decodeFloat("mGlobalBaseTime");
        mClipStartTime = decodeFloat("mClipStartTime");
        mClipEndTime = decodeFloat("mClipEndTime");
    }

    @Override
    public void setTimelineListener(IFTimelineListener listener) {

    }

    @Override
    public String coderClassName() {
        return "IHBaseDecoder";
    }

    // IFTimeline
    @Override
    public int getTimelineType() {
        return TL_VIDEO;
    }

    @Override
    public void setTimelineName(String name) {
        mName = name;
    }

    @Override
    public String getTimelineName() {
        return mName;
    }

    @Override
    public float getTimelineStartTime() {
        return mGlobalBaseTime;
    }

    /**
     * For example, a base of 2.0 and a clip window of 1.5–4.0 give an end time of 2.0 + 2.5 = 4.5.
     */
    @Override
    public float getTimelineEndTime() {
        return mGlobalBaseTime+(mClipEndTime-mClipStartTime);
    }

    /**
     * Only the start is stored; endTime is ignored because the end always follows from the clip
     * window.
     */
    @Override
    public void setTimelineTime(float startTime, float endTime) {
        mGlobalBaseTime = startTime;
    }

    @Override
    public float getClipEndTime() {
        return mClipEndTime;
    }

    @Override
    public float getClipStartTime() {
        return mClipStartTime;
    }

    /**
     * release() can run here after an explicit call as well, so subclass implementations may see
     * it called more than once.
     */
    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    public interface IHMediaDecoderListener{
        boolean mediaCanPlayAtTime(float time);
    }
}
