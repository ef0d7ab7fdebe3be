/*
 * Declares an empty public class with no fields or methods.
 */
package com.zy.videoeditor;

public class IHRecordSurface {
}
