/*
 * Callback that receives an IFTimeline; it is registered through IFTimeline.setTimelineListener.
 */
package com.zy.UIKit;

public interface IFTimelineListener {
    void timelineDidUpdated(IFTimeline iFTimeline);
}
