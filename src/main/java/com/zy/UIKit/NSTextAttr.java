/*
 * Holds the styling of a text run (font, color, spacing, an outer and an inner stroke, bold width,
 * hollow and glow) as public fields that callers set directly, and serializes them through the
 * NSObject coder. updateEncoder writes each value under a key equal to its field name and skips
 * groups that would have no effect. updateDecoder reads the same keys back, and most of its
 * integer reads pass fallbacks equal to the field initializers, so a skipped group decodes to its
 * starting values. No native node backs this class, so getNode returns 0 and the type and release
 * hooks do nothing.
 */
package com.zy.UIKit;

import android.graphics.PointF;

public class NSTextAttr extends NSObject {

    public String _fontName = null;              //字体
    public float _fontSize = 30.0f;             //字体大小
    public int _textColor = 0xff000000;          //颜色
    public int _textAlignment = 100;    //文本对齐方式
    public float _letterSpace = 0.0f;             //字符间距
    public float _wordSpace = 0.0f;               //单词间距
    public float _lineSpace = 0.0f;               //行间距
    public float _paragraphSpace = 0.0f;          //段落间距
    public float _strokeWidth = 0.0f;              //外描边边框大小
    public int _strokeColor = 0xffffffff;        //外描边边框颜色
    public int _strokeCap = 1;     //外描边边框
    public int _strokeJoin = 0;   //外描边边框
    /**
     * The offset points are objects. The encoder writes one only when it is not null, and the
     * decoder replaces one only when it reads a point back.
     */
    public PointF _strokeOffset = new PointF(0.0f, 0.0f);  //外描边文字阴影偏移
    public float _strokeSmallWidth = 0.0f;         //内描边边框大小
    public int _strokeSmallColor = 0xffffffff;   //内描边边框颜色
    public int _strokeSmallCap = 1;    //内描边边框
    public int _strokeSmallJoin = 0;  //内描边边框
    public PointF _strokeSmallOffset = new PointF(0.0f, 0.0f);  //内描边文字阴影偏移
    public float _boldWidth = 0.0f;               //加粗效果
    public float _hollowWidth = 0.0f;             //外空心
    public float _glowRadius = 0.0f;               //外发光半径
    public PointF _glowOffset = new PointF(0.0f, 0.0f);
    public int _glowColor = 0xffffffff;          //外发光颜色
    public boolean _hollow = false;                 //外空心
    public boolean _glow = false;                   //外发光
    public boolean _bold = false;                   //外加粗
    public boolean _underline = false;              //下划线
    public boolean _throughline = false;            //删除线

    /**
     * Writes only the groups that take effect: alignment when not 100, letter spacing when
     * non-zero, each stroke when its width is positive, and hollow and glow when both the flag and
     * the size are set.
     */
    @Override
    public void updateEncoder() {
        encodeString(_fontName,"_fontName");
        encodeFloat(_fontSize,"_fontSize");
        encodeInteger(_textColor,"_textColor");
        // For example, the default 100 is left out here, and updateDecoder's decodeIntegerDefault
        // with fallback 100 restores it, so the value round-trips.
        if(_textAlignment != 100)
            encodeInteger(_textAlignment,"_textAlignment");

        // Zero letter spacing is not written.
        if(_letterSpace != 0)
            encodeFloat(_letterSpace,"_letterSpace");

        encodeFloat(_wordSpace,"_wordSpace");
        encodeFloat(_lineSpace,"_lineSpace");
        encodeFloat(_paragraphSpace,"_paragraphSpace");
        encodeFloat(_boldWidth,"_boldWidth");

        // With width 0 none of the five outer-stroke keys are written. On decode, color, cap and
        // join then take the fallbacks 0xffffffff, 1 and 0, which equal the field initializers.
        if(_strokeWidth > 0) {
            encodeFloat(_strokeWidth, "_strokeWidth");
            encodeInteger(_strokeColor, "_strokeColor");
            encodeInteger(_strokeCap, "_strokeCap");
            encodeInteger(_strokeJoin, "_strokeJoin");
            if(_strokeOffset != null)
                encodePoint(_strokeOffset, "_strokeOffset");
        }
        if(_strokeSmallWidth > 0) {
            encodeFloat(_strokeSmallWidth, "_strokeSmallWidth");
            encodeInteger(_strokeSmallColor, "_strokeSmallColor");
            encodeInteger(_strokeSmallCap, "_strokeSmallCap");
            encodeInteger(_strokeSmallJoin, "_strokeSmallJoin");
            if(_strokeSmallOffset != null)
                encodePoint(_strokeSmallOffset, "_strokeSmallOffset");
        }

        // Both the flag and a positive size are required. With _hollow true but _hollowWidth 0,
        // neither key is written.
        if(_hollow && _hollowWidth > 0) {
            encodeBoolean(_hollow, "_hollow");
            encodeFloat(_hollowWidth, "_hollowWidth");
        }

        // Glow is written only as a group. _glowColor comes after the offset, and the offset is
        // written only when it is not null.
        if(_glow && _glowRadius > 0) {
            encodeBoolean(_glow, "_glow");
            encodeFloat(_glowRadius, "_glowRadius");
            if(_glowOffset != null)
                encodePoint(_glowOffset, "_glowOffset");
            encodeInteger(_glowColor, "_glowColor");
        }
    }

    @Override
    public void updateDecoder() {
        // Every key matches the name the encoder used, and each ...Default call passes the same
        // value as the field's initializer.
        _fontName = decodeString("_fontName");
        _fontSize = decodeFloatDefault("_fontSize", 30.0f);
        _textColor = decodeIntegerDefault("_textColor",  0xff000000);
        _textAlignment = decodeIntegerDefault("_textAlignment",  100);
        _letterSpace = decodeFloat("_letterSpace");
        _wordSpace = decodeFloat("_wordSpace");
        _lineSpace = decodeFloat("_lineSpace");
        _paragraphSpace = decodeFloat("_paragraphSpace");

        _strokeWidth = decodeFloat("_strokeWidth");
        _strokeColor = decodeIntegerDefault("_strokeColor",  0xffffffff);
        _strokeCap = decodeIntegerDefault("_strokeCap",  1);
        _strokeJoin = decodeIntegerDefault("_strokeJoin",  0);
        // decodePoint can yield null, so an absent offset leaves the existing PointF in place
        // instead of clearing it.
        PointF pt = decodePoint("_strokeOffset");
        if(pt != null)
            _strokeOffset = pt;

        _strokeSmallWidth = decodeFloat("_strokeSmallWidth");
        _strokeSmallColor = decodeIntegerDefault("_strokeSmallColor",  0xffffffff);
        _strokeSmallCap = decodeIntegerDefault("_strokeSmallCap",  1);
        _strokeSmallJoin = decodeIntegerDefault("_strokeSmallJoin",  0);
        pt = decodePoint("_strokeSmallOffset");
        if(pt != null)
            _strokeSmallOffset = pt;

        _boldWidth = decodeFloat("_boldWidth");
        _hollowWidth = decodeFloat("_hollowWidth");

        _glowRadius = decodeFloat("_glowRadius");
        pt = decodePoint("_glowOffset");
        if(pt != null)
            _glowOffset = pt;
        _glowColor = decodeIntegerDefault("_glowColor",  0xffffffff);
        _hollow = decodeBoolean("_hollow");
        _glow = decodeBoolean("_glow");
    }

    @Override
    public void decodeType() {

    }

    @Override
    public void encodeType() {

    }

    @Override
    public void release() {

    }

    @Override
    public String coderClassName() {
        // This is a string literal, so renaming the Java class does not change the name recorded
        // by the coder.
        return "NSTextAttr";
    }

    @Override
    public long getNode() {
        // No native object backs this attribute set, so 0 is returned as the node handle.
        return 0;
    }
}
