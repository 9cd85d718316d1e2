/*
 * Global switches: debugMode turns on debug logging and stack traces, and setMd5FileSystemPathBase
 * stores the Md5File base path and creates its .content folder.
 */
package com.ZallaVio.UnityPlugin.Common;

import java.io.File;

public class Setup
{
	public static boolean debugMode = true;
	
	public static String md5FileSystemPathBase = null;
	public static void setMd5FileSystemPathBase(String v) {
		md5FileSystemPathBase = v;
		File path = new File(String.format("%s/.content/", md5FileSystemPathBase));
		if(!path.exists()) {
			// mkdir creates only the last level, so the base path must already exist.
			path.mkdir();
		}
	}
}
