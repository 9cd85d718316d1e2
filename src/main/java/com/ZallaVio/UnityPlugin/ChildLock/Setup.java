/*
 * Turns the child lock on and off. Enable sets the shared flag, enables the HomeActivity
 * component, starts the polling Service, and fires a HOME intent. Disable clears the flag and
 * disables the component but does not stop the Service; the cleared flag is what ends the
 * redirects.
 */
package com.ZallaVio.UnityPlugin.ChildLock;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ZallaVio.UnityPlugin.Common.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.HashSet;

public class Setup
{
	/**
	 * Volatile because the service's polling thread reads these while other code writes them; the
	 * JavaScript launch method sets isIgnore.
	 */
	public static volatile boolean isIgnore = false;
	public static volatile boolean isEnable = false;
	
	public static HashSet<String> whiteList = new HashSet<String>();
	
	public static void Enable()
	{
		Logger.v("ChildLock::Setup::Enable", "true");

		isEnable = true;
		PackageManager p = UnityPlayer.currentActivity.getPackageManager();
		ComponentName cN = new ComponentName(UnityPlayer.currentActivity, HomeActivity.class);
		// DONT_KILL_APP keeps the calling app alive while the component state changes.
		p.setComponentEnabledSetting(cN, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		UnityPlayer.currentActivity.startService(new Intent(UnityPlayer.currentActivity, Service.class));

		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
		UnityPlayer.currentActivity.startActivity(homeIntent);
	}

	public static void Disable()
	{
		Logger.v("ChildLock::Setup::Enable", "false");

		isEnable = false;
		PackageManager p = UnityPlayer.currentActivity.getPackageManager();
		ComponentName cN = new ComponentName(UnityPlayer.currentActivity, HomeActivity.class);
		p.setComponentEnabledSetting(cN, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

	}
}
