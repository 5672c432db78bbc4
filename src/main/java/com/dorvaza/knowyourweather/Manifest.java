/*
 * Permission name strings under this app's package, kept as constants so other code can refer to
 * them.
 */
package com.dorvaza.knowyourweather;

public final class Manifest 
{
	public static final class permission
	{
		public static final String MAPS_RECEIVE = "com.dorvaza.knowyourweather.permission.MAPS_RECEIVE";
		public static final String C2D_MESSAGE = "com.dorvaza.knowyourweather.permission.C2D_MESSAGE"; 
	}
}
