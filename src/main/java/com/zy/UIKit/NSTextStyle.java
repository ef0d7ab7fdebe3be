/*
 * Groups the four colors of a preset text style: text, outer stroke, inner stroke and background.
 * The two stroke widths come from the size constants defined here.
 */
package com.zy.UIKit;

/**
 * NSTextStyle 基础款式信息
 */
public class NSTextStyle {

    static public final float STROKE_SMALL = 3.0f;  //细描边边框
    static public final float STROKE_MID = 5.0f;    //中描边边框
    static public final float STROKE_BIG = 8.0f;    //大描边边框

    public String name = null;                      //款式名字

    //文本属性
    public int textColor = 0xffffffff;          //颜色
    public float strokeWidth = STROKE_BIG;              //外描边边框大小
    public int strokeColor = 0x00000000;      //外描边边框颜色

    public float strokeSmallWidth = STROKE_SMALL;         //内描边边框大小
    public int strokeSmallColor = 0x00000000;    //内描边边框颜色

    //背景颜色
    public int backgroundColor = 0x00000000;

    //颜色构造
    public NSTextStyle(int text,int stroke,int smallStroke,int bgColor){
        // Only the four colors are set here. name stays null, strokeWidth keeps STROKE_BIG and
        // strokeSmallWidth keeps STROKE_SMALL.
        this.textColor = text;

        this.strokeColor = stroke;
        this.strokeSmallColor = smallStroke;

        this.backgroundColor = bgColor;
    }
}
