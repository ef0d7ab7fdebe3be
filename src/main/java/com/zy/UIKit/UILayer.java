/*
 * Keeps a Java mirror of a native layer node, held as a long handle, so the layer's state can be
 * encoded, decoded and used for geometry on the Java side. Each dataSet* override first stores the
 * value through super and then posts a Runnable through UIKitUtils.postUIEvent that pushes the
 * same value to the native node, using getNode() at the time it runs. Tree edits keep _sublayers
 * and each child's weak parent link in step, and post matching native calls. Coordinate conversion
 * walks the weak parent chain, composing each layer's _matrix. The handle is created or retained
 * by the constructors and released by releaseNode.
 */
package com.zy.UIKit;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Size;

import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.gpunodeslib.ZYNativeLib;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UILayer extends UIObject{
    /**
     * Native node handle, 0 when none is held. Most constructors assign it inside a posted
     * runnable, so getNode() can still return 0 on the calling thread until that runnable has run.
     * releaseNode releases it and resets it to 0.
     */
    private long _node_handle = 0;
    /**
     * Mask layer set through setMaskLayer. releaseNode releases it together with this layer.
     */
    public UILayer _maskLayer = null;
    /**
     * Set only by zyFinalized. Once true, display, update, animationUpdateTime and animationUpdate
     * return without posting any work.
     */
    private boolean _finalize = false;
    /**
     * Parent link, held weakly so a child does not keep its parent reachable. The data insert
     * methods set it and the removal methods clear it. rootLayer, treeTest and matrixTo follow it
     * upward.
     */
    public WeakReference<UILayer> _weakSuperLayer = null;
    /**
     * Children in back-to-front order. Bring-to-front moves a child to the end, and hitTest scans
     * from the end so the frontmost child is tested first. getSubLayers returns this live list.
     */
    public final List<UILayer> _sublayers = new ArrayList<UILayer>();

    /**
     * Leaves the transform fields at their UIObject defaults. The empty varargs call reaches
     * createNodeWithParams as a zero-length array, which creates a zero-sized plain layer.
     */
    public UILayer() {
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                _node_handle = createNodeWithParams();
            }

        });
    }

    /**
     * The type reaches createNodeWithParams boxed as an Integer, so it selects the label, image or
     * video node, or a plain layer for any other value.
     */
    public UILayer(int type) {
        _angle = 0;
        _scale = 1;
        _bounds = new RectF(0, 0, 0, 0);
        _center = new PointF(0, 0);
        _translation = new PointF(0, 0);
        _hidden = false;
        _alpha = 1;
        _tag = 0;
        _startTime = 0;
        // An end time of Float.MAX_VALUE keeps isTimelineEndAtTime false for every finite time.
        _endTime = Float.MAX_VALUE;
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                _node_handle = createNodeWithParams(type);
            }

        });
    }

    /**
     * Wraps an existing native node instead of creating one, and does so synchronously on the
     * calling thread. Every property is then read back so the Java copy matches the native state.
     */
    public UILayer(final long node) {
        _angle = 0;
        _scale = 1;
        _bounds = new RectF(0, 0, 0, 0);
        _center = new PointF(0, 0);
        _translation = new PointF(_center.x, _center.y);
        _hidden = false;
        _alpha = 1;
        _tag = 0;
        _matrix.postTranslate(0, 0);
        _startTime = 0;
        _endTime = Float.MAX_VALUE;
        _node_handle = 0;
        // The retain gives this object its own reference, which releaseNode later balances with
        // ZYRelease.
        ZYNativeLib.ZYRetain(node);
        _node_handle = node;

        _hidden = ZYNativeLib.layerGetHidden(_node_handle);
        _alpha = ZYNativeLib.layerGetAlpha(_node_handle);
        _clipToBounds = ZYNativeLib.layerGetClipToBounds(_node_handle);
        _maskToBounds = ZYNativeLib.layerGetMasksToBounds(_node_handle);
        _contentMode = ZYNativeLib.layerGetContentMode(_node_handle);
        _startTime = ZYNativeLib.layerGetStartTime(_node_handle);
        _endTime = ZYNativeLib.layerGetEndTime(_node_handle);

        _backgroundColor = ZYNativeLib.layerGetBackgroundColor(_node_handle);
        _tag = ZYNativeLib.ZYGetTag(_node_handle);

        float[] frame = new float[4];
        ZYNativeLib.layerGetFrame(_node_handle, frame);

        int[] contentRedrawRange = new int[2];
        ZYNativeLib.layerGetContentRedrawRange(_node_handle, contentRedrawRange);
        _contentRedrawRange = new Size(contentRedrawRange[0], contentRedrawRange[1]);

        _contentMode = ZYNativeLib.layerGetContentMode(_node_handle);
        _backgroundContentMode = ZYNativeLib.layerGetBackgroundContentMode(_node_handle);

        _cornerRadius = ZYNativeLib.layerGetCornerRadius(_node_handle);
        _borderWidth = ZYNativeLib.layerGetBorderWidth(_node_handle);
        float[] borderColor = new float[4];
        ZYNativeLib.layerGetBorderColor(_node_handle, borderColor);
        _borderColor.setColor(borderColor[0], borderColor[1], borderColor[2], borderColor[3]);
        _shadowOpacity = ZYNativeLib.layerGetShadowOpacity(_node_handle);
        _shadowRadius = ZYNativeLib.layerGetShadowRadius(_node_handle);
        float[] shadowColor = new float[4];
        ZYNativeLib.layerGetShadowColor(_node_handle, shadowColor);
        _shadowColor.setColor(shadowColor[0], shadowColor[1], shadowColor[2], shadowColor[3]);
        // The array has four slots, but only the first two are read as the offset width and
        // height.
        float[] shadowOffset = new float[4];
        ZYNativeLib.layerGetShadowOffset(_node_handle, shadowOffset);
        _shadowOffset.set(shadowOffset[0], shadowOffset[1]);

        _maskMode = ZYNativeLib.layerGetMaskMode(_node_handle);

        _contentRotationMode = ZYNativeLib.layerGetContentRotationMode(_node_handle);
        _backgroundContentMode = ZYNativeLib.layerGetBackgroundContentMode(_node_handle);
        _backgroundRotationMode = ZYNativeLib.layerGetBackgroundContentRotationMode(_node_handle);
        _foregroundContentMode = ZYNativeLib.layerGetForegroundContentMode(_node_handle);
        _foregroundRotationMode = ZYNativeLib.layerGetForegroundContentRotationMode(_node_handle);

        // Calling the super versions stores frame, angle and scale only in Java. This skips this
        // class's overrides, so values just read from the native node are not posted back to it.
        super.dataSetFrame(new RectF(frame[0], frame[1], frame[0] + frame[2], frame[1] + frame[3]));
        super.dataSetAngle(ZYNativeLib.layerGetAngle(_node_handle));
        super.dataSetScale(ZYNativeLib.layerGetScale(_node_handle));
    }

    /**
     * The rect is given in parent coordinates. For RectF(10, 20, 110, 70), bounds become (0, 0,
     * 100, 50), the center (60, 45), and the translation and matrix offset (10, 20).
     */
    public UILayer(final RectF rect) {
        _angle = 0;
        _scale = 1;
        if (rect != null) {
            _bounds = new RectF(0, 0, rect.right - rect.left, rect.bottom - rect.top);
            _center = new PointF(rect.left + (rect.right - rect.left) / 2.0f, rect.top + (rect.bottom - rect.top) / 2.0f);
            _translation = new PointF(rect.left, rect.top);

            _matrix.postTranslate(rect.left, rect.top);
        }

        _hidden = false;
        _alpha = 1;
        _tag = 0;
        _startTime = 0;
        _endTime = Float.MAX_VALUE;
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                // A null rect still arrives as a one-element array holding null. That element
                // falls through to the type branch, giving type 1 and a zero-sized plain layer.
                _node_handle = createNodeWithParams(rect);
            }

        });
    }

    @Override
    public void decodeType() {
        super.decodeType();
        // Falls back to UILAYER when no "_type" was encoded. _type is set at once on the calling
        // thread, while the node itself is created later on the event queue.
        final int type = decodeIntegerDefault("_type", UILAYER);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                _node_handle = createNodeWithParams(type);
            }
        });

        _type = type;
    }

    @Override
    public void updateEncoder() {
        super.updateEncoder();
        // The mask and each sublayer are encoded as nested objects under their own keys. An empty
        // sublayer list writes no "_sublayers" entry at all.
        if (_maskLayer != null) encodeObject(_maskLayer, "_maskLayer");
        if (_sublayers != null && _sublayers.size() > 0) {
            // The children are copied into a List<NSCoder> because Java generics do not treat a
            // List<UILayer> as a List<NSCoder>.
            List<NSCoder> sublayers = new ArrayList<NSCoder>();
            sublayers.addAll(_sublayers);
            encodeArray(sublayers, "_sublayers");
        }
    }

    @Override
    public void updateDecoder() {
        super.updateDecoder();
        String[] coderList = decodeObjectArray("_sublayers");
        if (coderList != null) {
            // Each encoded child becomes a fresh UILayer attached through dataAddSubUi. Decoding
            // in array order keeps the encoded back-to-front order, and each child takes on this
            // layer's timeline.
            for (int i = 0; i < coderList.length; i++) {
                String aCoder = coderList[i];
                UILayer aObject = new UILayer();
                aObject.decode(aCoder);
                dataAddSubUi(aObject);
            }
        }
        String maskString = decodeObject("_maskLayer");
        // A null or empty mask string leaves the current mask untouched.
        if (!TextUtils.isEmpty(maskString)) {
            UILayer maskLayer = new UILayer();
            maskLayer.decode(maskString);
            setMaskLayer(maskLayer);
        }
    }

    @Override
    public void initType() {
        _type = UILAYER;
    }

    @Override
    public long createNodeWithParams(Object... params) {
        // Releases whatever handle is currently held before replacing it, so a second call does
        // not keep the first node's reference.
        ZYNativeLib.ZYRelease(_node_handle);
        _node_handle = 0;
        if (params != null && params.length == 1) {
            Object p1 = params[0];
            if (p1 instanceof RectF) {
                RectF rect = (RectF) p1;
                // Converts the edges to origin and size, so RectF(10, 20, 110, 70) creates a layer
                // at (10, 20) sized 100 by 50.
                _node_handle = ZYNativeLib.createZYLayer(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
            } else if (p1 instanceof NSValue) {
                NSValue value = (NSValue) p1;
                float[] node_params = new float[4];
                // Reads the rect stored in the NSValue's own native node. The four floats are
                // passed straight through as x, y, width and height.
                ZYNativeLib.valueGetRect(value.getNode(), node_params);
                _node_handle = ZYNativeLib.createZYLayer(node_params[0], node_params[1], node_params[2], node_params[3]);
            } else {
                // Any single parameter that is neither RectF, NSValue nor Integer, including null,
                // is treated as type 1.
                int type = 1;
                if (p1 instanceof Integer) {
                    type = (Integer) p1;
                }

                // 7: label layer, 6: image layer, 8: video layer
                if (type == 7) {
                    _node_handle = ZYNativeLib.createLabelLayer(0, 0, 0, 0);
                } else if (type == 6) {
                    _node_handle = ZYNativeLib.createImageLayer(0, 0, 0, 0);
                } else if (type == 8) {
                    _node_handle = ZYNativeLib.createZYVideoLayerWithTime(0, 0, null, null);
                } else {
                    _node_handle = ZYNativeLib.createZYLayer(0, 0, 0, 0);
                }

                // Only this branch overwrites _type. The RectF and NSValue branches keep whatever
                // type was set before.
                _type = type;
            }
        } else {
            // Reached for no parameters or for more than one parameter.
            _node_handle = ZYNativeLib.createZYLayer(0, 0, 0, 0);
        }
        return _node_handle;
    }

    /**
     * Creates and returns a new native layer without storing it in _node_handle or releasing it
     * here.
     */
    public long createLayerNodeWithRect(RectF rect) {
        return ZYNativeLib.createZYLayer(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
    }

    /*** 变换 ***/
    //移动与旋转
    public UILayer setMatrix(Matrix matrix) {
        // Copies the values into the existing _matrix. No native call is posted, and center, angle
        // and scale are not recomputed from it.
        _matrix.set(matrix);
        return this;
    }

    @Override
    public Matrix getMatrix() {
        // Returns the live matrix, so changing the returned object changes this layer's transform
        // as used by matrixTo and hitTest.
        return _matrix;
    }

    @Override
    public float getWidth() {
        return _bounds.right - _bounds.left;
    }

    @Override
    public float getHeight() {
        return _bounds.bottom - _bounds.top;
    }

    //缩放后的width
    public float getScaleWidth() {
        // Scaled size is the bounds size times _scale, so a 100-wide layer at scale 1.5 reports
        // 150.
        return (_bounds.right - _bounds.left) * _scale;
    }

    //缩放后的height
    public float getScaleHeight() {
        return (_bounds.bottom - _bounds.top) * _scale;
    }


    @Override
    public void setTag(final int tag) {
        // The Java tag changes at once, while the native tag changes only when the posted runnable
        // runs.
        _tag = tag;
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.ZYSetTag(getNode(), tag);
            }

        });
    }

    @Override
    public int getTag() {
        return _tag;
    }

    @Override
    public void setFrame(RectF frame) {
        super.setFrame(frame);
    }

    @Override
    public void setBounds(RectF bounds) {
        super.setBounds(bounds);
    }

    @Override
    public void setCenter(float cx, float cy) {
        super.setCenter(cx, cy);
    }

    @Override
    public void setAngle(float angle) {
        super.setAngle(angle);
    }

    public void rotateAngle(float deltaAngle) {
        // Adds to the current angle, so 30 plus a delta of 15 stores 45, and then asks for a
        // redraw if one is needed.
        dataSetAngle(_angle + deltaAngle);
        dataDisplayIfNeed();
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
    }

    public void scale(float factor) {
        // Multiplies the current scale, so 2 times 0.5 gives 1. A factor of 0 is dropped by the
        // zero guard in dataSetScale.
        dataSetScale(_scale * factor);
        dataDisplayIfNeed();
    }

    @Override
    public void setBackgroundColor(float red, float green, float blue, float alpha) {
        super.setBackgroundColor(red, green, blue, alpha);
    }

    @Override
    public void setHidden(boolean hide) {
        super.setHidden(hide);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }

    @Override
    public void setClipToBounds(boolean clipToBounds) {
        super.setClipToBounds(clipToBounds);
    }

    public void move(float deltaX, float deltaY) {
        // Shifts the center by the deltas, so (60, 45) moved by (5, -5) becomes (65, 40).
        dataSetCenter(_center.x + deltaX, _center.y + deltaY);
        dataDisplayIfNeed();
    }

    @Override
    public void setTranslation(float x, float y) {
        super.setTranslation(x, y);
    }

    public void translation(float deltaX, float deltaY) {
        // Adds the deltas to the current center, exactly as move does.
        dataSetCenter(_center.x + deltaX, _center.y + deltaY);
        dataDisplayIfNeed();
    }

    @Override
    public void setTimeline(final float startTime, final float endTime) {
        super.setTimeline(startTime, endTime);
    }


    /*** animation ***/
    @Override
    public void setAnimation(UIAnimation animation) {
        // Stores and attaches the animation without starting it or redrawing.
        dataSetAnimation(animation);
    }

    public void removeAnimation() {
        // Ends the running animation before detaching it, so the native state is restored and
        // redrawn while the animation is still attached.
        endAnimation();
        setAnimation(null);
    }

    @Override
    public boolean visible() {
        // A layer is invisible when hidden or when alpha is below 0.01, so alpha 0.005 counts as
        // invisible. hitTest then rejects the layer and its whole subtree.
        return !_hidden && !(_alpha < 0.01);
    }


    /*** Layer Tree ***/
    public void setMaskLayer(final UILayer maskLayer) {
        // The Java field changes at once. The native link is posted, and a null mask is sent as
        // handle 0 to detach it.
        _maskLayer = maskLayer;
        if (maskLayer != null) {
            UIKitUtils.postUIEvent(new Runnable() {

                @Override
                public void run() {
                    ZYNativeLib.layerSetMaskLayer(getNode(), maskLayer.getNode());
                }

            });
        } else {
            UIKitUtils.postUIEvent(new Runnable() {

                @Override
                public void run() {
                    ZYNativeLib.layerSetMaskLayer(getNode(), 0);
                }

            });
        }
    }

    public void addSublayer(UILayer subLayer) {
        super.addChild(subLayer);
    }

    public void insertSublayerAtIndex(UILayer subLayer, int index) {
        super.insertChildAtIndex(subLayer, index);
    }

    public void insertSublayerAboveLayer(UILayer subLayer, UILayer aboveLayer) {
        super.insertChildAboveChild(subLayer, aboveLayer);
    }

    public void insertSublayerBelowLayer(UILayer subLayer, UILayer belowLayer) {
        super.insertChildBelowChild(subLayer, belowLayer);
    }

    public void bringSublayerToFront(UILayer subLayer) {
        super.bringChildToFront(subLayer);
    }

    @Override
    public void bringToFront() {
        super.bringToFront();
    }

    public void removeSublayer(UILayer subLayer) {
        super.removeChild(subLayer);
    }

    public boolean containSublayer(UILayer subLayer) {
        // Checks direct children only. treeContainSublayer also searches deeper levels.
        return _sublayers.contains(subLayer);
    }

    public boolean treeContainSublayer(UILayer subLayer) {
        // Tests the direct children first, then recurses depth-first through each child's subtree,
        // stopping at the first match.
        if (_sublayers.contains(subLayer)) return true;
        Iterator<UILayer> iterator = _sublayers.iterator();
        while (iterator.hasNext()) {
            UILayer layer = iterator.next();
            if (layer.treeContainSublayer(subLayer)) return true;
        }
        return false;
    }

    public void removeFromSuperLayer() {
        super.removeFromParent();
    }

    public void removeAllSublayers() {
        super.removeAllChilds();
    }


    /**
     * Does nothing in this class.
     */
    public void didEndScale() {

    }

    /*** generate content ***/
    @Override
    public void setNeedDisplay() {
        dataSetNeedDisplay();
    }

    public void needDisplay() {
        dataDisplay();
    }

    @Override
    public void displayIfNeed() {
        dataDisplayIfNeed();
    }

    @Override
    public void display() {
        // A finalized layer is never redrawn.
        if (_finalize) return;
        dataDisplay();
    }

    @Override
    public void restoreState() {
        // Posts the restore before the conditional redraw, so the redraw sees the restored state.
        dataRestoreState();
        dataDisplayIfNeed();
    }

    @Override
    public UIObject getParent() {
        // Returns null when there is no parent or the parent has already been collected.
        UIObject ret = null;
        if (_weakSuperLayer != null) {
            ret = _weakSuperLayer.get();
        }
        return ret;
    }

    @Override
    public List<UIObject> getChilds() {
        // Returns a fresh list, so changes to it do not affect _sublayers. getSubLayers returns
        // the live list instead.
        List<UIObject> childs = new ArrayList<UIObject>();
        for (UILayer subUi : _sublayers) {
            childs.add(subUi);
        }
        return childs;
    }

    public List<UILayer> getSubLayers() {
        return _sublayers;
    }

    /*** java层数据变更,用于序列化 ***/
    //静态frame
    @Override
    public void dataSetFrame(final RectF frame) {
        super.dataSetFrame(frame);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                // The runnable reads the caller's RectF only when it runs, so that object must
                // stay unchanged until then. Edges are converted to x, y, width and height.
                ZYNativeLib.layerSetFrame(getNode(), frame.left, frame.top, frame.right - frame.left, frame.bottom - frame.top);
            }

        });
    }

    //static bounds
    @Override
    public void dataSetBounds(final RectF bounds) {
        super.dataSetBounds(bounds);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetBounds(getNode(), bounds.left, bounds.top, bounds.right - bounds.left, bounds.bottom - bounds.top);
            }

        });
    }

    @Override
    public void dataSetCenter(final float cx, final float cy) {
        super.dataSetCenter(cx, cy);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetCenter(getNode(), cx, cy);
            }

        });
    }

    @Override
    public void dataSetAngle(final float angle) {
        super.dataSetAngle(angle);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                // Converts degrees to radians with the direction reversed, giving 2π −
                // angle·π/180. For example, 90° becomes 3π/2, about 4.712, and 0° becomes 2π.
                ZYNativeLib.layerSetAngle(getNode(), 2 * (float) Math.PI - (angle * (float) Math.PI) / 180f);
            }

        });
    }

    @Override
    public void dataSetScale(final float scale) {
        // A zero scale is ignored entirely, leaving both the Java and native scale unchanged.
        if (scale == 0) return;
        super.dataSetScale(scale);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetScale(getNode(), scale);
            }

        });
    }

    @Override
    public void dataSetTranslation(float x, float y) {
        // Treats the translation as an offset of the center from the bounds midpoint. With bounds
        // (0, 0, 100, 50) and an offset of (10, 20), the center becomes (60, 45). _translation
        // itself is not stored here.
        dataSetCenter(_bounds.left + (_bounds.right - _bounds.left) / 2 + x, _bounds.top + (_bounds.bottom - _bounds.top) / 2 + y);
    }

    @Override
    public void dataSetBackgroundColor(final float red, final float green, final float blue, final float alpha) {
        super.dataSetBackgroundColor(red, green, blue, alpha);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetBackgroundColor(getNode(), red, green, blue, alpha);
            }

        });
    }

    @Override
    public void dataSetHidden(final boolean hidden) {
        super.dataSetHidden(hidden);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetHidden(getNode(), hidden);
            }

        });
    }

    @Override
    public void dataSetAlpha(final float alpha) {
        super.dataSetAlpha(alpha);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetAlpha(getNode(), alpha);
            }

        });
    }

    @Override
    public void dataSetClipToBounds(final boolean clipToBounds) {
        super.dataSetClipToBounds(clipToBounds);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetClipToBounds(getNode(), clipToBounds);
            }

        });
    }

    @Override
    public void dataSetMaskToBounds(final boolean maskToBounds) {
        super.dataSetMaskToBounds(maskToBounds);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetMasksToBounds(getNode(), maskToBounds);
            }

        });
    }

    @Override
    public void dataSetContentMode(final int mode) {
        super.dataSetContentMode(mode);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetContentMode(getNode(), mode);
            }

        });
    }

    @Override
    public void dataSetContentRedrawRange(final int width, final int height) {
        super.dataSetContentRedrawRange(width, height);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetContentRedrawRange(getNode(), width, height);
            }

        });
    }

    @Override
    public void dataSetBackgroundContentMode(final int mode) {
        super.dataSetBackgroundContentMode(mode);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetBackgroundContentMode(getNode(), mode);
            }

        });
    }

    @Override
    public void dataSetContent(final Bitmap value) {
        super.dataSetContent(value);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                // The bitmap reference is handed to native code only when the runnable runs, after
                // this method has returned.
                ZYNativeLib.layerSetContent(getNode(), value);
            }

        });
    }

    @Override
    public void dataSetBackgroundContent(final Bitmap value) {
        super.dataSetBackgroundContent(value);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetBackgroundContent(getNode(), value);
            }

        });
    }

    @Override
    public void dataSetBackgroundRotationMode(final int mode) {
        super.dataSetBackgroundRotationMode(mode);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetBackgroundContentRotationMode(getNode(), mode);
            }

        });
    }

    @Override
    public void dataSetForegroundContent(final Bitmap value) {
        super.dataSetForegroundContent(value);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetForegroundContent(getNode(), value);
            }

        });
    }

    @Override
    public void dataSetForegroundContentMode(final int mode) {
        super.dataSetForegroundContentMode(mode);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetForegroundContentMode(getNode(), mode);
            }

        });
    }

    @Override
    public void dataSetForegroundRotationMode(final int mode) {
        super.dataSetForegroundRotationMode(mode);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetForegroundContentRotationMode(getNode(), mode);
            }

        });
    }

    @Override
    public void dataSetMaskMode(final int mode) {
        super.dataSetMaskMode(mode);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetMaskMode(getNode(), mode);
            }

        });
    }

    @Override
    public void dataSetContentRotationMode(final int mode) {
        super.dataSetContentRotationMode(mode);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetContentRotationMode(getNode(), mode);
            }

        });
    }

    @Override
    public void dataSetCornerRadius(final float radius) {
        super.dataSetCornerRadius(radius);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetCornerRadius(getNode(), radius);
            }

        });
    }

    @Override
    public void dataSetBorderWidth(final float width) {
        super.dataSetBorderWidth(width);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetBorderWidth(getNode(), width);
            }

        });
    }

    @Override
    public void dataSetBorderColor(final float red, final float green, final float blue, final float alpha) {
        super.dataSetBorderColor(red, green, blue, alpha);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetBorderColor(getNode(), red, green, blue, alpha);
            }

        });
    }

    @Override
    public void dataSetShadowRadius(final float radius) {
        super.dataSetShadowRadius(radius);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetShadowRadius(getNode(), radius);
            }

        });
    }

    @Override
    public void dataSetShadowOpacity(final float opacity) {
        super.dataSetShadowOpacity(opacity);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetShadowOpacity(getNode(), opacity);
            }

        });
    }

    @Override
    public void dataSetShadowColor(final float red, final float green, final float blue, final float alpha) {
        super.dataSetShadowColor(red, green, blue, alpha);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetShadowColor(getNode(), red, green, blue, alpha);
            }

        });
    }

    @Override
    public void dataSetShadowOffset(final float offsetWidth, final float offsetHeight) {
        super.dataSetShadowOffset(offsetWidth, offsetHeight);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetShadowOffset(getNode(), offsetWidth, offsetHeight);
            }

        });
    }

    /*** Tree ***/
    @Override
    public void dataAddSubUi(final UIObject subUi) {
        // subUi must be a UILayer, or the cast throws. The layer is first detached from any
        // previous parent, so it never sits in two child lists. It is then appended as the
        // frontmost child and takes on this layer's timeline through the public setter.
        if (subUi == null) return;
        UILayer subLayer = (UILayer) subUi;
        subLayer.removeFromSuperLayer();
        subLayer._weakSuperLayer = new WeakReference<UILayer>(this);
        _sublayers.add(subLayer);
        subLayer.setTimeline(_startTime, _endTime);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerAddSublayer(getNode(), subUi.getNode());
            }

        });
    }

    @Override
    public void dataInsertSubUiAtIndex(final UIObject subUi, final int index) {
        // The index must address an existing slot. With three children, index 3 is rejected, so
        // appending has to go through dataAddSubUi. The bounds check runs before the sublayer is
        // detached from its old parent.
        if (subUi == null || index < 0 || index >= _sublayers.size()) return;
        UILayer subLayer = (UILayer) subUi;
        subLayer.removeFromSuperLayer();
        subLayer._weakSuperLayer = new WeakReference<UILayer>(this);
        _sublayers.add(index, subLayer);
        subLayer.setTimeline(_startTime, _endTime);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerInsertSublayer(getNode(), subUi.getNode(), index);
            }

        });
    }

    @Override
    public void dataInsertSubUiAboveUi(final UIObject subUi, final UIObject aboveUi) {
        // aboveUi must already be a direct child, or nothing changes.
        if (subUi == null || aboveUi == null || !_sublayers.contains(aboveUi)) return;
        UILayer subLayer = (UILayer) subUi;
        UILayer aboveLayer = (UILayer) aboveUi;
        subLayer.removeFromSuperLayer();
        subLayer._weakSuperLayer = new WeakReference<UILayer>(this);
        // The index is looked up only after the sublayer has been detached, because removing it
        // from this same list can shift aboveLayer's position.
        int index = _sublayers.indexOf(aboveLayer);
        if (index >= 0) {
            // Places the sublayer right after aboveLayer. With [A, B, C] and aboveLayer B, the
            // list becomes [A, B, S, C]. The last position simply appends.
            if (index == _sublayers.size() - 1) {
                _sublayers.add(subLayer);
            } else {
                _sublayers.add(index + 1, subLayer);
            }
        }
        subLayer.setTimeline(_startTime, _endTime);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerInsertSublayerAboveLayer(getNode(), subUi.getNode(), aboveUi.getNode());
            }

        });
    }

    @Override
    public void dataInsertSubUiBelowUi(final UIObject subUi, final UIObject belowUi) {
        // belowUi must already be a direct child, or nothing changes.
        if (subUi == null || belowUi == null || !_sublayers.contains(belowUi)) return;
        UILayer subLayer = (UILayer) subUi;
        UILayer belowLayer = (UILayer) belowUi;
        subLayer.removeFromSuperLayer();
        subLayer._weakSuperLayer = new WeakReference<UILayer>(this);
        int index = _sublayers.indexOf(belowLayer);
        if (index >= 0) {
            // Inserting at belowLayer's index pushes belowLayer one step toward the front. With
            // [A, B, C] and belowLayer B, the list becomes [A, S, B, C].
            if (index > 0) {
                _sublayers.add(index, subLayer);
            } else {
                _sublayers.add(0, subLayer);
            }
        }
        subLayer.setTimeline(_startTime, _endTime);
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerInsertSublayerBelowLayer(getNode(), subUi.getNode(), belowUi.getNode());
            }

        });
    }

    @Override
    public void dataBringSubUiToFront(final UIObject subUi) {
        if (subUi == null) return;
        UILayer subLayer = (UILayer) subUi;
        // A child that is already last returns without posting anything. On an empty list, indexOf
        // gives −1, which equals size − 1, so it also returns here.
        if (_sublayers.indexOf(subLayer) == _sublayers.size() - 1) return;
        // remove returns false for a layer that is not a child, so nothing is moved or posted.
        if (_sublayers.remove(subLayer)) {
            _sublayers.add(subLayer);
            UIKitUtils.postUIEvent(new Runnable() {

                @Override
                public void run() {
                    ZYNativeLib.layerBringSublayerToFront(getNode(), subUi.getNode());
                }

            });
        }
    }

    @Override
    public void dataBringToFront() {
        // Does nothing when there is no parent or the parent has been collected.
        if (_weakSuperLayer != null) {
            UILayer superLayer = _weakSuperLayer.get();
            if (superLayer != null) {
                superLayer.dataBringSubUiToFront(this);
            }
        }
    }

    @Override
    public void dataRemoveSubUi(final UIObject subUi) {
        if (subUi == null) return;
        UILayer subLayer = (UILayer) subUi;
        // Only a direct child is detached. Its parent link is cleared and a native remove is
        // posted.
        if (_sublayers.contains(subLayer)) {
            subLayer._weakSuperLayer = null;
            _sublayers.remove(subLayer);
            UIKitUtils.postUIEvent(new Runnable() {

                @Override
                public void run() {
                    ZYNativeLib.layerRemoveSublayer(getNode(), subUi.getNode());
                }

            });
        }
    }

    @Override
    public boolean dataContainSubUi(final UIObject subUi) {
        return _sublayers.contains(subUi);
    }

    @Override
    public void dataRemoveFromSuperUi() {
        if (_weakSuperLayer != null) {
            UILayer superLayer = _weakSuperLayer.get();
            if (superLayer != null) {
                superLayer.dataRemoveSubUi(this);
            }
        }
        // The link is cleared even when the parent was already collected and could not be asked to
        // remove this layer.
        _weakSuperLayer = null;
    }

    @Override
    public void dataRemoveAllSubUis() {
        // Clears each child's parent link, then empties the list and posts a single native
        // remove-all. The children's own nodes are not released here.
        Iterator<UILayer> iterator = _sublayers.iterator();
        while (iterator.hasNext()) {
            UILayer layer = iterator.next();
            layer._weakSuperLayer = null;
        }
        _sublayers.clear();
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerRemoveAllSublayers(getNode());
            }

        });
    }

    /*** 动画相关 ***/
    @Override
    public void dataDisplay() {
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerDisplay(getNode());
            }

        });
    }

    @Override
    public void dataSetNeedDisplay() {
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetNeedDisplay(getNode());
            }

        });
    }

    @Override
    public void dataDisplayIfNeed() {
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerDisplayIfNeed(getNode());
            }

        });
    }

    @Override
    public void dataRestoreState() {
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerRestoreState(getNode());
            }

        });
    }

    @Override
    public void dataSetAnimation(final UIAnimation animation) {
        super.dataSetAnimation(animation);
        // A null animation detaches the native animation by passing handle 0.
        if (animation != null) {
            UIKitUtils.postUIEvent(new Runnable() {

                @Override
                public void run() {
                    ZYNativeLib.layerSetAnimation(getNode(), animation.getNode());
                }

            });
        } else {
            UIKitUtils.postUIEvent(new Runnable() {

                @Override
                public void run() {
                    ZYNativeLib.layerSetAnimation(getNode(), 0);
                }

            });
        }
    }

    @Override
    public void dataSetTimeline(final float startTime, final float endTime) {
        _startTime = startTime;
        _endTime = endTime;
        // Copies the times into the Java fields of direct children only. Grandchildren are not
        // touched, and no native call is posted for the children.
        for (UILayer subUi : _sublayers) {
            subUi._startTime = startTime;
            subUi._endTime = endTime;
        }
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerSetTimeline(getNode(), startTime, endTime);
            }

        });
    }

    /* C++ Layer */
    @Override
    public void release() {
        super.release();
        // Releases the native node and tree links after the UIObject release.
        recycleNode();
    }

    @Override
    public long getNode() {
        return _node_handle;
    }

    @Override
    public void setNode(final long node) {
        UIKitUtils.waitUIEvent(new Runnable() {

            @Override
            public void run() {
                // Returning when the handle is unchanged avoids releasing the same node before
                // retaining it, which could drop its count to zero first.
                if (_node_handle == node) return;
                ZYNativeLib.ZYRelease(_node_handle);
                ZYNativeLib.ZYRetain(node);
                _node_handle = node;
            }

        });
    }

    public void recycleNode() {
        releaseNode();
    }

    @Override
    public void releaseNode() {
        // Ends any animation and detaches from the parent before tearing down the mask and
        // children.
        dataEndAnimation();
        dataRemoveFromSuperUi();
        if (_maskLayer != null) {
            _maskLayer.release();
            _maskLayer = null;
        }
        if (_sublayers != null) {
            // Iterates over a copy because each child's releaseNode calls dataRemoveFromSuperUi,
            // which removes it from this _sublayers while the loop runs.
            Iterator<UILayer> iterator = new ArrayList<UILayer>(_sublayers).iterator();
            while (iterator.hasNext()) {
                UILayer layer = iterator.next();
                layer.releaseNode();
            }
            _sublayers.clear();
        }

        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                // Logs the native reference count just before this layer gives up its reference.
                if (_node_handle != 0) {
                    ResourcesUtils.println("Layernode refcount = "
                            + ZYNativeLib.ZYRefCount(_node_handle) + " type = " + _type);
                }
                // The release and the reset to 0 happen together inside the runnable, so later
                // posted work sees 0 as the handle.
                ZYNativeLib.ZYRelease(_node_handle);
                _node_handle = 0;
            }

        });

        _weakSuperLayer = null;
    }

    public void zyFinalized() {
        // The flag is set before releasing, so display and update paths become no-ops from then
        // on.
        _finalize = true;
        releaseNode();
    }

    @Override
    protected void finalize() throws Throwable {
        // Garbage collection of this object releases the native node and tree links the same way.
        recycleNode();
        super.finalize();
    }


    /*** UIObject 动画相关 ***/
    public boolean isContainAnimation() {
        return _animation != null;
    }

    @Override
    public boolean isAnimationEndedAtTime(float time) {
        // An animation counts as ended when there is no node, when native code reports it ended,
        // or once time reaches _endTime. With _endTime 5, time 5 already returns true.
        if (getNode() == 0 || dataIsAnimationEndAtTime(time) || time >= this._endTime) {
            return true;
        }
        return false;
    }

    @Override
    public boolean dataIsAnimationEndAtTime(float time) {
        return ZYNativeLib.layerIsAnimationEndAtTime(getNode(), time);
    }

    @Override
    public boolean isTimelineEndAtTime(float time) {
        // The end time is inclusive, so time 5 with _endTime 5 is past the timeline.
        return time >= this._endTime;
    }

    private void update(float time) {
        if (_finalize) return;
        dataUpdateTime(time);
    }

    @Override
    public void dataUpdateTime(final float time) {
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                // Updating and redrawing in one runnable keeps the two steps back to back on the
                // event queue.
                ZYNativeLib.layerUpdate(getNode(), time);
                ZYNativeLib.layerDisplayIfNeed(getNode());
            }

        });
    }

    @Override
    public void startAnimation() {
        isContainAnimation();
        ResourcesUtils.pprintln("ZYSticker", "start animation...");
        dataStartAnimation();
        UIKitUtils.startUiAnimation(this);
    }

    @Override
    public void dataStartAnimation() {
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerStartAnimation(getNode());
            }

        });
    }

    @Override
    public void endAnimation() {
        dataEndAnimation();
        dataDisplayIfNeed();
    }

    @Override
    public void dataEndAnimation() {
        // endUiAnimation's result only decides whether to log. The native end and restore are
        // posted in any case.
        if (UIKitUtils.endUiAnimation(this)) {
            ResourcesUtils.pprintln("UILayer", "end animation...");
        }
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                // The native state is restored right after ending, in the same runnable.
                ZYNativeLib.layerEndAnimation(getNode());
                ZYNativeLib.layerRestoreState(getNode());
            }

        });
    }

    @Override
    public void animationUpdateTime(final float time) {
        if (_finalize) return;
        dataUpdateAnimationTime(time);
    }

    @Override
    public void dataUpdateAnimationTime(final float time) {
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerAnimationUpdateTime(getNode(), time);
            }

        });
    }

    public void animationUpdate() {
        if (_finalize) return;
        dataApplyAnimation();
    }

    @Override
    public void dataApplyAnimation() {
        UIKitUtils.postUIEvent(new Runnable() {

            @Override
            public void run() {
                ZYNativeLib.layerAnimationUpdate(getNode());
            }

        });
    }

    //获取根节点
    private UILayer rootLayer() {
        // Climbs parent links until a layer has no parent or its parent has been collected, and
        // returns that top layer.
        if (_weakSuperLayer != null && _weakSuperLayer.get() != null) {
            return _weakSuperLayer.get().rootLayer();
        }
        return this;
    }


    /**
     * * 获取两个对象共同祖先对象
     * * 如果没有共同祖先则返回nil
     */
    @Override
    public UIObject treeTest(UIObject fromObject, UIObject toObject) {
        // Only finds an ancestor–descendant relation. It returns toObject when that is an ancestor
        // of fromObject, fromObject when the reverse holds, and null otherwise, even if the two
        // share an ancestor. matrixTo handles that last case through the root. Non-UILayer
        // arguments give null.
        if (!(fromObject instanceof UILayer) || !(toObject instanceof UILayer))
            return null;

        if (fromObject == toObject) return fromObject;

        UILayer layer1, tempLayer;
        UILayer layer2;
        layer1 = (UILayer) fromObject;
        layer2 = (UILayer) toObject;
        tempLayer = layer1;
        while (tempLayer != null) {
            // Moves up before comparing, so the start layer itself is never compared. A layer
            // whose weak parent is itself ends the walk instead of looping.
            tempLayer = (tempLayer._weakSuperLayer == null || tempLayer._weakSuperLayer.get() == tempLayer) ? null : tempLayer._weakSuperLayer.get();
            if (tempLayer == layer2) return toObject;
        }

        tempLayer = layer2;
        while (tempLayer != null) {
            tempLayer = (tempLayer._weakSuperLayer == null || tempLayer._weakSuperLayer.get() == tempLayer) ? null : tempLayer._weakSuperLayer.get();
            if (tempLayer == layer1) return fromObject;
        }

        return null;
    }

    /**
     * * 获取from 对象到to对象的变换矩阵
     * * 如果to传nill则获取从 from对象到根对象的变换矩阵
     */
    @Override
    public Matrix matrixTo(UIObject toObject) {
        // 如果toObject为空则获取从 from对象到根对象的变换矩阵
        if (toObject == null) {
            // A null target means the top of this layer's own parent chain.
            return matrixTo(rootLayer());
        }
        if (!(toObject instanceof UILayer)) {
            throw new IllegalArgumentException("ERROR: MatrixTo argument must be an instance of UILayer");
        }
        // 如果from 等于to 则返回一个单位of Matrix
        if (this == toObject) {
            // A layer mapped to itself gets the identity matrix.
            return new Matrix();
        }
        UILayer toLayer = (UILayer) toObject;
        Matrix matrix = new Matrix();
        UIObject commonAnceator = treeTest(this, toObject);
        // 如果存在共同祖先节点
        if (commonAnceator != null) {
            if (commonAnceator == this) {
                // from 为祖先节点,获取 to 对象的逆matrix
                UILayer layer = toLayer;
                // Walks from the target up to, but not including, this layer. Pre-concatenating
                // each inverse makes points undo the outer layers first. For this → P → T, the
                // result is inv(T)·inv(P), so a point in this layer's space goes through inv(P)
                // and then inv(T).
                do {
                    matrix.preConcat(layer.inverseMatrix());
                    layer = (layer._weakSuperLayer == null || layer._weakSuperLayer.get() == layer) ? null : layer._weakSuperLayer.get();
                } while (layer != null && layer != this);
            } else {
                // to对象为祖先节点,获取from对象的matrix
                UILayer layer = this;
                // Walks from this layer up to, but not including, the target, post-concatenating
                // each matrix. For example, a child translated (10, 20) inside a parent translated
                // (5, 5) maps the child's (0, 0) to (15, 25) in the grandparent.
                do {
                    matrix.postConcat(layer.getMatrix());
                    layer = (layer._weakSuperLayer == null || layer._weakSuperLayer.get() == layer) ? null : layer._weakSuperLayer.get();
                } while (layer != null && layer != toLayer);
            }
        } else {
            // 获取两个Layer的根节点
            UILayer fromLayer = rootLayer();
            UILayer tempRoot = toLayer.rootLayer();
            // Layers with different roots share no coordinate space, so null is returned.
            if (fromLayer != tempRoot) {
                // 两个对象之间没有任何关联
                return null;
            } else {
                // Routes through the shared root: first this layer to the root, then root to
                // target. The root's own matrix is left out of both halves.
                matrix = matrixTo(fromLayer);
                matrix.postConcat(fromLayer.matrixTo(toObject));
            }
        }
        return matrix;
    }

    @Override
    public Matrix matrixFrom(UIObject fromObject) {
        if (fromObject == null) {
            return matrixFrom(rootLayer());
        }
        if (!(fromObject instanceof UILayer)) {
            throw new IllegalArgumentException("ERROR: function MatrixTo argument must be an instance of UILayer");
        }
        // The reverse of matrixTo. It returns null for layers in separate trees and throws for a
        // non-UILayer argument.
        return fromObject.matrixTo(this);
    }

    /**
     * 转换坐标
     */
    @Override
    public PointF convertPointTo(PointF point, UIObject toObject) {
        Matrix m = matrixTo(toObject);
        // With no matrix, because the layers are unrelated, the same point object is returned
        // unchanged.
        if (m != null) {
            float[] pos = new float[]{point.x, point.y};
            m.mapPoints(pos);
            point = new PointF(pos[0], pos[1]);
        }
        return point;
    }

    @Override
    public PointF convertPointFrom(PointF point, UIObject fromObject) {
        Matrix m = matrixFrom(fromObject);
        if (m != null) {
            float[] pos = new float[]{point.x, point.y};
            m.mapPoints(pos);
            point = new PointF(pos[0], pos[1]);
        }
        return point;
    }


    /**
     * 转换矩形区域
     */
    @Override
    public RectF convertRectTo(RectF rect, UIObject toObject) {
        Matrix m = matrixTo(toObject);
        if (m != null) {
            // Maps all four corners, not just two, so that rotation is accounted for. trapToRect
            // then fills the new RectF from the mapped corners. The input rect is never modified.
            float[] rectArray = new float[]{
                    rect.left, rect.top,
                    rect.right, rect.top,
                    rect.left, rect.bottom,
                    rect.right, rect.bottom};
            m.mapPoints(rectArray);
            rect = new RectF();
            trapToRect(rect, rectArray);
        }
        return rect;
    }

    @Override
    public RectF convertRectFrom(RectF rect, UIObject fromObject) {
        Matrix m = matrixFrom(fromObject);
        if (m != null) {
            float[] rectArray = new float[]{
                    rect.left, rect.top,
                    rect.right, rect.top,
                    rect.left, rect.bottom,
                    rect.right, rect.bottom};
            m.mapPoints(rectArray);
            rect = new RectF();
            trapToRect(rect, rectArray);
        }
        return rect;
    }

    public PointF convertPointFromSuper(PointF point) {
        float[] pos = new float[]{point.x, point.y};
        Matrix matrix = new Matrix();
        // When _matrix cannot be inverted, for example at zero scale, the point comes back with
        // its original coordinates.
        if (_matrix.invert(matrix)) {
            matrix.mapPoints(pos);
        }
        return new PointF(pos[0], pos[1]);
    }

    public PointF convertPointToSuper(PointF point) {
        float[] pos = new float[]{point.x, point.y};
        // Applies this layer's own matrix, which maps local coordinates into the parent's space.
        _matrix.mapPoints(pos);
        return new PointF(pos[0], pos[1]);
    }

    /**
     * 点击测试
     */
    @Override
    public UIObject hitTest(PointF point) {
        // An invisible layer hides its entire subtree from hit testing.
        if (!visible()) {
            return null;
        }
        // Scans children from front to back, converting the point into each child's space through
        // that child's matrix. The first hit wins.
        for (int i = _sublayers.size() - 1; i >= 0; i--) {
            UILayer subLayer = _sublayers.get(i);
            PointF tempPoint = subLayer.convertPointFrom(point, this);
            UIObject hitView = subLayer.hitTest(tempPoint);
            if (hitView != null) {
                // When _hitTestCoverChilds is set, a hit on any descendant is reported as this
                // layer.
                if (_hitTestCoverChilds) return this;
                return hitView;
            }
        }
        // 判断点击区域是否在frame内
        if (pointInside(point)) {
            return this;
        }

        return null;
    }

    // 判断触摸点是否在范围内
    @Override
    public boolean pointInside(PointF point) {
        // Tests in this layer's own bounds space, where the left and top edges are inside and the
        // right and bottom edges are not. For bounds (0, 0, 100, 50), the point (0, 0) is inside
        // and (100, 10) is outside. Empty bounds contain nothing.
        return _bounds.contains(point.x, point.y);
    }

    /**
     * 判断点是否在视图范围内
     */
    @Override
    public boolean containPoint(PointF point) {
        // True only when this layer itself is the hit result. A hit on a child counts only if
        // _hitTestCoverChilds turns it into this layer.
        UIObject hitView = hitTest(point);
        return hitView == this;
    }

    @Override
    public boolean containSuperPoint(PointF point) {
        // Converts the point from the parent's coordinates into this layer's own before testing.
        return containPoint(convertPointFromSuper(point));
    }

    @Override
    public String coderClassName() {
        // Subclasses that do not override this also report "UILayer".
        return "UILayer";
    }
}
