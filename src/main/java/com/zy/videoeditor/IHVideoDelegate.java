/*
 * Contract for a timed audio or video clip: its source duration, timeline start and end, playback
 * speed, frame rate, a surface for video output, and showing the frame at a given time.
 */
package com.zy.videoeditor;

public interface IHVideoDelegate {
    /** 获取音视频素材的duration
     * */
    float getDuration();

    /** 音视频的时间线信息
     * */
    void setTimeline(float start, float end);
    float getStartTime();
    float getEndTime();

    /** 音视频的播放速度
     * */
    void setSpeed(float s);
    float getSpeed();

    /** 视频的Surface
     * */
    Object getVideoSurface();

    /** 帧率
     * */
    void   setFrameRate(float f);
    float getFrameRate();

    /** 呈现视频中某一时间的画面
     * */
    void presentationAtTime(float time);
}
