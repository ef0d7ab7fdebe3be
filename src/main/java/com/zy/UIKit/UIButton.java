package com.zy.UIKit;

/**
 * 按钮类
 */
public class UIButton {
}
