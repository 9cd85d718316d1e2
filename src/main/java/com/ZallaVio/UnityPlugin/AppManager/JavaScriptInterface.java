/*
 * Exposes two methods to JavaScript running in a WebView: checking whether a package is installed
 * and launching it. A successful launch sets the child-lock ignore flag, which makes the lock
 * service stop redirecting to its home screen.
 */
package com.ZallaVio.UnityPlugin.AppManager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import com.ZallaVio.UnityPlugin.ChildLock.Setup;

import java.util.List;

public class JavaScriptInterface
{
	Context context = null;
	
	public JavaScriptInterface(Context context)
	{
		this.context = context;
	}
	
	@JavascriptInterface
	public boolean IsInstalled(String packageName)
	{
		boolean retn = false;
		// Linear scan of all installed packages with an exact, case-sensitive name match.
		List<PackageInfo> packages = this.context.getPackageManager().getInstalledPackages(0);
		for(PackageInfo p : packages){
        	if(p.packageName.equals(packageName)){
        		retn = true;
        		break;
        	}
        }
		return retn;
	}
	
	@JavascriptInterface
	public void Launch(String packageName)
	{
		PackageManager manager = this.context.getPackageManager();
		Intent intent = manager.getLaunchIntentForPackage(packageName);
		// null when the package isn't installed or has no launcher activity: nothing is started.
		if(intent == null) return;
		this.context.startActivity(intent);
		// The flag is set only after startActivity returns, so a start that throws leaves it
		// unchanged.
		Setup.isIgnore = true;
	}
}
