/*
 * Passes verbose messages to the Android log only while Setup.debugMode is true.
 */
package com.ZallaVio.UnityPlugin.Common;

import android.util.Log;

public class Logger
{
	public static void v(String tag, String message)
	{
		if (Setup.debugMode)
		{
			Log.v(tag, message);
		}
	}
}
