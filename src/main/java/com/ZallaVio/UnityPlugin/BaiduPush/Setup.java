/*
 * Starts and stops Baidu cloud push using the Unity activity's application context. apiKey must be
 * assigned before startBinding is called, because it is passed straight to PushManager.startWork.
 */
package com.ZallaVio.UnityPlugin.BaiduPush;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.unity3d.player.UnityPlayer;

public class Setup
{
	public static String url = null;
	public static String apiKey = null;
	public static String channelId = null;

	/**
	 * 开始绑定百度云推送
	 */
	public static void startBinding()
	{
		// Debug logging follows the shared Common.Setup.debugMode switch.
		if(com.ZallaVio.UnityPlugin.Common.Setup.debugMode)
		{
			//启用debug模式，会在logcat输出debug日志
			PushSettings.enableDebugMode(UnityPlayer.currentActivity.getApplicationContext(), true);
		}
		//登录方式: API key
		PushManager.startWork(UnityPlayer.currentActivity.getApplicationContext(), 0, apiKey);
	}

	/**
	 * 取消绑定百度云推送
	 */
	public static void stopBinding(){
		PushManager.stopWork(UnityPlayer.currentActivity.getApplicationContext());
	}
}
