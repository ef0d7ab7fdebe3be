/*
 * Declares a font type that has no fields or methods.
 */
package com.zy.UIKit;

public class UIFont {
}
