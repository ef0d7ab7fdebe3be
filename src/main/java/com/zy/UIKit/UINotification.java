/*
 * Callbacks for changes between related UI objects: inherited state or timeline, and a child's
 * frame, timeline or stock.
 */
package com.zy.UIKit;

public interface UINotification {
    void inheritDidChanged(UIObject sub, UIObject from);
    void inheritTimelineDidChanged(UIObject sub, UIObject from);
    void childFrameDidChanged(UIObject parent, UIObject child);
    void childsTimelineDidChanged(UIObject parent, UIObject child);
    void childsStockDidChanged(UIObject parent, UIObject child);
}
