/*
 * Wraps a native text label node. Each setter records the value in a Java field where one exists,
 * then forwards it to ZYNativeLib against getNode(). Most setters go through
 * ZYUIUtils.queueGLEvent; a few use waitGLEvent. Text changes, font changes and font fitting all
 * end with resetTextAnimation, which gives the native label its animation again: either the
 * ZYUIAnimation object, or the typed animation with its stored start offset and duration. The two
 * kinds of animation exclude each other, since setting one clears the other. Span styling goes
 * through the config* calls, which pass a location and length to native code, while text measuring
 * needs no node and is static.
 */
package com.zy.gpunodeslib;

import android.graphics.Rect;
import android.graphics.RectF;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Label sticker whose public fields mirror the text, font and animation last sent to its native
 * node; resetTextAnimation reads them back whenever the text or font changes.
 */
public class ZYLabel extends ZYSticker {
    /**
     * Last text given to setText or configText; null until one of them is called.
     */
    public String _text = null;
    public String _fontName = null;
    /**
     * Unscaled font size; fitTextFontSize divides the new size by this value to derive how much
     * the frame must grow or shrink.
     */
    public float _fontSize = 30.0f;
    /**
     * Font size times the current sticker scale, e.g. 30 × 1.5 = 45 after setScale(1.5);
     * fitTextFontSize overwrites it with the requested size.
     */
    private float _scaleFontSize = 30.0f;

    /**
     * Object animation; when non-null it takes precedence over _textAnimationType in
     * resetTextAnimation, and this label releases it when it is replaced, when a typed animation
     * is set, or on finalize.
     */
    public ZYUIAnimation _textAnimation = null;
    /**
     * Typed animation code from TextAnimationType; 0 is the value that resetTextAnimation treats
     * as no typed animation to reapply.
     */
    public int _textAnimationType = 0;
    /**
     * Start offset and duration for the typed animation; the one-argument setTextAnimationWithType
     * and resetTextAnimation read these fields, so the defaults 0 and 2.4 hold until the
     * three-argument overload stores new ones.
     */
    public float _textAnimTimeOffset = 0;
    public float _textAnimDuration = 2.4f;

    /*------------------------------- ZYLabel ------------------------------*/
    @Retention(RetentionPolicy.SOURCE)
    public @interface TextAlignment {
        /**
         * Alignment codes passed unchanged to labelSetTextAlignment; source retention means the
         * annotation only marks int parameters and leaves nothing at run time.
         */
        int TextAlignmentHorizVerticalTop = 140;
        int TextAlignmentHorizVerticalCenter = 164;
        int TextAlignmentHorizVerticalBottom = 148;
        int TextAlignmentHorizLeft = 97;
        int TextAlignmentHorizCenter = 100;
        int TextAlignmentHorizRight = 98;

    }

    /**
     * Codes passed as a plain int to labelSetLineBreakMode and to the static measuring call
     * getRectForTextWithFont.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TextLineBreakMode {
        //文字按完整单词换行
        int TextLineBreakByWord = 0;
        //字母或连续字母换行
        int TextLineBreakByLetter = 1;
        //字母裁剪换行
        int TextLineBreakByCliping = 2;
    }

    /**
     * 文字动态动画效果
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TextAnimationType {
        /**
         * 无动画
         */
        int None = 0;
        /**
         * 显示
         */
        int Show = 0;
        /**
         * 打印
         */
        int Print = 1;
        /**
         * 点击
         */
        int Click = 2;
        /**
         * 透明显示
         */
        int OpacityShow = 3;
        /**
         * 缩放显示
         */
        int ZoomPrint = 4;
        /**
         * 向上滚动
         */
        int SmoothUp = 5;
        /**
         * 向下滚动
         */
        int SmoothDown = 6;
        /**
         * 向左滚动
         */
        int SmoothLeft = 7;
        /**
         * 向右滚动
         */
        int SmoothRight = 8;
        /**
         * 振动
         */
        int SinJitter = 9;
        /**
         * 上下振幅
         */
        int SinWing = 10;
        /**
         * 上下弹跳
         */
        int SmoothBounce = 11;
        /**
         * 方块推入
         */
        int PushBox = 12;
        /**
         * 向下弹入
         */
        int BounceDown = 13;
        /**
         * 向上弹入
         */
        int BounceUp = 14;
        /**
         * 逐渐长高
         */
        int GrowUp = 15;
        /**
         * 闪光效果
         */
        int Shine = 16;
        /**
         * 向右推入
         */
        int PushRight = 17;
        /**
         * 向左推入
         */
        int PushLeft = 18;
        /**
         * 缩放弹入
         */
        int ZoomBounce = 19;
        /**
         * 向下弹簧
         */
        int SpringDown = 20;
        /**
         * 向上弹簧
         */
        int SpringUp = 21;
        /**
         * 向右弹簧
         */
        int SpringRight = 22;
        /**
         * 向左弹簧
         */
        int SpringLeft = 23;
        /**
         * 滚动飞入
         */
        int RollIn = 24;
        /**
         * 从上方飞入
         */
        int FlyUp = 25;
        /**
         * 从下方飞入
         */
        int FlyDown = 26;

        /**
         * 渐隐文字
         */
        int Dissove = 27;
        /**
         * 向右渐隐
         */
        int RightOutDissove = 28;
        /**
         * 向左渐隐
         */
        int LeftOutDissove = 29;
        /**
         * 滚动渐隐
         */
        int DissoveOut = 30;
        /**
         * 向右滚出
         */
        int RightRollOut = 31;
        /**
         * 向左滚出
         */
        int LeftRollOut = 32;
        /**
         * 缩放弹出
         */
        int BounceZoomOut = 33;
        /**
         * 向左滚出
         */
        int SmoothLeftOut = 34;
        /**
         * 向右弹出
         */
        int SmoothRightOut = 35;
        /**
         * 向左推出
         */
        int PushLeftOut = 36;
        /**
         * 向右推出
         */
        int PushRightOut = 37;
        /**
         * 向右打印
         */
        int PrintRightOut = 38;
        /**
         * 向左打印
         */
        int PrintLeftOut = 39;
        /**
         * 右转动入
         */
        int SmoothRotateRightIn = 41;
        /**
         * 左转动入
         */
        int SmoothRotateLeftIn = 40;
        /**
         * 中心角落飞入
         */
        int CornerCenter = 42;

    }

    /**
     * Field initializers and these assignments run after super(rect) returns, so any of these
     * fields written during the superclass constructor are replaced here.
     */
    public ZYLabel(RectF rect) {
        super(rect);
        this._text = null;
        this._fontName = null;
        this._fontSize = 30.0f;
        this._type = StickerType.StickerTypeLabel;
    }

    @Override
    public void uiInit() {
        super.uiInit();
        // Reasserts the label type after super.uiInit(), so whatever the superclass assigns there
        // does not stick.
        this._type = StickerType.StickerTypeLabel;
    }

    @Override
    public long createViewNodeWithRect(RectF rect) {
        this._type = StickerType.StickerTypeLabel;
        // Converts the edge-based RectF into x, y, width and height for the native constructor and
        // returns its node handle; e.g. (10,20,110,70) becomes x 10, y 20, width 100, height 50.
        return ZYNativeLib.createZYLabel(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        // Keeps the scaled size in step with the sticker scale: font 30 at scale 2 gives 60.
        _scaleFontSize = _fontSize * scale;
    }

    @Override
    public void didEndScale() {
        super.didEndScale();
    }

    /**
     * Stores the text and hands it to the native label through waitGLEvent rather than the queue
     * most setters here use, then reapplies the current animation so it runs over the new text.
     */
    public void setText(String text) {
        this._text = text;
        ZYUIUtils.waitGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelSetText(getNode(), text);
            }
        });
        resetTextAnimation();
    }

    /**
     * Both values are cached before the native call so that fitTextFontSize compares against the
     * new size; the animation is then reapplied as in setText.
     */
    public void setTextFont(String fontName, float fontSize) {
        this._fontName = fontName;
        this._fontSize = fontSize;
        ZYUIUtils.waitGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelSetTextFont(getNode(), fontName, fontSize);
            }
        });
        resetTextAnimation();
    }

    /**
     * Changes the font size while resizing the frame in proportion, so the text keeps its
     * on-screen scale. With bounds 200×50, _scale 1, old size 30 and new size 45, scale is 1.5 and
     * the new frame is 300×75 around the same center. If the size is unchanged, only the two size
     * fields are written.
     */
    public void fitTextFontSize(float fontSize) {
        _scaleFontSize = fontSize;
        float oldFontSize = _fontSize;
        if (fontSize != oldFontSize) {
            float scale = fontSize / oldFontSize * _scale;
            float oldWidth = (_bounds.right - _bounds.left) * scale;//保证改变字体前缩放相同
            float oldHeight = (_bounds.bottom - _bounds.top) * scale;
            // Saved so that the rotation can be put back once the frame has been replaced.
            float oldAngle = _angle;
            setFrame(new RectF(_center.x - oldWidth / 2, _center.y - oldHeight / 2, _center.x + oldWidth / 2, _center.y + oldHeight / 2));
            setAngle(oldAngle);
            ZYUIUtils.queueGLEvent(new Runnable() {
                @Override
                public void run() {
                    // Uses the cached _fontName, so the face stays as last set and only the size
                    // changes.
                    ZYNativeLib.labelSetTextFont(getNode(), _fontName, fontSize);
                }
            });
            resetTextAnimation();
        }
        // Written last because the ratio above needs the old size.
        _fontSize = fontSize;
    }

    /**
     * Replaces the frame with a width×height rectangle centered on the current _center, e.g.
     * 100×40 around (50,50) gives (0,30,100,70); unlike fitTextFontSize it ignores _scale and
     * leaves the font and animation untouched.
     */
    public void setBoundSize(float width, float height) {
        float angle = _angle;
        float scalewidth = (width / 2);
        float scaleHeight = height / 2;
        invalidateWithFrame(new RectF(_center.x - scalewidth, _center.y - scaleHeight, _center.x + scalewidth, _center.y + scaleHeight));
        //因为重新设了extent,需要再次设置旋转角度,先setframe，再setAngle,
        setAngle(angle);
        needDisplay();
    }

    /**
     * Color is not cached in Java; only the native label holds it.
     */
    public void setTextColor(final float r, final float g, final float b, final float a) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelSetTextColor(getNode(), r, g, b, a);
            }
        });
    }


    public void setLineBreakMode(@TextLineBreakMode final int lineBreakMode) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelSetLineBreakMode(getNode(), lineBreakMode);
            }
        });
    }


    public void setTextAlignment(@TextAlignment final int textAlignment) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelSetTextAlignment(getNode(), textAlignment);
            }
        });
    }


    /**
     * Installs an object animation and clears the typed one, so resetTextAnimation and
     * isContainAnimation see only the object from now on.
     */
    public void setTextAnimation(final ZYUIAnimation animation) {
        // Only a different object is released, so passing the current animation again does not
        // release the one being kept.
        if (_textAnimation != null && _textAnimation != animation) {
            _textAnimation.release();
        }
        this._textAnimation = animation;
        this._textAnimationType = 0;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                // A null animation sends 0 to the native side, which removes the label's
                // animation.
                if (animation != null) {
                    ZYNativeLib.labelSetTextAnimation(getNode(), animation.autoFetch());
                } else {
                    ZYNativeLib.labelSetTextAnimation(getNode(), 0);
                }
            }
        });
    }

    /**
     * Reapplies whichever animation is active after text or font changes: the object if present,
     * otherwise the typed animation with the stored offset and duration.
     */
    public void resetTextAnimation() {
        if (this._textAnimation != null) {
            ZYUIUtils.waitGLEvent(new Runnable() {
                @Override
                public void run() {
                    // _textAnimation is read when the event runs, not captured at the time of the
                    // call.
                    ZYNativeLib.labelSetTextAnimation(getNode(), _textAnimation.autoFetch());
                }
            });
        } else {
            // Type 0 covers both None and Show, so neither is reapplied here.
            if (this._textAnimationType > 0) {
                ZYUIUtils.waitGLEvent(new Runnable() {
                    @Override
                    public void run() {
                        ZYNativeLib.labelSetTextAnimationWithTypeAndTime(getNode(), _textAnimationType, _textAnimTimeOffset, _textAnimDuration);
                    }
                });
            }
        }
    }

    //是否包含动画
    @Override
    public boolean isContainAnimation() {
        // True if either kind of text animation is set, or if the sticker itself reports one.
        return _textAnimationType != 0 || _textAnimation != null || super.isContainAnimation();
    }

    /**
     * Stores the type, offset and duration so that later resets reuse them, and releases any
     * object animation so the typed one takes over.
     */
    public void setTextAnimationWithType(@TextAnimationType final int textAnimationType, final float startTime, final float duration) {
        this._textAnimationType = textAnimationType;
        if (_textAnimation != null) {
            _textAnimation.release();
            _textAnimation = null;
        }
        this._textAnimTimeOffset = startTime;
        this._textAnimDuration = duration;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelSetTextAnimationWithTypeAndTime(getNode(), textAnimationType, startTime, duration);
            }
        });
    }

    /**
     * Keeps the offset and duration already stored, read from the fields when the event runs, e.g.
     * 0 and 2.4 if the three-argument overload was never called.
     */
    public void setTextAnimationWithType(@TextAnimationType final int textAnimationType) {
        this._textAnimationType = textAnimationType;
        if (_textAnimation != null) {
            _textAnimation.release();
            _textAnimation = null;
        }
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelSetTextAnimationWithTypeAndTime(getNode(), _textAnimationType, _textAnimTimeOffset, _textAnimDuration);
            }
        });
    }

    public void setLineNumber(final int lineNum) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelSetLineNumber(getNode(), lineNum);
            }
        });
    }


    /**
     * Measures text without any label node and returns a rect at the origin sized by the native
     * result.
     */
    public static Rect getRectForTextWithFont(String text, String fontName, float fontSize, float fitWidth, int lineBreakMode) {
        // Cleared before the native call and left false on return.
        ZYUIUtils.eventFinished = false;
        Rect rect = new Rect();
        int[] size = new int[2];
        // Called directly, not through the GL event queue; size[0] becomes the rect's width and
        // size[1] its height.
        ZYNativeLib.labelGetSizeForTextWithFont(text, fontName, fontSize, fitWidth, lineBreakMode, size);
        rect.top = 0;
        rect.left = 0;
        rect.right = size[0];
        rect.bottom = size[1];

        return rect;
    }

    /**
     * Sends labelApplyConfig for this node; no Java state changes.
     */
    public void applyConfig() {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelApplyConfig(getNode());
            }
        });
    }

    /**
     * Unlike setText and setTextFont, this caches all three values but queues the native call and
     * does not reapply the animation.
     */
    public void configText(final String text, final String fontName, final float fontSize) {
        this._text = text;
        this._fontName = fontName;
        this._fontSize = fontSize;
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelConfigText(getNode(), text, fontName, fontSize);
            }
        });
    }

    public void configLineWidth(final float lineWidth) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelConfigLineWidth(getNode(), lineWidth);
            }
        });
    }

    //头行首，行间距
    //头行首，就是正式的每段首字和其余极首的字的距离比较，除去标点大部分都是首字顶格，然后下级缩进其余首字
    //行间距，就是内部换行，上一行和下一行的间距，
    public void configParagraph(final float headLineStartSpace, final float lineSpace, final float paragraphSpace) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelConfigParagraph(getNode(), headLineStartSpace, lineSpace, paragraphSpace);
            }
        });
    }

    /**
     * location and length go to native code unchanged; the Java side does no range check, the same
     * as in the other span config calls below.
     */
    public void configTextColor(final float r, final float g, final float b, final float a, final int location, final int length) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelConfigTextColor(getNode(), r, g, b, a, location, length);
            }
        });
    }

    public void configWordSpace(final float wordSpace, final int location, final int length) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelConfigWordSpace(getNode(), wordSpace, location, length);
            }
        });
    }

    public void configLetterSpace(final float letterSpace, final int location, final int length) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelConfigLetterSpace(getNode(), letterSpace, location, length);
            }
        });
    }

    public void configFont(final String fontName, final float fontSize, final int location, final int length) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelConfigFont(getNode(), fontName, fontSize, location, length);
            }
        });
    }

    public void configOutline(final float outlineWidth, final float r, final float g, final float b, final float a, final int location, final int length) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelConfigOutline(getNode(), outlineWidth, r, g, b, a, location, length);
            }
        });
    }

    public void configShadow(final int offsetX, final int offsetY, final float radius, final float opacity, final float r, final float g, final float b, final float a, final int location, final int length) {
        ZYUIUtils.queueGLEvent(new Runnable() {
            @Override
            public void run() {
                ZYNativeLib.labelConfigShadow(getNode(), offsetX, offsetY, radius, opacity, r, g, b, a, location, length);
            }
        });
    }

    /**
     * Only the object animation is released; the typed animation is a plain int and holds nothing
     * to free.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (this._textAnimation != null) {
            this._textAnimation.release();
            this._textAnimation = null;
        }
    }
}
