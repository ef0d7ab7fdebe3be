/*
 * Backs a sticker with a native layer node: the viewNode* hooks overridden here reroute to the
 * matching layer* functions of ZYNativeLib on the same getNode() handle. Frame, center, angle,
 * scale, hidden state, removal from the parent, display, animation and state restore go through
 * ZYUIUtils.queueGLEvent, and the timeline goes through waitGLEvent. Sublayer ordering, background
 * color, alpha and clipping call native code at once on the caller's thread, and the two
 * need-display hooks do nothing. The set* methods for corners, border, shadow and masking first
 * store the value in a public field, then queue the native call.
 */
package com.zy.gpunodeslib;

import android.graphics.PointF;
import android.graphics.RectF;

public class ZYLayer extends ZYSticker {
    /**
     * Java copies of the values last passed to the setters below; the defaults are no corner
     * radius, a zero-width transparent border and an opaque black shadow at 0 opacity.
     */
    public float _cornerRadius = 0;
    public float _borderWidth = 0;
    public ColorF _borderColor = new ColorF(0, 0, 0, 0);
    public float _shadowOpacity = 0;
    public float _shadowRadius = 0;
    public ColorF _shadowColor = new ColorF(0, 0, 0, 1);
    public PointF _shadowOffset = new PointF(0, 0);
    public boolean _masksToBounds = false;
    /**
     * Holds the mask layer object itself; only its node handle reaches native code.
     */
    public ZYLayer _maskLayer = null;

    public ZYLayer(RectF rect) {
        super(rect);

        this._type = StickerType.StickerTypeLayer;
    }

    @Override
    public void uiInit() {
        this._type = StickerType.StickerTypeLayer;
    }

    @Override
    public long createViewNodeWithRect(RectF rect) {
        long node = ZYNativeLib.createZYLayer(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);

        // The new node gets an opaque white background at once, before the handle is returned and
        // outside the GL queue.
        ZYNativeLib.layerSetBackgroundColor(node, 1.0f, 1.0f, 1.0f, 1.0f);
        return node;
    }

    //----------------------------常用接口------------------------------------------------
    @Override
    public void viewNodeSetFrame(RectF frame) {
        final float x = frame.left;
        final float y = frame.top;
        final float width = frame.right - frame.left;
        final float height = frame.bottom - frame.top;

        // Skipped entirely while no native node exists (handle 0); the frame is applied together
        // with layerDisplay in one event so the layer redraws at its new size.
        if (getNode() != 0)
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.layerSetFrame(getNode(), x, y, width, height);

                    ZYNativeLib.layerDisplay(getNode());
                }
            });
    }

    @Override
    public void viewNodeInvalidateFrame(RectF frame) {
        final float x = frame.left;
        final float y = frame.top;
        final float width = frame.right - frame.left;
        final float height = frame.bottom - frame.top;

        // Same guard and conversion as viewNodeSetFrame, but without layerDisplay, so no redraw is
        // requested here.
        if (getNode() != 0)
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.layerSetFrame(getNode(), x, y, width, height);
                }
            });
    }

    /**
     * No-op for layers; redrawing comes from viewNodeSetFrame and viewNodeUIUpdate instead.
     */
    @Override
    public void viewNodeSetNeedDisplay() {

    }

    @Override
    public void viewNodeNeedDisplay() {

    }

    @Override
    public void viewNodeSetCenter(final float x, final float y) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerSetCenter(getNode(), x, y);
            }
        });
    }

    @Override
    public void viewNodeSetAngle(final float angle) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerSetAngle(getNode(), angle);
            }
        });
    }

    @Override
    public void viewNodeSetScale(final float scale) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerSetScale(getNode(), scale);
            }
        });
    }


    @Override
    public void viewNodeAddSubview(long subviewNode) {
        // Sublayer hierarchy calls run at once on the calling thread, not through the GL queue;
        // subviewNode is the child's native handle.
        ZYNativeLib.layerAddSublayer(getNode(), subviewNode);
    }

    @Override
    public void viewNodeInsertSubviewAtIndex(long subviewNode, int index) {
        ZYNativeLib.layerInsertSublayer(getNode(), subviewNode, index);
    }

    @Override
    public void viewNodeInsertSubviewAboveView(long subviewNode, long siblingSubviewNode) {
        ZYNativeLib.layerInsertSublayerAboveLayer(getNode(), subviewNode, siblingSubviewNode);
    }

    @Override
    public void viewNodeInsertSubviewBelowView(long subviewNode, long siblingSubviewNode) {
        ZYNativeLib.layerInsertSublayerBelowLayer(getNode(), subviewNode, siblingSubviewNode);
    }

    @Override
    public void viewNodeBringSubviewToFront(long subviewNode) {
        ZYNativeLib.layerBringSublayerToFront(getNode(), subviewNode);
    }

    @Override
    public void viewNodeRemoveSubview(long subviewNode) {
        ZYNativeLib.layerRemoveSublayer(getNode(), subviewNode);
    }

    @Override
    public void viewNodeRemoveFromSuperView() {
        // Removal from the parent is queued, unlike the sublayer calls made on the parent side.
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerRemoveFromSuperlayer(getNode());
            }
        });
    }

    @Override
    public void viewNodeRemoveAllSubviews() {
        ZYNativeLib.layerRemoveAllSublayers(getNode());
    }

    @Override
    public void viewNodeSetBackgroundColor(float r, float g, float b, float a) {
        // Runs directly, as do alpha and clipping below, so these take effect outside the GL
        // queue.
        ZYNativeLib.layerSetBackgroundColor(getNode(), r, g, b, a);
    }

    @Override
    public void viewNodeSetHidden(final boolean isHidden) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerSetHidden(getNode(), isHidden);
            }
        });
    }

    @Override
    public void viewNodeSetAlpha(float alpha) {
        ZYNativeLib.layerSetAlpha(getNode(), alpha);
    }

    @Override
    public void viewNodeSetClipToBounds(boolean clipToBounds) {
        ZYNativeLib.layerSetClipToBounds(getNode(), clipToBounds);
    }

    @Override
    public void viewNodeUIUpdate() {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerDisplay(getNode());
            }
        });
    }

    @Override
    public void viewNodeSetAnimation(final long animation) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerSetAnimation(getNode(), animation);
            }
        });
    }

    @Override
    public void viewNodeRestoreState() {
        // Ends the running animation first, then restores the saved layer state and marks it for
        // redraw, all in one event so the three steps run in this order.
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerEndAnimation(getNode());
                ZYNativeLib.layerRestoreState(getNode());
                ZYNativeLib.layerSetNeedDisplay(getNode());
            }
        });

    }

    @Override
    public void viewNodeSetTimeline(final float startTime, final float endTime) {
       // Runs through waitGLEvent; inside the event it also copies the same start and end into the
       // _startTime and _endTime fields of every direct subview, while their native timelines are
       // not set by this method.
       ZYUIUtils.waitGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerSetTimeline(getNode(), startTime, endTime);
                //同步setTime
                for (final ZYSticker subview : subviews) {
                    subview._startTime = startTime;
                    subview._endTime = endTime;
                }
            }
        });

    }

    //--------------------------set/get方法-----------------------------------------------------
    public void setCornerRadius(final float cornerRadius) {
        // Like each setter below, stores the field on the caller's thread and then queues the
        // native update, so the field can be ahead of what has been rendered.
        this._cornerRadius = cornerRadius;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerSetCornerRadius(getNode(), cornerRadius);
            }
        });
    }

    public void setBorderWidth(final float borderWidth) {
        this._borderWidth = borderWidth;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerSetBorderWidth(getNode(), borderWidth);
            }
        });
    }

    public void setBorderColor(final float r, final float g, final float b, final float a) {
        // Changes the existing ColorF in place instead of replacing it, so any other reference to
        // it sees the new components.
        this._borderColor.r = r;
        this._borderColor.g = g;
        this._borderColor.b = b;
        this._borderColor.a = a;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerSetBorderColor(getNode(), r, g, b, a);
            }
        });
    }

    public void setShadowOpacity(final float opacity) {
        this._shadowOpacity = opacity;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerSetShadowOpacity(getNode(), opacity);
            }
        });
    }

    public void setShadowRadius(final float radius) {
        this._shadowRadius = radius;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerSetShadowRadius(getNode(), radius);
            }
        });
    }

    public void setShadowColor(final float r, final float g, final float b, final float a) {
        this._shadowColor.r = r;
        this._shadowColor.g = g;
        this._shadowColor.b = b;
        this._shadowColor.a = a;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerSetShadowColor(getNode(), r, g, b, a);
            }
        });
    }

    public void setShadowOffset(final float x, final float y) {
        // Changes the existing PointF in place, as the color setters do.
        this._shadowOffset.x = x;
        this._shadowOffset.y = y;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerSetShadowOffset(getNode(), x, y);
            }
        });
    }

    public void setMasksToBounds(final boolean masksToBounds) {
        this._masksToBounds = masksToBounds;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.layerSetMasksToBounds(getNode(), masksToBounds);
            }
        });
    }

    public void setMaskLayer(final ZYLayer maskLayer) {
        this._maskLayer = maskLayer;
        // A null mask sends 0 to clear it; otherwise the mask layer's node handle is read when the
        // event runs.
        if (maskLayer != null) {
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.layerSetMaskLayer(getNode(), maskLayer.getNode());
                }
            });
        } else {
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.layerSetMaskLayer(getNode(), 0);
                }
            });
        }
    }
}
