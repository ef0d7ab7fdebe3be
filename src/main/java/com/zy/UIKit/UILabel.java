/*
 * Wraps a native label node and mirrors its text attributes in Java fields so they can be encoded,
 * decoded and re-applied. Each public setter pairs a dataSet* method with dataDisplayIfNeed(). The
 * dataSet* method updates the Java field and then sends the value to the native node through a
 * UIKitUtils event: some calls wait on the event, others only post or add it. When
 * _autoFitTextBounds is on, several setters read the node's fit size and rewrite the view and
 * layer bounds. When only _autoFitTextSize is on, the font size is scaled so the measured text
 * matches the current bounds. Measuring calls flush pending UI events first, so queued native
 * changes count in the result.
 */
package com.zy.UIKit;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.SizeF;

import com.zy.gpunodeslib.ResourcesUtils;
import com.zy.gpunodeslib.ZYNativeLib;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Label view whose Java fields mirror the attributes pushed to its native node; the bounds or font
 * size may be recomputed from measured text depending on the two auto-fit flags.
 */
public class UILabel extends UIView {
    /**
     * Alignment codes are plain int constants, and fields hold raw ints, so any int is accepted.
     * Several names share a value: TextAlignmentCenter, HorizCenterCenter and HorizCenter are all
     * 100, so they compare equal.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UITextAlignment{
        int TextAlignmentCenter = 100;

        /**
         * These hex values equal the decimal *Center entries below: 0x61 is 97 (LeftCenter), 0x62
         * is 98 (RightCenter), 0x4C is 76 (TopCenter) and 0x54 is 84 (BottomCenter).
         */
        int TextAlignmentHorizLeft = 0x61;
        int TextAlignmentHorizRight = 0x62;
        int TextAlignmentHorizTop = 0x4C;
        int TextAlignmentHorizBottom = 0x54;

        int TextAlignmentHorizCenterCenter = 100;
        int TextAlignmentHorizLeftCenter = 97;
        int TextAlignmentHorizRightCenter = 98;
        int TextAlignmentHorizTopCenter = 76;
        int TextAlignmentHorizBottomCenter = 84;

        int TextAlignmentHorizLeftBottom = 81;
        int TextAlignmentHorizRightBottom = 82;
        int TextAlignmentHorizRightTop = 74;
        int TextAlignmentHorizLeftTop = 73;

        int TextAlignmentHorizCenter = 100;

        /**
         * Each vertical edge code equals its *Center twin, for example VerticalLeft and
         * VerticalLeftCenter are both 161. VerticalCenterCenter and VerticalCenter are both 164.
         */
        int TextAlignmentVerticalLeft = 161;
        int TextAlignmentVerticalRight = 162;
        int TextAlignmentVerticalTop = 140;
        int TextAlignmentVerticalBottom = 148;

        int TextAlignmentVerticalCenterCenter = 164;
        int TextAlignmentVerticalLeftCenter = 161;
        int TextAlignmentVerticalRightCenter = 162;
        int TextAlignmentVerticalTopCenter = 140;
        int TextAlignmentVerticalBottomCenter = 148;

        int TextAlignmentVerticalLeftBottom = 145;
        int TextAlignmentVerticalRightBottom = 146;
        int TextAlignmentVerticalRightTop = 138;
        int TextAlignmentVerticalLeftTop = 137;

        int TextAlignmentVerticalCenter = 164;
    }

    /**
     * Values passed to setLineBreakMode, which sends them to the native node unchanged.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UITextLineBreakMode {
        int TextLineBreakByWord = 0;
        int TextLineBreakByLetter = 1;
        int TextLineBreakByCliping = 2;
    }

    /**
     * Animation codes for setTextAnimationWithType; they are sent to the native node unchanged.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UITextAnimationType {
        /**
         * None and Show share 0. The encoder skips type 0, and isContainAnimation treats 0 as no
         * animation, so a label set to Show reports no animation.
         */
        int None = 0;
        int Show = 0;
        int Print = 1;
        int Click = 0x02;
        int OpacityShow = 0x03;
        int ZoomPrint = 0x04;
        int SmoothUp = 0x05;
        int SmoothDown = 0x06;
        int SmoothLeft = 0x07;
        int SmoothRight = 0x08;
        int SinJitter = 0x09;
        int SinWing = 0x0A;
        int SmoothBounce = 0x0B;
        int PushBox = 0x0C;
        int BounceDown = 0x0D;
        int BounceUp = 0x0E;
        int GrowUp = 0x0F;
        int Shine = 0x10;
        int PushRight = 0x11;
        int PushLeft = 0x12;
        int ZoomBounce = 0x13;
        /**
         * Numbering is not in name order here: SpringDown is 0x14 and SpringUp is 0x15. Likewise
         * PushLeftOut is 0x24 and PushRightOut is 0x25.
         */
        int SpringUp = 0x15;
        int SpringDown = 0x14;
        int SpringRight = 0x16;
        int SpringLeft = 0x17;
        int RollIn = 0x18;
        int FlyUp = 0x19;
        int FlyDown = 0x1A;
        int Dissove = 0x1B;
        int RightOutDissove = 0x1C;
        int LeftOutDissove = 0x1D;
        int DissoveOut = 0x1E;
        int RightRollOut = 0x1F;
        int LeftRollOut = 0x20;
        int BounceZoomOut = 0x21;
        int SmoothLeftOut = 0x22;
        int SmoothRightOut = 0x23;
        int PushRightOut = 0x25;
        int PushLeftOut = 0x24;
        int PrintRightOut = 0x26;
        int PrintLeftOut = 0x27;
        int SmoothRotateLeftIn = 0x28;
        int SmoothRotateRightIn = 0x29;
        int CornerCenter = 0x2A;
    }

    //描边连接方式
    @Retention(RetentionPolicy.SOURCE)
    public @interface StrokeJoinMode{
        /**
         * Join and cap codes are stored in _strokeJoin, _strokeCap and their small-stroke twins,
         * and are sent with each stroke call.
         */
        int StrokeJoinRound = 0;
        int StrokeJoindBevel = 1;
        int StrokeJoinMiter = 2;
        int StrokeJoinMiterFixed = 3;
    }
    //描边笔帽
    @Retention(RetentionPolicy.SOURCE)
    public @interface StrokeCapMode{
        int StrokeCapButt = 0;
        int StrokeCapRound = 1;
        int StrokeCapSquare = 2;
    }

    /**
     * Handle returned by the native create call. It is overwritten by createNodeWithParams. Other
     * calls reach the node through getNode().
     */
    private long _node_handle = 0;

    //text attribute
    public String _text = null;
    public String _fontName = null;
    /**
     * Default size, 30; the rect and measure constructors set it to 30 again after the node is
     * created.
     */
    public float _fontSize = 30.0f;

    /**
     * Packed ARGB colour. The default is opaque black, and updateDecoder uses the same value as
     * its fallback.
     */
    public int _textColor = 0xff000000;
    /**
     * Default alignment; updateEncoder does not write this value, and the decoder falls back to
     * it.
     */
    public int _textAlignment = UITextAlignment.TextAlignmentCenter;
    public float _letterSpace = 0.0f;
    public float _wordSpace = 0.0f;
    public float _lineSpace = 0.0f;
    public float _paragraphSpace = 0.0f;

    /**
     * A width of zero or less means no main stroke: updateEncoder then writes none of the stroke
     * keys.
     */
    public float _strokeWidth = 0.0f;
    public int _strokeColor = 0xffffffff;
    public int _strokeCap = StrokeCapMode.StrokeCapRound;
    public int _strokeJoin = StrokeJoinMode.StrokeJoinRound;
    public PointF _strokeOffset = new PointF(0.0f,0.0f);

    /**
     * Second, smaller stroke, kept separately and sent through labelLayerSetSmallStroke; it
     * follows the same encode rule as the main stroke.
     */
    public float _strokeSmallWidth = 0.0f;
    public int _strokeSmallColor = 0xffffffff;
    public int _strokeSmallCap = StrokeCapMode.StrokeCapRound;
    public int _strokeSmallJoin = StrokeJoinMode.StrokeJoinRound;
    public PointF _strokeSmallOffset = new PointF(0.0f,0.0f);

    public float _boldWidth = 0.0f;
    public float _hollowWidth = 0.0f;
    public float _glowRadius = 0.0f;
    public PointF _glowOffset = new PointF(0.0f, 0.0f);
    public int _glowColor = 0xffffffff;

    public boolean _hollow = false;
    public boolean _glow = false;
    public boolean _bold = false;
    public boolean _underline = false;
    public boolean _throughline = false;

    /**
     * Sizing policy flags, both on by default. _autoFitTextBounds is checked first in dataSetText
     * and dataSetTextFont, so when both are on the bounds follow the text and the font size is
     * left alone.
     */
    public boolean _autoFitTextSize = true;
    public boolean _autoFitTextBounds = true;

    /**
     * Written only by setScale and fitTextFontSize; no other shown method reads it.
     */
    private float _scaleFontSize = 30.0f;
    /**
     * Absolute padding and ratio padding are stored separately; each is encoded only when at least
     * one side is non-zero.
     */
    private RectF _textPadding = new RectF(0,0,0,0);//left, top, right, bottom
    private RectF _textRatioPadding = new RectF(0,0,0,0);//left, top, right, bottom

    /**
     * An explicit animation object and a type code are kept as alternatives. Setting one clears
     * the other: an object resets the type to None, and a type releases the object.
     */
    public UIAnimation _textAnimation = null;
    public int _textAnimationType = UITextAnimationType.None;
    public float _textAnimTimeOffset = 0.0f;
    public float _textAnimDuration = 2.4f;

    /**
     * Builds a zero-sized label. The node is created inside the UI event, and the view's fields
     * are then copied from the new layer so Java state starts equal to native state.
     */
    public UILabel() {
        super((UILayer)null);
        initType();

        UIKitUtils.waitUIEvent(new Runnable() {
            @Override
            public void run() {
                // The zero rect gives a node whose bounds start at zero.
                _node_handle = ZYNativeLib.createLabelLayer(0,0,0,0);
                _layer = new UILayer(_node_handle);
                _layer.setType(UILABELLAYER);

                // Releases the creation reference right after the UILayer wraps the handle; keep
                // this pairing with every create call.
                ZYNativeLib.ZYRelease(_node_handle);

                // properties (from layer)
                _hidden = _layer._hidden;
                _alpha = _layer._alpha;
                _angle = _layer._angle;
                _scale = _layer._scale;
                _clipToBounds = _layer._clipToBounds;
                _maskToBounds = _layer._maskToBounds;
                _startTime = _layer._startTime;
                _endTime = _layer._endTime;
                _translation.set(_layer._translation);
                _backgroundColor = _layer._backgroundColor;
                _bounds.set(_layer._bounds);
                _center.set(_layer._center);
                _matrix.set(_layer._matrix);
            }
        });
    }

    /**
     * Accepts a left/top/right/bottom RectF and converts it to x, y, width and height for the
     * native call. A null rect gives a zero-sized node.
     */
    public UILabel(final RectF rect){
        super((UILayer)null);
        initType();

        UIKitUtils.waitUIEvent(new Runnable() {
            @Override
            public void run() {
                // Example: rect (10,20,110,70) becomes createLabelLayer(10, 20, 100, 50).
                if(rect != null){
                    _node_handle = ZYNativeLib.createLabelLayer(rect.left,rect.top,rect.right-rect.left,rect.bottom-rect.top);
                }else {
                    _node_handle = ZYNativeLib.createLabelLayer(0,0,0,0);
                }
                _layer = new UILayer(_node_handle);
                _layer.setType(UILABELLAYER);

                ZYNativeLib.ZYRelease(_node_handle);

                // properties (from layer)
                _hidden = _layer._hidden;
                _alpha = _layer._alpha;
                _angle = _layer._angle;
                _scale = _layer._scale;
                _clipToBounds = _layer._clipToBounds;
                _maskToBounds = _layer._maskToBounds;
                _startTime = _layer._startTime;
                _endTime = _layer._endTime;
                _translation.set(_layer._translation);
                _backgroundColor = _layer._backgroundColor;
                _bounds.set(_layer._bounds);
                _center.set(_layer._center);
                _matrix.set(_layer._matrix);
            }
        });

        // These text defaults are set after the node is created and its view fields are copied.
        _text = null;
        _fontName = null;
        _fontSize = 30.0f;
    }

    /**
     * Same as the rect constructor, but b sets both auto-fit flags. The flags are set before the
     * node exists, so later text calls use them. The rect is dereferenced without a null check, so
     * it must be non-null.
     */
    public UILabel(final RectF rect,final boolean b) {
        super((UILayer)null);
        initType();

        _autoFitTextSize = b;
        _autoFitTextBounds = b;

        UIKitUtils.waitUIEvent(new Runnable() {
            @Override
            public void run() {

                _node_handle = ZYNativeLib.createLabelLayer(rect.left,rect.top,rect.right-rect.left,rect.bottom-rect.top);
                _layer = new UILayer(_node_handle);
                _layer.setType(UILABELLAYER);

                ZYNativeLib.ZYRelease(_node_handle);

                // properties (from layer)
                _hidden = _layer._hidden;
                _alpha = _layer._alpha;
                _angle = _layer._angle;
                _scale = _layer._scale;
                _clipToBounds = _layer._clipToBounds;
                _maskToBounds = _layer._maskToBounds;
                _startTime = _layer._startTime;
                _endTime = _layer._endTime;
                _translation.set(_layer._translation);
                _backgroundColor = _layer._backgroundColor;
                _bounds.set(_layer._bounds);
                _center.set(_layer._center);
                _matrix.set(_layer._matrix);
            }
        });

        _text = null;
        _fontName = null;
        _fontSize = 30.0f;
    }

    /**
     * Reasserts the view and layer type codes; the layer is skipped while it is still null.
     */
    @Override
    public void encodeType() {
        setType(UILABEL);
        if (_layer != null)
            this._layer.setType(UILABELLAYER);
    }

    /**
     * Shared by the getMeasureLabel factories. When measureLabel is true it asks for a measure
     * node instead of a regular label node. Unlike the public constructors, it does not copy
     * _angle or _scale from the layer.
     */
    private UILabel(final boolean measureLabel){
        super((UILayer)null);
        final UILabel self = this;
        self.initType();
        UIKitUtils.waitUIEvent(new Runnable() {
            @Override
            public void run() {
                if (measureLabel) {
                    // Measure nodes take no rect.
                    _node_handle = ZYNativeLib.createMeasureLabelLayer();
                } else {
                    _node_handle = ZYNativeLib.createLabelLayer(0, 0, 0, 0);
                }
                self._layer = new UILayer(_node_handle);
                self._layer.setType(UILABELLAYER);

                ZYNativeLib.ZYRelease(_node_handle);

                // properties (from layer)
                self._hidden = self._layer._hidden;
                self._alpha = self._layer._alpha;
                self._clipToBounds = self._layer._clipToBounds;
                self._maskToBounds = self._layer._maskToBounds;
                self._startTime = self._layer._startTime;
                self._endTime = self._layer._endTime;
                self._translation.set(self._layer._translation);
                self._backgroundColor = self._layer._backgroundColor;
                self._bounds.set(self._layer._bounds);
                self._center.set(self._layer._center);
                self._matrix.set(self._layer._matrix);
            }
        });

        self._text = null;
        self._fontName = null;
        self._fontSize = 30.0f;
    }

    /**
     * Writes the label's state after the view's own keys. Most groups are written only when they
     * differ from the default that updateDecoder falls back to, which keeps the encoded data
     * small. Keys that are absent decode back to those defaults.
     */
    @Override
    public void updateEncoder() {
        setType(UILABEL);
        if (_layer != null)
            _layer.setType(UILABELLAYER);

        // The superclass writes the view keys first; the label keys are then added to the same
        // encoder.
        super.updateEncoder();

        //text attribute
        encodeString(_text,"_text");
        encodeString(_fontName,"_fontName");
        encodeFloat(_fontSize,"_fontSize");
        encodeInteger(_textColor,"_textColor");
        // Center is left out, because decodeIntegerDefault returns Center when the key is missing.
        if(_textAlignment != UITextAlignment.TextAlignmentCenter)
            encodeInteger(_textAlignment,"_textAlignment");
        // Only non-zero spacing is stored; zero letter space is not written.
        if(_letterSpace != 0)
            encodeFloat(_letterSpace,"_letterSpace");

        //描边
        if(_strokeWidth > 0.0f) {
            // Colour, cap, join and offset are written only together with a positive width. A null
            // offset is skipped, and the decoder then gets null and sends 0,0.
            encodeFloat(_strokeWidth, "_strokeWidth");
            encodeInteger(_strokeColor, "_strokeColor");
            encodeInteger(_strokeCap, "_strokeCap");
            encodeInteger(_strokeJoin, "_strokeJoin");
            if (_strokeOffset != null) {
                encodePoint(_strokeOffset, "_strokeOffset");
            }
        }

        // The small stroke has its own gate, so it can be stored without the main stroke.
        if(_strokeSmallWidth > 0.0f) {
            encodeFloat(_strokeSmallWidth, "_strokeSmallWidth");
            encodeInteger(_strokeSmallColor, "_strokeSmallColor");
            encodeInteger(_strokeSmallCap, "_strokeSmallCap");
            encodeInteger(_strokeSmallJoin, "_strokeSmallJoin");
            if (_strokeSmallOffset != null) {
                encodePoint(_strokeSmallOffset, "_strokeSmallOffset");
            }
        }

        //空心字
        if(_hollow && _hollowWidth > 0.0f) {
            // Hollow needs both the flag and a positive width. Otherwise neither key is written,
            // and the decoder skips dataSetHollow.
            encodeBoolean(_hollow, "_hollow");
            encodeFloat(_hollowWidth, "_hollowWidth");
        }
        //发光
        if(_glow && _glowRadius > 0.0f) {
            // Glow uses the same rule, with a positive radius required; the colour is written
            // last, inside the same gate.
            encodeBoolean(_glow, "_glow");
            encodeFloat(_glowRadius, "_glowRadius");
            if (_glowOffset != null) {
                encodePoint(_glowOffset, "_glowOffset");
            }
            encodeInteger(_glowColor, "_glowColor");
        }

        // All four sides are checked, so padding of (0,0,0,0) is never written.
        if(_textPadding != null && (_textPadding.left != 0 || _textPadding.top != 0 ||
                _textPadding.right != 0 || _textPadding.bottom != 0))
            encodeRect(_textPadding,"_textPadding");
        if(_textRatioPadding != null && (_textRatioPadding.left != 0 || _textRatioPadding.top != 0 ||
                _textRatioPadding.right != 0 || _textRatioPadding.bottom != 0))
            encodeRect(_textRatioPadding,"_textRatioPadding");

        // The time offset and duration are written only with a non-zero type, so a decoded label
        // without the type key keeps the 2.4 default duration.
        if(_textAnimationType != UITextAnimationType.None) {
            encodeInteger(_textAnimationType,"_textAnimationType");
            encodeFloat(_textAnimTimeOffset,"_textAnimTimeOffset");
            encodeFloat(_textAnimDuration,"_textAnimDuration");
        }
    }

    /**
     * Reads every key first, then applies the values through the dataSet* methods in a fixed
     * order: font, colour, alignment, letter space, strokes, effects, padding, animation, and text
     * last. Setting the text last means any auto-fit sizing it triggers uses the decoded font,
     * strokes and padding.
     */
    @Override
    public void updateDecoder() {
        super.updateDecoder();

        // text attribute
        String text = decodeString("_text");
        String fontName = decodeString("_fontName");
        // The defaults match the field initialisers, so a missing key restores the constructor
        // state.
        float fontSize = decodeFloatDefault("_fontSize",30.0f);
        int textColor = decodeIntegerDefault("_textColor",0xff000000);
        int textAlignment = decodeIntegerDefault("_textAlignment", UITextAlignment.TextAlignmentCenter);
        float letterSpace = decodeFloat("_letterSpace");

        float strokeWidth = decodeFloat("_strokeWidth");
        int strokeColor = decodeIntegerDefault("_strokeColor",0xffffffff);
        int strokeCap = decodeIntegerDefault("_strokeCap",StrokeCapMode.StrokeCapRound);
        int strokeJoin = decodeIntegerDefault("_strokeJoin",StrokeJoinMode.StrokeJoinRound);
        PointF strokeOffset = decodePoint("_strokeOffset");

        float strokeSmallWidth = decodeFloat("_strokeSmallWidth");
        int strokeSmallColor = decodeIntegerDefault("_strokeSmallColor",0xffffffff);
        int strokeSmallCap = decodeIntegerDefault("_strokeSmallCap",StrokeCapMode.StrokeCapRound);
        int strokeSmallJoin = decodeIntegerDefault("_strokeSmallJoin",StrokeJoinMode.StrokeJoinRound);
        PointF strokeSmallOffset = decodePoint("_strokeSmallOffset");

        float hollowWidth = decodeFloat("_hollowWidth");
        float glowRadius = decodeFloat("_glowRadius");
        PointF glowOffset = decodePoint("_glowOffset");
        int glowColor = decodeInteger("_glowColor");

        boolean hollow = decodeBoolean("_hollow");
        boolean glow = decodeBoolean("_glow");

        // The two flags are assigned directly, before any dataSet* call below, so those calls use
        // the decoded sizing policy.
        _autoFitTextSize = decodeBooleanDefault("_autoFitTextSize",true);
        _autoFitTextBounds = decodeBooleanDefault("_autoFitTextBounds",true);

        RectF textPadding = decodeRect("_textPadding");
        RectF textRatioPadding = decodeRect("_textRatioPadding");

        int textAnimationType = decodeIntegerDefault("_textAnimationType",UITextAnimationType.None);
        float textAnimTimeOffset = decodeFloat("_textAnimTimeOffset");
        float textAnimDuration = decodeFloatDefault("_textAnimDuration",2.4f);

        // A null or empty font name leaves the current font and size untouched, even when
        // _fontSize was stored.
        if(!TextUtils.isEmpty(fontName)) {
            dataSetTextFont(fontName, fontSize);
        }
        // Unpacks ARGB into 0..1 components; for example 0xff000000 gives r=g=b=0 and a=1.
        dataSetTextColor(Color.red(textColor)/255.0f,Color.green(textColor)/255.0f,
                Color.blue(textColor)/255.0f,Color.alpha(textColor)/255.0f);
        dataSetTextAlignment(textAlignment);
        dataSetLetterSpace(letterSpace);

        // Both strokes are always applied, even at width 0, so any stroke already on the node is
        // overwritten by the decoded one.
        dataSetStroke(strokeWidth, strokeColor, strokeOffset,strokeCap,strokeJoin);
        dataSetStrokeSmall(strokeSmallWidth, strokeSmallColor, strokeSmallOffset,strokeSmallCap,strokeSmallJoin);
        if(hollow&&hollowWidth > 0)
            dataSetHollow(hollow, hollowWidth);
        // A missing glow offset becomes 0,0.
        if(glow&&glowRadius > 0)
            dataSetGlow(glow, glowColor, glowRadius,(glowOffset!=null?glowOffset.x:0),(glowOffset!=null?glowOffset.y:0));
        if(textPadding != null)
            dataSetTextPadding(textPadding.left,textPadding.top,textPadding.right,textPadding.bottom);
        if(textRatioPadding != null)
            dataSetTextRatioPadding(textRatioPadding.left,textRatioPadding.top,textRatioPadding.right,textRatioPadding.bottom);
        if(textAnimationType != UITextAnimationType.None) {
            setTextAnimationWithType(textAnimationType,textAnimTimeOffset,textAnimDuration);
        }
        // Applied last, with the sizing effects described above.
        dataSetText(text);
    }

    /**
     * Copies the current attributes into a new NSTextAttr. The PointF fields are shared
     * references, so changing attr._strokeOffset, attr._strokeSmallOffset or attr._glowOffset in
     * place also changes this label.
     */
    public NSTextAttr getTextAttr() {
        NSTextAttr attr = new NSTextAttr();

        attr._fontName = _fontName;
        attr._fontSize = _fontSize;
        attr._textColor = _textColor;
        attr._textAlignment = _textAlignment;
        attr._letterSpace = _letterSpace;
        attr._wordSpace = _wordSpace;
        attr._lineSpace = _lineSpace;
        attr._paragraphSpace = _paragraphSpace;
        attr._strokeWidth = _strokeWidth;
        attr._strokeColor = _strokeColor;
        attr._strokeCap = _strokeCap;
        attr._strokeJoin = _strokeJoin;
        attr._strokeOffset = _strokeOffset;

        attr._strokeSmallWidth = _strokeSmallWidth;
        attr._strokeSmallColor = _strokeSmallColor;
        attr._strokeSmallCap = _strokeSmallCap;
        attr._strokeSmallJoin = _strokeSmallJoin;
        attr._strokeSmallOffset = _strokeSmallOffset;

        attr._boldWidth = _boldWidth;
        attr._hollowWidth = _hollowWidth;
        attr._glowRadius = _glowRadius;
        attr._glowOffset = _glowOffset;
        attr._glowColor = _glowColor;

        attr._hollow = _hollow;
        attr._glow = _glow;
        attr._bold = _bold;
        attr._underline = _underline;
        attr._throughline = _throughline;

        return attr;
    }

    /**
     * Each factory returns a new label built on a measure node.
     */
    public static UILabel getMeasureLabel() {
        return new UILabel(true);
    }
    public static UILabel getMeasureLabel(String strText) {
        UILabel label = new UILabel(true);

        label.dataSetText(strText);
        return label;
    }

    public static UILabel getMeasureLabel(String strFont, float fFontSize) {
        UILabel label = new UILabel(true);

        label.dataSetTextFont(strFont, fFontSize);
        return label;
    }

    /**
     * The font is set before the text so that any sizing done by dataSetText uses this font.
     */
    public static UILabel getMeasureLabel(String strText, String strFont, float fFontSize) {
        UILabel label = new UILabel(true);

        label.dataSetTextFont(strFont,fFontSize);
        label.dataSetText(strText);
        return label;
    }
    @Override
    public void initType(){
        _type = UILABEL;
    }

    /**
     * Converts left/top/right/bottom to x, y, width and height, as the constructors do.
     */
    public long createViewNodeWithRect(RectF rect){
        return ZYNativeLib.createZYLabel(rect.left,rect.top,rect.right-rect.left,rect.bottom-rect.top);
    }

    //params : a single RectF or NSValue rect
    @Override
    public long createNodeWithParams(Object... params){
        // Only a single argument is interpreted. Any other count, null, or an unknown type gives a
        // zero-sized node.
        if(params != null && params.length == 1) {
            if (params[0] instanceof RectF) {
                RectF rect = (RectF) params[0];
                _node_handle = ZYNativeLib.createLabelLayer(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
            } else if(params[0] instanceof NSValue){
                NSValue value = (NSValue)params[0];
                // The four floats read from the NSValue are passed straight to createLabelLayer in
                // the same order, without the right-minus-left conversion used for RectF.
                float[] rect = new float[4];
                ZYNativeLib.valueGetRect(value.getNode(),rect);
                _node_handle = ZYNativeLib.createLabelLayer(rect[0], rect[1], rect[2], rect[3]);
            }else {
                _node_handle = ZYNativeLib.createLabelLayer(0, 0, 0, 0);
            }
        }else {
            _node_handle = ZYNativeLib.createLabelLayer(0, 0, 0, 0);
        }
        return _node_handle;
    }

    /**
     * Returns the node's fit size as width and height.
     */
    public SizeF getFitSize(){
        // Flushes queued UI events first, so text, font or stroke changes not yet applied are
        // included in the measurement.
        UIKitUtils.waitUiPendingEvents();
        float[] size = new float[2];
        ZYNativeLib.labelLayerGetFitSize(getNode(),size);
        return new SizeF(size[0],size[1]);
    }

    /**
     * Same flush-then-read pattern as getFitSize, but it reads the text size instead of the fit
     * size.
     */
    public SizeF getTextSize(){
        final float[] size = new float[2];
        UIKitUtils.waitUiPendingEvents();
        ZYNativeLib.labelLayerGetTextSize(getNode(),size);
        return new SizeF(size[0],size[1]);
    }

    public void setFitSizeToCenter(final float centerX, final float centerY) {
        dataSetFitSizeToCenter(centerX,centerY);
        dataDisplayIfNeed();
    }
    /**
     * Resizes the frame to the fit size and centres it on the given point. Example: fit 200x50 at
     * (300,400) gives the frame (200,375,400,425).
     */
    public void dataSetFitSizeToCenter(final float centerX, final float centerY) {
        SizeF sz = getFitSize();
        RectF rect = new RectF(centerX - sz.getWidth()/2, centerY - sz.getHeight()/2,
                centerX + sz.getWidth()/2, centerY + sz.getHeight()/2);

        dataSetFrame(rect);
    }

    public void setTextRatioPadding(final float left,final float top, final float right, final float bottom) {
        dataSetTextRatioPadding(left,top,right,bottom);
        dataDisplayIfNeed();
    }

    /**
     * Stores the four sides in _textRatioPadding, which updateEncoder writes when any side is
     * non-zero, then posts them to the node. Nothing here recomputes bounds.
     */
    public void dataSetTextRatioPadding(final float left,final float top, final float right, final float bottom) {
        _textRatioPadding.left = left;
        _textRatioPadding.top = top;
        _textRatioPadding.right = right;
        _textRatioPadding.bottom = bottom;

        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerSetTextRatioPadding(getNode(),left,top,right,bottom);
            }
        });
    }

    public void setTextPadding(final float left,final float top, final float right, final float bottom) {
        dataSetTextPadding(left,top,right,bottom);
        dataDisplayIfNeed();
    }

    /**
     * Same as dataSetTextRatioPadding but for absolute padding, kept in _textPadding.
     */
    public void dataSetTextPadding(final float left,final float top, final float right, final float bottom) {
        _textPadding.left = left;
        _textPadding.top = top;
        _textPadding.right = right;
        _textPadding.bottom = bottom;

        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerSetTextPadding(getNode(),left,top,right,bottom);
            }
        });
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        // Example: with _fontSize 30 and scale 2, _scaleFontSize becomes 60. _fontSize itself is
        // not changed.
        _scaleFontSize = _fontSize*scale;
    }

    public void setText(String strText){
        dataSetText(strText);
        dataDisplayIfNeed();
    }

    /**
     * Stores the text and routes it to the node by sizing policy. With bounds auto-fit, the bounds
     * follow the text. With size auto-fit only, the font scales to the existing bounds. Otherwise
     * the text is just queued.
     */
    public void dataSetText(final String text) {
        _text = text;
        // The timeline name is updated for every text, including null and empty.
        setTimelineName(text);

        // Null or empty text skips all sizing and is only queued.
        if (!TextUtils.isEmpty(text)) {
            if(_autoFitTextBounds) {// 自动调整 bounds
                // The text is set through waitUIEvent because the fit-size read right after it
                // queries the node and must see this text.
                UIKitUtils.waitUIEvent(new Runnable() {
                    @Override
                    public void run() {
                        ZYNativeLib.labelLayerSetText(getNode(), text);
                    }
                });
                final float[] size = new float[2];
                ZYNativeLib.labelLayerGetFitSize(getNode(),size);
                float left = 0, top = 0, w = size[0], h = size[1];

                // The new bounds always start at origin 0,0 with the fit width and height, and are
                // written to both the view and the layer.
                RectF rect = new RectF(left, top, w + left, h + top);
                super.dataSetBounds(rect);
                if (_layer != null) {
                    _layer.dataSetBounds(rect);
                }

            }else if(_autoFitTextSize) {// 自动调整文字大小
                // The text is queued before the flush below, so the measurement runs after it is
                // applied.
                queueText(text);
                final int[] size = new int[2];
                UIKitUtils.waitUiPendingEvents();
                ZYNativeLib.labelLayerSizeForText(getNode(), text, size);
                // A zero measured size leaves the font and bounds unchanged.
                if(size[0] <=0 || size[1] <=0) return;
                // Only a difference of 1 or more in either dimension triggers rescaling.
                // _bounds.right and _bounds.bottom are used as width and height, which assumes
                // bounds start at 0,0.
                if(Math.abs(size[0]-_bounds.right) >= 1.0f || Math.abs(size[1]-_bounds.bottom) >= 1.0f) {
                    float deltaSize = 0.0f;
                    // Picks the smaller of the two ratios so the text fits both ways. Example:
                    // bounds 200x100 with measured 400x100 gives ratios 0.5 and 1, so the else
                    // branch scales 30 to 15. Measured 100x200 gives 2 and 0.5, so this branch
                    // scales by 0.5.
                    if (_bounds.right / size[0] > _bounds.bottom / size[1]) {
                        deltaSize = _bounds.bottom / size[1];
                        _fontSize = _fontSize * deltaSize;
                    } else {
                        _fontSize = _fontSize * _bounds.right / size[0];
                    }
                    // Queued after the text event, so the node gets the text and then the rescaled
                    // font.
                    UIKitUtils.addUIEvent(new Runnable() {
                        @Override
                        public void run() {
                            ZYNativeLib.labelLayerSetTextFont(getNode(), _fontName, _fontSize);
                            ZYNativeLib.labelLayerSetText(getNode(), text);
                        }
                    });
                }
            }else{
                queueText(text);
            }
        }else{
            // Null or empty text still reaches the node.
            queueText(text);
        }
    }

    /**
     * Queues the text for the node without any sizing.
     */
    private void queueText(final String text) {
        UIKitUtils.addUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerSetText(getNode(), text);
            }
        });
    }

    public void setTextFont(String fontName, float fontSize){
        dataSetTextFont(fontName,fontSize);
        dataDisplayIfNeed();
    }

    /**
     * Acts only when the name or size changes. Names are equal when they are the same reference or
     * equal strings, so two nulls count as unchanged. Sizing policy applies only when the label
     * has non-empty text.
     */
    public void dataSetTextFont(final String fontName, final float fontSize) {
        // Example: ("Arial",30) to ("Arial",30) does nothing, while null to "Arial" counts as a
        // change.
        if( (_fontName != fontName && (_fontName == null || fontName == null || !_fontName.equals(fontName)))
                || fontSize != _fontSize) {
            if(_text != null && !_text.isEmpty()) {
                // Sets the bounds to the text measured with the new font at origin 0,0, and writes
                // them to the layer too. Control then falls through to the queued font update
                // below.
                if (_autoFitTextBounds) {
                    int[] size = new int[2];
                    UIKitUtils.waitUiPendingEvents();
                    ZYNativeLib.labelLayerSizeForTextWithFont(getNode(), _text, fontName, fontSize, size);
                    // Measured sizes are ints, so any fractional bounds count as different and are
                    // rewritten.
                    if(size[0] != _bounds.right || size[1] != _bounds.bottom) {
                        RectF rect = new RectF(0, 0, size[0], size[1]);
                        super.dataSetBounds(rect);
                        if (_layer != null) {
                            _layer.dataSetBounds(rect);
                        }
                    }
                    _fontName = fontName;
                    _fontSize = fontSize;
                } else if(_autoFitTextSize) {// 自动调整文字大小
                    int[] size = new int[2];
                    UIKitUtils.waitUiPendingEvents();
                    ZYNativeLib.labelLayerSizeForTextWithFont(getNode(), _text, fontName, fontSize, size);
                    // Same smaller-ratio rule as dataSetText, applied to the requested fontSize.
                    if(size[0] > 0 && size[1] > 0
                            && (Math.abs(size[0]-_bounds.right) >= 1.0f || Math.abs(size[1]-_bounds.bottom) >= 1.0f)) {
                        // Example: requested 40, bounds 200x100, measured 300x120 gives ratios
                        // 0.667 and 0.833, so the font becomes 40*200/300, about 26.7. The
                        // requested size is scaled, not the old _fontSize.
                        float deltaSize = 0.0f;
                        if (_bounds.right / size[0] > _bounds.bottom / size[1]) {
                            deltaSize = _bounds.bottom / size[1];
                            _fontSize = fontSize * deltaSize;
                        } else {
                            _fontSize = fontSize * _bounds.right / size[0];
                        }
                        _fontName = fontName;
                        // The fitted font is sent through waitUIEvent, and the method returns so
                        // the unscaled size below is not queued as well.
                        UIKitUtils.waitUIEvent(new Runnable() {
                            @Override
                            public void run() {
                                ZYNativeLib.labelLayerSetTextFont(getNode(), _fontName, _fontSize);
                            }
                        });
                        return;
                    }
                }
            }

            // Reached when there is no text, when bounds auto-fit ran, when neither auto-fit flag
            // is on, or when the fitted size needed no change. It stores and queues the requested
            // font as given.
            _fontName = fontName;
            _fontSize = fontSize;
            UIKitUtils.addUIEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.labelLayerSetTextFont(getNode(),fontName,fontSize);
                }
            });
        }
    }

    public void setTextStyle(NSTextStyle textStyle) {
        dataSetTextStyle(textStyle);
        dataDisplayIfNeed();
    }

    /**
     * Applies the style's strokes, text colour and background colour. A null style clears both
     * strokes and makes the background transparent, leaving the text colour as it is.
     */
    public void dataSetTextStyle(NSTextStyle textStyle) {
        if(textStyle != null) {
            // A colour of 0 turns that stroke off by zeroing its width. This writes into the
            // caller's textStyle object.
            if(textStyle.strokeColor == 0) {
                textStyle.strokeWidth = 0.0f;
            }
            if(textStyle.strokeSmallColor == 0) {
                textStyle.strokeSmallWidth = 0.0f;
            }
            ResourcesUtils.pprintln("UILabel","set Style textColor="+textStyle.textColor);

            // Style strokes carry no offset, so the node gets 0,0. The current main-stroke cap and
            // join are passed for both strokes.
            dataSetStroke(textStyle.strokeWidth, textStyle.strokeColor, null,_strokeCap,_strokeJoin);
            dataSetStrokeSmall(textStyle.strokeSmallWidth, textStyle.strokeSmallColor, null,_strokeCap,_strokeJoin);
            // A textColor of 0 leaves the current text colour in place.
            if(textStyle.textColor != 0) {
                dataSetTextColor(Color.red(textStyle.textColor)/255.0f,Color.green(textStyle.textColor)/255.0f,
                        Color.blue(textStyle.textColor)/255.0f,Color.alpha(textStyle.textColor)/255.0f);
            }
            // The background is always applied; a value of 0 unpacks to fully transparent black.
            dataSetBackgroundColor(Color.red(textStyle.backgroundColor)/255.0f,Color.green(textStyle.backgroundColor)/255.0f,
                    Color.blue(textStyle.backgroundColor)/255.0f,Color.alpha(textStyle.backgroundColor)/255.0f);
        }else {
            dataSetStroke(0, 0, null,_strokeCap,_strokeJoin);
            dataSetStrokeSmall(0, 0, null,_strokeCap,_strokeJoin);
            dataSetBackgroundColor(0.0f,0.0f,0.0f,0.0f);
        }
    }

    /**
     * Scales the frame around the current centre by the ratio of the new font size to the old one,
     * times the view scale, then sends the new font size to the node.
     */
    private void fitTextFontSize(float fontSize) {
        this._scaleFontSize = fontSize;
        if (fontSize != this._fontSize) {
            // Example: size 60, old size 30, scale 1 give a ratio of 2, so 100x40 bounds become a
            // 200x80 frame centred on _center.
            float scale_ratio = (fontSize / this._fontSize) * this._scale;
            float offset_x = (this._bounds.right - this._bounds.left) * scale_ratio;
            float offset_y = (this._bounds.bottom - this._bounds.top) * scale_ratio;
            // The angle is saved before setFrame and re-applied afterwards, so the frame change
            // keeps the rotation.
            final float o_angle = this._angle;
            this.setFrame(new RectF(this._center.x-offset_x/2, this._center.y-offset_y/2,
                    this._center.x+offset_x/2, this._center.y+offset_y/2));
            this.setAngle(o_angle);
            final float fSize = fontSize;
            UIKitUtils.postUIEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.labelLayerSetTextFont(getNode(), _fontName, fSize);
                }
            });
        }
        this._fontSize = fontSize;
    }

    /**
     * Requested size excludes padding. Example: 100x50 with 5 on each side becomes bounds of
     * 110x60.
     */
    public void setBoundSize(float toWidth, float toHeight) {
        // The overridden dataSetBounds below runs, so size auto-fit can rescale the font.
        if(_padding != null) {
            toWidth = toWidth + _padding.left + _padding.right;
            toHeight = toHeight + _padding.top + _padding.bottom;
        }

        RectF rect = new RectF(0, 0, toWidth, toHeight);
        dataSetBounds(rect);
    }

    /**
     * After the view bounds change, non-empty text with size auto-fit is re-measured with the
     * current font. The font is then scaled by the smaller ratio, as in dataSetText, but against
     * the new bounds argument.
     */
    @Override
    public void dataSetBounds(final RectF bounds) {
        super.dataSetBounds(bounds);
        if(_text != null && !_text.isEmpty()) {
            if(_autoFitTextSize) {// 自动调整文字大小
                // Measuring and font setting run together inside one waited UI event.
                UIKitUtils.waitUIEvent(new Runnable() {
                    @Override
                    public void run() {
                        int[] size = new int[2];
                        ZYNativeLib.labelLayerSizeForTextWithFont(getNode(), _text, _fontName, _fontSize, size);
                        // A zero measurement leaves the font unchanged.
                        if (size[0] <= 0 || size[1] <= 0) return;
                        if (Math.abs(size[0] - bounds.right) >= 1.0f || Math.abs(size[1] - bounds.bottom) >= 1.0f) {
                            float deltaSize = 0.0f;
                            if (bounds.right / size[0] > bounds.bottom / size[1]) {
                                deltaSize = bounds.bottom / size[1];
                                _fontSize = _fontSize * deltaSize;
                            } else {
                                _fontSize = _fontSize * bounds.right / size[0];
                            }

                            // The re-measurement only feeds the log line; the new size is not used
                            // further.
                            ZYNativeLib.labelLayerSizeForTextWithFont(getNode(), _text, _fontName, _fontSize, size);
                            ResourcesUtils.pprintln("UILabel","measure font("+_fontName+","+_fontSize+")["+size[0]+"x"+size[1]+"]");
                            ZYNativeLib.labelLayerSetTextFont(getNode(), _fontName, _fontSize);

                        }
                    }
                });
            }
        }
    }


    public void setTextColor(float r, float g, float b, float a){
        dataSetTextColor(r,g,b,a);
        dataDisplayIfNeed();
    }

    /**
     * Stores the colour packed as ARGB and posts the float components to the node.
     */
    public void dataSetTextColor(final float r, final float g, final float b, final float a){
        // Components are truncated, not rounded. Example: r=1, g=0.5, b=0, a=1 give 255, 127, 0
        // and 255, so the packed value is 0xff7f00 with alpha ff.
        _textColor = ((((int)(a*255))&0xff)<<24) | ((((int)(r*255))&0xff)<<16) | ((((int)(g*255))&0xff)<<8) | ((((int)(b*255))&0xff)<<0);
        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerSetTextColor(getNode(),r,g,b,a);
            }
        });
    }

    /**
     * Posts a UITextLineBreakMode value to the node; it is not stored or encoded.
     */
    private void setLineBreakMode(final int lineBreakMode) {
        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerSetLineBreakMode(getNode(),lineBreakMode);
            }
        });
    }

    public void setTextAlignment(int textAlignment){
        dataSetTextAlignment(textAlignment);
        dataDisplayIfNeed();
    }

    /**
     * Sends the alignment through waitUIEvent so the fit-size read below sees it, then refits the
     * bounds when bounds auto-fit is on.
     */
    public void dataSetTextAlignment(final int textAlignment){
        _textAlignment = textAlignment;
        UIKitUtils.waitUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerSetTextAlignment(getNode(), textAlignment);
            }
        });
        if(_autoFitTextBounds) {// 自动调整 bounds
            final float[] size = new float[2];
            ZYNativeLib.labelLayerGetFitSize(getNode(),size);
            float left = 0, top = 0, w = size[0], h = size[1];

            RectF rect = new RectF(left, top, w + left, h + top);
            super.dataSetBounds(rect);
            if (_layer != null) {
                _layer.dataSetBounds(rect);
            }
        }
    }

    /**
     * Replaces the animation object. The old one is released unless the same object is passed
     * again, which avoids releasing the animation being installed.
     */
    public void setTextAnimation(final UIAnimation animation) {
        if(_textAnimation != null && _textAnimation != animation) {
            _textAnimation.release();
        }
        _textAnimation = animation;
        // Clears the type code so encoding and isContainAnimation track the object instead.
        _textAnimationType = UITextAnimationType.None;
        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                // A null animation clears the node's animation by passing 0.
                if(animation != null)
                    ZYNativeLib.labelLayerSetTextAnimation(getNode(),animation.autoFetch());
                else
                    ZYNativeLib.labelLayerSetTextAnimation(getNode(),0);
            }
        });
    }

    /**
     * Re-sends the current animation to the node, preferring the object. A type is re-sent only
     * when it is positive, so None and Show send nothing.
     */
    private void resetTextAnimation() {
        if(_textAnimation != null) {
            UIKitUtils.postUIEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.labelLayerSetTextAnimation(getNode(), _textAnimation.autoFetch());
                }
            });
        } else if(_textAnimationType > 0) {
            UIKitUtils.postUIEvent(new Runnable() {
                @Override
                public void run() {
                    ZYNativeLib.labelLayerSetTextAnimationWithTypeAndTime(getNode(),_textAnimationType, _textAnimTimeOffset, _textAnimDuration);
                }
            });
        }
    }

    /**
     * True for a non-zero type or a set object; Show is 0 and counts as none.
     */
    public boolean isContainAnimation() {
        return _textAnimationType != 0 || _textAnimation != null;
    }

    //textAnimationType=UITextAnimationType
    public void setTextAnimationWithType(final int textAnimationType, final float startTime, final float duration) {
        // A type replaces any animation object, which is released and cleared.
        _textAnimationType = textAnimationType;
        if(_textAnimation != null) {
            _textAnimation.release();
            _textAnimation = null;
        }
        _textAnimTimeOffset = startTime;
        _textAnimDuration = duration;
        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerSetTextAnimationWithTypeAndTime(getNode(),textAnimationType, startTime, duration);
            }
        });
    }

    //textAnimationType=UITextAnimationType
    public void setTextAnimationWithType(final int textAnimationType) {
        // Uses the stored offset and duration. They are read when the event runs, so later changes
        // to those fields before then are included.
        _textAnimationType = textAnimationType;
        if(_textAnimation != null) {
            _textAnimation.release();
            _textAnimation = null;
        }
        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerSetTextAnimationWithTypeAndTime(getNode(),_textAnimationType, _textAnimTimeOffset, _textAnimDuration);
            }
        });
    }

    /**
     * Posts the line count to the node; it is not stored or encoded.
     */
    public void setLineNumber(final int lineNum) {
        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerSetLineNumber(getNode(),lineNum);
            }
        });
    }

    /**
     * Static measurement that needs no node. Width and height are returned as a Rect at origin
     * 0,0.
     */
    public static Rect getRectForTextWithFont(String text, String fontName, float fontSize, int alignment, float lineWidth, int lineBreakMode) {
        Rect rect = new Rect();
        int[] size = new int[2];

        ZYNativeLib.labelLayerGetSizeWithAlignment(text,fontName,fontSize,alignment,lineWidth,lineBreakMode,size);
        rect.top = 0;
        rect.left = 0;
        rect.right = size[0];
        rect.bottom = size[1];

        return rect;
    }

    /**
     * Measures with this node's current attributes after flushing queued events. The label's own
     * text and bounds are not changed.
     */
    public Rect getRectForText(String text) {
        Rect rect = new Rect();
        int[] size = new int[2];

        UIKitUtils.waitUiPendingEvents();
        ZYNativeLib.labelLayerSizeForText(getNode(),text,size);
        rect.top = 0;
        rect.left = 0;
        rect.right = size[0];
        rect.bottom = size[1];

        return rect;
    }

    /**
     * Same as getRectForText, but with an explicit font; the label's font fields stay as they are.
     */
    public Rect getRectWithTextAndFont(String text, String fontName, float fontSize) {
        Rect rect = new Rect();
        int[] size = new int[2];

        UIKitUtils.waitUiPendingEvents();
        ZYNativeLib.labelLayerSizeForTextWithFont(getNode(),text,fontName,fontSize,size);
        rect.top = 0;
        rect.left = 0;
        rect.right = size[0];
        rect.bottom = size[1];

        return rect;
    }

    //  注意：改变属性时必须调用,然后才生效
    public void applyConfig() {
        // Posts the apply step after any config* events already posted.
        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerApplyConfig(getNode());
            }
        });
    }

    /**
     * Of the config* methods, only this one also updates Java fields, so _text, _fontName and
     * _fontSize match what the node was given.
     */
    public void configText(final String text, final String font_name, final float font_size) {
        _text = text;
        _fontName = font_name;
        _fontSize = font_size;
        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerConfigText(getNode(),text,font_name,font_size);
            }
        });
    }

    /**
     * Posts the line width to the node; nothing is stored in Java fields.
     */
    public void configLineWidth(final float line_width) {
        // 设置一行的宽
        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerConfigLineWidth(getNode(),line_width);
            }
        });
    }

    /**
     * Posts paragraph spacing only; _lineSpace and _paragraphSpace are not changed.
     */
    public void configParagraph(final float head_line_start_space, final float line_space, final float paragraph_space) {
        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerConfigParagraph(getNode(),head_line_start_space,line_space,paragraph_space);
            }
        });
    }

    /**
     * location and length select a range of the text for this colour; the Java fields are not
     * changed.
     */
    public void configTextColor(final float red, final float green, final float blue, final float alpha, final int location, final int length) {
        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerConfigTextColor(getNode(),red,green,blue,alpha,location,length);
            }
        });
    }

    public void configWordSpace(final float space, final int location, final int length) {
        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerConfigWordSpace(getNode(),space,location,length);
            }
        });
    }

    public void configLetterSpace(final float space,final int location, final int length) {
        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerConfigLetterSpace(getNode(),space,location,length);
            }
        });
    }

    /**
     * Range-based font; _fontName and _fontSize keep the whole-label values.
     */
    public void configFont(final String font_name, final float font_size, final int location, final int length) {
        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerConfigFont(getNode(),font_name,font_size,location,length);
            }
        });
    }

    /**
     * Range-based outline, separate from the stroke fields kept by dataSetStroke.
     */
    public void configOutline(final float width, final float red, final float green, final float blue, final float alpha, final int location, final int length) {
        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerConfigOutline(getNode(),width,red,green,blue,alpha,location,length);
            }
        });
    }

    /**
     * Range-based shadow; the offsets are ints while the other values are floats.
     */
    public void configShadow(final int shadow_x, final int shadow_y, final float radius, final float opacity, final float red, final float green, final float blue, final float alpha, final int location, final int length) {
        UIKitUtils.postUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerConfigShadow(getNode(),shadow_x,shadow_y,radius,opacity,red,green,blue,alpha,location,length);
            }
        });
    }

    public void setHollow(boolean hollow, float hollowWidth) {
        dataSetHollow(hollow, hollowWidth);
        dataDisplayIfNeed();
    }

    /**
     * Stores both values and queues them. The encoder writes them only when hollow is true and the
     * width is positive.
     */
    public void dataSetHollow(final boolean hollow, final float hollowWidth) {
        _hollow = hollow;
        _hollowWidth = hollowWidth;
        UIKitUtils.addUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerSetHollow(getNode(), hollow, hollowWidth);
            }
        });
    }

    public void setGlow(boolean glow, int glowColor, float radius, float offset_x, float offset_y){
        dataSetGlow(glow, glowColor, radius,offset_x,offset_y);
        dataDisplayIfNeed();
    }

    /**
     * Stores the glow and queues it. The colour is split into 0..1 components inside the event.
     */
    public void dataSetGlow(final boolean glow, final int glowColor, final float radius, final float offset_x, final float offset_y){
        _glow = glow;
        _glowColor = glowColor;
        _glowRadius = radius;
        // The offset is written into the existing _glowOffset point rather than a new one, so
        // references handed out by getTextAttr see the change.
        _glowOffset.x = offset_x;
        _glowOffset.y = offset_y;
        UIKitUtils.addUIEvent(new Runnable() {
            @Override
            public void run() {
                float[] pnt = new float[2];
                float[] color = new float[4];
                pnt[0] = offset_x;
                pnt[1] = offset_y;
                color[0] = Color.red(glowColor)/255.0f;
                color[1] = Color.green(glowColor)/255.0f;
                color[2] = Color.blue(glowColor)/255.0f;
                color[3] = Color.alpha(glowColor)/255.0f;
                ZYNativeLib.labelLayerSetGlow(getNode(), glow, radius, color, pnt);
            }
        });
    }

    public void setStroke(float strokeWidth, int strokeColor, PointF strokeOffset,int strokeCap,int strokeJoin){
        dataSetStroke(strokeWidth, strokeColor, strokeOffset,strokeCap,strokeJoin);
        dataDisplayIfNeed();
    }

    /**
     * Shortcut with a fixed width of 8, no offset, and the current cap and join.
     */
    public void setStroke(int strokeColor) {
        dataSetStroke(8.0f,strokeColor, null,_strokeCap,_strokeJoin);
        dataDisplayIfNeed();
    }

    /**
     * Stores the stroke and sends it through waitUIEvent so the fit-size read below includes it.
     * Bounds are then refit when bounds auto-fit is on.
     */
    public void dataSetStroke(final float strokeWidth, final int strokeColor, final PointF strokeOffset,final int strokeCap,final int strokeJoin){
        _strokeWidth = strokeWidth;
        _strokeColor = strokeColor;
        // The offset reference is stored as given, possibly null; the encoder then skips it and
        // the node gets 0,0.
        _strokeOffset = strokeOffset;
        _strokeCap = strokeCap;
        _strokeJoin = strokeJoin;
        UIKitUtils.waitUIEvent(new Runnable() {
            @Override
            public void run() {
                float[] pnt = new float[2];
                float[] color = new float[4];
                if(strokeOffset != null) {
                    pnt[0] = strokeOffset.x;
                    pnt[1] = strokeOffset.y;
                }else{
                    pnt[0] = 0.0f;
                    pnt[1] = 0.0f;
                }
                color[0] = Color.red(strokeColor)/255.0f;
                color[1] = Color.green(strokeColor)/255.0f;
                color[2] = Color.blue(strokeColor)/255.0f;
                color[3] = Color.alpha(strokeColor)/255.0f;
                ZYNativeLib.labelLayerSetStroke(getNode(), strokeWidth,strokeCap,strokeJoin, pnt, color);
            }
        });

        // Bounds are refit to the fit size here only when _autoFitTextBounds is on.
        if(!_autoFitTextBounds) return;
        final float[] size = new float[2];
        ZYNativeLib.labelLayerGetFitSize(getNode(),size);
        float left = 0, top = 0, w = size[0], h = size[1];

        RectF rect = new RectF(left, top, w + left, h + top);
        super.dataSetBounds(rect);
        if (_layer != null) {
            _layer.dataSetBounds(rect);
        }
    }

    public void setStrokeSmall(float strokeWidth, int strokeColor, PointF strokeOffset,int strokeCap,int strokeJoin){
        dataSetStrokeSmall(strokeWidth, strokeColor, strokeOffset,strokeCap,strokeJoin);
        dataDisplayIfNeed();
    }

    /**
     * Shortcut for the small stroke with width 3. It passes the main stroke's cap and join, not
     * the small-stroke fields.
     */
    public void setStrokeSmall(int strokeColor) {
        dataSetStrokeSmall(3.0f,strokeColor, null,_strokeCap,_strokeJoin);
        dataDisplayIfNeed();
    }

    /**
     * Mirror of dataSetStroke for the small stroke, with the same waited send and bounds refit.
     */
    public void dataSetStrokeSmall(final float strokeWidth, final int strokeColor, final PointF strokeOffset,final int strokeCap,final int strokeJoin){
        _strokeSmallWidth = strokeWidth;
        _strokeSmallColor = strokeColor;
        _strokeSmallOffset = strokeOffset;
        _strokeSmallCap = strokeCap;
        _strokeSmallJoin = strokeJoin;
        UIKitUtils.waitUIEvent(new Runnable() {
            @Override
            public void run() {
                float[] pnt = new float[2];
                float[] color = new float[4];

                if(strokeOffset != null) {
                    pnt[0] = strokeOffset.x;
                    pnt[1] = strokeOffset.y;
                }else{
                    pnt[0] = 0.0f;
                    pnt[1] = 0.0f;
                }
                color[0] = Color.red(strokeColor)/255.0f;
                color[1] = Color.green(strokeColor)/255.0f;
                color[2] = Color.blue(strokeColor)/255.0f;
                color[3] = Color.alpha(strokeColor)/255.0f;
                ZYNativeLib.labelLayerSetSmallStroke(getNode(), strokeWidth,strokeCap,strokeJoin, pnt, color);
            }
        });
        if(!_autoFitTextBounds) return;

        final float[] size = new float[2];
        ZYNativeLib.labelLayerGetFitSize(getNode(),size);
        float left = 0, top = 0, w = size[0], h = size[1];

        RectF rect = new RectF(left, top, w + left, h + top);
        super.dataSetBounds(rect);
        if (_layer != null) {
            _layer.dataSetBounds(rect);
        }
    }

    public void setLetterSpace(float letterSpace){
        dataSetLetterSpace(letterSpace);
        dataDisplayIfNeed();
    }

    /**
     * Stores the letter space and sends it through waitUIEvent, then refits bounds as the stroke
     * setters do. The encoder writes the value only when it is non-zero.
     */
    public void dataSetLetterSpace(final float letterSpace){
        _letterSpace = letterSpace;
        UIKitUtils.waitUIEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelLayerSetLetterSpace(getNode(), letterSpace);
            }
        });
        if(!_autoFitTextBounds) return;

        final float[] size = new float[2];
        ZYNativeLib.labelLayerGetFitSize(getNode(),size);
        float left = 0, top = 0, w = size[0], h = size[1];

        RectF rect = new RectF(left, top, w + left, h + top);
        super.dataSetBounds(rect);
        if (_layer != null) {
            _layer.dataSetBounds(rect);
        }
    }

    public void didEndScale() {

    }

    /**
     * Releases the view first, then any animation object, clearing the field so it is not released
     * twice.
     */
    @Override
    public void release() {
        super.release();
        if(_textAnimation != null) {
            _textAnimation.release();
            _textAnimation = null;
        }
    }

    /**
     * Class name returned to the coder for this label.
     */
    @Override
    public String coderClassName() {
        return "UILabel";
    }

    /**
     * Always reports the label type code, whatever _type holds.
     */
    @Override
    public int getType() {
        return UILABEL;
    }
}
