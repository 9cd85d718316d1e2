/*
 * Reads the running package's versionCode and versionName through the Unity activity. Both methods
 * are package-private and throw when the package info cannot be read.
 */
package com.ZallaVio.UnityPlugin.Common;

import com.unity3d.player.UnityPlayer;

public class Version
{
	static int code() throws Exception
	{
        return UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionCode;
    }

	static String name() throws Exception
	{
        return UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionName;
    }
}
