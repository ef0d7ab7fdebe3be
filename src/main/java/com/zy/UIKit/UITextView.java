/*
 * Declares a class with no fields or methods of its own.
 */
package com.zy.UIKit;

public class UITextView {
}
