package com.ZallaVio.UnityPlugin.Main;

import android.app.Activity;

/**
 * Base of the plug-in's activities.
 */
public class ViewServerActivity extends Activity {
}
