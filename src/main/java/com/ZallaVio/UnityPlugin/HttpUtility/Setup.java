/*
 * Adds a timeout in seconds, default 5, to the common Setup class.
 */
package com.ZallaVio.UnityPlugin.HttpUtility;

public class Setup extends com.ZallaVio.UnityPlugin.Common.Setup {
	
	public static int TimeoutSec = 5;

}
