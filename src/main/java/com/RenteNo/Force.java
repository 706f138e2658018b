/*
 * Two-component vector of x and y magnitudes, both starting at zero.
 */
package com.RenteNo;

public class Force
{
	public double xmagnitude = 0;
	public double ymagnitude = 0;
}
