/*
 * Returns the push token from BaiduPushInitialActivity, or the literal "empty" when none is set;
 * the context argument is not used.
 */
package com.ZallaVio.UnityPlugin.Common;

import android.content.Context;

import com.ZallaVio.UnityPlugin.Main.BaiduPushInitialActivity;

public class TokenSD {
	public static String getToken(Context c) {
		String token = BaiduPushInitialActivity.getToken();
		if(token == null){
			token = "empty";
		}
		return token;
	}
}
