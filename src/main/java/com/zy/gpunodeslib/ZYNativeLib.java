/*
 * Binds a native graphics library to Java through integer and float constants, effect-name strings
 * and static native methods that create and drive native layers, views, labels, animations,
 * lights, emitters, videos, projections, boxed values, dictionaries and user defaults. Java knows
 * each native object only as a long handle: a create method returns it, and the other methods take
 * it back as their first argument. A long holds no reference, so Java garbage collection frees
 * nothing on the native side. Results wider than one value come back through arrays the caller
 * allocates. The constants are bare ints, so the compiler cannot stop a value from one group
 * reaching a parameter meant for another.
 */
package com.zy.gpunodeslib;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.zy.videoeditor.IHVideoEditor;

import java.nio.ByteBuffer;

/**
 * Every member is static, so callers use the class without an instance. A native declaration links
 * to a symbol only when a native library that provides it has been loaded into the process;
 * calling one before that throws UnsatisfiedLinkError on the first call.
 */
public class ZYNativeLib {
	
	/**
	 * These are bit positions, not masks: the TextAlignment constants below use each one as a
	 * shift count, so HORIZ_SHIT at 6 contributes 1 << 6 = 64. LEFT_SHIT, RIGHT_SHIT and
	 * HORIZ_CENTER_SHIT occupy bits 0 to 2, TOP_SHIT, BOTTOM_SHIT and VERT_CENTER_SHIT occupy bits
	 * 3 to 5, and bits 6 and 7 mark the text direction. If two of these shared a value, two flags
	 * would merge and different alignments would compare equal.
	 */
	private static final int HORIZ_SHIT = 6;
	private static final int HORIZ_CENTER_SHIT = 2;
	/**
	 * VERT_SHIT gives 1 << 7 = 128. Together with HORIZ_SHIT (64), this means each alignment
	 * constant below sets exactly one of the two direction bits: the Horiz ones set 64 and the
	 * Vertical ones set 128.
	 */
	private static final int VERT_SHIT = 7;
	private static final int VERT_CENTER_SHIT = 5;
	private static final int LEFT_SHIT = 0;
	private static final int RIGHT_SHIT = 1;
	private static final int TOP_SHIT = 3;
	private static final int BOTTOM_SHIT = 4;
	
	public static final String ColorPickerEffect = "ColorPicker";
	
	/**
	 * These are pixel layout codes for the int format parameters of the buffer methods below, such
	 * as cpuConvertByteBufferToBitmap and videoInputFrameWithBytebuffer. Several names share one
	 * code. Native code receives only the number, so it cannot tell which alias the caller wrote.
	 */
	public static final int ZYPixelsFormatRGBA = 0;
	public static final int ZYPixelsFormatARGB = 1;
	public static final int ZYPixelsFormatRGB32 = 2;
	public static final int ZYPixelsFormatRGB24 = 3;
	public static final int ZYPixelsFormatARGB4444 = 4;
	public static final int ZYPixelsFormatRGBA4444 = 5;
	public static final int ZYPixelsFormatRGB565 = 6;
	public static final int ZYPixelsFormatRGB555 = 7;
	/**
	 * ZYPixelsFormatYUV_I420, ZYPixelsFormatYUV420P and ZYPixelsFormatYUV420P_YU12 all equal 8, so
	 * choosing between them changes nothing at run time. A Java switch also cannot list two of
	 * them as separate case labels, because duplicate case constants are a compile error.
	 */
	public static final int ZYPixelsFormatYUV_I420 = 8;
    public static final int ZYPixelsFormatYUV420P = 8;
    public static final int ZYPixelsFormatYUV422P = 9;
	public static final int ZYPixelsFormatAlphaOnly = 10;
	public static final int ZYPixelsFormatYUV422SP = 11;
	/**
	 * Code 12 is shared by ZYPixelsFormatYUV422I and ZYPixelsFormatYUV422I_UYVY, while YUYV gets
	 * its own code, 13. The same aliasing holds for 14 (YUV444 and YUV444I) and 16 (YUV420SP and
	 * YUV420SP_NV12).
	 */
	public static final int ZYPixelsFormatYUV422I = 12;
	public static final int ZYPixelsFormatYUV422I_UYVY = 12;
	public static final int ZYPixelsFormatYUV422I_YUYV = 13;
	public static final int ZYPixelsFormatYUV444 = 14;
	public static final int ZYPixelsFormatYUV444I = 14;
	public static final int ZYPixelsFormatYUV420P_YV12 = 15;
	public static final int ZYPixelsFormatYUV420SP = 16;
	public static final int ZYPixelsFormatYUV420SP_NV12 = 16;
    public static final int ZYPixelsFormatYUV420P_YU12 = 8;
	/**
	 * At 17, NV21 is the highest format code defined here. Java declares no bound, so an
	 * out-of-range int still compiles and passes to native code unchanged.
	 */
	public static final int ZYPixelsFormatYUV420SP_NV21 = 17;
	
	/**
	 * The unknown type sits at -1, below the zero-based run, so a test of value >= 0 separates the
	 * three named source kinds from it.
	 */
	public static final int GifSourceTypeUnkonwn = -1;
	public static final int GifSourceTypeImage = 0;
	public static final int GifSourceTypeGif = 1;
	public static final int GifSourceTypeGifMap = 2;
	
	/**
	 * TextAnimationTypeNone and TextAnimationTypeShow are both 0, so native code cannot tell one
	 * from the other. The remaining codes run from 1 to 42 with no gaps, one code per animation
	 * kind.
	 */
	public static final int TextAnimationTypeNone = 0;
	public static final int TextAnimationTypeShow = 0;
	public static final int TextAnimationTypePrint = 1;
	public static final int TextAnimationTypeClick = 2;
	public static final int TextAnimationTypeOpacityShow = 3;
	public static final int TextAnimationTypeZoomPrint = 4;
	public static final int TextAnimationTypeSmoothUp = 5;
	public static final int TextAnimationTypeSmoothDown = 6;
	public static final int TextAnimationTypeSmoothLeft = 7;
	public static final int TextAnimationTypeSmoothRight = 8;
	public static final int TextAnimationTypeSinJitter = 9;
	public static final int TextAnimationTypeSinWing = 10;
	public static final int TextAnimationTypeSmoothBounce = 11;
	public static final int TextAnimationTypePushBox = 12;
	public static final int TextAnimationTypeBounceDown = 13;
	public static final int TextAnimationTypeBounceUp = 14;
	public static final int TextAnimationTypeGrowUp = 15;
	public static final int TextAnimationTypeShine = 16;
	public static final int TextAnimationTypePushRight = 17;
	public static final int TextAnimationTypePushLeft = 18;
	public static final int TextAnimationTypeZoomBounce = 19;
	public static final int TextAnimationTypeSpringDown = 20;
	public static final int TextAnimationTypeSpringUp = 21;
	public static final int TextAnimationTypeSpringRight = 22;
	public static final int TextAnimationTypeSpringLeft = 23;
	public static final int TextAnimationTypeRollIn = 24;
	public static final int TextAnimationTypeFlyUp = 25;
	public static final int TextAnimationTypeFlyDown = 26;
	public static final int TextAnimationTypeDissove = 27;
	public static final int TextAnimationTypeRightOutDissove = 28;
	public static final int TextAnimationTypeLeftOutDissove = 29;
	public static final int TextAnimationTypeDissoveOut = 30;
	public static final int TextAnimationTypeRightRollOut = 31;
	public static final int TextAnimationTypeLeftRollOut = 32;
	public static final int TextAnimationTypeBounceZoomOut = 33;
	public static final int TextAnimationTypeSmoothLeftOut = 34;
	public static final int TextAnimationTypeSmoothRightOut = 35;
	public static final int TextAnimationTypePushLeftOut = 36;
	public static final int TextAnimationTypePushRightOut = 37;
	public static final int TextAnimationTypePrintRightOut = 38;
	public static final int TextAnimationTypePrintLeftOut = 39;
	public static final int TextAnimationTypeSmoothRotateLeftIn = 40;
	public static final int TextAnimationTypeSmoothRotateRightIn = 41;
	public static final int TextAnimationTypeCornerCenter = 42;
	
	/**
	 * This evaluates to 1 + 32 + 64 = 97, from bits 0, 5 and 6. To decode a value: value & 64 is
	 * nonzero for horizontal text, value & 7 isolates the horizontal choice (here 1), and value &
	 * 56 isolates the vertical choice (here 32).
	 */
	public static final int TextAlignmentHorizLeft = (1 << LEFT_SHIT) | (1 << VERT_CENTER_SHIT) | (1 << HORIZ_SHIT);				//Horizontal text, left aligned, vertically centered
	/**
	 * This evaluates to (1 << 2) + (1 << 5) + (1 << 6) = 4 + 32 + 64 = 100.
	 */
	public static final int TextAlignmentHorizCenter = (1 << HORIZ_CENTER_SHIT) | (1 << VERT_CENTER_SHIT) | (1 << HORIZ_SHIT);		//Horizontal text, centered both horizontally and vertically
	/**
	 * This evaluates to 2 + 32 + 64 = 98; it differs from the left-aligned value only in bit 1
	 * versus bit 0.
	 */
	public static final int TextAlignmentHorizRight = (1 << RIGHT_SHIT) | (1 << VERT_CENTER_SHIT) | (1 << HORIZ_SHIT);				//Horizontal text, right aligned, vertically centered
	/**
	 * This evaluates to 1 + 8 + 64 = 73, because TOP_SHIT at 3 replaces the vertical-center bit.
	 */
	public static final int TextAlignmentHorizLeftTop = (1 << LEFT_SHIT) | (1 << TOP_SHIT) | (1 << HORIZ_SHIT);			//Horizontal text, top left aligned
	/**
	 * This evaluates to 64 + 4 + 8 = 76. The operands are written in a different order from the
	 * lines around it, which does not change the value because OR is commutative.
	 */
	public static final int TextAlignmentHorizTop = (1 << HORIZ_SHIT) | (1 << HORIZ_CENTER_SHIT) | (1 << TOP_SHIT);		//Horizontal text, top aligned, horizontally centered
	/**
	 * This evaluates to 2 + 8 + 64 = 74.
	 */
	public static final int TextAlignmentHorizRightTop = (1 << RIGHT_SHIT) | (1 << TOP_SHIT) | (1 << HORIZ_SHIT);		//Horizontal text, top right aligned
	/**
	 * This evaluates to 1 + 16 + 64 = 81, since BOTTOM_SHIT at 4 contributes 16.
	 */
	public static final int TextAlignmentHorizLeftBottom = (1 << LEFT_SHIT) | (1 << BOTTOM_SHIT) | (1 << HORIZ_SHIT);	//Horizontal text, bottom left aligned
	/**
	 * This evaluates to 16 + 64 + 4 = 84.
	 */
	public static final int TextAlignmentHorizBottom = (1 << BOTTOM_SHIT) | (1 << HORIZ_SHIT) | (1 << HORIZ_CENTER_SHIT);//Horizontal text, bottom aligned, horizontally centered
	/**
	 * This evaluates to 2 + 16 + 64 = 82.
	 */
	public static final int TextAlignmentHorizRightBottom = (1 << RIGHT_SHIT) | (1 << BOTTOM_SHIT) | (1 << HORIZ_SHIT);	//Horizontal text, bottom right aligned
	
	/**
	 * The vertical set repeats the horizontal bit pattern but adds 128 instead of 64, so each
	 * vertical value is its horizontal counterpart plus 64. Here 1 + 32 + 128 = 161, against 97
	 * for the horizontal left value.
	 */
	public static final int TextAlignmentVerticalLeft = (1 << LEFT_SHIT) | (1 << VERT_CENTER_SHIT) | (1 << VERT_SHIT);				//Vertical text, left aligned, vertically centered
	/**
	 * This evaluates to 4 + 32 + 128 = 164.
	 */
	public static final int TextAlignmentVerticalCenter = (1 << HORIZ_CENTER_SHIT) | (1 << VERT_CENTER_SHIT) | (1 << VERT_SHIT);		//Vertical text, centered both horizontally and vertically
	/**
	 * This evaluates to 2 + 32 + 128 = 162.
	 */
	public static final int TextAlignmentVerticalRight = (1 << RIGHT_SHIT) | (1 << VERT_CENTER_SHIT) | (1 << VERT_SHIT);				//Vertical text, right aligned, vertically centered
	/**
	 * This evaluates to 1 + 8 + 128 = 137.
	 */
	public static final int TextAlignmentVerticalLeftTop = (1 << LEFT_SHIT) | (1 << TOP_SHIT) | (1 << VERT_SHIT);			//Vertical text, top left aligned
	/**
	 * This evaluates to 128 + 4 + 8 = 140.
	 */
	public static final int TextAlignmentVerticalTop = (1 << VERT_SHIT) | (1 << HORIZ_CENTER_SHIT) | (1 << TOP_SHIT);		//Vertical text, top aligned, horizontally centered
	/**
	 * This evaluates to 2 + 8 + 128 = 138.
	 */
	public static final int TextAlignmentVerticalRightTop = (1 << RIGHT_SHIT) | (1 << TOP_SHIT) | (1 << VERT_SHIT);		//Vertical text, top right aligned
	/**
	 * This evaluates to 1 + 16 + 128 = 145.
	 */
	public static final int TextAlignmentVerticalLeftBottom = (1 << LEFT_SHIT) | (1 << BOTTOM_SHIT) | (1 << VERT_SHIT);	//Vertical text, bottom left aligned
	/**
	 * This evaluates to 16 + 128 + 4 = 148.
	 */
	public static final int TextAlignmentVerticalBottom = (1 << BOTTOM_SHIT) | (1 << VERT_SHIT) | (1 << HORIZ_CENTER_SHIT);//Vertical text, bottom aligned, horizontally centered
	/**
	 * This evaluates to 2 + 16 + 128 = 146, the largest alignment value defined here.
	 */
	public static final int TextAlignmentVerticalRightBottom = (1 << RIGHT_SHIT) | (1 << BOTTOM_SHIT) | (1 << VERT_SHIT);	//Vertical text, bottom right aligned
	
	/**
	 * Each alias copies the int of the constant it names, so TextAlignmentHorizLeftCenter is 97.
	 * Comparing a value against either name gives the same result.
	 */
	public static final int TextAlignmentHorizLeftCenter = TextAlignmentHorizLeft;			//Horizontal left, vertically centered
	public static final int TextAlignmentHorizRightCenter = TextAlignmentHorizRight;			//The horizontal right, vertically centered
	public static final int TextAlignmentHorizCenterCenter = TextAlignmentHorizCenter;		//Horizontal middle, vertical center
	public static final int TextAlignmentHorizTopCenter = TextAlignmentHorizTop;				//Horizontal text, top, horizontally centered
	public static final int TextAlignmentHorizBottomCenter = TextAlignmentHorizBottom;		//Horizontal text, bottom, horizontally centered
	public static final int TextAlignmentVerticalLeftCenter = TextAlignmentVerticalLeft;		//Vertical text, left, vertically centered
	public static final int TextAlignmentVerticalRightCenter = TextAlignmentVerticalRight;	//Vertical text, right, vertically centered
	public static final int TextAlignmentVerticalCenterCenter = TextAlignmentVerticalCenter;	//Vertical text, centered both horizontally and vertically
	public static final int TextAlignmentVerticalTopCenter = TextAlignmentVerticalTop;		//Vertical text, top, horizontally centered
	public static final int TextAlignmentVerticalBottomCenter = TextAlignmentVerticalBottom;	//Vertical text, bottom, horizontally centered
	/**
	 * TextAlignmentCenter is 100, the horizontal centered value. It is not the vertical centered
	 * value, which is 164.
	 */
	public static final int TextAlignmentCenter = TextAlignmentHorizCenter;					//Centered both horizontally and vertically


	/**
	 * These three line-break codes go to int lineBreakMode or breakMode parameters, such as those
	 * of labelLayerSetLineBreakMode and labelGetSizeForTextWithFont. LineBreakByWord is 0, so an
	 * int field left at Java's default of 0 selects it.
	 */
	public static final int LineBreakByWord = 0;				//according to the word broken newline
	public static final int LineBreakByLetter = 1;				//According to each letter broken newline
	public static final int LineBreakByCliping = 2;				//According to the letters after cut newlines
	
	/**
	 * Layer content modes 0 to 12 carry the same numbers, in the same order, as the
	 * ViewContentMode constants below, so a view mode passed where a layer mode is expected
	 * arrives as the matching number. Codes 13 to 18 exist only on the layer side.
	 */
	public static final int LayerContentModeScaleToFill = 0;
	public static final int LayerContentModeScaleAspectFit = 1;
	public static final int LayerContentModeScaleAspectFill = 2;
	public static final int LayerContentModeRedraw = 3;
	public static final int LayerContentModeCenter = 4;
	public static final int LayerContentModeTop = 5;
	public static final int LayerContentModeBottom = 6;
	public static final int LayerContentModeLeft = 7;
	public static final int LayerContentModeRight = 8;
	public static final int LayerContentModeTopLeft = 9;
	public static final int LayerContentModeTopRight = 10;
	public static final int LayerContentModeBottomLeft = 11;
	public static final int LayerContentModeBottomRight = 12;
	public static final int LayerContentModeAspectCrop = 13;
	public static final int LayerContentModeBlackPad =14;
	public static final int LayerContentModeGlassBlur = 15;
	public static final int LayerContentModeMiddleBlur = 16;
	public static final int LayerContentModeGreatBlur = 17;
	public static final int LayerContentModeMosaicBlur = 18;
	/**
	 * Custom is -1 rather than the next free code, 19, so it stays apart from the zero-based run
	 * as that run grows.
	 */
	public static final int LayerContentModeCustom = -1;
	
	/**
	 * These run from 0 to 12 in the same order as LayerContentModeScaleToFill through
	 * LayerContentModeBottomRight. Keeping the two lists in step matters wherever one is converted
	 * to the other by value.
	 */
	public static final int ViewContentModeScaleToFill = 0;
	public static final int ViewContentModeScaleAspectFit = 1;
	public static final int ViewContentModeScaleAspectFill = 2;
	public static final int ViewContentModeRedraw = 3;
	public static final int ViewContentModeCenter = 4;
	public static final int ViewContentModeTop = 5;
	public static final int ViewContentModeBottom = 6;
	public static final int ViewContentModeLeft = 7;
	public static final int ViewContentModeRight = 8;
	public static final int ViewContentModeTopLeft = 9;
	public static final int ViewContentModeTopRight = 10;
	public static final int ViewContentModeBottomLeft = 11;
	public static final int ViewContentModeBottomRight = 12;
	
	/**
	 * These texture orientation codes run from 0 to 7. They are a separate scale from the
	 * PixelsRotation constants below, which run from 0 to 3, so the value 2 means RotationRight
	 * here but PixelsRotation180Degree there.
	 */
	public static final int NoRotation = 0;
	public static final int RotationLeft = 1;
	public static final int RotationRight = 2;
	public static final int VerticalFlip = 3;
	public static final int HorizontalFlip = 4;
	public static final int RotationVerticalFlipAndRight = 5;
	public static final int RotationHorizontalFlipAndRight = 6;
	public static final int Rotation180Texture = 7;
	
	/**
	 * These three mosaic blur styles go to the plain int blurType of mosaicSetBlurType, so the
	 * compiler accepts any int in their place.
	 */
	public static final int MosaicBlurTypePixellate = 0;
	public static final int MosaicBlurTypeGlassblur = 1;
	public static final int MosaicBlurTypeGreatblur = 2;
	
	/**
	 * Mask fitting codes for the int maskMode of layerSetMaskMode; layerGetMaskMode returns the
	 * same kind of int.
	 */
	public static final int LayerMaskModeScaleToFill = 0;
	public static final int LayerMaskModeAspectToFit = 1;
	public static final int LayerMaskModeCenter = 2;
	public static final int LayerMaskModeCenterToFill = 3;
	/**
	 * Auto is -1, outside the 0 to 3 run, following the same pattern as LayerContentModeCustom and
	 * GifSourceTypeUnkonwn.
	 */
	public static final int LayerMaskModeAuto = -1;
	
	/**
	 * These connect modes, numbered 0 to 2, are the int values taken by
	 * nodeProjectionSetTransitionConnectMode.
	 */
	public static final int TransitionConnectModeIntersected = 0;
	public static final int TransitionConnectModeAttached = 1;
	public static final int TransitionConnectModePadded = 2;
	
	/**
	 * These are codes for positionAnimationSetAlignTo. The start and end points themselves are set
	 * separately as x and y floats through positionAnimationSetAlignToStartPoint and
	 * positionAnimationSetAlignToEndPoint.
	 */
	public static final int AnimationPathAlignToNone = 0;		//not aligned
	public static final int AnimationPathAlignToStart = 1;		//Start Point Alignment
	public static final int AnimationPathAlignToEnd = 2;		//aligned to end
	
	/**
	 * The integer literals are widened to float at compile time, giving 3.0f and 5.0f. Static
	 * final primitives initialized with constant expressions are inlined into the classes that
	 * read them, so changing any constant in this class means recompiling those callers.
	 */
	public static final float EmitterDefaultLifeTime = 3;
	public static final float EmitterDefaultBirthRate = 5;
	
	/**
	 * The property animation types run from 2 (alpha) to 6 (rect). They are passed as the int type
	 * of createZYPropertyAnimation.
	 */
	public static final int AnimationTypeAlpha = 2;
	public static final int AnimationTypeAngle = 3;
	public static final int AnimationTypeScale = 4;
	public static final int AnimationTypeCenter = 5;
	public static final int AnimationTypeRect = 6;
	
	/**
	 * Join codes 0 to 3 and cap codes 0 to 2 reuse the same small numbers, so StrokeLineJoinBevel
	 * and StrokeLineCapRound are both 1. labelLayerSetStroke takes capStyle and joinStyle as
	 * neighbouring ints, so swapping them still compiles.
	 */
	public static final int  StrokeLineJoinRound = 0;		//round angle
	public static final int   StrokeLineJoinBevel = 1;		//bevel
	public static final int  StrokeLineJoinMiter = 2;		//smooth transitions
	public static final int  StrokeLineJoinMiterFixed  = 3;	//fix smooth transitions
	public static final int  StrokeLineCapButt = 0;			//flat end
	public static final int  StrokeLineCapRound = 1;		//round head
	public static final int  StrokeLineCapSquare = 2;		//square end
	/**
	 * Each code counts quarter turns, so the code times 90 gives the angle:
	 * PixelsRotation270Degree is 3, and 3 × 90 = 270.
	 */
	public static final int  PixelsRotationNone = 0;		//no rotation
	public static final int  PixelsRotation90Degree = 1;	//rotate 90 degrees
    public static final int  PixelsRotation180Degree = 2;	//rotated 180 degrees
    public static final int PixelsRotation270Degree = 3;	//rotated 270 degrees
	 
	/**
	 * Mosaic shape codes for mosaicSetRectType; only 0 and 1 are defined.
	 */
	public static final int MosaicRectTypeRect = 0;			//square
	public static final int MosaicRectTypeCircle = 1;		//Round   
	/**
	 * Easing codes: Linear is 0, and then ten families (Sine, Quad, Cubic, Quart, Quint, Expo,
	 * Circ, Elastic, Back, Bounce) each take three consecutive codes in the order EaseIn, EaseOut,
	 * EaseInOut. Counting families from 0, family f has EaseIn at 3f + 1; Bounce is f = 9, which
	 * gives 28, and its EaseInOut is 30.
	 */
	public static final int 	TimeFunc_Linear = 0;                   //linear
	public static final int 	TimeFunc_Sine_EaseIn = 1;
    public static final int 	TimeFunc_Sine_EaseOut = 2;
    public static final int 	TimeFunc_Sine_EaseInOut = 3;
	
	public static final int 	TimeFunc_Quad_EaseIn = 4;
    public static final int 	TimeFunc_Quad_EaseOut = 5;
    public static final int 	TimeFunc_Quad_EaseInOut = 6;
	
	public static final int 	TimeFunc_Cubic_EaseIn = 7;
    public static final int 	TimeFunc_Cubic_EaseOut = 8;
    public static final int 	TimeFunc_Cubic_EaseInOut = 9;
	
	public static final int 	TimeFunc_Quart_EaseIn = 10;
    public static final int 	TimeFunc_Quart_EaseOut = 11;
    public static final int 	TimeFunc_Quart_EaseInOut = 12;
	
	public static final int 	TimeFunc_Quint_EaseIn = 13;
	public static final int 	TimeFunc_Quint_EaseOut = 14;
	public static final int 	TimeFunc_Quint_EaseInOut = 15;
	
	public static final int 	TimeFunc_Expo_EaseIn = 16;
	public static final int 	TimeFunc_Expo_EaseOut = 17;
	public static final int 	TimeFunc_Expo_EaseInOut = 18;
	
	
	public static final int 	TimeFunc_Circ_EaseIn = 19;
	public static final int 	TimeFunc_Circ_EaseOut = 20;
	public static final int 	TimeFunc_Circ_EaseInOut = 21;
	
	
	public static final int 	TimeFunc_Elastic_EaseIn = 22;
	public static final int 	TimeFunc_Elastic_EaseOut = 23;
	public static final int 	TimeFunc_Elastic_EaseInOut = 24;
	
	
	public static final int 	TimeFunc_Back_EaseIn = 25;
	public static final int 	TimeFunc_Back_EaseOut = 26;
	public static final int 	TimeFunc_Back_EaseInOut = 27;
	
	public static final int 	TimeFunc_Bounce_EaseIn = 28;
	public static final int 	TimeFunc_Bounce_EaseOut = 29;
	public static final int 	TimeFunc_Bounce_EaseInOut = 30;
	
	/**
	 * Codes 31 to 36 break the three-per-family pattern, with one standalone code each, ending at
	 * TimeFunc_SpringOut.
	 */
	public static final int 	TimeFunc_SpringEase = 31;       
	public static final int 	TimeFunc_BounceDrop = 32;           
	public static final int 	TimeFunc_SinCurveLoop = 33;  
	public static final int 	TimeFunc_SinBounce = 34;  
	
	public static final int      TimeFunc_SpringLeft = 35;  
	public static final int      TimeFunc_SpringOut = 36;       
	
    /**
     * Default and BlackPad share 0, so a zero int selects black padding. These numbers do not line
     * up with the LayerContentMode padding names (LayerContentModeBlackPad is 14 and
     * LayerContentModeGlassBlur is 15), so values cannot be copied between the two sets.
     */
    public static final int     VideoPaddingModeDefault = 0;
    public static final int     VideoPaddingModeBlackPad = 0;             //completed with black
    public static final int     VideoPaddingModeGlassBlur = 1;            //padding with lightly blurred content
    public static final int     VideoPaddingModeGreatBlur = 2;            //padding with fully blurred content
    public static final int     VideoPaddingModeAspectCrop = 3;    
	
    /**
     * This float default suits the float duration parameters of the transition setters, such as
     * videoSetTransitionDuration. Like the other constants, it is inlined into callers at compile
     * time.
     */
    public static final float    VideoDefaultTransitionDuration =2.0f;  
	/**
	 * Discrete timing kinds 0 to 6. Near the end of the class, timing is applied through separate
	 * animationSetDiscreteTimeWith methods rather than through one int parameter, because each
	 * kind takes differently shaped arguments.
	 */
	public static final  int     DiscreteTimeTypeDefault = 0;   
	public static final  int     DiscreteTimeTypeLinear = 1;        
	public static final  int      DiscreteTimeTypeSmoothFunc = 2;     
	public static final  int    DiscreteTimeTypeSmoothConstDuration = 3;  
	public static final  int     DiscreteTimeTypeSmoothCoeffDuration = 4;    
	public static final  int     DiscreteTimeTypeSinFunc  = 5;   
	public static final  int     DiscreteTimeTypeCustomFunc = 6;                         
	
	/**
	 * Only two record types are defined, 0 and 1. They fit the int type of ZYGPUViewSetRecordType.
	 */
	public static final int FrameMediaRecordTypeReadPixels = 0;
	public static final int FrameMediaRecordTypeAndroidRecordSurface = 1;
///////////////////////////////////////////////effect////////////////////////////////////////////
	
public static final String dreamy = "dreamy";
/**
 * Each effect constant is spelled exactly like its identifier. Renaming an identifier leaves the
 * string sent to native code unchanged, while editing a literal changes it. String.equals is
 * case-sensitive, so a spelling with different capitals is a different name. These are plain
 * Strings that fit the String effect and transition parameters below, and Java does not check that
 * any of them exists natively.
 */
public static final String dreamyzoom = "dreamyzoom";
public static final String hsvfade = "hsvfade";
public static final String butterflyWaveScrawler = "butterflyWaveScrawler";
public static final String advancedmosaic = "advancedmosaic";
public static final String slide = "slide";
public static final String colourDistance = "colourDistance";
public static final String mosaiczoom = "mosaiczoom";
public static final String starwipe = "starwipe";
public static final String fadein = "fadein";
public static final String doomscreen = "doomscreen";
public static final String flash = "flash";
public static final String warpfade = "warpfade";
public static final String doorway = "doorway";
public static final String linearblur = "linearblur";
public static final String swirl = "swirl";
public static final String tilescanline = "tilescanline";
public static final String stereoViewerToy = "stereoViewerToy";
public static final String heartwipe = "heartwipe";
public static final String cube = "cube";
public static final String luminancemelt = "luminancemelt";
public static final String pagecurl = "pagecurl";
public static final String finalGaussianNoise = "finalGaussianNoise";
public static final String pixelize = "pixelize";
public static final String glitch = "glitch";
public static final String defocusBlur = "defocusBlur";
public static final String randomsquares = "randomsquares";
public static final String radial = "radial";
public static final String tilewaveBottomToTop = "tilewaveBottomToTop";
public static final String crazyparametricfun = "crazyparametricfun";
public static final String flyeye = "flyeye";
public static final String fold = "fold";
public static final String powerdisformation = "powerdisformation";
public static final String wipeup = "wipeup";
public static final String crosshatch = "crosshatch";
public static final String burn = "burn";
public static final String waterdrop = "waterdrop";
public static final String pinwheel = "pinwheel";
public static final String crosszoom = "crosszoom";
public static final String atmosphericSlidershow = "atmosphericSlidershow";
public static final String dissolve = "dissolve";
public static final String potleaf = "potleaf";
public static final String circlecrop = "circlecrop";
public static final String dispersionblur = "dispersionblur";
public static final String fadewhite = "fadewhite";
public static final String polkadots = "polkadots";
public static final String polkaDotsCurtain = "polkaDotsCurtain";
public static final String bounce = "bounce";
public static final String kalerdoscope = "kalerdoscope";
public static final String circleopen = "circleopen";
public static final String fadeout = "fadeout";
public static final String fademerge = "fademerge";
public static final String squareswipe = "squareswipe";
public static final String fadecolor = "fadecolor";
public static final String reveal = "reveal";
public static final String puzzleright = "puzzleright";
public static final String swap = "swap";
public static final String invertedPagecurl = "invertedPagecurl";
public static final String morph = "morph";
public static final String ripple = "ripple";
public static final String simpleflip = "simpleflip";

	
	/**
	 * Passes a sub-folder name as a String. Like every String-taking native here, a null argument
	 * reaches native code as a null reference, and Java adds no check.
	 */
	public static native void ZYNativeAddAssetsSubFolder(String subFolder);
	
	/**
	 * This call and the CPU time, memory and heap calls below take no handle and read process-wide
	 * state. Their results come back as a String, a double and a long respectively.
	 */
	public static native String ZYGetNativeLibVersion();
	
	public static native double ZYGetCPUTime();
	
	public static native long ZYGetNativeMemery();
	
	public static native void ZYPrintHeap();
	
	public static native void ZYNativeAddGlobalSearchPath(String searchPath);
	
	public static native void ZYSetEnablePrint(boolean enable);
	
	/**
	 * Takes the Context and its AssetManager as two separate arguments; context.getAssets()
	 * supplies the second. Java enforces no call order between this method and the other natives.
	 */
	public static native void ZYSetNativeContext(Context context, AssetManager assets);
	
	/**
	 * Takes no arguments. Handles created earlier remain ordinary long values in Java, so nothing
	 * on the Java side marks them as unusable afterwards.
	 */
	public static native void ZYDestroyGPUEnvironment();
	
	/**
	 * Start, stop, record type and display optimization take the ZYGPUView object itself rather
	 * than a long handle, so native code receives a JNI reference to it for the duration of each
	 * call.
	 */
	public static native void ZYGPUViewStart(ZYGPUView view);
	
	public static native void ZYGPUViewStop(ZYGPUView view);
	
	public static native void ZYGPUViewSetRecordType(ZYGPUView view, int type);
	
	public static native void ZYGPUViewAllowDisplayOptimization(ZYGPUView view, boolean allow);
	
	public static native boolean ZYGPUViewIsAllowDisplayOptimization(ZYGPUView view);
	
	/**
	 * Textures are addressed by int names with explicit width and height, since an int carries no
	 * size. The blend flag is a plain boolean passed through unchanged.
	 */
	public static native void ZYCopyTexture(int srcTexture, int dstTexture, boolean blend, int w, int h);
	
	/**
	 * The float[] matrix is passed as one array reference, and the caller decides its length. Java
	 * arrays cannot be resized by the callee.
	 */
	public static native void ZYCopyTextureWithMatrix(int srcTexture, int dstTexture, boolean blend, int w, int h, float[] matrix);
	
	/**
	 * Passes source and destination sizes separately from the float rectangle x, y, w, h, so the
	 * rectangle can hold fractional values while the texture sizes stay integral.
	 */
	public static native void ZYCopyTextureWithRect(int srcTexture, int dstTexture, int texW, int texH,
													int dstW, int dstH, float x, float y, float w, float h);
	
	/**
	 * Returns a byte[] instead of filling a caller array, so the length of the returned array
	 * tells the caller how many bytes came back. A null return from native code is possible in JNI
	 * and would surface as null here.
	 */
	public static native byte[] ZYReadTextureWithRect(int texture, int texW, int texH, int dstW, int dstH, float x, float y, float w, float h);
	
	/**
	 * ZYRelease, ZYRetain and ZYRefCount share a single long instance parameter. Any handle from
	 * the create methods fits them, and the compiler cannot tell a released handle from a live
	 * one.
	 */
	public static native void ZYRelease(long instance);
	
	public static native void ZYRetain(long instance);
	
	public static native long ZYRefCount(long instance);
	
	/**
	 * Two ways to copy a texture into a ZYRecordSurface: ZYCopyTexture2Surface adds a blend flag,
	 * and ZYCopyTextureToSurface leaves it out. Both take the matrix array and a float timestamp.
	 */
	public static native void ZYCopyTexture2Surface(int srcTexture, boolean blend, ZYRecordSurface surface, int w, int h, float[] matrix, float timestamp);
	
	public static native void ZYCopyTextureToSurface(int srcTexture, ZYRecordSurface surface, int w, int h, float[] matrix, float timestamp);

	/**
	 * ZYGenTextureWithSize returns one int texture name. ZYGenTexture returns void, so its names
	 * can come back only through the caller's int[]. The separate length argument is not checked
	 * against textures.length in Java.
	 */
	public static native int ZYGenTextureWithSize(int w, int h);
	
	public static native void ZYGenTexture(int[] textures, int length);

	/**
	 * Takes the same int texture names that the two generators above produce.
	 */
	public static native void ZYReleaseTexture(int texture);

	public static native void ZYSetOutputResolution(ZYGPUView gpuView, int width, int height);

	/**
	 * ZYNewProgramForName returns a long program handle, and ZYReleaseProgram takes that handle
	 * back. By contrast, ZYAddProgram below returns void, so it cannot report a rejected shader
	 * through its result.
	 */
	public static native long ZYNewProgramForName(String name);

	public static native void ZYReleaseProgram(long program);

	public static native void ZYOnce(long once);
	
	/**
	 * ZYSetTag and ZYGetTag store and read an int on any long object handle. nodeSetTag and
	 * nodeProjectionRemoveMosaicWithTag use the same int type.
	 */
	public static native void ZYSetTag(long object, int tag);

	public static native int ZYGetTag(long object);

	/**
	 * Returns an int for a program name; the String is of the same kind as the effect constants
	 * above.
	 */
	public static native int ZYTransitionInputCountForProgram(String program);
	
	/**
	 * Registers a name with vertex and fragment source text as three Strings, returning nothing.
	 */
	public static native void ZYAddProgram(String name, String vs, String fs);
	
	public static native void ZYSetSystemDefaultFontName(String fontName);
	
	public static native void ZYShutDownFreeType();
	
	/**
	 * Turns a ByteBuffer of pixels into a Bitmap. Width, height and stride describe the input,
	 * format takes a ZYPixelsFormat-style int, rotation and flip orient the image, and outWidth
	 * and outHeight set the result size. Native code creates the returned Bitmap, so a null return
	 * is the only Java-visible failure short of an exception.
	 */
	public static native Bitmap cpuConvertByteBufferToBitmap(ByteBuffer buffer, int width, int height, int stride, int format, int rotation, boolean flip, int outWidth, int outHeight);
	
	/**
	 * The cpu and gpu variants share one signature and differ only in name. Both take a float
	 * scale instead of an explicit output size, and neither has a flip flag.
	 */
	public static native Bitmap cpuConvertPixelsFormatToBitmap(ByteBuffer buffer, int width, int height, int stride, int format, int rotation, float scale);
	
	public static native Bitmap gpuConvertPixelsFormatToBitmap(ByteBuffer buffer, int width, int height, int stride, int format, int rotation, float scale);
	
	/**
	 * Returns a long handle for a Bitmap at a float scale. The Bitmap is passed as a Java
	 * reference for the call.
	 */
	public static native long framebufferForBitmap(Bitmap bitmap, float scale);
	
	/**
	 * Filter node handles come from createZYFilterNodeWithEffectName or createZYFilterNode.
	 * filterNodeSetFloat sets one float by String key, while filterNodeSetParam takes a long of
	 * the same type that the createZYValueWith factories return, so compound values can go through
	 * one signature.
	 */
	public static native void filterNodeSetFloat(long node, String key, float value);
	
	public static native void filterNodeSetParam(long node, String key, long param);
	
	/**
	 * Takes a time and a duration as floats; the node and layer timeline setters use the same
	 * start-plus-duration pairing.
	 */
	public static native void  filterNodeSetTime(long node, float time, float duration);
	
	public static native void filterNodeHoldOutput(long node, boolean hold);
	
	public static native void filterNodeFilterReleaseOutput(long node);
	
	/**
	 * filterNodeFilterInput carries a float timestamp, and filterNodeFilterTexture does not. The
	 * getters below return the output texture and its width and height as three separate ints,
	 * each needing its own call.
	 */
	public static native void filterNodeFilterInput(long node, int input, int width, int height, float timestamp);
	
	public static native void filterNodeFilterTexture(long node, int texture, int width, int height);
	
	public static native void filterNodeSetOutputSize(long node, int width, int height);
	
	public static native int filterNodeGetOutputTexture(long node);
	
	public static native int filterNodeGetOutputWidth(long node);
	
	public static native int filterNodeGetOutputHeight(long node);
	
	public static native String filterNodeGetEffectName(long node);
	
	/**
	 * A filter link is built from one effect name. filterLinkFilterImage takes a Bitmap and
	 * returns a Bitmap. filterLinkSetFilterParam adds a String name beyond filterLinkSetParam,
	 * which addresses one filter within the link by that name.
	 */
	public static native long createZYFilterLink(String effectName);
	
	public static native Bitmap filterLinkFilterImage(long link, Bitmap bitmap);
	
	public static native void filterLinkSetParam(long link, String key, long param);
	
	public static native void filterLinkSetFilterParam(long link, String name, String key, long param);
	
	public static native long createZYFilterNodeWithEffectName(String effectName);
	
	/**
	 * Builds a node from three Strings (tag, program and fs), unlike
	 * createZYFilterNodeWithEffectName, which needs only the effect name.
	 */
	public static native long createZYFilterNode(String tag, String program, String fs);
	
	public static native long createUIFilter();
	
	/**
	 * createUIFilterWithEffect binds an output ZYRecordSurface when it is created. For a handle
	 * from createUIFilter, uifilterSetOutputSurface sets the surface after creation.
	 */
	public static native long createUIFilterWithEffect(String effectName, ZYRecordSurface surface);
	
	public static native void uifilterSetParams(long object, String key, long param);
	
	public static native void uifilterSetEffectName(long object, String effectName);
	
	public static native void uifilterSetOutputSize(long object, int width, int height);
	
	public static native void uifilterSetOutputSurface(long object, ZYRecordSurface surface);
	
	/**
	 * Input images are addressed by an int index, so a filter with several inputs gets one call
	 * per Bitmap.
	 */
	public static native void uifilterSetInputImageAtIndex(long object, Bitmap bitmap, int index);
	
	public static native void uifilterNewReadyAtTime(long object, int type, float timestamp);
	
	/**
	 * Effect view calls split into two sides. The effect side has effectViewSetEffect and its
	 * parameter setters. The source side has effectViewSetSourceEffect, its parameter setter,
	 * size, rotation and effectViewNewSourceFrame. Of these, only float effect parameters can be
	 * read back, through effectViewGetEffectParamFloatValue.
	 */
	public static native long createEffectView();
	
	public static native void effectViewSetEffect(long view, String name);
	
	public static native float effectViewGetEffectParamFloatValue(long view, String key);
	
	public static native void effectViewSetEffectParamValue(long view, String key, long value);
	
	public static native void effectViewSetEffectImageParam(long view, String key, Bitmap bitmap, boolean restoreCachetexture);
	
	public static native void effectViewSetSourceEffect(long view, String name);
	
	public static native void effectViewSetSourceParamValue(long view, String key, long value);
	
	public static native void effectViewNewSourceFrame(long view);
	
	public static native void effectViewSetSourceSize(long view, int width, int height);
	
	public static native void effectViewSetSourceRotation(long view, int rotation);
	
	/**
	 * The camera editor's parameter setters come in one-, two-, three- and four-float widths, plus
	 * a long form and a Bitmap form, each keyed by a String. Java does not check that a key
	 * matches the width used.
	 */
	public static native long createCameraEditor();
	
	public static native void cameraEditorSetEffect(long editor, String name);
	
	public static native float cameraEditorGetEffectParamFloatValue(long editor, String key);
	
	public static native void cameraEditorSetEffectParamValue(long editor, String key, long value);
	
	public static native void cameraEditorSetEffectFloatParam(long editor, String key, float value);
	
	public static native void cameraEditorSetEffectTwoFloatParam(long editor, String key, float value0, float value1);
	
	public static native void cameraEditorSetEffectThreeFloatParam(long editor, String key, float value0, float value1, float value2);
	
	public static native void cameraEditorSetEffectFourFloatParam(long editor, String key, float value0, float value1, float value2, float value3);
	
	public static native void cameraEditorSetEffectImageParam(long editor, String key, Bitmap bitmap, boolean restoreCachetexture);
	
	/**
	 * Unlike ZYAddProgram, which returns void, this returns a boolean, so a caller can react when
	 * a program is not accepted.
	 */
	public static native boolean cameraEditorAddGLProgram(long editor, String glProgramName, String vs, String fs);
	
	public static native void cameraEditorAllowCapture(long editor, boolean allow);
	
	public static native void cameraEditorAllowRecord(long editor, boolean allow);
	
	/**
	 * Input, capture and record rotation are three independent ints, so changing one leaves the
	 * other two as they were set.
	 */
	public static native void cameraEditorSetInputRotation(long editor, int rotation);
	
	public static native void cameraEditorSetCaptureRotation(long editor, int rotation);
	
	public static native void cameraEditorSetRecordRotation(long editor, int rotation);
	
	/**
	 * cameraEditorReleaseInputTexture takes exactly the arguments of cameraEditorInputTexture, so
	 * a caller can pass the same texture, size and timestamp to both.
	 */
	public static native void cameraEditorInputTexture(long editor, int texture, int width, int height, float timestamp);
	
	public static native void cameraEditorReleaseInputTexture(long editor, int texture, int width, int height, float timestamp);
	
	public static native void cameraEditorSetInputMatrix(long editor, float[] matrix);
	
	public static native void cameraEditorSetScaleRect(long editor, float x, float y, float w, float h);
	
	public static native void cameraEditorReflush(long editor, float timestamp);
	
	/**
	 * cameraEditorSet3DLut reports its outcome as a boolean. isLutFileValidWithName takes no
	 * editor handle, so it can be called before any editor exists.
	 */
	public static native boolean cameraEditorSet3DLut(long editor, String lutName);
	
	public static native void cameraEditorSetLutStrength(long editor, float strength);
	
	public static native boolean isLutFileValidWithName(String lutName);
	
	/**
	 * An image view is created from a float frame. Its image can then come from an int resource
	 * id, a name or a Bitmap through three separate setters.
	 */
	public static native long createZYImageView(float x, float y, float w, float h);
	
	public static native void imageViewSetImageWithResId(long view, int resId);
	
	public static native void imageViewSetImageWithName(long view, String name);
	
	public static native void imageViewSetImageWithBitmap(long view, Bitmap bitmap);
	
	public static native void imageViewSetContentMode(long view, int mode);
	
	public static native float imageViewGetGifAnimationDuration(long view, long timestamp);
	
	public static native void imageViewFetchFirstAnimationFrame(long view, long frame);
	
	public static native void imageViewFetchAnimationFrameAtTime(long view, long frame, float time);
	
	/**
	 * Measures text without any label handle: two Strings, a float size, an alignment bit mask, a
	 * float width and a line-break code go in. The method returns void, so the int[] resultSize is
	 * the only way a result comes back.
	 */
	public static native void labelLayerGetSizeWithAlignment(String text, String label, float size, int alignment, float width, int lineBreakMode, int[] resultSize);

	/**
	 * Label layer setters come in two forms. The Set calls take values for the whole text; the
	 * Config calls with trailing int start and length arguments also take a range of the text.
	 */
	public static native long createLabelLayer(float x, float y, float w, float h);

	/**
	 * The text size and fit size getters return their values in a caller float[], while the
	 * sizeForText calls further down use int[].
	 */
	public static native void labelLayerGetTextSize(long labelLayer, float[] size);

	public static native void labelLayerSetTextColor(long labelLayer, float red, float green, float blue, float alpha);

	public static native void labelLayerConfigTextColor(long labelLayer, float red, float green, float blue, float alpha, int start, int length);

	public static native void labelLayerSetText(long labelLayer, String text);

	public static native void labelLayerConfigText(long labelLayer, String text, String fontName, float textSize);

	public static native void labelLayerSetTextFont(long labelLayer, String fontName, float textSize);

	public static native void labelLayerConfigFont(long labelLayer, String fontName, float textSize, int start, int length);

	public static native void labelLayerSetTextAlignment(long labelLayer, int alignment);

	public static native void labelLayerSetLineBreakMode(long labelLayer, int lineBreakMode);

	public static native void labelLayerSetLineNumber(long labelLayer, int lineNumber);

	public static native void labelLayerSetTextPadding(long labelLayer, float left, float top, float right, float bottom);

	public static native void labelLayerSetTextRatioPadding(long labelLayer, float left, float top, float right, float bottom);

	public static native void labelLayerSetLetterSpace(long labelLayer, float space);

	/**
	 * Both stroke calls take a cap code and a join code, which are separate ints, followed by two
	 * float[] colors, startColor and toColor. Each array is passed by reference.
	 */
	public static native void labelLayerSetStroke(long label, float strokeWidth, int capStyle, int joinStyle, float[] startColor, float[] toColor);
	
	public static native void labelLayerSetSmallStroke(long labelLayer, float strokeWidth, int capStyle, int joinStyle, float[] startColor, float[] toColor);
	
	public static native void labelLayerSetHollow(long labelLayer, boolean hollow, float hollowRadius); 

	public static native void labelLayerSetGlow(long labelLayer, boolean glow, float smoothRadius, float[] startColor, float[] toColor);

	public static native void labelLayerConfigParagraph(long labelLayer, float lineSpacing, float firstLineIndent, float paragraphSpacing);

	public static native void labelLayerConfigWordSpace(long labelLayer, float wordSpace, int start, int length);

	public static native void labelLayerConfigLetterSpace(long labelLayer, float letterSpace, int start, int length);

	public static native void labelLayerConfigLineWidth(long labelLayer, float width);

	public static native void labelLayerConfigOutline(long labelLayer, float strokeWidth, float red, float green, float blue, float alpha, int start, int length);

	/**
	 * The shadow offset is given as int width and height, while blur radius, color and opacity are
	 * floats. The color carries its own alpha in addition to the separate opacity argument.
	 */
	public static native void labelLayerConfigShadow(long labelLayer, int width, int height, float blurRadius, float red, float green, float blue, float alpha, float opacity, int start, int length);

	/**
	 * labelLayerSetTextAnimation takes a long. The typed variants take a TextAnimationType int,
	 * either alone or with a float start time and duration.
	 */
	public static native void labelLayerSetTextAnimation(long labelLayer, long timestamp);
	
	public static native void labelLayerSetTextAnimationWithType(long labelLayer, int animationType);
	
	public static native void labelLayerSetTextAnimationWithTypeAndTime(long labelLayer, int animationType, float startTime, float duration);
	
	public static native void labelLayerResetTextAnimation(long labelLayer);
	
	public static native void labelLayerSetAnimationProgress(long labelLayer, float progress);
	
	public static native void labelLayerGetFitSize(long labelLayer, float[] size);
	
	public static native void labelLayerApplyConfig(long labelLayer);

	/**
	 * These measurement calls return results through int arrays, while labelLayerGetTextSize and
	 * labelLayerGetFitSize use float arrays, so the array type depends on the method chosen.
	 */
	public static native void labelLayerSizeForText(long labelLayer, String text, int fitSize[]);

	public static native void labelLayerSizeForTextWithFont(long labelLayer, String text, String fontName, float fontSize, int fitSize[]);
	
	public static native void labelLayerGetSizeWithText(long labelLayer, String text, int fitSize[]);
	
	/**
	 * labelLayerGetSizeForTextWithFont and labelGetSizeForTextWithFont have identical parameter
	 * lists and take no handle, so either one measures text without creating a label.
	 */
	public static native void labelLayerGetSizeForTextWithFont(String text, String font, float fontSize, float maxWidth, int lineBreakMode, int[] result);
	
	public static native void labelGetSizeForTextWithFont(String text, String font, float fontSize, float maxWidth, int breakMode, int[] result);

	/**
	 * The label family matches the labelLayer calls for color, text, font, alignment, spacing,
	 * outline, shadow and animation. It takes a handle from createZYLabel instead of one from
	 * createLabelLayer. Both handles are plain longs, so passing one kind to the other family
	 * compiles.
	 */
	public static native void labelSetTextColor(long label, float red, float green, float blue, float alpha);

	public static native void labelConfigTextColor(long label, float red, float green, float blue, float alpha, int start, int length);

	public static native void labelSetText(long label, String text);

	public static native void labelConfigText(long label, String text, String fontName, float textSize);

	public static native void labelSetTextFont(long label, String fontName, float textSize);

	public static native void labelConfigFont(long label, String fontName, float textSize, int start, int length);

	public static native void labelSetTextAlignment(long label, int alignment);

	public static native void labelSetLineNumber(long label, int lineNumber);

	public static native void labelSetLineBreakMode(long label, int lineBreakMode);

	public static native void labelConfigParagraph(long label, float lineSpacing, float firstLineIndent, float paragraphSpacing);

	public static native void labelConfigWordSpace(long label, float wordSpace, int start, int length);

	public static native void labelConfigLetterSpace(long label, float letterSpace, int start, int length);

	public static native void labelConfigLineWidth(long label, float width);

	public static native void labelConfigOutline(long label, float strokeWidth, float red, float green, float blue, float alpha, int start, int length);

	public static native void labelConfigShadow(long label, int width, int height, float blurRadius, float red, float green, float blue, float alpha, float opacity, int start, int length);

	public static native void labelSetTextAnimation(long label, long timestamp);
	
	public static native void labelSetTextAnimationWithType(long label, int animationType);
	
	public static native void labelSetTextAnimationWithTypeAndTime(long label, int animationType, float startTime, float duration);
	
	public static native void labelResetTextAnimation(long label);
	
	public static native void labelSetAnimationProgress(long label, float progress);
	
	public static native void labelApplyConfig(long label);
	
	/**
	 * Returns a float while writing the dimensions into the caller's int array, so one call yields
	 * two kinds of result. validateGif answers with a boolean alone.
	 */
	public static native float sizeOfGif(String gifPath, int size[]);
	
	public static native boolean validateGif(String gifPath);
	
	/**
	 * A gif animation handle from createZYGifAnimation can be named here after creation. Its
	 * width, height and duration are then read back as two ints and a float.
	 */
	public static native void gifAnimationSetGifName(long animation, String gifName);
	
	public static native int gifAnimationGetGifWidth(long animation);
	
	public static native int gifAnimationGetGifHeight(long animation);
	
	public static native float gifAnimationGetGifDuration(long animation);
	
	/**
	 * xs and ys are separate coordinate arrays paired by index, and count says how many points to
	 * use. Nothing here checks count against either array's length, so keeping it within both is
	 * up to the caller.
	 */
	public static native long createZYBezierPath(float[] xs, float ys[], int count, boolean isClose);
	
	public static native void bezierPathSetReverse(long bezierPath, boolean reverse);
	
	/**
	 * Created with an AnimationType int. Its init, from, to, by and end values are each a long,
	 * the same type the createZYValueWith factories return.
	 */
	public static native long createZYPropertyAnimation(int type);
	
	public static native void propertyAnimationSetInitValue(long animation, long initValue);
	
	public static native void propertyAnimationSetFromValue(long animation, long fromValue);
	
	public static native void propertyAnimationSetToValue(long animation, long toValue);
	
	public static native void propertyAnimationSetByValue(long animation, long byValue);
	
	public static native void propertyAnimationSetEndValue(long animation, long endValue);
	
	/**
	 * A plain animation handle. animationAddBaseAnimation at the end of the class takes two such
	 * longs, one as the parent and one as a sub-animation.
	 */
	public static native long createZYAnimation();
	
	/**
	 * A position animation follows a path handle from createZYBezierPath and takes a
	 * TimeFunc-style int for its timing along that path.
	 */
	public static native long createZYPositionAnimation();
	
	public static native void positionAnimationSetPath(long animation, long bezierPath);
	
	public static native void positionAnimationSetPathTimeFuncType(long animation, int type);
	
	public static native void positionAnimationSetPathNormalizeLength(long animation, float normalizeLength);
	
	public static native void positionAnimationSetAlignTo(long animation, int alignTo);
	
	public static native void positionAnimationSetAlignToStartPoint(long animation, float x, float y);
	
	public static native void positionAnimationSetAlignToEndPoint(long animation, float x, float y);
	
	/**
	 * Frames are added one per call from a Bitmap, an image name or a resource id. The resource id
	 * is a long here, while imageViewSetImageWithResId and imageLayerSetImageWithResId take an
	 * int, so an int id widens implicitly on this call.
	 */
	public static native long createZYKeyframeAnimation();
	
	public static native void keyframeAnimationClear(long animation);
	
	public static native void keyframeAnimationAddKeyFrameWithBitmap(long animation, Bitmap bitmap);
	
	public static native void keyframeAnimationAddKeyFrameWithImageName(long animation, String imageName);
	
	public static native void keyframeAnimationAddKeyFrameWithResId(long animation, long resId);
	
	/**
	 * Layers come from createZYLayer with a float frame or from the video-layer factories. The
	 * rest of the layer family takes the returned long as its first argument.
	 */
	public static native long createZYLayer(float x, float y, float w, float h);

	public static native long createZYVideoLayer();

	public static native long createZYVideoLayerWithTime(float startTime, float duration, String label, String fragment);
	
	/**
	 * Several update entry points differ only in their arguments: layerAnimationUpdate takes none,
	 * while layerAnimationUpdateTime, layerUpdate and layerUpdateAnimation each take one float
	 * time.
	 */
	public static native void layerAnimationUpdate(long layer);
	
	public static native void layerAnimationUpdateTime(long layer, float time);
	
	public static native void layerEndAnimation(long layer);
	
	public static native void layerUpdate(long layer, float time);
	
	public static native void layerUpdateAnimation(long layer, float timestamp);
	
	public static native boolean layerIsAnimationEndAtTime(long layer, float timestamp);
	
	public static native boolean layerIsContainAnimation(long layer);
	
	public static native void layerStartAnimation(long layer);
	
	public static native void layerResetAnimation(long layer);
	
	public static native void layerSetAnimation(long layer, long animation);
	
	public static native float layerGetAnimationEndTime(long layer);
	
	public static native void layerRemoveFromSuperlayer(long layer);
	
	/**
	 * A sublayer can be placed by int index, below or above another sublayer, appended, or brought
	 * to the front. The layer, the sublayer and the reference layer are all plain longs, so
	 * passing them in the wrong order still compiles.
	 */
	public static native void layerInsertSublayer(long layer, long sublayer, int index);
	
	public static native void layerInsertSublayerBelowLayer(long layer, long sublayer, long otherLayer);
	
	public static native void layerInsertSublayerAboveLayer(long layer, long sublayer, long otherLayer);
	
	public static native void layerAddSublayer(long layer, long sublayer);
	
	public static native boolean layerIsContainSublayer(long layer, long sublayer);
	
	public static native void layerRemoveSublayer(long layer, long sublayer);
	
	public static native void layerRemoveAllSublayers(long layer);
	
	public static native void layerBringSublayerToFront(long layer, long sublayer);
	
	/**
	 * layerSetFilter takes one filter, layerAddFilter and layerRemoveFilter work on one filter per
	 * call, and layerRemoveAllFilters takes only the layer. Filter handles are longs, for example
	 * those from createZYFilterNode.
	 */
	public static native void layerSetFilter(long layer, long filter);
	
	public static native void layerAddFilter(long layer, long filter);
	
	public static native void layerRemoveFilter(long layer, long filter);
	
	public static native void layerRemoveAllFilters(long layer);
	
	public static native void layerDisplayIfNeed(long layer);
	
	public static native void layerDisplay(long layer);
	
	/**
	 * The input is a start plus a duration, while the two getters are named for start and end
	 * times, so a caller converting between them adds or subtracts the duration.
	 */
	public static native void layerSetTimeline(long layer, float startTime, float duration);

	public static native float layerGetStartTime(long layer);

	public static native float layerGetEndTime(long layer);

	/**
	 * A layer has three Bitmap slots: background, content and foreground. Each slot has its own
	 * setters and getters for content mode and rotation mode. The mode ints fit the
	 * LayerContentMode constants, and the rotation ints fit NoRotation through Rotation180Texture.
	 */
	public static native void layerSetBackgroundContent(long layer, Bitmap bitmap);

    public static native void layerSetBackgroundContentMode(long layer, int mode);
	
	public static native void layerSetContent(long layer, Bitmap bitmap);

    public static native void layerSetContentMode(long layer, int mode);
	
	public static native void layerSetMaskLayer(long layer, long maskLayer);

    public static native void layerSetMaskMode(long layer, int maskMode);
	
	public static native void layerSetForegroundContent(long layer, Bitmap bitmap);

    public static native void layerSetForegroundContentMode(long layer, int mode);
	
	public static native void layerSetBackgroundContentRotationMode(long layer, int mode);
	
	public static native void layerSetContentRotationMode(long layer, int mode);
	
	public static native void layerSetForegroundContentRotationMode(long layer, int mode);
	
	/**
	 * Takes two ints; layerGetContentRedrawRange returns them through a caller int[] range.
	 */
	public static native void layerSetContentRedrawRange(long layer, int redrawWith, int redrawHeight);
	
	public static native int layerGetBackgroundContentMode(long layer);
	
	public static native int layerGetContentMode(long layer);
	
	public static native int layerGetForegroundContentMode(long layer);
	
	public static native int layerGetBackgroundContentRotationMode(long layer);
	
	public static native int layerGetContentRotationMode(long layer);
	
	public static native int layerGetForegroundContentRotationMode(long layer);
	
	public static native void layerGetContentRedrawRange(long layer, int[] range);
	
	public static native boolean layerIsVisible(long layer);
	
	/**
	 * Frame, center, border color, shadow color and shadow offset are read back into caller float
	 * arrays, while their setters take separate float arguments.
	 */
	public static native void layerGetFrame(long layer, float[] retFrame);
	
	public static native void layerSetFrame(long layer, float x, float y, float w, float h);

	public static native void layerGetCenter(long layer, float[] retCenter);

	public static native void layerSetCenter(long layer, float centerX, float centerY);

	public static native void layerSetBounds(long layer, float x, float y, float w, float h);

	public static native void layerSetScale(long layer, float scale);

	public static native float layerGetScale(long layer);

	public static native void layerSetAngle(long layer, float angle);

	public static native float layerGetAngle(long layer);

	public static native void layerSetAlpha(long layer, float alpha);

	public static native float layerGetAlpha(long layer);

	public static native void layerSetHidden(long layer, boolean hidden);
	
	public static native boolean layerGetHidden(long layer);

	/**
	 * The background color is set with four float channels, but layerGetBackgroundColor returns a
	 * single int. layerGetBorderColor and layerGetShadowColor fill float arrays instead, so
	 * reading colors back involves two formats.
	 */
	public static native void layerSetBackgroundColor(long layer, float red, float green, float blue, float alpha);
	
	public static native int layerGetBackgroundColor(long layer);

	public static native void layerSetMasksToBounds(long layer, boolean masksToBounds);

	public static native boolean layerGetMasksToBounds(long layer);

	public static native int layerGetMaskMode(long layer);

	public static native void layerSetClipToBounds(long layer, boolean clipToBounds);

	public static native boolean layerGetClipToBounds(long layer);

	public static native void layerSetBorderWidth(long layer, float borderWidth);

	public static native float layerGetBorderWidth(long layer);

	public static native void layerSetBorderColor(long layer, float red, float green, float blue, float alpha);

	public static native void layerGetBorderColor(long layer, float[] retColor);

	public static native void layerSetCornerRadius(long layer, float cornerRadius);

	public static native float layerGetCornerRadius(long layer);

	public static native void layerSetShadowOpacity(long layer, float shadowOpacity);

	public static native float layerGetShadowOpacity(long layer);

	public static native void layerSetShadowColor(long layer, float red, float green, float blue, float alpha);

	public static native void layerGetShadowColor(long layer, float[] retColor);

	public static native void layerSetShadowOffset(long layer, float width, float height);

	public static native void layerGetShadowOffset(long layer, float[]  retSize);

	public static native void layerSetShadowRadius(long layer, float shadowRadius);

	public static native float layerGetShadowRadius(long layer);

    public static native void layerRestoreState(long layer);
	
	public static native void layerSetNeedDisplay(long layer);

	/**
	 * Views parallel layers. A view is created from a float frame; subviews can then be added,
	 * inserted by index or relative to a sibling, brought to the front or removed, and animation
	 * uses matching update calls. View and layer handles are both longs, so the compiler does not
	 * keep them apart.
	 */
	public static native long createZYView(float x, float y, float w, float h);

	public static native void viewNeedDisplay(long view);

	public static native void viewAddSubview(long view, long subview);

	public static native void viewAnimationUpdate(long view);

	public static native void viewAnimationUpdateTime(long view, float time);

	public static native void viewUpdate(long view, float time);

	public static native void viewUpdateAnimation(long view, float timestamp);

	public static native boolean viewIsAnimationEndAtTime(long view, float timestamp);

	public static native void viewEndAnimation(long view);

	public static native void viewStartAnimation(long view);

	public static native float viewGetAnimationEndTime(long view);

	public static native boolean viewIsContainAnimation(long view);

	public static native boolean viewGetClipToBounds(long view);

	public static native void viewRemoveFromSuperview(long view);

	public static native void viewSetTimeline(long view, float startTime, float duration);

	public static native void viewInsertSubview(long view, long subview, int index);

	public static native void viewInsertSubviewBelowView(long view, long subview, long siblingSubview);

	public static native void viewInsertSubviewAboveView(long view, long subview, long siblingSubview);

	public static native void viewSetHidden(long view, boolean hidden);

	public static native boolean viewGetHidden(long view);

	public static native void viewSetClipToBounds(long view, boolean clipToBounds);

	public static native void viewSetScale(long view, float scale);

	public static native float viewGetScale(long view);

	public static native void viewSetAngle(long view, float angle);

	public static native float viewGetAngle(long view);

	public static native void viewSetAlpha(long view, float alpha);

	public static native void viewSetBackgroundColor(long view, float red, float green, float blue, float alpha);

	public static native void viewSetFrame(long view, float x, float y, float w, float h);

	public static native void viewSetCenter(long view, float centerX, float centerY);

	public static native void viewBringSubviewToFront(long view, long subview);

	public static native void viewSetAnimation(long view, long timestamp);

	public static native void viewSetNeedDisplay(long view);
	
	public static native void viewRestoreState(long view);
	
	public static native void viewResetAnimation(long view);
	
	public static native boolean viewIsVisible(long view);
	
	public static native void viewRemoveAllSubviews(long view);
	
	public static native void viewRemoveSubview(long view, long subview);
	
	/**
	 * A gif animation can be created empty or with a name; createZYGif also takes a name.
	 */
	public static native long createZYGifAnimation();
	
	public static native long createZYGifAnimationWithName(String name);
	
	public static native long createZYGif(String name);
	
	public static native void imageLayerGetGifSourceSize(long layer, int[] size);
	
	public static native float imageLayerGetGifAnimationDuration(long layer, long timestamp);
	
	public static native void imageLayerFetchFirstAnimationFrame(long layer, long timestamp);
	
	public static native void imageLayerFetchAnimationFrameAtTime(long layer, long frame, float time);
	
	/**
	 * Image layers repeat the image view setters and add imageLayerSetGifSource, whose int type
	 * fits the GifSourceType constants, -1 included.
	 */
	public static native long createImageLayer(float x, float y, float w, float h);
	
	public static native void imageLayerSetGifSource(long layer, String gifSource, int type);
	
	public static native void imageLayerSetSource(long layer, String source);
	
	public static native void imageLayerSetImageWithName(long layer, String name);
	
	public static native void imageLayerSetImageWithResId(long layer, int resId);
	
	public static native void imageLayerSetImageWithBitmap(long layer, Bitmap bitmap);
	
	public static native void imageLayerSetContentMode(long layer, int contentMode);
	
	/**
	 * The view3D calls take a long parameter named layer and pair with createZYView3D. Material
	 * colors are four floats each (diffuse, ambient, specular), and the light position is three
	 * floats.
	 */
	public static native long createZYView3D(float x, float y, float w, float h);
	
	public static native void view3DTransform3DAtPoint(long layer, float x, float y, float z);
	
	public static native void view3DStartTransform3DAtPoint(long layer, float x, float y);
	
	public static native void view3DSetModel3DName(long layer, String model3DName);
	
	public static native void view3DSetDiffuseColor(long layer, float r, float g, float b, float a);
	
	public static native void view3DSetAmbientColor(long layer, float r, float g, float b, float a);
	
	public static native void view3DSetSpecularColor(long layer, float r, float g, float b, float a);
	
	public static native void view3DSetLightPosition(long layer, float x, float y, float z);
	
	public static native void view3DSetShininess(long layer, float shininess);
	
	/**
	 * Four light kinds are created with no arguments: spot, point, direct and ambient. Spot lights
	 * take position, direction, reduce and inner and outer angles; point lights take position and
	 * reduce; direct lights take a direction. Each vector getter writes into a caller float array.
	 */
	public static native long createSpotLight();
	
	public static native void spotLightSetPosition(long light, float x, float y, float z);
	
	public static native void spotLightGetPosition(long light, float[] retPosition);
	
	public static native void spotLightSetReduce(long light, float reduce);
	
	public static native float spotLightGetReduce(long light);
	
	public static native void spotLightSetDirection(long light, float x, float y, float z);
	
	public static native void spotLightGetDirection(long light, float[] retDirection);
	
	public static native void spotLightSetInnerAngle(long light, float innerAngle);
	
	public static native float spotLightGetInnerAngle(long light);
	
	public static native void spotLightSetOuterAngle(long light, float outerAngle);
	
	public static native float spotLightGetOuterAngle(long light);
	
	public static native long createPointLight();
	
	public static native void pointLightSetPosition(long light, float x, float y, float z);
	
	public static native void pointLightGetPosition(long light, float[] retPosition);
	
	public static native void pointLightSetReduce(long light, float reduce);
	
	public static native float pointLightGetReduce(long light);
	
	public static native long createDirectLight();
	
	public static native void directLightSetDirection(long light, float x, float y, float z);
	
	public static native void directLightGetDirection(long light, float[] retDirection);
	
	public static native long createAmbientLight();
	
	/**
	 * createZYMosaic takes x, y, w, h, while mosaicSetRect takes centerX, centerY, width, height
	 * by its parameter names. The same four numbers can mean different rectangles in the two
	 * calls.
	 */
	public static native long createZYMosaic(float x, float y, float w, float h);
	
	public static native float mosaicGetStrength(long mosaic);
	
	public static native void mosaicSetAlpha(long mosaic, float alpha);
	
	public static native void mosaicSetRectType(long mosaic, int rectType);
	
	public static native void mosaicSetBlurType(long mosaic, int blurType);
	
	public static native void mosaicSetStrength(long mosaic, float strength);
	
	public static native void mosaicSetRect(long mosaic, float centerX, float centerY, float width, float height);
	
	public static native void mosaicSetCenter(long mosaic, float x, float y);
	
	public static native void mosaicSetAngle(long mosaic, float angle);
	
	public static native void mosaicSetSize(long mosaic, float width, float height);
	
	public static native void mosaicSetTimeline(long mosaic, float startTime, float duration);
	
	public static native void mosaicSetHidden(long mosaic, boolean hidden);
	
	public static native void mosaicSetAnimation(long mosaic, long animation);
	
	/**
	 * These generic light calls take any light handle. lightGetType and lightGetMode return ints,
	 * and lightGetColor fills a float array.
	 */
	public static native void lightAnimationUpdateTime(long light, float timestamp);
	
	public static native int lightGetMode(long light);
	
	public static native void lightGetColor(long light, float[] retColor);
	
	public static native float lightGetStrength(long light);
	
	public static native int lightGetType(long light);
	
	public static native boolean lightIsAnimationEndedAtTime(long light, float timestamp);
	
	public static native boolean lightIsTimelineEndedAtTime(long light, float timestamp);
	
	public static native void lightRemove(long light);
	
	public static native void lightRunningAtTime(long light, float timestamp);
	
	public static native void lightSetAnimation(long light, long timestamp);
	
	public static native void lightSetCenter(long light, float x, float y);
	
	public static native void lightSetColor(long light, float red, float green, float blue, float alpha);
	
	public static native void lightSetHidden(long light, boolean hidden);
	
	public static native void lightSetMode(long light, int mode);
	
	public static native void lightSetStrength(long light, float strength);
	
	public static native void lightSetTimeline(long light, float startTime, float duration);
	
	public static native void lightStartAnimation(long light);
	
	public static native void lightEndAnimation(long light);
	
	/**
	 * Neither call takes a handle, so the coordinate system is not tied to any single light. The
	 * getter writes into a caller float array, and the setter takes four floats.
	 */
	public static native void lightGetCoordinateSystem(float[] retCoordinateSystem);
	
	public static native void lightSetCoordinateSystem(float x, float y, float w, float h);
	
	/**
	 * A video handle accepts frames from several sources: a Bitmap; a byte[] or ByteBuffer with
	 * size, stride or layerWidth, format and rotation; or a texture. Each input carries a float
	 * time.
	 */
	public static native long createZYVideo();
	
	public static native void videoAdvanceInputBitmapAtTime(long video, Bitmap bitmap, float timestamp);
	
	/**
	 * The advance variant takes layerWidth where videoInputBufferWithFormatAtTime takes stride.
	 * Both take the same ZYPixelsFormat-style format int and rotation int.
	 */
	public static native void videoAdvanceInputBufferWithFormatAtTime(long video, byte[] data, int width, int height, int layerWidth, int format, int rotation, float timestamp);
	
	public static native void videoInputBufferWithFormatAtTime(long video, byte[] data, int width, int height, int stride, int format, int rotation, float timestamp);
	
	public static native void videoSignalNewFrameAtTime(long video, float timestamp);
	
	/**
	 * The two texture inputs differ: one carries numberOfPlanes, and the other carries a
	 * shoudRotate flag and both texture dimensions.
	 */
	public static native void videoInputFrameWithTexture(long video, int inputTextureId, int textureWidth, int rotation, int numberOfPlanes, float time);
	
	public static native void videoInputFrameWithNTexture(long video, int oesTextureId, int rotation, boolean shoudRotate, int textureWidth, int textureHeight, float time);
	
	public static native void videoInputFrameWithBytebuffer(long video, ByteBuffer buffer, int width, int height, int stride, int format, int rotation, float time);
	
	/**
	 * The int textureType travels with the texture name, so one release call covers more than one
	 * kind of texture.
	 */
	public static native void videoReleaseTexture(long video, int textureId, int textureType);
	
	public static native void videoTestFormat(long video, byte[] data, int width, int height, int format, float timestamp);
	
	public static native void videoSetEffectWithProgramName(long video, String programName);
	
	public static native void videoSetEffectWithDescription(long video, String description);
	
	public static native void videoSetEffectParams(long video, String key, long value);
	
	public static native void videoCloseLinkFilter(long video);
	
	public static native void videoOpenLinkFilter(long video);
	
	public static native void videoSetRotationMode(long video, int rotationMode);
	
	public static native void videoSetPaddingMode(long video, int paddingMode);
	
	public static native int videoGetPaddingMode(long video);
	
	/**
	 * In and out transitions can be set together or one at a time by name. videoTransitionDuration
	 * and videoGetTransitionDuration share a signature and both return a float. The AtTime checks
	 * take a float time, and the Contain checks take only the handle.
	 */
	public static native void videoSetTransition(long video, String inTransition, String outTransition);
	
	public static native void videoSetInTransition(long video, String inTransition);
	
	public static native void videoSetOutTransition(long video, String outTransition);
	
	public static native void videoSetTransitionDuration(long video, float transitionDuration);
	
	public static native float videoTransitionDuration(long video);
	
	public static native float videoGetTransitionDuration(long video);
	
	public static native boolean videoIsTransitionAtTime(long video, float time);
	
	public static native boolean videoIsInTransitionAtTime(long video, float time);
	
	public static native boolean videoIsOutTransitionAtTime(long video, float time);
	
	public static native boolean videoContainTransition(long video);
	
	public static native boolean videoContainInTransition(long video);
	
	public static native boolean videoContainOutTransition(long video);
	
	public static native void videoPutBitmapAtTime(long video, Bitmap bitmap, float timestamp);
	
	public static native void videoClearAdvanceFrame(long video);
	
	public static native void videoSetCropRect(long video, float x, float y, float width, float height);
	
	public static native void videoSetIgnoreTransition(long video, boolean ignoreTransition);
	
	public static native void videoResetTime(long video, float startTime, float duration);
	
	public static native void videoSetSpeed(long video, float speed);
	
	/**
	 * The five contrast tone floats are set separately from videoOpenContrastToneFilter and
	 * videoCloseContrastToneFilter, so setting values and opening or closing the filter are
	 * separate calls.
	 */
	public static native void videoSetContrastTone(long video, float a, float b, float min, float max, float gamma);
	
	public static native void videoOpenContrastToneFilter(long video);
	
	public static native void videoCloseContrastToneFilter(long video);
	
	public static native void videoSetParamsForFilter(long video, String filter, String key, long param);
	
	/**
	 * Takes a LUT name, an int scale and a float strength; videoSetLookupFilterStrength later
	 * changes the strength alone.
	 */
	public static native void videoSetLookupFilter(long video, String lutName, int scale, float strength);
	
	public static native void videoSetLookupFilterStrength(long video, float strength);
	
	public static native void videoSetPixelsFormat(long video, int fmt);
	
	public static native void videoSetSourceMatrix(long video, float[] matrix);
	
	public static native float videoGetBaseTime(long video);
	
	/**
	 * videoHasCacheFrame returns a boolean, and the drop and input frame counts come back as
	 * longs.
	 */
	public static native boolean videoHasCacheFrame(long video);
	
	public static native long videoDropFrameCount(long video);
	
	public static native long videoInputFrameCount(long video);
	
	public static native long createVideoEditor();
	
	/**
	 * The layerView calls match the view subview methods under another prefix, with plain longs
	 * for the view, the subview and any sibling.
	 */
	public static native void layerViewAddSubview(long view, long subview);
	
	public static native void layerViewInsertSubview(long view, long subview, int index);
	
	public static native void layerViewInsertSubviewAboveView(long view, long subview, long siblingSubview);
	
	public static native void layerViewInsertSubviewBelowView(long view, long subview, long siblingSubview);

    public static native void layerViewBringSubviewToFront(long view, long subview);

    public static native void layerViewRemoveFromSuperview(long view);

    public static native void layerViewRemoveAllSubviews(long view);

    public static native void layerViewRemoveSubview(long view, long subview);

	/**
	 * Both editor kinds take an IHVideoEditor Java object, which native code receives as a
	 * reference during the call. Each exposes a window as a long handle through its GetWindow
	 * method.
	 */
	public static native long createLayerEditor();
	
	public static native void layerEditorSetEditor(long layerEditor, IHVideoEditor videoEditor);
	
	public static native long layerEditorGetWindow(long layerEditor);
	
	public static native void layerEditorAddFilter(long layerEditor, long filter);
	
	public static native void layerEditorRemoveFilter(long layerEditor, long filter);
	
	public static native void layerEditorRemoveAllFilters(long layerEditor);

	public static native long createLayerVideoEditor();
	
	public static native void layerVideoEditorSetEditor(long layerVideoEditor, IHVideoEditor videoEditor);
	
	public static native long layerVideoEditorGetWindow(long layerVideoEditor);
	
	/**
	 * Video layers repeat the video API for transitions, crop, speed and frame input, but they
	 * keep separate in and out transition durations.
	 */
	public static native boolean videoLayerContainOutTransition(long videoLayer);
	
	public static native float videoLayerGetInTransitionDuration(long videoLayer);
	
	public static native void videoLayerSetSpeed(long videoLayer, float speed);
	
	public static native void videoLayerReleaseTexture(long videoLayer, int inputTextureId, int target);
	
	public static native void videoLayerInputBitmapAtTime(long videoLayer, Bitmap bitmap, float time);
	
	/**
	 * Texture input on a video layer takes a float[] matrix and both dimensions, while
	 * videoInputFrameWithTexture takes a rotation int instead of a matrix.
	 */
	public static native void videoLayerInputFrameWithTexture(long videoLayer, int inputTextureId, int textureWidth, int textureHeight, float[] matrix, float time);
	
	public static native void videoLayerInputFrameWithNTexture(long videoLayer, int oesTextureId, boolean shouldRotation, int textureWidth, int textureHeight, float[] matrix, float time);
	
	public static native void videoLayerInputFrameWithBytebuffer(long videoLayer, ByteBuffer buffer, int width, int height, int stride, int format, int rotation, float time);
	
	public static native boolean videoLayerIsInTransitionAtTime(long videoLayer, float time);
	
	public static native boolean videoLayerContainInTransition(long videoLayer);
	
	public static native boolean videoLayerContainTransition(long videoLayer);

	/**
	 * Returns a long, so the copy and the original are handled as two separate values.
	 */
	public static native long videoLayerCopy(long videoLayer);
	
	public static native float videoLayerGetOutTransitionDuration(long videoLayer);
	
	public static native void videoLayerSetInTransitionDuration(long videoLayer, float inTransitionDuration);
	
	public static native void videoLayerSetOutTransitionDuration(long videoLayer, float outTransitionDuration);
	
	public static native void videoLayerSignalNewFrameAtTime(long videoLayer, float time);
	
	public static native boolean videoLayerIsTransitionAtTime(long videoLayer, float time);
	
	public static native boolean videoLayerIsOutTransitionAtTime(long videoLayer, float time);

	public static native float videoLayerGetBaseTime(long videoLayer);
	
	public static native void videoLayerSetTransition(long videoLayer, String inTransition, String outTransition);
	
	public static native void videoLayerSetInTransition(long videoLayer, String inTransition);
	
	public static native void videoLayerSetOutTransition(long videoLayer, String outTransition);
	
	public static native void videoLayerSetIgnoreTransition(long videoLayer, boolean ignoreTransition);
	
	public static native void videoLayerSetCropRect(long videoLayer, float x, float y, float width, float height);
	
	public static native void videoLayerResetTime(long videoLayer, float startTime, float duration);
	
	/**
	 * Emitter settings usually come in pairs: a base setter, and a Range setter that adds a Var
	 * float beside the value, as in emitterSetRedRange(emitter, red, redVar). Java checks none of
	 * the floats.
	 */
	public static native long createZYEmitter(float x, float y, float w, float h);
	
	public static native void emitterNotifyToGenerateElement(long emitter);

    /**
     * The presets are a long[], passed whole, so the array's length gives the count.
     */
    public static native void emitterNotifyToGenerateElementWithPresets(long emitter, long[] presets);
	
	public static native void emitterNotifyToRemoveElement(long emitter, long element);

	public static native void emitterSetLifetime(long emitter, float lifetime);

	public static native void emitterSetDisplayMode(long emitter, int displayMode);

	public static native void emitterSetNeedColor(long emitter, boolean needColor);

	/**
	 * Images are passed as a String[] of names; emitterSetImageWithName takes a single name.
	 */
	public static native void emitterSetImages(long emitter, String[] images);

	public static native void emitterSetImageWithName(long emitter, String imageName);

	public static native void emitterSetBlueRange(long emitter, float blue, float blueVar);

	public static native void emitterSetBlue(long emitter, float blue);

	public static native void emitterSetGreenRange(long emitter, float green, float greenVar);

	public static native void emitterSetGreen(long emitter, float green);

	public static native void emitterSetRedRange(long emitter, float red, float redVar);

	public static native void emitterSetRed(long emitter, float red);

	public static native void emitterSetAlphaRange(long emitter, float alpha, float alphaVar);

	public static native void emitterSetAlpha(long emitter, float alpha);

	public static native void emitterSetBlueSpeed(long emitter, float blueSpeed);

	public static native void emitterSetGreenSpeed(long emitter, float greenSpeed);

	public static native void emitterSetRedSpeed(long emitter, float redSpeed);

	public static native void emitterSetAlphaSpeed(long emitter, float alphaSpeed);

	public static native void emitterSetLifetimeRange(long emitter, float life, float lifeVar);

	public static native void emitterSetBirthZ(long emitter, float birthZ);

	public static native void emitterSetzSpeedRange(long emitter, float zSpeed, float zSpeedVar);

	public static native void emitterSetzSpeed(long emitter, float zSpeed);

	public static native void emitterSetYSpeedRange(long emitter, float ySpeed, float ySpeedVar);

	public static native void emitterSetYSpeed(long emitter, float ySpeed);

	public static native void emitterSetXSpeedRange(long emitter, float xSpeed, float xSpeedVar);

	public static native void emitterSetXSpeed(long emitter, float xSpeed);

	public static native void emitterSetSpeedRange(long emitter, float speed, float speedVar);

	public static native void emitterSetSpeed(long emitter, float speed);

	public static native void emitterSetAngleX(long emitter, float angle);

	public static native void emitterSetCellRotateXSpeed(long emitter, float rotateSpeed);

	public static native void emitterSetRotateXSpeedRange(long emitter, float rotateSpeed, float rotateSpeedVar);

	public static native void emitterSetRotateXSpeed(long emitter, float rotateSpeed);

	public static native void emitterSetAngleXRange(long emitter, float angle, float angleVar);

	public static native void emitterSetAngleY(long emitter, float angle);

	public static native void emitterSetCellRotateYSpeed(long emitter, float rotateSpeed);

	public static native void emitterSetRotateYSpeedRange(long emitter, float rotateSpeed, float rotateSpeedVar);

	public static native void emitterSetRotateYSpeed(long emitter, float rotateSpeed);

	public static native void emitterSetAngleYRange(long emitter, float angle, float angleVar);

	public static native void emitterSetAngleRange(long emitter, float angle, float angleVar);

	public static native void emitterSetAngle(long emitter, float angle);

	public static native void emitterSetScaleSpeedRange(long emitter, float scaleSpeed, float scaleSpeedVar);

	public static native void emitterSetScaleSpeed(long emitter, float scaleSpeed);

	public static native void emitterSetCellRotateSpeed(long emitter, float rotateSpeed);

	public static native void emitterSetRotateSpeedRange(long emitter, float rotateSpeed, float rotateSpeedVar);

	public static native void emitterSetRotateSpeed(long emitter, float rotateSpeed);

	public static native void emitterSetBirthSize(long emitter, float birthSize);

	public static native void emitterSetSendAngleRange(long emitter, float birthAngle, float angleRange);

	public static native void emitterSetSendAngle(long emitter, float birthAngle);

	public static native void emitterSetBirthSizeRange(long emitter, float birthSize, float birthSizeVar);

	public static native void emitterSetBirthRate(long emitter, float birthRate);

	/**
	 * Takes the birth area as four floats, x, y, w, h.
	 */
	public static native void emitterSetBirthFromRect(long emitter, float rectX, float rectY, float rectW, float rectH);

	public static native void emitterSetElementAction(long emitter, long elementAction);
	
	public static native void actionNotifyToRemoveTarget(long emitterAction, long target);
	
	public static native void actionNotifyToGenerateTarget(long emitterAction);
	
	/**
	 * createZYAction takes a ZYAction Java object and returns a long. emitterSetElementAction and
	 * the two actionNotify calls take that long back.
	 */
	public static native long createZYAction(ZYAction animator);
	
	/**
	 * Element accessors reach one emitted element through a long named elementWeakPointer. Most
	 * properties have a getter returning a float or int and a matching setter.
	 * emitterElementSetRGB and emitterElementSetXYZ each write three values in one call.
	 */
	public static native float emitterElementGetBlue(long elementWeakPointer);
	
	public static native float emitterElementGetGreen(long elementWeakPointer);
	
	public static native float emitterElementGetRed(long elementWeakPointer);
	
	public static native float emitterElementGetAlpha(long elementWeakPointer);
	
	public static native void emitterElementSetBlue(long elementWeakPointer, float blue);
	
	public static native void emitterElementSetGreen(long elementWeakPointer, float green);
	
	public static native void emitterElementSetRed(long elementWeakPointer, float red);
	
	public static native void emitterElementSetAlpha(long elementWeakPointer, float alpha);
	
	public static native float emitterElementGetBlueSpeed(long elementWeakPointer);
	
	public static native float emitterElementGetGreenSpeed(long elementWeakPointer);
	
	public static native float emitterElementGetRedSpeed(long elementWeakPointer);
	
	public static native float emitterElementGetAlphaSpeed(long elementWeakPointer);
	
	public static native void emitterElementSetBlueSpeed(long elementWeakPointer, float blueSpeed);
	
	public static native void emitterElementSetGreenSpeed(long elementWeakPointer, float greenSpeed);
	
	public static native void emitterElementSetRedSpeed(long elementWeakPointer, float redSpeed);
	
	public static native void emitterElementSetAlphaSpeed(long elementWeakPointer, float alphaSpeed);
	
	public static native void emitterElementSetRGB(long elementWeakPointer, float red, float green, float blue);
	
	public static native float emitterElementGetCurrentTime(long elementWeakPointer);
	
	public static native void emitterElementSetCurrentTime(long elementWeakPointer, float currentTime);
	
	public static native float emitterElementGetBirthTime(long elementWeakPointer);
	
	public static native float emitterElementGetLifeTime(long elementWeakPointer);
	
	public static native void emitterElementSetLifeTime(long elementWeakPointer, float lifeTime);
	
	public static native float emitterElementGetZ(long elementWeakPointer);
	
	public static native void emitterElementSetZ(long elementWeakPointer, float z);
	
	public static native float emitterElementGetY(long elementWeakPointer);
	
	public static native void emitterElementSetY(long elementWeakPointer, float y);
	
	public static native float emitterElementGetX(long elementWeakPointer);
	
	public static native void emitterElementSetX(long elementWeakPointer, float x);
	
	public static native float emitterElementGetAngleX(long elementWeakPointer);
	
	public static native void emitterElementSetAngleX(long elementWeakPointer, float angleX);
	
	public static native float emitterElementGetAngleY(long elementWeakPointer);
	
	public static native void emitterElementSetAngleY(long elementWeakPointer, float angleY);
	
	public static native float emitterElementGetAngle(long elementWeakPointer);
	
	public static native void emitterElementSetAngle(long elementWeakPointer, float angle);
	
	public static native int emitterElementGetTextureIndex(long elementWeakPointer);
	
	public static native void emitterElementSetTextureIndex(long elementWeakPointer, int textureIndex);
	
	/**
	 * The size comes back through a float array, while emitterElementSetSize takes w and h as
	 * arguments.
	 */
	public static native void emitterElementGetSize(long elementWeakPointer, float size[]);
	
	public static native void emitterElementSetSize(long elementWeakPointer, float w, float h);
	
	public static native float emitterElementGetZSpeed(long elementWeakPointer);
	
	public static native void emitterElementSetZSpeed(long elementWeakPointer, float zSpeed);
	
	public static native float emitterElementGetYSpeed(long elementWeakPointer);
	
	public static native void emitterElementSetYSpeed(long elementWeakPointer, float ySpeed);
	
	public static native float emitterElementGetXSpeed(long elementWeakPointer);
	
	public static native void emitterElementSetXSpeed(long elementWeakPointer, float xSpeed);
	
	public static native float emitterElementGetRotateXSpeed(long elementWeakPointer);
	
	public static native void emitterElementSetRotateXSpeed(long elementWeakPointer, float rotateXSpeed);
	
	public static native float emitterElementGetRotateYSpeed(long elementWeakPointer);
	
	public static native void emitterElementSetRotateYSpeed(long elementWeakPointer, float rotateYSpeed);
	
	public static native float emitterElementGetScaleSpeed(long elementWeakPointer);
	
	public static native void emitterElementSetScaleSpeed(long elementWeakPointer, float scaleSpeed);
	
	public static native float emitterElementGetRotateSpeed(long elementWeakPointer);
	
	public static native void emitterElementSetRotateSpeed(long elementWeakPointer, float rotateSpeed);
	
	/**
	 * Returns two values through a caller int[] named indexAndCount.
	 */
	public static native void emitterElementGetIndexAndCount(long elementWeakPointer, int indexAndCount[]);
	
	public static native void emitterElementSetXYZ(long elementWeakPointer, float x, float y, float z);
	
    public static native int emitterElementGetUserId(long elementWeakPointer);
	
    public static native void emitterElementSetUserId(long elementWeakPointer, int userId);

	/**
	 * Node calls set a name, an int tag, a start-plus-duration timeline and a program name on a
	 * long node handle.
	 */
	public static native void nodeSetName(long node, String name);
	
	public static native void nodeSetTag(long node, int tag);
	
	public static native void nodeSetTimeline(long node, float startTime, float duration);
	
	public static native void nodeResetProgram(long node, String programName);
	
	/**
	 * A projection is created from a name alone or together with a ZYGPUView. Start, stop,
	 * destroy, display and the prepare calls all take its long handle.
	 */
	public static native long createNodeProjection(String name);
	
	public static native long createNodeProjectionWithGPUView(String name, ZYGPUView gpuView);
		
	public static native void nodeProjectionStart(long projection);
	
	public static native void nodeProjectionStop(long projection);
	
	public static native void nodeProjectionDisplay(long projection, boolean needDisplay);
	
	/**
	 * There are three prepare forms: with a long output handle, with none, or with a ByteBuffer
	 * (further down).
	 */
	public static native void nodeProjectionPrepareInputForTimeWithOutput(long projection, float time, long output);
	
	public static native void nodeProjectionPrepareInputForTime(long projection, float time);
	
	public static native void nodeProjectionPrepareSeekTime(long projection);
	
	public static native void nodeProjectionSeekTime(long projection, float time);
	
	public static native void nodeProjectionSetTimelineCurrentTime(long projection, float time);
	
	public static native boolean nodeProjectionIsTimelineEnable(long projection);
	
	public static native void nodeProjectionRestoreState(long projection);
	
	public static native void nodeProjectionAnimationUpdate(long projection);
	
	public static native void nodeProjectionClear(long projection);
	
	public static native void nodeProjectionDestroy(long projection);
	
	public static native void nodeProjectionSetEditor(long projection, ZYProjection editor);
	
	public static native void nodeProjectionClearAllStickers(long projection);
	
	public static native void nodeProjectionClearAllMosaics(long projection);
	
	/**
	 * Mosaics are added and removed by handle, or removed by int tag. The tag is the same int type
	 * stored by ZYSetTag and nodeSetTag.
	 */
	public static native void nodeProjectionAddMosaic(long projection, long mosaic);
	
	public static native void nodeProjectionRemoveMosaic(long projection, long mosaic);
	
	public static native void nodeProjectionRemoveAllMosaics(long projection);
	
	public static native void nodeProjectionRemoveMosaicWithTag(long projection, int tag);
	
	public static native boolean nodeProjectionIsMosaicVisiable(long projection, long mosaic);
	
	public static native void nodeProjectionAllowDataOutput(long projection, boolean allowDataOutput);
	
	/**
	 * nodeProjectionConfigOutputBuffer sets a ByteBuffer separately.
	 * nodeProjectionSetOutputPixelbuffer takes a byte[] with two sizes, size and bufferSize,
	 * passed independently.
	 */
	public static native void nodeProjectionPrepareInputForTimeWithOutputBuffer(long projection, float time, ByteBuffer buffer);
	
	public static native void nodeProjectionConfigOutputBuffer(long projection, ByteBuffer buffer);
	
	public static native void nodeProjectionSetOutputPixelbuffer(long projection, byte[] buffer, int size, int bufferSize);
	
	public static native void nodeProjectionSetOutputRotation(long projection, int outputRotation);
	
	public static native void nodeProjectionSetOutputPixelsFormat(long projection, int pixelsFormat);
	
	public static native void nodeProjectionSetOutputPixelsStride(long projection, int stride);
	
	public static native void nodeProjectionSetOutputDebug(long projection, boolean enable);
	
	public static native void nodeProjectionSetInputDebug(long projection, boolean enable);
	
	public static native void nodeProjectionSetVideoPreview(long projection, boolean preview);
	
	public static native void nodeProjectionAddView(long projection, long view);
	
	public static native void nodeProjectionAddLight(long projection, long light);
	
	public static native void nodeProjectionRemoveView(long projection, long view);
	
	public static native void nodeProjectionRemoveLight(long projection, long light);
	
	public static native void nodeProjectionBringSubviewToFront(long projection, long view);
	
	public static native void nodeProjectionSetNeedDisplay(long projection);
	
	public static native void nodeProjectionSetPresent(long projection, boolean preset);
	
	public static native void nodeProjectionSetDisplayView(long projection, ZYGPUDisplay view);
	
	public static native boolean nodeProjectionIsContainVideo(long projection, long filterNode);
	
	public static native void nodeProjectionVideoReflush(long projection);
	
	public static native void nodeProjectionRemoveVideo(long projection, long filterNode);
	
	/**
	 * Videos in a projection are filter-node handles. They can be added, inserted or replaced at
	 * an int index, moved before or after another video, or removed one at a time or all together.
	 */
	public static native void nodeProjectionAddVideo(long projection, long filterNode);
	
	public static native void nodeProjectionUpdateVideos(long projection);
	
	public static native void nodeProjectionSetVideoTransitionDuration(long projection, long filterNode, float transitionDuration);
	
	public static native void nodeProjectionReplaceVideoAtIndex(long projection, long filterNode, int index);

    public static native void nodeProjectionInsertVideoAtIndex(long projection, long filterNode, int index);
	
	/**
	 * Both calls return void and fill a caller long[], so the caller chooses the array length.
	 */
	public static native void nodeProjectionCurrentVideos(long projection, long[] video);
	
	public static native void nodeProjectionGetVideosForTime(long projection, float time, long[] retVideos);
	
	public static native void nodeProjectionRemoveAllVideos(long projection);
	
	public static native void nodeProjectionMoveVideoAfterVideo(long projection, long filterNode, long otherNode);
	
	public static native void nodeProjectionMoveVideoBeforeVideo(long projection,long filterNode, long otherNode);
	
	public static native void nodeProjectionDynamicSeekVideoAtTime(long projection, long filterNode, float time);
	
	public static native void nodeProjectionSeekVideoTime(long projection, long filterNode, float timestamp);
	
	public static native void nodeProjectionSetVideoTransition(long projection, long filterNode, String inTransition, String outTransition);
	
	/**
	 * By parameter names, this takes a start and an end, whereas videoResetTime and
	 * videoLayerResetTime take a start and a duration. For a clip from 2 to 5, this call gets (2,
	 * 5) and the others get (2, 3).
	 */
	public static native void nodeProjectionResetVideoTime(long projection, long filterNode, float startTime, float endTime);
	
	public static native void nodeProjectionSetLookupFilterStrength(long projection, float strength);
	
	public static native void nodeProjectionSetLookupFilter(long projection, String lutName, int scale, float strength);
	
	public static native void nodeProjectionSetContrastToneFilter(long projection, float a, float b, float minV, float maxV, float gamma);
	
	public static native void nodeProjectionOpenContrastToneFilter(long projection);
	
	public static native void nodeProjectionCloseContrastToneFilter(long projection);
	
	public static native void nodeProjectionClearAllEffects(long projection);
	
	public static native void nodeProjectionSetEffectParam(long projection, String key, long value);
	
	public static native void nodeProjectionSetEffectWithProgramName(long projection, String programName);
	
	public static native void nodeProjectionSetGroupEffectWithDescription(long projection, String description);
	
	public static native void nodeProjectionSetParamForFilter(long projection, String filter, String key, long param);
	
	public static native void nodeProjectionResize(long projection, int width, int height);
	
	public static native void nodeProjectionPrepareResize(long projection, int width, int height);
	
	public static native void nodeProjectionApplyFilterForFramebuffer(long projection, int framebuffer, String filter, long param);
	
	/**
	 * Passes pixel data as a byte[] with size, stride, index, format, layout, rotation and an int
	 * strength, while nodeProjectionSetLookupFilter takes a float strength.
	 */
	public static native void nodeProjectionApplyLutFilterForPxiels(long projection, int width, String lutName, byte[] data, int size, int stride, int index, int format,
                                                                    int layout, int rotation, int strength);
	
	public static native void nodeProjectionOpenLinkFilter(long projection);
	
	public static native void nodeProjectionCloseLinkFilter(long projection);
	
	/**
	 * Returns the frame size through a caller int[]. The total video length comes back as a float
	 * from the next call.
	 */
	public static native void nodeProjectionGetNativeFrameSize(long projection, int[] retSize);
	
	public static native float nodeProjectionGetNativeAllVideosTimeLength(long projection);
	
	public static native float nodeProjectionGetTimelineCurrentTime(long projection);
	
	public static native void nodeProjectionDynamicSeekAtTime(long projection, float time);
	
	public static native void nodeProjectionSetTransitionConnectMode(long projection, int connectMode);
	
	public static native void nodeProjectionMakeCurrent(long projection);
	
	/**
	 * These factories box one value into a long handle: a Class, a number, a String, a point,
	 * size, rect or color, a 3D point, or byte data. The many setters with a long param or value
	 * argument take that type. The valueGet methods read values back: scalars by return value,
	 * compound values through a caller float array.
	 */
	public static native long createZYValueWithObject(Class<?> cls);
	
	public static native long createZYValueWithFloat(float value);
	
	public static native long createZYValueWithInteger(int value);
	
	public static native long createZYValueWithLong(long value);
	
	public static native long createZYValueWithDouble(double value);
	
	public static native long createZYValueWithString(String value);
	
	public static native long createZYValueWithPoint(float x, float y);
	
	public static native long createZYValueWithSize(float w, float h);
	
	public static native long createZYValueWithRect(float x, float y, float w, float h);
	
	public static native long createZYValueWithColor(float r, float g, float b, float a);
	
	public static native long createZYValueWith3FPoint(float x, float y, float z);
	
	/**
	 * The byte[] and an int size travel separately. valueGetByteLength returns an int a caller can
	 * use to size the array passed to valueGetBytes.
	 */
	public static native long createZYValueWithData(byte[] data, int size);
	
	public static native String valueGetString(long value);
	
	public static native void valueGetPoint(long value, float[] p);
	
	public static native void valueGetSize(long value, float[] s);
	
	public static native void valueGetRect(long value, float[] r);
	
	public static native void valueGetColor(long value, float[] color);
	
	public static native void valueGet3FPoint(long value, float[] p);
	
	public static native float valueGetFloat(long value);
	
	public static native int valueGetInt(long value);
	
	public static native long valueGetLong(long value);
	
	public static native double valueGetDouble(long value);
	
	public static native void valueGetBytes(long value, byte[] bytes);
	
	public static native int valueGetByteLength(long value);
	
	public static native long createZYLabel(float x, float y, float w, float h);
	
	public static native long createMeasureLabelLayer();
	
	/**
	 * One defaults handle stores typed values under String keys. Each setter takes the value
	 * before the key, so swapping the two Strings in userDefaultSetString still compiles and
	 * stores the key text under the value name.
	 */
	public static native long createStandardUserDefaults();
	
	public static native void userDefaultSetString(long userDefaults, String value, String key);
	
	public static native void userDefaultSetStringArray(long userDefaults, String[] values, String key);
	
	public static native void userDefaultSetBoolean(long userDefaults, boolean value, String key);
	
	public static native void userDefaultSetBooleanArray(long userDefaults, boolean[] values, String key);
	
	public static native void userDefaultSetLong(long userDefaults, long value, String key);
	
	public static native void userDefaultSetLongArray(long userDefaults, long[] values, String key);
	
	public static native void userDefaultSetFloat(long userDefaults, float value, String key);
	
	public static native void userDefaultSetFloatArray(long userDefaults, float[] values, String key);
	
	public static native void userDefaultSetDouble(long userDefaults, double value, String key);
	
	public static native void userDefaultSetDoubleArray(long userDefaults, double[] values, String key);
	
	public static native void userDefaultSetInteger(long userDefaults, int value, String key);
	
	public static native void userDefaultSetIntegerArray(long userDefaults, int[] values, String key);
	
	/**
	 * Object values are Strings in both directions, and so are the arrays.
	 */
	public static native void userDefaultSetObject(long userDefaults, String value, String key);
	
	public static native void userDefaultSetObjectArray(long userDefaults, String[] values, String key);
	
	public static native String userDefaultGetObject(long userDefaults, String key);
	
	public static native String[] userDefaultGetObjectArray(long userDefaults, String key);
	
	public static native String userDefaultGetString(long userDefaults, String key);
	
	public static native String[] userDefaultGetStringArray(long userDefaults, String key);
	
	/**
	 * The scalar getters return primitives, so a missing key cannot show up as null.
	 * userDefaultContainKey is the way to tell a stored zero or false from an absent key.
	 */
	public static native boolean userDefaultGetBoolean(long userDefaults, String key);
	
	public static native long userDefaultGetLong(long userDefaults, String key);
	
	public static native long[] userDefaultGetLongArray(long userDefaults, String key);
	
	public static native float userDefaultGetFloat(long userDefaults, String key);
	
	public static native float[] userDefaultGetFloatArray(long userDefaults, String key);
	
	public static native double userDefaultGetDouble(long userDefaults, String key);
	
	public static native double[] userDefaultGetDoubleArray(long userDefaults, String key);
	
	public static native int userDefaultGetInteger(long userDefaults, String key);
	
	public static native int[] userDefaultGetIntegerArray(long userDefaults, String key);
	
	/**
	 * Returns a boolean for the outcome.
	 */
	public static native boolean userDefaultSynchronize(long userDefaults);
	
	public static native boolean userDefaultContainKey(long userDefaults, String key);

    /**
     * Both calls take one long handle and return void.
     */
    public static native void performNativeRunnable(long native_runnable);

    public static native void threadDispatchRun(long native_dispatch);
    
    /**
     * Takes a boolean; nodeProjectionIsTimelineEnable reads it back.
     */
    public static native void nodeProjectionSetEnableTimeline(long projection, boolean enable);

    /**
     * By parameter names, this takes st and et, while createZYVideoLayerWithTime takes startTime
     * and duration. For a clip from 2 to 5, this call gets (2, 5) and the other gets (2, 3).
     */
    public static native long createZYVideoWithTime(float st, float et, String proName, String fsName);

    public static native void videoLayerSetFreeze(long videoLayer, boolean freeze);

    /**
     * A dictionary is created empty or from a JSON String. dictionaryGetAllKeys and
     * dictionaryGetKeyStrings share one signature, and both return a String[].
     */
    public static native long createDictionary();

    public static native long createDictionaryWithJson(String json);

    public static native String[] dictionaryGetAllKeys(long dictionary);

    public static native String dictionaryGetString(long dictionary, String key);

    public static native boolean dictionaryGetBoolean(long dictionary, String key);

    /**
     * The plain getters return primitives, so a missing key cannot show up as null. The Default
     * variants take a fallback of the same type, and dictionaryContainKey checks presence first.
     */
    public static native boolean dictionaryGetDefaultBoolean(long dictionary, String key, boolean defaultValue);

    public static native long dictionaryGetLong(long dictionary, String key);

    public static native long dictionaryGetDefaultLong(long dictionary, String key, long defaultValue);

    public static native double dictionaryGetDouble(long dictionary, String key);

    public static native double dictionaryGetDefaultDouble(long dictionary, String key, double defaultValue);

    public static native int dictionaryGetInt(long dictionary, String key);

    public static native int dictionaryGetDefaultInt(long dictionary, String key, int defaultValue);

    public static native float dictionaryGetFloat(long dictionary, String key);

    public static native float dictionaryGetDefaultFloat(long dictionary, String key, float defaultValue);

    /**
     * These array getters return a new-or-null array reference rather than filling a caller array,
     * unlike valueGetPoint and the other value getters above.
     */
    public static native float[] dictionaryGetFloatArray(long dictionary, String key);

    public static native float[] dictionaryGetColor(long dictionary, String key);

    public static native float[] dictionaryGetPoint(long dictionary, String key);

    public static native float[] dictionaryGetRect(long dictionary, String key);

    public static native float[] dictionaryGetSize(long dictionary, String key);

    /**
     * Nested objects come back as JSON Strings, and they can be turned into dictionary handles
     * again through createDictionaryWithJson.
     */
    public static native String dictionaryGetObjectJson(long dictionary, String key);

    public static native String[] dictionaryGetObjectJsonArray(long dictionary, String key);

    public static native double[] dictionaryGetDoubleArray(long dictionary, String key);

    public static native int[] dictionaryGetIntArray(long dictionary, String key);

    public static native float[] dictionaryGetTransform(long dictionary, String key);

    public static native String[] dictionaryGetKeyStrings(long dictionary);

    public static native boolean dictionaryContainKey(long dictionary, String key);

    /**
     * Each base animation setter takes a long named self plus one value: an int time function
     * code, float start, float duration, int repeat count, float repeat duration, or one of two
     * booleans.
     */
    public static native void baseAnimationSetTimeFuncType(long self, int timeFunc);

    public static native void baseAnimationSetStartTime(long self, float start);

    public static native void baseAnimationSetDuration(long self, float duration);

    public static native void baseAnimationSetRepeatCount(long self, int repeat);

    public static native void baseAnimationSetRepeatDuration(long self, float repeatDuration);

    public static native void baseAnimationSetAutoreverses(long self, boolean autoreverses);

    public static native void baseAnimationSetRemovedOnCompletion(long self, boolean removedOnCompletion);

    /**
     * Discrete timing is chosen by calling one method per kind, not by passing a DiscreteTimeType
     * int, because the kinds take different arguments: none, none, two floats, three floats, three
     * floats, or an int and two floats.
     */
    public static native void animationSetDiscreteTimeWithDefault(long animation);

    public static native void animationSetDiscreteTimeWithLinear(long animation);

    public static native void animationSetDiscreteTimeWithSmoothFunc(long animation, float a, float b);

    public static native void animationSetDiscreteTimeWithSmoothConstDuration(long animation, float maxduration, float skipStart, float skipEnd);

    public static native void animationSetDiscreteTimeWithSmoothCoeffDuration(long animation, float maxduration, float k, float b);

    public static native void animationSetDiscreteTimeWithSinFunc(long animation, int type, float a, float w);

    /**
     * Takes two animation longs; the compiler cannot catch the parent and the sub-animation being
     * swapped.
     */
    public static native void animationAddBaseAnimation(long animation, long subAnimation);
}
