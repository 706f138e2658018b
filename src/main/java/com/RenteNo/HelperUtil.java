/*
 * Static helpers for wrapping angles and unpacking channels from packed ARGB color ints.
 */
package com.RenteNo;

public class HelperUtil
{
	public static double normalizeAngle(double angle)
	{
		if(angle >= 0)
		{
			return angle % (Math.PI * 2);
		}
		else
		{
			// Java's % keeps the sign, so negatives are shifted up; e.g. -π/2 becomes 3π/2.
			return ((angle % (Math.PI * 2)) + (Math.PI * 2)) % (Math.PI * 2);
		}
		
	}
	
	public static int getAlphaIntFromColor(int ColorInt)
	{
		return ColorInt >> 24;
	}
	public static int getRedIntFromColor(int ColorInt)
	{
		return (ColorInt >> 16) & 0xFF;
	}
	
	public static int getBlueIntFromColor(int ColorInt)
	{
		return ColorInt & 0xFF;
	}
	
	public static int getGreenIntFromColor(int ColorInt)
	{
		return (ColorInt >> 8) & 0xFF;
	}
}
