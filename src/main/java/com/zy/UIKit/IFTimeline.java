/*
 * Contract for one item on an editing timeline: a type code from the TL_ constants, start and end
 * times, a range, a name, an update listener, and optional clipping to a start/end span.
 */
package com.zy.UIKit;

public interface IFTimeline {
    /**
     * 特效
     */
    final int TL_STICKER = 0;
    /**
     * 滤镜
     */
    final int TL_FILTER = TL_STICKER + 1;
    /**
     * 视频
     */
    final int TL_VIDEO = TL_FILTER + 1;
    /**
     * 音频
     */
    final int TL_AUDIO = TL_VIDEO + 1;
    /**
     * 其他
     */
    final int TL_OTHERS = TL_AUDIO + 1;

    /**
     * Sentinel that lies outside the 0 to 4 range that the constants above count through from
     * TL_STICKER = 0.
     */
    final int TL_NONE = -1;

    void setTimelineTime(float start, float end);

    int getTimelineType();

    float getTimelineRange();

    float getTimelineStartTime();

    float getTimelineEndTime();

    float getClipEndTime();

    float getClipStartTime();

    void setTimelineName(String timelineName);

    String getTimelineName();

    void setTimelineListener(IFTimelineListener timelineListener);

    boolean canClip();

    void clip(float startTime, float endTime);
}
