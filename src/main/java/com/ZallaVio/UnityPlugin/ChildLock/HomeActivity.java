/*
 * Serves as a redirect target while the child lock is on. Each time it resumes, it starts the
 * Unity plugin activity if that activity is the base of a running task, or this package's launch
 * intent otherwise. It then finishes itself. The lock service starts it whenever this app is not
 * on top.
 */
package com.ZallaVio.UnityPlugin.ChildLock;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.ZallaVio.UnityPlugin.Common.Logger;
import com.ZallaVio.UnityPlugin.Main.ViewServerActivity;
import com.onevcat.uniwebview.AndroidPlugin;

import java.util.List;

public class HomeActivity extends ViewServerActivity
{
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume()
	{
		super.onResume();

		Intent intent;

		// A running plugin activity is started directly by class. Otherwise the app's own launcher
		// intent is used.
		if(this.isUnityRunning())
		{
			Logger.v("ChildLock::HomeActivity::onResume", "UnityRunning");
			intent = new Intent();
			intent.setClass(this, AndroidPlugin.class);
		}
		else
		{
			Logger.v("ChildLock::HomeActivity::onResume", "NotUnityRunning");
			intent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
		}
		this.startActivity(intent);

		// Finishing keeps this redirect screen out of the back stack.
		this.finish();
	}

	private boolean isUnityRunning()
	{
		boolean retn = false;
		final ActivityManager am = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 10 running tasks are checked, and only by their base activity;
		// getRunningTasks is deprecated.
		final List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
		for(ActivityManager.RunningTaskInfo info : taskInfo)
		{
			Logger.v("ChildLock::HomeActivity::isUnityRunning::topActivity",
					String.format("%s  %s", info.baseActivity.getClassName(), info.baseActivity.getPackageName()));
			if(info.baseActivity.getClassName().equals(AndroidPlugin.class.getName()))
			{
				retn = true;
				break;
			}
		}
		return retn;
	}
}
