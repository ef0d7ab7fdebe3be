/*
 * Reports whether the device's API level is at least a given level, with a shortcut for KitKat.
 */
package com.obtatec.sketchtree.handygridview;

import android.os.Build;

public class SdkVerUtils {
	
	public static boolean isAboveVersion(int version)
	{
		return Build.VERSION.SDK_INT >= version;
	}
	
	public static boolean isAbove19()
	{
		return isAboveVersion(Build.VERSION_CODES.KITKAT);
	}
}
