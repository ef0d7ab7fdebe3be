/*
 * Declares an empty public class with no fields or methods.
 */
package com.zy.UIKit;

public class NSStringDictionaryCoder {}
